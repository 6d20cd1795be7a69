/*
 * Recycler adapter listing addictions on a widget setup screen. Each row shows a name and icon,
 * plus an arc progress measured from the last spending, or from the quit date when there is none.
 * A time text in each row is refreshed every second by a per-row Handler. Binding replaces the
 * row's ticker and posts it, while attaching and detaching the row restart and stop it. A tap on
 * the card hands the row's Addiction to the ItemClickListener.
 */
package com.norvelio.quitzilla.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.views.arc_progress.ArcProgress;
import com.norvelio.quitzilla.views.arc_progress.ArcProgressUtils;

import app.addiction.Addiction;
import app.addiction.Spending;
import app.helpers.AddictionHelper;
import utils.TimeFormatter;

import java.util.List;

public class AdapterAddictionsConfigureActivity extends RecyclerView.Adapter {

  private final Context mContext;
  private List<Addiction> mList;
  private ItemClickListener mItemClickListener;

  public AdapterAddictionsConfigureActivity(Context context, List<Addiction> list, ItemClickListener itemClickListener) {
    this.mList = list;
    this.mContext = context;
    this.mItemClickListener = itemClickListener;
  }

  @Override
  public int getItemCount() {
    // A null list is treated as zero rows.
    if (mList == null) return 0;
    return mList.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final ViewHolderItem itemHolder = (ViewHolderItem) holder;
    final Addiction currentItem = mList.get(position);
    itemHolder.tv_name.setText(currentItem.getName());
    itemHolder.tv_name.setCompoundDrawablesWithIntrinsicBounds(AddictionHelper.getIcon(mContext, currentItem.getIcon()), null, null, null);

    Spending latestSpending = Spending.SpendingStore.getLatest(mContext, currentItem.getId());
    // Both the progress arc and the ticking text are measured from this value: the latest
    // spending's timestamp if one exists, else the addiction's quit date.
    final long timestampOfLastUsage = latestSpending != null ? latestSpending.getTimestamp() : currentItem.getQuitDate();

    ArcProgressUtils.display(mContext, currentItem, itemHolder.arcProgress, timestampOfLastUsage);
    // The holder's Handler is bound to the main looper, so the runnable may touch views. A recycled
    // row's previous timer is stopped first, so the row shows only the addiction bound now.
    final Handler handler = itemHolder.handler;
    handler.removeCallbacksAndMessages(null);
    itemHolder.ticker = new Runnable() {
      @Override
      public void run() {
        // The difference is taken as last usage minus now and made positive with Math.abs, so a
        // usage 90 seconds ago is formatted as 90000 ms without seconds.
        long timeSincePreviousUsage = timestampOfLastUsage - System.currentTimeMillis();
        String timeText = TimeFormatter.format(mContext, Math.abs(timeSincePreviousUsage), TimeFormatter.NO_SECONDS);
        itemHolder.tv_time.setText(timeText);
        // Reposts itself, so the text updates once a second until the handler's callbacks are
        // removed on rebind or detach.
        handler.postDelayed(this, 1000);
      }
    };
    handler.post(itemHolder.ticker);

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater mInflater = LayoutInflater.from(parent.getContext());


    // Every row uses this one layout, and the adapter declares no other view type, so each holder
    // is the ViewHolderItem that onBindViewHolder casts to.
    return new ViewHolderItem(mInflater.inflate(R.layout.item_addiction_widget_config, parent, false));

  }

  public interface ItemClickListener {
    void onItemClick(Addiction addiction);
  }

  private class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ArcProgress arcProgress;
    private TextView tv_name, tv_time;
    private CardView containerCard;
    private final Handler handler = new Handler();
    // The tick of the bound item, started again when the row comes back to the window.
    private Runnable ticker;

    private ViewHolderItem(View itemView) {
      super(itemView);
      // A row off the window stops ticking, so a closed screen keeps no timer; a row that comes
      // back ticks again.
      itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
          if (ticker != null) {
            // Clears anything still queued before posting, so the row never runs two tickers at
            // once.
            handler.removeCallbacksAndMessages(null);
            handler.post(ticker);
          }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
          handler.removeCallbacksAndMessages(null);
        }
      });
      containerCard = itemView.findViewById(R.id.addictionCard);
      containerCard.setOnClickListener(this);
      arcProgress = itemView.findViewById(R.id.arc_progress);
      tv_name = itemView.findViewById(R.id.tv_name);
      tv_time = itemView.findViewById(R.id.tv_time);
    }


    @Override
    public void onClick(View v) {
      // Only clicks on the card are handled, and the item is looked up by the holder's adapter
      // position at the moment of the click.
      if (v.getId() == containerCard.getId()) {
        if (mItemClickListener != null) {
          mItemClickListener.onItemClick(mList.get(getAdapterPosition()));
        }
      }
    }
  }

  private class ViewHolderHeader extends RecyclerView.ViewHolder {
    private ViewHolderHeader(View itemView) {
      super(itemView);
    }
  }
}
