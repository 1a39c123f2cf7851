/*
 * Edits a MOBA-style key mapping. It loads a MobaModeData into seek bars and two mode-selector
 * images, remembers the chosen sub-mode in `mode`, and writes the controls back out as a key with
 * key mode 17. Loading goes through setViewData, which maps the stored key function to a sub-mode,
 * fills the matching seek bars, then calls applyMode and updateLayoutVisibility. Saving goes
 * through getViewData, which reverses that mapping. Clicks either switch between the two mouse
 * sub-modes or move one seek bar by a single step, and each real mode change reports a size to the
 * StatusCallback.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData.CopyNormalKey;
import com.dortabex.center.bean.KeyMappingData.MobaModeData;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;

public class KeySettingMobaView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    private View singleKeyLayout;
    private View moveLayout;
    private View viewLayout;
    private View mouseLayout;

    private ImageView routineImage;
    private ImageView quickImage;

    private BubbleSeekBar mouseSeekBar;
    private BubbleSeekBar moveRadiusSeekBar;
    private BubbleSeekBar moveSpeedSeekBar;
    private BubbleSeekBar visualFieldSizeSeekBar;
    private BubbleSeekBar speedSizeSeekBar;
    private BubbleSeekBar skillSeekBar;
    private TextureVideoView videoView;

    /**
     * Sub-mode in this view's own numbering: 6 and 7 are the two mouse variants, which are stored
     * as key function 3, and other values are stored unchanged. It starts at 0, so the first
     * applyMode call with any nonzero mode runs in full.
     */
    private int mode;
    private MultiFunctionKey multiFunctionKey;
    /**
     * Holds the last object passed to setDataByCopy; getDataByCopy builds a new object instead of
     * updating this one.
     */
    CopyNormalKey copyNormalKey;

    private StatusCallback listener;

    protected KeySettingMobaView(Context context) {
        super(context);
    }

    @Override
    public void clear() {

    }

    /**
     * The field is replaced even when data is null, but then the controls keep whatever they
     * showed before.
     */
    @Override
    public void setData(MultiFunctionKey data) {
        multiFunctionKey = data;
        if (multiFunctionKey != null) {
            setViewData(data.getMobaModeData());
        }
    }

    @Override
    public void setDataByCopy(CopyNormalKey data) {
        copyNormalKey = data;
        if (copyNormalKey != null) {
            setViewData(copyNormalKey.getMobaModeData());
        }
    }

    /**
     * Builds a fresh key from the current controls each call rather than returning the object
     * given to setData.
     */
    @Override
    public MultiFunctionKey getData() {
        MultiFunctionKey multiFunctionKey = new MultiFunctionKey();
        multiFunctionKey.setKeyMode(17);
        multiFunctionKey.setMobaModeData(getViewData());
        return multiFunctionKey;
    }

    @Override
    public CopyNormalKey getDataByCopy() {
        CopyNormalKey copyNormalKey = new CopyNormalKey();
        copyNormalKey.setKeyMode(17);
        copyNormalKey.setMobaModeData(getViewData());
        return copyNormalKey;
    }

    /**
     * Showing the view restarts the preview video from the beginning, while hiding it only pauses
     * it.
     */
    @Override
    public void setViewVisible(boolean isSelect) {
        setVisibility(isSelect ? VISIBLE : GONE);
        if(isSelect){
            prepareShow();
            videoView.seekTo(0);
            videoView.start();
        }else {
            videoView.pause();
        }
    }

    public void prepareShow() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.routine_layout:
                applyMode(6);
                break;

            case R.id.quick_layout:
                applyMode(7);
                break;

            case R.id.mouse_seekbar_add:
                stepSeekBar(mouseSeekBar, 1);
                break;

            case R.id.mouse_seekbar_min:
                stepSeekBar(mouseSeekBar, -1);
                break;

            case R.id.move_radius_seekbar_add:
                stepSeekBar(moveRadiusSeekBar, 1);
                break;

            case R.id.move_radius_seekbar_min:
                stepSeekBar(moveRadiusSeekBar, -1);
                break;

            case R.id.move_speed_seekbar_add:
                stepSeekBar(moveSpeedSeekBar, 1);
                break;

            case R.id.move_speed_seekbar_min:
                stepSeekBar(moveSpeedSeekBar, -1);
                break;

            case R.id.visual_field_size_seekbar_add:
                stepSeekBar(visualFieldSizeSeekBar, 1);
                break;

            case R.id.visual_field_size_seekbar_min:
                stepSeekBar(visualFieldSizeSeekBar, -1);
                break;

            case R.id.speed_size_seekbar_add:
                stepSeekBar(speedSizeSeekBar, 1);
                break;

            case R.id.speed_size_seekbar_min:
                stepSeekBar(speedSizeSeekBar, -1);
                break;

            case R.id.skill_seekbar_add:
                stepSeekBar(skillSeekBar, 1);
                break;

            case R.id.skill_seekbar_min:
                stepSeekBar(skillSeekBar, -1);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing unless the seek bar reports it can be moved. The result is clamped to the bar's
     * range, so a step of +1 from the maximum gives max+1, which is set back to the maximum.
     */
    private void stepSeekBar(BubbleSeekBar seekBar, int step) {

        if (seekBar.getMove()) {

            int progress = seekBar.getProgress();
            progress += step;
            if (progress < seekBar.getMin()) {
                progress = (int) seekBar.getMin();
            } else if (progress > seekBar.getMax()) {
                progress = (int) seekBar.getMax();
            }
            seekBar.setProgress(progress);
        }
    }

    // 6: routine mouse mode, 7: quick mouse mode, 2: move area, 8: view
    private void applyMode(int newMode) {

        // Selecting the current mode again returns here, so the listener is not told twice and the
        // selector images are not redrawn.
        if (mode == newMode) {
            return;
        }

        if (newMode == 6) {

            routineImage.setImageResource(R.mipmap.chosen);
            quickImage.setImageResource(R.mipmap.choose);

            listener.updateState(true, mouseSeekBar.getProgress());

        } else if (newMode == 7) {

            routineImage.setImageResource(R.mipmap.choose);
            quickImage.setImageResource(R.mipmap.chosen);

            listener.updateState(true, mouseSeekBar.getProgress());
        } else if (newMode == 2) {
            listener.updateState(true, moveRadiusSeekBar.getProgress());
        } else if (newMode == 8) {
            listener.updateState(true, visualFieldSizeSeekBar.getProgress());
        } else {
            // Any mode without its own seek bar reports a fixed size of 10.
            listener.updateState(true, 10);
        }

        // Stored only after the listener has been told, so the early-return check above compares
        // against the previous mode.
        mode = newMode;

        // Outside the two mouse modes, both selector images show the unselected state.
        if (mode != 6
                && mode != 7) {
            routineImage.setImageResource(R.mipmap.choose);
            quickImage.setImageResource(R.mipmap.choose);
        }
    }

    private void setViewData(MobaModeData mobaModeData) {

        if (mobaModeData == null) {
            return;
        }
        // Starts from the stored key function; only function 3 is then replaced by 6 or 7.
        int mode = mobaModeData.getKeyFunction();
        if (mobaModeData.getKeyFunction() == 3) {

            // mouse function is shown as the routine or quick mode
            if (mobaModeData.getMobaMouseType() == 2) {
                // Mouse type 2 maps to the quick mode 7, and any other type maps to the routine
                // mode 6.
                mode = 7;
            } else {
                mode = 6;
            }

            mouseSeekBar.setProgress(mobaModeData.getMouseRadius());
            skillSeekBar.setProgress(mobaModeData.getSkillScope());
        } else if (mobaModeData.getKeyFunction() == 2) {

            moveRadiusSeekBar.setProgress(mobaModeData.getMoveRadius());
            moveSpeedSeekBar.setProgress(mobaModeData.getMoveSpeed());
        } else if (mobaModeData.getKeyFunction() == 8) {

            visualFieldSizeSeekBar.setProgress(mobaModeData.getViewScope());
            speedSizeSeekBar.setProgress(mobaModeData.getViewMoveSpeed());
        }

        // The layout is updated even when applyMode returns early because the mode did not change.
        applyMode(mode);
        updateLayoutVisibility(mode);
    }

    /**
     * Reverses setViewData: mode 7 is saved as key function 3 with mouse type 2, and mode 6 as
     * function 3 with type 1. Any mode other than 2, 6, 7 or 8 is saved with only its key function
     * set.
     */
    private MobaModeData getViewData() {
        MobaModeData mobaModeData = new MobaModeData();
        mobaModeData.setKeyFunction(mode);
        if (mode == 6 || mode == 7) {
            mobaModeData.setKeyFunction(3);
            mobaModeData.setMouseRadius(mouseSeekBar.getProgress());
            mobaModeData.setSkillScope(skillSeekBar.getProgress());
            mobaModeData.setMobaMouseType(mode == 7 ? 2 : 1);
        } else if (mode == 2) {
            mobaModeData.setMoveRadius(moveRadiusSeekBar.getProgress());
            mobaModeData.setMoveSpeed(moveSpeedSeekBar.getProgress());
        } else if (mode == 8) {
            mobaModeData.setViewScope(visualFieldSizeSeekBar.getProgress());
            mobaModeData.setViewMoveSpeed(speedSizeSeekBar.getProgress());
        }
        return mobaModeData;
    }

    /**
     * Hides all four layouts first, so at most one is visible afterwards, and a mode matching no
     * branch leaves all of them hidden.
     */
    private void updateLayoutVisibility(int mode) {

        singleKeyLayout.setVisibility(View.GONE);
        moveLayout.setVisibility(View.GONE);
        mouseLayout.setVisibility(View.GONE);
        viewLayout.setVisibility(View.GONE);

        if (mode == 1) {
            singleKeyLayout.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            moveLayout.setVisibility(View.VISIBLE);
        } else if (mode == 3
                || mode == 6
                || mode == 7) {
            mouseLayout.setVisibility(View.VISIBLE);
        } else if (mode == 8) {
            viewLayout.setVisibility(View.VISIBLE);
        }
    }
}
