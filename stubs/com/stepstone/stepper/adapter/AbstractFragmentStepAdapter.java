// Stand-in for material-stepper (com.stepstone.stepper:material-stepper), which is not served:
// hands the StepperLayout its steps, Fragments created once per position and found again by tag.
package com.stepstone.stepper.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.Step;

public abstract class AbstractFragmentStepAdapter {

    protected final Context context;

    private final FragmentManager fragmentManager;

    public AbstractFragmentStepAdapter(FragmentManager fm, Context context) {
        this.fragmentManager = fm;
        this.context = context;
    }

    public abstract Step createStep(int position);

    public abstract int getCount();

    /** The step at this position: the one already added to the FragmentManager, else a new one. */
    public Step findStep(int position) {
        Fragment added = fragmentManager.findFragmentByTag(tag(position));
        return added != null ? (Step) added : createStep(position);
    }

    /** Adds the step's Fragment to the container if needed and shows it alone. */
    public Fragment showStep(int containerId, int position) {
        Fragment shown = (Fragment) findStep(position);
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < getCount(); i++) {
            Fragment other = fragmentManager.findFragmentByTag(tag(i));
            if (other != null && other != shown) transaction.hide(other);
        }
        if (!shown.isAdded()) transaction.add(containerId, shown, tag(position));
        transaction.show(shown).commitNow();
        return shown;
    }

    private static String tag(int position) {
        return "stepper_step_" + position;
    }
}
