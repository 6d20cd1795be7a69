package model

/**
 * The enums that the Room store keeps as INTEGER codes. Each one reads a stored code back with
 * fromCode; a code that no constant holds gives the type's default constant.
 */
enum class HabitIcon(val code: Int) {
    GENERIC(2001), SMOKING(2002), ALCOHOL(2003), DRUGS(2004), PILLS(2005), CANNABIS(2006),
    FAST_FOOD(2007), SUGAR(2008), PORN(2009), GAMES(2010), TV(2011), SHOPPING(2012),
    FACEBOOK(2013), TWITTER(2014), INSTAGRAM(2015), GAMBLING(2016), REDDIT(2017), YOUTUBE(2018),
    OVEREATING(2019), COFFEE(2021), PROCRASTINATION(2022), CURSING(2023), EATING_MEAT(2024),
    LYING(2025), QUARRELS(2026), SODA(20120);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): HabitIcon = entries.firstOrNull { it.code == code } ?: GENERIC
    }
}

enum class HabitAppearance(val code: Int) {
    RED(1001), GREEN(1002), BLUE(1003), PINK(1004), PURPLE(1005), INDIGO(1006), CYAN(1007),
    TEAL(1008), YELLOW(1009), ORANGE(1010), BROWN(1011), BLUE_GRAY(1012);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): HabitAppearance = entries.firstOrNull { it.code == code } ?: RED
    }
}

/** What the counter shows: the time since the start, or the time left to the current goal. */
enum class CounterType(val code: Int) {
    ABSTINENCE(300), REMAINING(301);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): CounterType = entries.firstOrNull { it.code == code } ?: ABSTINENCE
    }
}

enum class CounterStyle(val code: Int) {
    FULL(400), DAYS(401), HOURS(402);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): CounterStyle = entries.firstOrNull { it.code == code } ?: FULL
    }
}

/** 0 counts a habit's cost in money, 1 in time (MIGRATION_2_3 maps the legacy 502 to 1). */
enum class PreferredSpendingType(val code: Int) {
    MONEY(0), TIME(1);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): PreferredSpendingType = entries.firstOrNull { it.code == code } ?: MONEY
    }
}

/** A trophy's time period, stored as its length in milliseconds. */
enum class TimePeriod(val code: Long) {
    DAY_1(86400000L), DAYS_3(259200000L), WEEK_1(604800000L), DAYS_10(864000000L),
    WEEKS_2(1209600000L), MONTH_1(2592000000L), MONTHS_3(7776000000L), MONTHS_6(15768000000L),
    YEAR_1(31536000000L), YEARS_5(157680000000L), YEARS_10(315360000000L);

    companion object {
        @JvmStatic
        fun fromCode(code: Long): TimePeriod = entries.firstOrNull { it.code == code } ?: DAY_1
    }
}

/** The trophy ids 1 to 11, stored in Trophies.TrophyId: the old store's trophy ids that MIGRATION_2_3 copies. */
enum class TrophyMilestone(val code: Int) {
    DECISION_MADE(1), ONE_DAY(2), THREE_DAYS(3), ONE_WEEK(4), TEN_DAYS(5), TWO_WEEKS(6), ONE_MONTH(7),
    THREE_MONTHS(8), SIX_MONTHS(9), ONE_YEAR(10), FIVE_YEARS(11);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): TrophyMilestone = entries.firstOrNull { it.code == code } ?: DECISION_MADE
    }
}
