package com.norvelio.quitzilla.onboarding.habitcreation

import ads.AdManager
import ads.showInterstitial
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norvelio.quitzilla.activities.BaseActivity
import ui.OnboardingScaffold
import kotlinx.coroutines.launch
import habit.HabitCreationContent
import habit.HabitCreationScreen
import habit.HabitCreationUiState
import habit.HabitCreationViewModel
import onboarding.OnboardingGoal
import onboarding.OnboardingStep

/**
 * Compose screen for creating the habit.
 *
 * This activity wires the content callbacks, system back handling and the result.
 */
class ActivityHabitCreation : BaseActivity() {

    companion object {
        fun start(activity: Activity, launcher: ActivityResultLauncher<Intent>) {
            launcher.launch(Intent(activity, ActivityHabitCreation::class.java))
        }
    }

    private val viewModel: HabitCreationViewModel by viewModels()
    private var saving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Disabled where system back should simply finish the activity.
        val backCallback = onBackPressedDispatcher.addCallback(
            this, enabled = !isFinishable(viewModel.state.value),
        ) { handleBack() }

        // Keeps the callback's enabled flag in sync with the state while started.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Collection stops below STARTED and restarts on return, so the flag is re-synced
                // with the current state.
                viewModel.state.collect { state -> backCallback.isEnabled = !isFinishable(state) }
            }
        }

        setContent {
            OnboardingScaffold {
                val state by viewModel.state.collectAsStateWithLifecycle()
                HabitCreationContent(
                    state = state, progress = viewModel.progress(),
                    onBack = { handleBack() }, onContinue = { handleContinue() },
                    viewModel = viewModel,
                )
            }
        }
    }

    /** True at the only position where system back finishes the activity. */
    private fun isFinishable(state: HabitCreationUiState): Boolean =
        state.progress.step == OnboardingStep.PICKER &&
            state.progress.goal == OnboardingGoal.MAIN && viewModel.isFirst()

    /** Steps back within the flow, or cancels and finishes on the first question. */
    private fun handleBack() {
        val progress = viewModel.state.value.progress
        // Step checks come first: CREATE goes back to ALL, then ALL to PICKER, then ALL_GOALS to
        // MAIN. Only then does the question position matter.
        if (progress.step == OnboardingStep.CREATE) {
            viewModel.setStep(OnboardingStep.ALL)
        } else if (progress.step == OnboardingStep.ALL) {
            viewModel.setStep(OnboardingStep.PICKER)
        } else if (progress.goal == OnboardingGoal.ALL_GOALS) {
            viewModel.setGoal(OnboardingGoal.MAIN)
        } else if (viewModel.isFirst()) {
            setResult(RESULT_CANCELED)
            finish()
        } else {
            viewModel.previous()
        }
    }

    /** Advances to the next question, or on the goal screen saves the habit,
     *  returns `RESULT_OK` and finishes. */
    private fun handleContinue() {
        if (viewModel.state.value.screen == HabitCreationScreen.GOAL) {
            // A second tap while the save is still running returns here, so only one save is
            // started.
            if (saving) return
            saving = true
            lifecycleScope.launch {
                try {
                    viewModel.saveHabit()
                    // Set before finishing, so the launcher's caller receives RESULT_OK.
                    setResult(RESULT_OK)
                    finishWithAd()
                } finally {
                    // Runs even if saveHabit throws, so the flag clears and continue can be tapped
                    // again.
                    saving = false
                }
            }
        } else {
            viewModel.next()
        }
    }

    // Shows an interstitial before finishing when one is available.
    private fun finishWithAd() {
        val ad = AdManager.getInstance(this)
        if (ad.shouldShowInterstitial()) {
            ad.markShown()
            // Finishing waits for the ad to complete rather than happening straight away.
            showInterstitial { finish() }
        } else {
            finish()
        }
    }
}
