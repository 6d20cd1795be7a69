/*
 * Edits the name of one addiction and saves it only when the field is not empty. show() fills the
 * field with the current name and attaches the Save handler after the dialog is shown, so
 * validation can keep the dialog open on bad input. A valid name is written into the Addiction
 * object, which is then passed to Addiction.AddictionTable.updateAddiction.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.norvelio.quitzilla.R;
import com.google.android.material.textfield.TextInputLayout;

import app.addiction.Addiction;

/**
 * Dialog for setting a short name of the addiction
 */
public class RenameAddictionDialog {

    private EditText nameInput;
    private TextInputLayout inputLayout;

    private AlertDialog dialog;

    private Context context;
    private Addiction addiction;

    public RenameAddictionDialog(Context context, Addiction addiction) {
        this.context = context;
        this.addiction = addiction;
    }

    /**
     * Only emptiness is checked, so a name made of spaces passes. On failure, the layout shows the
     * validation message under the field and false is returned.
     */
    private boolean validateInput() {
        String errorMsg = context.getResources().getString(R.string.msg_validation_error);
        boolean isValidate = true;

        if (TextUtils.isEmpty(nameInput.getText())) {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(errorMsg);
            isValidate = false;
        }

        return isValidate;
    }

    public void show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View v = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_addiction_rename, null);

        inputLayout = v.findViewById(R.id.inputLayout_name);
        nameInput = v.findViewById(R.id.et_name);
        nameInput.setText(addiction.getName());

        dialog = builder.setView(v)
                .setTitle(context.getResources().getString(R.string.button_rename))
                .setPositiveButton(context.getResources().getString(R.string.button_save), null)
                .setNegativeButton(context.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // This uses the outer dialog field, which is the same dialog that arrives
                        // as dialogInterface.
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        // Keeps the keyboard visible so the pre-filled name can be edited at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    // The object is changed before the update call, so the caller's Addiction
                    // instance carries the new name as well.
                    addiction.setName(nameInput.getText().toString());
                    Addiction.AddictionTable.updateAddiction(context, addiction);
                    dialog.dismiss();
                }
            }
        });
    }
}
