package com.norvelio.quitzilla.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Custom ImageButton that ignores requests to bring it on screen,
 * so its scroll container does not scroll because of it
 */
public class PopupAnchorButton extends AppCompatImageButton {
    public PopupAnchorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        // Refusing without calling super keeps the request from reaching the parents, so enclosing
        // scroll views never scroll to this button.
        return false;
    }
}
