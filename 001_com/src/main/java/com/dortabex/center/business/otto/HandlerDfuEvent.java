/*
 * Event pairing a handler type string with a boolean update flag. Both fields are public and also
 * have getters and setters, so any holder can change them either way.
 */
package com.dortabex.center.business.otto;

public class HandlerDfuEvent extends BaseEvent {
   public String handlerType;
    public boolean update;

    public String getHandlerType() {
        return handlerType;
    }

    public void setHandlerType(String handlerType) {
        this.handlerType = handlerType;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public HandlerDfuEvent(String handlerType, boolean update) {
        this.handlerType = handlerType;
        this.update = update;
    }
}
