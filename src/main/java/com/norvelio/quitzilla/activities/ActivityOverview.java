/*
 * Shows the detail screen for one addiction passed in the launch intent, with a pager of fragments
 * whose set depends on the addiction type (501, 502 or 503, anything else throws). A bottom
 * navigation bar is the way to change tabs: its selection is handed to selectTab after a short
 * delay, and selectTab moves the pager and shows or hides the floating button. A press on that
 * button is passed to every registered TabSelectionListener with the current tab index. The sensor
 * helper runs between onStart and onStop, and refreshData shows a random quote at most once per
 * two seconds.
 */
package com.norvelio.quitzilla.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.ads.AdBanner;
import com.norvelio.quitzilla.views.CustomViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.addiction.Addiction;
import app.addiction.ui.MotivationFragment;
import app.addiction.ui.OverviewFragment;
import app.addiction.ui.ProgressFragment;
import app.addiction.ui.RewardsFragment;
import app.addiction.ui.StatisticFragment;
import app.addiction.ui.SummaryFragment;
import app.dialogs.HintDialog;
import app.dialogs.QuoteDialog;
import app.dialogs.ShareDialog;
import app.helpers.AddictionHelper;
import app.helpers.QuoteProvider;

import ads.AdsInitializer;
import navigation.BottomMenuInflater;
import sensor.SensorHelper;
import utils.AddictionTimer;
import kotlin.Unit;

import java.util.ArrayList;

public class ActivityOverview extends BaseActivity
        implements View.OnClickListener, SensorHelper.SensorListener {

    /**
     * Read only in onStart, where a non-premium state lets the hint dialog appear after the sensor
     * starts.
     */
    private AddictionTimer premiumState;
    /**
     * Posts tab switches from the bottom navigation listener with a 100 ms delay.
     */
    private Handler handler;
    private QuoteDialog quoteDialog;
    private HintDialog hintDialog;
    /**
     * Time in milliseconds of the last quote refreshData showed; it starts at 0, so the first call
     * always shows a quote.
     */
    private long lastUpdateTime;

    private Addiction addictionItem;
    private AHBottomNavigation bottomNavigation;
    private CustomViewPager viewPager;
    private FloatingActionButton fabOverview;

    private SensorHelper sensorHelper;
    /**
     * Tab to select on creation, restored from the saved "tabPosition" value or 0.
     */
    private int tabPosition;
    /**
     * Receivers of floating button presses, added by addListener; the list is only ever added to,
     * never removed from.
     */
    private ArrayList<TabSelectionListener> listeners = new ArrayList<>();

    /**
     * Launching through the ActivityResultLauncher lets the caller receive the result that
     * onCreate sets.
     */
    public static void start(Context context, Addiction addictionItem, ActivityResultLauncher<Intent> launcher) {
        Intent starter = new Intent(context, ActivityOverview.class);
        starter.putExtra("addictionItem", addictionItem);
        launcher.launch(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);

        // The whole screen depends on the addiction, so a launch without it fails at once instead
        // of failing later on a null item.
        if (!getIntent().hasExtra("addictionItem")) {
            throw new IllegalArgumentException("ActivityOverview started without addictionItem");
        }
        addictionItem = getIntent().getParcelableExtra("addictionItem");

        // Set before anything else, so the caller gets RESULT_OK however the screen is closed, by
        // the toolbar arrow or by back.
        setResult(RESULT_OK);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(addictionItem.getName());
            toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // Paging is turned off on the pager, so pages are changed from selectTab.
        viewPager.setPagingEnabled(false);

        // The limit is the tab count minus one: 5 tabs for 501 and 502 and 4 for 503. Every
        // fragment therefore stays alive while tabs change.
        switch (addictionItem.getAddictionType()) {
            case 501:
                viewPager.setOffscreenPageLimit(4);
                break;
            case 502:
                viewPager.setOffscreenPageLimit(4);
                break;
            case 503:
                viewPager.setOffscreenPageLimit(3);
                break;
            default:
                throw new IllegalStateException("Addiction has non existing type");
        }

        // Must exist before the tab listener fires, since that listener posts on it.
        handler = new Handler();

        // Set up before setupBottomNavigation, because that method calls selectTab, and selectTab
        // shows or hides this button.
        fabOverview = findViewById(R.id.fabOverview);
        fabOverview.setOnClickListener(this);
        fabOverview.setBackgroundTintList(
                ColorStateList.valueOf(AddictionHelper.getColor(this, addictionItem.getColor()))
        );

        setupBottomNavigation(savedInstanceState);

        sensorHelper = new SensorHelper(this);
        quoteDialog = new QuoteDialog(this);
        hintDialog = new HintDialog(this);
        premiumState = new AddictionTimer(this);

        // The banner is built only once ads are initialised; initBannerAd returns Unit so it fits
        // the Kotlin callback.
        AdsInitializer.INSTANCE.runWhenReady(this, ActivityOverview.this::initBannerAd);
    }

    private Unit initBannerAd() {
        // The banner is loaded into the adContainer view, and the premium flag from the base
        // activity goes to loadAd.
        AdBanner adBanner = new AdBanner(this, "QSqAO8D", false, this);
        adBanner.loadAd(findViewById(R.id.adContainer), isPremium());
        return Unit.INSTANCE;
    }

    private void setupBottomNavigation(Bundle savedInstanceState) {
        bottomNavigation = findViewById(R.id.bottom_navigation);

        // The menu must match the tab count and order in TabsAdapter: five items for 501 and 502,
        // four for 503.
        switch (addictionItem.getAddictionType()) {
            case 501:
                new BottomMenuInflater(this, R.menu.menu_bottom_navigation_addiction_type_money).inflate(bottomNavigation);
                break;
            case 502:
                new BottomMenuInflater(this, R.menu.menu_bottom_navigation_addiction_type_time).inflate(bottomNavigation);
                break;
            case 503:
                new BottomMenuInflater(this, R.menu.menu_bottom_navigation_addiction_type_event).inflate(bottomNavigation);
                break;
            default:
                throw new IllegalStateException("Addiction has non existing type");
        }

        bottomNavigation.setUseElevation(true);
        bottomNavigation.setBehaviorTranslationEnabled(true);

        Resources res = getResources();
        int custom_bottom_nav_normal_color = res.getColor(R.color.app_color_black);
        // The active tab colour and the floating button tint come from the same addiction colour.
        int custom_bottom_nav_active_color = AddictionHelper.getColor(this, addictionItem.getColor());
        int custom_bottom_nav_inactive_color =
                res.getColor(R.color.app_color_white_70p);

        bottomNavigation.setDefaultBackgroundColor(custom_bottom_nav_normal_color);
        bottomNavigation.setAccentColor(custom_bottom_nav_active_color);
        bottomNavigation.setInactiveColor(custom_bottom_nav_inactive_color);
        // This reads back the value onSaveInstanceState wrote, so a recreated screen reopens on
        // the same tab.
        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt("tabPosition", 0);
        } else {
            tabPosition = 0;
        }

        // Both the bar and the pager are set, so they agree from the start. A direct selectTab
        // also sets the button visibility for the first tab, because setting the bar alone does
        // not go through the listener, which is attached only afterwards.
        bottomNavigation.setCurrentItem(tabPosition);
        selectTab(tabPosition);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(final int position, boolean wasSelected) {
                // The tab switch is delayed 100 ms after the bar reacts. Returning true accepts
                // the selection.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(position);
                    }
                }, 100);
                return true;
            }
        });
    }

    /**
     * Shows the button only on tabs that take it. For 501 and 502 these are positions 1 and 2
     * (Rewards or Progress, then Motivation). For 503 it is only position 1 (Motivation). Example:
     * type 503 at position 2 is Statistic, so the button hides.
     */
    private void selectTab(int position) {
        if (addictionItem.getAddictionType() == 502 || addictionItem.getAddictionType() == 501) {
            switch (position) {
                case 1:
                case 2:
                    fabOverview.show();
                    break;
                default:
                    fabOverview.hide();
                    break;
            }
        } else if (addictionItem.getAddictionType() == 503) {
            if (position == 1) {
                fabOverview.show();
            } else {
                fabOverview.hide();
            }
        } else {
            throw new IllegalStateException("There is no such addiction type");
        }
        // The false argument switches pages without a scroll animation.
        viewPager.setCurrentItem(position, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_overview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share_progress) {
            ShareDialog.factory.create(addictionItem).show(getSupportFragmentManager(), null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the bar's current item, not the tabPosition field, which is not updated when tabs
        // change.
        savedInstanceState.putInt("tabPosition", bottomNavigation.getCurrentItem());
    }

    @Override
    protected void onStart() {
        super.onStart();
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The hint is shown only when the sensor helper reports it started and the user is not
        // premium.
        if (sensorHelper.start(sensorManager))
            if (!premiumState.isPremium()) {
                hintDialog.show();
            }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with start in onStart, so the sensor runs only while the screen is visible.
        sensorHelper.stop();
    }

    /**
     * Fragments register through addListener to learn which tab was active when the floating
     * button was pressed.
     */
    public interface TabSelectionListener {
        void onTabSelected(int tabIndex);
    }

    @Override
    public void refreshData() {
        long currentTime = System.currentTimeMillis();
        // Throttles quotes to one per more than 2000 ms. Example: a quote at 10000 ms blocks a
        // call at 11500 (gap 1500) and allows one at 12001 (gap 2001). The hint and the old quote
        // are dismissed first, so only the new quote is on screen.
        if (currentTime - lastUpdateTime > 2000) {
            String[] motData = QuoteProvider.getRandomQuote(this);
            hintDialog.dismiss();
            quoteDialog.dismiss();
            quoteDialog.showQuote(motData);
            lastUpdateTime = currentTime;
        }
    }

    public void addListener(TabSelectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onClick(View view) {
        // Only the floating button is handled here; the index passed is the bar's current item,
        // which the delayed selectTab has normally reached.
        if (view.getId() == fabOverview.getId()) {
            for (TabSelectionListener tabSelectionListener : listeners) {
                tabSelectionListener.onTabSelected(bottomNavigation.getCurrentItem());
            }
        }
    }

    /**
     * Builds one fragment per tab for the current addiction; its count and order must match the
     * bottom menu and selectTab.
     */
    private class TabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            // Types 501 and 502 have five tabs, type 503 has four.
            switch (addictionItem.getAddictionType()) {
                case 501:
                case 502:
                    return 5;
                case 503:
                    return 4;
                default:
                    throw new IllegalStateException("Addiction has non existing type");
            }

        }

        @Override
        public Fragment getItem(int position) {
            // 502 has Progress at position 1, 501 has Rewards there, and 503 has neither, so its
            // later tabs move up by one.
            if (addictionItem.getAddictionType() == 502) {
                switch (position) {
                    case 0:
                        return OverviewFragment.newInstance(addictionItem);
                    case 1:
                        return ProgressFragment.newInstance(addictionItem);
                    case 2:
                        return MotivationFragment.newInstance(addictionItem);
                    case 3:
                        return StatisticFragment.newInstance(addictionItem);
                    case 4:
                        return SummaryFragment.newInstance(addictionItem);
                }
            } else if (addictionItem.getAddictionType() == 501) {
                switch (position) {
                    case 0:
                        return OverviewFragment.newInstance(addictionItem);
                    case 1:
                        return RewardsFragment.newInstance(addictionItem);
                    case 2:
                        return MotivationFragment.newInstance(addictionItem);
                    case 3:
                        return StatisticFragment.newInstance(addictionItem);
                    case 4:
                        return SummaryFragment.newInstance(addictionItem);
                }
            } else if (addictionItem.getAddictionType() == 503) {
                switch (position) {
                    case 0:
                        return OverviewFragment.newInstance(addictionItem);
                    case 1:
                        return MotivationFragment.newInstance(addictionItem);
                    case 2:
                        return StatisticFragment.newInstance(addictionItem);
                    case 3:
                        return SummaryFragment.newInstance(addictionItem);
                }
            } else {
                throw new IllegalStateException("There is no such addiction type");
            }
            // Reached when a known type gets a position beyond its tab count.
            throw new IllegalStateException("No such fragments in tabs. Position = " + position);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are given.
            return null;
        }

    }
}
