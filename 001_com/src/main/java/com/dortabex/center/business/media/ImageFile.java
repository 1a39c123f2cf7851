/*
 * Holds the file path found for one media-store image.
 */
package com.dortabex.center.business.media;

public class ImageFile {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


}
