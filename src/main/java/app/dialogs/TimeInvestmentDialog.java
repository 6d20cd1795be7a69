/*
 * Builds and shows an AlertDialog for entering a time investment: a name and a session length in
 * minutes, adjustable in steps of 5. Callers first pick a mode with forNewInvestment or
 * forEditInvestment; both return this, so show() can be chained, and show() throws if neither was
 * called. On save, validate() checks both inputs and the minutes are converted to milliseconds.
 * The result goes to InvestmentListener as a new Investment or as the edited one.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.norvelio.quitzilla.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.TimeUnit;

import app.addiction.Addiction;
import app.addiction.Investment;
import app.helpers.AddictionHelper;
import app.helpers.Animations;
import app.helpers.ColorUtils;
import utils.DecimalFormats;

public class TimeInvestmentDialog implements View.OnClickListener{

    private Context context;

    /**
     * ID of the addiction
     */
    private long addictionId;

    /**
     * A mode in which dialog is working: 10 to add, 20 to edit
     */
    private int mode = -1;

    /**
     * An object to store investment data in
     */
    private Investment investmentToEdit = null;

    /**
     * An input with minutes
     */
    private EditText valueInput;

    /**
     * An input with name
     */
    private EditText nameInput;

    /**
     * Input layout wrapper of the name input
     */
    private TextInputLayout inputLayoutName;

    /**
     * An arrow to adjust minutes
     */
    private AppCompatImageView plusButton;

    /**
     * Title background, tinted with the addiction color in show().
     */
    private AppCompatImageView titleBg;

    /**
     * An arrow to adjust minutes
     */
    private AppCompatImageView minusButton;

    /**
     * Container of the controls for the size of the investment in minutes
     */
    private LinearLayout containerLayout;

    /**
     * Color of the addiction
     */
    private int color;

    private InvestmentListener listener;

    public interface InvestmentListener{
        void onInvestmentCreated(Investment investment);
        void onInvestmentUpdated(Investment investment);
    }

    /**
     * Only the addiction's ID and resolved color are kept, and addictionItem must not be null.
     */
    public TimeInvestmentDialog(@NonNull Context context, Addiction addictionItem){
        this.context = context;
        this.addictionId = addictionItem.getId();
        this.color = AddictionHelper.getColor(this.context, addictionItem.getColor());
    }

    /**
     * Add or subtract 5 minutes, never going below 5.
     *
     * @param view textView to handle.
     * @param plus true adds 5 minutes and false otherwise.
     */
    private void adjustMinutes(TextView view, boolean plus){
        // Only the minutes field may be adjusted; any other view throws.
        if(view.getId() != valueInput.getId()) throw new IllegalStateException("Wrong textView ");
        // Read as validate and save read it: "7.5" or "7,5" is 7.5, and an empty field counts as 0.
        double minutes = DecimalFormats.parseValue(view);

        double adjusted = plus ? minutes + 5 : minutes - 5;

        // The floor is 5: minus on an empty field gives 0 - 5 = -5, clamped to 5, while plus on 3
        // gives 8.
        adjusted = adjusted < 5 ? 5 : adjusted;

        // The int cast drops any fraction, so plus on 7.5 gives 12.5, shown as 12.
        view.setText(String.valueOf((int) adjusted));
    }

    /**
     * Check validation of the input fields
     *
     * @return true if all fields are valid and false otherwise.
     */
    private boolean validate(){
        String msgEmptyField = context.getResources().getString(R.string.msg_validation_error);

        boolean isCorrect = true;

        // Clears the name error first so a corrected name stops showing it.
        inputLayoutName.setError(null);

        if(TextUtils.isEmpty(nameInput.getText())){
            isCorrect = false;
            inputLayoutName.setErrorEnabled(true);
            inputLayoutName.setError(msgEmptyField);
        }

        // The minutes field has no error slot, so an empty, zero or negative value shakes the
        // controls container instead.
        if(DecimalFormats.parseValue(valueInput) <= 0){
            isCorrect = false;
            Animations.shake(containerLayout);
        }

        return isCorrect;
    }

    @Override
    public void onClick(View v) {
        // The arrows stay null until show() finds them, hence the null checks before comparing
        // IDs.
        if(plusButton != null && plusButton.getId() == v.getId()) adjustMinutes(valueInput, true);
        if(minusButton != null && minusButton.getId() == v.getId()) adjustMinutes(valueInput, false);
    }

    /**
     * Sets mode 10, so show() starts the minutes field at 5 and saving creates a new Investment.
     */
    public TimeInvestmentDialog forNewInvestment(InvestmentListener listener){
        this.listener = listener;
        this.mode = 10;
        return this;
    }

    /**
     * Sets mode 20 and keeps a reference to the given Investment, which saving later changes in
     * place rather than copying.
     */
    public TimeInvestmentDialog forEditInvestment(Investment investment, InvestmentListener listener){
        this.investmentToEdit = investment;
        this.listener = listener;
        this.mode = 20;
        return this;
    }

    public void show(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ViewGroup view = (ViewGroup) LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_add_time_investment, null);

        containerLayout = view.findViewById(R.id.investSizeHandlesContainer);
        minusButton = view.findViewById(R.id.btn_minusMinutes);
        minusButton.setOnClickListener(this);
        ColorUtils.tintView(minusButton, color);
        plusButton = view.findViewById(R.id.btn_plusMinutes);
        plusButton.setOnClickListener(this);
        ColorUtils.tintView(plusButton, color);
        nameInput = view.findViewById(R.id.et_investmentName);
        ColorUtils.tintEditText(nameInput, color);
        inputLayoutName = view.findViewById(R.id.inputLayout_investmentName);
        valueInput = view.findViewById(R.id.et_valueInMinutes);
        titleBg = view.findViewById(R.id.titleBg);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_dialog_reward_title);
        drawable = ColorUtils.tintDrawable(drawable, color);
        titleBg.setBackgroundDrawable(drawable);

        // mode must have been set by forNewInvestment or forEditInvestment; the initial -1 throws
        // IllegalStateException here.
        switch (mode){
            case 10: // add
                // Set default value in 5 minutes
                valueInput.setText(String.valueOf(5));
                break;
            case 20: // edit
                nameInput.setText(investmentToEdit.getName());
                // toMinutes truncates: a stored 150,000 ms shows as 2, and saving it unchanged
                // writes back 120,000 ms.
                valueInput.setText(String.valueOf(
                        TimeUnit.MILLISECONDS.toMinutes(investmentToEdit.getSingleSessionDuration()))
                );
                break;
            default:
                throw new IllegalStateException("Action not exists");
        }

        // Save's real listener is attached after show(), so a failed validation keeps the dialog
        // open instead of closing it.
        final AlertDialog dialog = builder
                .setView(view)
                .setPositiveButton(context.getResources().getString(R.string.button_save), null)
                .setNegativeButton(context.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.show();
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final TextView negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setTypeface(null, Typeface.BOLD);
        negativeButton.setTypeface(null, Typeface.BOLD);
        positiveButton.setTextColor(color);
        negativeButton.setTextColor(color);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validate()){
                    // Minutes are converted to milliseconds: 2.5 becomes 150,000 ms.
                    long value = (long) (DecimalFormats.parseValue(valueInput) * TimeUnit.MINUTES.toMillis(1));
                    String name = nameInput.getText().toString();

                    // Add builds a new Investment carrying the addiction ID; edit overwrites only
                    // the name and duration on investmentToEdit.
                    switch (mode) {
                        case 10: // add
                            Investment investmentNew = new Investment();
                            investmentNew.setName(name);
                            investmentNew.setSingleSessionDuration(value);
                            investmentNew.setAddictionId(addictionId);
                            if (listener != null) listener.onInvestmentCreated(investmentNew);
                            break;
                        case 20: // edit
                            investmentToEdit.setName(name);
                            investmentToEdit.setSingleSessionDuration(value);
                            if (listener != null) listener.onInvestmentUpdated(investmentToEdit);
                            break;
                        default:
                            throw new IllegalStateException("Action not exists");
                    }

                    dialog.dismiss();
                }
            }
        });
    }
}
