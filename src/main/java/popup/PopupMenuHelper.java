package popup;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * Shows a menu resource as a popup anchored on a card's view and hands the chosen item to the
 * listener.
 */
public class PopupMenuHelper {
    private final Context context;
    private final PopupMenuListener listener;

    public interface PopupMenuListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public PopupMenuHelper(Context context, PopupMenuListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show(View anchor, int menuRes) {
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.inflate(menuRes);
        popup.setOnMenuItemClickListener(listener::onMenuItemClick);
        popup.show();
    }
}
