/*
 * Reads and writes the app's settings in the default shared preferences, with one key or key
 * prefix per setting. Each instance opens the same preferences, so instances made in different
 * places see the same values. The setters use apply, which updates the in-memory values at once
 * and writes to disk in the background. Two settings are stored per id, by appending the id to a
 * prefix.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Currency;

import app.helpers.CurrencyFormatter;
import data.AddictionData;

/**
 * The app's settings, kept in the default shared preferences under the keys that the backup
 * exports.
 */
public class AddictionTimer {
    /**
     * These keys are package-private, so other classes in utils can use the same strings; changing
     * a string would leave values already stored under the old string unread.
     */
    static final String KEY_USER_BIRTHDATE = "userBirhdate";
    static final String KEY_FIRST_LAUNCH = "firstLaunch";
    static final String KEY_APP_THEME = "pref_key_app_theme";
    static final String KEY_SHAKE_QUOTE_DISCOVERED = "isTheShakeQuoteDiscovered";
    static final String KEY_HABIT_ITEM_CLICK_DISCOVERED = "isAddictionItemClickDiscovered";
    static final String KEY_CURRENCY_CODE = "currency_code";
    static final String KEY_NOTIFICATIONS_PROGRESS = "notifications_progress";
    static final String KEY_NOTIFICATIONS_MOTIVATION = "notifications_motivation";
    static final String KEY_REASONS_HINT_DISMISSED = "reasons_hint_dismissed";
    static final String KEY_OVERVIEW_HINT_DISMISSED = "overview_hint_dismissed";
    static final String KEY_PIN = "pin_code";
    static final String PREFIX_PERIOD = "period_";
    static final String PREFIX_WIDGET_ADDICTION = "widget_addiction_";

    /**
     * The field is kept only for the local currency symbol lookup in getCurrencySymbol.
     */
    private final Context context;
    private final SharedPreferences prefs;

    public AddictionTimer(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The user's birth date, which the motivation tab counts the age from; 0 while unset. */
    public long getBirthDate() {
        return prefs.getLong(KEY_USER_BIRTHDATE, 0L);
    }

    public void setBirthDate(long time) {
        prefs.edit().putLong(KEY_USER_BIRTHDATE, time).apply();
    }

    public boolean isReasonsHintVisible() {
        // The stored flag records dismissal, so the hint stays visible until
        // setReasonsHintDismissed(true), and passing false shows it again.
        return !prefs.getBoolean(KEY_REASONS_HINT_DISMISSED, false);
    }

    public void setReasonsHintDismissed(boolean dismissed) {
        prefs.edit().putBoolean(KEY_REASONS_HINT_DISMISSED, dismissed).apply();
    }

    public boolean isOverviewHintVisible() {
        return !prefs.getBoolean(KEY_OVERVIEW_HINT_DISMISSED, false);
    }

    public void setOverviewHintDismissed(boolean dismissed) {
        prefs.edit().putBoolean(KEY_OVERVIEW_HINT_DISMISSED, dismissed).apply();
    }

    /** Whether the list's tap-a-card hint was shown. */
    public boolean isHintShown() {
        return prefs.getBoolean(KEY_HABIT_ITEM_CLICK_DISCOVERED, false);
    }

    public void setHintShown(boolean shown) {
        prefs.edit().putBoolean(KEY_HABIT_ITEM_CLICK_DISCOVERED, shown).apply();
    }

    /** The premium state, as billing.BillingManager holds it. */
    public boolean isPremium() {
        return billing.BillingManager.isPremium();
    }

    public void setShakeHintShown(boolean shown) {
        prefs.edit().putBoolean(KEY_SHAKE_QUOTE_DISCOVERED, shown).apply();
    }

    /** 1 light, 2 dark. */
    public int getAppTheme() {
        return prefs.getInt(KEY_APP_THEME, 1);
    }

    public void setAppTheme(int theme) {
        prefs.edit().putInt(KEY_APP_THEME, theme).apply();
    }

    /** The chosen currency's symbol, or the local currency's while none is chosen. */
    public String getCurrencySymbol() {
        String code = prefs.getString(KEY_CURRENCY_CODE, null);
        // No stored code means no currency was chosen, so CurrencyFormatter supplies the symbol
        // from the context.
        if (code == null) {
            return CurrencyFormatter.getCurrencySymbol(context);
        }
        // The symbol is given in the default locale; a stored string that is not an ISO 4217 code
        // makes Currency.getInstance throw IllegalArgumentException.
        return Currency.getInstance(code).getSymbol();
    }

    public boolean isProgressNotificationEnabled() {
        // Both notification flags default to true, so notifications stay on until they are
        // switched off.
        return prefs.getBoolean(KEY_NOTIFICATIONS_PROGRESS, true);
    }

    /**
     * This writes the progress flag, the one isProgressNotificationEnabled reads.
     */
    public void setNotificationsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_NOTIFICATIONS_PROGRESS, enabled).apply();
    }

    public boolean isQuoteNotificationEnabled() {
        return prefs.getBoolean(KEY_NOTIFICATIONS_MOTIVATION, true);
    }

    /**
     * This writes the motivation flag that isQuoteNotificationEnabled and isRunning read.
     */
    public void setRemindersEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_NOTIFICATIONS_MOTIVATION, enabled).apply();
    }

    /** The daily quote runs while its reminders are on. */
    public boolean isRunning() {
        return isQuoteNotificationEnabled();
    }

    public boolean isFirstLaunch() {
        // Returns true until setFirstLaunch(false) is stored.
        return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    /** The progress period stored for an addiction; the shortest one while none is stored. */
    public long getPeriod(long addictionId) {
        // The key joins the prefix and the id, so addiction 7 reads period_7.
        return prefs.getLong(PREFIX_PERIOD + addictionId, AddictionData.PERIODS[0]);
    }

    public long getAddictionIdForWidget(int widgetId) {
        // Widget 12 reads widget_addiction_12; a widget with no saved addiction gives 0.
        return prefs.getLong(PREFIX_WIDGET_ADDICTION + widgetId, 0L);
    }

    public void saveWidgetAddiction(int widgetId, long addictionId) {
        // Saving again for the same widget overwrites the earlier addiction.
        prefs.edit().putLong(PREFIX_WIDGET_ADDICTION + widgetId, addictionId).apply();
    }

    public String getPin() {
        return prefs.getString(KEY_PIN, "");
    }

    public void setPin(String pin) {
        prefs.edit().putString(KEY_PIN, pin).apply();
    }
}
