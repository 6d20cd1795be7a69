/*
 * Lets the user choose how an addiction is measured (money, time or event) by tapping a card or
 * its radio button, and collects the matching daily amount. selectType keeps the radio buttons,
 * the visible input container and the Addiction's type in step. On Next, validateInputs checks
 * only the field of the checked type. The value of that type is then converted and stored, the
 * other amount is set to zero, and the Addiction goes back to the host. onSelected refills the
 * form from the host's Addiction whenever the step is shown.
 */
package app.addiction.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.norvelio.quitzilla.R;
import app.addiction.Addiction;
import app.addiction.ui2.CreationStepAdapter;
import com.google.android.material.textfield.TextInputLayout;
import com.stepstone.stepper.StepperLayout;

import utils.DecimalFormats;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AddictionTypeFragment extends Fragment implements com.stepstone.stepper.BlockingStep, View.OnClickListener {

    private CreationStepAdapter.CreationDataHost dataManager;
    private Addiction addiction;

    private FrameLayout cardMoney;
    private FrameLayout cardTime;
    private FrameLayout cardEvent;

    private AppCompatRadioButton typeMoneyButton;
    private AppCompatRadioButton typeTimeButton;
    private AppCompatRadioButton typeEventButton;

    private LinearLayout moneyContainer;
    private LinearLayout timeContainer;

    private TextInputLayout moneyLayout;
    private TextInputLayout timeLayout;

    private EditText moneyEdit;
    private EditText timeEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step_addiction_type, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // While validation fails, nothing is saved and the stepper does not advance.
        if (validateInputs()) {
            if (typeMoneyButton.isChecked()) {
                addiction.setDailySpending(DecimalFormats.parseValue(moneyEdit));
            } else {
                // Zeroing the unchosen amount drops a value left over from a previously chosen
                // type.
                addiction.setDailySpending(0);
            }
            if (typeTimeButton.isChecked()) {
                double hours = DecimalFormats.parseValue(timeEdit);
                // Hours are split into whole hours plus leftover whole minutes, dropping seconds.
                // For example, 1.75 gives 1 hour and (int)105 % 60 = 45 minutes, so 6,300,000 ms;
                // 0.5 gives 0 hours and 30 minutes.
                int minutes = (int) (hours * 60) % 60;
                addiction.setDailyTimeSpending(TimeUnit.HOURS.toMillis((int) hours)
                        + TimeUnit.MINUTES.toMillis(minutes));
            } else {
                addiction.setDailyTimeSpending(0);
            }
            if (typeEventButton.isChecked()) {
                // An event addiction stores neither a money nor a time amount.
                addiction.setDailyTimeSpending(0);
                addiction.setDailySpending(0);
            }
            dataManager.setData(addiction);
            callback.goToNextStep();
        }
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Goes back without storing this step's input in the host.
        callback.goToPrevStep();
    }

    @Override
    public com.stepstone.stepper.VerificationError verifyStep() {
        // Null reports the step as valid; the checks run in validateInputs from onNextClicked.
        return null;
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onSelected() {
        addiction = dataManager.getData();
        // selectType also writes the type back to the Addiction and shows the matching input.
        selectType(addiction.getAddictionType());
        // A US-locale pattern of 0.## shows at most two decimals with a dot separator. For
        // example, 9,000,000 ms shows as 2.5 hours and 4,800,000 ms as 1.33.
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        format.applyPattern("0.##");
        // Zero amounts leave the field text unchanged.
        if (addiction.getDailySpending() > 0.0) {
            moneyEdit.setText(format.format(addiction.getDailySpending()));
        }
        if (addiction.getDailyTimeSpending() > 0) {
            // Stored milliseconds turn back into fractional hours; for example, 6,300,000 ms
            // becomes 1.75.
            double hours = (double) addiction.getDailyTimeSpending() / DateUtils.HOUR_IN_MILLIS;
            timeEdit.setText(format.format(hours));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CreationStepAdapter.CreationDataHost) {
            dataManager = (CreationStepAdapter.CreationDataHost) context;
        } else {
            throw new IllegalStateException("Activity must implement DataManager interface!");
        }
    }

    @Override
    public void onClick(View v) {
                int id = v.getId();
                // Each card and its radio button pick the same type code, so a tap on either has
                // the same effect.
                if (cardMoney.getId() == id || typeMoneyButton.getId() == id) {
                    selectType(501); // money
                }
                if (cardTime.getId() == id || typeTimeButton.getId() == id) {
                    selectType(502); // time
                }
                if (cardEvent.getId() == id || typeEventButton.getId() == id) {
                    selectType(503); // event
                }

    }

    private void bindViews(View view) {
        typeMoneyButton = view.findViewById(R.id.cbx_typeMoney);
        typeTimeButton = view.findViewById(R.id.cbx_typeTime);
        typeEventButton = view.findViewById(R.id.cbx_typeEvent);

        typeMoneyButton.setOnClickListener(this);
        typeTimeButton.setOnClickListener(this);
        typeEventButton.setOnClickListener(this);

        moneyContainer = view.findViewById(R.id.inputContainer_money);
        timeContainer = view.findViewById(R.id.inputContainer_time);

        cardMoney = view.findViewById(R.id.cardTypeMoney);
        cardTime = view.findViewById(R.id.cardTypeTime);
        cardEvent = view.findViewById(R.id.cardTypeEvent);

        cardMoney.setOnClickListener(this);
        cardTime.setOnClickListener(this);
        cardEvent.setOnClickListener(this);

        moneyLayout = view.findViewById(R.id.inputLayout_money);
        timeLayout = view.findViewById(R.id.inputLayout_time);
        moneyEdit = view.findViewById(R.id.et_money);
        timeEdit = view.findViewById(R.id.et_time);
    }

    private void selectType(int type) {
        addiction.setAddictionType(type);
        // For a known code exactly one radio button ends up checked. Any other code leaves all
        // three unchecked and both inputs hidden.
        typeMoneyButton.setChecked(type == 501);
        typeTimeButton.setChecked(type == 502);
        typeEventButton.setChecked(type == 503);

        // Only money and time have an input field; the event type hides both.
        moneyContainer.setVisibility(type == 501 ? View.VISIBLE : View.GONE);
        timeContainer.setVisibility(type == 502 ? View.VISIBLE : View.GONE);
        // Needs the fragment's view and a LayoutTransition on allCardsContainer. Enabling CHANGING
        // lets the cards animate as an input container appears or disappears.
        ViewGroup holder = getView().findViewById(R.id.allCardsContainer);
        holder.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
    }

    private boolean validateInputs() {
        boolean result = true;
        final String errorMessage = getString(R.string.msg_validation_error);

        // Old errors are cleared so that only the current failures are shown.
        moneyLayout.setError(null);
        timeLayout.setError(null);


        // Money must be present and above zero, but it is only flagged when the money type is
        // checked.
        if (TextUtils.isEmpty(moneyEdit.getText()) || DecimalFormats.parseValue(moneyEdit) <= 0) {
            if (typeMoneyButton.isChecked()) {
                moneyLayout.setErrorEnabled(true);
                moneyLayout.setError(errorMessage);
                result = false;
            }
        }

        if (TextUtils.isEmpty(timeEdit.getText())) {
            if (typeTimeButton.isChecked()) {
                timeLayout.setErrorEnabled(true);
                timeLayout.setError(errorMessage);
                result = false;
            }
        }

        // Time must lie above 0 and below 24 hours: 23.5 passes, while 24 and 0 fail.
        if (DecimalFormats.parseValue(timeEdit) >= 24) {
            if (typeTimeButton.isChecked()) {
                timeLayout.setErrorEnabled(true);
                timeLayout.setError(errorMessage);
                result = false;
            }
        }

        if (DecimalFormats.parseValue(timeEdit) <= 0) {
            if (typeTimeButton.isChecked()) {
                timeLayout.setErrorEnabled(true);
                timeLayout.setError(errorMessage);
                result = false;
            }
        }

        return result;
    }

}
