package com.dortabex.center.business.otto;

/**
 * 描述: Activator 变化
 */

public class ActivatorCheckDeviceEvent extends BaseEvent {
}
