/*
 * Shows the goals for one habit: start() puts a Habit in the launch intent, onCreate reads it
 * back, passes it to GoalsViewModel and draws GoalsScreen themed with the habit's color. The
 * screen redraws from the view model's UI state and sends tab, goal and delete events back to it,
 * while creating a goal opens ActivityGoalCreation for the same habit.
 */
package com.norvelio.quitzilla.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ads.AdManager
import androidx.core.content.IntentCompat
import model.Habit
import model.resolve
import theme.AppTheme

class ActivityGoals : BaseActivity() {
    companion object {
        private const val HABIT_ITEM = "habitItem"

        fun start(context: Context, habit: Habit) {
            val intent = Intent(context, ActivityGoals::class.java)
            // The habit goes in as a parcelable extra under HABIT_ITEM, the key onCreate reads it
            // back with.
            intent.putExtra(HABIT_ITEM, habit)
            context.startActivity(intent)
        }
    }

    private val viewModel: GoalsViewModel by viewModels()

    override fun finish() {
        // The ad hook runs before super.finish(), including when GoalsScreen's onBack calls
        // finish.
        AdManager.onActivityFinish(this, isPremium)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val habit = IntentCompat.getParcelableExtra(intent, HABIT_ITEM, Habit::class.java)
            ?: throw IllegalArgumentException("ActivityGoals started without habit")
        // This runs on every onCreate, so a recreated activity passes the habit to the kept view
        // model again.
        viewModel.loadHabit(habit)
        setContent {
            AppTheme(Color(habit.color.resolve(this))) {
                // Collection pauses while the activity is below STARTED and resumes with the
                // latest state.
                val uiState by viewModel.uiState.collectAsStateWithLifecycle()
                GoalsScreen(
                    uiState = uiState,
                    onBack = ::finish,
                    onTabSelected = viewModel::selectTab,
                    onForceCurrentGoalChange = viewModel::setForceCurrentGoal,
                    onDeletePersonalGoal = viewModel::deletePersonalGoal,
                    onCreatePersonalGoal = { ActivityGoalCreation.start(this, habit) },
                )
            }
        }
    }
}
