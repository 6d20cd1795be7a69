/*
 * Displays a quote and its author in a dialog with a Share button and a Close button. Share passes
 * the quote to QuoteProvider.shareQuote from the hosting activity. showQuote fills the two text
 * views from the array and builds both buttons around it, and dismiss lets the caller close the
 * current dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvelio.quitzilla.R;

import app.helpers.QuoteProvider;

public class QuoteDialog {

    private AlertDialog dialog;
    private Context context;

    public QuoteDialog(Context context) {
        this.context = context;
    }

    /**
     * This is safe to call before any quote has been shown, since the dialog field stays null
     * until then.
     */
    public void dismiss() {
        if(dialog != null)
            dialog.dismiss();
    }

    /**
     * quote must hold at least two entries, with the quote text at index 0 and the author at index
     * 1. A shorter array throws on the index read.
     */
    public void showQuote(final String[] quote) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View v = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_random_quote, null);

        TextView textQuote = v.findViewById(R.id.tv_quote);
        TextView textAuthor = v.findViewById(R.id.tv_author);

        textQuote.setText(quote[0]);
        textAuthor.setText(quote[1]);

        // Each call replaces the stored dialog, so dismiss() closes only the most recent one.
        dialog = builder.setView(v)
                .setPositiveButton(context.getResources().getString(R.string.preference_share), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sharing needs an Activity. A dialog built from any other context throws
                        // when Share is tapped, not when it is constructed.
                        if (context instanceof Activity) {
                            QuoteProvider.shareQuote((Activity) context, quote);
                        } else {
                            throw new IllegalStateException("This context is not an activity");
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.button_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.show();

        // The buttons exist only after show(), so this must follow it.
        TextView textPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        TextView textNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        textPositive.setTypeface(null, Typeface.BOLD);
        textNegative.setTypeface(null, Typeface.BOLD);
    }

}
