package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GattJoystickEvent;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener
        , View.OnTouchListener, ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener {

    /**
     * Static: one back listener is shared by all instances, and the last one set wins.
     */
    private static ActionListener backClickListener;

    /**
     * Key code to display name, shared by all instances. Combo strings are built from these names.
     */
    public static Map<Integer, String> keyNames = new HashMap<>();

    private ImageView backButton;

    private DirectionDragView leftRockerUp, leftRockerDown, leftRockerRight, leftRockerLeft;
    private DirectionDragView rightRockerUp, rightRockerRight;

    private InterceptFrameLayout leftFrame;
    private ProgressBar loadingBar;
    public ImageView previewImage;
    private TextView keyOne;
    private TextView keyOne2;
    private TextView keyTwo;
    private TextView keyTwo2;
    /**
     * 2 and 4 select the single and virtual mapping stores; any other value uses the default
     * stores.
     */
    private int mode;
    private KeyInjectTask activeTask;
    private WebView webView;
    private boolean hasMoved;
    public ImageView guideImage;
    public ImageView tipImage;
    public boolean isDragging;
    public InterceptFrameLayout overlayLayout;
    public boolean dirty;
    public boolean autoRepeat = true;
    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();
    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public SparseArray<DragView> dragViews = new SparseArray<>();
    /**
     * Combos already taken, stored as "name+name".
     */
    private List<String> keyComboList = new ArrayList<>();
    private List<String> addedKeyNames = new ArrayList<>();
    /**
     * Combo string to its key code. Only one of the two orders needs an entry.
     */
    private Map<String, Integer> comboCodeMap = new HashMap<>();
    private List<String> pendingKeyNames = new ArrayList<>();
    private String currentTemplateKey;
    private InjectKeyManager injectManager;

    @Override
    public void onMove(View v) {
        this.dirty = true;
        isDragging = false;
        resetKeySelection();
        hideKeyPanel();
        int index = indexOfKeyId(((Integer) v.getTag()).intValue());
        String key = "";
        if (index == -1) {
            // a copied key carries its original id plus 2000
            int copyIndex = indexOfKeyId(((Integer) v.getTag()).intValue() - 2000);
            key = keyNameArray[copyIndex] + "copy";
        } else {
            key = keyNameArray[index];
        }
        LogUtils.log("###keyName###", key + "##" + index);
        createKey(key);
        hasMoved = true;
    }

    private InterceptLinearLayout interceptLinear;
    private InterceptRelativeLayout relativeLayout;
    private RelativeLayout addTeamLayout;
    private TextView addTeamConfirmText;
    private TextView comboHintText;
    /**
     * Shows the panel only if it is INVISIBLE, not GONE, and the overlay is not visible. The
     * repeat bar follows only when autoRepeat is on.
     */
    private void showKeyPanel() {
        if (relativeLayout.getVisibility() == INVISIBLE) {
            if (overlayLayout.getVisibility() != VISIBLE) {
                relativeLayout.setVisibility(VISIBLE);
                if (autoRepeat) {
                    interceptLinear.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Acts only when the panel is visible; the repeat bar is hidden regardless of autoRepeat.
     */
    private void hideKeyPanel() {
        if (relativeLayout.getVisibility() == VISIBLE) {
            relativeLayout.setVisibility(INVISIBLE);
            interceptLinear.setVisibility(GONE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle;
        bundle = new Bundle();
        bundle.putParcelable("instance", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable parcelable = bundle.getParcelable("instance");
            super.onRestoreInstanceState(parcelable);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private LinearLayout listLayout;

    /**
     * The same filter goes on the image and on its background, if it has one. A null view is
     * ignored.
     */
    private void applyColorFilter(ImageView imageView, float[] colorArray) {
        if (imageView != null) {
            imageView.setDrawingCacheEnabled(true);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorArray);
            imageView.setColorFilter(colorFilter);
            if (imageView.getBackground() != null)
                imageView.getBackground().setColorFilter(colorFilter);
        }
    }

    @Subscribe
    public void dispatchGattKeyEvent(GattJoystickEvent event) {
        if (!AppConfig.disableInput) {
            try {
                GamepadBean gamepadBean = event.getGamepadBean(); // 手柄输入转发
                if (gamepadBean != null) {
                    BusProvider.post(new RockerEvent(gamepadBean));
                    if (addTeamLayout.getVisibility() == View.VISIBLE) {
                        onKeyInput(gamepadBean.getKeyCode(), gamepadBean.getAction());
                    }
                    activeTask.dispatch(gamepadBean.getKeyCode(), gamepadBean.getAction());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes combo capture and empties both slots: name views visible, arrow views hidden.
     */
    private void resetKeySelection() {
        addTeamLayout.setVisibility(View.GONE);
        keyOne.setText("");
        keyOne.setVisibility(View.VISIBLE);
        keyOne2.setText("");
        keyOne2.setVisibility(View.GONE);
        keyTwo.setText("");
        keyTwo.setVisibility(View.VISIBLE);
        keyTwo2.setText("");
        keyTwo2.setVisibility(View.GONE);
        addTeamConfirmText.setVisibility(GONE);
        comboHintText.setVisibility(GONE);
        setAutoSyncEnabled(false);
    }

    /**
     * Only the four D-pad codes swap the name view for an arrow; any other code leaves both views
     * unchanged.
     */
    private void showArrow(int keyCode, TextView hideTextView, TextView showTextView) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            hideTextView.setVisibility(View.GONE);
            showTextView.setVisibility(View.VISIBLE);
            showTextView.setText("◀");
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            hideTextView.setVisibility(View.GONE);
            showTextView.setVisibility(View.VISIBLE);
            showTextView.setText("▶");
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            hideTextView.setVisibility(View.GONE);
            showTextView.setVisibility(View.VISIBLE);
            showTextView.setText("▼");
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            hideTextView.setVisibility(View.GONE);
            showTextView.setVisibility(View.VISIBLE);
            showTextView.setText("▲");
        }
    }

    /**
     * Key codes in the two combo slots; both stay 0 until the first press.
     */
    private int firstKeyCode;
    private int lastIndex;

    /**
     * Fills the two combo slots from key presses and releases; action 0 is ACTION_DOWN and 1 is
     * ACTION_UP. The two checks are separate ifs, not else-if, so each call runs at most one
     * branch only because the action differs.
     */
    private void onKeyInput(int keyCode, int action) {
        if (addTeamLayout.getVisibility() != View.VISIBLE) return;
        // Stick clicks never enter a combo slot.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR) {
            return;
        }
        if (action == 0) {
            if (TextUtils.isEmpty(keyOne.getText()) && TextUtils.isEmpty(keyTwo.getText())) {
                showArrow(keyCode, keyOne, keyOne2);
                // A key code with no entry in keyNames sets null text, which TextView shows as
                // empty, so the slot stays empty and the next press is again treated as the first.
                keyOne.setText(keyNames.get(keyCode));
                firstKeyCode = keyCode;
                addTeamConfirmText.setVisibility(GONE);
                comboHintText.setVisibility(VISIBLE);
            } else if (!TextUtils.isEmpty(keyOne.getText()) && TextUtils.isEmpty(keyTwo.getText())) {
                // Pressing the first key again does not fill slot two. While both slots are
                // filled, further presses change nothing.
                if (keyCode != firstKeyCode) {
                    showArrow(keyCode, keyTwo, keyTwo2);
                    lastIndex = keyCode;
                    keyTwo.setText(keyNames.get(keyCode));
                    comboHintText.setVisibility(GONE);
                    // A combo is judged 500 ms after the second press. Releasing either key in
                    // that window clears its slot, so the check then finds a slot empty and shows
                    // the confirm text instead of saving.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            comboHintText.setVisibility(GONE);
                            if (!TextUtils.isEmpty(keyOne.getText()) && !TextUtils.isEmpty(keyTwo.getText())) {
                                String key1 = keyOne.getText().toString().trim() + "+" + keyTwo.getText().toString().trim();
                                String key2 = keyTwo.getText().toString().trim() + "+" + keyOne.getText().toString().trim();
                                // Both orders are checked so "A+B" and "B+A" count as the same
                                // combo. LS+RS always passes this test, even when already listed,
                                // and is then refused by the inner check with the second tip.
                                if ((!keyComboList.contains(key1) && !keyComboList.contains(key2)) ||
                                        (key1.equals("LS+RS") && key2.equals("RS+LS"))) {
                                    if (!key1.equals("LS+RS") && !key2.equals("RS+LS")) {
                                        showTipBottom(ResourceUtils.getString(R.string.team_keys_tip_3));
                                        // Stores whichever order comboCodeMap knows; key2 is used
                                        // whenever key1 has no code.
                                        if (comboCodeMap.get(key1) != null) {
                                            keyComboList.add(key1);
                                            addedKeyNames.add(key1);
                                            // A combo that was pending is taken off the pending
                                            // list, its position dropped and its view hidden.
                                            if (pendingKeyNames.contains(key1)) {
                                                pendingKeyNames.remove(key1);
                                                positionMap.remove(comboCodeMap.get(key1));
                                                updateViewVisibility(comboCodeMap.get(key1), false);
                                            }

                                        } else {
                                            keyComboList.add(key2);
                                            addedKeyNames.add(key2);
                                            if (pendingKeyNames.contains(key2)) {
                                                pendingKeyNames.remove(key2);
                                                positionMap.remove(comboCodeMap.get(key2));
                                                updateViewVisibility(comboCodeMap.get(key2), false);
                                            }
                                        }
                                        // Mode 2 combos are saved under the template key with
                                        // "single" appended, so they stay apart from the same
                                        // template in other modes.
                                        if (mode == 2) {
                                            InjectKeyManager.getInstance().saveMappings(addedKeyNames, currentTemplateKey + "single");
                                        } else {
                                            InjectKeyManager.getInstance().saveMappings(addedKeyNames, currentTemplateKey);
                                        }
                                        addTeamLayout.setVisibility(View.GONE);
                                        setAutoSyncEnabled(false);
                                        loadTeamViews();
                                    } else {
                                        showTipBottom(ResourceUtils.getString(R.string.team_keys_tip_2));
                                    }
                                } else {
                                    showTipBottom(ResourceUtils.getString(R.string.team_keys_tip_1));
                                }
                            } else {
                                addTeamConfirmText.setVisibility(VISIBLE);
                            }
                        }
                    }, 500);
                }
            }
        }
        if (action == 1) {
            if (firstKeyCode == keyCode) {
                keyOne.setText("");
                keyOne.setVisibility(View.VISIBLE);
                keyOne2.setText("");
                keyOne2.setVisibility(View.GONE);
            }
            // lastIndex holds the key code of the second slot, not an index.
            if (lastIndex == keyCode) {
                keyTwo.setText("");
                keyTwo.setVisibility(View.VISIBLE);
                keyTwo2.setText("");
                keyTwo2.setVisibility(View.GONE);
            }
            // Both slots empty: back to the initial prompt. Only slot one filled: ask for the
            // second key.
            if (TextUtils.isEmpty(keyOne.getText()) && TextUtils.isEmpty(keyTwo.getText())) {
                addTeamConfirmText.setVisibility(View.VISIBLE);
                comboHintText.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(keyOne.getText()) && TextUtils.isEmpty(keyTwo.getText())) {
                comboHintText.setVisibility(View.VISIBLE);
                addTeamConfirmText.setVisibility(GONE);
            }
        }
    }

    /**
     * Replaces the shared static listener for every instance.
     */
    public static void setOnBackClickListener(ActionListener listener) {
        backClickListener = listener;
    }

    /**
     * Sets the show-key-button flag on every key template of the current template key, in both the
     * custom and the recommended mappings. Mode 4 uses the virtual maps, mode 2 the single maps,
     * any other mode the default maps.
     */
    private void setState(int isShow) {
        if (this.mode == 4) {
            KeyMappingData data = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey);
            //自定义
            if (data != null && data.getJoystickTemplateList() != null && data.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joystickTemplate : data.getJoystickTemplateList()) {
                    if (joystickTemplate != null && joystickTemplate.getKeyTemplate() != null) {
                        joystickTemplate.getKeyTemplate().setIsShowKeyBtn(isShow);
                    }
                }
                // Only the custom mappings are written to file. The recommended ones change in
                // memory only.
                InjectKeyManager.virtualCustomMappings.put(currentTemplateKey, data);
                injectManager.writeMappingFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
            }
            //推荐
            KeyMappingData data1 = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
            if (data1 != null && data1.getJoystickTemplateList() != null && data1.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joystickTemplate : data1.getJoystickTemplateList()) {
                    if (joystickTemplate != null && joystickTemplate.getKeyTemplate() != null) {
                        joystickTemplate.getKeyTemplate().setIsShowKeyBtn(isShow);
                    }
                }
                InjectKeyManager.virtualRecommendMappings.put(currentTemplateKey, data1);
            }
        } else if (this.mode == 2) {
            KeyMappingData data = InjectKeyManager.singleCustomMappings.get(currentTemplateKey);
            if (data != null && data.getJoystickTemplateList() != null && data.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joystickTemplate : data.getJoystickTemplateList()) {
                    if (joystickTemplate != null && joystickTemplate.getKeyTemplate() != null) {
                        joystickTemplate.getKeyTemplate().setIsShowKeyBtn(isShow);
                    }
                }
                InjectKeyManager.singleCustomMappings.put(currentTemplateKey, data);
                injectManager.writeMappingFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
            }
            KeyMappingData data1 = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
            if (data1 != null && data1.getJoystickTemplateList() != null && data1.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joystickTemplate : data1.getJoystickTemplateList()) {
                    if (joystickTemplate != null && joystickTemplate.getKeyTemplate() != null) {
                        joystickTemplate.getKeyTemplate().setIsShowKeyBtn(isShow);
                    }
                }
                InjectKeyManager.singleRecommendMappings.put(currentTemplateKey, data1);
            }
        } else {
            //自定义
            KeyMappingData data = InjectKeyManager.customMappings.get(currentTemplateKey);
            if (data != null && data.getJoystickTemplateList() != null && data.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joystickTemplate : data.getJoystickTemplateList()) {
                    if (joystickTemplate != null && joystickTemplate.getKeyTemplate() != null) {
                        joystickTemplate.getKeyTemplate().setIsShowKeyBtn(isShow);
                    }
                }
                InjectKeyManager.customMappings.put(currentTemplateKey, data);
                injectManager.writeMappingFile(InjectKeyManager.customMappings, InjectKeyManager.CUSTOM_FILE_PATH);
            }
            KeyMappingData data1 = InjectKeyManager.recommendMappings.get(currentTemplateKey);
            if (data1 != null && data1.getJoystickTemplateList() != null && data1.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joystickTemplate : data1.getJoystickTemplateList()) {
                    if (joystickTemplate != null && joystickTemplate.getKeyTemplate() != null) {
                        joystickTemplate.getKeyTemplate().setIsShowKeyBtn(isShow);
                    }
                }
                InjectKeyManager.recommendMappings.put(currentTemplateKey, data1);
            }
        }
    }

    private static class KeyItem {
        private int state;
        private int id;
        private int iconRes;
        private int nameRes;
        private int[] linkedIds;

        public KeyItem(int id, int iconRes, int nameRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.nameRes = nameRes;
        }

        public KeyItem(int id, int iconRes, int nameRes, int[] linkedIds) {
            this.id = id;
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.linkedIds = linkedIds;
        }

        public int getId() {
            return id;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getNameRes() {
            return nameRes;
        }
    }

    interface OnKeyItemListener {
        void onKeyItem(KeyItem item, int position);
    }

    /**
     * A key code with its display name, resource id and list position.
     */
    private static class KeyEntry {
        public int code;
        public String name;
        public int resId;
        public int index;

        public KeyEntry(int code, String name, int resId, int index) {
            this.code = code;
            this.name = name;
            this.resId = resId;
            this.index = index;
        }
    }

    /**
     * Called when back is pressed while the overlay is visible and no input method is active.
     */
    public interface ActionListener {
        void onAction();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        BusProvider.post(new RockerEvent(new GamepadBean().action(keyEvent.getAction()).keyCode(keyEvent.getKeyCode())));
        // With the overlay hidden, back steps the web view back or leaves the guide page, then
        // falls through; BACK is in the pass-through list below, so it still reaches default
        // handling unless combo capture is open.
        if (keyEvent.getKeyCode() == 4 && overlayLayout.getVisibility() != View.VISIBLE) {
            backButton.setVisibility(View.GONE);
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                showGuidePage(false, null);
            }
        }
        // While the input method is active, back is consumed here so the back listener does not
        // fire.
        if (keyEvent.getKeyCode() == 4 && overlayLayout.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            Log.d("KeyAdapterView", "imm.isActive():" + imm.isActive());
            if (imm.isActive()) {
                return true;
            }
            if (backClickListener != null) {
                backClickListener.onAction();
            }
            return super.dispatchKeyEvent(keyEvent);
        }
        // Combo capture consumes every key that gets this far, including a back press that fell
        // through above.
        if (addTeamLayout.getVisibility() == View.VISIBLE) {
            onKeyInput(keyEvent.getKeyCode(), keyEvent.getAction());
            return true;
        }

        if (!AppConfig.disableInput) {
            try{
                // system keys keep their default handling
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ||
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_HOME ||
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL ||
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK ||
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return super.dispatchKeyEvent(keyEvent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // All other keys are consumed so they never reach default handling.
            return true;
        } else {
            return true;
        }
    }

    /**
     * Last stick axis readings; 0 means centered.
     */
    private float lastX = 0, lastY = 0;

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (!AppConfig.disableInput) {
            // Exact equality: sources that combine joystick with other flags do not match.
            if (event.getSource() == InputDevice.SOURCE_JOYSTICK) {
                float x = event.getAxisValue(MotionEvent.AXIS_X);
                float y = event.getAxisValue(MotionEvent.AXIS_Y);

                // An axis change first releases the previous direction, then presses the new one,
                // so combo capture sees stick flicks as D-pad up/down pairs. Example: X going -1
                // to 1 sends LEFT up, then RIGHT down. Values other than exactly -1, 0 or 1 send
                // only the release but still update lastX.
                if (lastX != x) {
                    if (lastX != 0 && addTeamLayout.getVisibility() == View.VISIBLE) {
                        onKeyInput(lastX == -1 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, 1);
                    }
                    if (x == -1) {
                        if (addTeamLayout.getVisibility() == View.VISIBLE) {
                            onKeyInput(KeyEvent.KEYCODE_DPAD_LEFT, 0);
                        }
                    } else if (x == 1) {
                        if (addTeamLayout.getVisibility() == View.VISIBLE) {
                            onKeyInput(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
                        }
                    }
                    lastX = x;
                }
                if (lastY != y) {
                    if (lastY != 0 && addTeamLayout.getVisibility() == View.VISIBLE) {
                        onKeyInput(lastY == -1 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN, 1);
                    }
                    if (y == -1) {
                        if (addTeamLayout.getVisibility() == View.VISIBLE) {
                            onKeyInput(KeyEvent.KEYCODE_DPAD_UP, 0);
                        }
                    } else if (y == 1) {
                        if (addTeamLayout.getVisibility() == View.VISIBLE) {
                            onKeyInput(KeyEvent.KEYCODE_DPAD_DOWN, 0);
                        }
                    }
                    lastY = y;

                }
            }

            // With input enabled, motion events always continue to the default handling, whether
            // or not they fed combo capture.
            return super.dispatchGenericMotionEvent(event);
        } else {
            return true;
        }
    }

    private DirectionDragView rightRockerDown, rightRockerLeft;

    /**
     * Rebuilds the eight stick direction views. Views from a previous call are detached first, so
     * repeated calls do not stack duplicates in leftFrame.
     */
    private void initDirectionViews() {
        removeFromRoot(rightRockerUp);
        removeFromRoot(rightRockerDown);
        removeFromRoot(rightRockerLeft);
        removeFromRoot(rightRockerRight);
        removeFromRoot(leftRockerUp);
        removeFromRoot(leftRockerDown);
        removeFromRoot(leftRockerLeft);
        removeFromRoot(leftRockerRight);
        rightRockerUp = new DirectionDragView(getContext());
        rightRockerDown = new DirectionDragView(getContext());
        rightRockerLeft = new DirectionDragView(getContext());
        rightRockerRight = new DirectionDragView(getContext());
        // All four right-stick views share tag 1009, and their long-press looks up dragViews under
        // the same id; the two must stay equal. The left stick uses 1015 the same way.
        rightRockerUp.setTag(Integer.valueOf(1009));
        rightRockerDown.setTag(Integer.valueOf(1009));
        rightRockerLeft.setTag(Integer.valueOf(1009));
        rightRockerRight.setTag(Integer.valueOf(1009));
        rightRockerUp.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        rightRockerDown.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        rightRockerLeft.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        rightRockerRight.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        rightRockerUp.setOnDirectionListener(this);
        rightRockerDown.setOnDirectionListener(this);
        rightRockerLeft.setOnDirectionListener(this);
        rightRockerRight.setOnDirectionListener(this);
        rightRockerUp.setDirectionDrawable(R.mipmap.r_top, true);
        rightRockerDown.setDirectionDrawable(R.mipmap.r_bottom, true);
        rightRockerLeft.setDirectionDrawable(R.mipmap.r_left, true);
        rightRockerRight.setDirectionDrawable(R.mipmap.r_right, true);
        // Direction views start hidden.
        rightRockerDown.setVisibility(GONE);
        rightRockerUp.setVisibility(GONE);
        rightRockerLeft.setVisibility(GONE);
        rightRockerRight.setVisibility(GONE);

        leftRockerUp = new DirectionDragView(getContext());
        leftRockerDown = new DirectionDragView(getContext());
        leftRockerLeft = new DirectionDragView(getContext());
        leftRockerRight = new DirectionDragView(getContext());

        //左摇杆
        leftRockerUp.setTag(Integer.valueOf(1015));
        leftRockerDown.setTag(Integer.valueOf(1015));
        leftRockerLeft.setTag(Integer.valueOf(1015));
        leftRockerRight.setTag(Integer.valueOf(1015));
        leftRockerUp.setOnDirectionListener(this);
        leftRockerDown.setOnDirectionListener(this);
        leftRockerLeft.setOnDirectionListener(this);
        leftRockerRight.setOnDirectionListener(this);
        leftRockerUp.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        leftRockerDown.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        leftRockerLeft.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        leftRockerRight.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        leftRockerUp.setDirectionDrawable(R.mipmap.l_top, true);
        leftRockerDown.setDirectionDrawable(R.mipmap.l_bottom, true);
        leftRockerLeft.setDirectionDrawable(R.mipmap.l_left, true);
        leftRockerRight.setDirectionDrawable(R.mipmap.l_right, true);
        leftRockerUp.setVisibility(GONE);
        leftRockerDown.setVisibility(GONE);
        leftRockerLeft.setVisibility(GONE);
        leftRockerRight.setVisibility(GONE);

        // In a FrameLayout later children draw on top, so left-stick views overlay right-stick
        // views where they overlap.
        leftFrame.addView(rightRockerUp);
        leftFrame.addView(rightRockerDown);
        leftFrame.addView(rightRockerRight);
        leftFrame.addView(rightRockerLeft);
        leftFrame.addView(leftRockerUp);
        leftFrame.addView(leftRockerDown);
        leftFrame.addView(leftRockerLeft);
        leftFrame.addView(leftRockerRight);
    }

}
