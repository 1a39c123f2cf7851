package com.dortabex.center.business.network;

/**
 * 网络请求返回code及解释类
 */

public enum NetWorkCode {

    /**
     * 接口公共状态码定义
     */

    SUCCESS_CODE("1"),    // 1：请求成功
    /**
     * Codes are strings, so compare them with equals on getReturnCode(), for example "1002", not
     * as numbers.
     */
    FAILURE_CODE("0"),    // 0：请求失败

    /**
     * ID_NOT_EXIST (1017) and DATA_NOT_EXIST (1009) share a description but have different codes,
     * so always match by code.
     */
    ID_NOT_EXIST("1017"),   // 信息不存在
    REQUEST_TIMEOUT("1001"), // 请求过期
    PARAM_NULL("1002"), // 参数为空
    SIGN_VERIFY_FAILURE("1003"), // 签名验证失败
    ACCOUNT_FORMAT_ERROR("1004"), // 账号格式错误
    PWD_FORMAT_ERROR("1005"), // 密码格式错误
    MAIL_FORMAT_ERROR("1006"), // 邮箱格式错误
    PHONE_NUMBER_FORMAT_ERROR("1007"), // 手机号码错误
    VERIFY_CODE_ERROR("1008"), // 验证码错误
    DATA_NOT_EXIST("1009"), // 信息不存在
    NOT_CONFIG_DATA("1010"), // 无配置信息
    DATA_HANDLE_ERROR("1011"), // 信息处理失败
    OLD_PSW_ERROR("1012"), // 旧密码错误
    DATA_NOT_CHANGE("1013"), // 数据没有变化
    IMAGE_OUT_OF_LIMIT("1014"), // 图片超过限制
    PWD_ERROR("1015"),  // 密码错误
    SMS_SEND_ERROR("1016"), // 短信发送失败

    ACCOUNT_NOT_EXIST("2001"), // 账号不存在
    ACCOUNT_REGISTERED("2002"), // 账号已被注册
    ACCOUNT_NOT_BIND_DEVICE("2003"),    // 账号未绑定设备
    MSG_BIND_ERROR("2004"),
    USER_STATUS("2005"),
    USER_SPEAK("2006")
    ;

    String returnCode;

    NetWorkCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnCode() {
        return returnCode;
    }
}
