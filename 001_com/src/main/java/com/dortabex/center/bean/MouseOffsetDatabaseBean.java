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

    public void setModel(String model) {
        this.model = model;
    }

    public String getOffsetValue() {
        return offsetValue;
    }

    public void setOffsetValue(String offsetValue) {
        this.offsetValue = offsetValue;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }
}
