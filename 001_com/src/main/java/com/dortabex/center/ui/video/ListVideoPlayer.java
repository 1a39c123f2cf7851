package com.dortabex.center.ui.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.model.GSYVideoModel;

import java.util.List;

/**
 * A player that plays a list of videos (the video page, the help chat's answers).
 */
public class ListVideoPlayer extends FragmentListVideo {

    public ListVideoPlayer(Context context) {
        super(context);
    }

    public ListVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean setUpPlaylist(List<GSYVideoModel> videos, boolean cacheWithPlay, int position) {
        return setUp(videos, cacheWithPlay, position);
    }
}
