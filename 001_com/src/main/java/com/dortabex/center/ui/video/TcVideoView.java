package com.dortabex.center.ui.video;

import android.content.Context;
import android.util.AttributeSet;

import com.dortabex.center.R;

/**
 * The video of an open-platform game's page: cover, start on demand or once set up, and a tap on
 * the page acting as play/pause.
 */
public class TcVideoView extends FragmentListVideo {

    private boolean startWhenSetUp;

    public TcVideoView(Context context) {
        super(context);
    }

    public TcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadCoverImage(String url) {
        loadCover(url, R.mipmap.category_default);
    }

    public void refreshVoiceState() {
        updateVoiceIcon();
    }

    /**
     * Plays, pauses or resumes, as a tap on the start button does.
     */
    public void handleClick() {
        getStartButton().performClick();
    }

    /**
     * Starts at once when a video is set up, otherwise as soon as one is.
     */
    public void startAfterPrepared() {
        if (getUrl() != null) {
            startPlayLogic();
        } else {
            startWhenSetUp = true;
        }
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        boolean set = super.setUp(url, cacheWithPlay, title);
        if (set && startWhenSetUp) {
            startWhenSetUp = false;
            startPlayLogic();
        }
        return set;
    }
}
