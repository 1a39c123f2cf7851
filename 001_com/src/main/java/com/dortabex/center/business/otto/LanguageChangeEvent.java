package com.dortabex.center.business.otto;

/**
 * 描述:注册语言切换监听
 */

public class LanguageChangeEvent extends BaseEvent {

}
