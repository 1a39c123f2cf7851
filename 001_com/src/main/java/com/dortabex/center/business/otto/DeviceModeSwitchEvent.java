/*
 * Marker event with no fields; only its class carries meaning.
 */
package com.dortabex.center.business.otto;

/**
 * description： 消息事件: 设备模式切换事件
 */
public class DeviceModeSwitchEvent extends BaseEvent {

    public DeviceModeSwitchEvent() {

    }

}
