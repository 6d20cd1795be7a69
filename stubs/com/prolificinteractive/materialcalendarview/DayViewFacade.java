// Stand-in for material-calendarview (com.prolificinteractive:material-calendarview), served only
// as a pre-AndroidX build that clashes with AndroidX: what a DayViewDecorator sets on its days,
// spans over the day's number and a background.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {

    final List<Object> spans = new ArrayList<>();
    Drawable backgroundDrawable;

    DayViewFacade() {
    }

    public void addSpan(Object span) {
        spans.add(span);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
    }
}
