// A small replacement of GSYVideoPlayer: one video of a play list (url and title).
package com.shuyu.gsyvideoplayer.model;

public class GSYVideoModel {

    private String url;
    private String title;

    public GSYVideoModel(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
