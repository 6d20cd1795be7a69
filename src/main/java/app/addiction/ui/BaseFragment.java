package app.addiction.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norvelio.quitzilla.R;

import app.addiction.Addiction;
import billing.BillingManager;

/**
 * The addiction tabs: each one gets its Addiction in the "addictionItem" argument and keeps the
 * context it is attached to.
 */
public class BaseFragment extends Fragment {

    protected Addiction addictionItem;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            addictionItem = getArguments().getParcelable("addictionItem");
        }
    }

    /** The colour of the tabs' hint cards. */
    protected int getHintColor() {
        return ContextCompat.getColor(context, R.color.hint_card_background);
    }

    protected boolean isPremium() {
        return BillingManager.isPremium();
    }
}
