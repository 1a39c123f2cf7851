package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class TcSearchSuggest implements Serializable {
    private int ret;
    private List<String> suggests;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<String> getSuggests() {
        return suggests;
    }

    public void setSuggests(List<String> suggests) {
        this.suggests = suggests;
    }
}
