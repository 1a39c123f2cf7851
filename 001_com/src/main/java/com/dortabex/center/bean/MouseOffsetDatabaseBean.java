package com.dortabex.center.bean;

import java.io.Serializable;
import org.litepal.crud.LitePalSupport;

public class MouseOffsetDatabaseBean extends LitePalSupport implements Serializable {
    private String model;
    private String offsetValue;
    private String packName;

    public String getModel() {
        return model;
    }

    public String getOffsetValue() {
        return offsetValue;
    }

    public String getPackName() {
        return packName;
    }
}
