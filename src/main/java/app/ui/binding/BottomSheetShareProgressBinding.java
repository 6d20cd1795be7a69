/*
 * Binds the two child views of the bottom_sheet_share_progress layout, a button and a
 * ShareProgressView, to typed fields under a ConstraintLayout root. Only the three-argument
 * inflate is offered, so callers always state a parent and whether to attach; it inflates,
 * optionally adds the root, and hands off to bind, which builds the instance only when both
 * lookups succeed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.views.ShareProgressView;

import viewlookup.ChildViewLookup;

public final class BottomSheetShareProgressBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound to R.id.btnShareProgress; the field name reorders the words of its ID.
     */
    @NonNull
    public final AppCompatButton shareProgressButton;

    @NonNull
    public final ShareProgressView shareProgressView;

    private BottomSheetShareProgressBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton shareProgressButton, @NonNull ShareProgressView shareProgressView) {
        this.rootView = rootView;
        this.shareProgressButton = shareProgressButton;
        this.shareProgressView = shareProgressView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false, since attaching calls addView on it;
     * the inflater itself always gets false and uses parent only for layout params.
     */
    @NonNull
    public static BottomSheetShareProgressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bottom_sheet_share_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BottomSheetShareProgressBinding bind(@NonNull View rootView) {
        // Looks up each required child view; throws naming the first one that is missing.
        int id;
        // If the button's ID is missing, the throw names it and the ShareProgressView is never
        // looked up.
        missingId: {
            id = R.id.btnShareProgress;
            AppCompatButton shareProgressButton = (AppCompatButton) ChildViewLookup.find(rootView, id);
            if (shareProgressButton == null) {
                break missingId;
            }

            id = R.id.shareProgressView;
            ShareProgressView shareProgressView = (ShareProgressView) ChildViewLookup.find(rootView, id);
            if (shareProgressView == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after both children are found, so a wrong
            // root type raises ClassCastException rather than the missing-view message.
            return new BottomSheetShareProgressBinding((ConstraintLayout) rootView, shareProgressButton,
                    shareProgressView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
