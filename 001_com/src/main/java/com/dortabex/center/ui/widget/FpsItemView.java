/*
 * Edits one FPS switch-key slot of a key mapping. The slot is unbound (empty sign), bound to a
 * virtual key (sign "1", local key "vir") or bound to a physical key (sign "2"), and updateUi sets
 * most controls from sign alone. setSwitchConfig must run first: it supplies the shared switchKeys
 * array, the index this view writes its key into, and the callback used to resolve key presses.
 * setSwitchKey loads a stored entry and getData builds one from the current fields. Keys are bound
 * through floating windows added to the WindowManager (a switch-key window, a rename window and
 * the FloatWindowManager key overlay), which are removed on close or detach.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.KeySettingVisibleEvent;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.gatt.KeyAlias;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ControllerNames;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.RomUtils;
import com.dortabex.center.utils.StringHelper;

public class FpsItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Supplied through setSwitchConfig. onSwitchChanged and onSwitchCleared are called only when
     * the shouldClose flag was true. resolveKey is asked on each key-down while no key is bound,
     * and a null or empty result leaves the slot unbound.
     */
    public interface SwitchCallback {
        void onSwitchChanged(int index);

        void onSwitchCleared(int index);

        String resolveKey(FpsItemView view, boolean shouldClose, int keyCode);
    }

    /**
     * Read once per instance at construction and used as the default description; resetState
     * reloads the same string.
     */
    private String customName = StringHelper.getStringRes(R.string.custom);

    private TextView firstDes, secondDes, switchText, fpsSensText;
    private View setSwitchKeyButton, changeNameButton, sensMinButton, sensAddButton, switchLayout;
    private BubbleSeekBar sensSeekBar;

    private String titleText, descText;
    private String primaryKey;

    private WindowManager windowManager;
    private View switchKeyView;
    private View virtualPositionLayout;
    private DragAutoTextView virtualDragView;

    private KeyMappingData.Position position;

    /**
     * Only element 0 is read or written in this class. A stored entry can bring a longer array,
     * and getData passes on whatever array is held.
     */
    private int[] fpsSens = new int[]{10};
    private String sign = "";//如不存在，为空值；虚拟键为1；物理键为2
    private String key = "";//物理键
    private String name = "";//名称
    private String des = customName;//描述
    private String[] switchKeys;
    /**
     * Index of this view's slot in switchKeys. Every bind and every clear writes that slot, so the
     * index must be in range for the array given to setSwitchConfig.
     */
    private int switchIndex;
    /**
     * The shouldClose flag from setSwitchConfig. When it is set, choosing or clearing a key
     * notifies the callback. A tap on the set button then opens the switch window or waits for a
     * key at once, instead of depending on primaryKey.
     */
    private boolean callbackEnabled;
    private SwitchCallback callback;
    /**
     * Used only in the callbackEnabled case of onSwitchKeyClick, where it picks the switch window
     * over a direct key-press wait.
     */
    private boolean physicalSupported;

    public FpsItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FpsItemView, defStyleAttr, 0);
        // Indexes 0 and 1 follow the attribute order of the FpsItemView styleable. The title also
        // becomes the initial name, which resetState restores.
        titleText = typedArray.getString(0);
        descText = typedArray.getString(1);
        name = titleText;
        physicalSupported = BluetoothDeviceUtils.isSpecialSubClass();
        typedArray.recycle();
        // bindViews must run before setupViews, because setupViews uses the views it finds.
        bindViews();
        setupViews();
    }

    public FpsItemView(Context context) {
        this(context, null);
    }

    public FpsItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void bindViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.key_setting_fps_item, this);
        firstDes = ViewFinder.findView(this, R.id.first_des);
        switchLayout = ViewFinder.findClickable(this, R.id.switch_layout, this);
        switchText = ViewFinder.findView(this, R.id.tv_switch);
        secondDes = ViewFinder.findView(this, R.id.second_des);
        fpsSensText = ViewFinder.findView(this, R.id.tv_fps_sens);
        sensSeekBar = ViewFinder.findView(this, R.id.sens_sb);
        changeNameButton = ViewFinder.findClickable(this, R.id.btn_change_name, this);
        setSwitchKeyButton = ViewFinder.findClickable(this, R.id.set_switch_key, this);
        sensMinButton = ViewFinder.findClickable(this, R.id.sens_min, this);
        sensAddButton = ViewFinder.findClickable(this, R.id.sens_add, this);
    }

    private void setupViews() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        firstDes.setText(titleText);
        secondDes.setText(descText);

        sensSeekBar.setIsShowBubbleView(false);
        // Starts fpsSens from the seek bar's own initial progress. It then locks the bar and
        // disables the buttons as for an unbound slot, matching the empty-sign branch of updateUi.
        fpsSens[0] = sensSeekBar.getProgress();
        sensSeekBar.setMove(false);
        sensSeekBar.setThumbColor(R.color.cl_decs_9);
        changeNameButton.setEnabled(false);
        sensAddButton.setEnabled(false);
        sensMinButton.setEnabled(false);
        //实时监听
        sensSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // fpsSens[0] follows the bar only through this listener; setFpsSensOffset and
                // updateUi call setProgress but do not assign the field themselves.
                fpsSens[0] = progress;
                fpsSensText.setText("" + fpsSens[0]);
            }

            @Override
            public void onProgressReleased(int i, float v) {

            }

            @Override
            public void onProgressSettled(int i, float v) {

            }
        });
        // Reapplied after the listener is attached, using the value just read from the bar.
        sensSeekBar.setProgress(fpsSens[0]);
    }

    /**
     * Must run before any call that writes the slot: setSwitchKey with an entry, reset, or
     * clearing or choosing a key. keys is held as given and written in place, and getSwitchKeys
     * returns this same array.
     */
    public void setSwitchConfig(String[] keys, int index, SwitchCallback callback, boolean shouldClose) {
        switchKeys = keys;
        switchIndex = index;
        this.callback = callback;
        callbackEnabled = shouldClose;
    }

    /**
     * Loads a stored entry. Sign "1" becomes the local key "vir". Any other sign has its key
     * translated through KeyAlias.hidCodeToName, and an empty key then clears sign so the slot
     * shows as unbound. An empty stored name keeps the current one. A null entry only updates
     * primaryKey and refreshes.
     */
    public void setSwitchKey(KeyMappingData.FpsSwitchKey fpsSwitchKey, String primaryKey) {
        if (fpsSwitchKey != null) {
            sign = fpsSwitchKey.getSign();
            if ("1".equals(sign)) {
                key = "vir";
            } else {
                key = fpsSwitchKey.getKey();
                // This local name shadows the field and holds the alias; the field itself is set
                // only from the stored name below.
                String name = KeyAlias.hidCodeToName.get(key);
                if (name != null) {
                    key = name;
                }
                if (TextUtils.isEmpty(key)) {
                    sign = "";
                }
            }
            String nameTmp = fpsSwitchKey.getName();
            if (!TextUtils.isEmpty(nameTmp)) {
                name = nameTmp;
            }
            des = fpsSwitchKey.getDes();
            position = fpsSwitchKey.getPosition();

            int[] sensTmp = fpsSwitchKey.getFpsSens();
            // Copies the stored sensitivities, so later seek bar changes write into this view's
            // own array and not into the entry's.
            fpsSens = new int[sensTmp.length];
            System.arraycopy(sensTmp, 0, fpsSens, 0, sensTmp.length);
            // Keeps the shared array in step with key in its translated form, not the stored code.
            switchKeys[switchIndex] = key;
        }
        // Set even for a null entry; onSwitchKeyClick reads it when shouldClose is false.
        this.primaryKey = primaryKey;
        updateUi();
    }

    public KeyMappingData.FpsSwitchKey getData() {
        KeyMappingData.FpsSwitchKey fpsSwitchKey = new KeyMappingData.FpsSwitchKey();
        // Reverses the load-time alias. A name that has a code in nameToHidCode is stored as that
        // code, and a key with no entry is stored as it stands.
        String tmp = KeyAlias.nameToHidCode.get(key);
        if (tmp != null) {
            fpsSwitchKey.setKey(tmp);
        } else {
            fpsSwitchKey.setKey(key);
        }
        fpsSwitchKey.setSign(sign);
        fpsSwitchKey.setName(name);
        fpsSwitchKey.setDes(des);
        fpsSwitchKey.setFpsSens(fpsSens);
        fpsSwitchKey.setPosition(position);
        return fpsSwitchKey;
    }

    public String[] getSwitchKeys() {
        return switchKeys;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void reset() {
        // Unlike clearSwitch, this always clears primaryKey and never notifies the callback.
        primaryKey = "";
        resetState();
    }

    private void resetState() {
        switchKeys[switchIndex] = "";
        key = "";
        sign = "";
        name = titleText;
        des = StringHelper.getStringRes(R.string.custom);
        // Back to the fresh-view defaults: title as name, the default description, sensitivity 10
        // and no position.
        fpsSens = new int[]{10};
        position = null;
        updateUi();
    }

    private void updateUi() {
        // Unbound state: the set button shows, the bound-key row hides, and sensitivity and rename
        // are locked. setFpsSensOffset and showRenameWindow test the bar's move flag to detect
        // this state.
        if (TextUtils.isEmpty(sign)) {
            setSwitchKeyButton.setVisibility(View.VISIBLE);
            switchLayout.setVisibility(View.GONE);
            sensSeekBar.setMove(false);
            sensSeekBar.setThumbColor(R.color.cl_decs_9);
            changeNameButton.setEnabled(false);
            sensAddButton.setEnabled(false);
            sensMinButton.setEnabled(false);
        } else {
            setSwitchKeyButton.setVisibility(View.GONE);
            switchLayout.setVisibility(View.VISIBLE);
            sensSeekBar.setMove(true);
            sensSeekBar.setThumbColor(R.color.main_primary_red);
            changeNameButton.setEnabled(true);
            sensAddButton.setEnabled(true);
            sensMinButton.setEnabled(true);
            // A non-empty sign other than "1" or "2" leaves switchText as it was.
            if ("1".equals(sign)) {
                switchText.setText(R.string.virtual_key);
            } else if ("2".equals(sign)) {
                String nameTmp = ControllerNames.keyToLabel(key);
                // When keyToLabel returns the key unchanged, "KEY_" is removed from the raw name
                // instead, so "KEY_A" shows as "A".
                if (key.equals(nameTmp)) {
                    switchText.setText(key.replace("KEY_", ""));
                } else {
                    switchText.setText(nameTmp);
                }
            }
        }
        firstDes.setText(name);
        sensSeekBar.setProgress(fpsSens[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.set_switch_key: {
                onSwitchKeyClick();
                break;
            }

            // 更改名称
            case R.id.btn_change_name:
                showRenameWindow();
                break;

            // FPS灵敏度减
            case R.id.sens_min:
                setFpsSensOffset(-1);
                break;

            // FPS灵敏度增加
            case R.id.sens_add:
                setFpsSensOffset(1);
                break;

            // Tapping the bound-key row unbinds the slot.
            case R.id.switch_layout:
                clearSwitch();
                break;

            case R.id.iv_close_window:
                hideSwitchWindow();
                break;

            // These three ids belong to the switch window, and showSwitchWindow registers this
            // view as their listener.
            case R.id.layout_physics:
                waitForKeyPress();
                break;
            case R.id.layout_virtual:
                hideSwitchSelect();
                showVirtualPosition();
                selectVirtualKey();
                break;
            case R.id.btn_save_pos:
                saveCustomPosition();
                hideSwitchWindow();
                break;

            default:
                break;
        }
    }

    private void setFpsSensOffset(int offset) {
        // Does nothing while the slot is unbound, because the bar becomes movable only after
        // updateUi sees a sign.
        if (!sensSeekBar.getMove()) {
            return;
        }
        int value = fpsSens[0];
        value += offset;
        // Clamps to the bar's range. For example, with fpsSens[0] at 10 and offset -1, the bar is
        // set to 9 unless 9 is below getMin; equal values skip setProgress.
        if (value < sensSeekBar.getMin()) {
            value = (int) sensSeekBar.getMin();
        } else if (value > sensSeekBar.getMax()) {
            value = (int) sensSeekBar.getMax();
        }
        if (value != fpsSens[0]) {
            sensSeekBar.setProgress(value);
        }
    }

    private void clearSwitch() {
        // The slot is cleared before the callback runs, but key keeps its old value until
        // resetState.
        switchKeys[switchIndex] = "";
        if (callbackEnabled) {
            primaryKey = "";
            callback.onSwitchCleared(switchIndex);
        }
        resetState();
    }

    /**
     * Stores the drag view's centre, using half its width as the offset on both axes. For example,
     * left 100, top 50 and width 80 give (140, 90). A width of 0, as before the view is measured,
     * falls back to (900, 400).
     */
    private void saveCustomPosition() {
        int width = virtualDragView.getWidth();
        width /= 2;
        position = new KeyMappingData.Position();
        if (width == 0) {
            position.setX(900F);
            position.setY(400F);
        } else {
            position.setX(virtualDragView.getLeft() + width);
            position.setY(virtualDragView.getTop() + width);
        }
    }

    private void onSwitchKeyClick() {
        // With shouldClose set, no primary key is needed. Otherwise the slot follows primaryKey's
        // kind: virtual when it is "vir", physical for any other non-empty key, and a tip asking
        // for the primary key when it is empty.
        if (callbackEnabled) {
            if (physicalSupported) {
                showSwitchWindow(false);
            } else {
                waitForKeyPress();
            }
        } else {
            if (TextUtils.isEmpty(primaryKey)) {
                FloatWindowManager.getInstance().showHandleTips("请先设置主键！");
            } else {
                if ("vir".equals(primaryKey)) {
                    selectVirtualKey();
                } else {
                    waitForKeyPress();
                }
            }
        }
    }

    private void selectVirtualKey() {
        key = "vir";
        sign = "1";
        switchKeys[switchIndex] = key;
        updateUi();
        // saveCustomPosition reads virtualDragView. With callbackEnabled, this point is reached
        // only from the switch window, after showSwitchWindow has found that view.
        if (callbackEnabled) {
            callback.onSwitchChanged(switchIndex);
            saveCustomPosition();
        }
    }

    private void selectPhysicalKey(String keyCode) {
        key = keyCode;
        sign = "2";
        switchKeys[switchIndex] = keyCode;
        updateUi();
        if (callbackEnabled) {
            callback.onSwitchChanged(switchIndex);
        }
    }

    /**
     * Builds at most one window, and calls do nothing while switchKeyView is set. needSelection
     * shows the physical/virtual choice, while false goes straight to positioning and binds the
     * virtual key. Any failure removes a partly added view and clears the field, so a later call
     * can retry.
     */
    public void showSwitchWindow(boolean needSelection) {
        if (switchKeyView == null) {
            try {
                switchKeyView = LayoutInflater.from(getContext()).inflate(R.layout.window_set_switch_key, null);
                WindowManager.LayoutParams layoutParams = FloatWindowManager.createBaseParams(1288);
                windowManager.addView(switchKeyView, layoutParams);
                ViewFinder.findClickable(switchKeyView, R.id.iv_close_window, this);
                switchSelectLayout = ViewFinder.findClickable(switchKeyView, R.id.layout_switch_select, this);
                ViewFinder.findClickable(switchKeyView, R.id.layout_physics, this);
                ViewFinder.findClickable(switchKeyView, R.id.layout_virtual, this);

                virtualPositionLayout = ViewFinder.findView(switchKeyView, R.id.layout_virtual_position);
                virtualDragView = ViewFinder.findView(switchKeyView, R.id.virtual_dragView);
                ViewFinder.findClickable(switchKeyView, R.id.btn_save_pos, this);
                virtualDragView.setTextAutoLayout(name);

                if (needSelection) {
                    showSwitchSelect();
                } else {
                    showVirtualPosition();
                    selectVirtualKey();
                }
                // Posted only once the window is fully set up; hideSwitchWindow posts VISIBLE when
                // it removes the window.
                BusProvider.post(new KeySettingVisibleEvent(View.GONE));
            } catch (Throwable throwable) {
                if (switchKeyView != null && switchKeyView.getParent() != null) {
                    windowManager.removeView(switchKeyView);
                }
                switchKeyView = null;
            }
        }
    }

    private void hideSwitchWindow() {
        if (switchKeyView != null) {
            BusProvider.post(new KeySettingVisibleEvent(View.VISIBLE));
            windowManager.removeView(switchKeyView);
            switchKeyView = null;
        }
    }

    private void waitForKeyPress() {
        // keyPressListener sends each key from the overlay to resolveKeyEvent.
        FloatWindowManager.getInstance().showSingleKeySetting(keyPressListener,
                getResources().getString(R.string.press_keyboard));
    }

    private void cancelKeyPress() {
        FloatWindowManager.getInstance().hideSingleKeySetting();
    }

    /**
     * Set inside showSwitchWindow and null before the first window, which is why the show and hide
     * helpers check it.
     */
    private View switchSelectLayout;

    private void showSwitchSelect() {
        if (switchSelectLayout != null) {
            switchSelectLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideSwitchSelect() {
        if (switchSelectLayout != null) {
            switchSelectLayout.setVisibility(View.GONE);
        }
    }

    private void showVirtualPosition() {
        if (switchKeyView != null && virtualPositionLayout != null) {
            virtualPositionLayout.setVisibility(View.VISIBLE);
        }
    }

    private SingleKeySettingView.KeySettingListener keyPressListener = new
            SingleKeySettingView.KeySettingListener() {

        @Override
        public void onClose() {
            cancelKeyPress();
        }

        @Override
        public String getKeyName(int keyCode, int action) {
            return resolveKeyEvent(keyCode, action);
        }
    };

    private String resolveKeyEvent(int keyCode, int action) {
        // START closes both windows of this view and the key overlay, and reports no key.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
            hideSwitchWindow();
            hideRenameWindow();
            cancelKeyPress();
            return null;
        }
        // A key-down binds only while nothing is bound, and later key-downs are ignored. The
        // key-up after a bind closes the overlay and the switch window.
        if (action == KeyEvent.ACTION_DOWN) {
            if (TextUtils.isEmpty(key)) {
                String keyName = callback.resolveKey(this, callbackEnabled, keyCode);
                if (!TextUtils.isEmpty(keyName)) {
                    selectPhysicalKey(keyName);
                }
                // The resolved name goes back to the overlay as is, even when null or empty.
                return keyName;
            }
        } else if (action == KeyEvent.ACTION_UP) {
            if (!TextUtils.isEmpty(key)) {
                cancelKeyPress();
                hideSwitchWindow();
            }
        }
        return null;
    }

    private RenameView renameView;

    public void showRenameWindow() {
        // Renaming is offered only while the slot is bound.
        if (!sensSeekBar.getMove()) {
            return;
        }
        if (renameView == null) {
            try {
                renameView = new RenameView(this.getContext());

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.format = PixelFormat.TRANSPARENT;

                // With AppState.useOverlayType, API 26 and up get TYPE_APPLICATION_OVERLAY and
                // older versions TYPE_PRIORITY_PHONE. Without it, up to API 23 and for the
                // manufacturer or restricted ROM matched below use TYPE_PRIORITY_PHONE, and all
                // other cases use TYPE_PHONE.
                if (AppState.useOverlayType) {
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT > 23) {
                        if (DeviceInfo2.getManufacturer().contains("vivo") || RomUtils.isRestrictedRom()) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        }
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                }
                layoutParams.x = 0;
                layoutParams.y = 0;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                windowManager.addView(renameView, layoutParams);

                renameView.setYesOnclickListener(new RenameView.OnRenameListener() {
                    @Override
                    public void onConfirm(String nameTmp) {
                        // An empty entry keeps the current name; the window closes either way.
                        if (!TextUtils.isEmpty(nameTmp)) {
                            name = nameTmp;
                            firstDes.setText(name);
                        }
                        hideRenameWindow();
                    }

                    @Override
                    public void onCancel() {
                        hideRenameWindow();
                    }
                });
            } catch (Throwable throwable) {
                if (renameView != null && renameView.getParent() != null) {
                    windowManager.removeView(renameView);
                }
                renameView = null;
            }
        }
    }

    public void hideRenameWindow() {
        if (renameView != null) {
            windowManager.removeView(renameView);
            renameView = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both windows live in the WindowManager, not in this view's hierarchy, so they are
        // removed here when the view is detached.
        super.onDetachedFromWindow();
        hideSwitchWindow();
        hideRenameWindow();
    }
}
