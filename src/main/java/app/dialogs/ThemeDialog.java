/*
 * Lets the user choose a light theme or, when enabled, a dark theme for the app, and stores the
 * choice through AddictionTimer on Save. show() marks the currently stored theme with a check
 * sign. Clicks on the two buttons move the sign and update selectedTheme through selectTheme. Only
 * the Save button writes selectedTheme back to settings, so Cancel leaves the stored theme
 * unchanged.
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
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.norvelio.quitzilla.R;

import app.helpers.ColorUtils;
import utils.AddictionTimer;

/**
 * Dialog for changing Theme of the App
 */
public class ThemeDialog implements View.OnClickListener {

    /**
     * Holds the pending choice, which reaches settings only through the Save button.
     */
    private int selectedTheme;
    /**
     * When this is false, clicks on the dark option are ignored, and selectTheme never clears the
     * dark sign.
     */
    private boolean darkEnabled;

    private Resources resources;
    private AddictionTimer settings;
    private AppCompatImageView lightSignView;
    private AppCompatImageView darkSignView;

    private Context context;

    public ThemeDialog(Context context, boolean darkEnabled) {
        this.context = context;
        resources = context.getResources();
        settings = new AddictionTimer(context);
        this.darkEnabled = darkEnabled;
    }

    /**
     * If the check drawable cannot be created, the method returns before it touches the views or
     * selectedTheme.
     */
    private void selectTheme(int theme) {

        VectorDrawableCompat checkedSign = VectorDrawableCompat.create(resources, R.drawable.ic_selected_theme, null);

        if (checkedSign != null) {
            checkedSign.setTint(ColorUtils.getColorFromAttr(context,R.attr.myIconsTintColorActive));
        } else {
            return;
        }

        // Both signs are cleared first so that only the chosen one ends up checked. Any theme
        // value other than 1 or 2 leaves both empty.
        lightSignView.setImageDrawable(null);

        if(darkEnabled) {
            darkSignView.setImageDrawable(null);
        }

        selectedTheme = theme;

        // 1 is the light theme, 2 the dark one
        switch (selectedTheme) {
            case 1:
                lightSignView.setImageDrawable(checkedSign);
                break;

            case 2:
                darkSignView.setImageDrawable(checkedSign);
                break;
        }
    }

    public void show() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View v = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_settings_theme, null);

        lightSignView = v.findViewById(R.id.sign_light);
        darkSignView = v.findViewById(R.id.sign_dark);

        v.findViewById(R.id.btn_light).setOnClickListener(this);
        v.findViewById(R.id.btn_dark).setOnClickListener(this);

        selectTheme(settings.getAppTheme());
        // This is set directly because selectTheme returns early without assigning it when the
        // drawable fails, and Save would otherwise write the default 0.
        selectedTheme = settings.getAppTheme();

        final AlertDialog dialog = builder.setView(v)
                .setTitle(resources.getString(R.string.preference_app_theme))

                .setPositiveButton(context.getResources().getString(R.string.button_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings.setAppTheme(selectedTheme);
                    }
                })

                .setNegativeButton(context.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void onClick(View v) {
        // Select Theme
        int viewId = v.getId();
        if (viewId == R.id.btn_light) {
            selectTheme(1);
        }
        // The dark button counts only when darkEnabled is true. With it false, a tap on the dark
        // option keeps the previous selection.
        if (viewId == R.id.btn_dark && darkEnabled) {
            selectTheme(2);
        }
    }
}
