/*
 * Builds the panel for configuring a rocker-style key: it plays a demo video and keeps four
 * settings in fields. These are which joystick the key follows (1 or 2), a sync flag (0 or 1), a
 * direction flag (0 normal, 1 reversed) and a size taken from a seek bar, with chosen and unchosen
 * icons redrawn as each changes. Taps reach the private setters through onClick, setData restores
 * stored values through the same setters, and getData packs the fields into a shared
 * MultiFunctionKey with key mode 2. The size reaches the host ItemStateView through notifyCallback
 * whenever the seek bar reports progress or the panel is shown. initViews must run before
 * initDefaults, which reads the views it found.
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
import com.dortabex.center.ui.widget.InterceptLinearLayout;
import com.dortabex.center.ui.widget.ItemStateView;
import com.dortabex.center.ui.widget.KeyMappingView;
import com.dortabex.center.ui.widget.TextureVideoView;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.VideoPlayerHelper;

/**
 * 新版键位设置摇杆键位控件
 */
public class NewKeySettingRockerView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    /**
     * Starts at 1, so setRelatedJoystick(1, ...) on a fresh view leaves the joystick icons as
     * inflated; synchro and opposite start at 0 with the same effect for their setters.
     */
    private int relatedJoystick = 1;
    private int synchro;
    private int opposite;
    /**
     * Holds the seek bar's last reported progress; it is written only in initDefaults and in the
     * progress listener, never directly by the step buttons.
     */
    private int rockerSize;

    private InterceptLinearLayout rootLayout;

    private View syncLayout;
    private TextureVideoView videoView;

    private ImageView rocketLeftImg;
    private ImageView rocketRightImg;
    private ImageView directionLeftImg;
    private ImageView directionRightImg;
    private ImageView rockersPositiveImg;
    private ImageView rockersNegativeImg;

    private TextView seekBarText;
    private BubbleSeekBar seekBar;

    private ItemStateView callback;

    /**
     * One instance is reused by every getData call, so all callers get the same object with its
     * relate prop replaced each time.
     */
    private final KeyMappingData.MultiFunctionKey keyData = new KeyMappingData.MultiFunctionKey();

    public NewKeySettingRockerView(Context context, ItemStateView callback, boolean isJoystick) {
        super(context);
        this.callback = callback;
        initViews();
        initDefaults();
        // Joystick mode sets the root layout's intercept flag after setup; what that flag does is
        // decided inside InterceptLinearLayout.
        if (isJoystick) {
            rootLayout.setIntercept(true);
        }
    }

    private void initViews() {
        // Inflating with this view as root places the layout's children under this FrameLayout, so
        // the lookups below search this view.
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_rocker, this);
        rootLayout = (InterceptLinearLayout) ViewFinder.findView(this, R.id.root_layout);
        videoView = ViewFinder.findView(this, R.id.rockers_video);

        syncLayout = ViewFinder.findView(this, R.id.sync_layout);

        // All eight clickable controls share this view as listener, and onClick tells them apart
        // by id.
        ViewFinder.setOnClickListener(this, R.id.rocket_left, this);
        ViewFinder.setOnClickListener(this, R.id.rocket_right, this);
        ViewFinder.setOnClickListener(this, R.id.direction_left, this);
        ViewFinder.setOnClickListener(this, R.id.direction_right, this);
        ViewFinder.setOnClickListener(this, R.id.rockers_positive, this);
        ViewFinder.setOnClickListener(this, R.id.rockers_negative, this);
        ViewFinder.setOnClickListener(this, R.id.rocker_seekbar_min, this);
        ViewFinder.setOnClickListener(this, R.id.rocker_seekbar_add, this);

        rocketLeftImg = ViewFinder.findView(this, R.id.rocket_left_img);
        rocketRightImg = ViewFinder.findView(this, R.id.rocket_right_img);
        directionLeftImg = ViewFinder.findView(this, R.id.direction_left_img);
        directionRightImg = ViewFinder.findView(this, R.id.direction_right_img);
        rockersPositiveImg = ViewFinder.findView(this, R.id.rockers_positive_img);
        rockersNegativeImg = ViewFinder.findView(this, R.id.rockers_negative_img);

        seekBarText = ViewFinder.findView(this, R.id.rocker_seekbar_tv);
        seekBar = ViewFinder.findView(this, R.id.rocker_seekbar);

    }

    private void initDefaults() {
        // In direction mode the sync row is set to GONE, so its two direction buttons cannot be
        // tapped.
        if (BluetoothDeviceUtils.isDirectionMode()) {
            syncLayout.setVisibility(View.GONE);
        }
        VideoPlayerHelper videoPlayerHelper = new VideoPlayerHelper();
        videoPlayerHelper.playVideo(videoView, "RelatedStick_GamePad.mp4");

        seekBar.setIsShowBubbleView(false);
        // The size starts from the seek bar's progress after inflation, and the host is told about
        // it before the listener is attached.
        rockerSize = seekBar.getProgress();
        seekBarText.setText(rockerSize + "");

        notifyCallback();

        // Only onProgressChanged is used: each reported progress becomes the new size, refreshes
        // the label and re-notifies the host.
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                rockerSize = progress;
                seekBarText.setText(rockerSize + "");
                notifyCallback();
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
        // A key without a relate prop leaves every field and icon as it is.
        KeyMappingData.RockerRelateProp rockerRelateProp = data.getRelateProp();
        if (rockerRelateProp != null) {
            // Order matters: the joystick is applied first with no hint, so the following
            // setSynchro call, which acts only when its joystick equals relatedJoystick, always
            // matches and applies the stored sync flag.
            setRelatedJoystick(rockerRelateProp.getRelateJostick(), false);
            setSynchro(rockerRelateProp.getRelateJostick(), rockerRelateProp.getSynchro());
            setRelatedOrientation(rockerRelateProp.getOpposite());
            // The size field follows only through the listener set in initDefaults, since this
            // call writes to the seek bar, not to rockerSize.
            seekBar.setProgress(rockerRelateProp.getRockerSize());
        }
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey data) {

    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        KeyMappingData.RockerRelateProp rockerRelateProp = new KeyMappingData.RockerRelateProp();
        rockerRelateProp.setRelateJostick(relatedJoystick);
        rockerRelateProp.setSynchro(synchro);
        rockerRelateProp.setOpposite(opposite);
        rockerRelateProp.setRockerSize(rockerSize);

        keyData.setRelateProp(rockerRelateProp);
        // Key mode 2 is the value this rocker panel writes; the separate and slide-disc panels
        // write 9 and 16.
        keyData.setKeyMode(2);
        return keyData;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        return null;
    }

    @Override
    public void setViewVisible(boolean visible) {
        // Showing restarts the video from the beginning and re-sends the size; hiding only pauses
        // playback, and release happens in clear.
        setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            notifyCallback();
            videoView.seekTo(0);
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    public void notifyCallback() {
        // Passes true with the current size; the separate panel passes false and 0 instead.
        callback.updateState(true, rockerSize);
    }

    @Override
    public void clear() {
        videoView.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rocket_left:
                setRelatedJoystick(1, true);
                break;
            case R.id.rocket_right:
                setRelatedJoystick(2, true);
                break;
            case R.id.direction_left:
                // ~synchro + 2 equals 1 - synchro: 0 gives -1 + 2 = 1 and 1 gives -2 + 2 = 0, so
                // each tap toggles sync. Tapping the direction button of the joystick that is not
                // related changes nothing, because setSynchro ignores it.
                setSynchro(1, ~synchro + 2);
                break;
            case R.id.direction_right:
                setSynchro(2, ~synchro + 2);
                break;
            case R.id.rockers_positive:
                setRelatedOrientation(0);
                break;
            case R.id.rockers_negative:
                setRelatedOrientation(1);
                break;
            case R.id.rocker_seekbar_min:
                // The minus and plus buttons step the size by one through the seek bar, kept
                // within its range.
                setRockerSizeOffset(-1);
                break;
            case R.id.rocker_seekbar_add:
                setRockerSizeOffset(1);
                break;

            default:
                break;
        }
    }

    /**
     * 设置摇杆关联方向
     *
     * @param relatedJoystick 1，左摇杆，2，右摇杆
     */
    private void setRelatedJoystick(int relatedJoystick, boolean isJoystickChange) {
        // This runs even when the current joystick is chosen again, so re-tapping it also clears
        // sync; the icon reset uses the old relatedJoystick, before the assignment below.
        if (synchro == 1) {//如果之前的状态是同步，切换方向时，需要解掉同步
            synchro = 0;
            if (this.relatedJoystick == 1) {//左
                directionLeftImg.setImageResource(R.mipmap.g_choose);
            } else {//右
                directionRightImg.setImageResource(R.mipmap.g_choose);
            }
        }

        //关联左摇杆还是右摇杆
        if (relatedJoystick != this.relatedJoystick) {
            this.relatedJoystick = relatedJoystick;
            if (this.relatedJoystick == 1) {//左
                rocketLeftImg.setImageResource(R.mipmap.chosen);
                rocketRightImg.setImageResource(R.mipmap.choose);
            } else {//右
                rocketLeftImg.setImageResource(R.mipmap.choose);
                rocketRightImg.setImageResource(R.mipmap.chosen);
            }
            // Only taps show the hint; setData passes false so restoring stored values stays
            // silent.
            if (isJoystickChange) {
                callback.setHint(StringHelper.getStringRes(R.string.relation_rocker_toast));
            }
        }
    }

    /**
     * 同步方向
     *
     * @param jostick   方向选择值
     * @param synchroId 同步
     */
    private void setSynchro(int jostick, int synchroId) {
        // Example: with relatedJoystick 1, setSynchro(2, 1) changes neither synchro nor any icon.
        if (jostick == relatedJoystick) {
            synchro = synchroId;
            // g_choose is drawn for 0 and g_chosen for any other value, on the left or right
            // direction button matching relatedJoystick.
            if (synchro == 0) {
                if (relatedJoystick == 1) {//左
                    directionLeftImg.setImageResource(R.mipmap.g_choose);
                } else {//右
                    directionRightImg.setImageResource(R.mipmap.g_choose);
                }
            } else {
                if (relatedJoystick == 1) {//左
                    directionLeftImg.setImageResource(R.mipmap.g_chosen);
                } else {//右
                    directionRightImg.setImageResource(R.mipmap.g_chosen);
                }
            }
        }

    }


    /**
     * 设置方向关联
     *
     * @param opposite 0，正常，1，反向
     */
    private void setRelatedOrientation(int opposite) {
        // Re-selecting the current orientation is a no-op, so icons are redrawn only on a real
        // change.
        if (opposite != this.opposite) {
            this.opposite = opposite;
            if (this.opposite == 0) {//正常
                rockersPositiveImg.setImageResource(R.mipmap.chosen);
                rockersNegativeImg.setImageResource(R.mipmap.choose);
            } else {//反向
                rockersPositiveImg.setImageResource(R.mipmap.choose);
                rockersNegativeImg.setImageResource(R.mipmap.chosen);
            }
        }
    }

    private void setRockerSizeOffset(int offset) {
        // Example: with a seek bar range of 0 to 10 and size 0, the minus button gives -1, which
        // is raised to 0; that equals rockerSize, so setProgress is skipped.
        int progress = rockerSize + offset;
        // 限制在进度条范围内
        if (progress < seekBar.getMin()) {
            progress = (int) seekBar.getMin();
        } else if (progress > seekBar.getMax()) {
            progress = (int) seekBar.getMax();
        }
        // rockerSize is not assigned here; the seek bar's progress listener is what updates it.
        if (progress != rockerSize) {
            seekBar.setProgress(progress);
        }
    }

}
