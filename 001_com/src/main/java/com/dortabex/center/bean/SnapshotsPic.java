package com.dortabex.center.bean;

import java.io.Serializable;

public class SnapshotsPic implements Serializable {
    private String originalUrl;

    public String getOriginalUrl() {
        return originalUrl;
    }
}
