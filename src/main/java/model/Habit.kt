/*
 * A habit that can be handed between screens inside a Parcel. Its enums travel as their integer
 * codes and are mapped back to constants when read.
 */
package model

import android.os.Parcel
import android.os.Parcelable

/** A habit being quit: one row of the Addictions table. Screens hand it on as the "habitItem" extra. */
data class Habit(
    val id: Long = 0,
    val name: String,
    val icon: HabitIcon = HabitIcon.GENERIC,
    val color: HabitAppearance = HabitAppearance.RED,
    val quitDate: Long,
    val dailyMoneySpending: Double = 0.0,
    val listPosition: Int = 0,
    val preferredSpendingType: PreferredSpendingType = PreferredSpendingType.MONEY,
    val counterType: CounterType = CounterType.ABSTINENCE,
    val counterStyle: CounterStyle = CounterStyle.FULL,
    val dailyTimeSpending: Double = 0.0,
    val dailyFrequency: Double = 0.0
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Fields are written in constructor order, and createFromParcel reads them in exactly this
     * order. A new field must be added at the same place in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        // Enums are written as their codes, not their ordinals, because the reader looks them up
        // by code.
        dest.writeInt(icon.code)
        dest.writeInt(color.code)
        dest.writeLong(quitDate)
        dest.writeDouble(dailyMoneySpending)
        dest.writeInt(listPosition)
        dest.writeInt(preferredSpendingType.code)
        dest.writeInt(counterType.code)
        dest.writeInt(counterStyle.code)
        dest.writeDouble(dailyTimeSpending)
        dest.writeDouble(dailyFrequency)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Habit> {
            // A code that no constant holds falls back to that enum's default: for example, an
            // icon code of 9999 reads as GENERIC. A null name becomes an empty string.
            override fun createFromParcel(source: Parcel) = Habit(
                source.readLong(), source.readString().orEmpty(), HabitIcon.fromCode(source.readInt()),
                HabitAppearance.fromCode(source.readInt()), source.readLong(), source.readDouble(),
                source.readInt(), PreferredSpendingType.fromCode(source.readInt()),
                CounterType.fromCode(source.readInt()), CounterStyle.fromCode(source.readInt()),
                source.readDouble(), source.readDouble()
            )

            override fun newArray(size: Int): Array<Habit?> = arrayOfNulls(size)
        }
    }
}
