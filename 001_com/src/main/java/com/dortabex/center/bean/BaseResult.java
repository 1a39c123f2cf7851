package com.dortabex.center.bean;

import java.io.Serializable;

/**
 * The backend's reply envelope: code is a string, "1" on success (see NetWorkCode), msg the text
 * to show. The subclasses add the data field.
 */
public class BaseResult implements Serializable {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
