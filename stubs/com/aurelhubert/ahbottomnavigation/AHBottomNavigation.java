// Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation), served only as a
// pre-AndroidX build that clashes with AndroidX: a small working bottom bar, a row of tabs (icon
// over title) in the accent colour when selected and the inactive colour otherwise. A tap, or
// setCurrentItem, asks the OnTabSelectedListener, which may refuse the selection.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {

    public interface OnTabSelectedListener {
        /** Returns true when the tab may be selected. */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<TextView> tabs = new ArrayList<>();
    private OnTabSelectedListener tabSelectedListener;
    private int currentItem;
    private int accentColor = 0xFF3F51B5;
    private int inactiveColor = 0xFF747474;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xFFFFFFFF);
    }

    public void addItem(AHBottomNavigationItem item) {
        int position = tabs.size();
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setText(item.getTitle());
        Drawable icon = item.getDrawable();
        if (icon != null) icon = icon.mutate();
        tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        tab.setOnClickListener(v -> selectItem(position, true));
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        updateTabs();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        selectItem(position, true);
    }

    private void selectItem(int position, boolean useCallback) {
        if (position < 0 || position >= tabs.size()) return;
        if (useCallback && tabSelectedListener != null
                && !tabSelectedListener.onTabSelected(position, position == currentItem)) return;
        currentItem = position;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            int color = i == currentItem ? accentColor : inactiveColor;
            TextView tab = tabs.get(i);
            tab.setTextColor(color);
            tab.setSelected(i == currentItem);
            Drawable icon = tab.getCompoundDrawables()[1];
            if (icon != null) icon.setTint(color);
        }
    }

    public void setAccentColor(int color) {
        accentColor = color;
        updateTabs();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        updateTabs();
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setUseElevation(boolean useElevation) {
        setElevation(useElevation ? 8 * getResources().getDisplayMetrics().density : 0);
    }

    /** Kept for the callers; this bar does not hide itself when the content scrolls. */
    public void setBehaviorTranslationEnabled(boolean enabled) {
    }
}
