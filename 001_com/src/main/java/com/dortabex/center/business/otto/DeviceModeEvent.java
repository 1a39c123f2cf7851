package com.dortabex.center.business.otto;

/**
 * 描述: 用户切换设备模式的时候，通知各个地方刷新
 */

public class DeviceModeEvent extends BaseEvent {
}
