package com.dortabex.center.business.otto;

/**
 *
 * 描述:有赞登录成功
 */

public class YouZanLoginEvent extends BaseEvent {
}
