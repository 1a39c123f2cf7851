package com.dortabex.center.business.otto;

/***
 * 更新 裂变设备端UI（如电量显示，震动开关等）
 * DEVICE_COMPONENT show DEVICE_COMPONENT change
 */

public class RefreshDeviceViewUIEvent extends BaseEvent {
}
