package com.norvelio.quitzilla.creation

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import app.addiction.Addiction
import com.google.android.material.textfield.TextInputLayout
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.ActivityAddictionCreation
import com.norvelio.quitzilla.activities.ActivityMain
import com.norvelio.quitzilla.premium.ActivityPremium
import contract.AddictionContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import utils.AddictionTimer

/** The creation wizard as the main screen's FAB opens it. */
@RunWith(RobolectricTestRunner::class)
class WizardTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val activity by lazy { Robolectric.buildActivity(ActivityAddictionCreation::class.java).setup().get() }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun press(label: Int) {
        views(activity.window.decorView).first { it is Button && it.isShown && it.text == activity.getString(label) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun type(field: Int, text: String) = activity.findViewById<EditText>(field)!!.setText(text)

    @Test
    fun aMoneyAddictionIsCheckedStepByStepAndSaved() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        press(R.string.ms_next)
        assertNotNull(activity.findViewById<TextInputLayout>(R.id.inputLayout_addictionName)!!.error)
        type(R.id.et_addictionName, "Smoking")
        press(R.string.ms_next)
        type(R.id.et_money, "0")
        press(R.string.ms_next)
        assertNotNull(activity.findViewById<TextInputLayout>(R.id.inputLayout_money)!!.error)
        type(R.id.et_money, "70")
        press(R.string.ms_next)
        press(R.string.ms_complete)

        val saved = context.contentResolver.query(AddictionContract.CONTENT_URI, null, null, null, null)!!
            .use { Addiction.AddictionTable.readAll(it) }.single()
        assertEquals("Smoking", saved.name)
        assertEquals(70.0, saved.dailySpending, 0.0)
        assertTrue(AddictionTimer(context).isProgressNotificationEnabled)
        assertTrue(activity.isFinishing)
        assertEquals(ActivityPremium::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backAsksBeforeLeaving() {
        activity.onBackPressed() // as the system calls it for the back key
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theItemMenusDialogsRenameAndChangeTheIconAndColour() {
        val id = Addiction.AddictionTable.insertAddiction(context, Addiction().apply { name = "Smoking"; icon = 2001; color = 1001 })
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        fun stored() = Addiction.AddictionTable.getAddiction(context, id)
        fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
        // as the item menu's rename, icon and colour entries call them
        main.onRename(stored())
        dialog().findViewById<EditText>(R.id.et_name)!!.setText("Tobacco")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Tobacco", stored().name)
        main.onIcon(stored())
        dialog().findViewById<View>(R.id.addiction_sugar)!!.performClick()
        assertNotEquals(2001, stored().icon)
        main.onColor(stored())
        dialog().findViewById<View>(R.id.color_teal)!!.performClick()
        assertNotEquals(1001, stored().color)
        assertEquals("Tobacco", stored().name)
    }
}
