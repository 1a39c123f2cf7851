package com.dortabex.center.bean;

import java.io.Serializable;
import org.litepal.crud.LitePalSupport;

public class CoordinateDatabaseBean extends LitePalSupport implements Serializable {
    private String brand;
    private String maxVersion;
    private String model;

    public String getBrand() {
        return brand;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public String getModel() {
        return model;
    }
}
