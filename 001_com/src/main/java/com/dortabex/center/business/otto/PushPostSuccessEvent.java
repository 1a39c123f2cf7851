package com.dortabex.center.business.otto;

/**
 * 描述:发帖成功
 */

public class PushPostSuccessEvent extends BaseEvent {

}
