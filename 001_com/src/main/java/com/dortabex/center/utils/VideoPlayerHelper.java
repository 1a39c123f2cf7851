/*
 * Plays a video file from InjectFileManager's data folder in a TextureVideoView, starting when the
 * player is prepared and restarting with looping turned on after the first completion. A missing
 * file is skipped without any error.
 */
package com.dortabex.center.utils;

import android.media.MediaPlayer;

import com.dortabex.center.business.manager.InjectFileManager;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.ui.widget.TextureVideoView;

import java.io.File;

/**
 * 视频播放辅助类
 * 负责视频的加载、播放、循环
 */
public class VideoPlayerHelper {

    /**
     * 播放指定路径的视频
     * @param textureVideoView 视频控件
     * @param fileName 视频文件名
     */
    public void playVideo(final TextureVideoView textureVideoView, String fileName) {
        File localfile = new File(InjectFileManager.getInstance().dataPath, fileName);
        // Nothing is set on the view when the file does not exist.
        if (!FileUtils.isFileExists(localfile)) return;
        textureVideoView.setVideoPath(localfile.getPath());
        textureVideoView.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                // Returning false leaves every info event to the player's default
                                // handling.
                                return false;
                            }
                        });
                        textureVideoView.start();
                    }
                });
        textureVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The first pass ends before looping is set, so start() replays it; from then on
                // the player loops by itself without calling back here.
                mp.start();
                mp.setLooping(true);
            }
        });
    }

    public static void setVideoAsset(TextureVideoView textureVideoView, String fileName) {
        // Creates a new helper on each call; the helper holds no fields, so nothing is shared
        // between calls.
        new VideoPlayerHelper().playVideo(textureVideoView, fileName);
    }
}
