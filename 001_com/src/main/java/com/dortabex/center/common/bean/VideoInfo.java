package com.dortabex.center.common.bean;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    private String pic;
    private String source;
    private String vid;

    public String getPic() {
        return pic;
    }

    public String getSource() {
        return source;
    }

    public String getVid() {
        return vid;
    }
}
