package com.dortabex.center.business.otto;

/**
 * 描述:二代手柄固件升级之門
 */

public class RestartBleEvent extends BaseEvent {

}
