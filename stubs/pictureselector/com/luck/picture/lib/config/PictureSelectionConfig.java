// A small replacement of PictureSelector 2.x: the settings of the current pick or preview, shared with its screens.
package com.luck.picture.lib.config;

public final class PictureSelectionConfig {

    public int mimeType;
    public int themeStyleId;
    public int selectionMode = 2;
    public int maxSelectNum = 9;
    public int minSelectNum;
    public int imageSpanCount = 4;
    public int videoQuality = 1;
    public int recordVideoSecond;
    public int minimumCompressSize;
    public int compressMaxKB;
    public int compressGrade;
    public int overrideWidth;
    public int overrideHeight;
    public boolean zoomAnim;
    public boolean enablePreviewAudio;
    public boolean enableCrop;
    public boolean isCamera;
    public boolean isGif;
    public boolean previewImage;
    public boolean previewVideo;
    public boolean openClickSound;
    public String outputCameraPath;

    private static PictureSelectionConfig instance = new PictureSelectionConfig();

    public static PictureSelectionConfig getInstance() {
        return instance;
    }

    /** A fresh set of settings for a new pick or preview. */
    public static PictureSelectionConfig getCleanInstance() {
        instance = new PictureSelectionConfig();
        return instance;
    }
}
