/*
 * Event carrying one image URL string, set in the constructor and only read afterwards.
 */
package com.dortabex.center.business.otto;

public class BannerImageChangeEvent extends BaseEvent {
    private String imageUrl;

    public BannerImageChangeEvent(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
