package com.dortabex.center.business.otto;

/**
 * 描述: 二代手柄， 类型变化
 */

public class DeviceChangeEvent extends BaseEvent {
}
