/*
 * Gives each habit appearance one fixed ARGB colour. The when covers all twelve constants, so it
 * needs no else branch.
 */
package model

import android.content.Context

/** The colour a habit is drawn in, as an ARGB int. */
fun HabitAppearance.resolve(context: Context): Int = when (this) {
    // These literals exceed Int.MAX_VALUE, so they are Longs. The final toInt keeps their low 32
    // bits, which gives a negative Int.
    HabitAppearance.RED -> 0xFFE53935
    HabitAppearance.GREEN -> 0xFF43A047
    HabitAppearance.BLUE -> 0xFF1E88E5
    HabitAppearance.PINK -> 0xFFD81B60
    HabitAppearance.PURPLE -> 0xFF8E24AA
    HabitAppearance.INDIGO -> 0xFF3949AB
    HabitAppearance.CYAN -> 0xFF00ACC1
    HabitAppearance.TEAL -> 0xFF00897B
    HabitAppearance.YELLOW -> 0xFFFDD835
    HabitAppearance.ORANGE -> 0xFFFB8C00
    HabitAppearance.BROWN -> 0xFF6D4C41
    HabitAppearance.BLUE_GRAY -> 0xFF546E7A
}.toInt()
