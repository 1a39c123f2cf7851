/*
 * Marker event with no fields of its own; its type is the message.
 */
package com.dortabex.center.business.otto;

/**
 * description：简介：获取token上报全局信息成功消息
 */
public class TokenEvent extends BaseEvent {

    public TokenEvent() {

    }

}
