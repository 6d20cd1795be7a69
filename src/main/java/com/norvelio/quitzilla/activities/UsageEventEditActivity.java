package com.norvelio.quitzilla.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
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

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.f.HintCardBuilder;
import com.norvelio.quitzilla.f.MoneyFormatter;
import com.norvelio.quitzilla.g.Addiction;
import com.norvelio.quitzilla.g.QuitRecord;
import com.norvelio.quitzilla.i.AdsManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Edits a QuitRecord that both launchers pass in "itemIdExtra": 604 updates it, 603 inserts it.
 * Timestamp date, addiction id and id carry over from that record. Only the time of day, spending
 * and comment can change.
 */
public class UsageEventEditActivity extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    private TextView timeView;
    private EditText spendingInput;
    private EditText commentInput;
    private QuitRecord usageEvent;
    private TextInputLayout spendingLayout;
    private AppCompatImageView infoButton;

    private int accentColor;

    private AdsManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_event_edit);

        //throw when no intention in intent
        if (!getIntent().hasExtra("launchIntention"))
            throw new IllegalArgumentException("Who the fuck launched this activity without KEY_INTENTION");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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

        if (getIntent().getIntExtra("launchIntention", 0) == 604) {
            getSupportActionBar().setTitle(getString(R.string.title_history_item_edit));
        }
        if (getIntent().getIntExtra("launchIntention", 0) == 603) {
            getSupportActionBar().setTitle(getString(R.string.title_history_item_add));
        }

        // Both launchers put this extra, so usageEvent is present in add mode too.
        usageEvent = getIntent().getParcelableExtra("itemIdExtra");
        // 1001 is used when the extra is missing.
        accentColor = getIntent().getIntExtra("addictionAccentColor", 1001);

        initViews();
        showEvent(usageEvent);

        //keyboard hidden at start and does not resize layout
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //init ads
        adsManager = new AdsManager(this);
        if (!isPremium()) adsManager.showInterstitial();

    }


    private void showEvent(QuitRecord event) {
        // Only the time of day is shown, not the date.
        timeView.setText(DateUtils.formatDateTime(this, event.getTimestamp(), DateUtils.FORMAT_SHOW_TIME));
        timeView.setTextColor(Addiction.AddictionIcon.getAccentColor(this, accentColor));
        spendingInput.setText(MoneyFormatter.format(event.getSpending()));
        commentInput.setText(event.getComment());
    }

    private void initViews() {
        timeView = (TextView) findViewById(R.id.tv_usageTime);
        timeView.setOnClickListener(this);
        spendingInput = (EditText) findViewById(R.id.et_spending);
        commentInput = (EditText) findViewById(R.id.et_comment);
        spendingLayout = (TextInputLayout) findViewById(R.id.inputLayout_spending);
        infoButton = (AppCompatImageView) findViewById(R.id.btn_info);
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
            // non-empty text goes to MoneyFormatter.parse.
            if (validateSpending()) {
                if (getIntent().getIntExtra("launchIntention", 0) == 604) {
                    QuitRecord.QuitRecordRepository.update(getApplicationContext(), buildEvent());
                }
                // Add mode also logs an analytics event with the addiction name, loaded by the
                // record's addiction id.
                if (getIntent().getIntExtra("launchIntention", 0) == 603) {
                    QuitRecord.QuitRecordRepository.insert(getApplicationContext(), buildEvent());
                    Bundle params = new Bundle();
                    params.putString("addiction",
                            Addiction.AddictionIcon.getName(Addiction.AddictionRepository.get(this, usageEvent.getAddictionId()).load()));
                    FirebaseAnalytics.getInstance(this).logEvent("addiction_timer_reset", params);
                }

                // The widget update broadcast is sent after both insert and update.
                sendBroadcast(new Intent().setAction("com.norvelio.quitzilla.app.ACTION_MY_WIDGET_UPDATE_COUNTER"));
                setResult(RESULT_OK);
                finish();
                // finish() only marks the activity to close, so the interstitial is still
                // scheduled.
                if (!isPremium()) adsManager.scheduleInterstitial(true);
            }

        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private boolean validateSpending() {
        boolean result = false;
        String errorText = getString(R.string.errorMassage_editText_validation);
        // The previous error is cleared on every check, so it disappears once the field is filled.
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

    private QuitRecord buildEvent() {
        QuitRecord result = new QuitRecord();
        // usageEvent's timestamp is changed by onTimeSet, so the picked time is what gets saved.
        result.setTimestamp(usageEvent.getTimestamp());
        result.setSpending(MoneyFormatter.parse(spendingInput));
        result.setAddictionId(usageEvent.getAddictionId());
        result.setComment(commentInput.getText().toString());
        // The id is copied in both modes. In add mode it is whatever id the launcher's record
        // carries.
        result.setId(usageEvent.getId());
        return result;
    }

    /**
     * Keeps the calendar date of the record's timestamp and replaces only hour, minute and second.
     * Milliseconds come from the current clock, since getInstance starts at now. Example: a record
     * at 22:10 on some day, with 07:30:00 picked, becomes 07:30:00 on that same day, earlier than
     * before, with no rollover.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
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
        newCalendar.set(Calendar.SECOND, second);

        usageEvent.setTimestamp(newCalendar.getTimeInMillis());
        timeView.setText(DateUtils.formatDateTime(this, usageEvent.getTimestamp(), DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    public void onClick(View view) {

        // The hint card is rebuilt on every tap; removeAllViews keeps cards from stacking. The
        // card's click listener is this activity, so its tv_gotIt click is handled below.
        if (view.getId() == infoButton.getId()) {
            FrameLayout hintContainer = (FrameLayout) findViewById(R.id.hintContainer);
            hintContainer.setVisibility(View.VISIBLE);
            hintContainer.removeAllViews();
            View hintCard = new HintCardBuilder(this)
                    .setLayout(R.layout.hint_card_template)
                    .setTint(Addiction.AddictionIcon.getAccentColor(this, accentColor))
                    .setText(R.string.hint_money_spent)
                    .setOnClickListener(this)
                    .build();
            hintContainer.addView(hintCard);
        }
        if (view.getId() == R.id.tv_gotIt) {
            findViewById(R.id.hintContainer).setVisibility(View.GONE);
        }

        // The picker opens at the record's current hour and minute and follows the system
        // 12/24-hour setting. The picked values arrive in onTimeSet.
        if (view.getId() == timeView.getId()) {
            final Date prevDate = new Date(usageEvent.getTimestamp());
            final Calendar prevCal = Calendar.getInstance();
            prevCal.setTime(prevDate);
            final int hour = prevCal.get(Calendar.HOUR_OF_DAY);
            final int minute = prevCal.get(Calendar.MINUTE);

            TimePickerDialog dialog = TimePickerDialog.newInstance(
                    this,
                    hour,
                    minute,
                    DateFormat.is24HourFormat(this));
            dialog.show(getFragmentManager(), "TAG_timePicker");
        }
    }

    public static class Launcher {

        public static void start(Context mContext, QuitRecord quitRecord, int accentColor) {
            // Despite its name, start() opens edit mode (604); startAdd() opens add mode (603).
            Intent intent = new Intent(mContext, UsageEventEditActivity.class);
            intent.putExtra("launchIntention", 604);
            intent.putExtra("itemIdExtra", quitRecord);
            intent.putExtra("addictionAccentColor", accentColor);
            mContext.startActivity(intent);
        }

        public static void startAdd(Context mContext, QuitRecord quitRecord, int accentColor) {
            Intent intent = new Intent(mContext, UsageEventEditActivity.class);
            intent.putExtra("launchIntention", 603);
            intent.putExtra("itemIdExtra", quitRecord);
            intent.putExtra("addictionAccentColor", accentColor);
            mContext.startActivity(intent);
        }
    }
}
