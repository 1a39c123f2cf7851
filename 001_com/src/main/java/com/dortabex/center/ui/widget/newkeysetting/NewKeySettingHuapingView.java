/*
 * Edits the slide-screen settings of a multi-function key: which joystick it follows, the screen
 * range, a border-release toggle, and three integer values (size, sensitivity, time). Each integer
 * value has a seek bar, a text label and step buttons. setData copies a stored SlideScreenProp
 * into these controls, and clicks and bar listeners keep the int fields current. getData packs
 * those fields back into a prop with key mode 6. Screen range gates the rest: in range 1 the size
 * controls are locked and border release may be set, while in range 2 the size controls unlock and
 * border release is forced to 0. notifyChanged reports to the ItemStateView listener, and a demo
 * video restarts each time the view is shown.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData.CopyNormalKey;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.bean.KeyMappingData.SlideScreenProp;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.InterceptLinearLayout;
import com.dortabex.center.ui.widget.ItemStateView;
import com.dortabex.center.ui.widget.KeyMappingView;
import com.dortabex.center.ui.widget.TextureVideoView;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.VideoPlayerHelper;

public class NewKeySettingHuapingView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    private TextureVideoView videoView;
    private ImageView leftRocketImg;
    private ImageView rightRocketImg;
    private ImageView positiveImg;
    private ImageView negativeImg;
    private ImageView slideContinuImg;

    private TextView rockerSizeTv;
    private TextView rockerSensitivityTv;
    private TextView timeRockerTv;

    private BubbleSeekBar rockerSizeBar;
    private BubbleSeekBar rockerSensitivityBar;
    private BubbleSeekBar timeRockerBar;

    private View sizeAddBtn;
    private View sizeMinBtn;

    /**
     * Current values of the three bars. Their listeners and the initial seeding in initListeners
     * write them; the step buttons only move the bars and never assign these fields themselves.
     */
    private int rockerSize;
    private int sensitivity;
    private int time;

    /**
     * The defaults, joystick 2 and range 1, must agree with what initListeners draws (size bar
     * locked, size buttons disabled), because the setters below skip all UI work when the new
     * value equals the current one.
     */
    private int rockerRelated = 2;
    private int screenRange = 1;
    /**
     * Holds 0 or 1; the slide_continu click flips it with 1 - value, so 0 becomes 1 and 1 becomes
     * 0.
     */
    private int borderRelease;

    private ItemStateView listener;

    private InterceptLinearLayout rootLayout;

    /**
     * One instance is reused by every getData call, so callers always get the same object with its
     * prop replaced.
     */
    private final MultiFunctionKey keyData = new MultiFunctionKey();

    /**
     * Views must be inflated before initListeners reads the bars. isShowMoveLayout only switches
     * the root layout into intercept mode; when false, the layout keeps its default.
     */
    public NewKeySettingHuapingView(Context context, ItemStateView listener, boolean isShowMoveLayout) {
        super(context);
        this.listener = listener;

        initViews();

        initListeners();

        if (isShowMoveLayout) {
            rootLayout.setIntercept(true);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_huaping, this);

        rootLayout = ViewFinder.findView(this, R.id.root_layout);

        // findViewWithClick registers this view as the click listener. Only the size buttons are
        // kept, because setScreenRange enables and disables them.
        ViewFinder.findViewWithClick(this, R.id.huaping_right_rocket, this);
        ViewFinder.findViewWithClick(this, R.id.huaping_left_rocket, this);
        ViewFinder.findViewWithClick(this, R.id.huaping_positive, this);
        ViewFinder.findViewWithClick(this, R.id.huaping_negative, this);
        ViewFinder.findViewWithClick(this, R.id.slide_continu, this);

        sizeMinBtn = ViewFinder.findViewWithClick(this, R.id.huaping_size_min, this);
        sizeAddBtn = ViewFinder.findViewWithClick(this, R.id.huaping_size_add, this);

        ViewFinder.findViewWithClick(this, R.id.huaping_sensitivity_min, this);
        ViewFinder.findViewWithClick(this, R.id.huaping_sensitivity_add, this);

        ViewFinder.findViewWithClick(this, R.id.huaping_time_min, this);
        ViewFinder.findViewWithClick(this, R.id.huaping_time_add, this);

        videoView = ViewFinder.findView(this, R.id.huaping_video);

        rightRocketImg = ViewFinder.findView(this, R.id.huaping_right_rocket_img);
        leftRocketImg = ViewFinder.findView(this, R.id.huaping_left_rocket_img);

        positiveImg = ViewFinder.findView(this, R.id.huaping_positive_img);
        negativeImg = ViewFinder.findView(this, R.id.huaping_negative_img);

        slideContinuImg = ViewFinder.findView(this, R.id.slide_continu_img);

        rockerSizeTv = ViewFinder.findView(this, R.id.huaping_rocker_size_tv);
        rockerSensitivityTv = ViewFinder.findView(this, R.id.huaping_rocker_sensitivity_tv);
        timeRockerTv = ViewFinder.findView(this, R.id.huaping_time_rocker_tv);

        rockerSizeBar = ViewFinder.findView(this, R.id.huaping_rocker_size);
        rockerSensitivityBar = ViewFinder.findView(this, R.id.huaping_rocker_sensitivity);
        timeRockerBar = ViewFinder.findView(this, R.id.huaping_time_rocker);
    }

    private void initListeners() {
        // The sensitivity range depends on this device check: max 30 when it passes, 50 otherwise.
        // setData and setSensOffset cap values at 30 under the same check.
        if (BluetoothDeviceUtils.isPcHandleDir()) {
            rockerSensitivityBar.setMax(30f);
        } else {
            rockerSensitivityBar.setMax(50f);
        }

        new VideoPlayerHelper().playVideo(videoView,  "RelatedGlide_GamePad.mp4");

        // The size bar starts locked (grey thumb, not movable, buttons disabled) to match the
        // default screen range 1.
        rockerSizeBar.setIsShowBubbleView(false);
        rockerSizeBar.setThumbColor(R.color.cl_decs_9);
        rockerSizeBar.setMove(false);

        sizeAddBtn.setEnabled(false);
        sizeMinBtn.setEnabled(false);

        rockerSensitivityBar.setIsShowBubbleView(false);

        // Seeds the fields from the bars' starting progress, then reports once so the listener
        // sees the initial state.
        rockerSize = rockerSizeBar.getProgress();
        sensitivity = rockerSensitivityBar.getProgress();
        time = timeRockerBar.getProgress();

        rockerSizeTv.setText(rockerSize + "");
        rockerSensitivityTv.setText(sensitivity + "");
        timeRockerTv.setText(time + "");

        notifyChanged();

        rockerSizeBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Only size changes call notifyChanged, since size is the only value the report
                // carries.
                rockerSize = progress;
                rockerSizeTv.setText(rockerSize + "");
                notifyChanged();
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {

            }
        });

        rockerSensitivityBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Sensitivity and time changes update the field and label but do not notify the
                // listener.
                sensitivity = progress;
                rockerSensitivityTv.setText(sensitivity + "");
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {

            }
        });

        timeRockerBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                time = progress;
                timeRockerTv.setText(time + "");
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
        SlideScreenProp prop = multiFunctionKey.getSlideScreenProp();
        // A missing prop leaves every control and field as it is.
        if (prop != null) {
            if (prop.getRelateJostick() == 0) {
                // gamepad, 0x01 is left , 0x02 is right
                prop.setRelateJostick(1);
            }

            // A stored range of 0 is treated as range 1, as a joystick of 0 is treated as 1 above.
            if (prop.getScreenRange() == 0) {
                prop.setScreenRange(1);
            }

            // Order matters. setBorderRelease only applies while the current range is 1, so the
            // stored range is set first; in range 2 border release stays 0.
            setRockerRelated(prop.getRelateJostick());
            setScreenRange(prop.getScreenRange());
            setBorderRelease(prop.getBorderRelease());
            rockerSizeBar.setProgress(prop.getRockerSize());
            if (BluetoothDeviceUtils.isPcHandleDir()) {
                // The stored sensitivity is capped to fit the smaller range; for example, 45
                // becomes 30.
                int s = Math.min(prop.getSensitivity(), 30);
                rockerSensitivityBar.setProgress(s);
            } else {
                rockerSensitivityBar.setProgress(prop.getSensitivity());
            }

            timeRockerBar.setProgress(prop.getTime());
        }
    }

    @Override
    public void setDataByCopy(CopyNormalKey copyKey) {

    }

    @Override
    public MultiFunctionKey getData() {
        // A fresh prop is built from the fields on each call, so it reflects the controls at that
        // moment rather than what setData received.
        SlideScreenProp prop = new SlideScreenProp();

        prop.setRelateJostick(rockerRelated);
        prop.setScreenRange(screenRange);
        prop.setBorderRelease(borderRelease);
        prop.setRockerSize(rockerSize);
        prop.setSensitivity(sensitivity);
        prop.setTime(time);

        keyData.setSlideScreenProp(prop);
        // Key mode is always 6 here, whatever the key passed to setData held.
        keyData.setKeyMode(6);

        return keyData;
    }

    @Override
    public CopyNormalKey getDataByCopy() {
        return null;
    }

    @Override
    public void setViewVisible(boolean isVisible) {
        // Showing re-sends the state and plays the video from its start. Hiding only pauses it,
        // and the next show seeks back to 0.
        setVisibility(isVisible ? VISIBLE : GONE);
        if (isVisible) {
            notifyChanged();
            videoView.seekTo(0);
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    public void notifyChanged() {
        // Range 1 reports 0 instead of the size: with size 8, range 2 reports 8 and range 1
        // reports 0. The first argument is always true in this view.
        listener.updateState(true, screenRange == 1 ? 0 : rockerSize);
    }

    @Override
    public void clear() {
        videoView.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.huaping_left_rocket:
                setRockerRelated(1);
                break;
            case R.id.huaping_right_rocket:
                setRockerRelated(2);
                break;
            case R.id.huaping_positive:
                setScreenRange(1);
                break;
            case R.id.huaping_negative:
                setScreenRange(2);
                break;
            case R.id.slide_continu:
                // Flips between 0 and 1; setBorderRelease ignores the request outside range 1.
                setBorderRelease(1 - borderRelease);
                break;
            case R.id.huaping_size_min:
                setRockerSizeOffset(-1);
                break;
            case R.id.huaping_size_add:
                setRockerSizeOffset(1);
                break;
            case R.id.huaping_sensitivity_min:
                setSensOffset(-1);
                break;
            case R.id.huaping_sensitivity_add:
                setSensOffset(1);
                break;
            case R.id.huaping_time_min:
                setTimeOffset(-1);
                break;
            case R.id.huaping_time_add:
                setTimeOffset(1);
                break;
            default:
                break;
        }
    }

    private void setRockerRelated(int rockerRelated) {
        // Choosing the side already selected does nothing. Otherwise the two icons swap, so
        // exactly one side shows as chosen.
        if (rockerRelated != this.rockerRelated) {
            this.rockerRelated = rockerRelated;
            if (this.rockerRelated == 2) {
                rightRocketImg.setImageResource(R.mipmap.chosen);
                leftRocketImg.setImageResource(R.mipmap.choose);
            } else {
                rightRocketImg.setImageResource(R.mipmap.choose);
                leftRocketImg.setImageResource(R.mipmap.chosen);
            }
        }
    }

    /**
     * Choosing the current range returns early and skips notifyChanged. A real change redraws both
     * range icons, locks or unlocks the size controls, and then reports, because the reported
     * value depends on the range.
     */
    private void setScreenRange(int range) {
        if (range != screenRange) {
            screenRange = range;
            if (screenRange == 2) {
                // Border release cannot stay on in range 2, so it is reset to 0 and its icon
                // cleared.
                if (borderRelease == 1) {
                    borderRelease = 0;
                    slideContinuImg.setImageResource(R.mipmap.g_choose);
                }
                positiveImg.setImageResource(R.mipmap.choose);
                negativeImg.setImageResource(R.mipmap.chosen);

                rockerSizeBar.setThumbColor(R.color.main_primary_red);
                rockerSizeBar.setMove(true);
                sizeAddBtn.setEnabled(true);
                sizeMinBtn.setEnabled(true);
            } else {
                positiveImg.setImageResource(R.mipmap.chosen);
                negativeImg.setImageResource(R.mipmap.choose);

                rockerSizeBar.setThumbColor(R.color.cl_decs_9);
                rockerSizeBar.setMove(false);
                sizeAddBtn.setEnabled(false);
                sizeMinBtn.setEnabled(false);
            }

            notifyChanged();
        }
    }

    private void setBorderRelease(int release) {
        // Writes are dropped in range 2, which keeps borderRelease at 0 there even when setData
        // supplies 1.
        if (screenRange == 1) {
            this.borderRelease = release;
            if (borderRelease == 0) {
                slideContinuImg.setImageResource(R.mipmap.g_choose);
            } else {
                slideContinuImg.setImageResource(R.mipmap.g_chosen);
            }
        }
    }

    private void setRockerSizeOffset(int offset) {
        // Size steps only in range 2, matching the buttons disabled in range 1. The sum is clamped
        // to the bar's range: if min is 1, size 1 with offset -1 gives 0, which is clamped to 1,
        // equals the current size, and causes no update.
        if (screenRange == 2) {
            int num = rockerSize + offset;
            if (num < rockerSizeBar.getMin()) {
                num = (int) rockerSizeBar.getMin();
            } else if (num > rockerSizeBar.getMax()) {
                num = (int) rockerSizeBar.getMax();
            }

            // rockerSize is not assigned here; only the bar's progress listener writes it.
            if (num != rockerSize) {
                rockerSizeBar.setProgress(num);
            }
        }
    }

    private void setSensOffset(int offset) {
        // Clamped to the bar's min and max: with max 30, sensitivity 30 plus 1 gives 31, which is
        // clamped to 30, matches the current value, and leaves the bar untouched.
        int num = sensitivity + offset;
        if (num < rockerSensitivityBar.getMin()) {
            num = (int) rockerSensitivityBar.getMin();
        } else if (num > rockerSensitivityBar.getMax()) {
            num = (int) rockerSensitivityBar.getMax();
        }

        if (num != sensitivity) {
            if (BluetoothDeviceUtils.isPcHandleDir()) {
                int s = Math.min(num, 30);
                rockerSensitivityBar.setProgress(s);
            } else {
                rockerSensitivityBar.setProgress(num);
            }
        }
    }

    private void setTimeOffset(int offset) {
        // Same clamping as sensitivity: a step past either end of the bar is pulled back, and the
        // bar moves only if the result differs from the current time.
        int num = time + offset;
        if (num < timeRockerBar.getMin()) {
            num = (int) timeRockerBar.getMin();
        } else if (num > timeRockerBar.getMax()) {
            num = (int) timeRockerBar.getMax();
        }

        if (num != time) {
            timeRockerBar.setProgress(num);
        }
    }
}
