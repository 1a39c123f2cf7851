package com.dortabex.center.bean;

import com.dortabex.center.common.bean.CommonItemType;
import java.io.Serializable;

public class KeyPositionSquareBean extends CommonItemType implements Serializable {
    private String hotTotal;
    private String img;
    private int index;
    private boolean isTopic;
    private String postName;
    private String postUrl;
    private String regionId;
    private String regionName;
    private String topicsId;
    private String topicsName;
    private String video;
    private String videoImg;

    public String getHotTotal() {
        return hotTotal;
    }

    public String getImg() {
        return img;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isTopic() {
        return isTopic;
    }

    public String getPostName() {
        return postName;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getTopicsId() {
        return topicsId;
    }

    public String getTopicsName() {
        return topicsName;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoImg() {
        return videoImg;
    }
}
