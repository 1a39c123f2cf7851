package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class TcSearchSuggest implements Serializable {
    private int ret;
    private List<String> suggests;

    public int getRet() {
        return ret;
    }

    public List<String> getSuggests() {
        return suggests;
    }
}
