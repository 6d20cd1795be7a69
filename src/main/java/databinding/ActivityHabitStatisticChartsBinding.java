/*
 * Inflates activity_habit_statistic_charts and binds its views once, at construction. The fields
 * hold two bar charts, six included stat rows and the views of the premium overlay. Each row field
 * wraps its include in its own StatRowBinding, so that row's icon, title, value and divider are
 * reached through it. Every lookup goes through Views.find, so any missing id throws with its
 * resource name while binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.norvelio.quitzilla.R;

/** Holds the views of activity_habit_statistic_charts; each row* is an included item_stat_row. */
public final class ActivityHabitStatisticChartsBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final Button btnPeriod;
    @NonNull
    public final BarChart chartPeriods;
    @NonNull
    public final StatRowBinding rowPeriodDuration;
    @NonNull
    public final StatRowBinding rowPeriodDates;
    @NonNull
    public final StatRowBinding rowPeriodMoneySaved;
    @NonNull
    public final StatRowBinding rowPeriodTimeSaved;
    @NonNull
    public final MaterialButtonToggleGroup toggleSpending;
    @NonNull
    public final Button btnSpending;
    @NonNull
    public final BarChart chartSpending;
    @NonNull
    public final ImageView ivEmptySpending;
    @NonNull
    public final StatRowBinding rowSpendingValue;
    @NonNull
    public final StatRowBinding rowSpendingDate;
    @NonNull
    public final View premiumOverlay;
    @NonNull
    public final ComposeView composeUpgrade;
    @NonNull
    public final Button btnUpgrade;

    private ActivityHabitStatisticChartsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = Views.find(rootView, R.id.toolbar);
        scrollView = Views.find(rootView, R.id.scrollView);
        btnPeriod = Views.find(rootView, R.id.btnPeriod);
        chartPeriods = Views.find(rootView, R.id.chartPeriods);
        // The include is found by the id on its include tag, and its children are then looked up
        // only inside it. The children's ids repeat in every row, so a search from rootView would
        // find only the first row's views.
        rowPeriodDuration = StatRowBinding.bind(Views.find(rootView, R.id.rowPeriodDuration));
        rowPeriodDates = StatRowBinding.bind(Views.find(rootView, R.id.rowPeriodDates));
        rowPeriodMoneySaved = StatRowBinding.bind(Views.find(rootView, R.id.rowPeriodMoneySaved));
        rowPeriodTimeSaved = StatRowBinding.bind(Views.find(rootView, R.id.rowPeriodTimeSaved));
        toggleSpending = Views.find(rootView, R.id.toggleSpending);
        btnSpending = Views.find(rootView, R.id.btnSpending);
        chartSpending = Views.find(rootView, R.id.chartSpending);
        ivEmptySpending = Views.find(rootView, R.id.ivEmptySpending);
        rowSpendingValue = StatRowBinding.bind(Views.find(rootView, R.id.rowSpendingValue));
        rowSpendingDate = StatRowBinding.bind(Views.find(rootView, R.id.rowSpendingDate));
        premiumOverlay = Views.find(rootView, R.id.premiumOverlay);
        composeUpgrade = Views.find(rootView, R.id.composeUpgrade);
        btnUpgrade = Views.find(rootView, R.id.btnUpgrade);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHabitStatisticChartsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's XML layout params are not resolved until the caller places
        // the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHabitStatisticChartsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated against parent so its layout params fit that parent, but it is not
        // attached; the addView below attaches it when asked.
        View root = inflater.inflate(R.layout.activity_habit_statistic_charts, parent, false);
        if (attachToParent) {
            // attachToParent needs a non-null parent, or this throws a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityHabitStatisticChartsBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout, or the cast throws ClassCastException.
        return new ActivityHabitStatisticChartsBinding((LinearLayout) rootView);
    }
}
