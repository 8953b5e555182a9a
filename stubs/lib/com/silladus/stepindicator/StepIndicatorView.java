package com.silladus.stepindicator;

/**
 * Stand-in for silladus' StepIndicatorView, here only the holder of Step; StepView draws the
 * steps.
 */
public class StepIndicatorView {

    /**
     * One step: its state (-1 not done, 0 current, 1 done) and its text.
     */
    public static class Step {
        public final int state;
        public final String text;

        public Step(int state, String text) {
            this.state = state;
            this.text = text;
        }
    }
}
