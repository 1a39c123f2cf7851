package com.dortabex.center.utils.camera;

/**
 * Takes each preview frame CameraManager delivers, already rotated upright, with its size.
 */
public interface CameraCallback {

    void onPreviewFrame(byte[] data, PreviewData frameInfo);
}
