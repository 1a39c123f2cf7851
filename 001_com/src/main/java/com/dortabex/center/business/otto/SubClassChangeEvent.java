package com.dortabex.center.business.otto;

/**
 * 描述:当子类别有更新，通知请求activity
 */

public class SubClassChangeEvent extends BaseEvent {
}
