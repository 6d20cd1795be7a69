/*
 * Lets the user choose one of twenty-six addiction icons for a stored item and reports the choice
 * as a numeric icon code together with the item's id. show() inflates the icon grid, keeps each
 * icon view in a field and points every click at this object's onClick. onClick turns the clicked
 * view into a code, requires a non-zero item id, notifies the listener if one was given, and
 * dismisses the dialog. Because onClick reads the view fields and the dialog that show() sets up,
 * show() has to run first.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.norvelio.quitzilla.R;

/*
    Dialog for picking the icon of an addiction
 */
public class IconPickerDialog implements View.OnClickListener {

    /**
     * Each field exists so that onClick can match a clicked view's id to an icon code.
     */
    private AppCompatImageView genericView;
    private AppCompatImageView smokingView;
    private AppCompatImageView alcoholView;
    private AppCompatImageView drugsView;
    private AppCompatImageView pillsView;
    private AppCompatImageView cannabisView;
    private AppCompatImageView foodView;
    private AppCompatImageView sugarView;
    private AppCompatImageView pornView;
    private AppCompatImageView gamesView;
    private AppCompatImageView televisionView;
    private AppCompatImageView shoppingView;
    private AppCompatImageView facebookView;
    private AppCompatImageView twitterView;
    private AppCompatImageView instagramView;
    private AppCompatImageView gamblingView;
    private AppCompatImageView redditView;
    private AppCompatImageView youtubeView;
    private AppCompatImageView overeatingView;
    private AppCompatImageView meatView;
    private AppCompatImageView sodaView;
    private AppCompatImageView coffeeView;
    private AppCompatImageView procrastinationView;
    private AppCompatImageView cursingView;
    private AppCompatImageView lieView;
    private AppCompatImageView quarrelView;

    private AlertDialog dialog;

    private Context context;
    private OnIconSelectedListener listener;
    /**
     * This id must be non-zero by the time an icon is clicked. The constructor accepts zero, but
     * onClick then throws.
     */
    private long itemId;

    public IconPickerDialog(Context context, OnIconSelectedListener listener, long itemId) {
        this.context = context;
        this.listener = listener;
        this.itemId = itemId;
    }

    /**
     * icon is one of the 20xx codes from onClick.
     */
    public interface OnIconSelectedListener {
        /**
         * id is the itemId given to the constructor, returned unchanged.
         */
        void onIconSelected(long id, int icon);
    }

    public void show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View v = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_addiction_icon_picker, null);

        genericView = v.findViewById(R.id.addiction_generic);
        smokingView = v.findViewById(R.id.addiction_smoking);
        alcoholView = v.findViewById(R.id.addiction_alcohol);
        drugsView = v.findViewById(R.id.addiction_drugs);
        pillsView = v.findViewById(R.id.addiction_pills);
        cannabisView = v.findViewById(R.id.addiction_cannabis);
        foodView = v.findViewById(R.id.addiction_food);
        sugarView = v.findViewById(R.id.addiction_sugar);
        pornView = v.findViewById(R.id.addiction_porn);
        gamesView = v.findViewById(R.id.addiction_games);
        televisionView = v.findViewById(R.id.addiction_television);
        shoppingView = v.findViewById(R.id.addiction_shopping);
        facebookView = v.findViewById(R.id.addiction_facebook);
        twitterView = v.findViewById(R.id.addiction_twitter);
        instagramView = v.findViewById(R.id.addiction_instagram);
        gamblingView = v.findViewById(R.id.addiction_gambling);
        redditView = v.findViewById(R.id.addiction_reddit);
        youtubeView = v.findViewById(R.id.addiction_youtube);
        overeatingView = v.findViewById(R.id.addiction_overeating);
        meatView = v.findViewById(R.id.addiction_eatingMeat);
        sodaView = v.findViewById(R.id.addiction_soda);
        coffeeView = v.findViewById(R.id.addiction_coffee);
        procrastinationView = v.findViewById(R.id.addiction_procrastination);
        cursingView = v.findViewById(R.id.addiction_cursing);
        lieView = v.findViewById(R.id.addiction_lie);
        quarrelView = v.findViewById(R.id.addiction_quarrel);

        // All the icons share this one click handler, which tells them apart only by view id.
        genericView.setOnClickListener(this);
        smokingView.setOnClickListener(this);
        alcoholView.setOnClickListener(this);
        drugsView.setOnClickListener(this);
        pillsView.setOnClickListener(this);
        cannabisView.setOnClickListener(this);
        foodView.setOnClickListener(this);
        sugarView.setOnClickListener(this);
        pornView.setOnClickListener(this);
        gamesView.setOnClickListener(this);
        televisionView.setOnClickListener(this);
        shoppingView.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        twitterView.setOnClickListener(this);
        instagramView.setOnClickListener(this);
        gamblingView.setOnClickListener(this);
        redditView.setOnClickListener(this);
        youtubeView.setOnClickListener(this);
        overeatingView.setOnClickListener(this);
        meatView.setOnClickListener(this);
        sodaView.setOnClickListener(this);
        coffeeView.setOnClickListener(this);
        procrastinationView.setOnClickListener(this);
        cursingView.setOnClickListener(this);
        lieView.setOnClickListener(this);
        quarrelView.setOnClickListener(this);

        final Resources resources = context.getResources();
        dialog = builder.setView(v)
                .setNegativeButton(resources.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        // The bold styling comes after show(), which is the point at which the negative button
        // exists.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void onClick(View v) {

        // 2001, the generic icon, is the fallback when the clicked view matches none of the
        // fields.
        int icon = 2001;

        // The first nineteen branches follow field order, from generic 2001 to overeating 2019.
        // After that, each branch sets its own value, so when you add or move an icon, read its
        // code from its branch, not from its position. For example, a click on the pills icon
        // fails four comparisons and sets 2005.
        if (v.getId() == genericView.getId()) {
            icon = 2001;
        } else if (v.getId() == smokingView.getId()) {
            icon = 2002;
        } else if (v.getId() == alcoholView.getId()) {
            icon = 2003;
        } else if (v.getId() == drugsView.getId()) {
            icon = 2004;
        } else if (v.getId() == pillsView.getId()) {
            icon = 2005;
        } else if (v.getId() == cannabisView.getId()) {
            icon = 2006;
        } else if (v.getId() == foodView.getId()) {
            icon = 2007;
        } else if (v.getId() == sugarView.getId()) {
            icon = 2008;
        } else if (v.getId() == pornView.getId()) {
            icon = 2009;
        } else if (v.getId() == gamesView.getId()) {
            icon = 2010;
        } else if (v.getId() == televisionView.getId()) {
            icon = 2011;
        } else if (v.getId() == shoppingView.getId()) {
            icon = 2012;
        } else if (v.getId() == facebookView.getId()) {
            icon = 2013;
        } else if (v.getId() == twitterView.getId()) {
            icon = 2014;
        } else if (v.getId() == instagramView.getId()) {
            icon = 2015;
        } else if (v.getId() == gamblingView.getId()) {
            icon = 2016;
        } else if (v.getId() == redditView.getId()) {
            icon = 2017;
        } else if (v.getId() == youtubeView.getId()) {
            icon = 2018;
        } else if (v.getId() == overeatingView.getId()) {
            icon = 2019;
        } else if (v.getId() == meatView.getId()) {
            icon = 2024;
        } else if (v.getId() == sodaView.getId()) {
            icon = 20120;
        } else if (v.getId() == coffeeView.getId()) {
            icon = 2021;
        } else if (v.getId() == procrastinationView.getId()) {
            icon = 2022;
        } else if (v.getId() == cursingView.getId()) {
            icon = 2023;
        } else if (v.getId() == lieView.getId()) {
            icon = 2025;
        } else if (v.getId() == quarrelView.getId()) {
            icon = 2026;
        }

        // The zero check runs after the code is chosen but before anything is reported. With
        // itemId 0, the exception leaves the dialog open and the listener uncalled.
        if (itemId != 0) {
            // A null listener is allowed here, and the click then only closes the dialog.
            if (listener != null)
                listener.onIconSelected(itemId, icon);
        } else {
            throw new IllegalStateException("id can't be zero");
        }
        // This is reached only when itemId is non-zero, whether or not a listener was notified.
        dialog.dismiss();
    }
}
