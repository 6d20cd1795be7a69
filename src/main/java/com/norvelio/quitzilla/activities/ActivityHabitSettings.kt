/*
 * Shows a habit's settings screen, built from the Parcelable habit passed under "habitItem" and
 * handed to HabitSettingsViewModel, which then owns the habit shown. The Compose screen and a
 * lifecycle-bound collector both read the view model's habit flow: the screen draws it in the
 * habit's resolved colour, and the collector passes each distinct non-null value to
 * recreateOnHabitColorChange. Colour, icon and rename edits come back through picker or dialog
 * callbacks that call view model setters, and colour changes are open only to premium users.
 * Counter style is edited in another activity, so onRestart reloads the habit when the user
 * returns.
 */
package com.norvelio.quitzilla.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.core.content.IntentCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ads.AdManager
import model.HabitAppearance
import model.HabitIcon
import model.resolve
import com.norvelio.quitzilla.premium.ActivityPremium
import dialogs.TextInputDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import model.Habit
import theme.AppTheme

class ActivityHabitSettings : BaseActivity() {

    private val viewModel by viewModels<HabitSettingsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireNotNull throws IllegalArgumentException with this message if the extra is absent,
        // so a bad launch fails at once instead of showing an empty screen.
        val habit = requireNotNull(
            IntentCompat.getParcelableExtra(intent, "habitItem", Habit::class.java)
        ) { "ActivityHabitSettings started without habit" }
        // The habit is given to the view model before observeHabit and setContent start reading
        // its habit flow.
        viewModel.setHabit(habit)

        observeHabit()

        setContent {
            // While habit is null, themeColor is null, and the style and rename clicks do nothing
            // because of the let calls.
            val habit by viewModel.habit.collectAsStateWithLifecycle()
            val themeColor = habit?.let { Color(it.color.resolve(this@ActivityHabitSettings)) }
            AppTheme(themeColor) {
                HabitSettingsScreen(
                    habit = habit,
                    onColorClick = { pickColor() },
                    onCounterStyleClick = { habit?.let(::showStylePicker) },
                    onIconClick = { editIcon() },
                    onRenameClick = { habit?.let(::showRenameDialog) }
                )
            }
        }
    }

    // Back from another screen, such as the counter style picker, the settings show what the store holds.
    override fun onRestart() {
        super.onRestart()
        viewModel.reload()
    }

    // Lets the activity recreate itself whenever the observed habit changes its colour.
    private fun observeHabit() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // filterNotNull skips the state before a habit is set, and distinctUntilChanged
                // drops values equal to the last one. collectLatest cancels unfinished handling
                // when a newer habit arrives, and repeatOnLifecycle stops collecting below STARTED
                // and resumes above it.
                viewModel.habit.filterNotNull().distinctUntilChanged().collectLatest { updatedHabit ->
                    recreateOnHabitColorChange(updatedHabit)
                }
            }
        }
    }

    private fun pickColor() {
        // Non-premium users are sent to the premium screen, and their colour is left unchanged.
        if (isPremium()) {
            HabitAppearance.showPicker(this) { color ->
                viewModel.setColor(color)
            }
            return
        }
        ActivityPremium.start(this)
    }

    private fun showStylePicker(habit: Habit) {
        // The new style is saved by the other activity, and this screen picks it up through reload
        // in onRestart.
        ActivityCounterStylePicker.start(this, habit)
    }

    private fun editIcon() {
        HabitIcon.showPicker(this) { icon ->
            viewModel.setIcon(icon)
        }
    }

    private fun showRenameDialog(item: Habit) {
        TextInputDialog(this, item.name) { newName ->
            viewModel.rename(newName)
        }.show()
    }

    override fun finish() {
        // AdManager is told about the finish, with the premium status, before the activity
        // actually closes.
        AdManager.onActivityFinish(this, isPremium())
        super.finish()
    }

    companion object {
        /**
         * The key must match the one onCreate reads, or the started activity throws.
         */
        fun start(context: Context, habit: Habit) {
            val i = Intent(context, ActivityHabitSettings::class.java).also {
                it.putExtra("habitItem", habit)
            }
            context.startActivity(i)
        }
    }
}
