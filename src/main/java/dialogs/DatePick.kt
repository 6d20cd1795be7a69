package dialogs

/** A date picked in a date picker: month runs from 1 to 12. */
data class DatePick(val year: Int, val month: Int, val day: Int)
