/*
 * Event holding a single int value. No range is enforced here, so subscribers decide what each
 * number means; the setter can replace it after construction.
 */
package com.dortabex.center.business.otto;

public class IncreaseOrDecreaseChangeEvent extends BaseEvent{
    private int increaseOrDecrease;

    public IncreaseOrDecreaseChangeEvent(int increaseOrDecrease) {
        this.increaseOrDecrease = increaseOrDecrease;
    }

    public int getIncreaseOrDecrease() {
        return increaseOrDecrease;
    }

    public void setIncreaseOrDecrease(int increaseOrDecrease) {
        this.increaseOrDecrease = increaseOrDecrease;
    }
}
