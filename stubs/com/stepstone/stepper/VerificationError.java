// Stand-in for material-stepper (com.stepstone.stepper:material-stepper), which is not served:
// the error a step returns from verifyStep() to stop the stepper from moving on.
package com.stepstone.stepper;

public class VerificationError {

    private final String errorMessage;

    public VerificationError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
