/*
 * Shows one addiction passed in the intent on a screen with a toolbar titled by its name, a
 * five-tab bottom bar and a floating button tinted in the addiction's color. Each tab choice goes
 * through showTab, which swaps the fragment in contentContainer and shows or hides the button. For
 * a listening fragment, showTab also stores a callback in tabListener so that onClick can forward
 * button taps to it. The current tab is saved in onSaveInstanceState and read back in
 * setupBottomNavigation. onCreate sets RESULT_OK for the caller.
 */
package com.norvelio.quitzilla.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.ads.AdBanner;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.addiction.Addiction;
import app.addiction.ui.MotivationFragment;
import app.addiction.ui.OverviewFragment;
import app.addiction.ui.ProgressFragment;
import app.addiction.ui.SettingsFragment;
import app.addiction.ui.StatisticFragment;
import app.helpers.AddictionHelper;

public class OverviewActivity extends BaseActivity implements View.OnClickListener {

    private AHBottomNavigation bottomNavigation;
    private FloatingActionButton fab;
    private Handler handler;
    private Addiction addictionItem;
    private TabSelectionListener tabListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);

        //throw when no item in intent
        if (!getIntent().hasExtra("addictionItem"))
            throw new IllegalArgumentException("OverviewActivity started without addictionItem");

        // Read before the toolbar, button tint and navigation setup, all of which use it.
        addictionItem = getIntent().getParcelableExtra("addictionItem");

        // Override parent activity result code with RESULT_OK
        setResult(RESULT_OK);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(addictionItem.getName());
            toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // Created on the thread running onCreate (the main thread), so the delayed tab switches it
        // posts run on the UI thread.
        handler = new Handler();

        fab = findViewById(R.id.fabOverview);
        fab.setOnClickListener(this);
        // The same AddictionHelper color also becomes the bottom bar's accent, so the button and
        // the selected tab match.
        fab.setBackgroundTintList(ColorStateList.valueOf(AddictionHelper.getColor(this, addictionItem.getAddictionType())));


        // Must come after fab and addictionItem are assigned, because it calls showTab, which uses
        // both.
        setupBottomNavigation(savedInstanceState, addictionItem.getAddictionType());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new banner is built on every resume, so coming back to this screen loads the ad again;
        // isPremium() is handed to loadAd.
        new AdBanner(this, "QSqAO8D", false, this).loadAd(findViewById(R.id.adContainer), isPremium());
    }

    /**
     * Positions match the bottom bar menu order: 0 progress, 1 overview, 2 statistic, 3
     * motivation, 4 settings. The floating button is shown only on 1 and 2.
     */
    private void showTab(int position) {
        Fragment fragment = null;
        switch (position) {
            case 1:
                fragment = OverviewFragment.newInstance(addictionItem);
                fab.show();
                break;
            case 2:
                fragment = StatisticFragment.newInstance(addictionItem);
                fab.show();
                break;
            case 0:
                fragment = ProgressFragment.newInstance(addictionItem);
                fab.hide();
                break;
            case 3:
                fragment = MotivationFragment.newInstance(addictionItem);
                fab.hide();
                break;
            case 4:
                // Unlike the other tabs, the settings fragment gets no addiction.
                fragment = new SettingsFragment();
                fab.hide();
                break;
        }

        // A listening tab's fragment takes the FAB's taps, with the tab index, as on ActivityOverview.
        if (fragment instanceof ActivityOverview.TabSelectionListener)
            setTabListener(((ActivityOverview.TabSelectionListener) fragment)::onTabSelected);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentContainer, fragment);
        // A tab tapped just before the state is saved, or the screen closed, still switches or is
        // dropped without a crash; on recreation onCreate shows the saved tab again.
        ft.commitAllowingStateLoss();
    }

    private void setupBottomNavigation(Bundle savedInstanceState, int addictionType) {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // The tabs come from the menu resource, so its item order must match the cases in showTab.
        AHBottomNavigationAdapter navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.menu_bottom_navigation);
        navigationAdapter.setupWithBottomNavigation(bottomNavigation);
        bottomNavigation.setUseElevation(true);
        bottomNavigation.setBehaviorTranslationEnabled(true);

        // Change colors
        Resources resources = getResources();
        int colorPrimary = resources.getColor(R.color.app_color_black);
        int colorSecondary = AddictionHelper.getColor(this, addictionItem.getAddictionType());
        int colorInactive = resources.getColor(R.color.app_color_white_70p);


        bottomNavigation.setDefaultBackgroundColor(colorPrimary);
        bottomNavigation.setAccentColor(colorSecondary);
        bottomNavigation.setInactiveColor(colorInactive);

        //Handle the desired tab
        int tabPosition = 0;
        // A fresh start opens tab 0. After recreation the saved position is used, and 2 applies
        // only if the bundle lacks the key.
        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt("tabPosition", 2);
        }
        // The listener is attached only after this, so this call does not post a second showTab,
        // and the first tab is shown directly.
        bottomNavigation.setCurrentItem(tabPosition);
        showTab(tabPosition);


        // Set listeners
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(final int position, boolean wasSelected) {
                // Each selection posts showTab 100 ms later. wasSelected is ignored, so tapping
                // the current tab rebuilds its fragment; returning true lets the bar mark the tab
                // selected.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTab(position);
                    }
                }, 100);

                return true;
            }
        });
    }

    /**
     * Set by showTab; a stored callback stays until another listening fragment replaces it.
     */
    public void setTabListener(TabSelectionListener tabListener) {
        this.tabListener = tabListener;
    }

    @Override
    public void onClick(View v) {
        // Forwards the bar's current position; with no listener set, the tap does nothing.
        if (v.getId() == fab.getId()) {
            if (tabListener != null) {
                tabListener.onTabSelected(bottomNavigation.getCurrentItem());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the tab, the user is currently on, for later reuse
        outState.putInt("tabPosition", bottomNavigation.getCurrentItem());
    }


    /**
     * Receives the current bottom bar position each time the floating button is tapped.
     */
    public interface TabSelectionListener {
        void onTabSelected(int tabPosition);
    }

    public static class Launcher {
        /**
         * The context is cast to ActivityMain, so starting this from any other context throws
         * ClassCastException. Request code 555 identifies the result in the caller.
         */
        public static void start(Context mContext, Addiction addictionItem) {
            Intent intent = new Intent(mContext, OverviewActivity.class);
            intent.putExtra("addictionItem", addictionItem);
            ((ActivityMain) mContext).startActivityForResult(intent, 555);
        }
    }
}
