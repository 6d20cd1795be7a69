// Stand-in for material-calendarview (com.prolificinteractive:material-calendarview), served only
// as a pre-AndroidX build that clashes with AndroidX: marks the days it chooses (for instance the
// days with events) through a DayViewFacade.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
