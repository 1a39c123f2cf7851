package com.dortabex.center.bean;

import java.io.Serializable;

public class CollectionUpload implements Serializable {
    private int id;
    private int status;
    private int type;

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }
}
