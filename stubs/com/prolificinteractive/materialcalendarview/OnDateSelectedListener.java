// Stand-in for material-calendarview (com.prolificinteractive:material-calendarview), served only
// as a pre-AndroidX build that clashes with AndroidX: told when a day is tapped.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
