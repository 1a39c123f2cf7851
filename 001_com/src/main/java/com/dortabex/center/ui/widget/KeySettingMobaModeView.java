/*
 * Edits the settings of key mode 17 by switching among several functions and the slider pairs each
 * one enables. Internal function codes are 1 cancel, 2 move, 4 visual field, 6 regular mouse and 7
 * quick mouse; setViewData turns stored MobaModeData into these codes and slider values, and
 * getViewData turns them back, folding 6 and 7 into stored function 3 plus a mouse type.
 * selectMode is the only place that enables sliders, marks the function icons and sends a radius
 * to the ItemStateView controller, so loads and clicks both go through it. A stop toggle and stop
 * key are saved with the move function only.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData.CopyNormalKey;
import com.dortabex.center.bean.KeyMappingData.MobaModeData;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.ui.gatt.KeyAlias;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;

public class KeySettingMobaModeView extends FrameLayout implements View.OnClickListener, KeyMappingView {

    private ImageView moveImage;
    private BubbleSeekBar moveRadiusSeekBar;
    private BubbleSeekBar moveSpeedSeekBar;
    private ImageView cancelImage;
    private ImageView mouseImage;
    private BubbleSeekBar mouseSeekBar;
    private BubbleSeekBar skillSeekBar;
    private ImageView visualFieldImage;
    private BubbleSeekBar visualFieldRadiusSeekBar;
    private BubbleSeekBar visualFieldSpeedSeekBar;
    private ImageView stopImage;
    /**
     * Stop key shown for the move function; null or empty means no key, which updateStopKeyView
     * shows as the hint text.
     */
    private String stopKeyName;
    private TextView noKeyHint;
    private View stopKeyLayout;
    private TextView stopKeyText;

    private ImageView mouseLayoutImage;
    private ImageView quickImage;

    /**
     * Stop toggle: 1 means on and shows the chosen icon; every other value counts as off.
     */
    private int stopMode;
    /**
     * Internal function code last passed to selectMode; it starts at 0, so the first selectMode
     * call returns early only if it is also passed 0.
     */
    private int currentFunction;
    /**
     * Receives updateState(true, radius) on each function change; the radius is 10 for cancel and
     * otherwise the progress of the first slider of the selected pair.
     */
    private ItemStateView controller;
    private MultiFunctionKey multiFunctionKey;
    CopyNormalKey copyNormalKey;
    private SingleKeySettingView.KeySettingListener keyInputCallback;

    private TextureVideoView videoView;

    @Override
    public void setData(MultiFunctionKey data) {
        this.multiFunctionKey = data;
        if (multiFunctionKey != null) {
            setViewData(data.getMobaModeData());
        }
    }

    @Override
    public void setDataByCopy(CopyNormalKey data) {
        this.copyNormalKey = data;
        if (copyNormalKey != null) {
            setViewData(copyNormalKey.getMobaModeData());
        }
    }

    @Override
    public MultiFunctionKey getData() {
        MultiFunctionKey result = new MultiFunctionKey();
        // The returned key is new, so fields of the key passed to setData are not carried over;
        // only the mode and the current view data are set.
        result.setKeyMode(17);
        result.setMobaModeData(getViewData());
        return result;
    }

    @Override
    public CopyNormalKey getDataByCopy() {
        CopyNormalKey result = new CopyNormalKey();
        result.setKeyMode(17);
        result.setMobaModeData(getViewData());
        return result;
    }

    @Override
    public void setViewVisible(boolean isVisible) {
        setVisibility(isVisible ? VISIBLE : GONE);
        // Each show restarts the video from the beginning; hiding only pauses it, and the next
        // show resets the position anyway.
        if (isVisible) {
            refreshView();
            videoView.seekTo(0); // 重新播放
            videoView.start();
        } else {
            videoView.pause(); // 暂停播放
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moba_mode_cancel:
                selectMode(1);
                break;
            case R.id.moba_mode_move:
                selectMode(2);
                break;
            // Each minus/add pair below steps its slider by one only while selectMode has enabled
            // it (getMove true), then clamps to the slider's range; e.g. with min 5 and progress
            // 5, minus gives 4, which is raised back to 5.
            case R.id.move_radius_seekbar_min:
                if (moveRadiusSeekBar.getMove()) {
                    int defValue = moveRadiusSeekBar.getProgress() - 1;
                    if (defValue < moveRadiusSeekBar.getMin()) {
                        defValue = (int) moveRadiusSeekBar.getMin();
                    } else if (defValue > moveRadiusSeekBar.getMax()) {
                        defValue = (int) moveRadiusSeekBar.getMax();
                    }
                    moveRadiusSeekBar.setProgress(defValue);
                }
                break;
            case R.id.move_radius_seekbar_add:
                if (moveRadiusSeekBar.getMove()) {
                    int defValue = moveRadiusSeekBar.getProgress() + 1;
                    if (defValue < moveRadiusSeekBar.getMin()) {
                        defValue = (int) moveRadiusSeekBar.getMin();
                    } else if (defValue > moveRadiusSeekBar.getMax()) {
                        defValue = (int) moveRadiusSeekBar.getMax();
                    }
                    moveRadiusSeekBar.setProgress(defValue);
                }
                break;
            case R.id.move_speed_seekbar_min:
                if (moveSpeedSeekBar.getMove()) {
                    int defValue = moveSpeedSeekBar.getProgress() - 1;
                    if (defValue < moveSpeedSeekBar.getMin()) {
                        defValue = (int) moveSpeedSeekBar.getMin();
                    } else if (defValue > moveSpeedSeekBar.getMax()) {
                        defValue = (int) moveSpeedSeekBar.getMax();
                    }
                    moveSpeedSeekBar.setProgress(defValue);
                }
                break;
            case R.id.move_speed_seekbar_add:
                if (moveSpeedSeekBar.getMove()) {
                    int defValue = moveSpeedSeekBar.getProgress() + 1;
                    if (defValue < moveSpeedSeekBar.getMin()) {
                        defValue = (int) moveSpeedSeekBar.getMin();
                    } else if (defValue > moveSpeedSeekBar.getMax()) {
                        defValue = (int) moveSpeedSeekBar.getMax();
                    }
                    moveSpeedSeekBar.setProgress(defValue);
                }
                break;
            case R.id.moba_mode_visual_field_movement:
                selectMode(4);
                break;
            case R.id.mouse_seekbar_min:
                if (mouseSeekBar.getMove()) {
                    int defValue = mouseSeekBar.getProgress() - 1;
                    if (defValue < mouseSeekBar.getMin()) {
                        defValue = (int) mouseSeekBar.getMin();
                    } else if (defValue > mouseSeekBar.getMax()) {
                        defValue = (int) mouseSeekBar.getMax();
                    }
                    mouseSeekBar.setProgress(defValue);
                }
                break;
            case R.id.mouse_seekbar_add:
                if (mouseSeekBar.getMove()) {
                    int defValue = mouseSeekBar.getProgress() + 1;
                    if (defValue < mouseSeekBar.getMin()) {
                        defValue = (int) mouseSeekBar.getMin();
                    } else if (defValue > mouseSeekBar.getMax()) {
                        defValue = (int) mouseSeekBar.getMax();
                    }
                    mouseSeekBar.setProgress(defValue);
                }
                break;
            case R.id.skill_seekbar_min:
                if (skillSeekBar.getMove()) {
                    int defValue = skillSeekBar.getProgress() - 1;
                    if (defValue < skillSeekBar.getMin()) {
                        defValue = (int) skillSeekBar.getMin();
                    } else if (defValue > skillSeekBar.getMax()) {
                        defValue = (int) skillSeekBar.getMax();
                    }
                    skillSeekBar.setProgress(defValue);
                }
                break;
            case R.id.skill_seekbar_add:
                if (skillSeekBar.getMove()) {
                    int defValue = skillSeekBar.getProgress() + 1;
                    if (defValue < skillSeekBar.getMin()) {
                        defValue = (int) skillSeekBar.getMin();
                    } else if (defValue > skillSeekBar.getMax()) {
                        defValue = (int) skillSeekBar.getMax();
                    }
                    skillSeekBar.setProgress(defValue);
                }
                break;
            case R.id.visual_field_movement_radius_seekbar_min:
                if (visualFieldRadiusSeekBar.getMove()) {
                    int defValue = visualFieldRadiusSeekBar.getProgress() - 1;
                    if (defValue < visualFieldRadiusSeekBar.getMin()) {
                        defValue = (int) visualFieldRadiusSeekBar.getMin();
                    } else if (defValue > visualFieldRadiusSeekBar.getMax()) {
                        defValue = (int) visualFieldRadiusSeekBar.getMax();
                    }
                    visualFieldRadiusSeekBar.setProgress(defValue);
                }
                break;
            case R.id.visual_field_movement_radius_seekbar_add:
                if (visualFieldRadiusSeekBar.getMove()) {
                    int defValue = visualFieldRadiusSeekBar.getProgress() + 1;
                    if (defValue < visualFieldRadiusSeekBar.getMin()) {
                        defValue = (int) visualFieldRadiusSeekBar.getMin();
                    } else if (defValue > visualFieldRadiusSeekBar.getMax()) {
                        defValue = (int) visualFieldRadiusSeekBar.getMax();
                    }
                    visualFieldRadiusSeekBar.setProgress(defValue);
                }
                break;
            case R.id.visual_field_movement_speed_seekbar_min:
                if (visualFieldSpeedSeekBar.getMove()) {
                    int defValue = visualFieldSpeedSeekBar.getProgress() - 1;
                    if (defValue < visualFieldSpeedSeekBar.getMin()) {
                        defValue = (int) visualFieldSpeedSeekBar.getMin();
                    } else if (defValue > visualFieldSpeedSeekBar.getMax()) {
                        defValue = (int) visualFieldSpeedSeekBar.getMax();
                    }
                    visualFieldSpeedSeekBar.setProgress(defValue);
                }
                break;
            case R.id.visual_field_movement_speed_seekbar_add:
                if (visualFieldSpeedSeekBar.getMove()) {
                    int defValue = visualFieldSpeedSeekBar.getProgress() + 1;
                    if (defValue < visualFieldSpeedSeekBar.getMin()) {
                        defValue = (int) visualFieldSpeedSeekBar.getMin();
                    } else if (defValue > visualFieldSpeedSeekBar.getMax()) {
                        defValue = (int) visualFieldSpeedSeekBar.getMax();
                    }
                    visualFieldSpeedSeekBar.setProgress(defValue);
                }
                break;
            case R.id.moba_stop_img:
            case R.id.moba_stop_text:
                // Toggles between on (1) and off (0); any other stored value counts as off and
                // turns on.
                if (stopMode == 1) {
                    selectStopMode(0);
                } else {
                    selectStopMode(1);
                }
                break;
            case R.id.delect_stop_key_img:
                // Removes the stop key without changing stopMode; the view update matches the
                // empty case of updateStopKeyView.
                stopKeyName = null;
                noKeyHint.setVisibility(VISIBLE);
                stopKeyLayout.setVisibility(GONE);
                stopKeyText.setText("");
                break;
            case R.id.stop_key_bt:
                startKeyInput();
                break;
            // Both ids select regular mouse (6); quick_layout below selects quick mouse (7).
            case R.id.moba_mouse_layout:
            case R.id.routine_layout:
                selectMode(6);
                break;
            case R.id.quick_layout:
                selectMode(7);
                break;
        }
    }

    public void refreshView() {

    }

    // 模式：1 取消, 2 移动, 4 视野移动, 6 常规鼠标, 7 快捷鼠标
    private void selectMode(int mode) {
        // Returning on an unchanged code skips the slider, icon and controller updates; switching
        // between 6 and 7 still runs because the codes differ.
        if (currentFunction == mode) {
            return;
        }

        // Icon to mark as chosen once all main icons are reset below; every branch assigns it.
        ImageView mode1 = null;
        if (mode == 1) {
            mode1 = cancelImage;
            moveRadiusSeekBar.setMoveAndBg(false);
            moveSpeedSeekBar.setMoveAndBg(false);
            mouseSeekBar.setMoveAndBg(false);
            skillSeekBar.setMoveAndBg(false);
            visualFieldRadiusSeekBar.setMoveAndBg(false);
            visualFieldSpeedSeekBar.setMoveAndBg(false);
            controller.updateState(true, 10);
        } else if (mode == 2) {
            mode1 = moveImage;
            moveRadiusSeekBar.setMoveAndBg(true);
            moveSpeedSeekBar.setMoveAndBg(true);
            mouseSeekBar.setMoveAndBg(false);
            skillSeekBar.setMoveAndBg(false);
            visualFieldRadiusSeekBar.setMoveAndBg(false);
            visualFieldSpeedSeekBar.setMoveAndBg(false);
            controller.updateState(true, moveRadiusSeekBar.getProgress());
        } else if (mode == 6 || mode == 7) {
            mode1 = mouseImage;
            moveRadiusSeekBar.setMoveAndBg(false);
            moveSpeedSeekBar.setMoveAndBg(false);
            mouseSeekBar.setMoveAndBg(true);
            skillSeekBar.setMoveAndBg(true);
            visualFieldRadiusSeekBar.setMoveAndBg(false);
            visualFieldSpeedSeekBar.setMoveAndBg(false);
            if (mode == 6) {
                mouseLayoutImage.setImageResource(R.mipmap.chosen);
                quickImage.setImageResource(R.mipmap.choose);
            } else {
                mouseLayoutImage.setImageResource(R.mipmap.choose);
                quickImage.setImageResource(R.mipmap.chosen);
            }
            controller.updateState(true, mouseSeekBar.getProgress());
        } else if (mode == 4) {
            mode1 = visualFieldImage;
            visualFieldRadiusSeekBar.setMoveAndBg(true);
            visualFieldSpeedSeekBar.setMoveAndBg(true);
            moveRadiusSeekBar.setMoveAndBg(false);
            moveSpeedSeekBar.setMoveAndBg(false);
            mouseSeekBar.setMoveAndBg(false);
            skillSeekBar.setMoveAndBg(false);
            controller.updateState(true, visualFieldRadiusSeekBar.getProgress());
        } else {
            mode1 = cancelImage;
            moveRadiusSeekBar.setMoveAndBg(false);
            moveSpeedSeekBar.setMoveAndBg(false);
            mouseSeekBar.setMoveAndBg(false);
            skillSeekBar.setMoveAndBg(false);
            visualFieldRadiusSeekBar.setMoveAndBg(false);
            visualFieldSpeedSeekBar.setMoveAndBg(false);
            controller.updateState(true, 10);
        }
        currentFunction = mode;
        // Leaving the mouse functions clears both sub-option icons; within them the branch above
        // has already set the icons.
        if (mode != 6 && mode != 7) {
            mouseLayoutImage.setImageResource(R.mipmap.choose);
            quickImage.setImageResource(R.mipmap.choose);
        }
        // All four main icons are reset and then only the chosen one is marked, so exactly one
        // shows as chosen.
        mouseImage.setImageResource(R.mipmap.choose);
        moveImage.setImageResource(R.mipmap.choose);
        cancelImage.setImageResource(R.mipmap.choose);
        visualFieldImage.setImageResource(R.mipmap.choose);
        mode1.setImageResource(R.mipmap.chosen);
    }

    private void selectStopMode(int mode) {
        // Skips repeated icon updates; since stopMode starts at 0, loading a stop value of 0
        // changes nothing on screen.
        if (stopMode == mode) {
            return;
        }
        if (mode == 1) {
            stopImage.setImageResource(R.mipmap.chosen);
        } else {
            stopImage.setImageResource(R.mipmap.choose);
        }
        stopMode = mode;
    }

    private void startKeyInput() {
        // Opens the floating single-key prompt with the press-keyboard text and keyInputCallback;
        // this method does not change stopKeyName itself.
        FloatWindowManager.getInstance().showSingleKeySetting(keyInputCallback, getResources().getString(R.string.press_keyboard));
    }

    /**
     * Slider values are set before selectMode, so when the function changes, the radius sent to
     * the controller is the loaded one; e.g. function 2 with move radius 30 sends
     * updateState(true, 30).
     */
    private void setViewData(MobaModeData data) {
        if (data == null) {
            return;
        }
        // Stored functions 1, 2 and 4 map to the same internal codes; 3 is split below by mouse
        // type.
        int mobaMode = data.getKeyFunction();
        if (data.getKeyFunction() == 3) {
            // Mouse type 2 maps to quick mouse (7); any other value, including 0 or 1, maps to
            // regular mouse (6).
            mobaMode = data.getMobaMouseType() == 2 ? 7 : 6;
            mouseSeekBar.setProgress(data.getMouseRadius());
            skillSeekBar.setProgress(data.getSkillScope());
        } else if (data.getKeyFunction() == 2) {
            moveRadiusSeekBar.setProgress(data.getMoveRadius());
            moveSpeedSeekBar.setProgress(data.getMoveSpeed());
            // The stop key is loaded only when stop is on and a key name is present. A name found
            // in KeyAlias.hidCodeToName is replaced by its mapped value.
            stopKeyName = null;
            if (data.getMoveStop() == 1 && !TextUtils.isEmpty(data.getMoveStopKey())) {
                stopKeyName = data.getMoveStopKey();
                String map = KeyAlias.hidCodeToName.get(stopKeyName);
                if (!TextUtils.isEmpty(map)) {
                    stopKeyName = map;
                }
            }
            // Only the move function refreshes the stop key row; loading other functions leaves
            // the previous stop key in place.
            updateStopKeyView();
        } else if (data.getKeyFunction() == 4) {
            visualFieldRadiusSeekBar.setProgress(data.getViewScope());
            visualFieldSpeedSeekBar.setProgress(data.getViewMoveSpeed());
        }
        selectMode(mobaMode);
        // Applied whatever the loaded function is, so the stop icon always follows the stored
        // value.
        selectStopMode(data.getMoveStop());
    }

    private void updateStopKeyView() {
        // A null or empty name shows the hint and hides the key row; otherwise the row shows the
        // name.
        if (TextUtils.isEmpty(stopKeyName)) {
            noKeyHint.setVisibility(VISIBLE);
            stopKeyLayout.setVisibility(GONE);
        } else {
            noKeyHint.setVisibility(GONE);
            stopKeyLayout.setVisibility(VISIBLE);
            stopKeyText.setText(stopKeyName + "");
        }
    }

    /**
     * Writes only the fields of the current function; e.g. quick mouse (7) gives key function 3
     * with mouse type 2, and regular mouse (6) gives type 1, so a loaded type other than 2 is
     * saved back as 1.
     */
    private MobaModeData getViewData() {
        MobaModeData data = new MobaModeData();
        data.setKeyFunction(currentFunction);
        if (currentFunction == 6 || currentFunction == 7) {
            data.setKeyFunction(3);
            data.setMouseRadius(mouseSeekBar.getProgress());
            data.setSkillScope(skillSeekBar.getProgress());
            data.setMobaMouseType(currentFunction == 7 ? 2 : 1);
        } else if (currentFunction == 2) {
            data.setMoveRadius(moveRadiusSeekBar.getProgress());
            data.setMoveSpeed(moveSpeedSeekBar.getProgress());
            // Stop mode and key are saved only for move; stopKeyName may be null when no key is
            // set.
            data.setMoveStop(stopMode);
            data.setMoveStopKey(stopKeyName);
        } else if (data.getKeyFunction() == 4) {
            data.setViewScope(visualFieldRadiusSeekBar.getProgress());
            data.setViewMoveSpeed(visualFieldSpeedSeekBar.getProgress());
        }
        return data;
    }

    protected KeySettingMobaModeView(Context context) {
        super(context);
    }

}
