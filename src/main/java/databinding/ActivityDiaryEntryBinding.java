/*
 * Inflates activity_diary_entry and looks up its views once, at construction. inflate always
 * inflates detached and, when asked, adds the root to the parent itself. bind casts the root to
 * LinearLayout, so that must be the layout's top view. Each field is found through Views.find,
 * which throws with the missing id's name, so an incomplete layout fails while binding rather than
 * on first use.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.norvelio.quitzilla.R;

/** Holds the views of activity_diary_entry. */
public final class ActivityDiaryEntryBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final ImageView iconDate;
    @NonNull
    public final TextView tvDate;
    @NonNull
    public final ImageView iconTime;
    @NonNull
    public final TextView tvTime;
    @NonNull
    public final MaterialButtonToggleGroup toggleSpendingType;
    @NonNull
    public final ImageView iconAmount;
    @NonNull
    public final TextView tvSpendingValue;
    @NonNull
    public final ChipGroup chipGroupPresets;
    @NonNull
    public final SwitchMaterial switchResetTimer;
    @NonNull
    public final View resetTimerRow;
    @NonNull
    public final EditText etComment;

    private ActivityDiaryEntryBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = Views.find(rootView, R.id.toolbar);
        scrollView = Views.find(rootView, R.id.scrollView);
        iconDate = Views.find(rootView, R.id.iconDate);
        tvDate = Views.find(rootView, R.id.tvDate);
        iconTime = Views.find(rootView, R.id.iconTime);
        tvTime = Views.find(rootView, R.id.tvTime);
        toggleSpendingType = Views.find(rootView, R.id.toggleSpendingType);
        iconAmount = Views.find(rootView, R.id.iconAmount);
        tvSpendingValue = Views.find(rootView, R.id.tvSpendingValue);
        chipGroupPresets = Views.find(rootView, R.id.chipGroupPresets);
        switchResetTimer = Views.find(rootView, R.id.switchResetTimer);
        resetTimerRow = Views.find(rootView, R.id.resetTimerRow);
        etComment = Views.find(rootView, R.id.etComment);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDiaryEntryBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout params from the XML have nothing to be resolved
        // against until the caller places it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDiaryEntryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent lets the root's layout params be built for the parent's type,
        // while attaching, if wanted, is left to the addView below.
        View root = inflater.inflate(R.layout.activity_diary_entry, parent, false);
        if (attachToParent) {
            // attachToParent needs a non-null parent, or this call throws a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDiaryEntryBinding bind(@NonNull View rootView) {
        // A root that is not a LinearLayout throws ClassCastException here, before any lookup
        // runs.
        return new ActivityDiaryEntryBinding((LinearLayout) rootView);
    }
}
