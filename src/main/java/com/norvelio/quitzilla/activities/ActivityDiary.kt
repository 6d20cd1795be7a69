/*
 * Opens a habit's diary screen either in default mode or focused on a given date, passing the
 * habit, a view-mode code and an optional date in the intent extras. onCreate reads those extras
 * back, hands them to DiaryViewModel and renders DiaryScreenLayout themed with the habit's color.
 * Picking a date in the layout opens a new entry through ActivityDiaryEntry, and picking an
 * existing entry opens it for editing.
 */
package com.norvelio.quitzilla.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.ui.graphics.Color
import androidx.core.content.IntentCompat
import ads.AdManager
import model.DiaryEntry
import model.Habit
import model.resolve
import theme.AppTheme
import utils.toEpochMillis
import java.time.LocalDate
import java.util.Calendar

class ActivityDiary : BaseActivity() {
    companion object {
        /**
         * Starts the activity in default mode.
         */
        fun start(context: Context, habit: Habit) {
            val intent = Intent(context, ActivityDiary::class.java)
            intent.putExtra("habitItem", habit)
            // View mode 0 writes no target-date extra, so onCreate reads the 0L default for it.
            intent.putExtra("viewMode", 0)
            startActivityFrom(context, intent)
        }

        /**
         * Starts the activity with a specific date to show.
         */
        fun startForDate(context: Context, habit: Habit, targetDate: LocalDate) {
            val intent = Intent(context, ActivityDiary::class.java)
            intent.putExtra("habitItem", habit)
            // View mode 1 is paired with the date as epoch millis, which onCreate passes to the
            // view model unchanged.
            intent.putExtra("viewMode", 1)
            intent.putExtra("targetDateMillis", targetDate.toEpochMillis())
            startActivityFrom(context, intent)
        }

        private fun startActivityFrom(context: Context, intent: Intent) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as an application or service context, while an Activity
            // context starts it in the caller's task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val viewModel by viewModels<DiaryViewModel>()

    /**
     * Opens a new diary entry for the given date.
     */
    private fun showDateEntry(date: LocalDate, habit: Habit) {
        // DiaryEntry.fromCalendar takes a Calendar, so the LocalDate goes through epoch millis
        // into a fresh Calendar.
        val calendar = Calendar.getInstance().apply { timeInMillis = date.toEpochMillis() }
        val diaryEntry = DiaryEntry.fromCalendar(habit.id, calendar, false)
        ActivityDiaryEntry.launchCreate(this, diaryEntry, habit)
    }

    /**
     * Called when the activity is about to finish. Notifies AdManager of the activity finish event.
     */
    override fun finish() {
        // The layout's close callback also calls finish, so that exit path reaches AdManager too,
        // before the activity actually closes.
        AdManager.onActivityFinish(this, isPremium)
        super.finish()
    }

    /**
     * Called when the activity is starting. Initializes the UI and retrieves habit and view mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing habit extra makes onCreate throw IllegalArgumentException, so every launching
        // intent must carry it.
        val habit = IntentCompat.getParcelableExtra(intent, "habitItem", Habit::class.java)
            ?: throw IllegalArgumentException("Habit can't be null")
        val viewMode = intent.getIntExtra("viewMode", 0)
        val targetMillis = intent.getLongExtra("targetDateMillis", 0L)
        // Initialize ViewModel state
        viewModel.load(habit, viewMode, targetMillis)
        setContent {
            AppTheme(Color(habit.color.resolve(this@ActivityDiary))) {
                DiaryScreenLayout(
                    viewModel,
                    { finish() },
                    { date -> showDateEntry(date, habit) },
                    { entry -> ActivityDiaryEntry.launchEdit(this@ActivityDiary, entry, habit) }
                )
            }
        }
    }

}
