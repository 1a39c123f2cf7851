package com.dortabex.center.bean;

import com.dortabex.center.bean.KeyMappingData.KeyTemplate;
import java.io.Serializable;

public class CustomKeyTemplate implements Serializable {
    private String gameId;
    private String gameName;
    private String image;
    private KeyTemplate keyTemplate;
    private String packageName;
    private String templateName;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public KeyTemplate getKeyTemplate() {
        return keyTemplate;
    }

    public void setKeyTemplate(KeyTemplate keyTemplate) {
        this.keyTemplate = keyTemplate;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
