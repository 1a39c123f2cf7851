package com.dortabex.center.business.otto;

/**
 * Asks the shop page to jump; type tells which entry posted it.
 */
public class ShopJumpEvent extends BaseEvent {

    private int type;

    public ShopJumpEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
