/*
 * Collects a four-digit PIN from on-screen number buttons, with four indicator images tracking how
 * many digits are entered and a save button that appears at exactly four. On save, the pinReason
 * extra picks the action: 52 compares the entry with the PIN stored through AddictionTimer and
 * closes with RESULT_OK only on a match. 51 stores the entry, logs a "pin_enabled" analytics event
 * and closes with RESULT_OK. Any other way out leaves the RESULT_CANCELED set in onCreate.
 */
package com.norvelio.quitzilla.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.norvelio.quitzilla.R;
import utils.AddictionTimer;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PinCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the digits typed so far; appendDigit and delete keep its length between 0 and 4.
     */
    private StringBuilder pinBuilder = new StringBuilder("");
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;
    private ImageView indicator4;
    private ImageView wrongPinIcon;
    private FloatingActionButton saveFab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);

        // Override parent activity result with RESULT_CANCELED
        setResult(RESULT_CANCELED);

        initViews();
    }

    private void appendDigit(String s) {
        // Appends only while fewer than four digits are held. For example, after 1, 2, 3, 4 a
        // fifth tap adds nothing, the length stays 4 and the save button stays visible.
        if (pinBuilder.length() <= 3) pinBuilder.append(s);
        if (pinBuilder.length() == 4) saveFab.show();
        else saveFab.hide();
    }

    private void initViews() {
        indicator1 = findViewById(R.id.pinIndicator_1);
        indicator2 = findViewById(R.id.pinIndicator_2);
        indicator3 = findViewById(R.id.pinIndicator_3);
        indicator4 = findViewById(R.id.pinIndicator_4);
        wrongPinIcon = findViewById(R.id.wrongPinCodeIcon_iv);

        findViewById(R.id.num_1_btn).setOnClickListener(this);
        findViewById(R.id.num_2_btn).setOnClickListener(this);
        findViewById(R.id.num_3_btn).setOnClickListener(this);
        findViewById(R.id.num_4_btn).setOnClickListener(this);
        findViewById(R.id.num_5_btn).setOnClickListener(this);
        findViewById(R.id.num_6_btn).setOnClickListener(this);
        findViewById(R.id.num_7_btn).setOnClickListener(this);
        findViewById(R.id.num_8_btn).setOnClickListener(this);
        findViewById(R.id.num_9_btn).setOnClickListener(this);
        findViewById(R.id.num_0_btn).setOnClickListener(this);
        findViewById(R.id.delete_btn).setOnClickListener(this);

        saveFab = findViewById(R.id.savePincode_fab);
        // Hidden until appendDigit reaches four digits.
        saveFab.hide();
        saveFab.setOnClickListener(this);
    }

    /**
     * Each indicator lights once the entry reaches its position; with two digits held, only the
     * first two are activated.
     */
    private void updateIndicators() {
        indicator1.setActivated(pinBuilder.length() >= 1);
        indicator2.setActivated(pinBuilder.length() >= 2);
        indicator3.setActivated(pinBuilder.length() >= 3);
        indicator4.setActivated(pinBuilder.length() >= 4);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.num_1_btn:
                appendDigit("1");
                break;
            case R.id.num_2_btn:
                appendDigit("2");
                break;
            case R.id.num_3_btn:
                appendDigit("3");
                break;
            case R.id.num_4_btn:
                appendDigit("4");
                break;
            case R.id.num_5_btn:
                appendDigit("5");
                break;
            case R.id.num_6_btn:
                appendDigit("6");
                break;
            case R.id.num_7_btn:
                appendDigit("7");
                break;
            case R.id.num_8_btn:
                appendDigit("8");
                break;
            case R.id.num_9_btn:
                appendDigit("9");
                break;
            case R.id.num_0_btn:
                appendDigit("0");
                break;
            case R.id.delete_btn:
                // Delete on an empty entry does nothing. Otherwise the entry drops below four, so
                // the save button hides and any wrong-PIN mark is cleared.
                if (pinBuilder.length() > 0) {
                    pinBuilder.deleteCharAt(pinBuilder.length() - 1);
                    saveFab.hide();
                    wrongPinIcon.setVisibility(View.GONE);
                }
                break;

        }

        // The save button's id matches no case in the switch above, so its taps are handled here.
        if (id == saveFab.getId()) {
            // Without a pinReason extra the default 0 matches neither branch, and save leaves the
            // screen open.
            if (getIntent().getIntExtra("pinReason", 0) == 52) {
                AddictionTimer preferences = new AddictionTimer(this);
                if (preferences.getPin().equalsIgnoreCase(pinBuilder.toString())) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The full entry stays in place, so further digits are ignored until the user
                    // deletes one, which also hides this icon.
                    wrongPinIcon.setVisibility(View.VISIBLE);
                }
            }
            if (getIntent().getIntExtra("pinReason", 0) == 51) {
                AddictionTimer preferences = new AddictionTimer(this);
                preferences.setPin(pinBuilder.toString());
                setResult(RESULT_OK);
                FirebaseAnalytics.getInstance(this).logEvent("pin_enabled", null);
                finish();
            }

        }

        // Runs after every click, including delete and save, so the indicators always reflect
        // pinBuilder.
        updateIndicators();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public static class Launcher {
        /**
         * The context is cast to AppCompatActivity, so any other context throws
         * ClassCastException; the result returns under request code 111.
         */
        public static void start(Context mContext, int pinReason) {
            Intent intent = new Intent(mContext, PinCodeActivity.class);
            intent.putExtra("pinReason", pinReason);
            ((AppCompatActivity) mContext).startActivityForResult(intent, 111);
        }
    }
}
