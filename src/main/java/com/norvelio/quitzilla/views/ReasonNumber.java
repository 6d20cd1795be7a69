/*
 * Small numbered badge: it inflates its own layout and, on bind, tints a background icon with the
 * given color and shows the position number.
 */
package com.norvelio.quitzilla.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.norvelio.quitzilla.R;

import app.helpers.ColorUtils;

public class ReasonNumber extends FrameLayout {

    private AppCompatImageView icon;
    private TextView numberText;

    public ReasonNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children to the FrameLayout, so the
        // lookups below find them; bind relies on both fields being set here.
        LayoutInflater.from(getContext()).inflate(R.layout.view_reason_number, this);
        icon = findViewById(R.id.drawable);
        numberText = findViewById(R.id.number);

    }

    public void bind(int position, int colorPrimary) {
        Drawable mDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_reason_num_bg);
        mDrawable = ColorUtils.tint(mDrawable, colorPrimary);
        icon.setBackgroundDrawable(mDrawable);
        // The number is shown exactly as passed, with no offset: bind(3, c) shows "3".
        numberText.setText(String.valueOf(position));
    }
}
