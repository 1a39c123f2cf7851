package com.dortabex.center.bean;

import java.io.Serializable;

public class ResultItem extends BaseResult implements Serializable {
    private ResultData data;

    public ResultData getData() {
        return data;
    }
}
