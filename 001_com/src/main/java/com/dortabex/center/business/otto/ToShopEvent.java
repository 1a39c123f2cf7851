/*
 * Carries no data; subscribers match only on the class.
 */
package com.dortabex.center.business.otto;

public class ToShopEvent extends BaseEvent {//此类为跳转到商店的事件
}
