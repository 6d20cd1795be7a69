/*
 * Lets the user set the quit date and time through two chained pickers. A tap on the button opens
 * a date picker preset to the stored quit date. onDateSet then opens a time picker and keeps the
 * picked day in the calendar field. onTimeSet adds the hour and minute, shows the result on the
 * button and stores it in the local Addiction, which the host only receives in onCompleteClicked.
 */
package app.addiction.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.norvelio.quitzilla.R;
import app.addiction.Addiction;
import app.addiction.ui2.CreationStepAdapter;
import app.helpers.AddictionHelper;
import com.stepstone.stepper.StepperLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import utils.TimeFormatter;

import java.util.Calendar;
import java.util.Date;

/**
 * Wizard step for the quit date and time. The picked value is written to the local addiction and
 * passed to the host only in onCompleteClicked().
 */
public class QuitDateFragment extends Fragment implements com.stepstone.stepper.BlockingStep, View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private CreationStepAdapter.CreationDataHost dataManager;
    private Addiction addiction;
    private Context context;
    /**
     * Holds the day picked in onDateSet until onTimeSet completes it; it is reset to null when the
     * time picker is cancelled.
     */
    private Calendar calendar;
    private AppCompatButton quitDateButton;
    private AppCompatImageView addictionIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step_addiction_quit_date, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
    }

    /**
     * Calls callback.goToPrevStep() without saving the addiction.
     */
    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

    @Override
    public com.stepstone.stepper.VerificationError verifyStep() {
        // Null reports the step as valid; no check runs on the quit date.
        return null;
    }

    /**
     * Writes the current addiction, including any newly picked quit date, back to the host before
     * calling callback.complete().
     */
    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        dataManager.setData(addiction);
        callback.complete();
    }

    @Override
    public void onSelected() {
        // Reloading replaces the local Addiction. Because onBackClicked does not save, a quit date
        // picked before going Back and then returning is lost.
        addiction = dataManager.getData();
        quitDateButton.setText(TimeFormatter.formatDateTime(context, addiction.getQuitDate()));
        addictionIcon.setImageDrawable(AddictionHelper.getIcon(context, addiction.getIcon()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CreationStepAdapter.CreationDataHost) {
            dataManager = (CreationStepAdapter.CreationDataHost) context;
        } else {
            throw new IllegalStateException("Activity must implement DataManager interface!");
        }
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == quitDateButton.getId()) {
            // The picker starts on the stored quit date, and setMaxDate with the current day
            // prevents picking a later day.
            Date quitDate = new Date(addiction.getQuitDate());
            Calendar quitCal = Calendar.getInstance();
            quitCal.setTime(quitDate);
            DatePickerDialog datePickerDialog;
            datePickerDialog = DatePickerDialog.newInstance(this,
                    quitCal.get(Calendar.YEAR), quitCal.get(Calendar.MONTH),
                    quitCal.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setMaxDate(Calendar.getInstance());
            datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
            datePickerDialog.show(getActivity().getSupportFragmentManager(), "TAG_datePricker");
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                  int dayOfMonth) {

        Date quitDate = new Date(addiction.getQuitDate());
        Calendar quitTime = Calendar.getInstance();
        quitTime.setTime(quitDate);

        int hour = quitTime.get(Calendar.HOUR_OF_DAY);
        int minute = quitTime.get(Calendar.MINUTE);

        // The time picker starts at the stored quit time's hour and minute and follows the
        // device's 12/24-hour setting.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this,
                hour, minute,
                DateFormat.is24HourFormat(context));
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                calendar = null;
            }
        });
        timePickerDialog.show(getActivity().getSupportFragmentManager(), "TAG_timePicker");

        // Assigned after show() but before any user action, so onTimeSet finds it set when it runs
        // later. getInstance() starts at the current time, and only the year, month and day are
        // replaced here.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute,
                  int second) {

        // Only hour and minute are set, so the seconds and milliseconds stay as they were when the
        // day was picked. The second argument is not used.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        quitDateButton.setText(TimeFormatter.formatDateTime(context, calendar.getTimeInMillis()));
        // Changes only the local Addiction; the host sees it once onCompleteClicked runs.
        addiction.setQuitDate(calendar.getTimeInMillis());
    }

    private void bindViews(View view) {
        quitDateButton = view.findViewById(R.id.btn_quitDate);
        quitDateButton.setOnClickListener(this);
        addictionIcon = view.findViewById(R.id.ic_addictionIcon);
    }
}
