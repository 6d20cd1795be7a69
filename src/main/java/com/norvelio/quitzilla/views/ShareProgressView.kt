/*
 * Builds a shareable progress card for one habit. setData writes the name, tinted stop-sign
 * overlay, icon, elapsed time and start date into views found once at construction. Elapsed time
 * runs from the latest spending record, or the quit date if there is none, up to now, and
 * formatElapsed reduces it to one count and one unit word. Nothing refreshes the numbers on its
 * own, so setData must be called again to update them.
 */
package com.norvelio.quitzilla.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.addiction.Addiction
import app.addiction.Spending
import utils.TimeFormatter
import app.helpers.AddictionHelper
import com.norvelio.quitzilla.R

class ShareProgressView(context: Context?, attrs: AttributeSet?) : FrameLayout(context!!, attrs) {

    private var stopSignOverlay: AppCompatImageView? = null
    private var habitIcon: AppCompatImageView? = null
    private var habitNameText: TextView? = null
    private var timeCountText: TextView? = null
    private var timeUnitsText: TextView? = null
    private var startDateText: TextView? = null
    private var titleImage: AppCompatImageView? = null

    init {
        initViews()
    }

    /**
     * Init all views
     */
    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_share_progress, this)
        titleImage = findViewById(R.id.ivTitleImage)
        habitNameText = findViewById(R.id.tvHabitName)
        stopSignOverlay = findViewById(R.id.ivStopSignOverlay)
        habitIcon = findViewById(R.id.ivHabitIcon)
        timeCountText = findViewById(R.id.tvTimeCount)
        timeUnitsText = findViewById(R.id.tvTimeUnits)
        startDateText = findViewById(R.id.tvStartDate)
    }

    /**
     * Fill views with corresponding data
     */
    fun setData(addiction: Addiction) {
        habitNameText?.text = addiction.name
        stopSignOverlay?.setColorFilter(AddictionHelper.getColor(context, addiction.color))
        habitIcon?.setImageDrawable(AddictionHelper.getIcon(context, addiction.icon))

        val startTime = getStartTime(addiction)
        // A start time later than now gives a negative duration, which formatElapsed shows as 1
        // minute.
        val duration = System.currentTimeMillis() - startTime
        val (count: Int, unit: String) = formatElapsed(duration)
        timeCountText?.text = count.toString()
        timeUnitsText?.text = unit

        //Create start date text
        val dateString = TimeFormatter.formatDate(context, startTime)
        // The localized date is substituted into the resource's format string.
        startDateText?.text = String.format(context.getString(R.string.formatter_progress_started_on), dateString)
    }

    /**
     * Get start time of the habit: the timestamp of the latest spending record if there is one, otherwise the quit date
     */
    private fun getStartTime(addiction: Addiction): Long {
        val mainStartTime = addiction.quitDate
        val spending = Spending.SpendingStore.getLatest(context, addiction.id)

        return spending?.timestamp ?: mainStartTime
    }

    /**
     * Format elapsed time for view
     */
    private fun formatElapsed(timeElapsedMillis: Long): Pair<Int, String> {
        // Integer division truncates at each step: 90,000,000 ms gives 1500 minutes, 25 hours and
        // 1 day, so the result is 1 with the day unit.
        val minutes = timeElapsedMillis / 60_000
        val hours = minutes / 60
        val days = hours / 24

        return when {
            days > 0 -> {
                val unit = context.resources.getQuantityString(R.plurals.duration_day, days.toInt())
                // Only the text after the last space is kept, so a quantity string reading "1 day"
                // yields "day" and the count is shown separately.
                days.toInt() to unit.split(" ").last()
            }
            hours > 0 -> {
                val unit = context.resources.getQuantityString(R.plurals.duration_hour, hours.toInt())
                hours.toInt() to unit.split(" ").last()
            }
            else -> {
                // Less than a minute, or a negative span, still shows as 1 minute rather than 0.
                val shownMinutes = minutes.toInt().coerceAtLeast(1)
                val unit = context.resources.getQuantityString(R.plurals.duration_minute, shownMinutes)
                shownMinutes to unit.split(" ").last()
            }
        }

    }

}
