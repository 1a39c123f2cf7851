package com.dortabex.center.ui.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A player that VideoPlayerManager keeps as the only one playing.
 */
public class NiceVideoPlayer extends FragmentListVideo {

    public NiceVideoPlayer(Context context) {
        super(context);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void releasePlayer() {
        release();
    }
}
