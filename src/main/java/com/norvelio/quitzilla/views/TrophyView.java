/*
 * Shows one trophy as an icon and a period name. The icon comes from the trophy id and is turned
 * to grayscale while the trophy is not achieved. The name text is filled for every trophy except
 * id 1.
 */
package com.norvelio.quitzilla.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.norvelio.quitzilla.R;

import app.addiction.Trophy;
import app.helpers.ColorUtils;

public class TrophyView extends RelativeLayout {

    private AppCompatImageView icon;
    private TextView periodNameText;

    public TrophyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_trophy, this);
        icon = findViewById(R.id.icon);
        periodNameText = findViewById(R.id.periodName);
    }

    public void setTrophy(Trophy trophy) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), Trophy.TrophyResources.getTrophyIcon(trophy.getTrophyId()));
        if (!trophy.isAchieved()) {
            drawable = ColorUtils.toGrayscale(drawable);
        }
        icon.setBackgroundDrawable(drawable);
        // Trophy id 1 always gets an empty name, even when achieved; every other id looks up its
        // name from the trophy resources.
        if (trophy.getTrophyId() == 1) {
            periodNameText.setText("");
        } else {
            periodNameText.setText(Trophy.TrophyResources.getTrophyName(getContext(), trophy.getTrophyId()));
        }
    }
}
