package com.norvelio.quitzilla.onboarding

import android.os.Bundle

import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.norvelio.quitzilla.activities.BaseActivity
import com.norvelio.quitzilla.premium.ActivityPremium
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.launch

import preferences.AppPreferences
import utils.NotificationPermissions

import com.norvelio.quitzilla.onboarding.OnboardingContent
import onboardingflow.OnboardingScreen
import onboardingflow.OnboardingViewModel

import onboardingstate.OnboardingGoal
import onboardingstate.OnboardingState
import onboardingstate.OnboardingStep

import theme.AppTheme as QuitzillaTheme

class ActivityOnboarding : BaseActivity() {
    private val viewModel: OnboardingViewModel by viewModels()
    private var paywallInProgress = false

    /**
     * Only a revisit has a final step, and on it the system back callback is disabled.
     */
    private fun isFinalStep(state: OnboardingState): Boolean =
        state.habitSelection().step() == OnboardingStep.PICKER &&
                state.habitSelection().goal() == OnboardingGoal.MAIN &&
                viewModel.isRevisit()

    /**
     * Handles back from both the system and the onboarding UI.
     */
    private fun handleBack() {
        // Back unwinds the inner steps first (CREATE to ALL, ALL to PICKER), then returns the goal
        // from ALL_GOALS to MAIN. Only after that does it leave: a revisit cancels and closes, and
        // a first run goes to the previous screen.
        val current = viewModel.state.value
        when {
            current.habitSelection().step() == OnboardingStep.CREATE ->
                viewModel.setStep(OnboardingStep.ALL)

            current.habitSelection().step() == OnboardingStep.ALL ->
                viewModel.setStep(OnboardingStep.PICKER)

            current.habitSelection().goal() == OnboardingGoal.ALL_GOALS ->
                viewModel.setGoal(OnboardingGoal.MAIN)

            else -> if (viewModel.isRevisit()) {
                setResult(RESULT_CANCELED)
                finish()
            } else {
                viewModel.goBack()
            }
        }
    }

    private fun handleContinue() {
        val screen = viewModel.state.value.screen()
        when (screen) {
            OnboardingScreen.PAYWALL_INTRO -> {
                // Repeat taps are ignored while the paywall is being prepared. The flag is cleared
                // in finally, so a failed or cancelled attempt can be retried.
                if (paywallInProgress) return
                paywallInProgress = true
                lifecycleScope.launch {
                    try {
                        viewModel.prepareForPaywall()
                        ActivityPremium.start(this@ActivityOnboarding, ActivityPremium.Placement.ONBOARDING)
                        // Onboarding finishes with RESULT_OK as soon as the premium screen is
                        // started, whatever happens there.
                        setResult(RESULT_OK)
                        finish()
                    } finally {
                        paywallInProgress = false
                    }
                }
            }
            OnboardingScreen.NOTIFICATION -> {
                // Both callbacks end the step the same way.
                NotificationPermissions.request(
                    this,
                    notificationLauncher,
                    this::completeNotificationStep,
                    this::completeNotificationStep
                )
            }
            else -> viewModel.advance()
        }
    }

    // Registered at construction, before the activity is STARTED.
    private val notificationLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        onPermissionResult(granted)
    }

    /**
     * Permission results and the skip action both end here, so every exit from the notification
     * screen records the analytics property before advancing.
     */
    private fun completeNotificationStep() {
        val granted = NotificationPermissions.isGranted(this)
        FirebaseAnalytics.getInstance(this)
            .setUserProperty("notification_permission", if (granted) "granted" else "denied")
        viewModel.advance()
    }

    private fun onPermissionResult(granted: Boolean) {
        // The actual permission is checked rather than the callback flag, and a denial leaves both
        // preferences unchanged.
        if (NotificationPermissions.isGranted(this)) {
            AppPreferences.setNotificationsEnabled(true)
            AppPreferences.setRemindersEnabled(true)
        }
        completeNotificationStep()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // System back is enabled unless on the final step (.picker + .main).
        val systemBackCallback = onBackPressedDispatcher.addCallback(
            this,
            enabled = !isFinalStep(viewModel.state.value)
        ) {
            handleBack()
        }

        lifecycleScope.launch {
            // Keeps the back callback's enabled flag in step with the state while started. The
            // value given to addCallback only covers the time before the first emission.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    systemBackCallback.isEnabled = !isFinalStep(state)
                }
            }
        }

        setContent {
            QuitzillaTheme {
                val state = viewModel.state.collectAsStateWithLifecycle().value
                OnboardingContent(
                    state = state,
                    onBack = this@ActivityOnboarding::handleBack,
                    onContinue = this@ActivityOnboarding::handleContinue,
                    onSkipNotifications = this@ActivityOnboarding::completeNotificationStep,
                    viewModel = viewModel,
                )
            }
        }
    }

}
