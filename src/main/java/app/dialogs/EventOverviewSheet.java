/*
 * Shows one recorded usage event in a bottom sheet: its date, its money or time cost, its comment,
 * and buttons to delete or edit it. newInstance stores the event and its addiction in the
 * arguments, and onCreate reads them back and throws if either is missing. onCreateView fills the
 * views and picks the value display from the addiction's type. Both buttons hand the event to
 * EventOverviewListener and then close the sheet, leaving the actual delete or edit to the
 * listener.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.norvelio.quitzilla.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.addiction.Addiction;
import app.addiction.Spending;
import app.helpers.AddictionHelper;
import app.helpers.CurrencyFormatter;
import utils.TimeFormatter;

public class EventOverviewSheet extends BottomSheetDialogFragment implements View.OnClickListener{

    /**
     * Button that will delete this usage event
     */
    private AppCompatButton deleteButton;

    /**
     * Button that allows to edit event
     */
    private AppCompatButton editButton;

    /**
     * Text view with total money spent or time investment
     */
    private TextView spentText;

    /**
     * Usage event to present
     */
    private Spending usageEvent;

    /**
     * Addiction item which was selected
     */
    private Addiction addictionItem;

    /**
     * Set in onAttach and used by onCreateView and the bind methods for the font, colors and
     * formatting.
     */
    private Context context;

    /**
     * Listener to handle user action
     */
    private EventOverviewListener listener;

    /**
     * Called with the shown event; the sheet dismisses itself after either callback returns.
     */
    public interface EventOverviewListener {
        void onDelete(Spending usageEvent);
        void onEdit(Spending usageEvent);
    }

    /**
     * Provide a factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param usageEvent       usage event to present
     * @param addictionItem data of the addiction item.
     * @return A new instance of this fragment.
     */
    public static EventOverviewSheet newInstance(@NonNull Spending usageEvent, @NonNull Addiction addictionItem) {
        EventOverviewSheet fragment = new EventOverviewSheet();
        Bundle args = new Bundle();
        // The single event is stored under the key usageEventParcelList, and onCreate must read
        // that same key.
        args.putParcelable("usageEventParcelList", usageEvent);
        args.putParcelable("addictionItem", addictionItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Method to bind money data
     */
    private void bindMoneySpent(){
        spentText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_money_wasted_gray_24dp), null, null, null);
        spentText.setText(CurrencyFormatter.formatPrice(context, usageEvent.getMoneySpent()));
    }

    /**
     * Method to bind time data
     */
    private void bindTimeSpent(){
        spentText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_time_wasted_gray_24dp), null, null, null);
        spentText.setText(TimeFormatter.formatTime(context, usageEvent.getTimeSpent(), TimeFormatter.NO_SECONDS));
    }

    /**
     * Bind data to view
     * @param addictionType addiction type
     */
    private void bindAddictionType(int addictionType){
        // 501 shows money, 502 shows time without seconds, 503 hides the value, and other values
        // throw IllegalStateException. spentText must already be found, which onCreateView does
        // before calling this.
        switch (addictionType){
            case 501: // money
                bindMoneySpent();
                break;
            case 502: // time
                bindTimeSpent();
                break;
            case 503: // activity
                spentText.setVisibility(View.GONE);
                break;
            default:
                throw new IllegalStateException("Addiction constant doesn't match");
        }
    }

    /**
     * Set listener for the this fragment
     * @param listener listener
     */
    public void setListener(EventOverviewListener listener){
        // Not saved with the arguments; without a listener the buttons still close the sheet but
        // report nothing.
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Closing here does not depend on a listener being set, so either button always dismisses
        // the sheet.
        if(v.getId() == deleteButton.getId()) {
            if(listener != null) listener.onDelete(usageEvent);
            dismiss();
        }
        if(v.getId() == editButton.getId()) {
            if(listener != null) listener.onEdit(usageEvent);
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usageEvent = getArguments().getParcelable("usageEventParcelList");
        addictionItem = getArguments().getParcelable("addictionItem");
        // Both arguments are required; a missing one throws IllegalArgumentException while the
        // fragment is being created.
        if(usageEvent == null) throw new IllegalArgumentException("List of events can't be null");
        if(addictionItem == null) throw new IllegalArgumentException("Addiction item can't be null");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet_calendar_event_overview, container, false);
        deleteButton = rootView.findViewById(R.id.btn_deleteItem);
        editButton = rootView.findViewById(R.id.btn_editItem);
        Typeface font = Typeface.createFromAsset( context.getAssets(), "fonts/Roboto-Medium.ttf");
        deleteButton.setTypeface(font);
        editButton.setTypeface(font);
        // Both buttons take the addiction's color as text color rather than as a background tint.
        deleteButton.setTextColor(AddictionHelper.getColor(context, addictionItem.getColor()));
        editButton.setTextColor(AddictionHelper.getColor(context, addictionItem.getColor()));
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        TextView dateText = rootView.findViewById(R.id.tv_date);
        dateText.setText(TimeFormatter.formatDate(getContext(), usageEvent.getTimestamp()));
        spentText = rootView.findViewById(R.id.tv_spentValue);
        TextView commentText = rootView.findViewById(R.id.tv_comment);
        // TextUtils.isEmpty treats null as empty, so a missing comment leaves the comment view as
        // the layout defines it.
        if(!TextUtils.isEmpty(usageEvent.getComment())) {
            commentText.setText(usageEvent.getComment());
        }

        // The type comes from addictionItem, not from the event.
        bindAddictionType(addictionItem.getAddictionType());

        return rootView;
    }
}
