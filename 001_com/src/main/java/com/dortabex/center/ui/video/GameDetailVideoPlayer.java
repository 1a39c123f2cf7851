package com.dortabex.center.ui.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video at the top of a game's detail page.
 */
public class GameDetailVideoPlayer extends FragmentListVideo {

    public GameDetailVideoPlayer(Context context) {
        super(context);
    }

    public GameDetailVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The player's state: CURRENT_STATE_* (6 when the video has played to its end).
     */
    public int getCurStatus() {
        return getCurrentState();
    }
}
