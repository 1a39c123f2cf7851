// A small replacement of GSYVideoPlayer: the one player playing now, paused, resumed, released or taken out of full screen from anywhere, and the shared mute switch.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class GSYVideoManager {

    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private GSYVideoView currentPlayer;
    private boolean needMute;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** Pauses the current player. */
    public static void onPause() {
        GSYVideoView player = INSTANCE.currentPlayer;
        if (player != null) {
            player.onVideoPause();
        }
    }

    /** Resumes the current player if it was paused. */
    public static void onResume() {
        GSYVideoView player = INSTANCE.currentPlayer;
        if (player != null) {
            player.onVideoResume();
        }
    }

    /** Stops and releases the current player. */
    public static void releaseAllVideos() {
        GSYVideoView player = INSTANCE.currentPlayer;
        INSTANCE.currentPlayer = null;
        if (player != null) {
            player.release();
        }
    }

    /** Takes the current player out of full screen; false when none was in it. */
    public static boolean backFromWindowFull(Context context) {
        GSYVideoView player = INSTANCE.currentPlayer;
        if (player instanceof GSYBaseVideoPlayer && ((GSYBaseVideoPlayer) player).isIfCurrentIsFullscreen()) {
            ((GSYBaseVideoPlayer) player).exitWindowFullscreen();
            return true;
        }
        return false;
    }

    public void setCurrentPlayer(GSYVideoView player) {
        if (currentPlayer != null && currentPlayer != player) {
            currentPlayer.release();
        }
        currentPlayer = player;
    }

    public GSYVideoView getCurrentPlayer() {
        return currentPlayer;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (currentPlayer != null) {
            currentPlayer.applyMute();
        }
    }

    public boolean isNeedMute() {
        return needMute;
    }

    /** The current player's position in ms, 0 when none plays. */
    public long getCurrentPosition() {
        return currentPlayer == null ? 0 : currentPlayer.getCurrentPositionWhenPlaying();
    }
}
