/*
 * Event carrying one message string, set only through the constructor.
 */
package com.dortabex.center.business.otto;

public class LoginOutEvent extends BaseEvent {
    String msg;

    public LoginOutEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
