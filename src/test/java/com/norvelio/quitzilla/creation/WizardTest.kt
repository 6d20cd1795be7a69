/*
 * Builds the addiction creation screen through Robolectric and walks its steps by pressing visible
 * buttons found by label, typing into fields found by id, and calling the picker and permission
 * callbacks directly. After completion, each wizard test reads the one stored addiction back
 * through the content provider and checks its fields, its investments and the progress
 * notification setting. Other tests cover the back-press confirmation and the main screen's
 * rename, icon and colour dialogs. The activity is built lazily on first use, so a test can grant
 * the notification permission before the screen exists.
 */
package com.norvelio.quitzilla.creation

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.recyclerview.widget.RecyclerView
import app.addiction.Addiction
import app.addiction.Investment
import app.addiction.ui.QuitDateFragment
import com.google.android.material.textfield.TextInputLayout
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.ActivityAddictionCreation
import com.norvelio.quitzilla.activities.ActivityMain
import com.norvelio.quitzilla.premium.ActivityPremium
import contract.AddictionContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import utils.AddictionTimer
import java.util.Calendar

/** The creation wizard as the main screen's FAB opens it. */
@RunWith(RobolectricTestRunner::class)
class WizardTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val activity by lazy { Robolectric.buildActivity(ActivityAddictionCreation::class.java).setup().get() }

    /**
     * Flattens the view tree depth first, each parent before its children, so press can search
     * every view under the window.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun press(label: Int) {
        // isShown skips buttons that are in the tree but not visible; the first match in tree
        // order is clicked, and then the queued main-thread work runs.
        views(activity.window.decorView).first { it is Button && it.isShown && it.text == activity.getString(label) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * single() fails unless exactly one addiction is stored, so each test checks the one row its
     * own wizard run wrote.
     */
    private fun saved() = context.contentResolver.query(AddictionContract.CONTENT_URI, null, null, null, null)!!
        .use { Addiction.AddictionTable.readAll(it) }.single()

    private fun type(field: Int, text: String) = activity.findViewById<EditText>(field)!!.setText(text)

    @Test
    fun aMoneyAddictionIsCheckedStepByStepAndSaved() {
        // Granted before the activity is first touched, so completing the wizard needs no answer
        // to a permission request.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        press(R.string.ms_next)
        // Next with an empty name stays on the step and puts an error on the name field.
        assertNotNull(activity.findViewById<TextInputLayout>(R.id.inputLayout_addictionName)!!.error)
        type(R.id.et_addictionName, "Smoking")
        press(R.string.ms_next)
        // A spending of 0 is refused like the empty name; 70 on the next try is accepted.
        type(R.id.et_money, "0")
        press(R.string.ms_next)
        assertNotNull(activity.findViewById<TextInputLayout>(R.id.inputLayout_money)!!.error)
        type(R.id.et_money, "70")
        press(R.string.ms_next)
        press(R.string.ms_complete)

        val saved = saved()
        assertEquals("Smoking", saved.name)
        assertEquals(70.0, saved.dailySpending, 0.0)
        // With the permission granted, the progress notification ends up enabled.
        assertTrue(AddictionTimer(context).isProgressNotificationEnabled)
        assertTrue(activity.isFinishing)
        // Completion finishes the wizard and opens the premium screen.
        assertEquals(ActivityPremium::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aTimeAddictionTakesHoursUnder24AndItsQuitTimeAndAPermanentDenialTurnsNotificationsOff() {
        type(R.id.et_addictionName, "Gaming")
        press(R.string.ms_next)
        activity.findViewById<View>(R.id.cardTypeTime)!!.performClick()
        // 24 hours is refused: the daily time must stay below 24.
        type(R.id.et_time, "24")
        press(R.string.ms_next)
        assertNotNull(activity.findViewById<TextInputLayout>(R.id.inputLayout_time)!!.error)
        // 2.5 hours is accepted and stored in milliseconds: 2.5 × 3,600,000 = 9,000,000, the value
        // asserted below.
        type(R.id.et_time, "2.5")
        press(R.string.ms_next)
        activity.findViewById<View>(R.id.btn_quitDate)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The quit-date step's fragment gets the picker callbacks directly, so the date and time
        // are set without driving the picker dialogs.
        val step = activity.supportFragmentManager.fragments.filterIsInstance<QuitDateFragment>().single()
        step.onDateSet(null, 2024, Calendar.MARCH, 5) // as the date and then the time picker answer
        shadowOf(Looper.getMainLooper()).idle()
        // Sets the time to 21:30 on the chosen day.
        step.onTimeSet(null, 21, 30, 0)
        press(R.string.ms_complete)
        // refused while the system no longer offers to ask: permanently denied
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        val saved = saved()
        val quit = Calendar.getInstance().apply { timeInMillis = saved.quitDate }
        // The month is not compared; 502 is the type code the time card stores, and year, day,
        // hour and minute come from the two callbacks above.
        assertEquals(listOf<Any>(502, 9_000_000L, 2024, 5, 21, 30), listOf(saved.addictionType, saved.dailyTimeSpending,
            quit.get(Calendar.YEAR), quit.get(Calendar.DAY_OF_MONTH), quit.get(Calendar.HOUR_OF_DAY), quit.get(Calendar.MINUTE)))
        // A time addiction gets exactly one active investment.
        assertEquals(1, Investment.InvestmentTable.countActive(context, saved.id))
        // The permanent denial turns progress notifications off and shows the denial toast.
        assertFalse(AddictionTimer(context).isProgressNotificationEnabled)
        assertEquals(activity.getString(R.string.permission_notification_denied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPickedTypeSetsIconAndNameAndAnEventCarriesNoDailyAmount() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.findViewById<View>(R.id.ic_addictionIcon)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<RecyclerView>(R.id.recyclerViewAddictions)!!
        // The dialog's list gets no layout pass here, so it is measured and laid out by hand; only
        // then does a view holder exist at position 0.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        // Picking the first entry sets the icon and fills the name field with that entry's name.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.addiction_name_smoking), activity.findViewById<EditText>(R.id.et_addictionName)!!.text.toString())
        press(R.string.ms_next)
        // Money tracking is ticked and 35 typed before the event card is chosen, yet the saved row
        // carries 0.0 money and 0 time.
        activity.findViewById<View>(R.id.cbx_typeMoney)!!.performClick()
        type(R.id.et_money, "35")
        activity.findViewById<View>(R.id.cardTypeEvent)!!.performClick()
        press(R.string.ms_next)
        press(R.string.ms_complete)

        val saved = saved()
        assertEquals(listOf<Any>(2002, 503, 0.0, 0L), listOf(saved.icon, saved.addictionType, saved.dailySpending, saved.dailyTimeSpending))
        // An event gets no investment, unlike the time addiction in the test above.
        assertEquals(0, Investment.InvestmentTable.countActive(context, saved.id))
    }

    @Test
    fun backAsksBeforeLeaving() {
        activity.onBackPressed() // as the system calls it for the back key
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming with the positive button ends the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theItemMenusDialogsRenameAndChangeTheIconAndColour() {
        // Stored directly with icon 2001 and colour 1001, so the assertions can tell whether the
        // dialogs changed them.
        val id = Addiction.AddictionTable.insertAddiction(context, Addiction().apply { name = "Smoking"; icon = 2001; color = 1001 })
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        // Reads the row afresh on each call, so every step sees what the last dialog wrote.
        fun stored() = Addiction.AddictionTable.getAddiction(context, id)
        fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
        // as the item menu's rename, icon and colour entries call them
        main.onRename(stored())
        dialog().findViewById<EditText>(R.id.et_name)!!.setText("Tobacco")
        // The positive button saves the typed name.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Tobacco", stored().name)
        main.onIcon(stored())
        // Picking an icon or a colour saves at once, with no confirm button.
        dialog().findViewById<View>(R.id.addiction_sugar)!!.performClick()
        assertNotEquals(2001, stored().icon)
        main.onColor(stored())
        dialog().findViewById<View>(R.id.color_teal)!!.performClick()
        assertNotEquals(1001, stored().color)
        // The icon and colour saves leave the earlier rename intact.
        assertEquals("Tobacco", stored().name)
    }
}
