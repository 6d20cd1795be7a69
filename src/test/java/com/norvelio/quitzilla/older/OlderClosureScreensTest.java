/*
 * Robolectric tests that start the older overview screen and the usage-event editor from the
 * intents their Launchers build, then check what the user sees and what gets stored. Each call to
 * addiction() inserts a new row, and overview() opens the overview on one, so every test works on
 * its own addiction. Each tab switch goes through the AHBottomNavigation and is followed by 100 ms
 * of main-looper time, so the fragment change settles before anything is asserted. The money test
 * reads spendings straight from the content provider and counts widget-update work by tag, so
 * WorkManager must be set up with a synchronous executor before the editor saves.
 */
package com.norvelio.quitzilla.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.textfield.TextInputLayout;
import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.activities.ActivityMain;
import com.norvelio.quitzilla.activities.ActivityReasonEdit;
import com.norvelio.quitzilla.activities.OverviewActivity;
import com.norvelio.quitzilla.activities.UsageEventEditActivity;
import com.norvelio.quitzilla.workers.WorkerWidgetCounterUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.addiction.Addiction;
import app.addiction.Spending;
import app.addiction.ui.MotivationFragment;
import app.addiction.ui.OverviewFragment;
import app.addiction.ui.ProgressFragment;
import app.addiction.ui.SettingsFragment;
import app.addiction.ui.StatisticFragment;
import contract.SpendingContract;

/** The older screens of the G2 closure, each started with the intent its own Launcher builds. */
@RunWith(RobolectricTestRunner.class)
public class OlderClosureScreensTest {
    /**
     * The application context, shared by the helpers for database inserts, provider queries and
     * intents.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Builds an addiction whose quit date is one day (86,400,000 ms) before now, inserts it, and
     * stores the returned row id, so later lookups, edits and spendings point at the stored row.
     */
    private Addiction addiction() {
        Addiction addiction = new Addiction();
        addiction.setName("Smoking");
        addiction.setAddictionType(501);
        addiction.setColor(1001);
        addiction.setIcon(2002);
        addiction.setQuitDate(System.currentTimeMillis() - 86_400_000L);
        addiction.setDailySpending(7);
        addiction.setId(Addiction.AddictionTable.insertAddiction(context, addiction));
        return addiction;
    }

    /**
     * Opens the overview directly with the addiction in the "addictionItem" extra, skipping the
     * Launcher, for tests that only need the screen.
     */
    private OverviewActivity overview() {
        return Robolectric.buildActivity(OverviewActivity.class,
                new Intent(context, OverviewActivity.class).putExtra("addictionItem", addiction())).setup().get();
    }

    @Test
    public void overviewShowsTheAddictionsFiveTabs() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Clears earlier started activities, so the next one read back is the one the Launcher
        // just started.
        shadowOf(main).clearNextStartedActivities();
        OverviewActivity.Launcher.start(main, addiction());
        // The Launcher starts the overview for a result with request code 555, and that same
        // intent builds the overview, so the screen gets exactly what the Launcher put in.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(555, started.requestCode);
        OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class, started.intent).setup().get();
        assertEquals("Smoking", overview.getSupportActionBar().getTitle());

        AHBottomNavigation tabs = overview.findViewById(R.id.bottom_navigation);
        List<Class<?>> shown = Arrays.asList(ProgressFragment.class, OverviewFragment.class, StatisticFragment.class,
                MotivationFragment.class, SettingsFragment.class);
        // There is one navigation child per tab, and the loop index maps straight onto the list: 0
        // progress, 1 overview, 2 statistic, 3 motivation, 4 settings.
        assertEquals(5, tabs.getChildCount());
        for (int tab = 0; tab < 5; tab++) {
            tabs.setCurrentItem(tab);
            // Lets the posted tab change and its fragment transaction run before the container is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Fragment fragment = overview.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
            assertEquals(shown.get(tab), fragment.getClass());
        }
    }

    @Test
    public void theOverviewHintOnceDismissedStaysHidden() {
        OverviewActivity overview = overview();
        AHBottomNavigation tabs = overview.findViewById(R.id.bottom_navigation);
        // The hint is on the Overview tab (1), so the test goes there before clicking "got it".
        tabs.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        overview.findViewById(R.id.tv_gotIt).performClick();
        // Leaving tab 1 and coming back rebuilds its view, so the GONE check shows the dismissal
        // outlives the view.
        for (int tab : new int[] {0, 1}) {
            tabs.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.GONE, overview.findViewById(R.id.hintContainer).getVisibility());
    }

    @Test
    public void theStatisticTabsViewIsMadeAnewWhileItsFragmentLivesOn() {
        OverviewActivity overview = overview();
        ((AHBottomNavigation) overview.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        FragmentManager fragments = overview.getSupportFragmentManager();
        Fragment statistic = fragments.findFragmentById(R.id.contentContainer);
        assertEquals(StatisticFragment.class, statistic.getClass());
        // Detaching destroys the fragment's view and attaching creates it again; commitNow runs
        // each step at once, so getView is checked after both steps are done.
        fragments.beginTransaction().detach(statistic).commitNow();
        fragments.beginTransaction().attach(statistic).commitNow();
        assertTrue(statistic.getView() != null);
    }

    @Test
    public void overviewsAddButtonActsAsTheListeningTabsFragment() {
        OverviewActivity overview = overview();
        AHBottomNavigation tabs = overview.findViewById(R.id.bottom_navigation);
        View fab = overview.findViewById(R.id.fabOverview);
        // The progress tab listens from the start: on the History tab (1) it adds a time investment.
        tabs.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        fab.performClick();
        Dialog investment = ShadowDialog.getLatestDialog();
        assertTrue(investment.findViewById(R.id.et_investmentName) != null);
        // An emptied minutes field counts as 0, so the plus arrow gives the 5 minutes floor.
        EditText minutes = investment.findViewById(R.id.et_valueInMinutes);
        minutes.setText("");
        investment.findViewById(R.id.btn_plusMinutes).performClick();
        assertEquals("5", minutes.getText().toString());
        // After the reasons tab, it is the reasons that listen: on the Statistic tab (2) a new reason opens.
        for (int tab : new int[] {3, 2}) {
            tabs.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        fab.performClick();
        assertEquals(ActivityReasonEdit.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Consumes the host's next started intent, so it must come right after a Launcher call on that
     * host; it returns the editor so callers can check whether it finished and what result it set.
     */
    private UsageEventEditActivity save(AppCompatActivity host, String money) {
        UsageEventEditActivity editor = Robolectric.buildActivity(UsageEventEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.et_spending)).setText(money);
        shadowOf(editor).clickMenuItem(R.id.menu_popup_save);
        return editor;
    }

    private List<Spending> spendings() {
        return Spending.SpendingStore.listFromCursor(context.getContentResolver().query(SpendingContract.CONTENT_URI, null, null, null, null));
    }

    @Test
    public void moneyUsageEventIsAddedAndEditedAndTheCounterWidgetRefreshed() throws Exception {
        // With the synchronous executor, work enqueued by a save is recorded at once, so the tag
        // counts below can be read straight after saving.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Addiction addiction = addiction();
        UsageEventEditActivity.Launcher.startAdd(host, Spending.create(addiction.getId(), Calendar.getInstance()), addiction.getColor());
        // An empty amount fails validation: the editor stays open and the spending field shows the
        // validation error.
        UsageEventEditActivity add = save(host, "");
        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.errorMassage_editText_validation), ((TextInputLayout) add.findViewById(R.id.inputLayout_spending)).getError());
        ((EditText) add.findViewById(R.id.et_spending)).setText("12.5");
        shadowOf(add).clickMenuItem(R.id.menu_popup_save);
        assertTrue(add.isFinishing());
        // Row 0 is taken as the spending just saved from the add screen.
        Spending saved = spendings().get(0);
        assertEquals(12.5, saved.getMoneySpent(), 0);
        // One successful save has enqueued one counter-widget update under the worker's class
        // name.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosByTag(WorkerWidgetCounterUpdate.class.getName()).get().size());

        // The time is changed on the object before the edit launch, so the editor receives it in
        // its intent; after saving 20 the stored row holds both 20 and 60,000.
        saved.setTimeSpent(60_000);
        UsageEventEditActivity.Launcher.start(host, saved, addiction.getColor());
        UsageEventEditActivity edit = save(host, "20");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        List<Spending> all = spendings();
        // The edit updates the same row rather than adding one: still one row, with the same id.
        assertEquals(1, all.size());
        assertEquals(saved.getId(), all.get(0).getId());
        assertEquals(20, all.get(0).getMoneySpent(), 0);
        assertEquals(60_000, all.get(0).getTimeSpent());
        // The second save enqueued a second widget update, making 2 under the tag.
        assertEquals(2, WorkManager.getInstance(context).getWorkInfosByTag(WorkerWidgetCounterUpdate.class.getName()).get().size());
    }
}
