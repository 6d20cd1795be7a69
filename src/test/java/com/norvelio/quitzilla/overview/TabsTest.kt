/*
 * Drives the overview screen's tabs under Robolectric and checks both the stored rows and what
 * each tab shows. Each test stores one addiction with insert, opens ActivityOverview on a
 * bottom-navigation tab with open, then clicks views, popup items and dialogs. waitFor pumps the
 * main looper until a condition holds, because lists and statistic rows may change only after
 * posted or background work. The shared addiction field is set by insert and read by open and
 * rewards, so insert must run first. The tests use tab 1 for rewards or investments, 2 for
 * reasons, 3 for statistics and 4 for trophies.
 */
package com.norvelio.quitzilla.overview

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import com.google.android.material.color.MaterialColors
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.addiction.Addiction
import app.addiction.Investment
import app.addiction.Reward
import app.addiction.Spending
import app.addiction.Trophy
import app.addiction.ui.MotivationFragment
import app.addiction.ui.RewardsFragment
import app.helpers.CurrencyFormatter
import utils.TimeFormatter
import com.github.mikephil.charting.charts.LineChart
import contract.InvestmentContract
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.ActivityOverview
import com.norvelio.quitzilla.activities.ActivityReasonEdit
import com.norvelio.quitzilla.premium.ActivityPremium
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import popup.PopupMenuHelper

/** The overview's other tabs, through ActivityOverview as ActivityMain starts it. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val day = TimeUnit.DAYS.toMillis(1)

    /**
     * Polls for up to 5 seconds, idling the main looper and sleeping 10 ms between checks. The
     * final assertTrue makes a timeout fail the test instead of returning quietly.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        assertTrue(done())
    }

    /**
     * lateinit, so calling open or rewards before insert throws instead of using an empty
     * addiction.
     */
    private lateinit var addiction: Addiction

    /**
     * The id returned by insertAddiction is copied back onto the object, so the intent extra in
     * open and the lookups by addiction.id refer to the stored row.
     */
    private fun insert(type: Int, quit: Long) = Addiction().apply {
        name = "Smoking"; addictionType = type; color = 1001; icon = 2001; quitDate = quit; dailySpending = 70.0
        id = Addiction.AddictionTable.insertAddiction(context, this)
        addiction = this
    }

    /**
     * setup() runs the activity through create, start and resume. setCurrentItem then switches
     * tab, and the idle lets the resulting fragment work finish before the caller looks up the
     * tab's views.
     */
    private fun open(tab: Int): ActivityOverview {
        val activity = Robolectric.buildActivity(ActivityOverview::class.java,
            Intent(context, ActivityOverview::class.java).putExtra("addictionItem", addiction)).setup().get()
        activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation)!!.setCurrentItem(tab)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Works on whichever AlertDialog was shown last, so it must follow the click that opens the
     * dialog. A null name leaves the name field as the dialog filled it, and the positive button
     * saves.
     */
    private fun dialog(name: String?, price: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        name?.let { dialog.findViewById<EditText>(R.id.rewardName_et)!!.setText(it) }
        dialog.findViewById<EditText>(R.id.rewardPrice_et)!!.setText(price)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * orEmpty turns a null result into an empty list, so a missing reward fails on the index
     * instead of with a null-pointer error.
     */
    private fun rewards() = Reward.RewardTable.getRewardsByAddiction(context, addiction.id).orEmpty()

    @Test
    fun rewardsAreAddedBoughtRefusedEditedDeletedAndLimitedForFreeUsers() {
        // 70 a week for 14 days: 140 saved
        insert(501, System.currentTimeMillis() - 14 * day)
        val activity = open(1)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerRewards)!!
        // Only positions the RecyclerView has laid out have a holder, so the !! fails for items
        // that are not bound yet.
        fun holder(i: Int) = list.findViewHolderForAdapterPosition(i)!!
        activity.findViewById<View>(R.id.fabOverview)!!.performClick()
        dialog("Book", "100")
        activity.findViewById<View>(R.id.fabOverview)!!.performClick()
        dialog("Trip", "500")
        // Both saves reach the list only after queued work, so the test waits for two items before
        // touching their holders.
        waitFor { list.adapter?.itemCount == 2 }

        // Buying "Book" for 100 out of the 140 saved leaves 140 − 100 = 40, which is the amount
        // the money-saved text must show.
        holder(0).itemView.findViewById<View>(R.id.btn_purchase)!!.performClick()
        assertTrue(rewards()[0].isPurchased)
        waitFor { activity.findViewById<TextView>(R.id.tv_moneySaved)!!.text == CurrencyFormatter.formatPrice(context, 40.0) }
        // the statistic tab of the same screen follows the purchase
        fun row(id: Int) = activity.findViewById<View>(id)!!.findViewById<TextView>(R.id.value)!!.text.toString()
        waitFor { row(R.id.rowRewardsBought) == "1" }
        assertEquals(CurrencyFormatter.formatPrice(context, 100.0), row(R.id.rowSpentOnRewardsInvestment))
        // "Trip" costs 500, more than the 40 left, so buying it is refused with a toast and the
        // stored reward stays unbought.
        holder(1).itemView.findViewById<View>(R.id.btn_purchase)!!.performClick()
        assertEquals(context.getString(R.string.msg_not_enough_money), ShadowToast.getTextOfLatestToast())
        assertFalse(rewards()[1].isPurchased)

        (holder(0) as PopupMenuHelper.PopupMenuListener).onMenuItemClick(RoboMenuItem(R.id.menu_popup_edit))
        // Editing a bought reward renames it and changes its price, but the purchased flag remains
        // set.
        dialog("Books", "100.5")
        assertEquals("Books", rewards()[0].text)
        assertTrue(rewards()[0].isPurchased)

        // a free user with two active rewards gets the premium screen
        activity.findViewById<View>(R.id.fabOverview)!!.performClick()
        // With two rewards already stored, the add button starts ActivityPremium instead of
        // showing the reward dialog.
        assertEquals(ActivityPremium::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        waitFor { list.adapter?.itemCount == 2 }
        (holder(1) as PopupMenuHelper.PopupMenuListener).onMenuItemClick(RoboMenuItem(R.id.menu_popup_remove))
        // Removal deletes the stored row at once, leaving only "Books".
        assertEquals(1, rewards().size)
        // The idle lets the snackbar appear before its undo action is looked up and clicked, which
        // brings "Trip" back after "Books".
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        assertEquals(listOf("Books", "Trip"), rewards().map { it.text })

        // the tab's view is made anew while the fragment lives on
        val tab = activity.supportFragmentManager.fragments.first { it is RewardsFragment }
        // commitNow runs the detach and attach synchronously, destroying the tab's view and
        // building a new one on the same fragment instance.
        activity.supportFragmentManager.beginTransaction().detach(tab).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(tab).commitNow()
        assertTrue(tab.view != null)
    }

    @Test
    fun statisticsShowResetsAbstinenceMoneySpentAndTheChartsData() {
        val now = System.currentTimeMillis()
        // Quit 100 days ago with slip-ups on day 10 and day 30 gives abstinence spans of 10, 20
        // and 70 days.
        val quit = now - 100 * day
        insert(501, quit)
        // Each slip-up gets both its calendar and its timestamp set to the same instant, quit + at
        // days.
        for ((at, money) in listOf(10 to 5.0, 30 to 7.0)) Spending.SpendingStore.insert(context,
            Spending.create(addiction.id, Calendar.getInstance().apply { timeInMillis = quit + at * day }).apply { timestamp = quit + at * day; moneySpent = money })
        val activity = open(3)
        fun row(id: Int) = activity.findViewById<View>(id)!!.findViewById<TextView>(R.id.value)!!.text.toString()
        // Max is 70 (day 30 to now), min is 10, average is (10 + 20 + 70) / 3 = 33 and previous is
        // the 20 days between the slip-ups. Only the leading day count is compared, so the rest of
        // the formatting may vary.
        waitFor { row(R.id.rowAbstinenceMax).startsWith("70 d") }
        assertTrue(row(R.id.rowAbstinenceMin).startsWith("10 d"))
        assertTrue(row(R.id.rowAbstinenceAverage).startsWith("33 d"))
        assertTrue(row(R.id.rowAbstinencePrevious).startsWith("20 d"))
        assertEquals("2", row(R.id.rowTimerResets))
        // The spent row adds the two slip-ups, 5 + 7 = 12, and the chart's first data set lists
        // the amounts in time order.
        assertEquals(CurrencyFormatter.formatPrice(context, 12.0), row(R.id.rowSpentOnAddiction))
        assertEquals(listOf(5f, 7f), activity.findViewById<LineChart>(R.id.chart)!!.data.getDataSetByIndex(0).values.map { it.y })
    }

    @Test
    fun timeInvestmentsAreAddedInvestedEditedAndRemovedAndStatisticsShowTimeSpentAndInvested() {
        val minute = TimeUnit.MINUTES.toMillis(1)
        val quit = System.currentTimeMillis() - 10 * day
        insert(502, quit)
        // A single slip-up of 30 minutes on day 2, so the addiction's spending is time, not money.
        Spending.SpendingStore.insert(context, Spending.create(addiction.id, Calendar.getInstance().apply { timeInMillis = quit + 2 * day })
            .apply { timestamp = quit + 2 * day; timeSpent = 30 * minute })
        val activity = open(1)
        fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
        fun stored() = context.contentResolver.query(InvestmentContract.CONTENT_URI, null, null, null, null)!!
            .use { Investment.InvestmentTable.readAll(it) }.single()
        activity.findViewById<View>(R.id.fabOverview)!!.performClick()
        dialog().findViewById<EditText>(R.id.et_investmentName)!!.setText("Reading")
        // the minutes field takes whole minutes, the ones that its stepper reads: "0.5" is typed as "05"
        dialog().findViewById<EditText>(R.id.et_valueInMinutes)!!.text.replace(0, 1, "0.5")
        // The stepper reads "05" as 5 minutes and the plus button raises it to 10. The minus
        // button later lowers 10 back to 5.
        dialog().findViewById<View>(R.id.btn_plusMinutes)!!.performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerInvestments)!!
        waitFor { list.adapter?.itemCount == 1 }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_investTime)!!.performClick()
        // One invest click after saving leaves a single-session length of 10 minutes and a total
        // invested of 10 minutes.
        assertEquals(listOf<Any>("Reading", 10 * minute, 10 * minute), stored().let { listOf(it.name, it.singleSessionDuration, it.totalInvestments) })

        fun row(id: Int) = activity.findViewById<View>(id)!!.findViewById<TextView>(R.id.value)!!.text.toString()
        waitFor { row(R.id.rowSpentOnRewardsInvestment) == TimeFormatter.formatDuration(context, 10 * minute, 21) }
        assertEquals(TimeFormatter.formatDuration(context, 30 * minute, 21), row(R.id.rowSpentOnAddiction))
        // The 30-minute slip-up is plotted as the value 30.
        assertEquals(listOf(30f), activity.findViewById<LineChart>(R.id.chart)!!.data.getDataSetByIndex(0).values.map { it.y })

        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        (list.findViewHolderForAdapterPosition(0) as PopupMenuHelper.PopupMenuListener).onMenuItemClick(RoboMenuItem(R.id.menu_popup_edit))
        assertEquals("10", dialog().findViewById<EditText>(R.id.et_valueInMinutes)!!.text.toString())
        dialog().findViewById<EditText>(R.id.et_investmentName)!!.setText("Books")
        dialog().findViewById<View>(R.id.btn_minusMinutes)!!.performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Editing changes the name and the session length to 5 minutes but leaves the total
        // already invested at 10 minutes.
        assertEquals(listOf<Any>("Books", 5 * minute, 10 * minute), stored().let { listOf(it.name, it.singleSessionDuration, it.totalInvestments) })

        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        (list.findViewHolderForAdapterPosition(0) as PopupMenuHelper.PopupMenuListener).onMenuItemClick(RoboMenuItem(R.id.menu_popup_remove))
        // Removal only flags the row as deleted: stored() still finds exactly one row, while the
        // list drops to zero items.
        assertTrue(stored().isDeleted)
        waitFor { list.adapter?.itemCount == 0 }
    }

    @Test
    fun reasonsAreAddedEditedAndDeletedWithUndoTheBirthDateSetsTheAgeAndTrophiesShowEarned() {
        insert(501, System.currentTimeMillis() - 14 * day)
        // Inserting an addiction leads to 11 trophy rows for it. The test waits for them so that
        // the trophy tab at the end has all of them to show.
        waitFor { Trophy.TrophyStore.listByAddiction(context, addiction.id)?.size == 11 }
        val activity = open(2)
        activity.findViewById<View>(R.id.fabOverview)!!.performClick()
        // The add button starts ActivityReasonEdit; the recorded intent is used to build that
        // activity, because Robolectric does not launch it itself.
        val editor = Robolectric.buildActivity(ActivityReasonEdit::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // the white close icon sits on the primary colour bar, as on the usage event editor
        val bar = editor.findViewById<View>(R.id.toolbar)!!
        assertEquals(MaterialColors.getColor(bar, androidx.appcompat.R.attr.colorPrimary), (bar.background as ColorDrawable).color)
        shadowOf(editor).clickMenuItem(R.id.menu_popup_save)
        // Saving with empty text shows the validation toast and keeps the editor open; saving with
        // text finishes it.
        assertEquals(context.getString(R.string.msg_validation_error), ShadowToast.getTextOfLatestToast())
        editor.findViewById<EditText>(R.id.et_text)!!.setText("my health")
        shadowOf(editor).clickMenuItem(R.id.menu_popup_save)
        assertTrue(editor.isFinishing)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerReasons)!!
        waitFor { list.adapter?.itemCount == 1 }
        (list.findViewHolderForAdapterPosition(0) as PopupMenuHelper.PopupMenuListener).onMenuItemClick(RoboMenuItem(R.id.menu_popup_edit))
        val edit = Robolectric.buildActivity(ActivityReasonEdit::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("my health", edit.findViewById<EditText>(R.id.et_text)!!.text.toString())
        edit.findViewById<EditText>(R.id.et_text)!!.setText("my family")
        shadowOf(edit).clickMenuItem(R.id.menu_popup_save)
        // The edit replaces the existing reason in place, so the list still holds exactly one
        // item.
        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_text)?.text == "my family" }
        assertEquals(1, list.adapter!!.itemCount)
        (list.findViewHolderForAdapterPosition(0) as PopupMenuHelper.PopupMenuListener).onMenuItemClick(RoboMenuItem(R.id.menu_popup_remove))
        // Unlike rewards, the removed reason leaves the list before the undo brings it back.
        waitFor { list.adapter?.itemCount == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        waitFor { list.adapter?.itemCount == 1 }

        val motivation = activity.supportFragmentManager.fragments.filterIsInstance<MotivationFragment>().single()
        val now = Calendar.getInstance()
        // A birth date 30 years back and one day earlier means the birthday has just passed, so
        // the age shown is 30. No picker is passed, so only the date values reach the fragment.
        motivation.onDateSet(null, now.get(Calendar.YEAR) - 30, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) - 1)
        assertEquals("30", activity.findViewById<TextView>(R.id.tv_age)!!.text.toString())

        activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation)!!.setCurrentItem(4)
        shadowOf(Looper.getMainLooper()).idle()
        val trophies = activity.findViewById<ViewGroup>(R.id.trophiesContainer)!!
        assertEquals(11, trophies.childCount)
        val earned = Trophy.TrophyStore.listByAddiction(context, addiction.id).map { it.isAchieved }
        // Each trophy's earned flag from the store must match whether its icon background has no
        // colour filter, checked position by position for all 11.
        assertEquals(earned, (0 until 11).map { trophies.getChildAt(it).findViewById<View>(R.id.icon)!!.background.colorFilter == null })
    }
}
