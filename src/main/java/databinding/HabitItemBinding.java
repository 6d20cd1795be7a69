/*
 * Inflates habit_item and finds its nine views once, at construction. These lookups call
 * findViewById directly rather than Views.find. A missing id therefore leaves that field null, and
 * this shows up only when the field is used, not while binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.norvelio.quitzilla.R;

/**
 * Holds the views of habit_item, one row of the counter widget's habit list.
 */
public final class HabitItemBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final LinearLayout rowLayout;
    @NonNull
    public final View vProgressPillColor;
    @NonNull
    public final ImageView imgHabitIcon;
    @NonNull
    public final TextView txtHabitName;
    @NonNull
    public final TextView txtCountMode;
    @NonNull
    public final TextView txtElapsedTime;
    @NonNull
    public final TextView txtProgressLabel;
    @NonNull
    public final TextView txtProgressPercent;
    @NonNull
    public final LinearProgressIndicator linearProgress;

    private HabitItemBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        rowLayout = rootView.findViewById(R.id.row_layout);
        vProgressPillColor = rootView.findViewById(R.id.v_progress_pill_color);
        imgHabitIcon = rootView.findViewById(R.id.img_habit_icon);
        txtHabitName = rootView.findViewById(R.id.txt_habit_name);
        txtCountMode = rootView.findViewById(R.id.txt_count_mode);
        txtElapsedTime = rootView.findViewById(R.id.txt_elapsed_time);
        txtProgressLabel = rootView.findViewById(R.id.txt_progress_label);
        txtProgressPercent = rootView.findViewById(R.id.txt_progress_percent);
        linearProgress = rootView.findViewById(R.id.linear_progress);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HabitItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The row is inflated against parent so it gets layout params for that parent, yet is left
        // detached. A RecyclerView adds item views itself, so it must not be attached here too.
        View root = inflater.inflate(R.layout.habit_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The root must be a FrameLayout; any other type throws ClassCastException.
        return new HabitItemBinding((FrameLayout) root);
    }
}
