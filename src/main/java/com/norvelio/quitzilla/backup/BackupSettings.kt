package com.norvelio.quitzilla.backup

import com.google.gson.annotations.SerializedName

/**
 * App settings stored in a backup; every value is optional.
 */
data class BackupSettings(
    @SerializedName("first_launch") val firstLaunch: Boolean? = null,
    @SerializedName("user_birthdate") val userBirthdate: Long? = null,
    @SerializedName("currency_code") val currencyCode: String? = null,
    @SerializedName("main_title") val mainTitle: String? = null,
    @SerializedName("app_theme") val appTheme: Int? = null,
    @SerializedName("notifications_progress") val notificationsProgress: Boolean? = null,
    @SerializedName("notifications_motivation") val notificationsMotivation: Boolean? = null,
    @SerializedName("biometric_lock_enabled") val biometricLockEnabled: Boolean? = null,
    @SerializedName("is_shake_quote_discovered") val isShakeQuoteDiscovered: Boolean? = null,
    @SerializedName("is_habit_item_click_discovered") val isHabitItemClickDiscovered: Boolean? = null,
    @SerializedName("is_first_launch_for_quotes") val isFirstLaunchForQuotes: Boolean? = null,
    @SerializedName("install_stamp") val installStamp: Long? = null,
    @SerializedName("chart_periods_record_limit") val chartPeriodsRecordLimit: Int? = null,
    @SerializedName("chart_spending_record_limit") val chartSpendingRecordLimit: Int? = null,
    @SerializedName("goal_celebration_initialized") val goalCelebrationInitialized: Boolean? = null,
    @SerializedName("last_celebrated_goals") val lastCelebratedGoals: Map<String, Long>? = null,
)
