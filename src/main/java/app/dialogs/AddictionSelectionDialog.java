/*
 * Shows a cancellable list of addiction types inside an AlertDialog and passes the user's pick on
 * to a listener supplied by the caller. show() builds the RecyclerView with an
 * AddictionSelectionAdapter that reports back to this object rather than to the outer listener.
 * onAddictionSelected then forwards the chosen type and closes the dialog. show() must run before
 * any selection arrives, because it is what assigns the dialog field.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvelio.quitzilla.R;

import app.addiction.ui2.AddictionSelectionAdapter;

/**
 * Dialog for selecting an addiction from a list
 * Implements AddictionSelectionListener
 */
public class AddictionSelectionDialog implements AddictionSelectionAdapter.AddictionSelectionListener {

    private AlertDialog dialog;
    private Context context;
    private AddictionSelectionAdapter.AddictionSelectionListener listener;

    public AddictionSelectionDialog(Context context, AddictionSelectionAdapter.AddictionSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View v = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_addiction_selection, null);
        RecyclerView recyclerViewAddictions = v.findViewById(R.id.recyclerViewAddictions);
        recyclerViewAddictions.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewAddictions.setHasFixedSize(true);
        // Passing this instead of listener lets the dialog close itself after it forwards the
        // choice.
        AddictionSelectionAdapter adapter = new AddictionSelectionAdapter(context, this);
        recyclerViewAddictions.setAdapter(adapter);


        final Resources resources = context.getResources();
        dialog = builder.setView(v)
                .setNegativeButton(resources.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        // getButton returns the button only once the dialog is showing, so the bold styling has to
        // come after show().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void onAddictionSelected(int addictionType) {
        // The type value is passed on unchanged, and the outer listener runs before dismissal, so
        // it sees the dialog still open.
        listener.onAddictionSelected(addictionType);
        dialog.dismiss();
    }
}
