/*
 * Shows statistics for one addiction: its quit date, abstinence gaps, timer resets and money or
 * time spent, plus a chart for the money and time types. onCreateView binds the rows, sets up or
 * hides the chart by type, registers for EventBus events and starts loader 52. That loader queries
 * the addiction's spendings from the content provider in ascending timestamp order. Each load ends
 * in displayData, which converts the cursor to Spending objects and fills the chart and rows.
 * Update, purchase and UI events restart the same loader so the rows recompute from fresh data.
 */
package app.addiction.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.norvelio.quitzilla.R;
import app.addiction.Addiction;
import app.addiction.Investment;
import app.addiction.Reward;
import app.addiction.Spending;
import app.helpers.AddictionHelper;
import app.helpers.CurrencyFormatter;
import com.norvelio.quitzilla.views.StatisticRow;
import com.github.mikephil.charting.charts.LineChart;

import chart.ChartPresenter;
import contract.SpendingContract;
import app.events.PurchaseEvent;
import events.UiUpdateEvent;
import events.UpdateStatisticEvent;
import utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatisticFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private StatisticRow abstinencePreviousRow;
    private StatisticRow rewardsBoughtRow;
    private StatisticRow rewardsInvestmentRow;
    private ChartPresenter chartPresenter;

    private StatisticRow quitDateRow;
    private StatisticRow abstinenceMaxRow;
    private StatisticRow abstinenceMinRow;
    private StatisticRow abstinenceAverageRow;
    private StatisticRow timerResetsRow;
    private StatisticRow addictionSpentRow;
    private Addiction addiction;

    /**
     * Stores the addiction as a Parcelable under the key addictionItem in the fragment arguments.
     */
    public static StatisticFragment newInstance(Addiction addictionItem) {
        StatisticFragment fragment = new StatisticFragment();
        Bundle args = new Bundle();
        args.putParcelable("addictionItem", addictionItem);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupChart(View view) {
        // Only called for the money and time types, so chartPresenter stays null for events;
        // displayData checks for that.
        chartPresenter = new ChartPresenter(context, (LineChart) view.findViewById(R.id.chart),
                AddictionHelper.getColor(context, addiction.getColor()), addiction.getAddictionType());
        chartPresenter.setEmptyView(view.findViewById(R.id.chartEmptyView));
    }

    private void bindRows(View view) {
        quitDateRow = view.findViewById(R.id.rowQuitDate);
        abstinenceMaxRow = view.findViewById(R.id.rowAbstinenceMax);
        abstinenceMinRow = view.findViewById(R.id.rowAbstinenceMin);
        abstinenceAverageRow = view.findViewById(R.id.rowAbstinenceAverage);
        timerResetsRow = view.findViewById(R.id.rowTimerResets);
        addictionSpentRow = view.findViewById(R.id.rowSpentOnAddiction);
        rewardsInvestmentRow = view.findViewById(R.id.rowSpentOnRewardsInvestment);
        rewardsBoughtRow = view.findViewById(R.id.rowRewardsBought);
        abstinencePreviousRow = view.findViewById(R.id.rowAbstinencePrevious);
    }

    /**
     * Abstinence is the gap between consecutive timestamps, so data must be sorted ascending, as
     * onCreateLoader requests. Example: quit at 0, spendings at 10 and 30, now 100 give gaps 10,
     * 20 and 70. That yields max 70, min 10, average (the mean) 33.
     */
    private void updateAbstinenceRows(List<Spending> data) {

        long max = 0, min = 0, average;

        if (data != null && data.size() > 0) {
            // Works on a copy, so the boundary entries added next do not change the list the
            // caller passed in.
            List<Spending> spendingList = new ArrayList<>(data);
            // Creating starting spending to make stats start from quitDate
            Spending startSpending = new Spending();
            startSpending.setTimestamp(addiction.getQuitDate());
            Spending finalSpending = new Spending();
            finalSpending.setTimestamp(System.currentTimeMillis());
            // With the quit date at the front and now at the end, n spendings give n + 1 gaps, so
            // the loop always visits at least two.
            spendingList.add(0, startSpending);
            spendingList.add(finalSpending);

            // Seeding max and min with the first gap gives min a real starting value; starting
            // from its initial 0 would keep min at 0.
            max = spendingList.get(1).getTimestamp() - spendingList.get(0).getTimestamp();
            min = spendingList.get(1).getTimestamp() - spendingList.get(0).getTimestamp();

            long total = 0;
            // Runs over every neighbouring pair, starting at index 1 so that i - 1 is always
            // valid.
            for (int i = 1; i != spendingList.size(); i++) {
                long abstinence = spendingList.get(i).getTimestamp() - spendingList.get(i - 1).getTimestamp();
                total += abstinence;
                min = Math.min(min, abstinence);
                max = Math.max(max, spendingList.get(i).getTimestamp() - spendingList.get(i - 1).getTimestamp());
            }
            // Integer division: gaps totalling 100 over 3 gaps give 33, and the remainder is
            // dropped.
            average = total / (spendingList.size() - 1);
        } else {
            // With no spendings, the whole time since the quit date is the only gap, so max, min
            // and average are equal.
            min = max = average = System.currentTimeMillis() - addiction.getQuitDate();
        }

        abstinenceMaxRow.bind(R.drawable.ic_abstinence_max,
                R.string.label_statistic_abstinence_max, true,
                TimeFormatter.formatDuration(context, max, TimeFormatter.NO_SECONDS), addiction.getColor());
        abstinenceMinRow.bind(R.drawable.ic_abstinence_min,
                R.string.label_statistic_abstinence_min, true,
                TimeFormatter.formatDuration(context, min, TimeFormatter.NO_SECONDS), addiction.getColor());
        abstinenceAverageRow.bind(R.drawable.ic_abstinence_average,
                R.string.label_statistic_abstinence_average, true,
                TimeFormatter.formatDuration(context, average, TimeFormatter.NO_SECONDS), addiction.getColor());

        // Previous abstinence is the newest gap between spendings, or the gap from the quit date
        // to the only spending. With quit at 0, spendings at 10 and 30 give 20, a single one at 10
        // gives 10, and none leaves it at 0.
        long abstinenceLast = 0;
        if (data != null) {
            if (data.size() == 1) {
                abstinenceLast = data.get(0).getTimestamp() - addiction.getQuitDate();
            } else if (data.size() == 2) {
                abstinenceLast = data.get(1).getTimestamp() - data.get(0).getTimestamp();
            } else if (data.size() > 2) {
                abstinenceLast = data.get(data.size() - 1).getTimestamp()
                        - data.get(data.size() - 2).getTimestamp();
            }
        }

        abstinencePreviousRow.bind(R.drawable.ic_abstinence_previous,
                R.string.label_statistic_abstinence_previous, true,
                TimeFormatter.formatDuration(context, abstinenceLast, TimeFormatter.NO_SECONDS), addiction.getColor());
    }

    private void updateMoneyRows(List<Spending> data) {
        double moneySpent = 0;
        double moneyWastedOnRewards = 0;
        int rewardsBought = 0;

        if (data != null && data.size() > 0) {
            // Sums money over every spending; for example, 3 and 4.5 give 7.5.
            for (Spending item : data) {
                moneySpent += item.getMoneySpent();
            }
        }

        addictionSpentRow.bind(R.drawable.ic_money_wasted,
                R.string.label_statistic_money_wasted, true,
                CurrencyFormatter.formatPrice(context, moneySpent), addiction.getColor());

        // This query reruns whenever the loader restarts, including after a PurchaseEvent, so the
        // reward rows follow purchases.
        List<Reward> rewards = Reward.RewardTable.getRewardsByAddiction(context, addiction.getId());

        if (rewards != null && rewards.size() > 0) {
            for (Reward reward : rewards) {
                // Only purchased rewards count. For example, two bought rewards priced 5 and 7.5
                // give a count of 2 and 12.5 spent on rewards.
                if (reward.isPurchased()) {
                    rewardsBought++;
                    moneyWastedOnRewards += reward.getPrice();
                }
            }
        }

        rewardsBoughtRow.bind(R.drawable.ic_tab_rewards,
                R.string.label_statistic_rewards_bought, true,
                String.valueOf(rewardsBought), addiction.getColor());
        rewardsInvestmentRow.bind(R.drawable.ic_money_rewards, R.string.label_statistic_rewards_spending,
                false, CurrencyFormatter.formatPrice(context, moneyWastedOnRewards), addiction.getColor());
    }

    private void updateTimeRows(List<Spending> data) {
        long time = 0;

        if (data != null && data.size() > 0) {
            for (Spending item : data) {
                time += item.getTimeSpent();
            }
        }

        // The money rows are reused with time icons and labels, since displayData calls only this
        // method for the time type.
        addictionSpentRow.bind(R.drawable.ic_time_wasted_gray_24dp,
                R.string.label_statistic_time_wasted, true,
                TimeFormatter.formatDuration(context, time, TimeFormatter.NO_SECONDS), addiction.getColor());

        // Time invested comes from the investments store for this addiction, not from the loaded
        // spendings.
        long timeSpent = Investment.InvestmentTable.sumTotalInvestments(context, addiction.getId());

        rewardsInvestmentRow.bind(R.drawable.ic_time_investment,
                R.string.label_statistic_time_invested, false,
                TimeFormatter.formatDuration(context, timeSpent, TimeFormatter.NO_SECONDS), addiction.getColor());
    }


    // Subscribing to Event Bus, to get update events
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatisticUpdate(UpdateStatisticEvent messageEvent) {
        // Restarting instead of initializing forces a new query so the rows reflect changed data;
        // all three event handlers use the same loader id 52.
        getLoaderManager().restartLoader(52, null, this);
    }

    // A reward bought on the rewards tab changes the rewards rows.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchase(PurchaseEvent messageEvent) {
        getLoaderManager().restartLoader(52, null, this);
    }

    // Subscribing to Event Bus, to get UI update events
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUiUpdate(UiUpdateEvent messageEvent) {
        getLoaderManager().restartLoader(52, null, this);
    }

    /**
     * Any type other than 501, 502 or 503 throws. The EventBus registration made here is undone in
     * onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistic, container, false);
        // Every later method reads addiction, so it must be set before the rows are bound and the
        // loader starts.
        addiction = addictionItem;
        bindRows(view);
        // Types 501 and 502 get a chart labelled with what is wasted; 503 hides both the chart and
        // its label.
        switch (addiction.getAddictionType()) {
            case 501: // money
                setupChart(view);
                ((TextView) view.findViewById(R.id.tv_chartLabel)).setText(R.string.label_statistic_money_wasted);
                break;
            case 502: // time
                setupChart(view);
                ((TextView) view.findViewById(R.id.tv_chartLabel)).setText(R.string.label_statistic_time_wasted);
                break;
            case 503: // event
                view.findViewById(R.id.chartContainer).setVisibility(View.GONE);
                view.findViewById(R.id.tv_chartLabel).setVisibility(View.GONE);
                break;
            default:
                throw new IllegalStateException("Illegal addiction type");
        }
        EventBus.getDefault().register(this);
        // initLoader reuses an existing loader with id 52 if there is one, and otherwise calls
        // onCreateLoader.
        getLoaderManager().initLoader(52, null, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader loader = new CursorLoader(context);
        loader.setUri(SpendingContract.CONTENT_URI);
        // The addiction id is passed as a selection argument rather than written into the
        // selection string.
        String selection = "addictionId = ?";
        String[] selectionArgs = {String.valueOf(addiction.getId())};
        // Ascending order is required by updateAbstinenceRows, which measures gaps between
        // neighbouring timestamps.
        String sortOrder = "timestamp ASC";
        loader.setSortOrder(sortOrder);
        loader.setSelection(selection);
        loader.setSelectionArgs(selectionArgs);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Forwards every finished load, including restarts triggered by EventBus events, to
        // displayData.
        displayData(loader, cursor);
    }

    public void displayData(Loader<Cursor> loader, Cursor cursor) {
        // Builds the list that every row method reads; each of them handles null data itself.
        List<Spending> data = Spending.SpendingStore.listFromCursor(cursor);

        // Null for event addictions, which have no chart.
        if (chartPresenter != null) chartPresenter.updateData(data);

        String hintText = TimeFormatter.formatDate(context, addiction.getQuitDate());
        // The quit date row is filled the same way for every type.
        quitDateRow.bind(R.drawable.ic_quit_date_black_24dp,
                R.string.label_statistic_quit_day, true, hintText, addiction.getColor());


        // Each spending counts as one timer reset; null or empty data gives 0.
        int timerResetsCount = 0;
        if (data != null && data.size() > 0) {
            timerResetsCount = data.size();
        }
        timerResetsRow.bind(R.drawable.ic_timer_reset,
                R.string.label_statistic_timer_resets,
                addiction.getAddictionType() != 503,
                String.valueOf(timerResetsCount), addiction.getColor());

        // Update rows with abstinence
        updateAbstinenceRows(data);

        // Each type fills or hides its own rows; the event type hides all three spending and
        // reward rows.
        switch (addiction.getAddictionType()) {
            case 501: // money
                updateMoneyRows(data);
                break;
            case 502: // time
                updateTimeRows(data);
                // Time addictions show no rewards-bought count, so that row is hidden after
                // updateTimeRows fills the other two.
                rewardsBoughtRow.setVisibility(View.GONE);
                break;
            case 503: // event
                addictionSpentRow.setVisibility(View.GONE);
                rewardsInvestmentRow.setVisibility(View.GONE);
                rewardsBoughtRow.setVisibility(View.GONE);
                break;
            default:
                throw new IllegalStateException("Illegal addiction type");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
