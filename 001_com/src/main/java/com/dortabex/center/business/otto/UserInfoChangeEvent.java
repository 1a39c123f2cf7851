package com.dortabex.center.business.otto;

/**
 * 描述:用户成功登陆后的头像信息变化, 用于刷新菜单里的头像
 */

public    class  UserInfoChangeEvent extends BaseEvent{
}
