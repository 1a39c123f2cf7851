package com.dortabex.center.bean;

import java.io.Serializable;

public class TcBaseDataResponse<T> implements Serializable {
    private T body;
    private Head head;

    public T getBody() {
        return body;
    }

    public Head getHead() {
        return head;
    }

    public static class Head implements Serializable {
        private String errorMsg;

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}
