package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;

public class CommonTitleBean extends CommonItemType implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }

    public CommonTitleBean(String title) {
        this.title = title;
    }
}
