package stats

import com.norvelio.quitzilla.core.App
import model.CounterStyle
import utils.TimeFormatter

/** Counter and savings texts of a habit. The FULL counter style, the only one, shows every unit. */
object StatsCalculator {
    /** The counter: days, hours and minutes. */
    fun formatElapsed(millis: Long, style: CounterStyle): String =
        TimeFormatter.formatDuration(App.instance, millis)

    /** A counter that ticks every second, with its seconds. */
    fun formatDuration(millis: Long, style: CounterStyle): String =
        TimeFormatter.format(App.instance, millis, TimeFormatter.WITH_SECONDS)

    /** A duration in its two largest units, such as "3 d 4 h". */
    fun formatAmount(millis: Long, units: Int): String =
        TimeFormatter.formatDurationWithLimit(App.instance, millis, TimeFormatter.NO_SECONDS)
}
