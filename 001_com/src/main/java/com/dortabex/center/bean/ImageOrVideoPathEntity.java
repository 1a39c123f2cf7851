/*
 * Holds a media url and a video cover value. Being Serializable, it can be put into an Intent or
 * Bundle extra.
 */
package com.dortabex.center.bean;

import java.io.Serializable;

public class ImageOrVideoPathEntity implements Serializable{
    private String url;
    private String videoCover;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }
}
