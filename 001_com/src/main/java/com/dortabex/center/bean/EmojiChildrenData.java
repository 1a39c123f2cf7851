/*
 * One emoji entry holding its name and image as two Strings. Both are null until set, and the
 * setters store any value unchecked.
 */
package com.dortabex.center.bean;

public class EmojiChildrenData {
    private String emotionName;
    private String emotionImage;

    public String getEmotionName() {
        return emotionName;
    }

    public void setEmotionName(String emotionName) {
        this.emotionName = emotionName;
    }

    public String getEmotionImage() {
        return emotionImage;
    }

    public void setEmotionImage(String emotionImage) {
        this.emotionImage = emotionImage;
    }
}
