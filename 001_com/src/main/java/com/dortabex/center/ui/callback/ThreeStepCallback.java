/*
 * Declares three no-argument hooks, one per step of a three-step flow.
 */
package com.dortabex.center.ui.callback;

public interface ThreeStepCallback {
    void onStepOne();
    void onStepTwo();
    void onStepThree();
}
