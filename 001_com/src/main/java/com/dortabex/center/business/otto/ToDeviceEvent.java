/*
 * Marker event declaring no data; its class is the signal.
 */
package com.dortabex.center.business.otto;

/**
 * description： 跳转设备连接设备列表事件
 */
public class ToDeviceEvent extends BaseEvent {


    public ToDeviceEvent() {

    }

}
