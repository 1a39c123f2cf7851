package com.dortabex.center.business.otto;

/**
 * 描述: 允许状态下的 Gatt 的连接状态变化
 */

public class GattConnectEvent extends BaseEvent {
}
