package com.dortabex.center.business.otto;

/**
 * 描述: 二代手柄， 掉线事件
 */

public class DeviceDisconnectEvent extends BaseEvent {
}
