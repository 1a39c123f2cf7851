/*
 * Marker event declaring no fields; its type is the message.
 */
package com.dortabex.center.business.otto;

/**
 * description： 关注事件
 */
public class FollowUserEvent extends BaseEvent {


    public FollowUserEvent(){

    }

}
