/*
 * Lets the user add or edit one usage record (a Spending) of an addiction; the launch intention
 * extra decides which: 603 adds and 604 edits. onCreate reads the Spending and the Addiction from
 * the Intent, and initViews then shows only the inputs that fit the addiction type: an amount
 * field for 501, hour and minute steppers for 502, and neither for 503. The time picker rewrites
 * the time of day inside the item field's timestamp, and buildItem copies that field when saving.
 * Saving checks the input, writes through Spending.SpendingStore, schedules a widget refresh and
 * posts three update events on the EventBus.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.ads.AdBanner;
import com.norvelio.quitzilla.workers.WorkerWidgetCounterUpdate;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import ads.AdsInitializer;
import events.UiUpdateEvent;
import events.UpdateStatisticEvent;
import app.helpers.AddictionHelper;
import app.helpers.Animations;
import app.helpers.ColorUtils;
import app.addiction.Addiction;
import app.addiction.Spending;
import utils.DecimalFormats;
import utils.HintCardBuilder;
import utils.TimeFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

public class ActivityUsageEventEdit extends BaseActivity implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    /**
     * Holds the record passed in the Intent; onTimeSet changes its timestamp in place, and
     * buildItem copies its id, addiction id and timestamp into the saved object.
     */
    private Spending item;
    /**
     * Its addiction type (501, 502 or 503) decides which views initViews binds and how
     * isInputValid and buildItem behave; its color gives the accent tint.
     */
    private Addiction addictionItem;

    private TextView tvUsageTime;

    /**
     * Bound only for type 501 and null for the other types.
     */
    private EditText etSpending;
    private EditText etComment;
    private TextInputLayout inputLayoutSpending;

    /**
     * Bound only for type 502; adjustCounter reads the ids of both, so it works only for that
     * type.
     */
    private TextView tvHours;
    private TextView tvMinutes;

    /**
     * Set only for type 502, which is why onClick null-checks each button before comparing ids.
     */
    private AppCompatImageView btnPlusHours;
    private AppCompatImageView btnMinusHours;
    private AppCompatImageView btnPlusMinutes;
    private AppCompatImageView btnMinusMinutes;

    private AppCompatImageView btnInfo;

    /**
     * Both starters build the same Intent and differ only in the intention code: 603 for add, 604
     * for edit. onCreate uses the code to pick the title and onOptionsItemSelected uses it to
     * choose insert or update.
     */
    public static abstract class Launcher {

        public static void startAddActivity(Context context, Spending item, Addiction addiction) {
            Intent intent = new Intent(context, ActivityUsageEventEdit.class);
            intent.putExtra("launchIntention", 603);
            intent.putExtra("itemIdExtra", item);
            intent.putExtra("addictionItem", addiction);
            context.startActivity(intent);
        }

        public static void startEditActivity(Context context, Spending item, Addiction addiction) {
            Intent intent = new Intent(context, ActivityUsageEventEdit.class);
            intent.putExtra("launchIntention", 604);
            intent.putExtra("itemIdExtra", item);
            intent.putExtra("addictionItem", addiction);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_event_edit);

        // Without this extra neither the title nor the save branch would apply, so launching
        // without it fails at once.
        if (!getIntent().hasExtra("launchIntention")) {
            throw new IllegalArgumentException(
                    "Activity can't be launched without KEY_INTENTION");
        }

        // Setup the toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            myToolbar.setNavigationIcon(R.drawable.ic_action_navigation_close);
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // An intention other than 604 or 603 keeps the default title.
        if (getIntent().getIntExtra("launchIntention", 0) == 604) {
            getSupportActionBar().setTitle(getString(R.string.label_screen_item_edit));
        }
        if (getIntent().getIntExtra("launchIntention", 0) == 603) {
            getSupportActionBar().setTitle(getString(R.string.label_screen_item_add));
        }

        item = getIntent().getParcelableExtra("itemIdExtra");
        addictionItem = getIntent().getParcelableExtra("addictionItem");
        // initViews reads addictionItem, so both extras must be read before this call.
        initViews(item);
        // Pan the window so the focused field stays visible above the keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Banner
        AdsInitializer.INSTANCE.runWhenReady(this, this::loadAdBanner);
    }

    private void initViews(Spending mItemToEdit) {
        TextView tvSpentQuestion = findViewById(R.id.tv_spentQuestion);

        int accentColor = AddictionHelper.getColor(this, addictionItem.getColor());

        // Any type other than the three listed throws; isInputValid and buildItem switch on the
        // same three codes.
        switch (addictionItem.getAddictionType()) {
            case 501: // money
                findViewById(R.id.spentTimeContainer).setVisibility(View.GONE);

                etSpending = findViewById(R.id.et_spending);
                ColorUtils.tintEditText(etSpending, accentColor);

                inputLayoutSpending = findViewById(R.id.inputLayout_spending);
                // A zero amount shows an empty, focused field instead of a 0, so the user types
                // over nothing.
                if (mItemToEdit.getMoneySpent() == 0d) {
                    inputLayoutSpending.requestFocus();
                    etSpending.setText("");
                } else {
                    etSpending.setText(DecimalFormats.format(mItemToEdit.getMoneySpent()));
                }

                tvSpentQuestion.setText(R.string.label_spent_question_money);
                tvSpentQuestion.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_money_wasted_gray_24dp), null, null, null);
                break;
            case 502: // time

                tvHours = findViewById(R.id.tv_hours);
                tvMinutes = findViewById(R.id.tv_minutes);

                btnMinusHours = findViewById(R.id.btn_MinusHours);
                btnMinusHours.setOnClickListener(this);
                ColorUtils.tintImage(btnMinusHours, accentColor);
                btnPlusHours = findViewById(R.id.btn_PlusHours);
                btnPlusHours.setOnClickListener(this);
                ColorUtils.tintImage(btnPlusHours, accentColor);
                btnMinusMinutes = findViewById(R.id.btn_MinusMinutes);
                btnMinusMinutes.setOnClickListener(this);
                ColorUtils.tintImage(btnMinusMinutes, accentColor);
                btnPlusMinutes = findViewById(R.id.btn_PlusMinutes);
                btnPlusMinutes.setOnClickListener(this);
                ColorUtils.tintImage(btnPlusMinutes, accentColor);

                // Index 0 fills the hours counter and index 1 the minutes counter; buildItem later
                // turns these two counters back into milliseconds.
                tvHours.setText(String.valueOf(TimeFormatter.toHoursAndMinutes(mItemToEdit.getTimeSpent())[0]));
                tvMinutes.setText(String.valueOf(TimeFormatter.toHoursAndMinutes(mItemToEdit.getTimeSpent())[1]));

                tvSpentQuestion.setText(R.string.label_spent_question_time);
                tvSpentQuestion.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_time_wasted_gray_24dp), null, null, null);

                findViewById(R.id.inputLayout_spending).setVisibility(View.GONE);
                break;
            // Type 503 records no amount, so only the time of use and the comment stay editable.
            case 503:
                findViewById(R.id.spentAllValuesContainer).setVisibility(View.GONE);
                break;
            default:
                throw new IllegalStateException("Addiction constant doesn't match");
        }

        tvUsageTime = findViewById(R.id.tv_usageTime);
        tvUsageTime.setOnClickListener(this);
        // Only the time of day is shown; the date part of the timestamp cannot be changed on this
        // screen.
        tvUsageTime.setText(DateUtils.formatDateTime(this, mItemToEdit.getTimestamp(), DateUtils.FORMAT_SHOW_TIME));
        tvUsageTime.setTextColor(accentColor);

        etComment = findViewById(R.id.et_comment);
        etComment.setText(mItemToEdit.getComment());

        btnInfo = findViewById(R.id.btn_info);
        btnInfo.setOnClickListener(this);
    }

    /**
     * Returns Unit so it can be handed to runWhenReady as a Kotlin function; the premium flag is
     * passed to loadAd.
     */
    private Unit loadAdBanner() {
        AdBanner adBanner = new AdBanner(ActivityUsageEventEdit.this, "QSqAO8D", false, this);
        FrameLayout adContainer = findViewById(R.id.adContainer);
        adBanner.loadAd(adContainer, isPremium());
        return Unit.INSTANCE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_item_savable, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_popup_save) {
            //Validate the entered values
            if (isInputValid()) {
                // Update keeps the record id that buildItem copies from item; insert stores a new
                // row built the same way.
                if (getIntent().getIntExtra("launchIntention", 0) == 604) {
                    Spending.SpendingStore.update(getApplicationContext(), buildItem());
                }
                if (getIntent().getIntExtra("launchIntention", 0) == 603) {
                    // Only adding a usage logs the addiction_timer_reset analytics event.
                    Spending.SpendingStore.insert(getApplicationContext(), buildItem());

                    // Firebase event
                    FirebaseAnalytics.getInstance(this)
                            .logEvent("addiction_timer_reset", null);
                }
                WorkerWidgetCounterUpdate.startOneTimeWork(this);
                // finish() only schedules teardown, so the event posts after it still run.
                setResult(RESULT_OK);
                finish();
                EventBus.getDefault().post(new UpdateStatisticEvent());
                EventBus.getDefault().post(new UiUpdateEvent());
                EventBus.getDefault().post(new app.events.TimerUpdateEvent());
            }
            // The save click counts as handled even when the check fails, so the screen stays open
            // with its error feedback.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false and gives visible feedback: an error on the amount field for 501, a shake of
     * the time row for 502. Type 503 always passes.
     */
    private boolean isInputValid() {
        switch (addictionItem.getAddictionType()) {
            case 501: // money
                // A lone "." is not empty but holds no number, so it is rejected here; negative
                // amounts fail, and zero passes.
                if (TextUtils.isEmpty(etSpending.getText())
                        || etSpending.getText().toString().equals(".")
                        || DecimalFormats.parseValue(etSpending) < 0) {

                    //Get error message
                    String error = getString(R.string.msg_validation_error);
                    inputLayoutSpending.setError(null);
                    inputLayoutSpending.setErrorEnabled(true);
                    inputLayoutSpending.setError(error);

                    return false;
                }
                return true;

            case 502: // time
                // Fails only when both counters are zero, so 0 h 5 min or 1 h 0 min are accepted.
                if (DecimalFormats.parseValue(tvHours) <= 0 &&
                        DecimalFormats.parseValue(tvMinutes) <= 0) {
                    LinearLayout timerContainer = findViewById(R.id.spentTimeContainer);
                    Animations.shake(timerContainer);
                    return false;
                }
                return true;

            case 503:
                return true;

            default:
                throw new IllegalStateException("Addiction constant doesn't match");
        }
    }

    /**
     * If save button pressed assign entered values to one Spending object and return it
     *
     * @return entered item
     */
    private Spending buildItem() {
        // A new Spending is filled instead of changing item; the timestamp copied here already
        // holds any time picked in onTimeSet.
        Spending tempItem = new Spending();
        //Assign the existing timestamp
        tempItem.setTimestamp(item.getTimestamp());
        //Assign ID of the addiction
        tempItem.setAddictionId(item.getAddictionId());

        tempItem.setComment(etComment.getText().toString());
        tempItem.setId(item.getId());


        switch (addictionItem.getAddictionType()) {
            case 501: // money
                tempItem.setMoneySpent(DecimalFormats.parseValue(etSpending));
                return tempItem;
            case 502: // time
                long spendingTime;

                int hours = (int) DecimalFormats.parseValue(tvHours);
                int minutes = (int) DecimalFormats.parseValue(tvMinutes);

                // Example: 2 hours and 15 minutes give 7,200,000 + 900,000 = 8,100,000 ms.
                spendingTime = TimeUnit.HOURS.toMillis(hours) +
                        TimeUnit.MINUTES.toMillis(minutes);
                tempItem.setTimeSpent(spendingTime);
                return tempItem;
            // Type 503 saves only the shared fields and the comment.
            case 503:
                return tempItem;
            default:
                throw new IllegalStateException("Addiction constant doesn't match");
        }
    }

    /**
     * Keeps the year, month and day of the stored timestamp and replaces the time of day with the
     * picked one. For example, a record at 21:40 that is set to 07:15:00 becomes 07:15 on the same
     * day.
     */
    @Override
    public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute, int second) {
        //Extract the date of the edited item
        Date oldTime = new Date(item.getTimestamp());
        Calendar oldDateTime = Calendar.getInstance();
        oldDateTime.setTime(oldTime);
        int oldYear = oldDateTime.get(Calendar.YEAR);
        int oldMonth = oldDateTime.get(Calendar.MONTH);
        int oldDay = oldDateTime.get(Calendar.DAY_OF_MONTH);
        //Get the set time
        Calendar newDateTime = Calendar.getInstance();
        newDateTime.set(Calendar.YEAR, oldYear);
        newDateTime.set(Calendar.MONTH, oldMonth);
        newDateTime.set(Calendar.DAY_OF_MONTH, oldDay);
        newDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        newDateTime.set(Calendar.MINUTE, minute);
        newDateTime.set(Calendar.SECOND, second);

        // Writing back into item is what lets buildItem pick up the new time on save.
        item.setTimestamp(newDateTime.getTimeInMillis());
        tvUsageTime.setText(DateUtils.formatDateTime(this, item.getTimestamp(), DateUtils.FORMAT_SHOW_TIME));
    }

    /**
     * One listener serves the info icon, the hint card's tv_gotIt text, the time label and the
     * four stepper buttons, each matched by view id.
     */
    @Override
    public void onClick(View view) {

        //Info image
        if (view.getId() == btnInfo.getId()) {
            FrameLayout hintContainer = findViewById(R.id.hintContainer);
            hintContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated taps from stacking several hint cards.
            hintContainer.removeAllViews();

            // The card gets this activity as its click listener, so a tap on its tv_gotIt text
            // comes back to this method and hides the container.
            View card = new HintCardBuilder(this)
                    .withLayout(R.layout.hint_card_template)
                    .withColor(AddictionHelper.getColor(this, addictionItem.getColor()))
                    .withText(R.string.hint_money_spent)
                    .withClickListener(this)
                    .build();
            hintContainer.addView(card);
        }

        //Got it textView pressed
        if (view.getId() == R.id.tv_gotIt) {
            findViewById(R.id.hintContainer).setVisibility(View.GONE);
        }

        //Time of usage label pressed
        if (view.getId() == tvUsageTime.getId()) {
            Date oldTime = new Date(item.getTimestamp());
            Calendar mCurrentTime = Calendar.getInstance();
            mCurrentTime.setTime(oldTime);

            // The picker opens at the record's own time and uses 24-hour mode when the device
            // does; the chosen time arrives in onTimeSet.
            int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mCurrentTime.get(Calendar.MINUTE);

            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                    this,
                    hour,
                    minute,
                    DateFormat.is24HourFormat(this));
            timePickerDialog.show(getSupportFragmentManager(), "TAG_timePicker");
        }
        if (btnMinusHours != null) {
            if (btnMinusHours.getId() == view.getId()) {
                adjustCounter(tvHours, false);
            }
        }
        if (btnPlusHours != null) {
            if (btnPlusHours.getId() == view.getId()) {
                adjustCounter(tvHours, true);
            }
        }
        if (btnPlusMinutes != null) {
            if (btnPlusMinutes.getId() == view.getId()) {
                adjustCounter(tvMinutes, true);
            }
        }
        if (btnMinusMinutes != null) {
            if (btnMinusMinutes.getId() == view.getId()) {
                adjustCounter(tvMinutes, false);
            }
        }
    }

    /**
     * Minutes move in steps of 5 within 0 to 55, hours in steps of 1 within 0 to 23, clamped at
     * both ends. For example, minutes at 55 plus 5 give 60, clamped to 55; hours at 0 minus 1 give
     * -1, clamped to 0.
     */
    private void adjustCounter(TextView tv, boolean isPlusAction) {
        int step;
        int maxValue;


        if (tv.getId() == tvMinutes.getId()) {
            step = 5;
            maxValue = 55;
        } else if (tv.getId() == tvHours.getId()) {
            step = 1;
            maxValue = 23;
        } else {
            throw new IllegalStateException("Wrong textView ");
        }

        // Values loaded from a record need not be multiples of 5: a minute count of 37 steps to 42
        // or 32.
        double value = Integer.valueOf(tv.getText().toString());

        double newValue;
        if (isPlusAction) {
            newValue = value + step;
        } else {
            newValue = value - step;
        }
        if (newValue < 0) {
            newValue = 0;
        }
        if (newValue > maxValue) {
            newValue = maxValue;
        }
        tv.setText(String.valueOf((int) newValue));

    }
}
