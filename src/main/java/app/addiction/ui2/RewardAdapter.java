/*
 * Binds saved rewards to cards that show the name, the price, a progress bar, a percentage and
 * either a status or an estimated date when the reward becomes affordable. The balance and the
 * Addiction are fixed at construction and shared by every row. The addiction supplies the button
 * colour and the spending rate, and the balance decides progress. Card menus and the purchase
 * button report back through a RewardListener, and a deletion also removes the reward from the
 * adapter's own list.
 */
package app.addiction.ui2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.addiction.Addiction;
import app.addiction.Reward;
import app.helpers.AddictionHelper;
import app.helpers.ColorUtils;
import app.helpers.CurrencyFormatter;

import com.norvelio.quitzilla.R;

import utils.TimeFormatter;
import locale.LocaleHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import popup.PopupMenuHelper;

/**
 * Each row shows a reward's price and progress toward it from the balance saved.
 */
public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.RewardViewHolder> {

    /**
     * Amount saved so far. It may be negative, in which case no progress is shown and the
     * shortfall is added to the cost still to save.
     */
    private double balance;
    private List<Reward> items;
    private final Context context;
    private RewardListener listener;
    private Addiction addiction;

    public RewardAdapter(double balance, Context context, List<Reward> items, RewardListener listener, Addiction addiction) {
        this.balance = balance;
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.addiction = addiction;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void bindItem(RewardViewHolder holder, int position) {
        Reward rewardItem = items.get(position);
        holder.nameView.setText(rewardItem.getText());
        holder.priceView.setText(CurrencyFormatter.formatPrice(context, rewardItem.getPrice()));

        // A purchased reward greys its purchase button with the theme's hint colour. Otherwise the
        // button takes the addiction's colour.
        if (rewardItem.isPurchased()) {
            holder.purchaseButton.setTextColor(ColorUtils.resolveAttrColor(context, android.R.attr.textColorHint));
        } else {
            holder.purchaseButton.setTextColor(AddictionHelper.getColor(context, addiction.getColor()));
        }

        // With zero spending nothing is ever saved, so the row shows the impossible label and 0%.
        // Returning here also avoids dividing by a zero rate below.
        if (addiction.getDailySpending() == 0) {
            holder.timeLeftView.setText(context.getResources().getString(R.string.label_impossible));
            holder.donePercentView.setText(String.format(LocaleHolder.instance.getLocale(), "%d%s", 0, "%"));
            holder.progressBar.setProgress(0);
            return;
        }

        int donePercents;
        long timeLeft = 0;
        // Three cases: purchased (green, 100%), balance strictly above the price (blue, 100%), or
        // still saving. mutate() keeps the tint on this row's drawable instead of a shared one.
        if (rewardItem.isPurchased()) {
            holder.progressBar.getProgressDrawable().mutate().setColorFilter(context.getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);
            holder.timeLeftView.setText(R.string.label_reward_purchased);
            donePercents = 100;
        } else if (balance > rewardItem.getPrice()) {
            holder.progressBar.getProgressDrawable().mutate().setColorFilter(context.getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_IN);
            holder.timeLeftView.setText(R.string.label_reward_available);
            donePercents = 100;
        } else {
            // A recycled row may still carry the green or blue of a purchased or available reward.
            holder.progressBar.getProgressDrawable().mutate().clearColorFilter();
            // The spending value is spread over seven days of milliseconds (604,800,000) to give
            // the amount saved per millisecond. Example: spending 70, price 100 and balance 30
            // give a rate of about 1.157e-7, costLeft 70 and timeLeft 604,800,000 ms. The date
            // shown is then seven days from now, and progress is 30%.
            double savingsPerMillis = addiction.getDailySpending() / (double) TimeUnit.DAYS.toMillis(7);
            double costLeft;
            // A balance exactly equal to the price reaches this branch with costLeft 0, so
            // progress is 100% and the date shown is the current time.
            if (balance >= 0) {
                costLeft = rewardItem.getPrice() - balance;
                donePercents = (int) ((balance / (double) rewardItem.getPrice()) * 100);
            } else {
                // A balance of -20 against a price of 100 leaves 120 still to save, and progress
                // stays at 0%.
                costLeft = rewardItem.getPrice() + Math.abs(balance);
                donePercents = 0;
            }
            // The cast truncates fractional milliseconds, and the date shown is now plus that
            // span.
            timeLeft = (long) (costLeft / savingsPerMillis);
            holder.timeLeftView.setText(TimeFormatter.formatTimestamp(System.currentTimeMillis() + timeLeft));
        }

        holder.donePercentView.setText(String.format(LocaleHolder.instance.getLocale(), "%d%s", donePercents, "%"));
        holder.progressBar.setProgress(donePercents);

    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward, parent, false);
        return new RewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public interface RewardListener {

        void onRewardEdit(Reward reward);

        void onRewardDelete(Reward reward);

        void onRewardPurchase(Reward reward);
    }

    public class RewardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenuHelper.PopupMenuListener {
        public TextView nameView;
        public TextView priceView;
        public TextView donePercentView;
        public TextView timeLeftView;

        private CardView card;
        private ImageView menuButton;
        private ProgressBar progressBar;
        private AppCompatButton purchaseButton;

        public RewardViewHolder(View v) {
            super(v);

            nameView = v.findViewById(R.id.name);
            priceView = v.findViewById(R.id.price);
            donePercentView = v.findViewById(R.id.donePercent);
            timeLeftView = v.findViewById(R.id.timeLeft);
            progressBar = v.findViewById(R.id.progressBar);

            card = v.findViewById(R.id.itemCard);
            card.setOnClickListener(this);
            menuButton = v.findViewById(R.id.btn_cardMenu);
            menuButton.setOnClickListener(this);

            purchaseButton = v.findViewById(R.id.btn_purchase);
            // The purchase button uses the Roboto Medium asset font, loaded anew for each holder.
            purchaseButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
            purchaseButton.setOnClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            final int itemId = item.getItemId();
            // Delete gives the reward to the listener before it is removed from the shared list,
            // and then updates the view.
            if (itemId == R.id.menu_popup_remove) {
                if (listener != null) {
                    listener.onRewardDelete(items.get(getAdapterPosition()));
                }
                items.remove(getAdapterPosition());
                notifyItemRemoved(getAdapterPosition());
                return true;
            } else if (itemId == R.id.menu_popup_edit) {
                listener.onRewardEdit(items.get(getAdapterPosition()));
                return true;
            } else {
                return false;
            }

        }

        @Override
        public void onClick(View view) {
            // Purchased rewards get a separate popup menu, and both menus answer through
            // onMenuItemClick.
            if (view.getId() == menuButton.getId()) {
                if (items.get(getAdapterPosition()).isPurchased()) {
                    new PopupMenuHelper(context, this).show(view, R.menu.menu_item_reward_purchased);
                } else {
                    new PopupMenuHelper(context, this).show(view, R.menu.menu_item_reward);
                }
            }
            if (view.getId() == purchaseButton.getId()) {
                if (listener != null) {
                    listener.onRewardPurchase(items.get(getAdapterPosition()));
                }
            }
        }

    }
}
