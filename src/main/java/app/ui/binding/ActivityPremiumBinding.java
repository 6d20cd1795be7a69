/*
 * Gives typed access to the 25 child views of the activity_premium layout and to its
 * ConstraintLayout root. Callers get an instance either from an inflate method, which inflates the
 * layout, optionally attaches it and then calls bind, or from bind on a root they already have.
 * bind looks up each child by ID through ChildViewLookup.find, casts it, and stops at the first
 * lookup that returns null, turning that ID into a readable name for the exception. Only when
 * every lookup succeeds is the private constructor called, so a built instance never holds a null
 * field. The class stores the references and does nothing else with the views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.norvelio.quitzilla.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import viewlookup.ChildViewLookup;

public final class ActivityPremiumBinding {
    /**
     * Root of the inflated hierarchy, exposed only through getRoot; the separate constraintLayout
     * field is whatever the lookup returns for R.id.constraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout bottomContainer;

    @NonNull
    public final AppCompatImageButton btnClosePremium;

    @NonNull
    public final AppCompatButton btnPurchase;

    @NonNull
    public final MaterialButton btnRestorePurchase;

    @NonNull
    public final ConstraintLayout constraintLayout;

    /**
     * Bound to R.id.elevation, not to an ID matching the field name, so a search by field name
     * will not find the layout entry.
     */
    @NonNull
    public final AppCompatImageView elevationImage;

    @NonNull
    public final ImageView ivActionCall1;

    @NonNull
    public final ImageView ivActionCall2;

    @NonNull
    public final ImageView ivActionCall3;

    @NonNull
    public final ImageView ivTitleImagePremium;

    /**
     * A LinearProgressIndicator from the material library rather than android.widget.ProgressBar,
     * even though its ID is progressBar; code that expects a ProgressBar must not be pointed at
     * it.
     */
    @NonNull
    public final LinearProgressIndicator progressBar;

    /**
     * Bound to R.id.recycler_user_comments, the only snake_case ID in this layout; the field name
     * is its camelCase form.
     */
    @NonNull
    public final RecyclerView recyclerUserComments;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextView tvActionCall1;

    @NonNull
    public final TextView tvActionCall2;

    @NonNull
    public final TextView tvActionCall3;

    @NonNull
    public final TextView tvAverageRating;

    @NonNull
    public final TextView tvMotivationalTitle;

    @NonNull
    public final TextView tvNYTArticleName;

    @NonNull
    public final TextView tvNYTArticleText;

    @NonNull
    public final TextView tvNYTLabel;

    @NonNull
    public final TextView tvNYTTitle;

    @NonNull
    public final TextView tvPremiumDescription;

    /**
     * Typed as ViewPager2; this class attaches no adapter or indicator to it and only holds the
     * reference.
     */
    @NonNull
    public final ViewPager2 viewPager;

    /**
     * Typed as the DotsIndicator class; the cast in bind accepts any view at
     * R.id.wormDotsIndicator that is that class or a subclass of it.
     */
    @NonNull
    public final DotsIndicator wormDotsIndicator;

    /**
     * Private, so instances come only from bind after all 25 lookups succeed. The argument order
     * must match the call in bind exactly, since many parameters share the TextView or ImageView
     * type and swapping two of them would compile but point fields at the wrong views.
     */
    private ActivityPremiumBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout bottomContainer, @NonNull AppCompatImageButton btnClosePremium,
            @NonNull AppCompatButton btnPurchase, @NonNull MaterialButton btnRestorePurchase,
            @NonNull ConstraintLayout constraintLayout, @NonNull AppCompatImageView elevationImage,
            @NonNull ImageView ivActionCall1, @NonNull ImageView ivActionCall2,
            @NonNull ImageView ivActionCall3, @NonNull ImageView ivTitleImagePremium,
            @NonNull LinearProgressIndicator progressBar,
            @NonNull RecyclerView recyclerUserComments, @NonNull NestedScrollView scrollView,
            @NonNull TextView tvActionCall1, @NonNull TextView tvActionCall2,
            @NonNull TextView tvActionCall3, @NonNull TextView tvAverageRating,
            @NonNull TextView tvMotivationalTitle, @NonNull TextView tvNYTArticleName,
            @NonNull TextView tvNYTArticleText, @NonNull TextView tvNYTLabel,
            @NonNull TextView tvNYTTitle, @NonNull TextView tvPremiumDescription,
            @NonNull ViewPager2 viewPager, @NonNull DotsIndicator wormDotsIndicator) {
        this.rootView = rootView;
        this.bottomContainer = bottomContainer;
        this.btnClosePremium = btnClosePremium;
        this.btnPurchase = btnPurchase;
        this.btnRestorePurchase = btnRestorePurchase;
        this.constraintLayout = constraintLayout;
        this.elevationImage = elevationImage;
        this.ivActionCall1 = ivActionCall1;
        this.ivActionCall2 = ivActionCall2;
        this.ivActionCall3 = ivActionCall3;
        this.ivTitleImagePremium = ivTitleImagePremium;
        this.progressBar = progressBar;
        this.recyclerUserComments = recyclerUserComments;
        this.scrollView = scrollView;
        this.tvActionCall1 = tvActionCall1;
        this.tvActionCall2 = tvActionCall2;
        this.tvActionCall3 = tvActionCall3;
        this.tvAverageRating = tvAverageRating;
        this.tvMotivationalTitle = tvMotivationalTitle;
        this.tvNYTArticleName = tvNYTArticleName;
        this.tvNYTArticleText = tvNYTArticleText;
        this.tvNYTLabel = tvNYTLabel;
        this.tvNYTTitle = tvNYTTitle;
        this.tvPremiumDescription = tvPremiumDescription;
        this.viewPager = viewPager;
        this.wormDotsIndicator = wormDotsIndicator;
    }

    /**
     * Returns the root typed as ConstraintLayout, the same object bind received and cast.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root has no layout params from a container and is attached
     * nowhere.
     */
    @NonNull
    public static ActivityPremiumBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attach set to false and attaches afterwards with addView, so parent
     * only supplies layout params at inflation; with attachToParent true, a null parent makes
     * addView fail with NullPointerException.
     */
    @NonNull
    public static ActivityPremiumBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_premium, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after attaching, so a missing child throws only after the root has already
        // been added to parent.
        return bind(root);
    }

    @NonNull
    public static ActivityPremiumBinding bind(@NonNull View rootView) {
        // Looks up each required child view; throws naming the first one that is missing.
        int id;
        // A failed lookup breaks out of this block to the throw at its end, with id left at the ID
        // that was null; falling through to the return means every child was found.
        missingId: {
            id = R.id.bottomContainer;
            // If a view exists at this ID but is not a ConstraintLayout, the cast throws
            // ClassCastException before the null check, so the missing-view message is not
            // produced.
            ConstraintLayout bottomContainer = (ConstraintLayout) ChildViewLookup.find(rootView, id);
            if (bottomContainer == null) {
                break missingId;
            }

            id = R.id.btnClosePremium;
            AppCompatImageButton btnClosePremium =
                    (AppCompatImageButton) ChildViewLookup.find(rootView, id);
            if (btnClosePremium == null) {
                break missingId;
            }

            id = R.id.btnPurchase;
            AppCompatButton btnPurchase = (AppCompatButton) ChildViewLookup.find(rootView, id);
            if (btnPurchase == null) {
                break missingId;
            }

            id = R.id.btnRestorePurchase;
            MaterialButton btnRestorePurchase = (MaterialButton) ChildViewLookup.find(rootView, id);
            if (btnRestorePurchase == null) {
                break missingId;
            }

            id = R.id.constraintLayout;
            ConstraintLayout constraintLayout = (ConstraintLayout) ChildViewLookup.find(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            // Checks follow alphabetical ID order; with both R.id.elevation and R.id.ivActionCall1
            // absent, only elevation is named because the first failure ends the lookups.
            id = R.id.elevation;
            AppCompatImageView elevationImage = (AppCompatImageView) ChildViewLookup.find(rootView, id);
            if (elevationImage == null) {
                break missingId;
            }

            id = R.id.ivActionCall1;
            ImageView ivActionCall1 = (ImageView) ChildViewLookup.find(rootView, id);
            if (ivActionCall1 == null) {
                break missingId;
            }

            id = R.id.ivActionCall2;
            ImageView ivActionCall2 = (ImageView) ChildViewLookup.find(rootView, id);
            if (ivActionCall2 == null) {
                break missingId;
            }

            id = R.id.ivActionCall3;
            ImageView ivActionCall3 = (ImageView) ChildViewLookup.find(rootView, id);
            if (ivActionCall3 == null) {
                break missingId;
            }

            id = R.id.ivTitleImagePremium;
            ImageView ivTitleImagePremium = (ImageView) ChildViewLookup.find(rootView, id);
            if (ivTitleImagePremium == null) {
                break missingId;
            }

            id = R.id.progressBar;
            LinearProgressIndicator progressBar =
                    (LinearProgressIndicator) ChildViewLookup.find(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The snake_case ID here is looked up like the others; renaming it in the layout
            // without changing this reference makes bind throw with the old name unresolved at
            // build time.
            id = R.id.recycler_user_comments;
            RecyclerView recyclerUserComments = (RecyclerView) ChildViewLookup.find(rootView, id);
            if (recyclerUserComments == null) {
                break missingId;
            }

            id = R.id.scrollView;
            NestedScrollView scrollView = (NestedScrollView) ChildViewLookup.find(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.tvActionCall1;
            TextView tvActionCall1 = (TextView) ChildViewLookup.find(rootView, id);
            if (tvActionCall1 == null) {
                break missingId;
            }

            id = R.id.tvActionCall2;
            TextView tvActionCall2 = (TextView) ChildViewLookup.find(rootView, id);
            if (tvActionCall2 == null) {
                break missingId;
            }

            id = R.id.tvActionCall3;
            TextView tvActionCall3 = (TextView) ChildViewLookup.find(rootView, id);
            if (tvActionCall3 == null) {
                break missingId;
            }

            id = R.id.tvAverageRating;
            TextView tvAverageRating = (TextView) ChildViewLookup.find(rootView, id);
            if (tvAverageRating == null) {
                break missingId;
            }

            id = R.id.tvMotivationalTitle;
            TextView tvMotivationalTitle = (TextView) ChildViewLookup.find(rootView, id);
            if (tvMotivationalTitle == null) {
                break missingId;
            }

            id = R.id.tvNYTArticleName;
            TextView tvNYTArticleName = (TextView) ChildViewLookup.find(rootView, id);
            if (tvNYTArticleName == null) {
                break missingId;
            }

            id = R.id.tvNYTArticleText;
            TextView tvNYTArticleText = (TextView) ChildViewLookup.find(rootView, id);
            if (tvNYTArticleText == null) {
                break missingId;
            }

            id = R.id.tvNYTLabel;
            TextView tvNYTLabel = (TextView) ChildViewLookup.find(rootView, id);
            if (tvNYTLabel == null) {
                break missingId;
            }

            id = R.id.tvNYTTitle;
            TextView tvNYTTitle = (TextView) ChildViewLookup.find(rootView, id);
            if (tvNYTTitle == null) {
                break missingId;
            }

            id = R.id.tvPremiumDescription;
            TextView tvPremiumDescription = (TextView) ChildViewLookup.find(rootView, id);
            if (tvPremiumDescription == null) {
                break missingId;
            }

            // The view at this ID must be an androidx ViewPager2; an older ViewPager there would
            // fail this cast with ClassCastException.
            id = R.id.viewPager;
            ViewPager2 viewPager = (ViewPager2) ChildViewLookup.find(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Last of the 25 checks; passing it means every local is non-null and the constructor
            // can be called.
            id = R.id.wormDotsIndicator;
            DotsIndicator wormDotsIndicator = (DotsIndicator) ChildViewLookup.find(rootView, id);
            if (wormDotsIndicator == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all children are found, so a wrong
            // root type shows up as ClassCastException only when nothing is missing.
            return new ActivityPremiumBinding((ConstraintLayout) rootView, bottomContainer,
                    btnClosePremium, btnPurchase, btnRestorePurchase, constraintLayout,
                    elevationImage, ivActionCall1, ivActionCall2, ivActionCall3, ivTitleImagePremium,
                    progressBar, recyclerUserComments, scrollView, tvActionCall1, tvActionCall2,
                    tvActionCall3, tvAverageRating, tvMotivationalTitle, tvNYTArticleName,
                    tvNYTArticleText, tvNYTLabel, tvNYTTitle, tvPremiumDescription, viewPager,
                    wormDotsIndicator);
        }
        // getResourceName converts the numeric ID into its package:id/name form for the message,
        // for example naming R.id.viewPager when that lookup was the one that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
