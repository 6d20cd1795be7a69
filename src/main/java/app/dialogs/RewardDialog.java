/*
 * Builds and shows an AlertDialog for creating a reward or editing one, tied to an addiction whose
 * color tints the title and buttons. The constructor resolves that color. show() inflates the
 * form, pre-fills it when a reward is given, and wires the save button. On save, validate() runs
 * before a Reward is built and reported through RewardListener as added or updated. show() is the
 * only place the input views are found, so validate() can run only after it.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.norvelio.quitzilla.R;
import com.google.android.material.textfield.TextInputLayout;

import app.addiction.Addiction;
import app.addiction.Reward;
import app.helpers.AddictionHelper;
import app.helpers.ColorUtils;
import utils.DecimalFormats;

public class RewardDialog {

    private Context context;
    /**
     * Null puts the dialog in add mode; otherwise the form is filled from this reward and saving
     * reports an update.
     */
    private Reward rewardToEdit;
    private Addiction addictionItem;

    private TextInputLayout priceLayout;
    private TextInputLayout nameLayout;
    private EditText priceInput;
    private EditText nameInput;

    private AppCompatImageView titleBg;

    /**
     * Color of the addiction
     */
    private int color;

    private RewardListener listener;

    public interface RewardListener{
        void onRewardAdded(Reward reward);
        void onRewardUpdated(Reward reward);
    }

    public RewardDialog(@NonNull Context context, RewardListener listener, Reward rewardToEdit, Addiction addictionItem){
        this.context = context;
        this.listener = listener;
        this.rewardToEdit = rewardToEdit;
        this.addictionItem = addictionItem;
        // addictionItem is dereferenced here, so it must not be null.
        this.color = AddictionHelper.getColor(context, addictionItem.getColor());
    }

    /**
     * Check validation of the input fields
     *
     * @return true if all fields are valid and false otherwise.
     */
    private boolean validate(){
        String msgEmptyField = context.getResources().getString(R.string.msg_validation_error);

        boolean isCorrect = true;

        // Errors are cleared first so a corrected field stops showing one. Both fields are always
        // checked, so both can show errors at once.
        priceLayout.setError(null);
        nameLayout.setError(null);

        // A price that is empty or parses to exactly 0 is rejected.
        if(TextUtils.isEmpty(priceInput.getText()) || DecimalFormats.parseValue(priceInput) == 0){
            isCorrect = false;
            priceLayout.setErrorEnabled(true);
            priceLayout.setError(msgEmptyField);
        }

        if(TextUtils.isEmpty(nameInput.getText())){
            isCorrect = false;
            nameLayout.setErrorEnabled(true);
            nameLayout.setError(msgEmptyField);
        }

        return isCorrect;
    }

    public void show(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ViewGroup view = (ViewGroup) LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_add_reward, null);

        nameLayout = view.findViewById(R.id.rewardName_inputLayout);
        priceLayout = view.findViewById(R.id.rewardPrice_inputLayout);
        nameInput = view.findViewById(R.id.rewardName_et);
        priceInput = view.findViewById(R.id.rewardPrice_et);
        titleBg = view.findViewById(R.id.titleBg);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_dialog_reward_title);
        drawable = ColorUtils.tintDrawable(drawable, color);
        titleBg.setBackgroundDrawable(drawable);

        if(rewardToEdit != null){
            nameInput.setText(rewardToEdit.getText());
            priceInput.setText(String.valueOf(rewardToEdit.getPrice()));
            // A purchased reward keeps its price locked; only its name can be changed.
            if(rewardToEdit.isPurchased()) {
                priceInput.setEnabled(false);
                priceLayout.setEnabled(false);
            }
        }

        // Save gets a null listener here and its real one after show(), since AlertDialog's own
        // button handling would close the dialog even when validation fails. getButton only
        // returns the buttons once the dialog is shown.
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
                    // Reached only after validate() passed, so the price is nonzero and the name
                    // is not empty.
                    double cost = DecimalFormats.parseValue(priceInput);
                    String name = nameInput.getText().toString();
                    // A new Reward is built even for edits; the ID and the purchased and deleted
                    // state are copied from the edited one.
                    Reward newReward = new Reward(name, cost, addictionItem.getId());
                    // If we have reward to edit - copy ID and call listener for updating
                    if(rewardToEdit != null) {
                        newReward.setId(rewardToEdit.getId());
                        newReward.setPurchased(rewardToEdit.isPurchased());
                        newReward.setDeleted(rewardToEdit.isDeleted());
                        if(listener != null) listener.onRewardUpdated(newReward);
                    } else {
                        if(listener != null) listener.onRewardAdded(newReward);
                    }
                    // The dialog closes only after a valid save; a failed validation leaves it
                    // open with the errors showing.
                    dialog.dismiss();
                }
            }
        });
    }
}
