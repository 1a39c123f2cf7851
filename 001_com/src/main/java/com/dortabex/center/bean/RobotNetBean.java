package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class RobotNetBean implements Serializable {
    private List<String> button;
    private String identification;
    private String image;
    private String problem;
    private int type;
    private String videoCover;
    private String videoUrl;

    public List<String> getButton() {
        return button;
    }

    public String getIdentification() {
        return identification;
    }

    public String getImage() {
        return image;
    }

    public String getProblem() {
        return problem;
    }

    public int getType() {
        return type;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
