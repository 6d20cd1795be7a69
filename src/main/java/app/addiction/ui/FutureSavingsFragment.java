/*
 * Builds one text row for each period at view creation. PERIOD_NAMES and PERIOD_DAYS are read by
 * the same index, so they must keep the same length and order. Type 501 divides its stored amount
 * by 7 and multiplies by the period's days. Every other type multiplies its daily time by the
 * days.
 */
package app.addiction.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvelio.quitzilla.R;

import app.addiction.Addiction;
import app.helpers.CurrencyFormatter;
import utils.TimeFormatter;

/**
 * What staying quit will save over the coming week, month, year and five years: money for type
 * 501 (its weekly amount), time for type 502 (its daily time).
 */
public class FutureSavingsFragment extends BaseFragment {

    private static final int[] PERIOD_NAMES = {R.string.time_period_week_1, R.string.time_period_month_1,
            R.string.time_period_year_1, R.string.time_period_year_5};
    /**
     * A month counts as 30 days and five years as 1825, with no leap days.
     */
    private static final int[] PERIOD_DAYS = {7, 30, 365, 5 * 365};

    public static Fragment newInstance(Addiction addictionItem) {
        FutureSavingsFragment fragment = new FutureSavingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("addictionItem", addictionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_future_savings, container, false);
        LinearLayout rows = view.findViewById(R.id.futureSavingsContainer);
        for (int i = 0; i < PERIOD_DAYS.length; i++) {
            // For example, a weekly amount of 70 gives 70 / 7 × 30 = 300 for the month row. A
            // daily time of one hour gives 7 hours for the week row.
            String value = addictionItem.getAddictionType() == 501
                    ? CurrencyFormatter.formatPrice(context, addictionItem.getDailySpending() / 7 * PERIOD_DAYS[i])
                    : TimeFormatter.formatDuration(context, addictionItem.getDailyTimeSpending() * PERIOD_DAYS[i], TimeFormatter.NO_SECONDS);
            TextView row = new TextView(context);
            // Each row reads the period name and the value into one formatted string.
            row.setText(getString(R.string.formatter_future_savings, getString(PERIOD_NAMES[i]), value));
            rows.addView(row);
        }
        return view;
    }
}
