package databinding;

import android.view.View;

import androidx.annotation.NonNull;

/** Finds a view the binding requires, naming its id when it is missing. */
final class Views {
    private Views() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    static <T extends View> T find(@NonNull View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(id)));
        }
        return (T) view;
    }
}
