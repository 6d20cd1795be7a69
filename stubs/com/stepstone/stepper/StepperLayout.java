// Stand-in for material-stepper (com.stepstone.stepper:material-stepper), which is not served:
// a small working stepper. It shows the current step's Fragment above a bar of Back, "n / count"
// and Next (Complete on the last step); it verifies a step before leaving it forwards, lets a
// BlockingStep decide through its callbacks, and tells its StepperListener.
package com.stepstone.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvelio.quitzilla.R;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

public class StepperLayout extends LinearLayout {

    public interface StepperListener {

        void onCompleted(View completeButton);

        default void onError(VerificationError verificationError) {
        }

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    public class OnNextClickedCallback {
        public void goToNextStep() {
            if (currentStepPosition + 1 < adapter.getCount()) showStep(currentStepPosition + 1);
        }
    }

    public class OnBackClickedCallback {
        public void goToPrevStep() {
            if (currentStepPosition > 0) {
                showStep(currentStepPosition - 1);
            } else if (listener != null) {
                listener.onReturn();
            }
        }
    }

    public class OnCompleteClickedCallback {
        public void complete() {
            if (listener != null) listener.onCompleted(completeButton);
        }
    }

    private final FrameLayout stepContainer;
    private final Button backButton;
    private final Button nextButton;
    private final Button completeButton;
    private final TextView progressText;

    private AbstractFragmentStepAdapter adapter;
    private StepperListener listener;
    private int currentStepPosition;

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        // The library reads ms_ XML attributes from attrs, such as ms_stepperType and the button
        // texts; none of them is read here.
        super(context, attrs);
        setOrientation(VERTICAL);
        stepContainer = new FrameLayout(context);
        stepContainer.setId(R.id.ms_stepPager);
        addView(stepContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = barButton(context, R.string.ms_back);
        nextButton = barButton(context, R.string.ms_next);
        completeButton = barButton(context, R.string.ms_complete);
        // Progress is always this text, such as "2 / 5", where the library shows dots, tabs or a
        // progress bar chosen by ms_stepperType.
        progressText = new TextView(context);
        progressText.setGravity(Gravity.CENTER);
        bar.addView(backButton);
        bar.addView(progressText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(nextButton);
        bar.addView(completeButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        backButton.setOnClickListener(v -> onBackClicked());
        nextButton.setOnClickListener(v -> onForwardClicked(false));
        completeButton.setOnClickListener(v -> onForwardClicked(true));
    }

    private static Button barButton(Context context, int textId) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(textId);
        return button;
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

    /**
     * The library also has setCurrentStepPosition, getCurrentStepPosition and a setAdapter taking
     * a start position; here each adapter starts at step 0 and the position is private.
     */
    public void setAdapter(AbstractFragmentStepAdapter adapter) {
        this.adapter = adapter;
        showStep(0);
    }

    private void showStep(int position) {
        currentStepPosition = position;
        boolean last = position == adapter.getCount() - 1;
        backButton.setVisibility(position > 0 ? VISIBLE : INVISIBLE);
        nextButton.setVisibility(last ? GONE : VISIBLE);
        completeButton.setVisibility(last ? VISIBLE : GONE);
        progressText.setText((position + 1) + " / " + adapter.getCount());
        Fragment shown = adapter.showStep(stepContainer.getId(), position);
        // A step's views exist only once its host activity has started; until then the step is
        // told it is selected after this view is attached.
        if (shown.getView() != null) onStepShown(); else post(this::onStepShown);
    }

    private void onStepShown() {
        if (listener != null) listener.onStepSelected(currentStepPosition);
        adapter.findStep(currentStepPosition).onSelected();
    }

    private void onForwardClicked(boolean complete) {
        Step step = adapter.findStep(currentStepPosition);
        VerificationError error = step.verifyStep();
        if (error != null) {
            step.onError(error);
            if (listener != null) listener.onError(error);
            return;
        }
        if (complete) {
            OnCompleteClickedCallback callback = new OnCompleteClickedCallback();
            if (step instanceof BlockingStep) ((BlockingStep) step).onCompleteClicked(callback);
            else callback.complete();
        } else {
            OnNextClickedCallback callback = new OnNextClickedCallback();
            if (step instanceof BlockingStep) ((BlockingStep) step).onNextClicked(callback);
            else callback.goToNextStep();
        }
    }

    private void onBackClicked() {
        Step step = adapter.findStep(currentStepPosition);
        OnBackClickedCallback callback = new OnBackClickedCallback();
        if (step instanceof BlockingStep) ((BlockingStep) step).onBackClicked(callback);
        else callback.goToPrevStep();
    }
}
