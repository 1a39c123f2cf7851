/*
 * A FrameLayout panel for setting up a directional key mapping: one of eight directions, a move
 * speed and a radius. The constructor inflates the layout, wires the arrows and the plus/minus
 * buttons to this class's onClick, starts a demo video and reads the starting speed and radius
 * from the two seek bars. The seek bar listeners write the moveSpeed and radius fields; the
 * buttons and setData only move the bars. Radius changes are pushed to the StatusCallback. getData
 * and getDataByCopy copy the current fields into new key objects.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.VideoPlayerHelper;

/**
 * @Describe 方向操控设置界面
 */

public class KeySettingDirectionView extends FrameLayout implements
        View.OnClickListener, KeyMappingView {

    private InterceptLinearLayout rootLayout;
    private TextureVideoView videoView;
    private TextView videoDescView;
    private ImageView leftUpArrow;
    private ImageView upArrow;
    private ImageView rightUpArrow;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageView leftDownArrow;
    private ImageView downArrow;
    private ImageView rightDownArrow;
    private BubbleSeekBar moveSpeedSeekBar;
    private BubbleSeekBar sizeSeekBar;
    private TextView moveSpeedTextView;
    private TextView sizeTextView;
    /**
     * Direction code, 1 to 8, going clockwise from up (see the switch in setDirection). It starts
     * at 1, and setDirection returns early when the value is unchanged, so setting 1 on a fresh
     * view does not redraw any arrow.
     */
    private int direction = 1;
    /**
     * Radius from the size seek bar, updated by its progress listener and sent out through
     * notifyRadiusChanged.
     */
    private int radius;
    /**
     * Speed from the speed seek bar. Unlike radius, it is never sent to the listener.
     */
    private int moveSpeed;
    /**
     * Receives radius updates. It is used during construction (initData calls
     * notifyRadiusChanged), so it must not be null.
     */
    private StatusCallback listener;
    private boolean keyboardMode;

    /**
     * The order matters. The listener is stored before initData, because initData calls
     * notifyRadiusChanged. The intercept flag is applied last, because rootLayout only exists once
     * initViews has run.
     */
    public KeySettingDirectionView(Context context, StatusCallback listener, boolean isKeyboard, boolean needIntercept) {
        super(context);
        this.listener = listener;
        this.keyboardMode = isKeyboard;
        initViews();
        initData();
        if (needIntercept) {
            rootLayout.setIntercept(true);
        }
    }

    private void initViews() {
        // The layout is inflated into this view, so the lookups below search its children.
        LayoutInflater.from(getContext()).inflate(R.layout.key_setting_direction, this);
        rootLayout = (InterceptLinearLayout) ViewFinder.findView(this, R.id.root_layout);
        videoView = (TextureVideoView) ViewFinder.findView(this, R.id.dir_video);
        videoDescView = (TextView) ViewFinder.findView(this, R.id.tv_video_des);
        // Each arrow and each plus/minus button uses this view as its click listener, so a tap
        // goes to onClick.
        leftUpArrow = (ImageView) ViewFinder.findViewAndSetClick(this, R.id.dir_left_up, this);
        upArrow = (ImageView) ViewFinder.findViewAndSetClick(this, R.id.dir_up, this);
        rightUpArrow = (ImageView) ViewFinder.findViewAndSetClick(this, R.id.dir_right_up, this);
        leftArrow = (ImageView) ViewFinder.findViewAndSetClick(this, R.id.dir_left, this);
        rightArrow = (ImageView) ViewFinder.findViewAndSetClick(this, R.id.dir_right, this);
        leftDownArrow = (ImageView) ViewFinder.findViewAndSetClick(this, R.id.dir_left_down, this);
        downArrow = (ImageView) ViewFinder.findViewAndSetClick(this, R.id.dir_down, this);
        rightDownArrow = (ImageView) ViewFinder.findViewAndSetClick(this, R.id.dir_right_down, this);
        ViewFinder.findViewAndSetClick(this, R.id.move_speed_min, this);
        ViewFinder.findViewAndSetClick(this, R.id.move_speed_add, this);
        ViewFinder.findViewAndSetClick(this, R.id.size_add, this);
        ViewFinder.findViewAndSetClick(this, R.id.size_min, this);
        moveSpeedSeekBar = (BubbleSeekBar) ViewFinder.findView(this, R.id.move_speed_seekbar);
        sizeSeekBar = (BubbleSeekBar) ViewFinder.findView(this, R.id.size_seekbar);
        moveSpeedTextView = (TextView) ViewFinder.findView(this, R.id.move_speed_tv);
        sizeTextView = (TextView) ViewFinder.findView(this, R.id.size_tv);
    }

    private void initData() {
        VideoPlayerHelper helper = new VideoPlayerHelper();
        // keyboardMode picks which of the two demo videos plays.
        helper.playVideo(videoView, keyboardMode ? "DirMove_Keyboard.mp4" : "DirectedGlide_GamePad.mp4");
        moveSpeedSeekBar.setIsShowBubbleView(false);
        sizeSeekBar.setIsShowBubbleView(false);
        // The starting values come from the bars' current progress before the change listeners are
        // attached.
        moveSpeed = moveSpeedSeekBar.getProgress();
        radius = sizeSeekBar.getProgress();
        moveSpeedTextView.setText(moveSpeed + "");
        sizeTextView.setText(radius + "");
        if (keyboardMode){
            videoDescView.setTextColor(getResources().getColor(R.color.cl_decs));
        }
        // Sends the starting radius so the callback matches the size bar from the start.
        notifyRadiusChanged();
        moveSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                moveSpeed = i;
                moveSpeedTextView.setText(moveSpeed + "");
            }

            @Override
            public void onProgressActionUp(int i, float v) {

            }

            @Override
            public void onProgressFinally(int i, float v) {

            }
        });
        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                radius = i;
                sizeTextView.setText(radius + "");
                // Only size changes reach the callback; the speed listener just updates its label.
                notifyRadiusChanged();
            }

            @Override
            public void onProgressActionUp(int i, float v) {

            }

            @Override
            public void onProgressFinally(int i, float v) {

            }
        });
    }

    @Override
    public void setData(KeyMappingData.MultiFunctionKey data) {
        // A missing DirectionKey skips the restore step, but the radius is still sent below.
        KeyMappingData.DirectionKey dirKey = data.getDirectionKey();
        if (dirKey != null) {
            // Direction 0 is treated as unset. It is rewritten to 1 (up) in the caller's own
            // object, so that object now holds 1 as well.
            if (dirKey.getDirection() == 0) {
                dirKey.setDirection(1);
            }
            setDirection(dirKey.getDirection());
            int savedSpeed = dirKey.getMoveSpeed();
            int savedSize = dirKey.getRadiusSize();
            // The bar is moved only when the saved value differs. The field itself is left for the
            // bar's progress listener to update.
            if (savedSpeed != moveSpeed) {
                moveSpeedSeekBar.setProgress(savedSpeed);
            }
            if (savedSize != radius) {
                sizeSeekBar.setProgress(savedSize);
            }
        }
        // Runs whether or not a DirectionKey was present, so the callback always gets the current
        // radius.
        notifyRadiusChanged();
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey data) {
        // Does the same steps as setData, but reads the DirectionKey from a CopyNormalKey.
        KeyMappingData.DirectionKey dirKey = data.getDirectionKey();
        if (dirKey != null) {
            if (dirKey.getDirection() == 0) {
                dirKey.setDirection(1);
            }
            setDirection(dirKey.getDirection());
            int savedSpeed = dirKey.getMoveSpeed();
            int savedSize = dirKey.getRadiusSize();
            if (savedSpeed != moveSpeed) {
                moveSpeedSeekBar.setProgress(savedSpeed);
            }
            if (savedSize != radius) {
                sizeSeekBar.setProgress(savedSize);
            }
        }
        notifyRadiusChanged();
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        // Builds new objects on every call from the three fields. Later changes in the view do not
        // alter data that was already returned.
        KeyMappingData.MultiFunctionKey data = new KeyMappingData.MultiFunctionKey();
        // Key mode 11 is stamped on the result. getDataByCopy stamps the same value.
        data.setKeyMode(11);
        KeyMappingData.DirectionKey dirKey = new KeyMappingData.DirectionKey();
        data.setDirectionKey(dirKey);
        dirKey.setDirection(direction);
        dirKey.setRadiusSize(radius);
        dirKey.setMoveSpeed(moveSpeed);
        return data;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        // Same snapshot as getData, but wrapped in a CopyNormalKey.
        KeyMappingData.CopyNormalKey data = new KeyMappingData.CopyNormalKey();
        data.setKeyMode(11);
        KeyMappingData.DirectionKey dirKey = new KeyMappingData.DirectionKey();
        data.setDirectionKey(dirKey);
        dirKey.setDirection(direction);
        dirKey.setRadiusSize(radius);
        dirKey.setMoveSpeed(moveSpeed);
        return data;
    }

    /**
     * Resets all eight arrows to their plain images, then highlights the one for the new code.
     * Example: dir 4 highlights the right-down arrow. A code outside 1 to 8 is still stored, but
     * leaves every arrow plain.
     */
    private void setDirection(int dir) {
        if (dir != direction) {
            direction = dir;
            leftUpArrow.setImageResource(R.mipmap.dir_left_up);
            upArrow.setImageResource(R.mipmap.dir_up);
            rightUpArrow.setImageResource(R.mipmap.dir_right_up);
            leftArrow.setImageResource(R.mipmap.dir_left);
            rightArrow.setImageResource(R.mipmap.dir_right);
            leftDownArrow.setImageResource(R.mipmap.dir_left_down);
            downArrow.setImageResource(R.mipmap.dir_down);
            rightDownArrow.setImageResource(R.mipmap.dir_right_down);
            switch (direction) {
                case 1:
                    upArrow.setImageResource(R.mipmap.dir_up_select);
                    break;
                case 2:
                    rightUpArrow.setImageResource(R.mipmap.dir_right_up_select);
                    break;
                case 3:
                    rightArrow.setImageResource(R.mipmap.dir_right_select);
                    break;
                case 4:
                    rightDownArrow.setImageResource(R.mipmap.dir_right_down_select);
                    break;
                case 5:
                    downArrow.setImageResource(R.mipmap.dir_down_select);
                    break;
                case 6:
                    leftDownArrow.setImageResource(R.mipmap.dir_left_down_select);
                    break;
                case 7:
                    leftArrow.setImageResource(R.mipmap.dir_left_select);
                    break;
                case 8:
                    leftUpArrow.setImageResource(R.mipmap.dir_left_up_select);
                    break;
            }
        }
    }

    @Override
    public void setViewVisible(boolean visibility) {
        // Showing the panel sends the radius again and restarts the video from the beginning.
        // Hiding it pauses the video.
        setVisibility(visibility ? VISIBLE : GONE);
        if (visibility) {
            notifyRadiusChanged();
            videoView.seekTo(0);
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    public void notifyRadiusChanged() {
        // The first argument is always true here; the second is the current radius.
        listener.updateState(true, radius);
    }

    @Override
    public void clear() {
        // Stops video playback. Showing the panel again later calls start() on this same video
        // view.
        videoView.stopPlayback();
    }


    @Override
    public void onClick(View v) {
        // These direction codes must match the switch in setDirection. For example, dir_right_down
        // maps to 4, which highlights rightDownArrow.
        int id = v.getId();
        switch (id) {
            case R.id.dir_left_up: {
                setDirection(8);
                break;
            }
            case R.id.dir_up: {
                setDirection(1);
                break;
            }
            case R.id.dir_right_up: {
                setDirection(2);
                break;
            }
            case R.id.dir_left: {
                setDirection(7);
                break;
            }
            case R.id.dir_right: {
                setDirection(3);
                break;
            }
            case R.id.dir_left_down: {
                setDirection(6);
                break;
            }
            case R.id.dir_down: {
                setDirection(5);
                break;
            }
            case R.id.dir_right_down: {
                setDirection(4);
                break;
            }
            case R.id.move_speed_min: {
                setDirSpeedOffset(-1);
                break;
            }
            case R.id.move_speed_add: {
                setDirSpeedOffset(+1);
                break;
            }
            case R.id.size_min: {
                setDirSizeOffset(-1);
                break;
            }
            case R.id.size_add: {
                setDirSizeOffset(+1);
                break;
            }
        }
    }

    /**
     * Adds the step to the radius, clamps the result to the bar's range and only moves the bar
     * when the value changes. Example: with a minimum of 10 and a radius of 10, a step of -1 gives
     * 9, which is clamped back to 10, so nothing happens.
     */
    private void setDirSizeOffset(int offSet) {
        int newSize = radius + offSet;
        if (newSize < sizeSeekBar.getMin()) {
            // getMin and getMax are cast to int here for the comparison and assignment.
            newSize = (int) sizeSeekBar.getMin();
        } else if (newSize > sizeSeekBar.getMax()) {
            newSize = (int) sizeSeekBar.getMax();
        }
        if (newSize != radius) {
            sizeSeekBar.setProgress(newSize);
        }
    }

    /**
     * Works the same as setDirSizeOffset, but for speed. The moveSpeed field and its label change
     * through the speed bar's listener, not here.
     */
    private void setDirSpeedOffset(int offSet) {
        int newSpeed = moveSpeed + offSet;
        if (newSpeed < moveSpeedSeekBar.getMin()) {
            newSpeed = (int) moveSpeedSeekBar.getMin();
        } else if (newSpeed > moveSpeedSeekBar.getMax()) {
            newSpeed = (int) moveSpeedSeekBar.getMax();
        }
        if (newSpeed != moveSpeed) {
            moveSpeedSeekBar.setProgress(newSpeed);
        }
    }
}
