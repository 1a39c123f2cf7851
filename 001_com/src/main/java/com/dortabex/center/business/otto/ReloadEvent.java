/*
 * Marker event with no fields of its own; its class is the signal.
 */
package com.dortabex.center.business.otto;

/**
 * description： 重新加载首页消息
 */
public class ReloadEvent extends BaseEvent {

    public ReloadEvent() {

    }

}
