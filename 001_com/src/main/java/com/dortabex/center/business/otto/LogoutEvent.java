package com.dortabex.center.business.otto;

/**
 * 描述:用户退出登录事件
 */

public class LogoutEvent extends  BaseEvent {
}
