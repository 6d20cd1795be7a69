/*
 * One labelled statistic line: an icon tinted with the addiction's color, a label from a string
 * resource, a value text and an optional divider. The constructor inflates the layout and finds
 * the views, and a single bind call then sets all of them.
 */
package com.norvelio.quitzilla.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.norvelio.quitzilla.R;

import app.helpers.AddictionHelper;
import app.helpers.ColorUtils;

public class StatisticRow extends RelativeLayout {

    private AppCompatImageView icon;
    private View divider;
    private TextView label;
    private TextView value;

    public StatisticRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_stats_row, this);
        icon = findViewById(R.id.icon);
        label = findViewById(R.id.label);
        value = findViewById(R.id.value);
        divider = findViewById(R.id.divider);
    }

    public void bind(int iconResId, int labelResId, boolean dividerVisible, String valueText, int addictionColorId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), iconResId);
        // The color id is resolved to an actual color through AddictionHelper before tinting, so
        // callers pass the addiction's stored color id, not a color value.
        int color = AddictionHelper.getColor(getContext(), addictionColorId);
        Drawable mDrawable = ColorUtils.tint(drawable, color);

        icon.setBackgroundDrawable(mDrawable);

        label.setText(getContext().getResources().getString(labelResId));

        value.setText(valueText);

        // GONE rather than INVISIBLE, so a hidden divider also takes no space in the row.
        int divVisibility = dividerVisible ? View.VISIBLE : View.GONE;
        divider.setVisibility(divVisibility);
    }
}
