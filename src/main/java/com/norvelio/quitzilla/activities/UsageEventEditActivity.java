/*
 * Shows one spending record's time, amount and comment for editing, then saves a new Spending
 * built from the inputs through Spending.SpendingStore. A tap on the time opens a time picker
 * whose onTimeSet rewrites usageEvent's timestamp in place. buildEvent later copies that
 * timestamp, so the shown time and the saved time stay in step. The info button puts a hint card
 * in hintContainer, and a tap on the got-it view hides it. After a save, a counter widget update
 * is queued, inserts log an analytics event, and ad handling runs as the activity finishes.
 */
package com.norvelio.quitzilla.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.ads.AdInterstitial;
import com.norvelio.quitzilla.workers.WorkerWidgetCounterUpdate;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import ads.AdManager;
import app.addiction.Addiction;
import app.addiction.Spending;
import app.helpers.AddictionHelper;
import utils.DecimalFormats;
import utils.HintCardBuilder;

import java.util.Calendar;
import java.util.Date;

/**
 * Edits a Spending that both launchers pass in "itemIdExtra": 604 updates it, 603 inserts it.
 * Timestamp date, addiction id and id carry over from that record. Only the time of day, spending
 * and comment can change.
 */
public class UsageEventEditActivity extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    private TextView timeView;
    private EditText spendingInput;
    private EditText commentInput;
    private Spending usageEvent;
    private TextInputLayout spendingLayout;
    private AppCompatImageView infoButton;

    /**
     * Passed to AddictionHelper.getColor for the time text and the hint card tint; falls back to
     * 1001 when the extra is missing.
     */
    private int accentColor;

    private AdInterstitial adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_event_edit);

        //throw when no intention in intent
        if (!getIntent().hasExtra("launchIntention"))
            throw new IllegalArgumentException("Who the fuck launched this activity without KEY_INTENTION");


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_action_navigation_close);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // Any launchIntention other than 604 or 603 leaves the title unchanged.
        if (getIntent().getIntExtra("launchIntention", 0) == 604) {
            getSupportActionBar().setTitle(getString(R.string.title_history_item_edit));
        }
        if (getIntent().getIntExtra("launchIntention", 0) == 603) {
            getSupportActionBar().setTitle(getString(R.string.title_history_item_add));
        }

        // Required: showEvent and buildEvent read it directly, so a missing extra fails with
        // NullPointerException.
        usageEvent = getIntent().getParcelableExtra("itemIdExtra");
        accentColor = getIntent().getIntExtra("addictionAccentColor", 1001);

        initViews();
        // initViews must run first, because showEvent writes into the views it finds.
        showEvent(usageEvent);

        //keyboard hidden at start and does not resize layout
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setSoftInputMode replaces the whole mode, so this call's combination of hidden keyboard
        // and pan is the one that applies.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //init ads
        adsManager = new AdInterstitial(this, this);
        adsManager.loadAd(isPremium());
        if (!isPremium()) adsManager.showInterstitial(false);

    }


    private void showEvent(Spending event) {
        // Only the time of day is shown, because the date of the record cannot be changed here.
        timeView.setText(DateUtils.formatDateTime(this, event.getTimestamp(), DateUtils.FORMAT_SHOW_TIME));
        timeView.setTextColor(AddictionHelper.getColor(this, accentColor));
        // Formatted with DecimalFormats, and buildEvent reads it back with
        // DecimalFormats.parseValue.
        spendingInput.setText(DecimalFormats.format(event.getMoneySpent()));
        commentInput.setText(event.getComment());
    }

    private void initViews() {
        timeView = findViewById(R.id.tv_usageTime);
        timeView.setOnClickListener(this);
        spendingInput = findViewById(R.id.et_spending);
        commentInput = findViewById(R.id.et_comment);
        spendingLayout = findViewById(R.id.inputLayout_spending);
        infoButton = findViewById(R.id.btn_info);
        infoButton.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_savable, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_popup_save) {

            // An empty spending field blocks saving and shows the error on the input layout. Any
            // non-empty text goes to DecimalFormats.parseValue.
            if (validateSpending()) {
                if (getIntent().getIntExtra("launchIntention", 0) == 604) {
                    Spending.SpendingStore.update(getApplicationContext(), buildEvent());
                }
                if (getIntent().getIntExtra("launchIntention", 0) == 603) {
                    Spending.SpendingStore.insert(getApplicationContext(), buildEvent());
                    Bundle params = new Bundle();
                    // The analytics value is the name AddictionHelper derives from the icon of the
                    // addiction looked up by the record's addictionId.
                    params.putString("addiction",
                            AddictionHelper.getAddictionName(this, Addiction.AddictionTable.getAddiction(this, usageEvent.getAddictionId()).getIcon()));
                    FirebaseAnalytics.getInstance(this).logEvent("addiction_timer_reset", params);
                }

                // The counter widget's update is asked after both insert and update.
                WorkerWidgetCounterUpdate.startOneTimeWork(this);
                setResult(RESULT_OK);
                finish();
                // finish() only marks the activity to close, so the interstitial still comes.
                AdManager.onActivityFinish(this, isPremium());
            }

        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private boolean validateSpending() {
        boolean result = false;
        String errorText = getString(R.string.errorMassage_editText_validation);
        // Clears the previous error first, so a corrected field loses its message on the next
        // save.
        spendingLayout.setError(null);

        if (TextUtils.isEmpty(spendingInput.getText())) {
            spendingLayout.setErrorEnabled(true);
            spendingLayout.setError(errorText);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private Spending buildEvent() {
        Spending result = new Spending();
        // Takes usageEvent's timestamp, which already includes any time picked in onTimeSet.
        result.setTimestamp(usageEvent.getTimestamp());
        result.setMoneySpent(DecimalFormats.parseValue(spendingInput));
        // The screen edits money only; a time spent on the record is kept.
        result.setTimeSpent(usageEvent.getTimeSpent());
        result.setAddictionId(usageEvent.getAddictionId());
        result.setComment(commentInput.getText().toString());
        // The id is copied in both modes, so an insert carries the id of the record it was given.
        result.setId(usageEvent.getId());
        return result;
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The date comes from the current timestamp and only the time changes. For example, a
        // record at 14:20 with 09:05:00 picked becomes the same day at 09:05:00 in the device time
        // zone.
        final Date prevDate = new Date(usageEvent.getTimestamp());
        final Calendar prevCal = Calendar.getInstance();
        prevCal.setTime(prevDate);
        final int year = prevCal.get(Calendar.YEAR);
        final int month = prevCal.get(Calendar.MONTH);
        final int dayOfMonth = prevCal.get(Calendar.DAY_OF_MONTH);

        Calendar newCalendar = Calendar.getInstance();
        newCalendar.set(Calendar.YEAR, year);
        newCalendar.set(Calendar.MONTH, month);
        newCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        newCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        newCalendar.set(Calendar.MINUTE, minute);
        // Milliseconds are not set, so they keep the value from Calendar.getInstance() at the
        // moment of picking.
        newCalendar.set(Calendar.SECOND, second);

        // Updating usageEvent in place is how the picked time reaches buildEvent and the next
        // picker's start values.
        usageEvent.setTimestamp(newCalendar.getTimeInMillis());
        timeView.setText(DateUtils.formatDateTime(this, usageEvent.getTimestamp(), DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == infoButton.getId()) {
            FrameLayout hintContainer = findViewById(R.id.hintContainer);
            hintContainer.setVisibility(View.VISIBLE);
            // Cleared before adding, so repeated taps on the info button still show one card.
            hintContainer.removeAllViews();
            View hintCard = new HintCardBuilder(this)
                    .setLayout(R.layout.hint_card_template)
                    .setTint(AddictionHelper.getColor(this, accentColor))
                    .setText(R.string.hint_money_spent)
                    .setOnClickListener(this)
                    .build();
            hintContainer.addView(hintCard);
        }
        // The card is built with this activity as its click listener, and a click on the tv_gotIt
        // view hides the whole container.
        if (view.getId() == R.id.tv_gotIt) {
            findViewById(R.id.hintContainer).setVisibility(View.GONE);
        }

        if (view.getId() == timeView.getId()) {
            final Date prevDate = new Date(usageEvent.getTimestamp());
            final Calendar prevCal = Calendar.getInstance();
            prevCal.setTime(prevDate);
            final int hour = prevCal.get(Calendar.HOUR_OF_DAY);
            final int minute = prevCal.get(Calendar.MINUTE);

            // The picker opens at the record's hour and minute and follows the device's 24-hour
            // setting; onTimeSet receives the seconds.
            TimePickerDialog dialog = TimePickerDialog.newInstance(
                    this,
                    hour,
                    minute,
                    DateFormat.is24HourFormat(this));
            dialog.show(getSupportFragmentManager(), "TAG_timePicker");
        }
    }

    public static class Launcher {

        /**
         * Edit mode: on save the passed record is updated under its own id.
         */
        public static void start(Context mContext, Spending quitRecord, int accentColor) {
            Intent intent = new Intent(mContext, UsageEventEditActivity.class);
            intent.putExtra("launchIntention", 604);
            intent.putExtra("itemIdExtra", quitRecord);
            intent.putExtra("addictionAccentColor", accentColor);
            mContext.startActivity(intent);
        }

        /**
         * Add mode: the passed record, with its timestamp, addiction id and id, is the template
         * that gets inserted.
         */
        public static void startAdd(Context mContext, Spending quitRecord, int accentColor) {
            Intent intent = new Intent(mContext, UsageEventEditActivity.class);
            intent.putExtra("launchIntention", 603);
            intent.putExtra("itemIdExtra", quitRecord);
            intent.putExtra("addictionAccentColor", accentColor);
            mContext.startActivity(intent);
        }
    }
}
