/*
 * Marker event that declares no fields, so its class alone is the signal.
 */
package com.dortabex.center.business.otto;

/**
 * description： 领取生日礼包事件
 */
public class BirthdayGiftEvent extends BaseEvent {

    public BirthdayGiftEvent() {

    }

}
