package com.dortabex.center.bean;

import java.io.Serializable;

public class TcBaseRequest<T> implements Serializable {
    private Head head;
    private T body;

    public Head getHead() {
        return head;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public static class Head implements Serializable {

    }
}
