/*
 * Marker event declaring no data; its class is the signal.
 */
package com.dortabex.center.business.otto;

/**
 * description： 打开悬浮窗事件
 */
public class OpenFloatEvent extends BaseEvent {

    public OpenFloatEvent() {

    }

}
