package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class CustomTemplateTitle implements Serializable {
    private String gameName;
    private String img;
    private List<CustomKeyTemplate> templates;

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public List<CustomKeyTemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<CustomKeyTemplate> templates) {
        this.templates = templates;
    }
}
