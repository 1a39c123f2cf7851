/*
 * Chooses the video to auto-play after a scroll. It walks the first visibleCount attached children
 * in order and takes the first KeyPositionPostItemView that has a player and is fully shown. It
 * reports needPlay only when that player is idle or in error. The scan stops early once an item's
 * bottom is nearly off the top of the screen.
 */
package com.dortabex.center.ui.video;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import com.dortabex.center.bean.ScrollCalculatorBean;
import com.dortabex.center.ui.widget.KeyPositionPostItemView;
import com.dortabex.center.utils.LogUtils2;

public class VideoScrollCalculator extends ScrollPlayController {

    public VideoScrollCalculator(int rangeOffset, int rangeTop, int rangeBottom) {
        super(rangeOffset, rangeTop, rangeBottom);
    }

    @Override
    public ScrollCalculatorBean calculateScrollBean(RecyclerView.LayoutManager layoutManager, int visibleCount) {

        FragmentListVideo gsyBaseVideoPlayer = null;

        boolean isDataInit = false;
        for (int i = 0; i < visibleCount; i++) {
            // getChildAt indexes the currently attached children, not adapter positions.
            if (layoutManager.getChildAt(i) == null) continue;
            View itemView = layoutManager.getChildAt(i);
            if (!(itemView instanceof KeyPositionPostItemView)){
                continue;
            }
            KeyPositionPostItemView headIver = (KeyPositionPostItemView) itemView;
            gsyBaseVideoPlayer = headIver.getVideoPlayer();

            // Items without a player are skipped and the scan moves to the next child.
            if (gsyBaseVideoPlayer == null) continue;
            Rect rect = new Rect();
            headIver.getGlobalVisibleRect(rect);
            // 条目几乎滑出屏幕顶部时停止查找
            if (rect.bottom < 200) {
                // Breaking here returns no player even if a later child would have qualified.
                gsyBaseVideoPlayer = null;
                break;
            }
            // This call overwrites rect with the player's own visible part in its local
            // coordinates. The player counts as fully shown only when top is 0 and bottom equals
            // its height; for example, a height of 400 with a visible bottom of 350 moves on to
            // the next child.
            boolean r1 = gsyBaseVideoPlayer.getLocalVisibleRect(rect);
            int h = gsyBaseVideoPlayer.getHeight();

            LogUtils2.logDebug(
                    "visibleCount : " + "rect.top : " + rect.top + " rect.bottom : " + rect.bottom + " height : " + h + " localVisibleRect : " + r1);
            if (rect.top != 0 || rect.bottom != h) {
                gsyBaseVideoPlayer = null;
                continue;
            } else {
                // A fully visible player that is already playing or paused is still returned but
                // with needPlay false, so the controller schedules nothing.
                if (gsyBaseVideoPlayer.getCurrentPlayer().getCurrentState() == GSYVideoView.CURRENT_STATE_NORMAL
                        || gsyBaseVideoPlayer.getCurrentPlayer().getCurrentState() == GSYVideoView.CURRENT_STATE_ERROR) {
                    isDataInit = true;
                }
            }


            // The first fully visible player ends the scan.
            break;
        }

        ScrollCalculatorBean bean = new ScrollCalculatorBean();
        bean.setPlayer(gsyBaseVideoPlayer);

        bean.setNeedPlay(isDataInit);
        return bean;
    }
}
