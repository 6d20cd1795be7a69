package formatting

import android.content.Context
import android.text.format.DateUtils
import java.util.concurrent.TimeUnit

/** A duration as days, hours and minutes: "2d 3h 15m", "45m". */
object DurationFormatter {
    fun format(millis: Long): String {
        val days = TimeUnit.MILLISECONDS.toDays(millis)
        val hours = TimeUnit.MILLISECONDS.toHours(millis) % 24
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
        return listOfNotNull(
            "${days}d".takeIf { days > 0 },
            "${hours}h".takeIf { hours > 0 },
            "${minutes}m".takeIf { minutes > 0 || (days == 0L && hours == 0L) },
        ).joinToString(" ")
    }
}

object DateFormatter {
    /** Day and month, such as "Mar 5". */
    fun formatShort(context: Context, millis: Long): String =
        DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_ABBREV_MONTH)

    /** Day, month and year, such as "Mar 5, 2024". */
    fun formatFull(context: Context, millis: Long): String =
        DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH)
}
