package com.dortabex.center.business.otto;

/**
 * Posted when a share finishes; subscribers match the channel and the time the share was started with.
 */
public class ShareEvent extends BaseEvent {

    private String channel;
    private String time;

    public ShareEvent(String channel, String time) {
        this.channel = channel;
        this.time = time;
    }

    public String getChannel() {
        return channel;
    }

    public String getTime() {
        return time;
    }
}
