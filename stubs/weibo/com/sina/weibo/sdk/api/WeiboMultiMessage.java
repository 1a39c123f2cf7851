// A plain stand-in for the Weibo 4.x share SDK: a share made of text and an image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
