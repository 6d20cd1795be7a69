package com.norvelio.quitzilla.enums

/** What a habit costs, and what a diary entry records: money or time. The code is stored. */
enum class SpendingType(val code: Int) {
    MONEY(0),
    TIME(1);

    companion object {
        fun fromCode(code: Int): SpendingType = entries.firstOrNull { it.code == code } ?: MONEY
    }
}
