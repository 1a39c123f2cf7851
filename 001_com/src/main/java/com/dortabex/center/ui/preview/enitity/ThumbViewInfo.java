package com.dortabex.center.ui.preview.enitity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the full-screen preview: its address (a URL, or an app drawable given by id), the
 * thumbnail's on-screen bounds when known, and a video address when the item is a video.
 */
public class ThumbViewInfo implements Parcelable {

    private String url;
    private Rect bounds;
    private String videoUrl;

    public ThumbViewInfo(String url) {
        this.url = url;
    }

    /**
     * An image among the app's own drawables.
     */
    public ThumbViewInfo(int imageRes) {
        this.url = "android.resource://com.dortabex.center/" + imageRes;
    }

    protected ThumbViewInfo(Parcel in) {
        url = in.readString();
        bounds = in.readParcelable(Rect.class.getClassLoader());
        videoUrl = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public Rect getBounds() {
        return bounds;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(bounds, flags);
        dest.writeString(videoUrl);
    }

    public static final Creator<ThumbViewInfo> CREATOR = new Creator<ThumbViewInfo>() {
        @Override
        public ThumbViewInfo createFromParcel(Parcel in) {
            return new ThumbViewInfo(in);
        }

        @Override
        public ThumbViewInfo[] newArray(int size) {
            return new ThumbViewInfo[size];
        }
    };
}
