// Stand-in for material-stepper (com.stepstone.stepper:material-stepper), which is not served:
// a step that decides itself when the stepper goes on, by calling the callback it is handed.
package com.stepstone.stepper;

public interface BlockingStep extends Step {

    void onNextClicked(StepperLayout.OnNextClickedCallback callback);

    void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback);

    void onBackClicked(StepperLayout.OnBackClickedCallback callback);
}
