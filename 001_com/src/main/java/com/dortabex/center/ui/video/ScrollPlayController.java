/*
 * When the list comes to rest, a subclass picks a candidate player, and this class waits 400 ms
 * before checking again whether the player's vertical midpoint lies between rangeTop and
 * rangeBottom. Only then does it start playback, directly on Wi-Fi or after the user confirms on
 * mobile data. The visible child count comes from updateVisibleRange and is passed through
 * checkVisiblePlayer into calculateScrollBean, so that method must be fed before a scroll ends or
 * the subclass sees a count of 0. At most one delayed check is pending at a time.
 */
package com.dortabex.center.ui.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.dortabex.center.R;
import com.dortabex.center.bean.ScrollCalculatorBean;
import com.dortabex.center.utils.LogUtils2;

public abstract class ScrollPlayController {
    private int rangeOffset;

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so the
     * controller must be created on a thread that has one, normally the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the one delayed check still waiting; it is replaced, and the old one cancelled, on
     * each new candidate.
     */
    private PlayRunnable pendingPlayRunnable;
    /**
     * Starts at -1 so the first updateVisibleRange call is never treated as a repeat.
     */
    private int lastFirstPosition=-1;


    // rangeTop、rangeBottom 为屏幕上触发播放的Y坐标范围
    public ScrollPlayController(int rangeOffset, int rangeTop, int rangeBottom) {
        this.rangeOffset = rangeOffset;
        this.rangeTop = rangeTop;
        this.rangeBottom = rangeBottom;
    }

    private int visibleStart=0;
    private int visibleCount=0;

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the idle state triggers a check, so dragging and flinging never schedule playback.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkVisiblePlayer(recyclerView);
        }
    }

    public void updateVisibleRange(RecyclerView recyclerView,int first,int visibleStart,int visibleCount){
        // Calls with the same first position are dropped whole, even if their counts differ. For
        // example, after first=3 a second call with first=3 keeps the earlier visibleCount.
        if(lastFirstPosition==first){
            return;
        }
        lastFirstPosition=first;
        this.visibleStart=visibleStart;
        this.visibleCount=visibleCount;
    }

    // 找出需要播放的视频，延迟一段时间后再确认位置并播放
    void checkVisiblePlayer(RecyclerView mRecyclerView) {
        if (mRecyclerView == null) return;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        LogUtils2.logDebug("visibleCount : " + visibleCount);

        // The subclass receives the stored visibleCount, which stays 0 until updateVisibleRange
        // has accepted a call.
        ScrollCalculatorBean bean = calculateScrollBean(layoutManager, visibleCount);
        boolean needPlay = bean.isNeedPlay();

        GSYBaseVideoPlayer gsyBaseVideoPlayer = bean.getPlayer();
        LogUtils2.logDebug("visibleCount : " + "gsyBaseVideoPlayer != null : " + (gsyBaseVideoPlayer != null) + " needPlay : " + needPlay);
        if(gsyBaseVideoPlayer != null && needPlay){
            // Cancelling the earlier runnable means rapid successive idle states start at most one
            // player, the one from the latest check.
            if(pendingPlayRunnable!=null){
                handler.removeCallbacks(pendingPlayRunnable);
                pendingPlayRunnable=null;
            }

            this.pendingPlayRunnable=new PlayRunnable(gsyBaseVideoPlayer);
            // The position is measured again when this fires, so a player that has moved out of
            // range in the meantime is not started.
            handler.postDelayed(this.pendingPlayRunnable,400);
        }

    }

    private class PlayRunnable implements Runnable{
        GSYBaseVideoPlayer player;
        public PlayRunnable(GSYBaseVideoPlayer player){
            this.player=player;
        }
        @Override
        public void run() {
            LogUtils2.logDebug( "visibleCount : " + "PlayRunnable");
            if(player!=null){
                int [] locationOnScreen=new int[2];
                player.getLocationOnScreen(locationOnScreen);
                int mid=player.getHeight()/2;
                // Screen Y of the player's centre, compared with inclusive bounds. For example,
                // top 300 and height 400 give 500, which plays for a range of 200 to 800.
                int midPosition=locationOnScreen[1]+mid;
                boolean inPosition=midPosition>= rangeTop &&midPosition<=rangeBottom;
                LogUtils2.logDebug( "visibleCount : " + "rangeTop : " + rangeTop + " rangeBottom : " + rangeBottom + " rangePosition : " + midPosition);
                LogUtils2.logDebug( "visibleCount : " + "inPosition : "+inPosition);
                if(inPosition){
                    startPlayOnWifi(player,player.getContext());
                }
            }
        }
    }

    private int rangeTop;
    private int rangeBottom;

    public abstract ScrollCalculatorBean calculateScrollBean(RecyclerView.LayoutManager layoutManager, int visibleCount);

    private void startPlayOnWifi(GSYBaseVideoPlayer gsyBaseVideoPlayer, Context context) {

        // Without Wi-Fi the decision moves to the dialog path instead of playing.
        if (!CommonUtil.isWifiConnected(context)) {
            showMobileDataDialog(gsyBaseVideoPlayer, context);
            return;
        }

        gsyBaseVideoPlayer.startPlayLogic();

    }

    /*非wifi网络情况提示*/
    private void showMobileDataDialog(GSYBaseVideoPlayer gsyBaseVideoPlayer, Context context) {

        // With no network at all only a toast is shown and nothing plays. Otherwise a confirm
        // dialog appears whose positive button starts playback and whose negative button only
        // dismisses it.
        if (!NetworkUtils.isAvailable(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.no_net), Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.tips_not_wifi));
        builder.setPositiveButton(context.getResources().getString(R.string.tips_not_wifi_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gsyBaseVideoPlayer.startPlayLogic();
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.tips_not_wifi_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
