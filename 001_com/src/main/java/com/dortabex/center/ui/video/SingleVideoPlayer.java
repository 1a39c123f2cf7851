package com.dortabex.center.ui.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A player for one tutorial video.
 */
public class SingleVideoPlayer extends FragmentListVideo {

    public SingleVideoPlayer(Context context) {
        super(context);
    }

    public SingleVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
