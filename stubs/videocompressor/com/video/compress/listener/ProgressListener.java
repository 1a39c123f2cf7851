// A plain stand-in for the video compressor: its progress callback.
package com.video.compress.listener;

public interface ProgressListener {

    /** From 0 to 1; 1 when the output file is complete. */
    void onProgress(float percent);
}
