/*
 * A process-wide singleton that tracks one NiceVideoPlayer as the current one and releases the
 * previous player whenever a different one is set.
 */
package com.dortabex.center.ui.video;

/**
 * 视频播放器的管理类，负责同一时间只有一个视频能够播放
 */
public class VideoPlayerManager {

    private static VideoPlayerManager instance;
    private NiceVideoPlayer currentPlayer;

    private VideoPlayerManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    /**
     * 设置当前正在播放视频的NiceVideoPlayer。
     * 由于每次只能有一个NiceVideoPlayer装载的内容播放，所以设置新的就释放掉旧的。
     */
    public void setCurrentPlayer(NiceVideoPlayer nicePlayer) {
        // Setting the same player again does nothing. Passing null releases the current player and
        // leaves none.
        if (currentPlayer != nicePlayer) {
            releaseCurrentPlayer();
            currentPlayer = nicePlayer;
        }
    }

    public void releaseCurrentPlayer() {
        if (currentPlayer != null) {
            currentPlayer.releasePlayer();
            currentPlayer = null;
        }
    }

}
