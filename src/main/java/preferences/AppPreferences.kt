package preferences

import android.preference.PreferenceManager
import com.norvelio.quitzilla.core.App
import java.util.Currency
import java.util.Locale
import utils.AddictionTimer

/** The app's settings as one object, over the same preferences and keys as [AddictionTimer]. */
object AppPreferences {
    private const val KEY_CHART_PERIODS_LIMIT = "chart_periods_record_limit"
    private const val KEY_CHART_SPENDING_LIMIT = "chart_spending_record_limit"
    private const val KEY_CURRENCY_CODE = "currency_code"

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(App.instance)
    private val timer get() = AddictionTimer(App.instance)

    /** How many periods the statistic charts show. */
    var periodCount: Int
        get() = prefs.getInt(KEY_CHART_PERIODS_LIMIT, 10)
        set(value) = prefs.edit().putInt(KEY_CHART_PERIODS_LIMIT, value).apply()

    /** How many spendings the statistic charts show. */
    var spendingCount: Int
        get() = prefs.getInt(KEY_CHART_SPENDING_LIMIT, 10)
        set(value) = prefs.edit().putInt(KEY_CHART_SPENDING_LIMIT, value).apply()

    /** The ISO code of the chosen currency, or of the local one while none is chosen. */
    val currency: String
        get() = prefs.getString(KEY_CURRENCY_CODE, null)
            ?: runCatching { Currency.getInstance(Locale.getDefault()).currencyCode }.getOrDefault("USD")

    fun currencyCode(): String = currency

    fun setNotificationsEnabled(enabled: Boolean) = timer.setNotificationsEnabled(enabled)

    fun setRemindersEnabled(enabled: Boolean) = timer.setRemindersEnabled(enabled)

    fun habitIdForWidget(appWidgetId: Int): Long = timer.getAddictionIdForWidget(appWidgetId)

    /** Whether goal alarms stay on: they are shown as progress notifications, so they follow that flag. */
    fun goalAlarmsEnabled(): Boolean = timer.isProgressNotificationEnabled()
}
