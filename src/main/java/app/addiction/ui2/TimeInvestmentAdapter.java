/*
 * Lists time investments as cards showing the name, the length of one session and the total
 * invested, and lets the user start, edit or delete each one through a TimeInvestmentListener. The
 * text colour passed in is shared by every row's invest button and by the value that flashes after
 * a tap. Deleting notifies the listener, then removes the item from the adapter's own list before
 * updating the view.
 */
package app.addiction.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import app.addiction.Investment;
import app.helpers.Animations;

import com.norvelio.quitzilla.R;

import utils.TimeFormatter;

import java.util.List;

import popup.PopupMenuHelper;

public class TimeInvestmentAdapter extends RecyclerView.Adapter<TimeInvestmentAdapter.TimeInvestmentViewHolder> {

    private final Context context;
    private List<Investment> items;
    private TimeInvestmentListener listener;
    /**
     * Used as a ready colour value and set straight on text views.
     */
    private int textColor;

    public TimeInvestmentAdapter(Context context, List<Investment> items, TimeInvestmentListener listener, int textColor) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.textColor = textColor;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Each bind rewrites all three texts, so a recycled holder keeps nothing from its previous
     * item.
     */
    public void bindItem(TimeInvestmentViewHolder holder, int position) {
        Investment investItem = items.get(position);
        holder.nameView.setText(investItem.getName());
        holder.stepView.setText(TimeFormatter.formatDuration(context, investItem.getSingleSessionDuration()));
        // The total is formatted without seconds, while the per-session duration uses the default
        // format.
        holder.totalView.setText(TimeFormatter.formatDurationWithLimit(context, investItem.getTotalInvestments(), TimeFormatter.NO_SECONDS));
    }

    @Override
    public TimeInvestmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_investment, parent, false);
        return new TimeInvestmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeInvestmentViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public interface TimeInvestmentListener {

        void onInvestmentEdit(Investment investItem);

        void onInvestmentDelete(Investment investItem);

        void onInvestmentStart(Investment investItem);
    }

    public class TimeInvestmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenuHelper.PopupMenuListener {
        private TextView nameView;
        private TextView stepView;
        private TextView totalView;
        private TextView animatedValueView;

        private ImageView menuButton;
        private AppCompatButton investTimeButton;

        public TimeInvestmentViewHolder(View v) {
            super(v);

            // One Roboto Medium typeface is loaded per holder and reused for the name, the total
            // and the invest button.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");

            nameView = v.findViewById(R.id.tv_investmentName);
            nameView.setTypeface(font);
            stepView = v.findViewById(R.id.tv_investmentStep);
            totalView = v.findViewById(R.id.tv_totalInvestment);
            totalView.setTypeface(font);

            // Overlay label that briefly shows the duration just invested. It is looked up through
            // itemView, which is the same view as v.
            animatedValueView = itemView.findViewById(R.id.tv_investValueAnimation);

            menuButton = v.findViewById(R.id.btn_cardMenu);
            menuButton.setOnClickListener(this);
            investTimeButton = v.findViewById(R.id.btn_investTime);
            investTimeButton.setTypeface(font);
            investTimeButton.setTextColor(textColor);
            investTimeButton.setOnClickListener(this);

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            final int itemId = item.getItemId();
            // Delete fetches the item for the listener first, because removing it shifts later
            // items into this position.
            if (itemId == R.id.menu_popup_remove) {
                if (listener != null) {
                    listener.onInvestmentDelete(items.get(getAdapterPosition()));
                }
                items.remove(getAdapterPosition());
                notifyItemRemoved(getAdapterPosition());
                return true;
            } else if (itemId == R.id.menu_popup_edit) {
                if (listener != null) listener.onInvestmentEdit(items.get(getAdapterPosition()));
                return true;
            } else {
                return false;
            }

        }

        @Override
        public void onClick(View view) {
            // The menu button opens the investment popup, and its choices arrive in
            // onMenuItemClick.
            if (view.getId() == menuButton.getId()) {
                new PopupMenuHelper(context, this).show(view, R.menu.menu_item_time_investment);
            }
            // Starting an investment notifies the listener, then shows the single-session duration
            // in the overlay label. The label is made visible before it is handed to
            // Animations.animateDismiss. Its text is recomputed from the item, not copied from the
            // step view.
            if (view.getId() == investTimeButton.getId()) {
                if (listener != null) {
                    listener.onInvestmentStart(items.get(getAdapterPosition()));
                }

                String value = TimeFormatter.formatDuration(context, items.get(getAdapterPosition()).getSingleSessionDuration());
                animatedValueView.setText(value);
                animatedValueView.setTextColor(textColor);
                animatedValueView.setVisibility(View.VISIBLE);
                Animations.animateDismiss(animatedValueView);
            }
        }
    }
}
