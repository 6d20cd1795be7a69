/*
 * Binds one included item_stat_row, with every search scoped to that row's root. Several rows that
 * share the same child ids on one screen therefore each reach their own icon, title, value and
 * divider.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvelio.quitzilla.R;

/** Holds the views of one item_stat_row: icon, title, value and the divider under them. */
public final class StatRowBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView value;
    @NonNull
    public final View divider;

    /**
     * The constructor is private, so instances come only from bind.
     */
    private StatRowBinding(@NonNull View rootView, @NonNull ImageView icon, @NonNull TextView title,
            @NonNull TextView value, @NonNull View divider) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
        this.value = value;
        this.divider = divider;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static StatRowBinding bind(@NonNull View rootView) {
        // All four children are required; Views.find searches only beneath rootView and throws
        // with the first missing id's name.
        return new StatRowBinding(rootView, Views.find(rootView, R.id.icon), Views.find(rootView, R.id.title),
                Views.find(rootView, R.id.value), Views.find(rootView, R.id.divider));
    }
}
