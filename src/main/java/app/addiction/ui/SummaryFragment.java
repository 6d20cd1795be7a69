/*
 * Rebuilds the trophy list on every resume. The container is emptied, then one TrophyView for each
 * stored trophy of this addiction is added, in the order the store returns them. onCreateView only
 * finds the container and loads nothing.
 */
package app.addiction.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvelio.quitzilla.R;
import com.norvelio.quitzilla.views.TrophyView;

import java.util.List;

import app.addiction.Addiction;
import app.addiction.Trophy;

/**
 * Last tab: the addiction's trophies, earned ones in colour and the others in grey. It is filled
 * on every resume, as trophies are earned in the background.
 */
public class SummaryFragment extends BaseFragment {
    private ViewGroup trophiesContainer;

    /**
     * The framework recreates fragments through a public no-argument constructor. The addiction is
     * restored from the arguments.
     */
    public SummaryFragment() {
    }

    public static SummaryFragment newInstance(Addiction addictionItem) {
        SummaryFragment fragment = new SummaryFragment();
        Bundle args = new Bundle();
        args.putParcelable("addictionItem", addictionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        trophiesContainer = view.findViewById(R.id.trophiesContainer);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so that repeated resumes do not add duplicate views. A null result from
        // the store then leaves the container empty.
        trophiesContainer.removeAllViews();
        List<Trophy> trophies = Trophy.TrophyStore.listByAddiction(context, addictionItem.getId());
        if (trophies == null) return;
        for (Trophy trophy : trophies) {
            // Built in code, so no XML attribute set is passed.
            TrophyView trophyView = new TrophyView(context, null);
            trophyView.setTrophy(trophy);
            trophiesContainer.addView(trophyView);
        }
    }
}
