/*
 * Edits the long-press time of a key with one float seek bar, a label, and step buttons that move
 * it by 0.1. setData and setDataByCopy move the bar to a stored time, and the bar listener copies
 * each change into longClickTime. getData and getDataByCopy return a new key with mode 8 and that
 * time. The constructor flags choose a keyboard or gamepad demo video and can put the root layout
 * into intercept mode.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData.CopyNormalKey;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.InterceptLinearLayout;
import com.dortabex.center.ui.widget.ItemStateView;
import com.dortabex.center.ui.widget.KeyMappingView;
import com.dortabex.center.ui.widget.TextureVideoView;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.VideoPlayerHelper;

public class NewKeySettingLongClickView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    private TextureVideoView videoView;
    private TextView rockerSizeTv;
    private BubbleSeekBar rockerSizeBar;

    /**
     * Mirrors the bar's float progress. Only initListeners and the bar's listener write it; the
     * step buttons go through the bar.
     */
    private float longClickTime;
    private ItemStateView listener;

    private InterceptLinearLayout rootLayout;

    private TextView descTv;

    /**
     * Selects the keyboard demo video and description colour instead of the gamepad video.
     */
    private boolean isKeyboard;

    public NewKeySettingLongClickView(Context context, ItemStateView listener, boolean isKeyboard, boolean isShowMoveLayout) {
        super(context);
        this.listener = listener;
        this.isKeyboard = isKeyboard;
        initViews();

        initListeners();

        if (isShowMoveLayout) {
            rootLayout.setIntercept(true);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_longclick, this);

        rootLayout = ViewFinder.findView(this, R.id.root_layout);

        videoView = ViewFinder.findView(this, R.id.long_click_video);
        descTv = ViewFinder.findView(this, R.id.tv_video_des);

        rockerSizeTv = ViewFinder.findView(this, R.id.long_click_rocker_size_tv);

        ViewFinder.findViewWithClick(this, R.id.long_click_size_min, this);
        ViewFinder.findViewWithClick(this, R.id.long_click_size_add, this);

        rockerSizeBar = ViewFinder.findView(this, R.id.long_click_rocker_size);
    }

    private void initListeners() {
        new VideoPlayerHelper().playVideo(videoView, isKeyboard ? "LongClick_Keyboard.mp4" : "LongPress_GamePad.mp4");

        rockerSizeBar.setIsShowBubbleView(false);

        // Starts from the bar's float progress, not its int progress, so fractional times survive.
        longClickTime = rockerSizeBar.getProgressFloat();
        rockerSizeTv.setText(longClickTime + "");

        if (isKeyboard) {
            descTv.setTextColor(getResources().getColor(R.color.cl_decs));
        }

        // Reported once at startup; later time changes do not call the listener.
        notifyChanged();

        rockerSizeBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                longClickTime = progressFloat;
                rockerSizeTv.setText(longClickTime + "");
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {

            }
        });
    }

    @Override
    public void setData(MultiFunctionKey multiFunctionKey) {
        float time = multiFunctionKey.getLongClickTime();
        // The bar moves only when the stored time differs from the current one, so equal values
        // skip setProgress.
        if (time != longClickTime) {
            rockerSizeBar.setProgress(time);
        }
    }

    @Override
    public void setDataByCopy(CopyNormalKey copyKey) {
        float time = copyKey.getLongClickTime();
        if (time != longClickTime) {
            rockerSizeBar.setProgress(time);
        }
    }

    @Override
    public MultiFunctionKey getData() {
        MultiFunctionKey key = new MultiFunctionKey();

        key.setKeyMode(8);
        // Both getters build a new key each time with mode 8 and the current time, so separate
        // calls share no object.
        key.setLongClickTime(longClickTime);

        return key;
    }

    @Override
    public CopyNormalKey getDataByCopy() {
        CopyNormalKey key = new CopyNormalKey();

        key.setKeyMode(8);
        key.setLongClickTime(longClickTime);

        return key;
    }

    @Override
    public void setViewVisible(boolean isVisible) {
        setVisibility(isVisible ? VISIBLE : GONE);
        if (isVisible) {
            notifyChanged();
            // Showing replays the video from the start; hiding pauses it.
            videoView.seekTo(0);
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    public void notifyChanged() {
        // Always reports false and 0, whatever the time.
        listener.updateState(false, 0);
    }

    @Override
    public void clear() {
        videoView.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.long_click_size_min:
                setLongClickTimeOffset(-0.1f);
                break;
            case R.id.long_click_size_add:
                setLongClickTimeOffset(0.1f);
                break;
            default:
                break;
        }
    }

    /**
     * Steps by 0.1 and clamps to the bar's range: 0.5 plus 0.1 gives 0.6. At the max, the sum is
     * pulled back to the max, equals the current time, and no update happens.
     */
    private void setLongClickTimeOffset(float offset) {
        float time = longClickTime + offset;

        if (time < rockerSizeBar.getMin()) {
            time = rockerSizeBar.getMin();
        } else if (time > rockerSizeBar.getMax()) {
            time = rockerSizeBar.getMax();
        }

        if (time != longClickTime) {
            rockerSizeBar.setProgress(time);
        }
    }
}
