// A small replacement of PictureSelector 2.x: the media kinds a picker opens, and the kind of a MIME type.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** 2 for a video type, 3 for an audio type, else 1 (an image). */
    public static int isPictureType(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return TYPE_VIDEO;
        }
        if (pictureType != null && pictureType.startsWith("audio")) {
            return TYPE_AUDIO;
        }
        return TYPE_IMAGE;
    }

    /** The MIME pattern the system picker is asked for. */
    public static String pickerType(int mimeType) {
        return mimeType == 1 ? "image/*" : mimeType == 2 ? "video/*" : "*/*";
    }
}
