/*
 * Fills three text views from the addiction and its stored usage events: once at view creation,
 * and again on each UpdateStatisticEvent while the view exists. Abstinence runs from the latest
 * event, or from the quit date when there is none. For types 501 and 502, the saving is a rate
 * applied to the time since the quit date, minus what the events spent. Type 503 hides both of
 * those lines, and the switch leaves them untouched.
 */
package app.addiction.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvelio.quitzilla.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.addiction.Addiction;
import app.addiction.Spending;
import app.helpers.CurrencyFormatter;
import events.UpdateStatisticEvent;
import utils.TimeFormatter;

/**
 * The overview's figures: the time since the last usage event (or the quit date), and for money
 * and time types what was saved since quitting and what the usage events spent.
 */
public class OverviewStatsFragment extends BaseFragment {

    private TextView abstinenceText;
    private TextView savedText;
    private TextView spentText;

    public static Fragment newInstance(Addiction addictionItem) {
        OverviewStatsFragment fragment = new OverviewStatsFragment();
        Bundle args = new Bundle();
        args.putParcelable("addictionItem", addictionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overview_stats, container, false);
        abstinenceText = view.findViewById(R.id.tv_abstinence);
        savedText = view.findViewById(R.id.tv_saved);
        spentText = view.findViewById(R.id.tv_spent);
        // Type 503 has no amount to save or spend, so only the abstinence line stays visible.
        if (addictionItem.getAddictionType() == 503) {
            savedText.setVisibility(View.GONE);
            spentText.setVisibility(View.GONE);
        }
        bindStats();
        // Registered after the views are found, because the handler writes to them.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void bindStats() {
        long now = System.currentTimeMillis();
        long id = addictionItem.getId();
        Spending latest = Spending.SpendingStore.getLatest(context, id);
        // With no usage event yet, abstinence counts from the quit date.
        long start = latest != null ? latest.getTimestamp() : addictionItem.getQuitDate();
        abstinenceText.setText(getString(R.string.formatter_overview_abstinence,
                TimeFormatter.formatDuration(context, Math.max(0, now - start), TimeFormatter.NO_SECONDS)));

        // A quit date still ahead gives zero elapsed time, and so no saving for that time.
        long sinceQuit = Math.max(0, now - addictionItem.getQuitDate());
        switch (addictionItem.getAddictionType()) {
            case 501: // the weekly amount, per millisecond since the quit date
                double moneySpent = Spending.SpendingStore.getTotalMoneySpent(context, id);
                double moneySaved = addictionItem.getDailySpending() / (7 * DateUtils.DAY_IN_MILLIS) * sinceQuit - moneySpent;
                savedText.setText(getString(R.string.formatter_overview_saved, CurrencyFormatter.formatPrice(context, moneySaved)));
                spentText.setText(getString(R.string.formatter_overview_spent, CurrencyFormatter.formatPrice(context, moneySpent)));
                break;
            case 502: // the daily time, per millisecond since the quit date
                long timeSpent = Spending.SpendingStore.getTotalTimeSpent(context, id);
                // The double cast keeps the fraction. For example, a daily time of 3,600,000 ms
                // and 2 days since quitting give 3,600,000 / 86,400,000 × 172,800,000 = 7,200,000
                // ms, and with 1,800,000 ms spent the saving is 5,400,000 ms.
                long timeSaved = (long) ((double) addictionItem.getDailyTimeSpending() / DateUtils.DAY_IN_MILLIS * sinceQuit) - timeSpent;
                // The time saved is floored at zero before display, while the money figure above
                // is shown as computed, with its sign.
                savedText.setText(getString(R.string.formatter_overview_saved, TimeFormatter.formatDuration(context, Math.max(0, timeSaved), TimeFormatter.NO_SECONDS)));
                spentText.setText(getString(R.string.formatter_overview_spent, TimeFormatter.formatDuration(context, timeSpent, TimeFormatter.NO_SECONDS)));
                break;
        }
    }

    /**
     * Main thread, because bindStats writes to the text views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsageEventsChanged(UpdateStatisticEvent event) {
        bindStats();
    }
}
