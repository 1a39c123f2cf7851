package com.dortabex.center.business.otto;

/**
 * 描述:用户登录成功，从LoginActivity发出的Event
 */

public class LoginEvent extends BaseEvent {

}
