/*
 * Shows a hint telling the user they can shake for a quote, and records that the hint was seen
 * once the user acknowledges it. The flag is written through AddictionTimer only from the "got it"
 * button, so closing the dialog any other way, such as with back, leaves it unset.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.norvelio.quitzilla.R;

import utils.AddictionTimer;

public class HintDialog {

    private AlertDialog dialog;
    private Context context;

    public HintDialog(Context context) {
        this.context = context;
    }

    /**
     * This is null-safe, so it can be called before show() or more than once.
     */
    public void dismiss() {
        if(dialog != null)
            dialog.dismiss();
    }

    public void show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View v = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_hint, null);

        AppCompatImageView signView = v.findViewById(R.id.icon);
        signView.setBackgroundDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_dialog_shake_hint));

        TextView textView = v.findViewById(R.id.text);
        textView.setText(R.string.msg_shake_for_quote);

        dialog = builder.setView(v)
                .setPositiveButton(context.getResources().getString(R.string.button_got_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A fresh AddictionTimer is built from the stored context on each tap, and
                        // setShakeHintShown(true) writes the flag that marks the hint as seen.
                        AddictionTimer settings = new AddictionTimer(context);
                        settings.setShakeHintShown(true);
                    }
                })
                .create();

        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
    }
}
