/*
 * Binds one feature card of the item_carousel_premium_feature layout: a title, a description and
 * an image under a ConstraintLayout root. An instance comes either from inflate, which inflates
 * the layout, optionally adds it to a parent and then calls bind, or from bind on an existing
 * root. bind looks up the three children in turn and builds the holder only when none of them is
 * null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvelio.quitzilla.R;

import viewlookup.ChildViewLookup;

public final class ItemCarouselPremiumFeatureBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView cardDescription;

    @NonNull
    public final ImageView cardImage;

    @NonNull
    public final TextView cardTitle;

    /**
     * Private so every instance passes through bind; the description and title parameters are both
     * TextView, so their order must match the call in bind.
     */
    private ItemCarouselPremiumFeatureBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView cardDescription, @NonNull ImageView cardImage,
            @NonNull TextView cardTitle) {
        this.rootView = rootView;
        this.cardDescription = cardDescription;
        this.cardImage = cardImage;
        this.cardTitle = cardTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The inflater is always told not to attach, and the root is added by addView when
     * attachToParent is true; in that case parent must be non-null.
     */
    @NonNull
    public static ItemCarouselPremiumFeatureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_carousel_premium_feature, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCarouselPremiumFeatureBinding bind(@NonNull View rootView) {
        // Looks up each required child view; throws naming the first one that is missing.
        int id;
        // A null lookup breaks out of this block to the throw, with id naming the view that
        // failed; for example, when only cardImage is absent, cardDescription is found first and
        // the message then names cardImage.
        missingId: {
            id = R.id.cardDescription;
            TextView cardDescription = (TextView) ChildViewLookup.find(rootView, id);
            if (cardDescription == null) {
                break missingId;
            }

            id = R.id.cardImage;
            // A view at this ID that is not an ImageView fails the cast with ClassCastException
            // before the null check.
            ImageView cardImage = (ImageView) ChildViewLookup.find(rootView, id);
            if (cardImage == null) {
                break missingId;
            }

            id = R.id.cardTitle;
            TextView cardTitle = (TextView) ChildViewLookup.find(rootView, id);
            if (cardTitle == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all three children are found.
            return new ItemCarouselPremiumFeatureBinding((ConstraintLayout) rootView,
                    cardDescription, cardImage, cardTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
