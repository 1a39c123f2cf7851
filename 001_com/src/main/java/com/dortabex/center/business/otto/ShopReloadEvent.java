/*
 * No fields beyond the inherited handled flag; subscribers match by type.
 */
package com.dortabex.center.business.otto;

public class ShopReloadEvent extends BaseEvent { //此类为商城界面的刷新事件
}
