/*
 * Binds one comment card of the item_premium_comment layout: five star images, the comment text
 * and the user name under a MaterialCardView root. inflate inflates the layout without letting the
 * inflater attach it, adds it to parent when asked, and passes the root to bind. bind looks up the
 * seven children in order and stops at the first null, naming that ID in the exception; only a
 * complete set reaches the private constructor. The class holds the references and does not touch
 * the views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvelio.quitzilla.R;
import com.google.android.material.card.MaterialCardView;

import viewlookup.ChildViewLookup;

public final class ItemPremiumCommentBinding {
    @NonNull
    private final MaterialCardView rootView;

    /**
     * Bound to R.id.ivStar1; the five star fields map in order to ivStar1 through ivStar5, so
     * starIcon3 is the view with ID ivStar3.
     */
    @NonNull
    public final ImageView starIcon1;

    @NonNull
    public final ImageView starIcon2;

    @NonNull
    public final ImageView starIcon3;

    @NonNull
    public final ImageView starIcon4;

    @NonNull
    public final ImageView starIcon5;

    /**
     * Bound to R.id.tvComment; comment and userName drop the tv prefix of their IDs.
     */
    @NonNull
    public final TextView comment;

    @NonNull
    public final TextView userName;

    /**
     * Five ImageView parameters sit in a row, so the order in bind's call is what ties each
     * starIcon field to its ivStar ID; a swap would compile and silently misassign stars.
     */
    private ItemPremiumCommentBinding(@NonNull MaterialCardView rootView,
            @NonNull ImageView starIcon1, @NonNull ImageView starIcon2, @NonNull ImageView starIcon3,
            @NonNull ImageView starIcon4, @NonNull ImageView starIcon5,
            @NonNull TextView comment, @NonNull TextView userName) {
        this.rootView = rootView;
        this.starIcon1 = starIcon1;
        this.starIcon2 = starIcon2;
        this.starIcon3 = starIcon3;
        this.starIcon4 = starIcon4;
        this.starIcon5 = starIcon5;
        this.comment = comment;
        this.userName = userName;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true, parent must be non-null because addView is called on it;
     * otherwise parent only supplies layout params to the inflater.
     */
    @NonNull
    public static ItemPremiumCommentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_premium_comment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPremiumCommentBinding bind(@NonNull View rootView) {
        // Looks up each required child view; throws naming the first one that is missing.
        int id;
        // Lookups run from ivStar1 through tvUserName; the first null jumps to the throw with id
        // holding that ID, so a card missing both ivStar4 and tvComment reports ivStar4.
        missingId: {
            id = R.id.ivStar1;
            ImageView starIcon1 = (ImageView) ChildViewLookup.find(rootView, id);
            if (starIcon1 == null) {
                break missingId;
            }

            id = R.id.ivStar2;
            ImageView starIcon2 = (ImageView) ChildViewLookup.find(rootView, id);
            if (starIcon2 == null) {
                break missingId;
            }

            id = R.id.ivStar3;
            ImageView starIcon3 = (ImageView) ChildViewLookup.find(rootView, id);
            if (starIcon3 == null) {
                break missingId;
            }

            id = R.id.ivStar4;
            ImageView starIcon4 = (ImageView) ChildViewLookup.find(rootView, id);
            if (starIcon4 == null) {
                break missingId;
            }

            id = R.id.ivStar5;
            ImageView starIcon5 = (ImageView) ChildViewLookup.find(rootView, id);
            if (starIcon5 == null) {
                break missingId;
            }

            id = R.id.tvComment;
            TextView comment = (TextView) ChildViewLookup.find(rootView, id);
            if (comment == null) {
                break missingId;
            }

            id = R.id.tvUserName;
            TextView userName = (TextView) ChildViewLookup.find(rootView, id);
            if (userName == null) {
                break missingId;
            }

            // The root is cast to MaterialCardView only after all seven children are found, so a
            // different root type raises ClassCastException instead of the missing-view message.
            return new ItemPremiumCommentBinding((MaterialCardView) rootView, starIcon1,
                    starIcon2, starIcon3, starIcon4, starIcon5, comment, userName);
        }
        // getResourceName turns the failed ID into its package:id/name form so the message names
        // the view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
