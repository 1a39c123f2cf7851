/*
 * Shows the settings panel for one key mapping. It inflates a layout with a demo video or a static
 * image, a hot-area size seek bar with minus and plus buttons, and an edit-position button. The
 * constructor looks up the views first and then sets up the seek bar, whose listener keeps
 * virtualSize and its label in step. setData or setDataByCopy load a stored position and size, and
 * getData or getDataByCopy build new key-mode-13 objects from that state. Whether keyName is a
 * virtual key or a copy key decides which widgets show, which fields are filled and what size goes
 * to the StatusCallback.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.KeyNameUtils;
import com.dortabex.center.utils.VideoPlayerHelper;

public class KeySettingTouchMoveView extends FrameLayout implements View.OnClickListener, KeyMappingView {
    private TextureVideoView videoView;
    private InterceptLinearLayout rootLayout;
    private KeyMappingData.Position position;
    KeyMappingData.CopyNormalKey dataByCopy;
    private KeyMappingData.MultiFunctionKey data;
    private OnEditPositionListener onEditPositionListener;
    private BubbleSeekBar sizeSeekBar;
    /**
     * Starts at 50; setData only accepts stored sizes from 50 to 1000, so a panel without valid
     * data keeps this value or the callback level.
     */
    private int virtualSize = 50;//默认允许最小值50
    private String keyName;
    private TextView hotAreaSizeText;
    private StatusCallback sizeCallback;
    private View aboutVirtualLayout;
    private ImageView clickImage;
    private TextView videoDesc;
    private boolean isKeyboard;

    /**
     * initViews must run before initSeekBar, because initSeekBar uses the seek bar, video and
     * image views that initViews looks up.
     */
    public KeySettingTouchMoveView(Context context, StatusCallback sizeCallback, boolean isKeyboard, boolean showClickLayout, String keyName) {
        super(context);
        this.keyName = keyName;
        this.sizeCallback = sizeCallback;
        this.isKeyboard = isKeyboard;
        initViews();
        initSeekBar();
        if (showClickLayout)
            rootLayout.setIntercept(true);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.key_setting_touch_click, this);
        rootLayout = ViewFinder.findView(this, R.id.root_layout);
        videoView = ViewFinder.findView(this, R.id.click_video);
        clickImage = ViewFinder.findView(this, R.id.click_Image);
        videoDesc = ViewFinder.findView(this, R.id.tv_video_des);
        // Copy keys report the position from dataByCopy, other keys the one from data, and null if
        // neither was set. The position field, which setmPosition changes, is not read here.
        findViewById(R.id.edit_position_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEditPositionListener != null) {
                    if (KeyNameUtils.isCopyKey(keyName)) {
                        onEditPositionListener.onPositionChanged(dataByCopy != null ? dataByCopy.getMappingPos() : null);
                    } else {
                        onEditPositionListener.onPositionChanged(data != null ? data.getMappingPos() : null);
                    }
                }

            }
        });
        sizeSeekBar = ViewFinder.findView(this, R.id.hot_area_size_seekbar);
        aboutVirtualLayout = ViewFinder.findView(this, R.id.about_virual_layout);
        virtualHotAreaSizeLayout = ViewFinder.findView(this, R.id.virual_hot_area_size_layout);
        hotAreaSizeText = ViewFinder.findView(this, R.id.hot_area_size_tv);

        ViewFinder.setOnClick(this, R.id.hot_area_size_seekbar_min, this);
        ViewFinder.setOnClick(this, R.id.hot_area_size_seekbar_add, this);
    }

    private void initSeekBar() {
        sizeSeekBar.setIsShowBubbleView(false);
        VideoPlayerHelper videoPlayerHelper = new VideoPlayerHelper();
        videoPlayerHelper.playVideo(videoView, isKeyboard ? "Click_Keyboard.mp4" : "Click_GamePad.mp4");
        // The listener is registered before the setProgress call below, so any callback that call
        // raises already updates virtualSize and the label.
        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                virtualSize = progress;
                hotAreaSizeText.setText(virtualSize + "");
                // Only virtual keys push each new size to the callback; other keys report 0
                // through updateVirtualSize.
                if (KeyNameUtils.isVirtualKey(keyName)) {
                    updateVirtualSize();
                }
            }

            @Override
            public void onActionUp(int progress, float progressFloat) {

            }

            @Override
            public void onFinally(int progress, float progressFloat) {

            }
        });
        sizeSeekBar.setProgress(sizeCallback.getLevel());


        // Non-virtual keys show the demo video and its text. Virtual keys show the static image
        // and the size area instead, and copy keys among them also hide the size row.
        if (!KeyNameUtils.isVirtualKey(keyName)) {
            aboutVirtualLayout.setVisibility(GONE);
            clickImage.setVisibility(GONE);
            videoView.setVisibility(VISIBLE);
            videoDesc.setVisibility(VISIBLE);
            videoDesc.setVisibility(VISIBLE);
        } else {
            clickImage.setVisibility(View.VISIBLE);
            clickImage.setBackgroundResource(R.mipmap.virtual_touch_move);
            aboutVirtualLayout.setVisibility(VISIBLE);
            videoView.setVisibility(GONE);
            videoDesc.setVisibility(GONE);
            if (KeyNameUtils.isCopyKey(keyName)) {
                virtualHotAreaSizeLayout.setVisibility(GONE);
            }
        }
        // Reports the starting size once the layout is chosen: virtualSize for virtual keys,
        // otherwise 0.
        updateVirtualSize();
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey multiFunctionKey) {
        this.data = multiFunctionKey;
        if (KeyNameUtils.isVirtualKey(multiFunctionKey.getKeyName())) {
            position = multiFunctionKey.getMappingPos();
            int size = multiFunctionKey.getVirtualSize();
            // Sizes outside 50..1000 are ignored, so a stored 40 or 1200 leaves the seek bar at
            // the level it took from sizeCallback.
            if (size >= 50 && size <= 1000) {
                sizeSeekBar.setProgress(size);
            }
        }

    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey key) {
        this.dataByCopy = key;
        if (KeyNameUtils.isCopyKey(dataByCopy.getKeyName())) {
            position = dataByCopy.getMappingPos();
        }
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        // Each call returns a new object. The position is copied only for a virtual key that has
        // one, but the size is set for every virtual key, even with no position.
        KeyMappingData.MultiFunctionKey data = new KeyMappingData.MultiFunctionKey();
        data.setKeyMode(13);
        if (position != null && KeyNameUtils.isVirtualKey(keyName)) {
            Log.d("KeySettingClickView", "mPosition.getX():" + position.getX());
            Log.d("KeySettingClickView", "mPosition.getY():" + position.getY());
            data.setMappingPos(position);
        }
        if (KeyNameUtils.isVirtualKey(keyName)) {
            data.setVirtualSize(virtualSize);
        }
        return data;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        KeyMappingData.CopyNormalKey data = new KeyMappingData.CopyNormalKey();
        data.setKeyMode(13);
        // Only copy keys carry the position, and no size is written here.
        if (position != null && KeyNameUtils.isCopyKey(keyName)) {
            data.setMappingPos(position);
        }
        return data;
    }

    @Override
    public void setViewVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            // On showing, non-virtual keys report 0 again. Virtual keys reset the seek bar to the
            // callback level, replacing any size loaded by setData. The video then restarts from
            // its first frame.
            if (!KeyNameUtils.isVirtualKey(keyName)) {
                updateVirtualSize();
            } else {
                sizeSeekBar.setProgress(sizeCallback.getLevel());
            }
            videoView.seekTo(0);
            videoView.start();
        } else {
            videoView.pause();
        }


    }

    /**
     * The first argument to updateState is always true; only the size differs, virtualSize or 0.
     */
    public void updateVirtualSize() {
        if (KeyNameUtils.isVirtualKey(keyName)) {
            sizeCallback.updateState(true, virtualSize);
        } else {
            sizeCallback.updateState(true, 0);
        }
    }


    @Override
    public void clear() {
        videoView.releasePlayer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hot_area_size_seekbar_min:
                setVirtualSizeOffset(-1);
                break;
            case R.id.hot_area_size_seekbar_add:
                setVirtualSizeOffset(1);
                break;
            default:
                break;
        }
    }

    /**
     * Clamps to the seek bar range. For example, with virtualSize 50, min 50 and offset -1, the
     * target 49 becomes 50; that equals the current size, so nothing changes.
     */
    private void setVirtualSizeOffset(int offset) {
        int targetSize = virtualSize + offset;
        if (targetSize < sizeSeekBar.getMin()) {
            targetSize = (int) sizeSeekBar.getMin();
        } else if (targetSize > sizeSeekBar.getMax()) {
            targetSize = (int) sizeSeekBar.getMax();
        }
        // setProgress is only called on a real change; the progress listener then updates
        // virtualSize and the label.
        if (targetSize != virtualSize) {
            sizeSeekBar.setProgress(targetSize);
        }
    }


    public interface OnEditPositionListener {
        void onPositionChanged(KeyMappingData.Position position);
    }

    public void setOnEditPositionListener(OnEditPositionListener onEditPositionListener) {
        this.onEditPositionListener = onEditPositionListener;
    }

    /**
     * Returns the position that setData, setDataByCopy or setmPosition last stored, which getData
     * and getDataByCopy copy out.
     */
    public KeyMappingData.Position getmPosition() {
        return position;
    }

    public void setmPosition(KeyMappingData.Position position) {
        this.position = position;
    }

    private View virtualHotAreaSizeLayout;
}
