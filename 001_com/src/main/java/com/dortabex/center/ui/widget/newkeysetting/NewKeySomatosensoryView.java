/*
 * A settings panel for a motion-controlled key, with sensitivity bars for left-right and up-down,
 * a lock-time bar, two reverse toggles, a sync toggle and a demo video. setData copies a
 * MultiFunctionKey into the int fields and pushes them onto the widgets. User edits, whether
 * dragged or made with the +/- buttons, go through the seek bars, whose listeners write back into
 * those fields. getData packs the fields into one reused MultiFunctionKey. setViewVisible and
 * clear drive video playback as the panel is shown, hidden or discarded.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.InterceptRelativeLayout;
import com.dortabex.center.ui.widget.KeyMappingView;
import com.dortabex.center.ui.widget.TextureVideoView;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.VideoPlayerHelper;

/**
 * 新版 体感配置界面
 */

public class NewKeySomatosensoryView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    // 锁屏时间
    private int lockTime;

    // 上下灵敏度
    public int upDownSens;

    // 左右灵敏度
    public int leftRightSens;

    // 上下、左右反转
    private int upDownOri, leftRightOri;

    private InterceptRelativeLayout rootLayout;
    private TextureVideoView videoView;
    private TextView upDownSensSubhead, leftRightSensSubhead, lockTimeTitle,
                        upDownHint, leftRightHint, lockTimeHint;
    private ImageView leftRightReverseIcon, upDownReverseIcon;

    private ImageView syncIcon;
    private BubbleSeekBar upDownSeekBar, leftRightSeekBar, lockTimeSeekBar;

    /**
     * A single instance is filled and returned by every getData call, so a caller holding an
     * earlier result sees it change on the next call.
     */
    private final KeyMappingData.MultiFunctionKey keyData = new KeyMappingData.MultiFunctionKey();

    /**
     * Starts false. While true, a settled drag or a +/- step on either sensitivity bar is copied
     * to the other bar.
     */
    private boolean syncEnabled;

    /**
     * The layout is inflated and the widget fields are bound before listeners are attached,
     * because initListeners dereferences those fields. A false intercept flag leaves the root
     * layout untouched rather than calling setIntercept(false).
     */
    public NewKeySomatosensoryView(Context context, boolean intercept) {
        super(context);
        initViews();
        initListeners();
        if (intercept) {
            rootLayout.setIntercept(true);
        }
    }

    private void initViews() {
        // Inflating into this view must come first, since every findView below looks up children
        // of the inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_somatosensory, this);

        rootLayout = ViewFinder.findView(this, R.id.root_layout);
        videoView = ViewFinder.findView(this, R.id.sensory_video);

        lockTimeTitle = ViewFinder.findView(this, R.id.tv_lock_time_title);
        leftRightSensSubhead = ViewFinder.findView(this, R.id.tv_left_right_sens_subhead);
        upDownSensSubhead = ViewFinder.findView(this, R.id.tv_up_down_sens_subhead);

        leftRightSeekBar = ViewFinder.findView(this, R.id.sb_left_right_sens);
        upDownSeekBar = ViewFinder.findView(this, R.id.sb_up_down_sens);
        lockTimeSeekBar = ViewFinder.findView(this, R.id.sb_lock_time_sens);

        leftRightReverseIcon = ViewFinder.findView(this, R.id.iv_left_right_reverse);
        upDownReverseIcon = ViewFinder.findView(this, R.id.iv_up_down_reverse);

        leftRightHint = ViewFinder.findView(this, R.id.tv_left_right_hint);
        upDownHint = ViewFinder.findView(this, R.id.tv_up_down_hint);
        lockTimeHint = ViewFinder.findView(this, R.id.tv_lock_time_hint);

        // The sync text and its icon share one click case in onClick; only the icon is kept,
        // because its image changes with the sync state.
        ViewFinder.findViewAndSetClick(this, R.id.tv_sync, this);
        syncIcon = ViewFinder.findViewAndSetClick(this, R.id.iv_sync, this);

        ViewFinder.findViewAndSetClick(this, R.id.left_right_sens_min, this);
        ViewFinder.findViewAndSetClick(this, R.id.left_right_sens_add, this);

        ViewFinder.findViewAndSetClick(this, R.id.up_down_sens_min, this);
        ViewFinder.findViewAndSetClick(this, R.id.up_down_sens_add, this);

        ViewFinder.findViewAndSetClick(this, R.id.lock_time_sens_min, this);
        ViewFinder.findViewAndSetClick(this, R.id.lock_time_sens_add, this);

        ViewFinder.findViewAndSetClick(this, R.id.ll_left_right_reverse, this);
        ViewFinder.findViewAndSetClick(this, R.id.ll_up_down_reverse, this);

        ViewFinder.findViewAndSetClick(this, R.id.iv_left_right_sens, this);
        ViewFinder.findViewAndSetClick(this, R.id.iv_up_down_sens, this);
        ViewFinder.findViewAndSetClick(this, R.id.iv_lock_time, this);

        // All three bars run with the bubble hidden; the chosen value is shown in the subhead or
        // title text views instead.
        upDownSeekBar.setIsShowBubbleView(false);
        leftRightSeekBar.setIsShowBubbleView(false);
        lockTimeSeekBar.setIsShowBubbleView(false);
    }

    private void initListeners() {
        new VideoPlayerHelper().setVideoAsset(videoView, "somatosensory.mp4");
        // onProgressChanged keeps the field and its label in step while dragging. The copy to the
        // other bar happens only in getProgressOnActionUp, once the finger lifts, and only when
        // sync is on.
        leftRightSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                leftRightSens = progress;
                leftRightSensSubhead.setText(String.valueOf(leftRightSens));
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                if (syncEnabled) {
                    upDownSens = progress;
                    upDownSensSubhead.setText(String.valueOf(upDownSens));
                    upDownSeekBar.setProgress(progress);
                }
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        // Mirrors the left-right listener: the field and label follow every change, and the
        // left-right bar is overwritten on release only when sync is enabled.
        upDownSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                upDownSens = progress;
                upDownSensSubhead.setText(String.valueOf(upDownSens));
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                if (syncEnabled) {
                    leftRightSeekBar.setProgress(progress);
                    leftRightSens = progress;
                    leftRightSensSubhead.setText(String.valueOf(leftRightSens));
                }
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        // Lock time has no sync partner, so only the change callback is used to keep the field and
        // the title text current.
        lockTimeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                lockTime = progress;
                lockTimeTitle.setText(String.valueOf(lockTime));
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey data) {
        // The key stores lock time in milliseconds, while the bar works in whole seconds; for
        // example 3000 becomes 3, and 2500 truncates to 2.
        lockTime = (int) (data.getSomatosensoryLockTime() / 1000);
        leftRightOri = data.getSomatosensoryLeftRightOri();
        upDownOri = data.getSomatosensoryUpDownOri();
        leftRightSens = data.getLeftRightSensitivity();
        upDownSens = data.getUpDownSensitivity();

        lockTimeTitle.setText(String.valueOf(lockTime));
        lockTimeSeekBar.setProgress(lockTime);

        leftRightSensSubhead.setText(String.valueOf(leftRightSens));
        upDownSensSubhead.setText(String.valueOf(leftRightSens));

        // The fields are assigned above, so they already hold the loaded values whether or not
        // setProgress reports back through the listeners.
        upDownSeekBar.setProgress(upDownSens);
        leftRightSeekBar.setProgress(leftRightSens);

        setLeftRightOri(leftRightOri);
        setUpDownOri(upDownOri);
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey copyNormalKey) {

    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        return null;
    }

    public void reset() {

    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        // Converts seconds back to milliseconds with a long multiplier, so 3 becomes 3000L and
        // large values cannot overflow int arithmetic.
        keyData.setSomatosensoryLockTime(lockTime * 1000L);
        // This fixed key mode is written on every call, whatever the incoming data held.
        keyData.setKeyMode(18);
        keyData.setSomatosensoryUpDownOri(upDownOri);
        keyData.setSomatosensoryLeftRightOri(leftRightOri);
        keyData.setLeftRightSensitivity(leftRightSens);
        keyData.setUpDownSensitivity(upDownSens);
        return keyData;
    }

    @Override
    public void setViewVisible(boolean visible) {
        // Showing the panel restarts the video from the beginning each time, and hiding it only
        // pauses, so clear is still needed to stop playback for good.
        setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            reset();
            videoView.seekTo(0);
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    @Override
    public void clear() {
        // Stops the video; setViewVisible(true) afterwards only seeks and starts.
        videoView.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sync:
            case R.id.iv_sync:
                // 同步灵敏度
                if (syncEnabled) {
                    // The icon is chosen from the state before the flip below, so it ends up
                    // matching the new state: enabled shows ic_sync and disabled shows
                    // ic_sync_cancel.
                    syncIcon.setImageResource(R.mipmap.ic_sync_cancel);
                } else {
                    syncIcon.setImageResource(R.mipmap.ic_sync);
                }
                syncEnabled = !syncEnabled;
                break;
            case R.id.iv_left_right_sens:
                // Each info icon toggles its hint text; a hint that is INVISIBLE rather than GONE
                // is switched to GONE on the first click.
                leftRightHint.setVisibility(leftRightHint.getVisibility() == GONE ? VISIBLE : GONE);
                break;
            case R.id.iv_up_down_sens:
                upDownHint.setVisibility(upDownHint.getVisibility() == GONE ? VISIBLE : GONE);
                break;
            case R.id.iv_lock_time:
                lockTimeHint.setVisibility(lockTimeHint.getVisibility() == GONE ? VISIBLE : GONE);
                break;
            case R.id.left_right_sens_min:
                // The +/- buttons step by one unit through the same clamp-and-set path that the
                // seek bar uses.
                setLeftRightSens(-1);
                break;
            case R.id.left_right_sens_add:
                setLeftRightSens(1);
                break;
            case R.id.up_down_sens_min:
                setUpDownSens(-1);
                break;
            case R.id.up_down_sens_add:
                setUpDownSens(1);
                break;
            case R.id.lock_time_sens_min:
                setLockTime(-1);
                break;
            case R.id.lock_time_sens_add:
                setLockTime(1);
                break;
            case R.id.ll_left_right_reverse:
                // For 0, ~0 + 2 = -1 + 2 = 1, and for 1, ~1 + 2 = -2 + 2 = 0. The expression
                // equals 1 - x, so it flips between 0 and 1.
                setLeftRightOri(~leftRightOri + 2);
                break;
            case R.id.ll_up_down_reverse:
                setUpDownOri(~upDownOri + 2);
                break;
        }
    }

    private void setLeftRightSens(int offset) {
        // The field itself is not assigned here; it changes only when the bar reports the new
        // progress through the listener registered in initListeners.
        int newLeftRightSens = leftRightSens + offset;
        // 边界判断
        if (newLeftRightSens < leftRightSeekBar.getMin()) {
            newLeftRightSens = (int) leftRightSeekBar.getMin();
        } else if (newLeftRightSens > leftRightSeekBar.getMax()) {
            newLeftRightSens = (int) leftRightSeekBar.getMax();
        }

        // At a limit the clamped value equals the current one, so for example pressing + at max
        // makes no call, and the synced bar is not touched either.
        if (newLeftRightSens != leftRightSens) {
            leftRightSeekBar.setProgress(newLeftRightSens);
            if (syncEnabled) {
                upDownSeekBar.setProgress(newLeftRightSens);
            }
        }
    }

    /**
     * Same clamp-and-set logic as setLeftRightSens, with the left-right bar as the sync partner.
     */
    private void setUpDownSens(int offset) {
        int newUpDownSens = upDownSens + offset;
        // 边界判断
        if (newUpDownSens < upDownSeekBar.getMin()) {
            newUpDownSens = (int) upDownSeekBar.getMin();
        } else if (newUpDownSens > upDownSeekBar.getMax()) {
            newUpDownSens = (int) upDownSeekBar.getMax();
        }

        if (newUpDownSens != upDownSens) {
            upDownSeekBar.setProgress(newUpDownSens);
            if (syncEnabled) {
                leftRightSeekBar.setProgress(newUpDownSens);
            }
        }
    }

    /**
     * Clamped to the lock-time bar range. There is no sync step, and the field is updated through
     * that bar's listener.
     */
    private void setLockTime(int offset) {
        int newLockTime = lockTime + offset;
        // 边界判断
        if (newLockTime < lockTimeSeekBar.getMin()) {
            newLockTime = (int) lockTimeSeekBar.getMin();
        } else if (newLockTime > lockTimeSeekBar.getMax()) {
            newLockTime = (int) lockTimeSeekBar.getMax();
        }
        if (newLockTime != lockTime) {
            lockTimeSeekBar.setProgress(newLockTime);
        }
    }

    /**
     * 设置左右反转
     */
    private void setLeftRightOri(int ori) {
        // Any nonzero value counts as reversed for the icon, but the value is stored as given, so
        // getData returns it unchanged.
        this.leftRightOri = ori;
        if (leftRightOri == 0) {
            leftRightReverseIcon.setImageResource(R.mipmap.g_choose2);
        } else {
            leftRightReverseIcon.setImageResource(R.mipmap.g_chosen2);
        }
    }

    /**
     * 设置上下反转
     */
    private void setUpDownOri(int ori) {
        // Same rule as setLeftRightOri: 0 shows the unchosen image, and any other value shows the
        // chosen one.
        this.upDownOri = ori;
        if (upDownOri == 0) {
            upDownReverseIcon.setImageResource(R.mipmap.g_choose2);
        } else {
            upDownReverseIcon.setImageResource(R.mipmap.g_chosen2);
        }
    }
}
