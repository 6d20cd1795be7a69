package utils

import java.time.LocalDate
import java.time.ZoneId

/** The start of this day in the device's time zone. */
fun LocalDate.toEpochMillis(): Long = atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
