package habit

import androidx.compose.runtime.Composable
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.onboarding.GoalQuestion
import com.norvelio.quitzilla.onboarding.HabitQuestion
import com.norvelio.quitzilla.onboarding.QuestionPage

/** The habit creation's questions, the habit then its goal, under a progress bar. */
@Composable
fun HabitCreationContent(
    state: HabitCreationUiState,
    progress: Float,
    onBack: () -> Unit,
    onContinue: () -> Unit,
    viewModel: HabitCreationViewModel,
) {
    when (state.screen) {
        HabitCreationScreen.HABIT -> QuestionPage(R.string.onboarding_habit_title, onBack, progress) {
            HabitQuestion(state.progress, viewModel::updateSelection, viewModel::setStep, onContinue)
        }
        HabitCreationScreen.GOAL -> QuestionPage(R.string.onboarding_goal_title, onBack, progress) {
            GoalQuestion(state.progress, viewModel::updateSelection, viewModel::setGoal, onContinue)
        }
    }
}
