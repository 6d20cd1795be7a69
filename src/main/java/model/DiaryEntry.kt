/*
 * A diary entry that can travel between screens inside a Parcel. It is written field by field and
 * read back in the same order.
 */
package model

import android.os.Parcel
import android.os.Parcelable

/** One diary entry of a habit: one row of UsageEvents. A reset entry restarts the habit's count. */
data class DiaryEntry(
    val id: Long = 0,
    val timestamp: Long,
    val habitId: Long,
    val moneySpent: Double = 0.0,
    val timeSpent: Long = 0,
    val isReset: Boolean = true,
    val comment: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in createFromParcel. Swapping two fields of the
     * same kind would silently mix up their values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(timestamp)
        dest.writeLong(habitId)
        dest.writeDouble(moneySpent)
        dest.writeLong(timeSpent)
        // The Boolean travels as 1 or 0, and the reader takes only 1 as true.
        dest.writeInt(if (isReset) 1 else 0)
        dest.writeString(comment)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DiaryEntry> {
            override fun createFromParcel(source: Parcel) = DiaryEntry(
                source.readLong(), source.readLong(), source.readLong(), source.readDouble(),
                source.readLong(), source.readInt() == 1, source.readString()
            )

            override fun newArray(size: Int): Array<DiaryEntry?> = arrayOfNulls(size)
        }
    }
}
