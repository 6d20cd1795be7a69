/*
 * Shows a Compose screen for choosing how a habit's counter is displayed. The habit arrives
 * through the "habitItem" intent extra and is handed to the view model before composition begins.
 * The screen is themed with the habit's colour and renders the selected style and counter value,
 * both collected from view model flows. Picking a style updates the view model, and asking for
 * more styles opens a dialog seeded with the current choice.
 */
package com.norvelio.quitzilla.activities

import ads.AdManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.core.content.IntentCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dialogs.CounterStyleDialog
import model.Habit
import model.resolve
import theme.AppTheme

class ActivityCounterStylePicker : BaseActivity() {

    private val viewModel: CounterStylePickerViewModel by viewModels()

    /**
     * Closing is reported to AdManager, together with premium status, before the activity really
     * finishes; the screen's onClose also passes through here.
     */
    override fun finish() {
        AdManager.onActivityFinish(this, isPremium())
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing habit extra is treated as a launch error and crashes at once rather than
        // showing an empty screen.
        val habit: Habit = IntentCompat.getParcelableExtra(intent, "habitItem", Habit::class.java)
            ?: throw IllegalArgumentException("ActivityCounterStylePicker started without habit")

        viewModel.setHabit(habit)

        setContent {
            AppTheme(Color(habit.color.resolve(this))) {
                val selectedStyle by viewModel.selectedStyle.collectAsStateWithLifecycle()
                val counter by viewModel.counterValue.collectAsStateWithLifecycle()

                CounterStyleScreen(
                    selectedStyle = selectedStyle,
                    counterValue = counter,
                    onClose = { finish() },
                    onStyleSelected = viewModel::selectStyle,
                    onPickMoreClick = {
                        val dialog: CounterStyleDialog =
                            CounterStyleDialog.newInstance(habit.copy(counterStyle = viewModel.selectedStyle.value))
                        dialog.show(supportFragmentManager, null)
                    }
                )
            }
        }
    }

    companion object {

        /**
         * Starts the style picker for the provided habit.
         */
        fun start(context: Context, habit: Habit) {
            // This key must match the one onCreate reads, or the launch throws.
            val intent = Intent(context, ActivityCounterStylePicker::class.java).apply {
                putExtra("habitItem", habit)
            }
            context.startActivity(intent)
        }
    }
}
