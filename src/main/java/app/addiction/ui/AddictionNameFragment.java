/*
 * Collects the addiction's name and icon as one step of a stepper wizard. onAttach takes the host
 * as the data source, onCreateView binds the views and starts the target icon's animation, and
 * onSelected loads the shared Addiction into the views each time the step is shown. Tapping either
 * icon opens a selection dialog whose choice comes back through onAddictionSelected, which fills
 * in the icon, name and type. onNextClicked stores the name and hands the Addiction back to the
 * host before moving on, but only when the name is not empty.
 */
package app.addiction.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.norvelio.quitzilla.R;
import app.addiction.Addiction;
import app.addiction.ui2.AddictionSelectionAdapter;
import app.addiction.ui2.CreationStepAdapter;
import app.dialogs.AddictionSelectionDialog;
import app.helpers.AddictionHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.stepstone.stepper.StepperLayout;

/**
 * Wizard step for the addiction's name and icon. It reads and writes the shared Addiction through
 * the host's CreationDataHost.
 */
public class AddictionNameFragment extends Fragment implements com.stepstone.stepper.BlockingStep, View.OnClickListener, AddictionSelectionAdapter.AddictionSelectionListener {

    private CreationStepAdapter.CreationDataHost dataManager;
    /**
     * Working copy of the host's Addiction, replaced in onSelected; onAddictionSelected and
     * onNextClicked assume onSelected has already run.
     */
    private Addiction addiction;

    private Context context;

    private AppCompatImageView addictionIcon;
    private AppCompatImageView targetIcon;
    private EditText nameEdit;
    private TextInputLayout nameLayout;

    @Override
    public void onAddictionSelected(int addictionType) {
        // The dialog's choice sets the icon, the name text and the category together, overwriting
        // whatever name was typed with the type's default name.
        addictionIcon.setImageDrawable(AddictionHelper.getIcon(context, addictionType));
        nameEdit.setText(AddictionHelper.getAddictionName(context, addictionType));
        addiction.setIcon(addictionType);
        addiction.setAddictionType(AddictionHelper.getCategory(addictionType));
        // Re-running validation refreshes the error state for the newly filled name.
        validateName();
        // Relies on getView() being non-null, so this only works while the fragment's view exists.
        getView().findViewById(R.id.hintSelectIcon).setVisibility(View.GONE);
    }

    private void setIconAnimating(boolean animated) {
        if (animated) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.addiction_icon_anim);
            targetIcon.setAnimation(animation);
        } else {
            // Called when the selection dialog opens, so the prompt animation stops after the
            // first tap on an icon.
            targetIcon.clearAnimation();
        }

    }

    private void bindViews(View view) {
        addictionIcon = view.findViewById(R.id.ic_addictionIcon);
        addictionIcon.setOnClickListener(this);
        targetIcon = view.findViewById(R.id.ic_target);
        targetIcon.setOnClickListener(this);
        // The target icon animates from the moment the view is bound until one of the icons is
        // tapped.
        setIconAnimating(true);

        nameEdit = view.findViewById(R.id.et_addictionName);
        nameLayout = view.findViewById(R.id.inputLayout_addictionName);
    }

    private boolean validateName() {
        boolean result = true;
        final String errorMessage = getString(R.string.msg_validation_error);

        // Clearing first means a name that is no longer empty loses the earlier error message.
        nameLayout.setError(null);

        if (TextUtils.isEmpty(nameEdit.getText())) {
            nameLayout.setErrorEnabled(true);
            nameLayout.setError(errorMessage);
            result = false;
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step_addiction_name, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // With an empty name, nothing is saved and callback.goToNextStep() is not called.
        if (validateName()) {
            addiction.setName(nameEdit.getText().toString());
            // The name is written to the Addiction before setData so the host receives it.
            dataManager.setData(addiction);
            callback.goToNextStep();
        }
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {

    }

    @Override
    public com.stepstone.stepper.VerificationError verifyStep() {
        // Null reports the step as valid; the real name check runs in onNextClicked.
        return null;
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onSelected() {
        // Reloading on every selection picks up changes made in other steps; requires onAttach and
        // onCreateView to have run first.
        addiction = dataManager.getData();
        addictionIcon.setImageDrawable(AddictionHelper.getIcon(context,
                addiction.getIcon()));
        nameEdit.setText(addiction.getName());
    }

    /**
     * The host must implement CreationDataHost or attaching throws. The context is kept for loading
     * icons, names and dialogs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CreationStepAdapter.CreationDataHost) {
            dataManager = (CreationStepAdapter.CreationDataHost) context;
        } else {
            throw new IllegalStateException("Activity must implement DataManager interface!");
        }
        this.context = context;
    }

    @Override
    public void onClick(View v) {
                int id = v.getId();
                // Both icons open the same dialog, with this fragment as the listener for the
                // result.
                if (id == addictionIcon.getId() || id == targetIcon.getId()) {
                    new AddictionSelectionDialog(context, this).show();
                    setIconAnimating(false);
                }

    }
}
