/*
 * Marker event with no fields; only its class carries meaning.
 */
package com.dortabex.center.business.otto;

/**
 * description： 详情事件：回到首页TAB并切换主题
 */
public class ThemeEvent extends BaseEvent {

    public ThemeEvent() {

    }

}
