/*
 * Holds typed references to the views of the activity_main layout so callers can reach them
 * without repeated ID lookups. A caller either inflates the layout through one of the two inflate
 * methods, which both end in bind, or passes an already inflated root straight to bind. bind
 * resolves each child by ID through ChildViewLookup.find and casts it to its declared type, and
 * only when all thirteen are found does it call the private constructor, so every public field of
 * a built instance is non-null. The object keeps no state beyond these final references and never
 * changes the views itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.views.RecyclerViewEmptySupport;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import viewlookup.ChildViewLookup;

public final class ActivityMainBinding {
    /**
     * Root of the inflated hierarchy, kept private and reachable only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout adContainer;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final FloatingActionButton fab;

    @NonNull
    public final TextView listLabel;

    @NonNull
    public final CoordinatorLayout mainCoordinator;

    @NonNull
    public final RelativeLayout quoteContainer;

    @NonNull
    public final FrameLayout raterContainer;

    @NonNull
    public final RecyclerViewEmptySupport recyclerAddictions;

    @NonNull
    public final TextView title;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Bound to R.id.tvAuthor; author, emptyState and quote drop the tv prefix their IDs carry, so
     * searching by ID will not find these field names.
     */
    @NonNull
    public final TextView author;

    @NonNull
    public final TextView emptyState;

    @NonNull
    public final TextView quote;

    /**
     * Private so instances come only from bind, which has already checked every argument; the
     * constructor just stores the references.
     */
    private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adContainer,
            @NonNull AppBarLayout appBarLayout, @NonNull FloatingActionButton fab,
            @NonNull TextView listLabel, @NonNull CoordinatorLayout mainCoordinator,
            @NonNull RelativeLayout quoteContainer, @NonNull FrameLayout raterContainer,
            @NonNull RecyclerViewEmptySupport recyclerAddictions, @NonNull TextView title,
            @NonNull Toolbar toolbar, @NonNull TextView author, @NonNull TextView emptyState,
            @NonNull TextView quote) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.appBarLayout = appBarLayout;
        this.fab = fab;
        this.listLabel = listLabel;
        this.mainCoordinator = mainCoordinator;
        this.quoteContainer = quoteContainer;
        this.raterContainer = raterContainer;
        this.recyclerAddictions = recyclerAddictions;
        this.title = title;
        this.toolbar = toolbar;
        this.author = author;
        this.emptyState = emptyState;
        this.quote = quote;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached anywhere.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passes parent to the inflater but always with attach set to false, so parent only supplies
     * layout params for the root, and attaching is done separately by addView; when attachToParent
     * is true, parent must be non-null or addView is called on null.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so if a view is missing the exception is thrown after the
        // root has already been added to parent.
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Looks up each required child view; throws naming the first one that is missing.
        int id;
        // The labeled block lets any failed lookup jump past the return to the throw below, with
        // id still holding the ID that came back null. The checks run in alphabetical ID order,
        // and that order only decides which ID is reported when several are missing.
        missingId: {
            id = R.id.adContainer;
            // Each cast assumes the view at this ID has the declared type; a view of another type
            // raises ClassCastException here instead of the missing-view error.
            FrameLayout adContainer = (FrameLayout) ChildViewLookup.find(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = (AppBarLayout) ChildViewLookup.find(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.fab;
            FloatingActionButton fab = (FloatingActionButton) ChildViewLookup.find(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = R.id.listLabel;
            TextView listLabel = (TextView) ChildViewLookup.find(rootView, id);
            if (listLabel == null) {
                break missingId;
            }

            id = R.id.mainCoordinator;
            CoordinatorLayout mainCoordinator = (CoordinatorLayout) ChildViewLookup.find(rootView, id);
            if (mainCoordinator == null) {
                break missingId;
            }

            id = R.id.quoteContainer;
            RelativeLayout quoteContainer = (RelativeLayout) ChildViewLookup.find(rootView, id);
            if (quoteContainer == null) {
                break missingId;
            }

            id = R.id.raterContainer;
            FrameLayout raterContainer = (FrameLayout) ChildViewLookup.find(rootView, id);
            if (raterContainer == null) {
                break missingId;
            }

            id = R.id.recyclerAddictions;
            RecyclerViewEmptySupport recyclerAddictions =
                    (RecyclerViewEmptySupport) ChildViewLookup.find(rootView, id);
            if (recyclerAddictions == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = (TextView) ChildViewLookup.find(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ChildViewLookup.find(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvAuthor;
            TextView author = (TextView) ChildViewLookup.find(rootView, id);
            if (author == null) {
                break missingId;
            }

            id = R.id.tvEmptyState;
            TextView emptyState = (TextView) ChildViewLookup.find(rootView, id);
            if (emptyState == null) {
                break missingId;
            }

            id = R.id.tvQuote;
            TextView quote = (TextView) ChildViewLookup.find(rootView, id);
            if (quote == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only now, after every child is found, so a layout
            // with another root type fails with ClassCastException only when no child is missing.
            return new ActivityMainBinding((LinearLayout) rootView, adContainer, appBarLayout, fab,
                    listLabel, mainCoordinator, quoteContainer, raterContainer, recyclerAddictions,
                    title, toolbar, author, emptyState, quote);
        }
        // getResourceName turns the numeric ID into its full resource name, so a null lookup for
        // R.id.tvQuote yields a message ending in its package:id/tvQuote form rather than a bare
        // number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
