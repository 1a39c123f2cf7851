// A small replacement of GSYVideoPlayer: told when the full-screen lock is switched on or off.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
