package viewlookup;

import android.view.View;

/** Finds a view binding's child views by id. */
public final class ChildViewLookup {

    private ChildViewLookup() {
    }

    public static <T extends View> T find(View rootView, int id) {
        return rootView.findViewById(id);
    }
}
