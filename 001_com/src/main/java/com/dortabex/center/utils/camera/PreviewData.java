package com.dortabex.center.utils.camera;

/**
 * A width and height in pixels: of the screen, or of the camera preview frames.
 */
public class PreviewData {
    public int width;
    public int height;

    public PreviewData(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public PreviewData(PreviewData other) {
        this(other.width, other.height);
    }
}
