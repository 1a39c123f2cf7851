package com.dortabex.center.business.otto;

/**
 * Posted with the backend code after a WeChat bind request.
 */
public class WxBindEvent extends BaseEvent {

    private String code;

    public WxBindEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
