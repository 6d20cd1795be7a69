/*
 * Builds a home-screen habit counter widget with Glance. The companion computes a per-instance
 * state from the billing status, the habit bound to that widget id and the habit repository. It
 * writes that state as JSON into the instance's Glance state under one key, then asks Glance to
 * redraw that instance. The composables pick a small, medium or tall layout from the size Glance
 * reports, adjust padding and drawing for devices before Android 12, and choose the tap action
 * from the state. When given a null state, CounterWidgetContent shows a loading view.
 */
package com.norvelio.quitzilla.widget

import android.content.Context
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.updateAppWidgetState
import com.norvelio.quitzilla.core.App
import com.google.firebase.crashlytics.FirebaseCrashlytics
import model.CounterType
import habits.HabitPeriod
import money.formatMoney
import preferences.AppPreferences
import billing.BillingManager
import stats.StatsCalculator
import java.util.concurrent.TimeUnit
import android.os.Build
import android.widget.RemoteViews
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.Action
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.appwidget.AndroidRemoteViews
import androidx.glance.appwidget.LinearProgressIndicator
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.activities.ActivityMain
import com.norvelio.quitzilla.premium.ActivityPremium
import model.HabitIcon
import app.helpers.AddictionHelper
import androidx.datastore.preferences.core.stringPreferencesKey

/** Where each counter widget keeps the JSON of its [CounterWidgetUiState]. */
object CounterWidgetKeys {
    /**
     * The key name is the same for every instance, but updateAppWidgetState writes per GlanceId,
     * so instances never overwrite each other.
     */
    val STATE_KEY = stringPreferencesKey("counter_widget_state")
}

/** The drawable of a habit's icon. */
internal val HabitIcon.iconRes: Int get() = AddictionHelper.getIconResId(code)

class CounterGlanceWidget : GlanceAppWidget() {

    // In responsive mode Glance lays out content once for each listed size, and LocalSize reports
    // that listed size. So the thresholds in CounterWidgetContent select the layout as follows:
    // 110x48 is small (width under 150), 180x100 is medium (height under 140), and 180x160 is
    // tall.
    override val sizeMode: SizeMode = SizeMode.Responsive(
        setOf(sizeSmall, sizeMedium, sizeTall),
    )

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Rendering is delegated to the content lambda passed here.
        provideContent(CounterGlanceWidgetLambdas.lambda2)
    }

    companion object {
        private val sizeSmall = DpSize(110.dp, 48.dp)
        private val sizeMedium = DpSize(180.dp, 100.dp)
        private val sizeTall = DpSize(180.dp, 160.dp)

        /**
         * Computes the per-widget [CounterWidgetUiState] from current data:
         *  - premium gate,
         *  - bound habit lookup,
         *  - counter / savings / default-goal calculations.
         */
        private suspend fun computeState(
            context: Context,
            appWidgetId: Int,
        ): CounterWidgetUiState {
            // Checked before any habit lookup, so a non-premium user always gets NotPremium,
            // whatever habit is bound.
            if (!BillingManager.isPremium()) return CounterWidgetUiState.NotPremium

            // A non-positive id means the widget has no habit bound to it, which is treated like a
            // deleted habit.
            val habitId = AppPreferences.habitIdForWidget(appWidgetId)
            if (habitId <= 0L) return CounterWidgetUiState.HabitNotFound

            val repository = App.repository
            // A habit that no longer exists in the repository also yields HabitNotFound.
            val habit = repository.getHabit(habitId) ?: return CounterWidgetUiState.HabitNotFound

            // Prefer the repository's start time; fall back to the habit's own start time
            // when the lookup fails or yields a non-positive value.
            val startTime = runCatching { repository.getStartTime(habitId) }
                .getOrDefault(habit.quitDate)
                .takeIf { it > 0L }
                ?: habit.quitDate
            // A start time later than the current time gives 0 instead of a negative duration.
            val counterValue = (System.currentTimeMillis() - startTime).coerceAtLeast(0L)

            // The default goal drives the progress bar; in REMAINING mode the counter
            // shows the time left to that goal instead of the elapsed time.
            val records = repository.getRecords(habitId)
            // This can be null when no period applies. In that case progress becomes 1f, but
            // goalName is also null, so shouldShowGoalProgress hides the bar anyway.
            val default = HabitPeriod.of(records, startTime)
            val progress = (default?.progress(startTime) ?: 1f).coerceIn(0f, 1f)
            // REMAINING mode needs a period to count down to. Without one, the counter falls back
            // to elapsed time.
            val counterMillis = if (habit.counterType == CounterType.REMAINING && default != null) {
                default.remaining(startTime)
            } else {
                counterValue
            }

            // Fractional days of elapsed time (not remaining time), so savings grow in both
            // counter modes. For example, 36 hours gives 1.5 days: a daily spend of 4 gives 6.0
            // money, and 30 minutes a day gives 1.5 × 30 × 60000 = 2,700,000 ms.
            val days = counterValue.toDouble() / TimeUnit.DAYS.toMillis(1)
            // Zero or negative daily spending leaves this null, and the money column is then
            // omitted.
            val savingsMoney = if (habit.dailyMoneySpending > 0) {
                habit.dailyMoneySpending * days
            } else null
            // Null unless the daily time (minutes) is positive. toLong() truncates the fractional
            // part of the milliseconds.
            val savingsTime = if (habit.dailyTimeSpending > 0) {
                (days * habit.dailyTimeSpending * TimeUnit.MINUTES.toMillis(1)).toLong()
            } else null

            val iconCode = habit.icon.code
            // The text shown is either elapsed or remaining time, formatted in the habit's own
            // counter style.
            val counter = StatsCalculator.formatElapsed(counterMillis, habit.counterStyle)
            val savingsMoneyText = savingsMoney?.let {
                // Formatted with the currency code stored in preferences at update time. A later
                // currency change shows only after the next update.
                formatMoney(it, AppPreferences.currencyCode())
            }
            val savingsTimeText = savingsTime?.let {
                StatsCalculator.formatAmount(it, 2)
            }
            // Null when there is no period. Every layout uses this value to decide whether to show
            // the goal section.
            val goalName = default?.describe()

            return CounterWidgetUiState.Success(
                habitId = habitId,
                iconCode = iconCode,
                counterText = counter,
                moneySavingsText = savingsMoneyText,
                timeSavingsText = savingsTimeText,
                goalName = goalName,
                goalProgress = progress,
            )
        }

        /** Recomputes state for every active widget instance (or the given ones) and rebinds them. */
        suspend fun updateAll(context: Context, ids: List<GlanceId>? = null) {
            val manager = GlanceAppWidgetManager(context)
            val widget = CounterGlanceWidget()
            // With no ids given, every placed instance of this widget class is refreshed.
            val glanceIds = ids ?: manager.getGlanceIds(CounterGlanceWidget::class.java)

            glanceIds.forEach { glanceId ->
                runCatching {
                    val appWidgetId = manager.getAppWidgetId(glanceId)
                    val state = computeState(context, appWidgetId)
                    // The state must be stored before update, because the redraw reads whatever
                    // state is stored at that moment.
                    updateAppWidgetState(context, glanceId) { prefs ->
                        prefs[CounterWidgetKeys.STATE_KEY] = state.toJson()
                    }
                    // Triggers recomposition of this one instance with the freshly stored state.
                    widget.update(context, glanceId)
                }.onFailure { e ->
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }
}

/**
 * Carries the Success state's habit id on the tap action that opens ActivityMain.
 */
private val widgetHabitIdKey = ActionParameters.Key<Long>("widget_habit_id")

@Composable
internal fun CounterWidgetContent(state: CounterWidgetUiState?) {
    val size = LocalSize.current
    // For example, 180x100 is not small, while 110x48 is small because its width is under 150.
    val isSmall = size.width < 150.dp || size.height < 90.dp
    // Before Android 12, Glance cannot round corners or draw the native progress bar, so several
    // branches below depend on this flag.
    val isPreS = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
    
    // Scale corner radius for pre-S devices
    val cornerRadius = when {
        // Before Android 12 the radius shrinks with size: 4dp for small and 8dp for medium. Tall
        // widgets and every widget on Android 12 and later use 12dp.
        isPreS && isSmall -> 4.dp
        isPreS && size.height < 140.dp -> 8.dp
        else -> 12.dp
    }
    
    WidgetSurface(
        action = actionForState(state),
        cornerRadius = cornerRadius,
    ) {
        // Covers every state, including null, which occurs before updateAll has stored anything.
        when (state) {
            is CounterWidgetUiState.Success -> {
                if (isSmall) {
                    CounterSmallLayout(state = state)
                } else if (size.height < 140.dp) {
                    // Medium layout for widgets shorter than 140dp
                    CounterMediumLayout(state = state)
                } else {
                    CounterTallLayout(state = state)
                }
            }
            CounterWidgetUiState.NotPremium -> WidgetNotPremiumState()
            CounterWidgetUiState.HabitNotFound -> WidgetHabitMissingState()
            // No state yet
            null -> WidgetLoadingState()
        }
    }
}

@Composable
private fun CounterSmallLayout(state: CounterWidgetUiState.Success) {
    // Before Android 12 this layout drops vertical padding, uses a 24dp icon and shows only the
    // bar without goal text, to fit the 48dp height.
    val isPreS = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
    
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .padding(horizontal = 4.dp, vertical = if (isPreS) 0.dp else 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Top row: Icon + Counter
        Row(
            modifier = GlanceModifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Compact icon background for small widgets
            HabitIconWithBackground(
                iconResId = HabitIcon.fromCode(state.iconCode).iconRes,
                size = if (isPreS) 24.dp else 40.dp,
            )

            Spacer(modifier = GlanceModifier.width(8.dp))

            Text(
                text = state.counterText,
                modifier = GlanceModifier.defaultWeight(),
                style = TextStyle(
                    color = GlanceTheme.colors.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                ),
                maxLines = 1,
            )
        }

        // Goal progress section
        if (shouldShowGoalProgress(state)) {
            // The gap shrinks before Android 12 to save height.
            Spacer(modifier = GlanceModifier.height(if (isPreS) 2.dp else 4.dp))
            
            // Pre-S: only progress bar (no texts)
            // S+: full goal section with texts
            if (isPreS) {
                GoalProgressBar(state = state)
            } else {
                GoalSection(state = state)
            }
        }
    }
}

@Composable
private fun CounterMediumLayout(state: CounterWidgetUiState.Success) {
    // Unlike the small layout, this one always shows the goal text. Before Android 12 it centers
    // its content vertically; on later versions it is top-aligned.
    val isPreS = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
    
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .padding(horizontal = 4.dp, vertical = if (isPreS) 0.dp else 12.dp),
        verticalAlignment = if (isPreS) Alignment.CenterVertically else Alignment.Top,
    ) {
        // Single row: Icon + Counter side by side
        Row(
            modifier = GlanceModifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Compact icon background for medium widgets
            HabitIconWithBackground(
                iconResId = HabitIcon.fromCode(state.iconCode).iconRes,
                size = if (isPreS) 32.dp else 40.dp,
            )

            Spacer(modifier = GlanceModifier.width(12.dp))

            Text(
                text = state.counterText,
                modifier = GlanceModifier.defaultWeight(),
                style = TextStyle(
                    color = GlanceTheme.colors.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                ),
                maxLines = 1,
            )
        }

        // Progress section below
        if (shouldShowGoalProgress(state)) {
            Spacer(modifier = GlanceModifier.height(if (isPreS) 2.dp else 4.dp))
            
            // Medium layout always shows full goal section
            GoalSection(state = state)
        }
    }
}

@Composable
private fun CounterTallLayout(state: CounterWidgetUiState.Success) {
    // The only layout that shows savings. The icon keeps its 40dp default.
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .padding(horizontal = 4.dp, vertical = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Top row: Icon + Counter
        Row(
            modifier = GlanceModifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            HabitIconWithBackground(
                iconResId = HabitIcon.fromCode(state.iconCode).iconRes,
            )

            Spacer(modifier = GlanceModifier.width(12.dp))

            Text(
                text = state.counterText,
                modifier = GlanceModifier.defaultWeight(),
                style = TextStyle(
                    color = GlanceTheme.colors.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                ),
                maxLines = 1,
            )
        }

        // Middle row: Goal (if exists)
        if (shouldShowGoalProgress(state)) {
            Spacer(modifier = GlanceModifier.height(4.dp))
            GoalSection(state = state)
        }

        // Bottom row: Money and Time Savings (if exist), centered in the remaining space
        if (shouldShowSavings(state)) {
            // Equal-weight spacers above and below split the leftover height, so the savings row
            // sits centered in it.
            Spacer(modifier = GlanceModifier.defaultWeight())
            SavingsRow(state = state)
            Spacer(modifier = GlanceModifier.defaultWeight())
        }
    }
}

@Composable
private fun GoalProgressBar(state: CounterWidgetUiState.Success) {
    // Clamp progress to 0..1
    val progress = state.goalProgress.coerceIn(0f, 1f)

    // The native indicator is used from Android 12 on. Older versions inflate a RemoteViews layout
    // holding a progress bar instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Android 12+ (API 31+): Native Glance LinearProgressIndicator
        LinearProgressIndicator(
            progress = progress,
            modifier = GlanceModifier
                .fillMaxWidth()
                .height(6.dp),
            color = GlanceTheme.colors.primary,
            backgroundColor = GlanceTheme.colors.secondaryContainer,
        )
    } else {
        // Older versions: progress bar from a RemoteViews layout
        RemoteViews(
            LocalContext.current.packageName,
            R.layout.widget_progress_bar,
        ).also { view ->
            view.setProgressBar(
                R.id.widget_progress_bar,
                100,
                (progress * 100).toInt(),
                /* indeterminate = */ false,
            )
        }.let { view ->
            AndroidRemoteViews(
                remoteViews = view,
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .height(6.dp),
            )
        }
    }
}

@Composable
private fun GoalSection(state: CounterWidgetUiState.Success) {
    // Goal text on the right
    Row(
        modifier = GlanceModifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted spacer pushes the goal text to the right edge.
        Spacer(modifier = GlanceModifier.defaultWeight())
        Text(
            text = state.goalName ?: "",
            style = TextStyle(
                color = GlanceTheme.colors.onSurfaceVariant,
                fontSize = 12.sp,
            ),
            maxLines = 1,
        )
    }

    Spacer(modifier = GlanceModifier.height(4.dp))

    // Linear progress line below text
    GoalProgressBar(state = state)
}

@Composable
private fun HabitIconWithBackground(
    iconResId: Int,
    size: Dp = 40.dp,
) {
    // An icon box of 24dp or less gets an 8dp radius and a 14dp glyph. Larger boxes get 12dp and
    // 20dp. The small pre-Android-12 layout is the only caller passing 24dp.
    val radius = if (size <= 24.dp) 8.dp else 12.dp
    val iconSize = if (size <= 24.dp) 14.dp else 20.dp
    
    // Rounded color background on Android 12+, drawable background below
    val modifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Rounded, theme-colored box, since cornerRadius takes effect only on Android 12 and
        // later.
        GlanceModifier
            .size(size)
            .cornerRadius(radius)
            .background(GlanceTheme.colors.primaryContainer)
    } else {
        // Before Android 12 the shape and color come from a drawable, because cornerRadius is not
        // applied there.
        GlanceModifier
            .size(size)
            .background(ImageProvider(R.drawable.widget_icon_background))
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        Image(
            provider = ImageProvider(iconResId),
            contentDescription = null,
            modifier = GlanceModifier.size(iconSize),
            colorFilter = ColorFilter.tint(GlanceTheme.colors.primary),
        )
    }
}

@Composable
private fun SavingsRow(state: CounterWidgetUiState.Success) {
    val context = LocalContext.current

    Row(
        modifier = GlanceModifier.fillMaxWidth(),
    ) {
        // Each column is drawn only when its text is non-null. Both share the width equally, and a
        // lone column takes the full width.
        state.moneySavingsText?.let { money ->
            Column(
                modifier = GlanceModifier.defaultWeight(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    provider = ImageProvider(R.drawable.ic_coins),
                    contentDescription = null,
                    modifier = GlanceModifier.size(20.dp),
                    colorFilter = ColorFilter.tint(GlanceTheme.colors.primary),
                )
                Spacer(modifier = GlanceModifier.height(4.dp))
                Text(
                    text = context.getString(R.string.widget_money_saved),
                    style = TextStyle(
                        color = GlanceTheme.colors.onSurfaceVariant,
                        fontSize = 12.sp,
                    ),
                    maxLines = 1,
                )
                Text(
                    text = money,
                    style = TextStyle(
                        color = GlanceTheme.colors.onSurface,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                    maxLines = 1,
                )
            }
        }

        state.timeSavingsText?.let { time ->
            Column(
                modifier = GlanceModifier.defaultWeight(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    provider = ImageProvider(R.drawable.ic_clock),
                    contentDescription = null,
                    modifier = GlanceModifier.size(20.dp),
                    colorFilter = ColorFilter.tint(GlanceTheme.colors.primary),
                )
                Spacer(modifier = GlanceModifier.height(4.dp))
                Text(
                    text = context.getString(R.string.widget_time_saved),
                    style = TextStyle(
                        color = GlanceTheme.colors.onSurfaceVariant,
                        fontSize = 12.sp,
                    ),
                    maxLines = 1,
                )
                Text(
                    text = time,
                    style = TextStyle(
                        color = GlanceTheme.colors.onSurface,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * NotPremium opens the premium screen. Success opens ActivityMain with its habit id. HabitNotFound
 * and null open ActivityMain with no parameters.
 */
private fun actionForState(state: CounterWidgetUiState?): Action {
    return when (state) {
        CounterWidgetUiState.NotPremium -> actionStartActivity<ActivityPremium>()
        is CounterWidgetUiState.Success -> {
            actionStartActivity<ActivityMain>(
                actionParametersOf(widgetHabitIdKey to state.habitId)
            )
        }
        else -> actionStartActivity<ActivityMain>()
    }
}

/**
 * The goal section depends only on the name. Progress alone never shows the bar.
 */
private fun shouldShowGoalProgress(state: CounterWidgetUiState.Success): Boolean =
    !state.goalName.isNullOrBlank()

/**
 * True when at least one savings text is non-blank. The tall layout then reserves space for the
 * row.
 */
private fun shouldShowSavings(state: CounterWidgetUiState.Success): Boolean =
    !state.moneySavingsText.isNullOrBlank() || !state.timeSavingsText.isNullOrBlank()
