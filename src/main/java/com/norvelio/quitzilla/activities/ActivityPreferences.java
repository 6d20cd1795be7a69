/*
 * Hosts the settings screen: it sets RESULT_OK for the launcher-based caller, puts a back arrow in
 * the toolbar that closes it, shows a SettingsFragment in the container and makes the window
 * background transparent.
 */
package com.norvelio.quitzilla.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;

import com.norvelio.quitzilla.R;

import app.addiction.ui.SettingsFragment;

public class ActivityPreferences extends BaseActivity {

    public static void start(Context context, ActivityResultLauncher<Intent> launcher) {
        Intent starter = new Intent(context, ActivityPreferences.class);
        launcher.launch(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setResult(RESULT_OK);

        // The layout may have no toolbar; then there is no action bar or back arrow, and only the
        // fragment is shown.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
            getSupportActionBar().setTitle(getString(R.string.label_app_settings));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        SettingsFragment settingsFragment = new SettingsFragment();
        // The replace swaps out any fragment already in the container, so the settings appear
        // once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, settingsFragment).commit();

        // Make window background transparent
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so leaving the screen plays the platform slide-in-left /
        // slide-out-right animations instead of the default ones.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

}
