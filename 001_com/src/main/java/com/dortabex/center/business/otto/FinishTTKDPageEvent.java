/*
 * Marker event with no data; sending it is the whole signal.
 */
package com.dortabex.center.business.otto;

/**
 * description： 关闭掌逗区域掌币兑换列表的总线事件
 */
public class FinishTTKDPageEvent extends BaseEvent {

    public FinishTTKDPageEvent() {

    }

}
