// Stand-in for material-stepper (com.stepstone.stepper:material-stepper), which is not served:
// one page of the stepper, a Fragment that the StepperLayout verifies before it moves on.
package com.stepstone.stepper;

public interface Step {

    /** Returns null when the step may be left, or the error that keeps the user on it. */
    VerificationError verifyStep();

    /** Called each time the step becomes the one shown. */
    void onSelected();

    /** Called when verifyStep() returned an error. */
    default void onError(VerificationError error) {
    }
}
