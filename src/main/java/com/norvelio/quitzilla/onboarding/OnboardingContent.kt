/*
 * Draws the onboarding questions from an OnboardingState and writes every answer back through the
 * view model. OnboardingContent picks the page for state.screen() and wraps it in QuestionPage.
 * The habit and goal pages change the shared HabitSelection through update, which maps the old
 * selection to a new one, and they move within a page through setStep or setGoal. Picking a listed
 * habit or goal updates the selection before calling onContinue, so the next screen sees the
 * answer; the caller's onContinue decides which screen follows.
 */
package com.norvelio.quitzilla.onboarding

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.norvelio.quitzilla.R
import data.AddictionData
import model.GoalTemplate
import model.HabitIcon
import onboardingflow.OnboardingScreen
import onboardingflow.OnboardingViewModel
import onboardingstate.HabitSelection
import onboardingstate.OnboardingGoal
import onboardingstate.OnboardingState
import onboardingstate.OnboardingStep

/** How many catalogue habits and goals the short lists show before "see all". */
private const val MAIN_COUNT = 4

/** The onboarding's screens: the habit, its goal, the notification ask and the paywall intro. */
@Composable
fun OnboardingContent(
    state: OnboardingState,
    onBack: () -> Unit,
    onContinue: () -> Unit,
    onSkipNotifications: () -> Unit,
    viewModel: OnboardingViewModel,
) {
    // The selection is read once per composition and handed to both question pages.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        val selection = state.habitSelection()
        when (state.screen()) {
            // View model methods are passed as references, so the question composables don't
            // depend on the view model type.
            OnboardingScreen.HABIT -> QuestionPage(R.string.onboarding_habit_title, onBack) {
                HabitQuestion(selection, viewModel::updateSelection, viewModel::setStep, onContinue)
            }
            OnboardingScreen.GOAL -> QuestionPage(R.string.onboarding_goal_title, onBack) {
                GoalQuestion(selection, viewModel::updateSelection, viewModel::setGoal, onContinue)
            }
            // Allow and skip use separate callbacks; only onContinue is shared with the other
            // pages.
            OnboardingScreen.NOTIFICATION -> QuestionPage(R.string.onboarding_notification_title, onBack) {
                Text(stringResource(R.string.onboarding_notification_message))
                Button(onClick = onContinue, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.onboarding_notification_allow))
                }
                TextButton(onClick = onSkipNotifications, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.onboarding_notification_skip))
                }
            }
            OnboardingScreen.PAYWALL_INTRO -> QuestionPage(R.string.onboarding_paywall_title, onBack) {
                Text(stringResource(R.string.onboarding_paywall_message))
                ContinueButton(onContinue)
            }
        }
    }
}

/** A page of the flow: back, an optional progress bar, the title and the page's own content. */
@Composable
fun QuestionPage(title: Int, onBack: () -> Unit, progress: Float? = null, content: @Composable ColumnScope.() -> Unit) {
    // safeDrawingPadding comes before the scroll so the page stays clear of the system bars; the
    // scroll lets the full habit list run past the screen.
    Column(
        modifier = Modifier.fillMaxSize().safeDrawingPadding().verticalScroll(rememberScrollState()).padding(16.dp),
    ) {
        TextButton(onClick = onBack) { Text(stringResource(R.string.onboarding_back)) }
        // None of the pages above pass progress, so no bar is drawn for them.
        if (progress != null) LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
        Text(
            stringResource(title), style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.padding(vertical = 16.dp),
        )
        content()
    }
}

/**
 * The habit question: a few catalogue habits, then all of them, then a form for one of the user's
 * own. Picking a catalogue habit answers the question at once.
 */
@Composable
fun HabitQuestion(
    selection: HabitSelection,
    update: ((HabitSelection) -> HabitSelection) -> Unit,
    setStep: (OnboardingStep) -> Unit,
    onContinue: () -> Unit,
) {
    when (selection.step) {
        OnboardingStep.PICKER, OnboardingStep.ALL -> {
            // PICKER shows the first MAIN_COUNT catalogue habits and ALL shows every one; toList
            // gives both branches the same List type.
            val types = AddictionData.ADDICTION_TYPES.let {
                if (selection.step == OnboardingStep.PICKER) it.take(MAIN_COUNT) else it.toList()
            }
            for (type in types) {
                // stringResource can only run during composition, so the localized name is
                // resolved here and captured by the click lambda, which stores it as the habit's
                // name.
                val name = stringResource(habitNameRes(type))
                ChoiceButton(name) {
                    // The selection is updated before onContinue, so the next screen already sees
                    // the picked type and name.
                    update { it.copy(habitType = type, name = name) }
                    onContinue()
                }
            }
            if (selection.step == OnboardingStep.PICKER) {
                // Leads from the short list to the full one; only the full list offers the
                // own-habit form.
                TextButton(onClick = { setStep(OnboardingStep.ALL) }) {
                    Text(stringResource(R.string.onboarding_see_all_habits))
                }
            } else {
                // A null habitType and an empty name clear any catalogue pick, so the form starts
                // blank.
                TextButton(onClick = {
                    update { it.copy(habitType = null, name = "") }
                    setStep(OnboardingStep.CREATE)
                }) { Text(stringResource(R.string.onboarding_create_own_habit)) }
            }
        }
        // The own-habit form writes both fields to the selection on every keystroke.
        OnboardingStep.CREATE -> {
            OutlinedTextField(
                value = selection.name, onValueChange = { text -> update { it.copy(name = text) } },
                label = { Text(stringResource(R.string.onboarding_habit_name)) },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            // dailySpending stays raw text; the decimal keyboard only suggests digits and checks
            // nothing.
            OutlinedTextField(
                value = selection.dailySpending,
                onValueChange = { text -> update { it.copy(dailySpending = text) } },
                label = { Text(stringResource(R.string.onboarding_daily_spending)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            )
            // Only the name is required; an empty spending field still lets the user continue.
            ContinueButton(onContinue, enabled = selection.name.isNotBlank())
        }
    }
}

/** The goal question: the main preset goals, then all of them. Picking one answers it. */
@Composable
fun GoalQuestion(
    selection: HabitSelection,
    update: ((HabitSelection) -> HabitSelection) -> Unit,
    setGoal: (OnboardingGoal) -> Unit,
    onContinue: () -> Unit,
) {
    // MAIN shows the first MAIN_COUNT presets; any other goal value shows them all.
    val goals = GoalTemplate.presets.let { if (selection.goal == OnboardingGoal.MAIN) it.take(MAIN_COUNT) else it }
    for (template in goals) {
        ChoiceButton(template.localizedName()) {
            update { it.copy(goalTemplate = template) }
            onContinue()
        }
    }
    // The button to the full list appears only on the short list.
    if (selection.goal == OnboardingGoal.MAIN) {
        TextButton(onClick = { setGoal(OnboardingGoal.ALL_GOALS) }) {
            Text(stringResource(R.string.onboarding_all_goals))
        }
    }
}

@Composable
private fun ChoiceButton(text: String, onClick: () -> Unit) {
    // Full width with a small vertical gap, the look that every habit and goal choice shares.
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) { Text(text) }
}

@Composable
fun ContinueButton(onContinue: () -> Unit, enabled: Boolean = true) {
    // Used by the own-habit form and the paywall intro; only the form passes enabled.
    Button(onClick = onContinue, enabled = enabled, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
        Text(stringResource(R.string.onboarding_continue))
    }
}

/**
 * A catalogue habit's name, as app.helpers.AddictionHelper.getNameResId gives it; that helper
 * reaches the older content-provider store, which these Room-based flows do without.
 */
private fun habitNameRes(type: Int): Int = when (HabitIcon.fromCode(type)) {
    // The when is an expression over the enum with no else, so a new HabitIcon constant won't
    // compile until it gets a name here; fromCode decides where an unknown code goes.
    HabitIcon.GENERIC -> R.string.addiction_name_generic
    HabitIcon.SMOKING -> R.string.addiction_name_smoking
    HabitIcon.ALCOHOL -> R.string.addiction_name_alcohol
    HabitIcon.DRUGS -> R.string.addiction_name_drugs
    HabitIcon.PILLS -> R.string.addiction_name_pills
    HabitIcon.CANNABIS -> R.string.addiction_name_cannabis
    HabitIcon.FAST_FOOD -> R.string.addiction_name_fastFood
    HabitIcon.SUGAR -> R.string.addiction_name_sugar
    HabitIcon.PORN -> R.string.addiction_name_porn
    HabitIcon.GAMES -> R.string.addiction_name_games
    HabitIcon.TV -> R.string.addiction_name_tv
    HabitIcon.SHOPPING -> R.string.addiction_name_shopping
    HabitIcon.FACEBOOK -> R.string.addiction_name_facebook
    HabitIcon.TWITTER -> R.string.addiction_name_twitter
    HabitIcon.INSTAGRAM -> R.string.addiction_name_instagram
    HabitIcon.GAMBLING -> R.string.addiction_name_gambling
    HabitIcon.REDDIT -> R.string.addiction_name_reddit
    HabitIcon.YOUTUBE -> R.string.addiction_name_youtube
    HabitIcon.OVEREATING -> R.string.addiction_name_overeating
    HabitIcon.COFFEE -> R.string.addiction_name_coffee
    HabitIcon.PROCRASTINATION -> R.string.addiction_name_procrastination
    HabitIcon.CURSING -> R.string.addiction_name_cursing
    HabitIcon.EATING_MEAT -> R.string.addiction_name_eating_meat
    HabitIcon.LYING -> R.string.addiction_name_lie
    HabitIcon.QUARRELS -> R.string.addiction_name_quarrel
    HabitIcon.SODA -> R.string.addiction_name_soda
}
