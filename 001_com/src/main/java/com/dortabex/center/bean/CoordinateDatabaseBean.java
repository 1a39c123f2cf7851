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

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
