package pickers

import android.app.Activity
import android.text.format.DateFormat
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar
import permission.PermissionRationale

/**
 * The app's date and time pickers (MaterialDateTimePicker) and the permission rationale dialog.
 * Date callbacks get (year, month 1-12, day); time callbacks get (hour of day, minute).
 */
object DialogHelper {
    private const val TAG_DATE = "TAG_datePicker"
    private const val TAG_TIME = "TAG_timePicker"

    /** The first and last day a date picker offers; null leaves that side open. */
    class DateConstraints(val minMillis: Long?, val maxMillis: Long?)

    /** Days up to today: no future date. */
    fun datePickerConstraints() = DateConstraints(null, System.currentTimeMillis())

    /** Days from today on: no past date. */
    fun futureDateConstraints() = DateConstraints(System.currentTimeMillis(), null)

    /** The earliest moment an entry may take: the start of the day on which the period began. */
    fun minSelectableDate(periodMillis: Long): Long = Calendar.getInstance().apply {
        timeInMillis = System.currentTimeMillis() - periodMillis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** The rationale shown before a permission is asked again; [block] adds the permissions it explains. */
    fun createDialogRationale(
        activity: Activity,
        @LayoutRes layout: Int,
        block: PermissionRationale.() -> Unit,
    ): PermissionRationale = PermissionRationale(activity, layout).apply(block)

    fun showDatePicker(
        fragmentManager: FragmentManager,
        initialTimestamp: Long,
        constraints: DateConstraints,
        onDateSelected: (Int, Int, Int) -> Unit,
    ) {
        val initial = calendarOf(initialTimestamp)
        val picker = DatePickerDialog.newInstance(dateListener(onDateSelected), initial)
        constraints.minMillis?.let { picker.setMinDate(calendarOf(it)) }
        constraints.maxMillis?.let { picker.setMaxDate(calendarOf(it)) }
        picker.show(fragmentManager, TAG_DATE)
    }

    /** A date picker from [minTimestamp] to today. */
    fun showDatePicker(
        fragmentManager: FragmentManager,
        initialTimestamp: Long,
        minTimestamp: Long,
        onDateSelected: (Int, Int, Int) -> Unit,
    ) = showDatePicker(
        fragmentManager, initialTimestamp,
        DateConstraints(minTimestamp, System.currentTimeMillis()), onDateSelected
    )

    fun showTimePicker(
        fragmentManager: FragmentManager,
        context: android.content.Context,
        initialTimestamp: Long,
        onTimeSelected: (Int, Int) -> Unit,
    ) {
        val initial = calendarOf(initialTimestamp)
        TimePickerDialog.newInstance(
            timeListener(onTimeSelected),
            initial.get(Calendar.HOUR_OF_DAY),
            initial.get(Calendar.MINUTE),
            DateFormat.is24HourFormat(context)
        ).show(fragmentManager, TAG_TIME)
    }

    /** Gives a date picker that the fragment manager restored after recreation its callback again. */
    fun setDateListener(fragmentManager: FragmentManager, onDateSelected: (Int, Int, Int) -> Unit) {
        (fragmentManager.findFragmentByTag(TAG_DATE) as? DatePickerDialog)
            ?.setOnDateSetListener(dateListener(onDateSelected))
    }

    fun setDatePickerListener(fragmentManager: FragmentManager, onDateSelected: (Int, Int, Int) -> Unit) =
        setDateListener(fragmentManager, onDateSelected)

    fun restoreDatePicker(fragmentManager: FragmentManager, onDateSelected: (Int, Int, Int) -> Unit) =
        setDateListener(fragmentManager, onDateSelected)

    fun setTimeListener(fragmentManager: FragmentManager, onTimeSelected: (Int, Int) -> Unit) {
        (fragmentManager.findFragmentByTag(TAG_TIME) as? TimePickerDialog)
            ?.setOnTimeSetListener(timeListener(onTimeSelected))
    }

    private fun dateListener(cb: (Int, Int, Int) -> Unit) =
        DatePickerDialog.OnDateSetListener { _, year, month0, day -> cb(year, month0 + 1, day) }

    private fun timeListener(cb: (Int, Int) -> Unit) =
        TimePickerDialog.OnTimeSetListener { _, hour, minute, _ -> cb(hour, minute) }

    private fun calendarOf(millis: Long): Calendar = Calendar.getInstance().apply { timeInMillis = millis }
}
