/*
 * Shows two bar charts for one habit, one of its periods in hours and one of diary entries as
 * money or time, with summary rows for the tapped bar. onCreate reads the Habit, styles both
 * charts and wires the controls, then collectState gathers viewModel flows while the screen is
 * STARTED. Each emission redraws bars, summary rows and an average limit line. Chart taps, popup
 * menus and the money/time toggle write back into viewModel, which emits again. Users without
 * premium see an overlay, and touch on both charts is turned off.
 */
package com.norvelio.quitzilla.activities

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.widget.PopupMenu
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.IntentCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ads.AdManager
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.premium.ActivityPremium
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import databinding.ActivityHabitStatisticChartsBinding
import model.DiaryEntry
import model.Habit
import model.resolve
import extensions.formatMoney
import extensions.hideKeyboard
import extensions.performTapFeedback
import extensions.resolveColor
import extensions.setToggleColor
import formatting.DateFormatter
import formatting.DurationFormatter
import java.util.Calendar
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.norvelio.quitzilla.enums.SpendingType as ValueType
import paywall.PremiumGate
import paywall.PremiumLockedCard
import preferences.AppPreferences
import theme.AppTheme

class ActivityHabitStatisticCharts : BaseActivity() {

    companion object {
        /**
         * Half a slot left of bar 0, so the first bar, centred on x = 0, is not clipped.
         */
        private const val FIRST_BAR_MIN_X = -0.5f

        private const val BAR_WIDTH = 0.6f

        private const val COLOR_BLEND_FRACTION = 0.3f

        /**
         * Alpha out of 255, about 60% opacity (153 / 255 = 0.6).
         */
        private const val DIMMED_ALPHA = 153

        /**
         * About 15% opacity (38 / 255) for the soft icon backgrounds.
         */
        private const val ICON_TINT_ALPHA = 38

        private const val ZERO_Y = 0f

        private const val BAR_ANIM_MS = 200L

        private const val BAR_STAGGER_MS = 40L

        /**
         * 60 × 60 × 1000; dividing a period's milliseconds by it gives bar heights in hours, e.g.
         * 5,400,000 ms → 1.5.
         */
        private const val MILLIS_IN_HOUR = 3.6E6f

        /**
         * Diary durations are divided by this for bar height and multiplied back in formatValue
         * before formatting, e.g. 1,800,000 → 30.
         */
        private const val DIARY_TO_CHART_DIVISOR = 60000f

        fun start(context: Context, habit: Habit) {
            val intent = Intent(context, ActivityHabitStatisticCharts::class.java).apply {
                // onCreate reads this key back and throws if the extra is missing.
                putExtra("habitItem", habit)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityHabitStatisticChartsBinding
    private val viewModel: HabitStatisticChartsViewModel by viewModels()

    private var habitColor: Int = Color.GRAY
    /**
     * Stays true only for the first 300 ms of collection; nothing sets it back, so later redraws
     * skip the grow animation.
     */
    private var animateCharts = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHabitStatisticChartsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // requireNotNull makes a launch without the "habitItem" extra fail at once.
        val habit = requireNotNull(IntentCompat.getParcelableExtra(intent, "habitItem", Habit::class.java))
        // Resolved once here; every bar colour and row tint is derived from this value.
        habitColor = habit.color.resolve(this)
        binding.toolbar.title = habit.name
        binding.toolbar.setNavigationOnClickListener { finish() }
        viewModel.load(habit)

        binding.chartPeriods.styleChart()
        binding.chartSpending.styleChart()
        setupStatRows()
        // Runs before collectState, so pickBarColor and the toggle colour already see the resolved
        // habitColor.
        binding.setupSpendingToggle(habit.valueType)
        binding.setupButtons()
        binding.setupChartListeners()
        binding.setupPremium()
        binding.setupInsets()
        collectState()
    }

    override fun finish() {
        AdManager.onActivityFinish(this, isPremium())
        super.finish()
    }

    private fun collectState() {
        lifecycleScope.launch {
            // The block is cancelled on STOPPED and relaunched on each return to STARTED, which
            // restarts all four collectors.
            repeatOnLifecycle(Lifecycle.State.STARTED) { setupFlows() }
        }
    }

    private fun CoroutineScope.setupFlows() {
        launch { buildPeriodSeries() }
        launch { buildSpendingSeries() }
        // Bars are animated only while the screen is first shown; later updates redraw directly.
        launch {
            delay(300L)
            animateCharts = false
        }
        launch { updateTitleIcons() }
    }

    /**
     * Each emission brings the point list and the selected index; collectLatest drops a redraw
     * still running when a newer pair arrives.
     */
    private suspend fun buildPeriodSeries() = viewModel.periods.collectLatest { (points, selected) ->
        refreshPeriodBars(points, selected)
        refreshPeriodSummary(points, selected)
        binding.chartPeriods.applyAverageLine(points.size) {
            // Mean in hours, e.g. periods of 1 h and 3 h average 2.0, labelled from 2.0 × 3.6e6 =
            // 7,200,000 ms.
            val average = points.map { it.durationMs / MILLIS_IN_HOUR }.average().toFloat()
            average to formatTitle(
                DurationFormatter.format(
                    (average * MILLIS_IN_HOUR).toLong()
                )
            )
        }
    }

    private suspend fun buildSpendingSeries() =
        viewModel.spending.collectLatest { (saved, selected, type) ->
            val empty = saved.isEmpty()
            binding.ivEmptySpending.isVisible = empty
            binding.chartSpending.isVisible = !empty
            // An empty list hides the chart, blanks both rows and clears an old average line,
            // since addLimitLine removes lines and adds none for 0.
            if (empty) {
                binding.chartSpending.clear()
                binding.rowSpendingValue.value.text = "—"
                binding.rowSpendingDate.value.text = "—"
                binding.chartSpending.addLimitLine(0f, "")
            } else {
                refreshSpendingBars(saved, selected, type)
                refreshSpendingSummary(saved, selected, type)
                binding.chartSpending.applyAverageLine(saved.size) {
                    val average = when (type) {
                        ValueType.MONEY -> saved.map { it.amount }.average()
                        // Averages the same scaled value the bars use, so the line lines up with
                        // them.
                        ValueType.TIME -> saved.map { it.duration / DIARY_TO_CHART_DIVISOR }.average()
                    }.toFloat()
                    average to formatValue(average, type)
                }
            }
        }

    /**
     * The spending row's title and icon follow the toggle; setupStatRows only sets the money
     * version as a start.
     */
    private suspend fun updateTitleIcons() =
        viewModel.spendingType.collectLatest { type ->
            binding.rowSpendingValue.title.setText(
                when (type) {
                    ValueType.MONEY -> R.string.money_saved
                    ValueType.TIME -> R.string.time_saved
                }
            )
            binding.rowSpendingValue.icon.setImageResource(
                when (type) {
                    ValueType.MONEY -> R.drawable.stat_saved_wallet
                    ValueType.TIME -> R.drawable.stat_saved_clock
                }
            )
        }

    /**
     * periodHighlight is read at render time rather than collected, so a change to it alone does
     * not redraw.
     */
    private fun refreshPeriodBars(periodPoints: List<PeriodPoint>, selectedIndex: Int) =
        binding.chartPeriods.renderPeriodBars(
            periodPoints,
            selectedIndex,
            viewModel.periodHighlight.value
        )

    private fun refreshPeriodSummary(periodPoints: List<PeriodPoint>, selectedIndex: Int) =
        binding.updatePeriodSummary(periodPoint = periodPoints, selectedIndex = selectedIndex)

    private fun refreshSpendingBars(
        saved: List<DiaryEntry>, selectedIndex: Int, type: ValueType,
    ) = binding.chartSpending.renderSpendingBars(saved, selectedIndex, type)

    private fun refreshSpendingSummary(
        saved: List<DiaryEntry>, selectedIndex: Int, type: ValueType,
    ) = binding.showSpendingSummary(saved, selectedIndex, type)

    private fun BarChart.renderPeriodBars(
        points: List<PeriodPoint>, selected: Int, highlight: Int,
    ) {
        // An empty list returns early, so the chart keeps whatever it drew last.
        if (points.isEmpty()) return
        // The x value is the list index, which the tap listener turns back into an index to
        // select.
        val entries = points.mapIndexed { i, p -> BarEntry(i.toFloat(), p.durationMs / MILLIS_IN_HOUR) }
        val colors = points.mapIndexed { i, p ->
            pickBarColor(isSelected = i == selected, isDimmed = p.isDimmed, isHighlight = i == highlight)
        }
        val dataSet = BarDataSet(entries, "").apply {
            setColors(colors)
            setDrawValues(false)
            // The library's own highlight is made invisible; selection shows only through the
            // colour from pickBarColor.
            highLightAlpha = 0
        }
        data = BarData(dataSet).apply { barWidth = BAR_WIDTH }
        xAxis.axisMinimum = FIRST_BAR_MIN_X
        // At least ten slots keep bars the same width with few points: 4 points give an axis of
        // −0.5..9.5, 25 points give −0.5..24.5.
        xAxis.axisMaximum = max(points.size, 10) - 0.5f
        // Marks the selected bar as the chart's highlight, by x value in data set 0.
        highlightValue(selected.toFloat(), 0)
        if (animateCharts) animateBars() else invalidate()
    }

    private fun BarChart.renderSpendingBars(
        saved: List<DiaryEntry>, selected: Int, type: ValueType,
    ) {
        // Called only with a non-empty list; buildSpendingSeries handles the empty case first.
        val entries = saved.mapIndexed { i, e ->
            BarEntry(
                i.toFloat(),
                when (type) {
                    ValueType.MONEY -> e.amount.toFloat()
                    ValueType.TIME -> e.duration / DIARY_TO_CHART_DIVISOR
                },
            )
        }
        val colors = saved.indices.map { i ->
            pickBarColor(isSelected = i == selected, isDimmed = false, isHighlight = false)
        }
        val dataSet = BarDataSet(entries, "").apply {
            setColors(colors)
            setDrawValues(false)
            highLightAlpha = 0
        }
        data = BarData(dataSet).apply { barWidth = BAR_WIDTH }
        xAxis.axisMinimum = FIRST_BAR_MIN_X
        xAxis.axisMaximum = max(saved.size, 10) - 0.5f
        highlightValue(selected.toFloat(), 0)
        if (animateCharts) animateBars() else invalidate()
    }

    // An average line is drawn only when there are at least two bars.
    private fun BarChart.applyAverageLine(
        count: Int, label: () -> Pair<Float, String>,
    ) {
        // With 0 or 1 bar the label lambda is never called and the line is cleared.
        val showLine = count >= 2
        if (showLine) {
            val (yValue, text) = label()
            addLimitLine(yValue, text)
        } else {
            addLimitLine(0f, "")
        }
    }

    private fun BarChart.addLimitLine(value: Float, label: String) {
        // Lines are removed first so each redraw leaves at most one average line.
        axisLeft.removeAllLimitLines()
        // Zero or negative values only clear, which the empty and single-bar cases use.
        if (value > 0) {
            val limitLine = LimitLine(value, label).apply {
                lineColor = resolveColor(this@ActivityHabitStatisticCharts, android.R.attr.textColorHint)
                lineWidth = 1f
                enableDashedLine(10f, 5f, 0f)
                textColor = resolveColor(this@ActivityHabitStatisticCharts, android.R.attr.textColorHint)
                textSize = 10f
                labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
            }
            axisLeft.addLimitLine(limitLine)
        }
        invalidate()
    }

    /**
     * Priority runs top to bottom: selected beats dimmed, dimmed beats highlight. Selected mixes
     * 30% black into habitColor, highlight mixes in 30% white, and dimmed is drawn at alpha 153.
     */
    private fun pickBarColor(
        isSelected: Boolean, isDimmed: Boolean, isHighlight: Boolean,
    ): Int {
        val primarySelected =
            ColorUtils.blendARGB(habitColor, Color.BLACK, COLOR_BLEND_FRACTION)
        val primaryLight =
            ColorUtils.blendARGB(habitColor, Color.WHITE, COLOR_BLEND_FRACTION)
        return when {
            isSelected && isDimmed -> ColorUtils.setAlphaComponent(
                primarySelected,
                DIMMED_ALPHA
            )

            isSelected -> primarySelected
            isDimmed -> ColorUtils.setAlphaComponent(habitColor, DIMMED_ALPHA)
            isHighlight -> primaryLight
            else -> habitColor
        }
    }

    // Drops every bar to zero, then grows them back one after another.
    private fun BarChart.animateBars() {
        val dataSet = data?.getDataSetByIndex(0) as? BarDataSet ?: return
        val targets = dataSet.values.map { it.y }
        // Entries are changed in place, so the targets are saved before every height is zeroed.
        dataSet.values.forEach { it.y = ZERO_Y }
        invalidate()
        // Each loop step starts a 200 ms animator and waits 40 ms. With 10 bars the last starts at
        // 360 ms and ends near 560 ms.
        lifecycleScope.launch {
            targets.forEachIndexed { i, end ->
                ValueAnimator.ofFloat(ZERO_Y, end).apply {
                    duration = BAR_ANIM_MS
                    interpolator = DecelerateInterpolator()
                    addUpdateListener {
                        // Each animator writes only its own index back into the shared data set.
                        dataSet.getEntryForIndex(i).y = it.animatedValue as Float
                        notifyDataSetChanged()
                        invalidate()
                    }
                    start()
                }
                delay(BAR_STAGGER_MS)
            }
        }
    }

    /**
     * Every row icon is tinted with the habit colour, and its background gets the same colour at
     * alpha 38.
     */
    private fun setupStatRows() {
        val tint = ColorStateList.valueOf(habitColor)
        val tintAlpha = ColorStateList.valueOf(ColorUtils.setAlphaComponent(habitColor, ICON_TINT_ALPHA))
        fun ImageView.tint() {
            ImageViewCompat.setImageTintList(this, tint)
            ViewCompat.setBackgroundTintList(this, tintAlpha)
        }

        binding.rowPeriodDuration.icon.setImageResource(R.drawable.stat_period_duration)
        binding.rowPeriodDuration.title.setText(R.string.period_duration)
        // Each section's dividers show only between rows; updatePeriodSummary later resets them as
        // rows appear or hide.
        binding.rowPeriodDuration.divider.isVisible = true
        binding.rowPeriodDuration.icon.tint()

        binding.rowPeriodDates.icon.setImageResource(R.drawable.stat_saved_date)
        binding.rowPeriodDates.title.setText(R.string.date)
        binding.rowPeriodDates.divider.isVisible = false
        binding.rowPeriodDates.icon.tint()

        binding.rowSpendingValue.icon.setImageResource(R.drawable.stat_saved_wallet)
        binding.rowSpendingValue.title.setText(R.string.money_saved)
        binding.rowSpendingValue.divider.isVisible = true
        binding.rowSpendingValue.icon.tint()

        binding.rowSpendingDate.icon.setImageResource(R.drawable.stat_saved_calendar)
        binding.rowSpendingDate.title.setText(R.string.day)
        binding.rowSpendingDate.divider.isVisible = false
        binding.rowSpendingDate.icon.tint()

        binding.rowPeriodMoneySaved.icon.setImageResource(R.drawable.stat_period_money)
        binding.rowPeriodMoneySaved.title.setText(R.string.period_money_saved)
        binding.rowPeriodMoneySaved.divider.isVisible = true
        binding.rowPeriodMoneySaved.icon.tint()

        binding.rowPeriodTimeSaved.icon.setImageResource(R.drawable.stat_period_time)
        binding.rowPeriodTimeSaved.title.setText(R.string.period_time_saved)
        binding.rowPeriodTimeSaved.divider.isVisible = false
        binding.rowPeriodTimeSaved.icon.tint()
    }

    private fun BarChart.styleChart() {
        // The left axis stays on with labels, grid and line hidden, because the average limit line
        // is attached to it.
        axisLeft.run {
            isEnabled = true
            setDrawLabels(false)
            setDrawGridLines(false)
            setDrawAxisLine(false)
        }
        axisRight.isEnabled = false
        xAxis.isEnabled = false
        legend.isEnabled = false
        description.isEnabled = false
        setScaleEnabled(false)
        setDoubleTapToZoomEnabled(false)
        isHighlightPerTapEnabled = true
        // An empty chart draws no placeholder text; the spending section shows ivEmptySpending.
        setNoDataText("")
        setExtraOffsets(0f, 0f, 0f, 0f)
    }

    /**
     * Prefixes a formatted value with a resource string; used for the average line labels.
     */
    private fun formatTitle(value: String): String = "${getString(R.string.suggestion_time)}: $value"

    private fun ActivityHabitStatisticChartsBinding.setupButtons() {
        btnPeriod.setOnClickListener { onPeriodButtonClick(it) }
        btnSpending.setOnClickListener { onSpendingButtonClick(it) }
    }

    /**
     * The current count goes to the menu, so picking the active option does nothing; a new choice
     * updates viewModel and is saved in AppPreferences.
     */
    private fun onPeriodButtonClick(it: View) = showPopupMenu(it, viewModel.periodCount.value) { modes ->
        it.hideKeyboard()
        viewModel.periodCount.value = modes
        AppPreferences.periodCount = modes.value
    }

    private fun onSpendingButtonClick(it: View) = showPopupMenu(it, viewModel.spendingCount.value) { modes ->
        it.hideKeyboard()
        viewModel.spendingCount.value = modes
        AppPreferences.spendingCount = modes.value
    }

    private fun ActivityHabitStatisticChartsBinding.setupChartListeners() {
        chartPeriods.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // e.x is the bar index set in renderPeriodBars, so toInt gives the position in the
                // list.
                if (e != null) viewModel.selectPeriod(e.x.toInt())
            }

            override fun onNothingSelected() = Unit
        })

        chartSpending.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e != null) viewModel.selectSpending(e.x.toInt())
            }

            override fun onNothingSelected() = Unit
        })
    }

    private fun ActivityHabitStatisticChartsBinding.setupSpendingToggle(type: ValueType) {
        val checkId = when (type) {
            ValueType.MONEY -> R.id.btnMoney
            ValueType.TIME -> R.id.btnTime
        }
        // The initial check runs before the listener is added, so it does not write spendingType.
        toggleSpending.check(checkId)
        toggleSpending.setToggleColor(habitColor)
        toggleSpending.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            toggleSpending.hideKeyboard()
            viewModel.spendingType.value = when (checkedId) {
                // Any checked id other than btnMoney is taken as TIME.
                R.id.btnMoney -> ValueType.MONEY
                else -> ValueType.TIME
            }
        }
    }

    private fun ActivityHabitStatisticChartsBinding.setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the bottom system-bar inset is applied, as padding so the scroll content clears
            // the navigation bar; insets pass on unconsumed.
            scrollView.setPadding(0, 0, 0, systemBars.bottom)
            insets
        }
    }

    private fun ActivityHabitStatisticChartsBinding.setupPremium() {
        // Premium users get touch on both charts and none of the upgrade UI.
        if (isPremium()) {
            premiumOverlay.isVisible = false
            chartPeriods.setTouchEnabled(true)
            chartSpending.setTouchEnabled(true)
            return
        }

        premiumOverlay.isVisible = true
        // Without touch the selected bars cannot change, so the summaries keep the viewModel's
        // selection.
        chartPeriods.setTouchEnabled(false)
        chartSpending.setTouchEnabled(false)

        val premiumGate = PremiumGate()
        composeUpgrade.run {
            // The Compose card is disposed with the view tree's lifecycle, not on detach.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    PremiumLockedCard(
                        onUpgradeClick = {
                            this@run.hideKeyboard()
                            ActivityPremium.start(this@ActivityHabitStatisticCharts)
                        },
                        gate = premiumGate,
                    )
                }
            }
        }
        btnUpgrade.setOnClickListener {
            it.performTapFeedback()
            // btnUpgrade only shows the gate; the card's own callback opens ActivityPremium.
            premiumGate.show()
        }
        viewModel.refreshPremium()
    }

    private fun ActivityHabitStatisticChartsBinding.updatePeriodSummary(
        periodPoint: List<PeriodPoint>,
        selectedIndex: Int,
    ) {
        if (periodPoint.isEmpty()) return
        // selectedIndex is not bounds-checked, so the viewModel must emit an index inside the
        // list.
        val p = periodPoint[selectedIndex]

        rowPeriodDuration.value.text = DurationFormatter.format(p.durationMs)
        rowPeriodDates.value.text = formatDateRange(p.start, p.end)

        val showMoney = viewModel.showMoney()
        val showTime = viewModel.showTime()

        // The dates divider shows only when a saved row follows it, and the money divider only
        // when the time row comes after.
        rowPeriodDates.divider.isVisible = showMoney || showTime
        rowPeriodMoneySaved.root.isVisible = showMoney
        rowPeriodTimeSaved.root.isVisible = showTime
        rowPeriodMoneySaved.divider.isVisible = showMoney && showTime

        if (showMoney) {
            // Only computed when its row is shown.
            val moneySaved = viewModel.moneySaved(selectedIndex, p)
            rowPeriodMoneySaved.value.text = formatMoney(moneySaved, AppPreferences.currency)
        }
        if (showTime) {
            val timeSaved = viewModel.timeSaved(selectedIndex, p)
            rowPeriodTimeSaved.value.text = DurationFormatter.format(timeSaved)
        }
    }

    private fun ActivityHabitStatisticChartsBinding.showSpendingSummary(
        saved: List<DiaryEntry>,
        selectedIndex: Int,
        type: ValueType,
    ) {
        if (saved.isEmpty()) return
        // Same precondition as updatePeriodSummary: the index must be valid for saved.
        val e = saved[selectedIndex]
        val label = when (type) {
            ValueType.MONEY -> formatMoney(e.amount, AppPreferences.currency)
            ValueType.TIME -> DurationFormatter.format(e.duration)
        }
        rowSpendingValue.value.text = label
        rowSpendingDate.value.text = DateFormatter.formatShort(this@ActivityHabitStatisticCharts, e.date)
    }

    private fun formatDateRange(start: Long, end: Long): String {
        val startCal = Calendar.getInstance().apply { timeInMillis = start }
        val endCal = Calendar.getInstance().apply { timeInMillis = end }
        // A period that crosses a year change uses the full format, so both ends show their year;
        // otherwise the short format is used.
        return if (startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR)) {
            "${DateFormatter.formatFull(this, start)} — ${
                DateFormatter.formatFull(
                    this,
                    end
                )
            }"
        } else {
            "${DateFormatter.formatShort(this, start)} — ${DateFormatter.formatShort(this, end)}"
        }
    }

    private fun formatValue(value: Float, type: ValueType): String {
        return when (type) {
            ValueType.MONEY -> formatTitle(formatMoney(value.toDouble(), AppPreferences.currency))
            // Undoes the chart scaling: an average of 30 is formatted as 30 × 60000 = 1,800,000.
            ValueType.TIME -> formatTitle(DurationFormatter.format((value * DIARY_TO_CHART_DIVISOR).toLong()))
        }
    }

    private fun showPopupMenu(
        anchor: View,
        currentCount: PeriodCount,
        onSelected: (PeriodCount) -> Unit,
    ) {
        val popup = PopupMenu(this, anchor, Gravity.END)
        // Item ids 0, 1 and 2 are mapped back below; any other id falls to ALL.
        popup.menu.add(0, 0, 0, R.string.last_10)
        popup.menu.add(0, 1, 1, R.string.last_25)
        popup.menu.add(0, 2, 2, R.string.all)
        popup.setOnMenuItemClickListener { item ->
            val mode = when (item.itemId) {
                0 -> PeriodCount.LAST_10
                1 -> PeriodCount.LAST_25
                else -> PeriodCount.ALL
            }
            if (mode != currentCount) onSelected(mode)
            // Returning true marks the click as handled.
            true
        }
        popup.show()
    }
}
