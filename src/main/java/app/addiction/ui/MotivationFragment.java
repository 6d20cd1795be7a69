/*
 * Shows the user's age, computed from a stored birth date, next to a counter of tenths of a second
 * past the last full year, and lists the reason notes of the current addiction. The birth date is
 * picked in a date dialog opened from the prompt button or from the age card's popup menu.
 * onDateSet saves the date in the AddictionTimer store and reruns updateAge, which cancels and
 * restarts the counter. Reasons arrive through a CursorLoader on NoteContract filtered by
 * addiction id, and each finished load builds a fresh ReasonAdapter whose delete and edit
 * callbacks come back here. Tab selections relayed by ActivityOverview can start a new reason.
 */
package app.addiction.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.activities.ActivityOverview;
import com.norvelio.quitzilla.activities.ActivityReasonEdit;
import com.norvelio.quitzilla.views.RecyclerViewEmptySupport;
import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.addiction.Addiction;
import app.addiction.Note;
import app.addiction.ui2.ReasonAdapter;
import utils.AddictionTimer;
import utils.HintCardBuilder;
import contract.NoteContract;
import app.helpers.AddictionHelper;
import app.helpers.ColorUtils;
import app.helpers.DeviceUtils;
import popup.PopupMenuHelper;

public class MotivationFragment extends BaseFragment implements ActivityOverview.TabSelectionListener, View.OnClickListener, DatePickerDialog.OnDateSetListener, PopupMenuHelper.PopupMenuListener, LoaderManager.LoaderCallbacks<Cursor>, ReasonAdapter.ReasonListener {
    private AppCompatImageView birthdayButton;
    private RelativeLayout ageContainer;
    private TextView ageText;
    private TextView ageSecondsText;
    private LinearLayout promptContainer;
    private RecyclerViewEmptySupport reasonsList;
    /**
     * Last note passed to onReasonDelete, kept here so the snackbar's undo click, which runs
     * later, can insert it again.
     */
    private Note reason;
    /**
     * The single age counter; updateAge cancels the old one before creating another, so two
     * counters never write into ageSecondsText at once.
     */
    private CountDownTimer countDownTimer;
    /**
     * Holds the birth date and the hint-dismissal flags; it is assigned in onCreateView and stays
     * null before that.
     */
    private AddictionTimer store;

    public MotivationFragment() {
    }

    /**
     * The Addiction goes into the arguments Bundle under "addictionItem" so it survives the system
     * recreating the fragment through the empty constructor above.
     */
    public static MotivationFragment newInstance(Addiction addictionItem) {
        MotivationFragment fragment = new MotivationFragment();
        Bundle args = new Bundle();
        args.putParcelable("addictionItem", addictionItem);
        fragment.setArguments(args);
        return fragment;
    }

    //Calculate age according to user birthdate
    private int yearsSince(long birthDate) {
        Calendar toDate = Calendar.getInstance();
        Calendar fromDate = Calendar.getInstance();
        fromDate.setTimeInMillis(birthDate);

        // Starts from the difference in calendar years and takes one off if this year's birthday
        // has not come yet. For example, someone born 15 March 2000 and checked on 10 March 2024
        // gets 24; the months match and 10 < 15, so the result is 23.
        int age = toDate.get(Calendar.YEAR) - fromDate.get(Calendar.YEAR);

        // Month and day, not day of the year, so a leap year on one side moves no birthday.
        if (toDate.get(Calendar.MONTH) < fromDate.get(Calendar.MONTH)
                || (toDate.get(Calendar.MONTH) == fromDate.get(Calendar.MONTH)
                && toDate.get(Calendar.DAY_OF_MONTH) < fromDate.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        return age;
    }

    /**
     * Must run after store is set. removeAllViews keeps a repeated call from stacking a second
     * hint card in hintContainer.
     */
    private void bindViews(View view) {
        birthdayButton = view.findViewById(R.id.btn_birthday);
        birthdayButton.setOnClickListener(this);
        ageContainer = view.findViewById(R.id.containerAge);
        ageContainer.setOnClickListener(this);
        promptContainer = view.findViewById(R.id.containerPrompt);
        ageText = view.findViewById(R.id.tv_age);
        ageSecondsText = view.findViewById(R.id.tv_ageSeconds);

        if (store.isReasonsHintVisible()) {
            FrameLayout hintContainer = view.findViewById(R.id.hintContainer);
            hintContainer.setVisibility(View.VISIBLE);
            hintContainer.removeAllViews();
            hintContainer.addView(new HintCardBuilder(context)
                    .setLayout(R.layout.hint_card_template)
                    .setColor(getHintColor())
                    .setText(R.string.hint_reasons_toQuit)
                    .setListener(this)
                    .build());
        }
    }

    private void updateAge() {
        // A birth date of 0 means none is set yet, so the prompt with the tinted button is
        // shown instead of the age.
        if (store.getBirthDate() == 0) {
            promptContainer.setVisibility(View.VISIBLE);
            //adjust the tint for certain icons
            ColorUtils.tintDrawable(birthdayButton.getDrawable(), AddictionHelper.getColor(context, addictionItem.getColor()));
        } else {
            // Both containers are set explicitly, so a date chosen from the prompt swaps the
            // prompt for the age card without inflating a new view.
            ageContainer.setVisibility(View.VISIBLE);
            promptContainer.setVisibility(View.GONE);

            final long birthDate = store.getBirthDate();
            final int years = yearsSince(birthDate);
            // The whole years are fixed when the counter starts, and every tick below subtracts
            // them again.
            ageText.setText(String.valueOf(years));


            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Runs for one hour and ticks every 100 ms. onFinish is empty, so the tenths stop
            // changing after that hour until updateAge runs again.
            countDownTimer = new CountDownTimer(TimeUnit.HOURS.toMillis(1), 100) {
                public void onTick(long millisUntilFinished) {
                    // tenths of a second past the last full year of age
                    final long millisPastBirthday = System.currentTimeMillis() - birthDate - years * 1000L * 60l * 60l * 24l * 365l;
                    // Each subtracted year counts as 365 days; dividing by 100 gives tenths, so
                    // 12,345 ms shows as 123.
                    ageSecondsText.setText(String.valueOf(millisPastBirthday / 100));
                }

                public void onFinish() {
                }
            }.start();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        // Calendar.getInstance starts at the current moment, so only year, month and day are
        // replaced and the time of day is the moment the date was set. The month stays zero-based,
        // as Calendar expects.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        store.setBirthDate(cal.getTimeInMillis());
        // Refreshes the card at once and restarts the counter from the new date.
        updateAge();
    }

    @Override
    public void onClick(View v) {
        // Three separate ifs compare the clicked view's id, so this one handler serves the age
        // card, the birthday button and the hint card's got-it button.
        if (v.getId() == ageContainer.getId()) {
            new PopupMenuHelper(context, this).show(ageContainer, R.menu.menu_card_birthdate);
        }
        if (v.getId() == birthdayButton.getId()) {
            // The dialog opens on the date eighteen years before today, showing the year picker
            // first. The cast requires the host to be an AppCompatActivity, because the dialog is
            // shown through its fragment manager.
            Calendar maxDate = Calendar.getInstance();
            maxDate.add(Calendar.YEAR,-18);
            DatePickerDialog dpd = DatePickerDialog.newInstance(this,
                    maxDate.get(Calendar.YEAR),
                    maxDate.get(Calendar.MONTH),
                    maxDate.get(Calendar.DAY_OF_MONTH)
            );
            dpd.showYearPickerFirst(true);
            dpd.show(((AppCompatActivity) context).getSupportFragmentManager(), "TAG_datePricker");
        }
        // The hint card was built with this fragment as its listener. Its got-it click hides
        // hintContainer and records the dismissal through setReasonsHintDismissed.
        if (v.getId() == R.id.tv_gotIt) {
            // getView is null once the view is destroyed, so a late click changes nothing.
            if (getView() != null) {
                getView().findViewById(R.id.hintContainer).setVisibility(View.GONE);
                store.setReasonsHintDismissed(true);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Opens the same date dialog as the birthday button, but on the stored birth date when one
        // is set. A stored 0 falls back to eighteen years before today.
        if (item.getItemId() == R.id.menu_popup_changeDate) {
            Calendar maxDate = Calendar.getInstance();
            if (store.getBirthDate() == 0) {
                maxDate.add(Calendar.YEAR,-18);
            } else {
                maxDate.setTimeInMillis(store.getBirthDate());
            }
            DatePickerDialog dpd = DatePickerDialog.newInstance(this,
                    maxDate.get(Calendar.YEAR),
                    maxDate.get(Calendar.MONTH),
                    maxDate.get(Calendar.DAY_OF_MONTH)
            );
            dpd.showYearPickerFirst(true);
            dpd.show(((AppCompatActivity) context).getSupportFragmentManager(), "TAG_datePricker");
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader with id 41 creates the reasons loader on the first resume and reuses it
        // afterwards, so later resumes redeliver its data instead of starting a new loader.
        getLoaderManager().initLoader(41, null, this);
    }

    @Override
    public void onDestroyView() {
        // The counter writes into this view; onCreateView starts it again through updateAge.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers as a tab listener only when the host is an ActivityOverview.
        if (context instanceof ActivityOverview) {
            ((ActivityOverview) context).addListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_motivation, container, false);

        // The store must exist before bindViews and updateAge, because both read it.
        store = new AddictionTimer(context);

        bindViews(view);
        updateAge();

        reasonsList = view.findViewById(R.id.recyclerReasons);
        reasonsList.setNestedScrollingEnabled(false);
        reasonsList.setHasFixedSize(false);


        LinearLayoutManager layoutManager;
        // Landscape tablets get two columns. GridLayoutManager extends LinearLayoutManager, so one
        // variable can hold either.
        if (DeviceUtils.isTablet(context) && DeviceUtils.isLandscape(context)) {
            layoutManager = new GridLayoutManager(context, 2);
        } else {
            layoutManager = new LinearLayoutManager(context);
        }
        reasonsList.setLayoutManager(layoutManager);

        // The empty view stands in while the list has no items; no adapter is set until the loader
        // delivers data.
        reasonsList.setEmptyView(view.findViewById(R.id.emptyViewReasons));
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = new CursorLoader(context);
        cursorLoader.setUri(NoteContract.CONTENT_URI);
        // The addiction id is bound to the placeholder as a selection argument, which limits the
        // query to this addiction's notes.
        String selection = "addictionId = ?";
        String[] selectionArgs = {String.valueOf(addictionItem.getId())};
        cursorLoader.setSelection(selection);
        cursorLoader.setSelectionArgs(selectionArgs);
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        populateReasons(loader, data);
    }

    public void populateReasons(Loader<Cursor> loader, Cursor data) {
        // Every load builds a new ReasonAdapter over the whole list, tinted with the addiction's
        // colour, instead of updating the old one.
        List<Note> reasons = Note.NoteTable.readAll(data);
        ReasonAdapter adapter;
        adapter = new ReasonAdapter(
                context, reasons, this, addictionItem.getColor()
        );
        reasonsList.setAdapter(adapter);
    }

    @Override
    public void onReasonDelete(final Note note) {
        reason = note;
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(R.id.coordinator), R.string.msg_item_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.button_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Note.NoteTable.insertNote(context, reason);
                    }
                });

        // The row is deleted right after the snackbar appears, not when it closes. Undo inserts
        // the kept note again.
        snackbar.show();
        Note.NoteTable.deleteById(context, note.getId());
    }

    @Override
    public void onReasonEdit(Note note) {
        // Editing is handed to ActivityReasonEdit with the note and addiction id; nothing here
        // writes the change.
        ActivityReasonEdit.Launcher.startEdit(context, note, addictionItem.getId());
    }

    @Override
    public void onTabSelected(int tabId) {
        // The tab that starts a new reason depends on the addiction type: tab 1 for type 503, tab
        // 2 for any other type. Every other tab is ignored here.
        switch (addictionItem.getAddictionType()) {
            case 503:
                if (tabId == 1) {
                    ActivityReasonEdit.Launcher.startNew(context, addictionItem.getId());
                }
                break;
            default:
                if (tabId == 2) {
                    ActivityReasonEdit.Launcher.startNew(context, addictionItem.getId());
                }
                break;
        }
    }

}
