package com.dortabex.center.business.otto;

/**
 * Carries a text to show as a toast.
 */
public class ToastContentEvent extends BaseEvent {

    private String content;

    public ToastContentEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
