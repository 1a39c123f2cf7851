package com.dortabex.center.ui.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video of an open-platform game's detail banner.
 */
public class TcVideoView2 extends TcVideoView {

    public TcVideoView2(Context context) {
        super(context);
    }

    public TcVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
