/*
 * Marker event with no fields; only its class matters.
 */
package com.dortabex.center.business.otto;

/**
 * description： 按键列表页面重新加载
 */
public class KeyPageReloadEvent extends BaseEvent {

    public KeyPageReloadEvent() {

    }

}
