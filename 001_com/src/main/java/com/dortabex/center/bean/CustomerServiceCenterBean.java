package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;

public class CustomerServiceCenterBean extends CommonItemType implements Serializable {
    private String sayUrl;
    private String title;

    public String getSayUrl() {
        return sayUrl;
    }

    public String getTitle() {
        return title;
    }
}
