/*
 * Shows one clickable row per entry of AddictionData.ADDICTION_TYPES and reports the chosen type
 * to an AddictionSelectionListener. That one array sets both the row count and the value passed
 * back, so a row's position maps straight to an addiction type when binding and again when
 * clicked.
 */
package app.addiction.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AddictionHelper;

import com.norvelio.quitzilla.R;

import data.AddictionData;

public class AddictionSelectionAdapter extends RecyclerView.Adapter<AddictionSelectionAdapter.AddictionViewHolder> {

    private final Context context;
    private AddictionSelectionListener listener;

    public AddictionSelectionAdapter(Context context, AddictionSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return AddictionData.ADDICTION_TYPES.length;
    }

    /**
     * Position indexes straight into ADDICTION_TYPES. The name resource and the icon both come
     * from AddictionHelper for that type, and the icon is placed to the left of the text.
     */
    public void bindItem(AddictionViewHolder holder, int position) {
        int addictionType = AddictionData.ADDICTION_TYPES[position];
        holder.label.setText(AddictionHelper.getNameResId(addictionType));
        holder.label.setCompoundDrawablesWithIntrinsicBounds(AddictionHelper.getIcon(context, addictionType), null, null, null);
    }

    @Override
    public AddictionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addiction_selection, parent, false);
        return new AddictionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AddictionViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public class AddictionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView label;

        public AddictionViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_addiction);
            label.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Looks the type up again from the holder's current adapter position, so the listener
            // receives the type value rather than the row index.
            if (view.getId() == label.getId()) {
                listener.onAddictionSelected(AddictionData.ADDICTION_TYPES[getAdapterPosition()]);
            }
        }
    }

    public interface AddictionSelectionListener {
        void onAddictionSelected(int addictionType);
    }
}
