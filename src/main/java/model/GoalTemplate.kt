package model

import android.content.res.Configuration
import androidx.annotation.StringRes
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.core.App
import java.util.Locale

/** The preset goals that every habit starts with, shortest first. */
enum class GoalTemplate(@StringRes private val nameRes: Int, val durationMs: Long, val hexColor: String) {
    ONE_DAY(R.string.goal_preset_one_day, 86400000L, "#F44336"),
    THREE_DAYS(R.string.goal_preset_three_days, 259200000L, "#FF9800"),
    ONE_WEEK(R.string.goal_preset_one_week, 604800000L, "#FFC107"),
    TWO_WEEKS(R.string.goal_preset_two_weeks, 1209600000L, "#8BC34A"),
    ONE_MONTH(R.string.goal_preset_one_month, 2592000000L, "#4CAF50"),
    THREE_MONTHS(R.string.goal_preset_three_months, 7776000000L, "#009688"),
    SIX_MONTHS(R.string.goal_preset_six_months, 15768000000L, "#2196F3"),
    ONE_YEAR(R.string.goal_preset_one_year, 31536000000L, "#9C27B0");

    /** The preset's name in the given locale, read from the app's resources. */
    fun getName(locale: Locale): String {
        val res = App.instance.resources
        val config = Configuration(res.configuration).apply { setLocale(locale) }
        return App.instance.createConfigurationContext(config).getString(nameRes)
    }

    fun localizedName(): String = getName(Locale.getDefault())

    companion object {
        @JvmStatic
        val presets: List<GoalTemplate> get() = entries

        /** The preset of exactly this duration, or null. */
        @JvmStatic
        fun fromDurationMs(durationMs: Long): GoalTemplate? = entries.firstOrNull { it.durationMs == durationMs }
    }
}
