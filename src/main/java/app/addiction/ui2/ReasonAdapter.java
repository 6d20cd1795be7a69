/*
 * Lists the user's reasons as numbered cards and turns card taps and popup-menu choices into edit
 * or delete callbacks on a ReasonListener. The adapter works directly on the list it was given. A
 * delete notifies the listener, removes the note from that same list and then tells the
 * RecyclerView about the removal. The number beside each reason comes from its list position, so
 * numbers change only when rows are rebound.
 */
package app.addiction.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.addiction.Note;
import app.helpers.AddictionHelper;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.views.ReasonNumber;

import java.util.List;

import popup.PopupMenuHelper;

public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder> {

    private List<Note> reasons;
    private final Context context;
    private ReasonListener listener;
    /**
     * Holds the colour already resolved through AddictionHelper in the constructor, not the raw
     * value passed in.
     */
    private int color;

    public ReasonAdapter(Context context, List<Note> reasons, ReasonListener listener, int color) {
        this.reasons = reasons;
        this.context = context;
        this.listener = listener;
        this.color = AddictionHelper.getColor(context, color);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return reasons == null ? 0 : reasons.size();
    }

    public void bindItem(ReasonViewHolder holder, int position) {
        Note noteItem = reasons.get(position);
        holder.title.setText(noteItem.getText());
        // Numbers start at 1, so the first note in the list shows as reason 1.
        holder.reasonNumberView.bind(position + 1, color);
    }

    @Override
    public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reason, parent, false);
        return new ReasonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReasonViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public interface ReasonListener {

        void onReasonEdit(Note note);

        void onReasonDelete(Note note);
    }

    public class ReasonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenuHelper.PopupMenuListener {
        public TextView title;

        private CardView card;
        private ImageView menuButton;
        private ReasonNumber reasonNumberView;

        public ReasonViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_text);
            reasonNumberView = v.findViewById(R.id.reasonNumber);
            card = v.findViewById(R.id.itemCard);
            card.setOnClickListener(this);
            menuButton = v.findViewById(R.id.btn_cardMenu);
            menuButton.setOnClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Delete hands the note to the listener before removing it from the list. In the other
            // order, the lookup at the same position would fetch the next note, or fail on the
            // last one.
            final int itemId = item.getItemId();
            if (itemId == R.id.menu_popup_remove) {
                if (listener != null) {
                    listener.onReasonDelete(reasons.get(getAdapterPosition()));
                }
                reasons.remove(getAdapterPosition());
                notifyItemRemoved(getAdapterPosition());
                return true;
            } else if (itemId == R.id.menu_popup_edit) {
                listener.onReasonEdit(reasons.get(getAdapterPosition()));
                return true;
            } else {
                return false;
            }

        }

        @Override
        public void onClick(View view) {
            // The menu button opens the reason popup, whose choices come back through
            // onMenuItemClick. A tap elsewhere on the card goes straight to edit.
            if (view.getId() == menuButton.getId()) {
                new PopupMenuHelper(context, this).show(view, R.menu.menu_item_reason);
            }
            if (view.getId() == card.getId()) {
                if (listener != null) {
                    listener.onReasonEdit(reasons.get(getAdapterPosition()));
                }
            }
        }

    }
}
