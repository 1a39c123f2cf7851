package com.dortabex.center.common.bean;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    private String pic;
    private String source;
    private String vid;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
