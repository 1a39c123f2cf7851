/*
 * Marker event with no fields of its own; its class is the message.
 */
package com.dortabex.center.business.otto;

/**
 * description：简介：设备数量 ，暂时只记录ios
 */
public class DeviceCountChangeEvent extends BaseEvent {



    public DeviceCountChangeEvent() {

    }

}
