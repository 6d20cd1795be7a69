package model

import data.AddictionData
import utils.TimeFormatter

/** The milestone period that a count is heading for: its length and the string of its name. */
class ElapsedTime(val totalMillis: Long, val labelRes: Int) {
    companion object {
        /** The first milestone longer than the time since [timestamp], or the last one. */
        fun forTimestamp(timestamp: Long): ElapsedTime {
            val elapsed = System.currentTimeMillis() - timestamp
            val i = AddictionData.PERIODS.indexOfFirst { it > elapsed }.takeIf { it >= 0 }
                ?: AddictionData.PERIODS.lastIndex
            return ElapsedTime(AddictionData.PERIODS[i], TimeFormatter.PERIOD_NAMES[i])
        }
    }
}
