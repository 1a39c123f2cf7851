/*
 * Pairs one GSYVideoPlayer player view with a needPlay flag; with no logic here, the decision to
 * play is made by whatever code reads it.
 */
package com.dortabex.center.bean;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class ScrollCalculatorBean {
    private GSYBaseVideoPlayer player;
    private boolean needPlay;

    public GSYBaseVideoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(GSYBaseVideoPlayer player) {
        this.player = player;
    }

    public boolean isNeedPlay() {
        return needPlay;
    }

    public void setNeedPlay(boolean needPlay) {
        this.needPlay = needPlay;
    }
}
