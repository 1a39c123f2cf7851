package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class EmojiDataCategory implements Serializable {
    private String categoryIcon;
    private String categoryName;
    private List<EmojiChildrenData> children;

    public String getCategoryIcon() {
        return categoryIcon;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<EmojiChildrenData> getChildren() {
        return children;
    }
}
