/*
 * Wraps the dialog_settings_radio_group layout, a ScrollView root holding one required RadioGroup,
 * in a typed holder. The inflate methods inflate the layout, optionally attach it and then call
 * bind, which fails fast when the RadioGroup cannot be found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvelio.quitzilla.R;

import viewlookup.ChildViewLookup;

public final class DialogSettingsRadioGroupBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final RadioGroup radioGroup;

    private DialogSettingsRadioGroupBinding(@NonNull ScrollView rootView,
            @NonNull RadioGroup radioGroup) {
        this.rootView = rootView;
        this.radioGroup = radioGroup;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no container layout params and is left unattached.
     */
    @NonNull
    public static DialogSettingsRadioGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSettingsRadioGroupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_settings_radio_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSettingsRadioGroupBinding bind(@NonNull View rootView) {
        // With a single required view there is no labeled block; a null lookup goes straight to
        // the throw, which names this ID.
        int id = R.id.radioGroup;
        RadioGroup radioGroup = (RadioGroup) ChildViewLookup.find(rootView, id);
        if (radioGroup == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        // The ScrollView cast runs after the RadioGroup is found, so a wrong root type shows as
        // ClassCastException rather than the missing-view message.
        return new DialogSettingsRadioGroupBinding((ScrollView) rootView, radioGroup);
    }
}
