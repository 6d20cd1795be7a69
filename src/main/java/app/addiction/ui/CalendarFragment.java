/*
 * Builds the calendar tab from the spending content provider. loadEventDays fills eventDays with
 * the day of each event timestamp and redraws the decorators, and the decorator puts a dot on each
 * day in that set. Selecting a day reads that day's events and opens either the add screen or a
 * list sheet. The sheets call back here to open the overview sheet, to edit or to delete. An
 * UpdateStatisticEvent, whether posted by a delete here or from elsewhere, reloads the dots while
 * the view exists.
 */
package app.addiction.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.activities.ActivityUsageEventEdit;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.addiction.Addiction;
import app.addiction.Spending;
import app.dialogs.EventListSheet;
import app.dialogs.EventOverviewSheet;
import app.helpers.AddictionHelper;
import contract.SpendingContract;
import events.UiUpdateEvent;
import events.UpdateStatisticEvent;

/**
 * A month calendar of the addiction's usage events: a day with events carries a dot. A tapped day
 * lists its events (or, without any, opens the screen to add one); a tapped event can be edited or
 * deleted.
 */
public class CalendarFragment extends BaseFragment implements OnDateSelectedListener,
        EventListSheet.EventSelectedListener, EventOverviewSheet.EventOverviewListener {

    private MaterialCalendarView calendarView;
    /**
     * CalendarDay keeps only year, month and day, so several events on one day add a single entry.
     */
    private final Set<CalendarDay> eventDays = new HashSet<>();

    public static Fragment newInstance(Addiction addictionItem) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putParcelable("addictionItem", addictionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        // The addiction's colour is used both for the selected day and for the dots.
        final int color = AddictionHelper.getColor(context, addictionItem.getColor());
        calendarView = view.findViewById(R.id.calendarView);
        calendarView.setSelectionColor(color);
        calendarView.setOnDateChangedListener(this);
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return eventDays.contains(day);
            }

            @Override
            public void decorate(DayViewFacade facade) {
                // The radius is 3 dp converted to pixels. On a display density of 2 it is 6 px.
                facade.addSpan(new DotSpan(3 * getResources().getDisplayMetrics().density, color));
            }
        });
        // The dots are filled at view creation, before any event can arrive.
        loadEventDays();
        // Registration comes after calendarView is set, because the handler reloads into it.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered together with the view, since the handler uses this view's calendar.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** Reads the days that hold usage events of this addiction and marks them. */
    private void loadEventDays() {
        eventDays.clear();
        // Only the timestamp column of this addiction's rows is read. No sort order is needed,
        // because only the set of days matters.
        Cursor cursor = context.getContentResolver().query(SpendingContract.CONTENT_URI,
                new String[]{"timestamp"}, "addictionId = ?",
                new String[]{String.valueOf(addictionItem.getId())}, null);
        // A null cursor leaves the set empty, so no day carries a dot.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                eventDays.add(CalendarDay.from(new java.util.Date(cursor.getLong(0))));
            }
            cursor.close();
        }
        // Without this, dots from the earlier set would stay drawn.
        calendarView.invalidateDecorators();
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        ArrayList<Spending> events = Spending.SpendingStore.listForDay(context, date.getCalendar(), addictionItem.getId());
        // A null result opens the add screen, filled in with a new event for this addiction on the
        // tapped day.
        if (events == null) {
            ActivityUsageEventEdit.Launcher.startAddActivity(context,
                    Spending.create(addictionItem.getId(), date.getCalendar()), addictionItem);
            return;
        }
        // The sheet calls onEventSelected, which opens the overview sheet for the chosen event.
        EventListSheet sheet = EventListSheet.newInstance(events, addictionItem, date);
        sheet.setListener(this);
        sheet.show(getChildFragmentManager(), "eventList");
    }

    @Override
    public void onEventSelected(Spending usageEvent) {
        EventOverviewSheet sheet = EventOverviewSheet.newInstance(usageEvent, addictionItem);
        sheet.setListener(this);
        sheet.show(getChildFragmentManager(), "eventOverview");
    }

    @Override
    public void onDelete(Spending usageEvent) {
        Spending.SpendingStore.deleteById(context, usageEvent.getId());
        // The UpdateStatisticEvent posted here also comes back to onUsageEventsChanged in this
        // fragment and removes a dot that is now empty.
        EventBus.getDefault().post(new UpdateStatisticEvent());
        EventBus.getDefault().post(new UiUpdateEvent());
        EventBus.getDefault().post(new app.events.TimerUpdateEvent());
    }

    @Override
    public void onEdit(Spending usageEvent) {
        ActivityUsageEventEdit.Launcher.startEditActivity(context, usageEvent, addictionItem);
    }

    /**
     * Main thread, because loadEventDays redraws the calendar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsageEventsChanged(UpdateStatisticEvent event) {
        loadEventDays();
    }
}
