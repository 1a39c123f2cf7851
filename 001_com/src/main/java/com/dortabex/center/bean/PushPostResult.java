/*
 * Holds one postUrl string behind a getter and setter.
 */
package com.dortabex.center.bean;

public class PushPostResult{
    private String postUrl;

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }
}
