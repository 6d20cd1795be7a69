/*
 * Lets the user pick one of twelve fixed colors for a list item and reports the pick as a numeric
 * code together with the item's id. show() inflates the grid, finds each swatch view, sends all
 * their clicks to this object's onClick, and tints each swatch with its color resource. onClick
 * maps the clicked view to a code from 1001 to 1012, hands it with the stored itemId to the
 * listener and dismisses the dialog. onClick relies on the view fields and the dialog assigned in
 * show(), so show() must be called first.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.norvelio.quitzilla.R;

import app.helpers.ColorUtils;

/*
    Dialog for setting color state of the list item
 */
public class ColorPickerDialog implements View.OnClickListener{

    /**
     * These are kept as fields so that onClick can compare a clicked view's id against each
     * swatch.
     */
    private AppCompatImageView redView;
    private AppCompatImageView greenView;
    private AppCompatImageView blueView;
    private AppCompatImageView pinkView;
    private AppCompatImageView purpleView;
    private AppCompatImageView indigoView;
    private AppCompatImageView cyanView;
    private AppCompatImageView tealView;
    private AppCompatImageView yellowView;
    private AppCompatImageView orangeView;
    private AppCompatImageView brownView;
    private AppCompatImageView blueGrayView;

    private AlertDialog dialog;

    private Context context;
    private OnColorSelectedListener listener;
    /**
     * This class never checks or changes the id; it passes it back to the listener exactly as
     * given.
     */
    private long itemId;

    public ColorPickerDialog(Context context, OnColorSelectedListener listener, long itemId) {
        this.context = context;
        this.listener = listener;
        this.itemId = itemId;
    }

    public interface OnColorSelectedListener {
        /**
         * color is a code from 1001 to 1012 in swatch order, red first and blue gray last, not an
         * ARGB value.
         */
        void onColorSelected(long itemId, int color);
    }

    public void show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View v = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_addiction_color, null);

        redView = v.findViewById(R.id.color_red);
        greenView = v.findViewById(R.id.color_green);
        blueView = v.findViewById(R.id.color_blue);
        pinkView = v.findViewById(R.id.color_pink);
        purpleView = v.findViewById(R.id.color_purple);
        indigoView = v.findViewById(R.id.color_indigo);
        cyanView = v.findViewById(R.id.color_cyan);
        tealView = v.findViewById(R.id.color_teal);
        yellowView = v.findViewById(R.id.color_yellow);
        orangeView = v.findViewById(R.id.color_orange);
        brownView = v.findViewById(R.id.color_brown);
        blueGrayView = v.findViewById(R.id.color_blue_gray);


        // A single listener serves all twelve swatches, and onClick tells them apart by view id.
        redView.setOnClickListener(this);
        greenView.setOnClickListener(this);
        blueView.setOnClickListener(this);
        pinkView.setOnClickListener(this);
        purpleView.setOnClickListener(this);
        indigoView.setOnClickListener(this);
        cyanView.setOnClickListener(this);
        tealView.setOnClickListener(this);
        yellowView.setOnClickListener(this);
        orangeView.setOnClickListener(this);
        brownView.setOnClickListener(this);
        blueGrayView.setOnClickListener(this);

        // Tinting at runtime gives each swatch the color that matches the code onClick sends for
        // it.
        ColorUtils.tintDrawable(redView.getDrawable(), ContextCompat.getColor(context, R.color.red));
        ColorUtils.tintDrawable(greenView.getDrawable(), ContextCompat.getColor(context, R.color.green));
        ColorUtils.tintDrawable(blueView.getDrawable(), ContextCompat.getColor(context, R.color.blue));
        ColorUtils.tintDrawable(pinkView.getDrawable(), ContextCompat.getColor(context, R.color.pink));
        ColorUtils.tintDrawable(purpleView.getDrawable(), ContextCompat.getColor(context, R.color.purple));
        ColorUtils.tintDrawable(indigoView.getDrawable(), ContextCompat.getColor(context, R.color.indigo));
        ColorUtils.tintDrawable(cyanView.getDrawable(), ContextCompat.getColor(context, R.color.cyan));
        ColorUtils.tintDrawable(tealView.getDrawable(), ContextCompat.getColor(context, R.color.teal));
        ColorUtils.tintDrawable(yellowView.getDrawable(), ContextCompat.getColor(context, R.color.yellow));
        ColorUtils.tintDrawable(orangeView.getDrawable(), ContextCompat.getColor(context, R.color.orange));
        ColorUtils.tintDrawable(brownView.getDrawable(), ContextCompat.getColor(context, R.color.brown));
        ColorUtils.tintDrawable(blueGrayView.getDrawable(), ContextCompat.getColor(context, R.color.blue_gray));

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
        // The styling goes after show() because the button is created only when the dialog is
        // shown.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void onClick(View v) {

        // 1001 (red) is the fallback, so a click from a view that matches no swatch still reports
        // red.
        int colorId = 1001;

        // The chain compares ids in order and stops at the first match. For example, a click on
        // the teal swatch fails seven comparisons and then sets 1008.
        if (v.getId() == redView.getId()) {
            colorId = 1001;
        } else if (v.getId() == greenView.getId()) {
            colorId = 1002;
        } else if (v.getId() == blueView.getId()) {
            colorId = 1003;
        } else if (v.getId() == pinkView.getId()) {
            colorId = 1004;
        } else if (v.getId() == purpleView.getId()) {
            colorId = 1005;
        } else if (v.getId() == indigoView.getId()) {
            colorId = 1006;
        } else if (v.getId() == cyanView.getId()) {
            colorId = 1007;
        } else if (v.getId() == tealView.getId()) {
            colorId = 1008;
        } else if (v.getId() == yellowView.getId()) {
            colorId = 1009;
        } else if (v.getId() == orangeView.getId()) {
            colorId = 1010;
        } else if (v.getId() == brownView.getId()) {
            colorId = 1011;
        } else if (v.getId() == blueGrayView.getId()) {
            colorId = 1012;
        }

        // The listener is called before dismissal and is not null-checked, so a null listener
        // throws here and the dialog stays open.
        listener.onColorSelected(itemId, colorId);
        dialog.dismiss();
    }
}
