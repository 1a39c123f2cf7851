/*
 * Settings panel for a movement key mapping. It inflates its layout and keeps the chosen
 * direction, screen range, border release, continuity, radius size and sensitivity in int fields,
 * and getData rebuilds a mode 7 key from those fields. setData pushes stored values in through the
 * same setters that clicks use, and the seek bar listeners copy progress back into the fields.
 * Screen range gates the rest: 1 (full screen) locks the size controls and accepts only border
 * release, while 2 (range) unlocks size and accepts only continuity. Range and size changes are
 * reported to the ItemStateView callback through notifyChange.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.dortabex.center.utils.VideoPlayerHelper;

/**
 * 移动
 */

public class NewKeySettingMoveView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    private TextureVideoView videoView;
    private ImageView positiveImg, negativeImg, fullScreenImg, rangeScreenImg, fullContinueImg, rangeContinueImg;
    private TextView sizeText, sensText;
    private BubbleSeekBar sizeSeekBar, sensSeekBar;
    private InterceptLinearLayout rootLayout;
    private ItemStateView callback;

    /**
     * screenRange starts at 1, which matches setupViews greying and locking the size controls; the
     * other values start at 0, which the setters treat as off or as the first choice.
     */
    private int orientation, screenRange = 1, borderRelease, continuity, radiusSize, sensitivity;
    private View sizeMinView, sizeAddView;

    /**
     * findViews must run before setupViews and before the intercept call, because both use the
     * fields it assigns.
     */
    public NewKeySettingMoveView(@NonNull Context context, ItemStateView callback, boolean intercept) {
        super(context);
        this.callback = callback;
        findViews();
        setupViews();
        if (intercept) {
            rootLayout.setIntercept(true);
        }
    }

    private void findViews() {
        // Inflating with this view as root attaches the layout to this FrameLayout, so the ids
        // below are looked up among its children.
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_move, this);
        rootLayout = ViewFinder.findView(this, R.id.root_layout);
        videoView = ViewFinder.findView(this, R.id.move_video);
        ViewFinder.findClickableView(this, R.id.move_positive, this);
        ViewFinder.findClickableView(this, R.id.move_negative, this);
        ViewFinder.findClickableView(this, R.id.full_screen, this);
        ViewFinder.findClickableView(this, R.id.range_screen, this);
        ViewFinder.findClickableView(this, R.id.full_continue, this);
        ViewFinder.findClickableView(this, R.id.range_continue, this);
        // Only the size step buttons are kept as fields, because setScreenRange enables and
        // disables them; the other clickable views are told apart by id in onClick.
        sizeMinView = ViewFinder.findClickableView(this, R.id.move_size_min, this);
        sizeAddView = ViewFinder.findClickableView(this, R.id.move_size_add, this);
        ViewFinder.findClickableView(this, R.id.move_sens_min, this);
        ViewFinder.findClickableView(this, R.id.move_sens_add, this);
        positiveImg = ViewFinder.findView(this, R.id.move_positive_img);
        negativeImg = ViewFinder.findView(this, R.id.move_negative_img);
        fullScreenImg = ViewFinder.findView(this, R.id.full_screen_img);
        rangeScreenImg = ViewFinder.findView(this, R.id.range_screen_img);
        fullContinueImg = ViewFinder.findView(this, R.id.full_continue_img);
        rangeContinueImg = ViewFinder.findView(this, R.id.range_continue_img);
        sizeText = ViewFinder.findView(this, R.id.move_size_tv);
        sensText = ViewFinder.findView(this, R.id.move_sens_tv);
        sizeSeekBar = ViewFinder.findView(this, R.id.move_size_seekbar);
        sensSeekBar = ViewFinder.findView(this, R.id.move_sens_seekbar);
    }

    private void setupViews() {
        new VideoPlayerHelper().playVideo(videoView, "RelatedMove_Keyboard.mp4");
        sizeSeekBar.setIsShowBubbleView(false);
        sensSeekBar.setIsShowBubbleView(false);
        // The panel starts in full screen mode, so the size thumb is greyed, dragging is off and
        // both step buttons are disabled until setScreenRange(2).
        sizeSeekBar.setThumbColor(R.color.cl_decs_9);
        sizeSeekBar.setMove(false);
        sizeAddView.setEnabled(false);
        sizeMinView.setEnabled(false);
        // The fields are seeded from the bars' starting progress, so getData returns the shown
        // values even if the user never touches a bar.
        radiusSize = sizeSeekBar.getProgress();
        sensitivity = sensSeekBar.getProgress();
        sizeText.setText(radiusSize+"");
        sensText.setText(sensitivity+"");

        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                radiusSize = progress;
                sizeText.setText(radiusSize+"");
                // Only size changes are reported, because notifyChange passes the radius (or 0)
                // and never the sensitivity.
                notifyChange();
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {

            }
        });

        sensSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                sensitivity = progress;
                sensText.setText(sensitivity+"");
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
    public void setData(KeyMappingData.MultiFunctionKey key) {
        KeyMappingData.NomMoveRelateProp data = key.getNomMoveRelateProp();
        // If the key has no move properties, nothing is loaded and the current fields stay as they
        // are.
        if(data != null) {
            setOrientation(data.getOpposite());
            // A stored range of 0 is treated as full screen and written back into the passed
            // object, so the caller's data changes too.
            if(data.getScreenRange() == 0) {
                data.setScreenRange(1);
            }
            // The range must be applied before the continuity setters, because setFullContinue and
            // setRangeContinue ignore input unless the matching range is already current.
            setScreenRange(data.getScreenRange());
            if(data.getScreenRange() == 1) {
                setFullContinue(data.getBorderRelease());
            } else {
                // The radius is loaded only in range mode; in full screen mode radiusSize keeps
                // the bar's current value, and notifyChange reports 0 anyway.
                sizeSeekBar.setProgress(data.getRadiusSize());
                setRangeContinue(data.getContinuity());
            }
            sensSeekBar.setProgress(data.getSensitivity());
        }
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey key) {
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        // The key is built from the fields rather than from the views. For example, after a switch
        // to full screen, continuity has already been reset to 0 by setScreenRange.
        KeyMappingData.MultiFunctionKey data = new KeyMappingData.MultiFunctionKey();
        KeyMappingData.NomMoveRelateProp properties = new KeyMappingData.NomMoveRelateProp();
        properties.setOpposite(orientation);
        properties.setScreenRange(screenRange);
        properties.setBorderRelease(borderRelease);
        properties.setContinuity(continuity);
        properties.setRadiusSize(radiusSize);
        properties.setSensitivity(sensitivity);
        data.setKeyMode(7);
        data.setNomMoveRelateProp(properties);
        return data;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        return null;
    }

    @Override
    public void setViewVisible(boolean visible) {
        // Showing the panel re-reports state to the callback and restarts the demo video from the
        // beginning; hiding only pauses it, and clear releases it.
        setVisibility(visible ? VISIBLE : GONE);
        if(visible) {
            notifyChange();
            videoView.seekTo(0);
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    public void notifyChange() {
        // In full screen mode the reported size is 0 whatever the slider shows; in range mode it
        // is radiusSize, so range 2 with radius 5 reports 5.
        callback.updateState(true, screenRange == 1 ? 0 : radiusSize);
    }

    @Override
    public void clear() {
        videoView.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.move_positive:
                setOrientation(0);
                break;
            case R.id.move_negative:
                setOrientation(1);
                break;
            case R.id.full_screen:
                setScreenRange(1);
                break;
            case R.id.range_screen:
                setScreenRange(2);
                break;
            case R.id.full_continue:
                // For ints, 2 + ~x equals 1 - x, so the flag flips: 0 gives 2 + (-1) = 1 and 1
                // gives 2 + (-2) = 0.
                setFullContinue(2 + ~borderRelease);
                break;
            case R.id.range_continue:
                // Continuity flips the same way; setRangeContinue ignores the result unless range
                // mode is on.
                setRangeContinue(2 + ~continuity);
                break;
            case R.id.move_size_min:
                setMoveSizeOffset(-1);
                break;
            case R.id.move_size_add:
                setMoveSizeOffset(1);
                break;
            case R.id.move_sens_min:
                setMoveSensOffset(-1);
                break;
            case R.id.move_sens_add:
                setMoveSensOffset(1);
                break;
        }
    }

    private void setOrientation(int orientation) {
        // Nothing happens when the value is already current, so the images change only on a real
        // switch, and loading the default 0 leaves the layout's initial images.
        if(orientation != this.orientation) {
            this.orientation = orientation;
            if(this.orientation == 0) {
                positiveImg.setImageResource(R.mipmap.chosen);
                negativeImg.setImageResource(R.mipmap.choose);
            } else {
                positiveImg.setImageResource(R.mipmap.choose);
                negativeImg.setImageResource(R.mipmap.chosen);
            }
        }
    }

    private void setScreenRange(int screenRange) {
        if(screenRange != this.screenRange) {
            this.screenRange = screenRange;
            if(this.screenRange == 2) {
                // Range mode cannot keep border release, so a set flag is cleared here along with
                // its image; the else branch clears continuity in the same way when going back to
                // full screen.
                if(borderRelease == 1) {
                    borderRelease = 0;
                    fullContinueImg.setImageResource(R.mipmap.g_choose);
                }
                fullScreenImg.setImageResource(R.mipmap.choose);
                rangeScreenImg.setImageResource(R.mipmap.chosen);
                sizeSeekBar.setThumbColor(R.color.main_primary_red);
                sizeSeekBar.setMove(true);
                sizeAddView.setEnabled(true);
                sizeMinView.setEnabled(true);
            } else {
                if(continuity == 1) {
                    continuity = 0;
                    rangeContinueImg.setImageResource(R.mipmap.g_choose);
                }
                fullScreenImg.setImageResource(R.mipmap.chosen);
                rangeScreenImg.setImageResource(R.mipmap.choose);
                sizeSeekBar.setThumbColor(R.color.cl_decs_9);
                sizeSeekBar.setMove(false);
                sizeAddView.setEnabled(false);
                sizeMinView.setEnabled(false);
            }
            // The callback is told only when the range actually changes, so it sees the size drop
            // to 0 or return to radiusSize.
            notifyChange();
        }
    }

    private void setFullContinue(int borderRelease) {
        // The value is accepted only in full screen mode and only when it differs; any nonzero
        // value shows the chosen image.
        if(screenRange == 1 && this.borderRelease != borderRelease) {
            this.borderRelease = borderRelease;
            if(this.borderRelease == 0) {
                fullContinueImg.setImageResource(R.mipmap.g_choose);
            } else {
                fullContinueImg.setImageResource(R.mipmap.g_chosen);
            }
        }
    }

    private void setRangeContinue(int continuity) {
        // The value is accepted only in range mode and only when it differs; any nonzero value
        // shows the chosen image.
        if(screenRange == 2 && this.continuity != continuity) {
            this.continuity = continuity;
            if(this.continuity == 0) {
                rangeContinueImg.setImageResource(R.mipmap.g_choose);
            } else {
                rangeContinueImg.setImageResource(R.mipmap.g_chosen);
            }
        }
    }

    private void setMoveSizeOffset(int offset) {
        // Size steps are ignored in full screen mode, which matches the disabled step buttons.
        if(screenRange != 2) {
            return;
        }
        // radiusSize is not assigned here; it changes only in the size bar's listener. The target
        // is clamped to the bar's bounds, so at the maximum a +1 step clamps back to the current
        // value and the bar is left untouched.
        int progress = radiusSize + offset;
        if(progress < sizeSeekBar.getMin()) {
            progress = (int) sizeSeekBar.getMin();
        } else if(progress > sizeSeekBar.getMax()) {
            progress = (int) sizeSeekBar.getMax();
        }
        if(progress != radiusSize) {
            sizeSeekBar.setProgress(progress);
        }
    }

    private void setMoveSensOffset(int offset) {
        // Sensitivity steps clamp the same way, with no range check, since nothing in this panel
        // locks the sensitivity bar.
        int progress = sensitivity + offset;
        if(progress < sensSeekBar.getMin()) {
            progress = (int) sensSeekBar.getMin();
        } else if(progress > sensSeekBar.getMax()) {
            progress = (int) sensSeekBar.getMax();
        }
        if(progress != sensitivity) {
            sensSeekBar.setProgress(progress);
        }
    }
}
