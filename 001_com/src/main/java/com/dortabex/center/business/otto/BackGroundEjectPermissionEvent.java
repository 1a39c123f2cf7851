package com.dortabex.center.business.otto;

/**
 * 关闭后台弹出权限
 */
public class BackGroundEjectPermissionEvent extends BaseEvent {
}
