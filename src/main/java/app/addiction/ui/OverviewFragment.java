/*
 * Builds the overview screen for one addiction. It inflates the layout, fills child containers
 * with stats and calendar fragments, and adds a future-savings fragment for types 501 and 502. It
 * also shows hint cards. The store created in onCreateView is read by bindViews for the first-use
 * hint and written when a hint is dismissed. onClick serves both the hints' got-it button and the
 * info button.
 */
package app.addiction.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;

import com.norvelio.quitzilla.R;

import app.addiction.Addiction;
import utils.AddictionTimer;
import utils.HintCardBuilder;
import app.helpers.AddictionHelper;

public class OverviewFragment extends BaseFragment implements View.OnClickListener {

    private AppCompatImageView infoButton;
    private AddictionTimer store;

    public OverviewFragment() {
        // Required empty public constructor
    }

    public static OverviewFragment newInstance(Addiction addictionItem) {
        OverviewFragment fragment = new OverviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("addictionItem", addictionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overview, container, false);
        //Initialize preferences store
        store = new AddictionTimer(context);
        //Set everything up
        bindViews(view);
        // Must run after bindViews' view lookups, since it reads the same inflated view to hide
        // the savings heading.
        setupChildFragments(view);
        return view;
    }

    private void bindViews(View view) {
        infoButton = view.findViewById(R.id.btn_info);
        infoButton.setOnClickListener(this);

        // The first-use hint appears only while the store reports it visible; removeAllViews keeps
        // a repeated call from adding a second card.
        if (store.isOverviewHintVisible()) {
            FrameLayout hintContainer = view.findViewById(R.id.hintContainer);
            hintContainer.setVisibility(View.VISIBLE);
            hintContainer.removeAllViews();
            hintContainer.addView(new HintCardBuilder(context)
                    .setLayout(R.layout.hint_card_template)
                    .setColor(getHintColor())
                    .setText(R.string.hint_text_calendar)
                    .setListener(this)
                    .build());
        }
    }

    private void setupChildFragments(View view) {
        //initialize child fragments.
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace, not add, so a recreated view swaps out any child already in a container instead
        // of stacking another one.
        transaction.replace(R.id.fragmentContainerOverview, OverviewStatsFragment.newInstance(addictionItem));
        transaction.replace(R.id.fragmentContainerCalendar, CalendarFragment.newInstance(addictionItem));

        // Types 501 and 502 get the future-savings child. Any other type hides its heading and
        // leaves that container empty.
        if (addictionItem.getAddictionType() == 502 || addictionItem.getAddictionType() == 501) {
            transaction.replace(R.id.fragmentContainerFutureSavings, FutureSavingsFragment.newInstance(addictionItem));
        } else {
            view.findViewById(R.id.tv_futureSavings).setVisibility(View.GONE);
        }

        // One commit applies all the replacements together, after this method has returned.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_gotIt) {
            if (getView() != null) {
                getView().findViewById(R.id.hintContainer).setVisibility(View.GONE);
                store.setOverviewHintDismissed(true);
            }
        }
        // The info button reuses hintContainer for a different hint in the addiction's colour,
        // replacing any card already there. Its got-it click goes through the branch above, which
        // calls setOverviewHintDismissed(true) whichever card was showing.
        if (v.getId() == infoButton.getId()) {
            FrameLayout hintContainer = getView().findViewById(R.id.hintContainer);
            hintContainer.setVisibility(View.VISIBLE);
            hintContainer.removeAllViews();
            hintContainer.addView(new HintCardBuilder(context)
                    .setLayout(R.layout.hint_card_template)
                    .setColor(AddictionHelper.getColor(context, addictionItem.getColor()))
                    .setText(R.string.hint_calendar_reset)
                    .setListener(this)
                    .build());
        }
    }
}
