/*
 * Configures one key in mode 13. Keys that ExKeyUtils.containsExKey accepts get a static image and
 * a hot-area size control; other keys get a demo video that plays from the start each time the
 * panel is shown. The size moves from the seek bar into virtualSize, and from there into
 * sizeCallback.updateState and getData. setData or setDataByCopy load a stored key, and getData or
 * getDataByCopy build new objects from the panel state. A click on the edit-position view passes
 * the stored key's mapping position to the registered listener.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.InterceptLinearLayout;
import com.dortabex.center.ui.widget.ItemStateView;
import com.dortabex.center.ui.widget.KeyMappingView;
import com.dortabex.center.ui.widget.TextureVideoView;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.ExKeyUtils;
import com.dortabex.center.utils.VideoPlayerHelper;

public class NewKeySettingTouchMoveView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    private InterceptLinearLayout rootLayout;
    /**
     * Mapping position copied into getData/getDataByCopy; it comes from setData, setDataByCopy or
     * setmPosition, whichever ran last.
     */
    private KeyMappingData.Position position;

    private TextureVideoView videoView;
    private ImageView image;
    private TextView videoDesc;

    private BubbleSeekBar areaSizeSeekBar;
    private TextView areaSizeText;
    private View virtualHotAreaSizeLayout;
    private View aboutVirtualLayout;

    /**
     * Last key passed to setDataByCopy; stays null until then, so notifyEditPosition reports a
     * null position for copy keys before any data is loaded.
     */
    KeyMappingData.CopyNormalKey copyNormalKey;
    private KeyMappingData.MultiFunctionKey multiFunctionKey;
    /**
     * Hot-area size last reported by the seek bar; starts at 50 until the bar reports a change.
     */
    private int virtualSize = 50;//范围设置
    private String keyName;
    /**
     * Supplies the initial seek bar value through getStatus and receives the size through
     * updateState.
     */
    private ItemStateView sizeCallback;
    private boolean isKeyboard;


    private OnEditPositionListener onEditPositionListener;

    public interface OnEditPositionListener {
        void onEditPosition(KeyMappingData.Position position);
    }

    /**
     * initViews must run before setupViews, because setupViews uses the views that initViews looks
     * up.
     */
    public NewKeySettingTouchMoveView(Context context, ItemStateView sizeCallback1, boolean isKeyboard, boolean isIntercept, String keyName) {
        super(context);
        this.keyName = keyName;
        this.sizeCallback = sizeCallback1;
        this.isKeyboard = isKeyboard;
        initViews();
        setupViews();
        if (isIntercept) {
            rootLayout.setIntercept(true);
        }
    }

    private void initViews() {
        // Inflates the layout into this FrameLayout itself, so every later ViewFinder.find
        // searches the inflated children.
        inflate(getContext(), R.layout.new_key_setting_touch_click, this);
        rootLayout = ViewFinder.find(this, R.id.root_layout);
        videoView = ViewFinder.find(this, R.id.click_video);
        image = ViewFinder.find(this, R.id.click_Image);
        videoDesc = ViewFinder.find(this, R.id.tv_video_des);
        findViewById(R.id.edit_position_view).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        notifyEditPosition();
                    }
                });

        areaSizeSeekBar = ViewFinder.find(this, R.id.hot_area_size_seekbar);
        aboutVirtualLayout = ViewFinder.find(this, R.id.about_virual_layout);
        virtualHotAreaSizeLayout = ViewFinder.find(this, R.id.virual_hot_area_size_layout);
        areaSizeText = ViewFinder.find(this, R.id.hot_area_size_tv);
        ViewFinder.bindClick(this, R.id.hot_area_size_seekbar_min, this);
        ViewFinder.bindClick(this, R.id.hot_area_size_seekbar_add, this);


    }

    /**
     * Does nothing when no listener is set. For copy keys it reads the position from
     * copyNormalKey, otherwise from multiFunctionKey, and in both cases not from the position
     * field.
     */
    private void notifyEditPosition() {
        if (onEditPositionListener != null) {
            boolean isCopy = ExKeyUtils.isCopyExKey(keyName);
            KeyMappingData.Position position = null;
            if (isCopy) {
                position = onEditPositionListener != null ? copyNormalKey != null ? copyNormalKey.getMappingPos() : null : null;
                onEditPositionListener.onEditPosition(position);
            } else {
                position = onEditPositionListener != null ? multiFunctionKey != null ? multiFunctionKey.getMappingPos() : null : null;
                onEditPositionListener.onEditPosition(position);
            }

        }
    }

    /**
     * The progress listener is registered before setProgress is called, so the initial value goes
     * through the same handler as user drags.
     */
    private void setupViews() {
        areaSizeSeekBar.setIsShowBubbleView(false);
        // The keyboard flag from the constructor chooses which clip plays.
        new VideoPlayerHelper().playVideo(videoView, isKeyboard ? "Click_Keyboard.mp4" : "Click_GamePad.mp4");
        areaSizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // The text is always updated, but only keys that containsExKey accepts push the
                // new size to sizeCallback.
                virtualSize = progress;
                areaSizeText.setText(virtualSize + "");
                if (ExKeyUtils.containsExKey(keyName)) {
                    syncVirtualSize();
                }
            }

            @Override
            public void onActionUp(int progress, float progressFloat) {
            }

            @Override
            public void onFinally(int progress, float progressFloat) {
            }
        });

        areaSizeSeekBar.setProgress(sizeCallback.getStatus());
        // Non-ex keys see only the video and its description; ex keys see the image and the
        // virtual layout, and copy ex keys also lose the size row.
        if (!ExKeyUtils.containsExKey(keyName)) {
            aboutVirtualLayout.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoDesc.setVisibility(View.VISIBLE);
            videoDesc.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.VISIBLE);
            image.setBackgroundResource(R.mipmap.virtual_touch_move);
            aboutVirtualLayout.setVisibility(View.VISIBLE);

            videoView.setVisibility(View.GONE);
            videoDesc.setVisibility(View.GONE);
            if (ExKeyUtils.isCopyExKey(keyName)) {
                virtualHotAreaSizeLayout.setVisibility(View.GONE);
            }
        }
        // Reports the current size for ex keys, and 0 for all others.
        syncVirtualSize();
    }

    /**
     * The ex-key check uses the key's own name, not this view's keyName. Sizes outside 50 to 1000
     * leave the bar unchanged; for example 0 or 2000 are ignored.
     */
    @Override
    public void setData(KeyMappingData.MultiFunctionKey key) {
        multiFunctionKey = key;
        if (ExKeyUtils.containsExKey(key.getKeyName())) {
            position = key.getMappingPos();
            int size = key.getVirtualSize();
            // The size is applied through the seek bar, not written to virtualSize, so virtualSize
            // follows only if the bar reports the change.
            if (size >= 50 && size <= 1000) {
                areaSizeSeekBar.setProgress(size);
            }
        }
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey copyKey) {
        copyNormalKey = copyKey;
        if (ExKeyUtils.isCopyExKey(copyNormalKey.getKeyName())) {
            position = copyNormalKey.getMappingPos();
        }
    }

    /**
     * Always returns a new key with mode 13. The position is set only when it is non-null and the
     * key is an ex key; the size is set for every ex key.
     */
    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        KeyMappingData.MultiFunctionKey multiFunctionKey = new KeyMappingData.MultiFunctionKey();
        multiFunctionKey.setKeyMode(13);
        if (position != null && ExKeyUtils.containsExKey(keyName)) {
            Log.d("KeySettingClickView", "mPosition.getX():" + position.getX());
            Log.d("KeySettingClickView", "mPosition.getY():" + position.getY());
            multiFunctionKey.setMappingPos(position);
        }
        if (ExKeyUtils.containsExKey(keyName)) {
            multiFunctionKey.setVirtualSize(virtualSize);
        }
        return multiFunctionKey;
    }

    /**
     * Always returns a new copy key with mode 13; the position is set only for copy ex keys that
     * have a non-null position.
     */
    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        KeyMappingData.CopyNormalKey copyNormalKey = new KeyMappingData.CopyNormalKey();
        copyNormalKey.setKeyMode(13);
        if (position != null && ExKeyUtils.isCopyExKey(keyName)) {
            copyNormalKey.setMappingPos(position);
        }
        return copyNormalKey;
    }


    /**
     * Showing the panel refreshes the size: non-ex keys report 0 again, and ex keys reload the bar
     * from sizeCallback.getStatus. Hiding it pauses the video.
     */
    @Override
    public void setViewVisible(boolean isVisible) {
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            if (!ExKeyUtils.containsExKey(keyName)) {
                syncVirtualSize();
            } else {
                areaSizeSeekBar.setProgress(sizeCallback.getStatus());
            }
            // Rewinds before starting, so each reveal plays the clip from its first frame.
            videoView.seekTo(0);
            videoView.start();
        } else {
            videoView.pause();
        }
    }


    /**
     * Always passes true as the state flag; only the size differs between ex and non-ex keys.
     */
    public void syncVirtualSize() {
        if (ExKeyUtils.containsExKey(keyName)) {
            sizeCallback.updateState(true, virtualSize);
        } else
            sizeCallback.updateState(true, 0);
    }

    /**
     * Releases the video player; call this when the panel is discarded.
     */
    @Override
    public void clear() {
        videoView.release();
    }

    /**
     * The minus and plus buttons change the size by one step each; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hot_area_size_seekbar_add:
                setVirtualSizeOffset(1);
                break;
            case R.id.hot_area_size_seekbar_min:
                setVirtualSizeOffset(-1);
                break;
        }
    }

    /**
     * Clamps to the bar's own min and max. If min is 50 and virtualSize is 50, a -1 step gives 49,
     * which is raised to 50, and no update follows.
     */
    private void setVirtualSizeOffset(int i) {
        int midCurrentSize = virtualSize;

        midCurrentSize += i;

        if (midCurrentSize < areaSizeSeekBar.getMin()) {
            midCurrentSize = (int) areaSizeSeekBar.getMin();
        } else if (midCurrentSize > areaSizeSeekBar.getMax()) {
            midCurrentSize = (int) areaSizeSeekBar.getMax();
        }

        // Skips setProgress when clamping left the value unchanged.
        if (midCurrentSize != virtualSize) {
            areaSizeSeekBar.setProgress(midCurrentSize);
        }
    }

    public void setOnEditPositionListener(OnEditPositionListener onEditPositionListener) {
        this.onEditPositionListener = onEditPositionListener;
    }

    public KeyMappingData.Position getmPosition() {
        return position;
    }

    /**
     * Replaces the position that getData and getDataByCopy will return, without touching the
     * stored keys.
     */
    public void setmPosition(KeyMappingData.Position mPosition) {
        this.position = mPosition;
    }
}
