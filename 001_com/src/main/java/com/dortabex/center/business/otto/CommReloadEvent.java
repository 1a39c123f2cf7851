/*
 * Payload-free event; subscribers react to its class alone.
 */
package com.dortabex.center.business.otto;

public class CommReloadEvent extends BaseEvent {
    //此类为圈子界面的刷新事件
}
