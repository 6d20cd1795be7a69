/*
 * Lists the rewards saved for one addiction and shows the money balance they are bought from. A
 * CursorLoader on RewardContract, started in onCreateView and restarted on each TimerUpdateEvent
 * from the EventBus, feeds populateRewards. populateRewards recomputes balance and builds a new
 * RewardAdapter, and the balance field then decides purchases in onRewardPurchase. Additions and
 * edits from RewardDialog, purchases and deletions are all written to Reward.RewardTable. Tab 1
 * opens a RewardDialog for a new reward; without premium, this is allowed only while fewer than
 * two rewards are active.
 */
package app.addiction.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.activities.ActivityOverview;
import com.norvelio.quitzilla.premium.ActivityPremium;
import com.norvelio.quitzilla.views.RecyclerViewEmptySupport;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.addiction.Addiction;
import app.addiction.Reward;
import app.addiction.Spending;
import app.addiction.ui2.RewardAdapter;
import contract.RewardContract;
import app.dialogs.RewardDialog;
import app.events.PurchaseEvent;
import app.events.TimerUpdateEvent;
import app.helpers.AddictionHelper;
import app.helpers.Animations;
import app.helpers.CurrencyFormatter;
import app.helpers.DeviceUtils;

public class RewardsFragment extends BaseFragment implements ActivityOverview.TabSelectionListener, LoaderManager.LoaderCallbacks<Cursor>, RewardAdapter.RewardListener, RewardDialog.RewardListener {
    private TextView moneySavedText;
    private RecyclerViewEmptySupport rewardsList;
    /**
     * Money available for rewards, recomputed on each load; it stays 0 until the first load
     * finishes.
     */
    private double balance;
    /**
     * Last reward passed to onRewardDelete, kept for the snackbar's undo.
     */
    private Reward selectedReward;

    public RewardsFragment() {
    }

    public static RewardsFragment newInstance(Addiction addictionItem) {
        RewardsFragment fragment = new RewardsFragment();
        Bundle args = new Bundle();
        args.putParcelable("addictionItem", addictionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewards, container, false);
        moneySavedText = view.findViewById(R.id.tv_moneySaved);
        rewardsList = view.findViewById(R.id.recyclerRewards);
        rewardsList.setNestedScrollingEnabled(false);
        rewardsList.setHasFixedSize(false);


        LinearLayoutManager layoutManager;
        if (DeviceUtils.isTablet(context) && DeviceUtils.isLandscape(context)) {
            layoutManager = new GridLayoutManager(context, 2);
        } else {
            layoutManager = new LinearLayoutManager(context);
        }

        rewardsList.setLayoutManager(layoutManager);

        rewardsList.setEmptyView(view.findViewById(R.id.emptyViewRewards));

        // This registration pairs with unregister in onDestroyView, so timer events reach this
        // fragment only while it has a view.
        EventBus.getDefault().register(this);
        // Id 31 is the same id that onTimerUpdate restarts.
        getLoaderManager().initLoader(31, null, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (context instanceof ActivityOverview) {
            ((ActivityOverview) context).addListener(this);
        }
    }

    public void populateRewards(Loader<Cursor> loader, Cursor data) {

        List<Reward> rewards = Reward.RewardTable.readAll(data);
        // The balance starts as savings accrued since the quit date: the spending value divided by
        // the milliseconds in seven days, times the milliseconds elapsed.
        balance = addictionItem.getDailySpending() / TimeUnit.DAYS.toMillis(7) * (System.currentTimeMillis() - addictionItem.getQuitDate());
        // Purchased rewards are subtracted before deleted ones are filtered out below, so a
        // purchased reward that was soft-deleted still lowers the balance.
        if (rewards != null && rewards.size() > 0) {
            for (Reward reward : rewards) {
                if (reward.isPurchased()) {
                    balance -= reward.getPrice();
                }
            }
        }
        // Money recorded as spent for this addiction is subtracted too, so the balance can drop
        // below zero.
        balance -= Spending.SpendingStore.getTotalMoneySpent(context, addictionItem.getId());

        if (rewards != null && rewards.size() > 0) {
            // Walks backwards so that remove(i) never shifts an index that is still to be visited.
            for (int i = rewards.size() - 1; i >= 0; i--) {
                if (rewards.get(i).isDeleted()) {
                    rewards.remove(i);
                }
            }
        }

        // The adapter gets the computed balance along with the filtered list.
        RewardAdapter adapter = new RewardAdapter(
                balance, context, rewards, this, addictionItem
        );
        rewardsList.setAdapter(adapter);

        moneySavedText.setText(CurrencyFormatter.formatPrice(context, balance));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = new CursorLoader(context);
        cursorLoader.setUri(RewardContract.CONTENT_URI);
        String selection = "addictionId = ?";
        String[] selectionArgs = {String.valueOf(addictionItem.getId())};
        cursorLoader.setSelection(selection);
        cursorLoader.setSelectionArgs(selectionArgs);
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        populateRewards(loader, data);
    }

    @Override
    public void onRewardEdit(Reward reward) {
        new RewardDialog(context, this, reward, addictionItem).show();
    }

    @Override
    public void onRewardPurchase(Reward reward) {
        // A purchase needs the balance strictly above the reward's price; an equal balance is
        // refused with a toast and a shake of the balance box.
        if (!reward.isPurchased()) {
            // With a balance of 50, a reward priced 49.99 is bought, while one priced 50 is
            // refused.
            if (balance > reward.getPrice()) {
                reward.setPurchased(true);
                Reward.RewardTable.updateReward(context, reward);

                Bundle bundle = new Bundle();
                bundle.putString("addiction", AddictionHelper.getAddictionName(context, addictionItem.getIcon()));
                FirebaseAnalytics.getInstance(context).logEvent("reward_purchased", bundle);

                // PurchaseEvent is posted on the default EventBus for other subscribers; this
                // fragment subscribes only to TimerUpdateEvent.
                EventBus.getDefault().post(new PurchaseEvent());
            } else {
                Toast.makeText(context, R.string.msg_not_enough_money, Toast.LENGTH_SHORT).show();
                Animations.shake((ViewGroup) getView().findViewById(R.id.currentBalanceContainer));
            }
        } else {
            Toast.makeText(context, R.string.msg_reward_is_already_purchased, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRewardDelete(final Reward reward) {
        // Kept in a field so the undo click can reach the reward after this method returns.
        selectedReward = reward;
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(R.id.coordinator), R.string.msg_item_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.button_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Undo mirrors the deletion below: a purchased reward has its deleted flag
                        // cleared, and any other reward is inserted again.
                        if (selectedReward.isPurchased()) {
                            selectedReward.setDeleted(false);
                            Reward.RewardTable.updateReward(context, selectedReward);
                        } else {
                            Reward.RewardTable.insertReward(context, selectedReward);
                        }
                    }
                });

        snackbar.show();

        // A purchased reward is only flagged as deleted, so populateRewards still subtracts its
        // price. An unpurchased reward is removed from the table.
        if (reward.isPurchased()) {
            reward.setDeleted(true);
            Reward.RewardTable.updateReward(context, reward);
        } else {
            Reward.RewardTable.deleteById(context, reward.getId());
        }
    }

    @Override
    public void onRewardUpdated(Reward reward) {
        // Results from RewardDialog go straight to the table; this method does not touch the
        // adapter or the balance.
        Reward.RewardTable.updateReward(context, reward);
    }

    @Override
    public void onRewardAdded(Reward reward) {
        Reward.RewardTable.insertReward(context, reward);
    }

    @Override
    public void onTabSelected(int tabId) {
        // Only tab 1 is handled. Without premium, 2 or more active rewards brings a toast and
        // opens the premium screen instead; with 1 active reward, the dialog opens.
        switch (tabId) {
            case 1:
                if (isPremium()) {
                    new RewardDialog(context, this, null, addictionItem).show();
                } else {
                    if (Reward.RewardTable.countActive(context, addictionItem.getId()) >= 2) {
                        Toast.makeText(context, R.string.msg_toast_maximum_rewards, Toast.LENGTH_SHORT).show();
                        ActivityPremium.Companion.start(requireActivity());
                    } else {
                        new RewardDialog(context, this, null, addictionItem).show();
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerUpdate(TimerUpdateEvent event) {
        // Restarting loader 31 re-queries the rewards, so populateRewards recomputes the balance
        // against the current time.
        getLoaderManager().restartLoader(31, null, this);
    }
}
