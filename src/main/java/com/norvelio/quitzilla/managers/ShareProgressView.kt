/*
 * Renders a shareable progress card for a habit: the name, the time since a start timestamp, an
 * accent bar tinted with the habit's color, and a row of stat cells. `bind` drives the content. It
 * sets the texts, tints the accent bar, then computes the elapsed time and passes
 * `StatsCalculator`'s list to `populateStats`, which rebuilds the stats row from scratch.
 * `setSize` is independent of `bind` and only resizes the card frame to a fixed 360dp width, with
 * the height taken from the card's aspect ratio.
 */
package com.norvelio.quitzilla.managers

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.norvelio.quitzilla.R

import fonts.FontLoader

import habits.Habit

import theming.ThemeAttributes

import display.DensityUtils

import stats.DurationFormatter
import stats.StatItem
import stats.StatsCalculator

import utils.CardSize

class ShareProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val durationView: TextView
    private val statsContainer: LinearLayout
    private val accentBar: View

    /**
     * Inflating with this view as root attaches the layout's children here, so the `findViewById`
     * calls below resolve against them; each field is looked up once and reused by every `bind`.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_share_progress, this)
        titleView = findViewById(R.id.tv_share_title)
        durationView = findViewById(R.id.tv_share_duration)
        statsContainer = findViewById(R.id.ll_stats_container)
        accentBar = findViewById(R.id.view_accent_bar)
    }

    fun bind(habit: Habit, startTimestamp: Long) {
        titleView.text = habit.name

        val durationText = DurationFormatter.formatSince(context, startTimestamp)
        // The formatted duration fills the placeholder in the string resource.
        durationView.text = String.format(context.getString(R.string.clean_for_duration), durationText)

        setupAccentBar(habit.appearance().accentColor(context))

        // Elapsed time is measured against the clock at bind time, so the stats are a snapshot
        // that only changes when `bind` runs again; a start timestamp in the future gives a
        // negative duration.
        val durationMillis = System.currentTimeMillis() - startTimestamp
        val stats = StatsCalculator.buildStats(durationMillis, habit.statsMode())
        populateStats(stats)
    }

    /**
     * Updates the card frame to match [size]'s aspect ratio, centered in parent.
     */
    fun setSize(size: CardSize) {
        val card = findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_share)
        val widthDp = 360f
        val widthPx = DensityUtils.dpToPx(widthDp).toInt()
        // Height is width divided by the ratio, then truncated: with a 1080px width and a ratio of
        // 0.5, the height is 2160px.
        val heightPx = (widthPx.toFloat() / size.aspectRatio()).toInt()
        val params = LayoutParams(widthPx, heightPx).apply { gravity = Gravity.CENTER }
        card.layoutParams = params
        requestLayout()
    }

    private fun populateStats(stats: List<StatItem>) {
        // Clearing first keeps repeated `bind` calls from stacking duplicate cells.
        statsContainer.removeAllViews()

        // Fewer stats get larger numbers: one stat gets 120sp, two get 80sp, three or more get
        // 60sp. An empty list also lands on 60 but adds no cells.
        val valueTextSizeSp = when (stats.size) {
            1 -> 120
            2 -> 80
            else -> 60
        }
        val interTypeface = FontLoader.getFont(context, R.font.inter)
        val valueColor = ThemeAttributes.resolveColor(this, R.attr.colorOnSurface)
        val labelColor = ThemeAttributes.resolveColor(this, R.attr.colorOnSurfaceVariant)

        stats.forEach { stat ->
            val cell = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                // A zero width with weight 1 splits the row's width equally among the cells.
                layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            }

            val valueTextView = TextView(context).apply {
                text = stat.value()
                setTextSize(TypedValue.COMPLEX_UNIT_SP, valueTextSizeSp.toFloat())
                setTextColor(valueColor)
                setTypeface(interTypeface, Typeface.BOLD)
                gravity = Gravity.CENTER
                includeFontPadding = false
                maxLines = 1
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Autosizing shrinks the value from `valueTextSizeSp` down to 24sp in 2sp steps so
                // long values stay on the single line; the matching width above gives it a fixed
                // width to fit into.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    this,
                    24,
                    valueTextSizeSp,
                    2,
                    TypedValue.COMPLEX_UNIT_SP
                )
            }

            val labelTextView = TextView(context).apply {
                text = stat.label()
                setTextColor(labelColor)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                typeface = interTypeface
                gravity = Gravity.CENTER
                includeFontPadding = false
                maxLines = 1
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }

            cell.addView(valueTextView)
            cell.addView(labelTextView)
            statsContainer.addView(cell)
        }
    }

    private fun setupAccentBar(habitColor: Int) {
        // The gradient fades from the habit color at the top to fully transparent at the bottom,
        // with 5dp rounded corners.
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(habitColor, Color.TRANSPARENT)
        ).apply {
            cornerRadius = DensityUtils.dpToPx(5f)
        }
        accentBar.background = gradient
    }
}
