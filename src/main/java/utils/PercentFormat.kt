package utils

import java.text.NumberFormat

object PercentFormat {
    /** A whole percentage such as 45 as the locale writes it ("45%"). */
    @JvmStatic
    fun formatPercent(percent: Int): String = NumberFormat.getPercentInstance().format(percent / 100.0)
}
