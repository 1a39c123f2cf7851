// A plain stand-in for the video compressor: it re-encodes nothing, and copies the input video to the output path as it is.
package com.video.compress;

import android.content.Context;
import android.util.Log;

import com.video.compress.listener.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The size and bitrate are taken and kept, but not applied: the copy runs on its own thread and
 * reports its progress, ending with 1 once the output is written.
 */
public class VideoCompressor {

    private String input;
    private String output;
    private int width;
    private int height;
    private int bitrate;
    private ProgressListener listener;

    private VideoCompressor() {
    }

    public static VideoCompressor with(Context context) {
        return new VideoCompressor();
    }

    public VideoCompressor input(String path) {
        this.input = path;
        return this;
    }

    public VideoCompressor output(String path) {
        this.output = path;
        return this;
    }

    public VideoCompressor width(int width) {
        this.width = width;
        return this;
    }

    public VideoCompressor height(int height) {
        this.height = height;
        return this;
    }

    public VideoCompressor bitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public VideoCompressor progressListener(ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy();
            }
        }, "VideoCompressor").start();
    }

    private void copy() {
        File source = new File(input);
        long total = source.length();
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(output)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (listener != null && done < total) {
                    listener.onProgress(done * 1f / total);
                }
            }
        } catch (IOException e) {
            Log.e("VideoCompressor", "copy of " + input + " (" + width + "x" + height + ", " + bitrate + ") failed", e);
            return;
        }
        if (listener != null) {
            listener.onProgress(1f);
        }
    }
}
