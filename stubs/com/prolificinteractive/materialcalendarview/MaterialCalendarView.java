// Stand-in for material-calendarview (com.prolificinteractive:material-calendarview), served only
// as a pre-AndroidX build that clashes with AndroidX: a small working month grid. A header with
// the month and arrows to the months around it, the weekday names, then one cell per day; a tapped
// day is selected and reported to the OnDateSelectedListener, and each DayViewDecorator marks the
// days it chooses.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's view pages between months by swiping as well as by its arrows; this grid changes
 * month only through the two header arrows or setCurrentDate.
 */
public class MaterialCalendarView extends LinearLayout {

    private final TextView title;
    private final List<TextView> dayCells = new ArrayList<>();
    private final Map<DayViewDecorator, DayViewFacade> decorators = new LinkedHashMap<>();
    private OnDateSelectedListener listener;
    private CalendarDay currentMonth;
    private CalendarDay selectedDate;
    /**
     * Starts grey whatever the theme, where the library defaults the selection color to the
     * theme's accent color.
     */
    private int selectionColor = 0xFF9E9E9E;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        // The library reads its mcv_ XML attributes, such as mcv_selectionColor, from attrs; here
        // attrs only reaches LinearLayout and none of them takes effect.
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        TextView previous = cell(context, "\u2039", padding);
        TextView next = cell(context, "\u203A", padding);
        title = cell(context, "", padding);
        previous.setOnClickListener(v -> showMonth(-1));
        next.setOnClickListener(v -> showMonth(1));
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next);
        addView(header);

        Calendar calendar = Calendar.getInstance();
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout weekdayRow = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            int weekday = (calendar.getFirstDayOfWeek() - 1 + i) % 7 + 1;
            weekdayRow.addView(cell(context, weekdays[weekday], padding),
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekdayRow);
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                TextView dayCell = cell(context, "", padding);
                dayCells.add(dayCell);
                week.addView(dayCell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(week);
        }
        CalendarDay today = CalendarDay.today();
        currentMonth = CalendarDay.from(today.getYear(), today.getMonth(), 1);
        render();
    }

    private static TextView cell(Context context, String text, int padding) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        return view;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        render();
    }

    /** Shows the month that holds this day. */
    public void setCurrentDate(CalendarDay day) {
        // A null day throws a NullPointerException here, while the library's setCurrentDate
        // returns without change on null.
        currentMonth = CalendarDay.from(day.getYear(), day.getMonth(), 1);
        render();
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        render();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.put(decorator, null);
        invalidateDecorators();
    }

    public void removeDecorators() {
        decorators.clear();
        render();
    }

    /** Asks every decorator again, for instance after the days it marks have changed. */
    public void invalidateDecorators() {
        for (DayViewDecorator decorator : decorators.keySet()) {
            DayViewFacade facade = new DayViewFacade();
            decorator.decorate(facade);
            decorators.put(decorator, facade);
        }
        render();
    }

    private void showMonth(int offset) {
        Calendar calendar = currentMonth.getCalendar();
        calendar.add(Calendar.MONTH, offset);
        currentMonth = CalendarDay.from(calendar);
        render();
    }

    private void render() {
        Calendar calendar = currentMonth.getCalendar();
        title.setText(new SimpleDateFormat("LLLL yyyy").format(calendar.getTime()));
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayCells.size(); i++) {
            TextView dayCell = dayCells.get(i);
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                dayCell.setText("");
                dayCell.setBackground(null);
                dayCell.setOnClickListener(null);
                dayCell.setClickable(false);
                continue;
            }
            CalendarDay day = CalendarDay.from(currentMonth.getYear(), currentMonth.getMonth(), dayOfMonth);
            SpannableString label = new SpannableString(String.valueOf(dayOfMonth));
            dayCell.setBackground(null);
            for (Map.Entry<DayViewDecorator, DayViewFacade> entry : decorators.entrySet()) {
                if (entry.getValue() == null || !entry.getKey().shouldDecorate(day)) continue;
                for (Object span : entry.getValue().spans) {
                    label.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (entry.getValue().backgroundDrawable != null) {
                    dayCell.setBackground(entry.getValue().backgroundDrawable);
                }
            }
            if (day.equals(selectedDate)) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(selectionColor);
                dayCell.setBackground(circle);
            }
            dayCell.setText(label);
            dayCell.setOnClickListener(v -> {
                selectedDate = day;
                render();
                if (listener != null) listener.onDateSelected(this, day, true);
            });
        }
    }
}
