/*
 * Lets the user set up one key's MOBA mode: cancel, move, view movement, or a routine or quick
 * mouse mode, each with its own pair of sliders, plus an optional stop key for move mode. setData
 * or setDataByCopy loads a stored MobaModeData through setViewData into the sliders, the mode and
 * the stop state. getData and getDataByCopy build it back through getViewData. Stored function 3
 * expands to mode 6 or 7 on load and folds back to 3 on save. The mode field, stopState and
 * stopKey are the state these paths share. Mode changes and slider moves report a value to the
 * ItemStateView callback, and the stop key is picked through a floating key window whose events
 * come back into handleKeyResult.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.gatt.KeyAlias;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.widget.SingleKeySettingView;
import com.dortabex.center.ui.widget.TextureVideoView;
import com.dortabex.center.ui.widget.KeyMappingView;
import com.dortabex.center.ui.widget.ItemStateView;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.VideoPlayerHelper;
import com.dortabex.center.utils.BluetoothDeviceUtils;

/**
 * Built by code with a callback and the configured key's name. It serves both the MultiFunctionKey
 * and the CopyNormalKey paths of KeyMappingView.
 */
public class NewKeySettingMobaModeView extends FrameLayout implements View.OnClickListener, KeyMappingView {


    /**
     * Radio-style indicators. selectMode sets each of them to the choose mipmap and then marks the
     * active one with the chosen mipmap.
     */
    private ImageView mouseImage, moveImage, cancelImage, stopImage, visualFieldImage;

    private TextView moveRadiusText, mouseSeekBarText, moveSpeedText, skillSeekBarText, visualRadiusText, visualSpeedText;

    /**
     * Only the sliders of the current mode are enabled, through setMoveAndBg(true) in selectMode.
     * stepProgress leaves disabled sliders alone because it checks getMove first.
     */
    private BubbleSeekBar moveRadiusSeekBar, mouseSeekBar, moveSpeedSeekBar, skillSeekBar, visualRadiusSeekBar, visualSpeedSeekBar;

    /**
     * These two rows pick mode 6 (routine) or mode 7 (quick) inside the mouse option, and their
     * images show which one is active.
     */
    private LinearLayout routineLayout, quickLayout;
    private ImageView routineImage, quickImage;

    //视频
    private TextureVideoView videoView;

    /*
     * 1:  取消
     * 2:  移动
     * 4:  视野移动
     * 6:  常规
     * 7:  快速
     * */

    private int mode;


    /**
     * Either 0 or 1 and starts at 0. Tapping the stop image or text toggles it, and getViewData
     * writes it as moveStop only in mode 2.
     */
    private int stopState;
    private View cancelLayout, moveLayout, mouseLayout, moveStopLayout;
    private ItemStateView callback;
    private TextView stopKeyButton;
    /**
     * Display name of the chosen stop key; null or empty means none. getViewData writes it as
     * moveStopKey in mode 2.
     */
    private String stopKey;
    /**
     * The key being configured. isMouseKey reads it, and handleKeyResult calls keyName.equals, so
     * it has to be non-null whenever the picker reports a key press.
     */
    private String keyName;
    private TextView stopKeyText;
    private View stopKeyLayout;
    /**
     * Whichever key was loaded last. setViewData(int) reloads from it and checks multiFunctionKey
     * before copyNormalKey.
     */
    private KeyMappingData.MultiFunctionKey multiFunctionKey;
    KeyMappingData.CopyNormalKey copyNormalKey;

    /**
     * Passed to the floating key picker. Each key event goes to handleKeyResult, and closing the
     * picker hides its window.
     */
    private SingleKeySettingView.KeySettingListener keyPickerListener = new SingleKeySettingView.KeySettingListener() {
        @Override
        public String getKeyName(int keycode, int state) {
            return handleKeyResult(keycode, state);
        }

        @Override
        public void onClose() {
            hideKeyPicker();
        }
    };

    /**
     * initViews has to run before initListeners, because the listeners and the closing
     * selectMode(1) use the views found there. The callback is assigned first because selectMode
     * calls updateState on it.
     */
    public NewKeySettingMobaModeView(Context context, ItemStateView callback, String keyName) {
        super(context);
        this.callback = callback;
        this.keyName = keyName;
        initViews();
        initListeners();
    }

    private void initViews() {
        // Inflates with this view as the parent, so the layout's children become children of this
        // FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.new_key_setting_moba_mode_view, this);
        videoView = (TextureVideoView) ViewFinder.findView(this, R.id.moba_mode_video);
        cancelLayout = ViewFinder.findViewWithClick(this, R.id.moba_mode_cancel, this);
        // The move option is wired only for the left or right mouse key. For any other key
        // moveLayout stays null, which is why later code checks it before use.
        if (isMouseKey()) {
            ViewFinder.findViewWithClick(this, R.id.moba_mode_move, this);
            moveLayout = findViewById(R.id.moba_mode_move_layout);
        }

        ViewFinder.findViewWithClick(this, R.id.moba_mouse_layout, this);
        mouseLayout = findViewById(R.id.moba_mode_mouse_layout);

        cancelImage = (ImageView) ViewFinder.findView(this, R.id.moba_mode_cancel_img);
        moveImage = (ImageView) ViewFinder.findView(this, R.id.moba_mode_move_img);
        mouseImage = (ImageView) ViewFinder.findView(this, R.id.moba_mouse_img);
        ViewFinder.findViewWithClick(this, R.id.moba_stop_layout, this);
        stopImage = (ImageView) ViewFinder.findViewWithClick(this, R.id.moba_stop_img, this);
        ViewFinder.findViewWithClick(this, R.id.moba_stop_text, this);
        ViewFinder.findViewWithClick(this, R.id.moba_mode_visual_field_movement, this);
        visualFieldImage = (ImageView) ViewFinder.findView(this, R.id.moba_mode_visual_field_movement_img);

        moveRadiusText = (TextView) ViewFinder.findView(this, R.id.move_radius_tv);
        mouseSeekBarText = (TextView) ViewFinder.findView(this, R.id.mouse_seekbar_tv);
        moveSpeedText = (TextView) ViewFinder.findView(this, R.id.move_speed_tv);
        skillSeekBarText = (TextView) ViewFinder.findView(this, R.id.skill_seekbar_tv);
        moveRadiusSeekBar = (BubbleSeekBar) ViewFinder.findView(this, R.id.move_radius_seekbar);
        mouseSeekBar = (BubbleSeekBar) ViewFinder.findView(this, R.id.mouse_seekbar);
        moveSpeedSeekBar = (BubbleSeekBar) ViewFinder.findView(this, R.id.move_speed_seekbar);
        skillSeekBar = (BubbleSeekBar) ViewFinder.findView(this, R.id.skill_seekbar);

        routineLayout = (LinearLayout) ViewFinder.findViewWithClick(this, R.id.routine_layout, this);
        quickLayout = (LinearLayout) ViewFinder.findViewWithClick(this, R.id.quick_layout, this);
        routineImage = (ImageView) ViewFinder.findView(this, R.id.routine_img);
        quickImage = (ImageView) ViewFinder.findView(this, R.id.quick_img);

        visualRadiusText = (TextView) ViewFinder.findView(this, R.id.visual_field_movement_radius_tv);
        visualRadiusSeekBar = (BubbleSeekBar) ViewFinder.findView(this, R.id.visual_field_movement_radius_seekbar);
        visualSpeedText = (TextView) ViewFinder.findView(this, R.id.visual_field_movement_speed_tv);
        visualSpeedSeekBar = (BubbleSeekBar) ViewFinder.findView(this, R.id.visual_field_movement_speed_seekbar);

        moveStopLayout = ViewFinder.findView(this, R.id.moba_mode_stop_layout);
        // On E2 devices the move-stop row is shown, but only when the move row exists and is
        // already visible at inflate time.
        if (BluetoothDeviceUtils.isE2()) {
            if (moveLayout != null && moveLayout.getVisibility() == VISIBLE) {
                moveStopLayout.setVisibility(VISIBLE);
            }
        }
        stopKeyButton = (TextView) ViewFinder.findViewWithClick(this, R.id.stop_key_bt, this);
        stopKeyLayout = ViewFinder.findView(this, R.id.stop_key_layout);
        stopKeyText = (TextView) ViewFinder.findView(this, R.id.tv_stop_key);
        ViewFinder.findViewWithClick(this, R.id.delect_stop_key_img, this);


        // Each minus or add button moves its slider by one step through stepProgress.
        ViewFinder.findViewWithClick(this, R.id.move_radius_seekbar_min, this);
        ViewFinder.findViewWithClick(this, R.id.move_radius_seekbar_add, this);
        ViewFinder.findViewWithClick(this, R.id.move_speed_seekbar_min, this);
        ViewFinder.findViewWithClick(this, R.id.move_speed_seekbar_add, this);

        ViewFinder.findViewWithClick(this, R.id.mouse_seekbar_min, this);
        ViewFinder.findViewWithClick(this, R.id.mouse_seekbar_add, this);
        ViewFinder.findViewWithClick(this, R.id.skill_seekbar_min, this);
        ViewFinder.findViewWithClick(this, R.id.skill_seekbar_add, this);

        ViewFinder.findViewWithClick(this, R.id.visual_field_movement_radius_seekbar_min, this);
        ViewFinder.findViewWithClick(this, R.id.visual_field_movement_radius_seekbar_add, this);
        ViewFinder.findViewWithClick(this, R.id.visual_field_movement_speed_seekbar_min, this);
        ViewFinder.findViewWithClick(this, R.id.visual_field_movement_speed_seekbar_add, this);

    }

    private void initListeners() {
        // onVisible has an empty body, so this call changes nothing.
        onVisible();
        VideoPlayerHelper videoPlayerHelper = new VideoPlayerHelper();
        // Starts the demo video in the embedded TextureVideoView; setViewVisible later restarts or
        // pauses it.
        videoPlayerHelper.playVideo(videoView, "Click_Keyboard.mp4");

        // Move radius reports to the callback only in mode 2. The mouse slider below reports in
        // every mode except 2, and the view radius slider reports only in mode 4.
        moveRadiusSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                moveRadiusText.setText(i + "");
                if (mode == 2) {
                    callback.updateState(true, i);
                }

            }

            @Override
            public void onProgressActionUp(int i, float v) {

            }

            @Override
            public void onProgressFinally(int i, float v) {

            }
        });
        mouseSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                mouseSeekBarText.setText(i + "");
                if (mode != 2) {
                    callback.updateState(true, i);
                }
            }

            @Override
            public void onProgressActionUp(int i, float v) {

            }

            @Override
            public void onProgressFinally(int i, float v) {

            }
        });
        // Move speed and skill only refresh their labels and never call the callback.
        moveSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                moveSpeedText.setText(i + "");
            }

            @Override
            public void onProgressActionUp(int i, float v) {

            }

            @Override
            public void onProgressFinally(int i, float v) {

            }
        });
        skillSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                skillSeekBarText.setText(i + "");
            }

            @Override
            public void onProgressActionUp(int i, float v) {

            }

            @Override
            public void onProgressFinally(int i, float v) {

            }
        });
        visualRadiusSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                visualRadiusText.setText(i + "");
                if (mode == 4) {
                    callback.updateState(true, i);
                }

            }

            @Override
            public void onProgressActionUp(int i, float v) {

            }

            @Override
            public void onProgressFinally(int i, float v) {

            }
        });
        visualSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {
                visualSpeedText.setText(i + "");
            }

            @Override
            public void onProgressActionUp(int i, float v) {

            }

            @Override
            public void onProgressFinally(int i, float v) {

            }
        });
        // Default positions for the move and mouse sliders. The two view-movement sliders get no
        // default here. Bubbles are hidden on all six sliders.
        moveRadiusSeekBar.setProgress(80f);
        mouseSeekBar.setProgress(80f);
        moveSpeedSeekBar.setProgress(40f);
        skillSeekBar.setProgress(40f);
        moveRadiusSeekBar.setIsShowBubbleView(false);
        mouseSeekBar.setIsShowBubbleView(false);
        moveSpeedSeekBar.setIsShowBubbleView(false);
        skillSeekBar.setIsShowBubbleView(false);
        visualRadiusSeekBar.setIsShowBubbleView(false);
        visualSpeedSeekBar.setIsShowBubbleView(false);
        // mode is still 0 at this point, so selecting mode 1 goes through. It disables every
        // slider, marks the cancel image and reports 10 to the callback.
        selectMode(1);
    }


    @Override
    public void setData(KeyMappingData.MultiFunctionKey key) {
        multiFunctionKey = key;
        if (key == null) return;
        setViewData(key.getMobaModeData());
        KeyMappingData.MobaModeData mobaModeData = key.getMobaModeData();
        if (mobaModeData != null) {
            int keyFunction = mobaModeData.getKeyFunction();
            updateVisibility(keyFunction);
        }
    }

    @Override
    public void setDataByCopy(KeyMappingData.CopyNormalKey copyKey) {
        copyNormalKey = copyKey;
        if (copyNormalKey == null) return;
        setViewData(copyNormalKey.getMobaModeData());
        KeyMappingData.MobaModeData mobaModeData = copyNormalKey.getMobaModeData();
        if (mobaModeData != null) {
            int keyFunction = mobaModeData.getKeyFunction();
            updateVisibility(keyFunction);
        }
    }

    @Override
    public KeyMappingData.MultiFunctionKey getData() {
        // Builds a new object on each call, with key mode fixed at 17 and the MOBA payload taken
        // from the current UI.
        KeyMappingData.MultiFunctionKey key = new KeyMappingData.MultiFunctionKey();
        key.setKeyMode(17);
        key.setMobaModeData(getViewData());
        return key;
    }

    @Override
    public KeyMappingData.CopyNormalKey getDataByCopy() {
        // The copy counterpart of getData, with the same fixed key mode 17 and the same payload.
        KeyMappingData.CopyNormalKey key = new KeyMappingData.CopyNormalKey();
        key.setKeyMode(17);
        key.setMobaModeData(getViewData());
        return key;
    }

    @Override
    public void setViewVisible(boolean visibility) {
        setVisibility(visibility ? VISIBLE : GONE);
        if (visibility) {
            onVisible();
            videoView.seekTo(0);
            videoView.start();
        } else {
            videoView.pause();
        }

    }

    @Override
    public void clear() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.moba_mode_cancel:
                selectMode(1);
                break;
            case R.id.moba_mode_move:
                selectMode(2);
                break;
            case R.id.moba_mouse_layout:
                selectMode(6);
                break;
            case R.id.moba_mode_visual_field_movement:
                selectMode(4);
                break;
            // The stop image and the stop text share one toggle that flips stopState between 0 and
            // 1.
            case R.id.moba_stop_text:
            case R.id.moba_stop_img:
                if (stopState == 1) {
                    setStopState(0);
                } else {
                    setStopState(1);
                }
                break;
            case R.id.stop_key_bt:
                openKeyPicker();
                break;
            // Removing the stop key clears it and shows the add button again. getViewData then
            // writes a null stop key in mode 2.
            case R.id.delect_stop_key_img:
                stopKey = null;
                stopKeyButton.setVisibility(VISIBLE);
                stopKeyLayout.setVisibility(GONE);
                stopKeyText.setText("");
                break;
            case R.id.move_radius_seekbar_add:
                stepProgress(moveRadiusSeekBar, 1);
                break;
            case R.id.move_radius_seekbar_min:
                stepProgress(moveRadiusSeekBar, -1);
                break;
            case R.id.move_speed_seekbar_add:
                stepProgress(moveSpeedSeekBar, 1);
                break;
            case R.id.move_speed_seekbar_min:
                stepProgress(moveSpeedSeekBar, -1);
                break;
            case R.id.mouse_seekbar_add:
                stepProgress(mouseSeekBar, 1);
                break;
            case R.id.mouse_seekbar_min:
                stepProgress(mouseSeekBar, -1);
                break;
            case R.id.skill_seekbar_add:
                stepProgress(skillSeekBar, 1);
                break;
            case R.id.skill_seekbar_min:
                stepProgress(skillSeekBar, -1);
                break;
            // One case serves both rows. The clicked id decides between routine (6) and quick (7).
            case R.id.routine_layout:
            case R.id.quick_layout:
                selectMode(view.getId() == R.id.routine_layout ? 6 : 7);
                break;

            case R.id.visual_field_movement_radius_seekbar_add:
                stepProgress(visualRadiusSeekBar, 1);
                break;
            case R.id.visual_field_movement_radius_seekbar_min:
                stepProgress(visualRadiusSeekBar, -1);
                break;
            case R.id.visual_field_movement_speed_seekbar_add:
                stepProgress(visualSpeedSeekBar, 1);
                break;
            case R.id.visual_field_movement_speed_seekbar_min:
                stepProgress(visualSpeedSeekBar, -1);
                break;
        }
    }

    // Moves the bar by the given step, clamped to its range
    private void stepProgress(BubbleSeekBar seekBar, int step) {
        // Only acts when the slider is enabled for the current mode. The value is clamped to the
        // slider's min and max; for example progress 100 with max 100 and step +1 gives 101, which
        // is above max and is set back to 100.
        if (seekBar.getMove()) {
            int progress = seekBar.getProgress() + step;
            float value = progress;
            if (value < seekBar.getMin()) {
                progress = (int) seekBar.getMin();
            } else if (value > seekBar.getMax()) {
                progress = (int) seekBar.getMax();
            }
            seekBar.setProgress(progress);
        }
    }


    /**
     * 1:  取消
     * 2:  移动
     * 4:  视野移动
     * 6:  常规
     * 7:  快速
     */

    private void selectMode(int mode) {
        // Selecting the current mode again does nothing, so the callback is not called twice.
        // Modes 6 and 7 enable mouse and skill and report mouse radius. Mode 2 enables the move
        // pair and reports move radius. Mode 4 enables the view pair and reports view radius. Any
        // other value disables every slider and reports 10.
        if (this.mode == mode) return;
        // Kept as the cancel image for any mode outside 2, 4, 6 and 7, so such values mark cancel
        // as chosen.
        ImageView image = this.cancelImage;
        if (mode == 6) {
            //常规
            image = this.mouseImage;
            moveRadiusSeekBar.setMoveAndBg(false);
            moveSpeedSeekBar.setMoveAndBg(false);
            mouseSeekBar.setMoveAndBg(true);
            skillSeekBar.setMoveAndBg(true);
            visualRadiusSeekBar.setMoveAndBg(false);
            visualSpeedSeekBar.setMoveAndBg(false);
            routineImage.setImageResource(R.mipmap.chosen);
            quickImage.setImageResource(R.mipmap.choose);
            callback.updateState(true, mouseSeekBar.getProgress());
        } else if (mode == 7) {
            //快速
            image = this.mouseImage;
            moveRadiusSeekBar.setMoveAndBg(false);
            moveSpeedSeekBar.setMoveAndBg(false);
            mouseSeekBar.setMoveAndBg(true);
            skillSeekBar.setMoveAndBg(true);
            visualRadiusSeekBar.setMoveAndBg(false);
            visualSpeedSeekBar.setMoveAndBg(false);
            routineImage.setImageResource(R.mipmap.choose);
            quickImage.setImageResource(R.mipmap.chosen);
            callback.updateState(true, mouseSeekBar.getProgress());
        } else if (mode == 2) {
            //移动
            image = this.moveImage;
            moveRadiusSeekBar.setMoveAndBg(true);
            moveSpeedSeekBar.setMoveAndBg(true);
            mouseSeekBar.setMoveAndBg(false);
            skillSeekBar.setMoveAndBg(false);
            visualRadiusSeekBar.setMoveAndBg(false);
            visualSpeedSeekBar.setMoveAndBg(false);
            callback.updateState(true, moveRadiusSeekBar.getProgress());

        } else if (mode == 4) {
            //视野移动
            image = this.visualFieldImage;
            visualRadiusSeekBar.setMoveAndBg(true);
            visualSpeedSeekBar.setMoveAndBg(true);
            moveRadiusSeekBar.setMoveAndBg(false);
            moveSpeedSeekBar.setMoveAndBg(false);
            mouseSeekBar.setMoveAndBg(false);
            skillSeekBar.setMoveAndBg(false);
            callback.updateState(true, visualRadiusSeekBar.getProgress());
        } else {
            //取消
            moveRadiusSeekBar.setMoveAndBg(false);
            moveSpeedSeekBar.setMoveAndBg(false);
            mouseSeekBar.setMoveAndBg(false);
            skillSeekBar.setMoveAndBg(false);
            visualRadiusSeekBar.setMoveAndBg(false);
            visualSpeedSeekBar.setMoveAndBg(false);
            callback.updateState(true, 10);
        }
        this.mode = mode;
        // The routine and quick marks are cleared here only outside modes 6 and 7, because those
        // two branches already set them.
        if (mode != 6 && mode != 7) {
            routineImage.setImageResource(R.mipmap.choose);
            quickImage.setImageResource(R.mipmap.choose);
        }
        // All four main indicators are reset before the chosen one is marked. Modes 6 and 7 both
        // mark the mouse image.
        mouseImage.setImageResource(R.mipmap.choose);
        moveImage.setImageResource(R.mipmap.choose);
        cancelImage.setImageResource(R.mipmap.choose);
        visualFieldImage.setImageResource(R.mipmap.choose);
        image.setImageResource(R.mipmap.chosen);
    }

    private void setStopState(int state) {
        // Setting the same state again is ignored. Because stopState starts at 0, loading a stored
        // moveStop of 0 leaves the image unchanged.
        if (this.stopState == state) return;
        if (state == 1) {
            stopImage.setImageResource(R.mipmap.chosen);
        } else {
            stopImage.setImageResource(R.mipmap.choose);
        }
        this.stopState = state;
    }

    private void openKeyPicker() {
        // Opens the floating single-key window with the press-keyboard prompt. Its events come
        // back through keyPickerListener.
        FloatWindowManager.getInstance().showSingleKeySetting(keyPickerListener, getResources().getString(R.string.press_keyboard));
    }

    private void hideKeyPicker() {
        FloatWindowManager.getInstance().hideSingleKeySetting();
    }

    /**
     * Keycode 108 closes the picker and returns null. On key down, keycode 9005 is ignored and any
     * other code is looked up in KeyAlias.keyNames. A name equal to keyName shows a tip and the
     * add button, and leaves stopKey as it was. Any other name, including a null lookup result,
     * becomes stopKey and is returned. On key up the view is refreshed and the picker closes.
     * Every path except an accepted key down returns null.
     */
    private String handleKeyResult(int keycode, int state) {
        if (keycode == 108) {
            hideKeyPicker();
            return null;
        }
        LogUtils2.logDebug("keycode===log : " + keycode);
        if (state == MotionEvent.ACTION_DOWN) {
            if (keycode != 9005) {
                String key = KeyAlias.keyNames.get(keycode);
                if (keyName.equals(key)) {
                    stopKeyButton.setVisibility(VISIBLE);
                    stopKeyLayout.setVisibility(GONE);
                    FloatWindowManager.getInstance().showHandleTips("停止按键不能与功能键相同！");
                } else {
                    stopKey = key;
                    refreshStopKeyView();
                    return key;
                }
            }
        } else if (state == MotionEvent.ACTION_UP) {
            refreshStopKeyView();
            hideKeyPicker();
        }
        return null;
    }

    private void setViewData(KeyMappingData.MobaModeData data) {
        // A null value is ignored. Function 3 becomes mode 7 when the mouse type is 2 and mode 6
        // otherwise, and it loads the mouse radius and skill scope. Function 2 loads move values
        // and the stop key, and function 4 loads view values. The mode and stop state are then
        // applied for every function.
        if (data == null) return;
        int keyFunction = data.getKeyFunction();
        if (data.getKeyFunction() == 3) {
            keyFunction = (data.getMobaMouseType() == 2) ? 7 : 6;
            mouseSeekBar.setProgress(data.getMouseRadius());
            skillSeekBar.setProgress(data.getSkillScope());
        } else if (data.getKeyFunction() == 2) {
            moveRadiusSeekBar.setProgress(data.getMoveRadius());
            moveSpeedSeekBar.setProgress(data.getMoveSpeed());
            // The stop key is kept only when move-stop is 1 and a key name is present. If
            // KeyAlias.hidCodeToName has an entry for it, that entry replaces the stored name; if not, the
            // stored name is kept.
            stopKey = null;
            if (data.getMoveStop() == 1 && !TextUtils.isEmpty(data.getMoveStopKey())) {
                stopKey = data.getMoveStopKey();
                String keyValue = KeyAlias.hidCodeToName.get(stopKey);
                if (!TextUtils.isEmpty(keyValue))
                    stopKey = keyValue;
            }
            refreshStopKeyView();
        } else if (data.getKeyFunction() == 4) {
            visualRadiusSeekBar.setProgress(data.getViewScope());
            visualSpeedSeekBar.setProgress(data.getViewMoveSpeed());
        }
        // Called after the sliders are set, so the value selectMode reports to the callback is the
        // one just loaded.
        selectMode(keyFunction);
        setStopState(data.getMoveStop());
    }

    /**
     * Public reload. It reapplies the stored data from whichever key was loaded, then shows the
     * rows for the given function.
     */
    public void setViewData(int keyFunction) {
        if (multiFunctionKey != null) {
            setViewData(multiFunctionKey.getMobaModeData());
        } else if (copyNormalKey != null) {
            setViewData(copyNormalKey.getMobaModeData());
        }
        updateVisibility(keyFunction);
    }


    /**
     * Function 1 shows only the cancel row and function 3 only the mouse row. Function 2 shows the
     * move and stop rows only for mouse keys; for other keys nothing changes. Any other value,
     * such as 4, leaves every row as it is.
     */
    private void updateVisibility(int keyFunction) {
        if (keyFunction == 1) {
            cancelLayout.setVisibility(VISIBLE);
            if (moveLayout != null) moveLayout.setVisibility(GONE);
            moveStopLayout.setVisibility(GONE);
            mouseLayout.setVisibility(GONE);
        } else if (keyFunction == 2) {
            if (isMouseKey()) {
                moveLayout.setVisibility(VISIBLE);
                if (moveStopLayout != null) moveStopLayout.setVisibility(VISIBLE);
                cancelLayout.setVisibility(GONE);
                mouseLayout.setVisibility(GONE);
            }
        } else if (keyFunction == 3) {
            mouseLayout.setVisibility(VISIBLE);
            cancelLayout.setVisibility(GONE);
            if (moveLayout != null) moveLayout.setVisibility(GONE);
            moveStopLayout.setVisibility(GONE);
        }
    }

    /**
     * Shows the add button when no stop key is set, or the key's name with its delete control when
     * one is.
     */
    private void refreshStopKeyView() {
        if (TextUtils.isEmpty(stopKey)) {
            stopKeyButton.setVisibility(VISIBLE);
            stopKeyLayout.setVisibility(GONE);
        } else {
            stopKeyButton.setVisibility(GONE);
            stopKeyLayout.setVisibility(VISIBLE);
            stopKeyText.setText("" + stopKey);
        }
    }


    /**
     * The reverse of setViewData. Mode 7 saves function 3 with mouse type 2, and mode 6 saves
     * function 3 with type 1. Mode 2 adds move values and stop data, and mode 4 adds view values.
     * Mode 1 saves only function 1. Fields that the current mode does not write keep whatever a
     * new MobaModeData holds.
     */
    private KeyMappingData.MobaModeData getViewData() {
        KeyMappingData.MobaModeData data = new KeyMappingData.MobaModeData();
        data.setKeyFunction(mode);
        if (mode == 6 || mode == 7) {
            data.setKeyFunction(3);
            data.setMouseRadius(mouseSeekBar.getProgress());
            data.setSkillScope(skillSeekBar.getProgress());
            int mouseMode = (mode == 7) ? 2 : 1;
            data.setMobaMouseType(mouseMode);
        } else if (mode == 2) {
            data.setMoveRadius(moveRadiusSeekBar.getProgress());
            data.setMoveSpeed(moveSpeedSeekBar.getProgress());
            data.setMoveStop(stopState);
            data.setMoveStopKey(stopKey);
        } else if (data.getKeyFunction() == 4) {
            data.setViewScope(visualRadiusSeekBar.getProgress());
            data.setViewMoveSpeed(visualSpeedSeekBar.getProgress());
        }
        return data;
    }

    /**
     * Empty body. It is called from initListeners and from setViewVisible when the view is shown.
     */
    public void onVisible() {

    }

    /**
     * True only for the left or right mouse key names. This decides whether the move option is
     * wired and whether function 2 can show its rows.
     */
    private boolean isMouseKey() {
        return "Key_Mouse_Left".equals(keyName) || "Key_Mouse_Right".equals(keyName);
    }
}
