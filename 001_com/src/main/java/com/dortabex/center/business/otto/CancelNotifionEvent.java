package com.dortabex.center.business.otto;

/**
 * 描述:取消所有的通知
 */

public class CancelNotifionEvent  extends BaseEvent{
}
