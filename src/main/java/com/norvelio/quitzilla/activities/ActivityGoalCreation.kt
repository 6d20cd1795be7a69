/*
 * Lets the user pick a goal date and then a time for a habit through a chained Material date
 * picker and time picker, and stores the result in GoalCreationViewModel only when it lies
 * strictly after now. The picked date is also kept in the view model as a DatePick. This lets
 * onCreate reattach the date callback and the positive-button listener of a time picker that the
 * fragment manager restores after recreation. The Compose layout shows the selected and start
 * dates from the view model, and its save action is gated on premium status.
 */
package com.norvelio.quitzilla.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.core.content.IntentCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norvelio.quitzilla.R
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import ads.AdManager
import dialogs.DatePick
import model.Habit
import model.resolve
import paywall.rememberPremiumGate
import pickers.DialogHelper
import theme.AppTheme
import utils.MessageHelper
import utils.ViewUtils
import java.util.Calendar

/**
 * Activity for creating a goal for a habit.
 * It allows the user to select a date and time for the goal; only a date/time in the future
 * is accepted.
 */
class ActivityGoalCreation : BaseActivity() {

    companion object {
        /**
         * Starts the activity with the given context and habit item.
         */
        fun start(context: Context, habitItem: Habit) {
            val intent = Intent(context, ActivityGoalCreation::class.java)
            intent.putExtra("habitItem", habitItem)
            context.startActivity(intent)
        }
    }

    private val viewModel by viewModels<GoalCreationViewModel>()

    private fun showDatePicker() {
        // With no date chosen yet the picker opens on the current time; otherwise it reopens on
        // the stored choice.
        val selectedDateMillis = viewModel.dateMillis.value ?: System.currentTimeMillis()
        DialogHelper.showDatePicker(
            supportFragmentManager,
            selectedDateMillis,
            DialogHelper.futureDateConstraints()
        ) { year, month, dayOfMonth ->
            viewModel.setDatePick(DatePick(year, month, dayOfMonth))
            // The date is stored in the view model before the time picker opens, so a recreated
            // time picker can still find it.
            showTimePicker(year, month, dayOfMonth)
        }
    }

    private fun showTimePicker(year: Int, month: Int, dayOfMonth: Int) {
        val is24Hour = DateFormat.is24HourFormat(this)
        val calendar = Calendar.getInstance()
        val timePicker = MaterialTimePicker.Builder()
            .setHour(calendar.get(Calendar.HOUR_OF_DAY))
            .setMinute(calendar.get(Calendar.MINUTE))
            .setTimeFormat(if (is24Hour) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H)
            .build()
        // The month is shifted down by one for Calendar's zero-based months, so month 3 becomes
        // index 2 (March), while saveTime gets the unshifted value. Seconds and milliseconds are
        // zeroed so that only whole minutes are compared.
        timePicker.addOnPositiveButtonClickListener { view ->
            val selectedCalendar = Calendar.getInstance().apply {
                set(year, month - 1, dayOfMonth, timePicker.hour, timePicker.minute, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // At 14:30:20, picking 14:30 today gives 14:30:00, which is not later, so
            // goal_fill_error is shown and nothing is saved.
            if (selectedCalendar.timeInMillis > System.currentTimeMillis()) {
                viewModel.saveTime(year, month, dayOfMonth, timePicker.hour, timePicker.minute)
            } else {
                MessageHelper.showMessage(this, R.string.goal_fill_error)
                ViewUtils.hideKeyboard(window.decorView)
            }
        }
        // The tag lets onCreate find this picker again after the activity is recreated, when
        // listeners added here are no longer attached.
        timePicker.show(supportFragmentManager, "TAG_goalCreationTime")
    }

    /**
     * Called when the activity is about to finish. Notifies AdManager of the activity finish event.
     */
    override fun finish() {
        AdManager.onActivityFinish(this, isPremium)
        super.finish()
    }

    /**
     * Called when the activity is starting. Initializes UI components and sets up event listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retrieve 'habitItem' from Intent
        val habitItem = IntentCompat.getParcelableExtra(intent, "habitItem", Habit::class.java)
            ?: throw IllegalArgumentException("ActivityGoalCreation started without habit")

        // Initialize ViewModel state
        viewModel.init(habitItem)

        // Registered on every creation with the same handling as the callback in showDatePicker,
        // so a picked date still leads into the time picker.
        DialogHelper.setDatePickerListener(supportFragmentManager) { year, month, dayOfMonth ->
            viewModel.setDatePick(DatePick(year, month, dayOfMonth))
            showTimePicker(year, month, dayOfMonth)
        }

        val timePicker = supportFragmentManager
            .findFragmentByTag("TAG_goalCreationTime") as? MaterialTimePicker
        // The picker is non-null only when one was restored from before recreation. Its listener
        // is replaced with the same future-time check, taking the date from viewModel.selectedDate
        // because the original closure is gone and returning early when no date was stored.
        timePicker?.addOnPositiveButtonClickListener { view ->
            val datePick = viewModel.selectedDate ?: return@addOnPositiveButtonClickListener
            val calendar = Calendar.getInstance().apply {
                set(
                    datePick.year,
                    datePick.month - 1,
                    datePick.day,
                    timePicker.hour,
                    timePicker.minute,
                    0
                )
                set(Calendar.MILLISECOND, 0)
            }

            if (calendar.timeInMillis > System.currentTimeMillis()) {
                viewModel.saveTime(
                    datePick.year,
                    datePick.month,
                    datePick.day,
                    timePicker.hour,
                    timePicker.minute
                )
            } else {
                MessageHelper.showMessage(this, R.string.goal_fill_error)
                ViewUtils.hideKeyboard(window.decorView)
            }
        }

        setContent {
            AppTheme(Color(habitItem.color.resolve(this))) {
                // Both dates are collected from the view model only while the lifecycle is at
                // least started.
                val selectedDateMillis by viewModel.dateMillis.collectAsStateWithLifecycle()
                val startDateMillis by viewModel.startDateMillis.collectAsStateWithLifecycle()
                val premiumGate = rememberPremiumGate()
                GoalScreenLayout(
                    selectedDateMillis,
                    startDateMillis,
                    isPremium,
                    premiumGate,
                    { finish() },
                    { showDatePicker() },
                    {
                        // Saving is a premium feature; free users get the premium dialog
                        if (isPremium) {
                            // Even for premium users, saving goes through runIfPremium, and
                            // success feedback and closing happen only inside its block.
                            viewModel.runIfPremium {
                                ViewUtils.performSuccessFeedback(window.decorView)
                                finish()
                            }
                        } else {
                            premiumGate.showPremiumDialog()
                        }
                    }
                )
            }
        }
    }
}
