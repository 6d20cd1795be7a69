/*
 * Shows, in a bottom sheet, the usage events recorded for one addiction on a tapped calendar day,
 * plus a button to add another event. newInstance packs the event list, the addiction and the day
 * into the fragment arguments. onCreate reads them back under the same keys and rejects any that
 * are missing. onCreateView then builds the button and the list. The nested EventAdapter renders
 * each event as a row using the context field set in onAttach. A tapped row is reported through
 * EventSelectedListener before the sheet closes, while the add button opens the edit activity with
 * a fresh event.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.activities.ActivityUsageEventEdit;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.List;

import app.addiction.Addiction;
import app.addiction.Spending;
import app.helpers.AddictionHelper;
import app.helpers.ColorUtils;
import app.helpers.CurrencyFormatter;
import utils.TimeFormatter;

public class EventListSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * List of the usage events of the specified addiction
     */
    private ArrayList eventList;

    /**
     * Addiction item which was selected
     */
    private Addiction addictionItem;

    /**
     * Day that was clicked in the calendar
     */
    private CalendarDay clickedDay;

    /**
     * Button to add new item
     */
    private AppCompatButton addButton;

    /**
     * Set in onAttach and read by onCreateView, the adapter and the add button, so none of them
     * may run before the fragment is attached.
     */
    private Context context;

    /**
     * Listener to handle user action
     */
    private EventSelectedListener listener;

    /**
     * Receives the Spending behind a tapped row; the sheet dismisses itself right after calling
     * it.
     */
    public interface EventSelectedListener {
        void onEventSelected(Spending usageEvent);
    }

    /**
     * Provide a factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param parcelList       parcel array list of usage events
     * @param addictionItem    data of the addiction item.
     * @param clickedDay requested day
     * @return A new instance of this fragment.
     */
    public static EventListSheet newInstance(@NonNull ArrayList parcelList, @NonNull Addiction addictionItem, @NonNull CalendarDay clickedDay) {
        // The argument keys must match those read in onCreate; keeping the data in the arguments
        // lets a recreated fragment rebuild its state.
        EventListSheet fragment = new EventListSheet();
        Bundle args = new Bundle();
        args.putParcelableArrayList("usageEventParcelList", parcelList);
        args.putParcelable("addictionItem", addictionItem);
        args.putParcelable("extraClickedDay", clickedDay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set listener for the this fragment
     * @param listener listener
     */
    public void setListener(EventSelectedListener listener){
        // Kept only in a field, so a recreated fragment has no listener until this is called
        // again; with none set, row taps do nothing at all.
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The new Spending belongs to the selected addiction and is stamped with the tapped day's
        // Calendar; the sheet closes once the edit activity is launched.
        if(v.getId() == addButton.getId()){
            Spending newEvent = Spending.create(addictionItem.getId(), clickedDay.getCalendar());
            ActivityUsageEventEdit.Launcher.startAddActivity(context, newEvent, addictionItem);
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventList = getArguments().getParcelableArrayList("usageEventParcelList");
        addictionItem = getArguments().getParcelable("addictionItem");
        clickedDay = getArguments().getParcelable("extraClickedDay");
        // Any of these throws IllegalArgumentException during creation. The empty-list check
        // matters because EventAdapter reads the first event to find the addiction type.
        if(eventList == null) throw new IllegalArgumentException("List of events can't be null");
        if(eventList.size() <= 0) throw new IllegalArgumentException("List of events can't empty");
        if(addictionItem == null) throw new IllegalArgumentException("Addiction item can't be null");
        if(clickedDay == null) throw new IllegalArgumentException("CalendarDay item can't be null");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet_calendar_events_list, container, false);
        addButton = rootView.findViewById(R.id.btn_addNewEntry);
        Typeface font = Typeface.createFromAsset( context.getAssets(), "fonts/Roboto-Medium.ttf");
        addButton.setTypeface(font);
        // The add button's background is tinted with the addiction's color, resolved from its
        // stored color value to a color state list.
        ViewCompat.setBackgroundTintList(addButton,  ContextCompat.getColorStateList(context, AddictionHelper.getColorResId(context, addictionItem.getColor())));
        addButton.setOnClickListener(this);

        TextView listTitle = rootView.findViewById(R.id.tv_listTitle);
        listTitle.setTextColor(ColorUtils.getThemeColor(context, android.R.attr.textColorHint));

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerEvents);
        // Nested scrolling lets the list scroll together with the bottom sheet's drag handling.
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new EventAdapter(eventList));

        return rootView;
    }


    /**
     * Because the addiction type is resolved once in the constructor, every row takes the same
     * display branch in bindEvent.
     */
    private class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

        /**
         * Current addiction type
         */
        private int addictionType;

        /**
         * Array list of data
         */
        private List events;

        /**
         * Row text takes the theme's primary text color, and only a tap on the card container is
         * handled.
         */
        public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private TextView timeText;
            private TextView spentText;
            private FrameLayout container;

            public EventViewHolder(View itemView) {
                super(itemView);

                timeText = itemView.findViewById(R.id.tv_time);
                spentText = itemView.findViewById(R.id.tv_spent);
                container = itemView.findViewById(R.id.containerCard);
                container.setOnClickListener(this);

                int textColor = ColorUtils.getThemeColor(context, android.R.attr.textColorPrimary);
                timeText.setTextColor(textColor);
                spentText.setTextColor(textColor);

            }

            @Override
            public void onClick(View v) {
                if(v.getId() == container.getId()){
                    if(listener != null) {
                        // getAdapterPosition is read at tap time, so it gives the row's current
                        // place in the list; the sheet closes only when a listener is set.
                        listener.onEventSelected((Spending) events.get(getAdapterPosition()));
                        dismiss();
                    }
                }
            }
        }

        public EventAdapter(List events) {
            super();
            this.events = events;
            // The type comes from the first event's addiction ID looked up in AddictionTable, not
            // from addictionItem, so all events are shown as one addiction's. An empty list would
            // fail here, which onCreate rules out.
            long currentAddictionId = ((Spending) events.get(0)).getAddictionId();
            addictionType = Addiction.AddictionTable.getAddiction(context, currentAddictionId).getAddictionType();
        }

        @Override
        public int getItemCount() {
            return events == null ? 0 : events.size();
        }

        public void bindEvent(EventViewHolder holder, int position){

            Spending usage = (Spending) events.get(position);

            holder.timeText.setText(TimeFormatter.formatTimestamp(context, usage.getTimestamp()));

            // 501 shows money spent with the money icon, 502 shows time spent without seconds with
            // the time icon, 503 hides the value, and any other type throws IllegalStateException
            // while binding.
            switch (addictionType){
                case 501: // money
                    holder.spentText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_money_wasted_gray_24dp), null, null, null);
                    holder.spentText.setText(CurrencyFormatter.formatPrice(context, usage.getMoneySpent()));
                    break;
                case 502: // time
                    holder.spentText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_time_wasted_gray_24dp), null, null, null);
                    holder.spentText.setText(TimeFormatter.formatTime(context, usage.getTimeSpent(), TimeFormatter.NO_SECONDS));
                    break;
                case 503: // activity
                    holder.spentText.setVisibility(View.GONE);
                    break;
                default:
                    throw new IllegalStateException("Addiction constant doesn't match");
            }
        }

        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_bottom_sheet_event, parent, false);
            return new EventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EventViewHolder holder, int position) {
            bindEvent(holder, position);
        }
    }
}
