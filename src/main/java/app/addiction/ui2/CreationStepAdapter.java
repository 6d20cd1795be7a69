/*
 * Supplies the pages of the addiction-creation stepper. Each position maps to a new fragment, and
 * getCount tells the stepper how many positions exist. CreationDataHost gives the pages one
 * Addiction to read and replace through its holder.
 */
package app.addiction.ui2;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import app.addiction.Addiction;
import app.addiction.ui.AddictionNameFragment;
import app.addiction.ui.AddictionTypeFragment;
import app.addiction.ui.QuitDateFragment;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

public class CreationStepAdapter extends AbstractFragmentStepAdapter {

    public CreationStepAdapter(FragmentManager fm, Context ctx) {
        super(fm, ctx);
    }

    @Override
    public Step createStep(int position) {
        // Page order is fixed: name, type, quit date. getCount() must match the number of cases
        // here.
        switch (position) {
            case 0:
                return new AddictionNameFragment();
            case 1:
                return new AddictionTypeFragment();
            case 2:
                return new QuitDateFragment();
            default:
                // Any other position throws.
                throw new IllegalArgumentException("Wrong position - " + position + " therein't such fragment");
        }
    }

    @Override
    public int getCount() {
        // Positions 0 to 2. A count of 4 would make the stepper ask for position 3, and createStep
        // would throw.
        return 3;
    }

    /**
     * Something that holds the Addiction being built. getData and setData let each step work on
     * the same object.
     */
    public interface CreationDataHost {

        Addiction getData();

        void setData(Addiction data);
    }
}
