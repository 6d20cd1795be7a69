/*
 * Coordinator behavior that hides the floating action button while content scrolls down and shows
 * it again when content scrolls up, reacting to vertical nested scrolls.
 */
package com.norvelio.quitzilla.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFabBehavior extends FloatingActionButton.Behavior {



    /**
     * The (Context, AttributeSet) constructor lets CoordinatorLayout create the behavior from a
     * layout attribute; both arguments are ignored.
     */
    public ScrollAwareFabBehavior(Context context, AttributeSet attrs) {
        super();
    }


    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, fab, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Only consumed vertical movement counts; a scroll with dyConsumed 0 changes nothing.
        if (dyConsumed > 0) {
            // user is scrolling down, hide the FAB
            if (fab.getVisibility() == View.VISIBLE) {
                fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                    @Override
                    public void onHidden(FloatingActionButton fab) {
                        super.onHidden(fab);
                        // After the hide animation the button is set INVISIBLE; the upward branch
                        // tests only for not VISIBLE, so show() brings it back.
                        fab.setVisibility(View.INVISIBLE);
                    }
                });
            }
        } else if (dyConsumed < 0) {
            // user is scrolling up, show the FAB
            if (fab.getVisibility() != View.VISIBLE) {
                fab.show();
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Returning true for a purely vertical scroll is what makes onNestedScroll above get
        // called; other axes fall back to the parent's decision.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child,
                directTargetChild, target, nestedScrollAxes);
    }
}
