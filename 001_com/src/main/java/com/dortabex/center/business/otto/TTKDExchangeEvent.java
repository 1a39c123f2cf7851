/*
 * Marker event declaring no fields; its type alone is the message.
 */
package com.dortabex.center.business.otto;

/**
 * description： 免费掌币信息
 */
public class TTKDExchangeEvent extends BaseEvent {

    public TTKDExchangeEvent() {

    }

}
