package com.dortabex.center.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.dortabex.center.ui.callback.KeyViewCallback;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.LogUtil;
import com.dortabex.center.utils.ResUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyAdapterView1 extends FrameLayout implements  View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, KeyViewCallback, DirectionDragView.DirectionDragListener, DragView.OnDragListener {
    public static boolean firstShow = true;
    /**
     * Static, so one listener is shared by every instance and the last one set wins.
     */
    private static  Callback backListener;
    public boolean dirty2;
    public boolean dragMoved;
    private int baseIndex;
    private List<String> addedNames;

    private static class KeyEntry {
        public int keyCode;
        public String label;
    }

    private static class Point {
        private int index;
        private int column;

        public int getColumn() {
            return column;
        }
    }

    interface OnPointListener {
        void onPoint(Point point, int value);
    }

    public interface Callback {
        void onComplete();
    }

    private String[] keyNames2;
    public boolean bottomVisible;
    private ImageView backButton;
    private WebView webView;
    private ItemAdapter adapter2;
    private boolean dragging;
    private int alpha;
    private RelativeLayout bottomPanel;
    /**
     * Static and shared by all instances. handleComboKey takes its slot labels from here.
     */
    public static Map<Integer,String> keyNames = new HashMap<>();
    private InterceptLinearLayout linearPanel;
    private TextView hintText;
    private TextView countText;
    private TextView keyOneLabel;
    private TextView keyOneSub;
    private TextView keyTwoLabel;
    private TextView keyTwoSub;
    private int editKeyId;
    private int editKeyIndex;
    private InjectKeyManager injectManager;
    private List<String> addedNames2;
    private int dataIndex;
    private float lastAxisX;
    private float lastAxisY;

    private DirectionDragView dpadDragView1;
    private DirectionDragView dpadDown;
    private DirectionDragView dpadDragView3;
    private DirectionDragView dpadDragView4;
    private DirectionDragView dpadDragView5;
    private DirectionDragView dpadDragView6;
    private DirectionDragView dpadDownLeft;
    private DirectionDragView dpadDownRight;
    private InterceptFrameLayout contentLayout;
    private Map<Integer, KeyMappingData.Position> positions; // keyCode -> position
    private InterceptRelativeLayout comboContainer;
    public InterceptFrameLayout copyPopContainer;
    private String packageName;
    public SparseArray<DragView> dragViews;
    private int deviceType;
    private int defaultIndex;
    private List<String> extraKeyNames;
    private Map<String, Integer> keyCodeByName;
    private ImageView dragHintView;

    private void initRockerViews() {
        //重新生成时候关闭之前的
        removeDragView(dpadDragView1);
        removeDragView(dpadDown);
        removeDragView(dpadDragView3);
        removeDragView(dpadDragView4);
        removeDragView(dpadDragView5);
        removeDragView(dpadDragView6);
        removeDragView(dpadDownLeft);
        removeDragView(dpadDownRight);
        dpadDragView1 = new DirectionDragView(getContext());
        dpadDown = new DirectionDragView(getContext());
        dpadDragView3 = new DirectionDragView(getContext());
        dpadDragView4 = new DirectionDragView(getContext());
        // All four share tag 1009, so a long press on any of them opens the copy popup for the one
        // DragView stored under 1009 in dragViews.
        dpadDragView1.setTag(1009);
        dpadDown.setTag(1009);
        dpadDragView3.setTag(1009);
        dpadDragView4.setTag(1009);
        dpadDragView1.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        dpadDown.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        dpadDragView3.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        dpadDragView4.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        dpadDragView1.setOnDirectionListener(this);
        dpadDown.setOnDirectionListener(this);
        dpadDragView3.setOnDirectionListener(this);
        dpadDragView4.setOnDirectionListener(this);
        dpadDragView1.setDirectionIcon(R.mipmap.r_top, true);
        dpadDown.setDirectionIcon(R.mipmap.r_bottom, true);
        dpadDragView3.setDirectionIcon(R.mipmap.r_left, true);
        dpadDragView4.setDirectionIcon(R.mipmap.r_right, true);
        dpadDown.setVisibility(View.GONE);
        dpadDragView1.setVisibility(View.GONE);
        dpadDragView3.setVisibility(View.GONE);
        dpadDragView4.setVisibility(View.GONE);

        dpadDragView5 = new DirectionDragView(getContext());
        dpadDragView6 = new DirectionDragView(getContext());
        dpadDownLeft = new DirectionDragView(getContext());
        dpadDownRight = new DirectionDragView(getContext());
        // This group shares tag 1015 in the same way.
        dpadDragView5.setTag(1015);
        dpadDragView6.setTag(1015);
        dpadDownLeft.setTag(1015);
        dpadDownRight.setTag(1015);
        dpadDragView5.setOnDirectionListener(this);
        dpadDragView6.setOnDirectionListener(this);
        dpadDownLeft.setOnDirectionListener(this);
        dpadDownRight.setOnDirectionListener(this);

        dpadDragView5.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        dpadDragView6.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        dpadDownLeft.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        dpadDownRight.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        dpadDragView5.setDirectionIcon(R.mipmap.l_top, true);
        dpadDragView6.setDirectionIcon(R.mipmap.l_bottom, true);
        dpadDownLeft.setDirectionIcon(R.mipmap.l_left, true);
        dpadDownRight.setDirectionIcon(R.mipmap.l_right, true);
        dpadDragView5.setVisibility(View.GONE);
        dpadDragView6.setVisibility(View.GONE);
        dpadDownLeft.setVisibility(View.GONE);
        dpadDownRight.setVisibility(View.GONE);
        // Children added later draw on top, and in this group view 4 is added before view 3.
        contentLayout.addView(dpadDragView1);
        contentLayout.addView(dpadDown);
        contentLayout.addView(dpadDragView4);
        contentLayout.addView(dpadDragView3);
        contentLayout.addView(dpadDragView5);
        contentLayout.addView(dpadDragView6);
        contentLayout.addView(dpadDownLeft);
        contentLayout.addView(dpadDownRight);
    }


    @Override
    public void onMove(View key) {
        // Starting a drag cancels any pair capture in progress and hides the hint layer.
        dragMoved = true;
        dirty2 = false;
        resetComboPanel();
        hideHintLayout();
        String keyName;
        int index = indexOfTag((int) key.getTag());
        // -1 means the tag is not in the list, so the view is treated as a copy.
        if (index == -1){
            // copied keys carry their original tag plus 2000
            int i = indexOfTag((int) key.getTag() - 2000);
            keyName = keyNames2[i] + "copy";
        }else {
            keyName = keyNames2[index];
        }
        LogUtil.log("###keyName###",keyName+"##" + index);
        ensureKeyEntry(keyName);
        dragging = true;
    }

    private void showHintLayout(){
        // Shows only when the container is INVISIBLE (not GONE) and the copy popup is closed. The
        // linear panel follows bottomVisible.
        if (comboContainer.getVisibility() == View.INVISIBLE && copyPopContainer.getVisibility()!= View.VISIBLE){
            comboContainer.setVisibility(View.VISIBLE);
            if (bottomVisible){
                linearPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideHintLayout(){
        if (comboContainer.getVisibility() == View.VISIBLE) {
            comboContainer.setVisibility(View.INVISIBLE);
            // The linear panel goes GONE rather than INVISIBLE, so it gives up its layout space.
            linearPanel.setVisibility(View.GONE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The super state is wrapped under "instance", and onRestoreInstanceState unwraps the same
        // key, so both must change together.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instance", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle goes to the superclass unchanged.
        if (state instanceof Bundle) {
            Parcelable superState = ((Bundle) state).getParcelable("instance");
            super.onRestoreInstanceState(superState);
            return;
        }
        super.onRestoreInstanceState(state);
    }


    @Subscribe
    public void dispatchGattKeyEvent(GattJoystickEvent gattJoystickEvent) {
        // The whole event is dropped while input is blocked. dispatchKeyEvent differs here,
        // because it still reposts the rocker event.
        if (AppConfig.inputBlocked) return;
        try {
            GamepadBean gamepadBean = gattJoystickEvent.getGamepadBean();
            if (gamepadBean != null) {
                BusProvider.post(new RockerEvent(gamepadBean));
                // Pair capture sees the event only while the panel is shown, but the adapter sees
                // every gamepad event. Exceptions are logged and swallowed.
                if (bottomPanel.getVisibility() == View.VISIBLE) {
                    handleComboKey(gamepadBean.getKeyCode(), gamepadBean.getAction());
                }
                adapter2.onGamepadKey(gamepadBean.getKeyCode(), gamepadBean.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts both slots back to an empty visible label with the arrow hidden, which handleComboKey
     * reads as no key held.
     */
    private void resetComboPanel() {
        bottomPanel.setVisibility(View.GONE);
        keyOneLabel.setText("");
        keyOneLabel.setVisibility(View.VISIBLE);
        keyOneSub.setText("");
        keyOneSub.setVisibility(View.GONE);
        keyTwoLabel.setText("");
        keyTwoLabel.setVisibility(View.VISIBLE);
        keyTwoSub.setText("");
        keyTwoSub.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        notifyEditState(false);
    }

    /**
     * Codes other than these four leave both views as they are.
     */
    private void showDirectionArrow(int keyCode, TextView title, TextView arrow) {
        if (keyCode == 21) {
            title.setVisibility(GONE);
            arrow.setVisibility(VISIBLE);
            arrow.setText("◀");
        } else if (keyCode == 22) {
            title.setVisibility(GONE);
            arrow.setVisibility(VISIBLE);
            arrow.setText("▶");
        } else if (keyCode == 20) {
            title.setVisibility(GONE);
            arrow.setVisibility(VISIBLE);
            arrow.setText("▼");
        } else if (keyCode == 19) {
            title.setVisibility(GONE);
            arrow.setVisibility(VISIBLE);
            arrow.setText("▲");
        }
    }

    private void handleComboKey(int keyCode, int action) {
        if (bottomPanel.getVisibility() != View.VISIBLE) return;
        // These two codes are never captured into a pair.
        if (keyCode == 106 || keyCode == 107) return;
        // Action 0 is key down and 1 is key up, the KeyEvent action values.
        if (action == 0) {
            // Slot one is free only while both labels are empty. Slot two takes only a key that
            // differs from the one in slot one, so pressing the same key twice never makes a pair.
            if (TextUtils.isEmpty(keyOneLabel.getText()) && TextUtils.isEmpty(keyTwoLabel.getText())) {
                //方向键
                showDirectionArrow(keyCode, keyOneLabel, keyOneSub);
                // The text is set even after showDirectionArrow hides this view, because the
                // emptiness checks read the label text. A code with no entry in keyNames leaves
                // the label empty, so that key never counts as held.
                keyOneLabel.setText((CharSequence) keyNames.get(keyCode));
                editKeyId = keyCode;
                countText.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(keyOneLabel.getText()) && TextUtils.isEmpty(keyTwoLabel.getText())
                    && keyCode != editKeyId) {
                //方向键
                showDirectionArrow(keyCode, keyTwoLabel, keyTwoSub);
                editKeyIndex = keyCode;
                keyTwoLabel.setText((CharSequence) keyNames.get(keyCode));
                hintText.setVisibility(View.GONE);

                // Runs 500 ms after the second key goes down. A key-up in the meantime clears that
                // key's label, so the pair is saved only if both keys are still held; otherwise
                // the count hint comes back and nothing is stored.
                postDelayed(new Runnable() {
                    public void run() {
                        hintText.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(keyOneLabel.getText()) && !TextUtils.isEmpty(keyTwoLabel.getText())) {
                            String keyName = keyOneLabel.getText().toString().trim() + "+" + keyTwoLabel.getText().toString().trim();
                            String keyName2 = keyTwoLabel.getText().toString().trim() + "+" + keyOneLabel.getText().toString().trim();
                            // A pair counts as a duplicate in either order, so "A+B" is rejected
                            // when "B+A" is already in addedNames.
                            if (addedNames.contains(keyName) || addedNames.contains(keyName2)) {
                                // When LS is pressed first and RS second, the duplicate tip is
                                // skipped so the pair reaches the check below, which shows its own
                                // tip and returns without storing.
                                if (!(keyName.equals("LS+RS") && keyName2.equals("RS+LS"))) {
                                    showBottomTip(ResUtil.getString(R.string.team_keys_tip_1));
                                    return;
                                }
                            }
                            if (keyName.equals("LS+RS") || keyName2.equals("RS+LS")) {
                                showBottomTip(ResUtil.getString(R.string.team_keys_tip_2));
                                return;
                            }
                            showBottomTip(ResUtil.getString(R.string.team_keys_tip_3));
                            // The order whose name exists in keyCodeByName is the one stored. When
                            // the first-pressed order has no code, the reverse order is stored
                            // without a further lookup.
                            if (keyCodeByName.get(keyName) != null){
                                addedNames.add(keyName);
                                addedNames2.add(keyName);
                                // A pair that was in extraKeyNames leaves that list, loses its
                                // saved position and has its key view hidden.
                                if (extraKeyNames.contains(keyName)){
                                    extraKeyNames.remove(keyName);
                                    positions.remove(keyCodeByName.get(keyName));
                                    setKeyVisible(keyCodeByName.get(keyName).intValue(), false);
                                }
                            }else {
                                addedNames.add(keyName2);
                                addedNames2.add(keyName2);
                                if (extraKeyNames.contains(keyName2)){
                                    extraKeyNames.remove(keyName2);
                                    positions.remove(keyCodeByName.get(keyName2));
                                    setKeyVisible(keyCodeByName.get(keyName2).intValue(), false);
                                }
                            }
                            // Type 2 stores team keys under the package name with "single"
                            // appended, which keeps its list apart from the other types for the
                            // same package.
                            if (deviceType == 2) {
                                InjectKeyManager.getInstance().saveTeamKeys(addedNames2,packageName + "single");
                            }else {
                                InjectKeyManager.getInstance().saveTeamKeys(addedNames2,packageName);
                            }

                            bottomPanel.setVisibility(View.GONE);
                            notifyEditState(false);
                            refreshTeamViews();
                        } else {
                            countText.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);
            }
        }
        if (action == 1) {
            // A release clears only the slot holding that code. editKeyId and editKeyIndex keep
            // their last values afterwards.
            if (editKeyId == keyCode) {
                keyOneLabel.setText("");
                keyOneLabel.setVisibility(View.VISIBLE);
                keyOneSub.setText("");
                keyOneSub.setVisibility(View.GONE);
            }
            if (editKeyIndex == keyCode) {
                keyTwoLabel.setText("");
                keyTwoLabel.setVisibility(View.VISIBLE);
                keyTwoSub.setText("");
                keyTwoSub.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(keyOneLabel.getText()) && TextUtils.isEmpty(keyTwoLabel.getText())) {
                countText.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(keyOneLabel.getText()) && TextUtils.isEmpty(keyTwoLabel.getText())) {
                hintText.setVisibility(View.VISIBLE);
                countText.setVisibility(View.GONE);
            }
        }
    }



    public static void setOnBackClickListener(Callback callback) {
        backListener = callback;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Every key event is reposted as a RockerEvent first, before the blocked check and before
        // anything is consumed.
        GamepadBean gamepadBean = new GamepadBean().action(keyEvent.getAction()).keyCode(keyEvent.getKeyCode());
        BusProvider.post(new RockerEvent(gamepadBean));
        // Back without the copy popup steps back in the web view or closes the guide. It then
        // keeps falling through the checks below.
        if (keyEvent.getKeyCode() == 4 && copyPopContainer.getVisibility() != View.VISIBLE) {
            backButton.setVisibility(View.GONE);
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                showGuideWeb(false, null);
            }
        }
        if (keyEvent.getKeyCode() == 4 && copyPopContainer.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            Log.d("KeyAdapterView", "imm.isActive():" + imm.isActive());
            // While the input method manager reports active, back is consumed here and the
            // completion callback is not called.
            if (imm.isActive()) {
                return true;
            }
            if (backListener != null) {
                backListener.onComplete();
            }
            return super.dispatchKeyEvent(keyEvent);
        }
        // While the pair panel is open, every key is captured and consumed, including the keys
        // listed below.
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            handleComboKey(keyEvent.getKeyCode(), keyEvent.getAction());
            return true;
        }
        if (AppConfig.inputBlocked) return true;
        try {
            // Only these keys reach the default handling; every other key is consumed.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || keyEvent.getKeyCode() == KeyEvent.KEYCODE_HOME ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return super.dispatchKeyEvent(keyEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (AppConfig.inputBlocked) return true;
        if (event.getSource() == 16777232) {
            // the D-pad hat reports as axes; translate it to direction key presses
            float x = event.getAxisValue(MotionEvent.AXIS_X);
            float y = event.getAxisValue(MotionEvent.AXIS_Y);
            // Each axis change first releases the previous direction and then presses the new one,
            // the same as key events would. Example: x going from -1 to 1 sends release 21 then
            // press 22; -1 to 0 sends only release 21.
            if (lastAxisX != x) {
                if (lastAxisX != 0 && bottomPanel.getVisibility() == View.VISIBLE) {
                    // Any nonzero previous value other than -1 releases right (22). Only exact
                    // values of -1 and 1 press a direction.
                    handleComboKey(lastAxisX == -1 ? 21 : 22, 1);
                }
                if (x == -1) {
                    if (bottomPanel.getVisibility() == View.VISIBLE) {
                        handleComboKey(21, 0);
                    }
                } else if (x == 1) {
                    if (bottomPanel.getVisibility() == View.VISIBLE) {
                        handleComboKey(22, 0);
                    }
                }
                // The value is stored even while the pair panel is hidden, so a later change
                // releases the correct direction.
                lastAxisX = x;
            }
            if (lastAxisY != y) {
                if (lastAxisY != 0 && bottomPanel.getVisibility() == View.VISIBLE) {
                    handleComboKey(lastAxisY == -1 ? 19 : 20, 1);
                }
                if (y == -1) {
                    if (bottomPanel.getVisibility() == View.VISIBLE) {
                        handleComboKey(19, 0);
                    }
                } else if (y == 1) {
                    if (bottomPanel.getVisibility() == View.VISIBLE) {
                        handleComboKey(20, 0);
                    }
                }
                lastAxisY = y;
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }


    /**
     * Writes code as the show-key-button flag into every joystick template of the package, in both
     * the custom and the default mappings. Type 4 uses the virtual maps, type 2 the single maps,
     * and any other type the general ones.
     */
    private void setState(int code){
        if (deviceType == 4) {
            KeyMappingData keyMappingData = InjectKeyManager.virtualCustomMappings.get(packageName);
            // A missing mapping or an empty template list leaves that map untouched.
            if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null && keyMappingData.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joyTemplate : keyMappingData.getJoystickTemplateList()) {
                    if (joyTemplate != null && joyTemplate.getKeyTemplate() != null) {
                        joyTemplate.getKeyTemplate().setIsShowKeyBtn(code);
                    }
                }
                InjectKeyManager.virtualCustomMappings.put(packageName, keyMappingData);
                // Only the custom mappings are written to file; the default mappings change in
                // memory only.
                injectManager.saveMappings(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
            }
            KeyMappingData keyMappingData2 = InjectKeyManager.virtualMappings.get(packageName);
            if (keyMappingData2 != null && keyMappingData2.getJoystickTemplateList() != null && keyMappingData2.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joyTemplate : keyMappingData2.getJoystickTemplateList()) {
                    if (joyTemplate != null && joyTemplate.getKeyTemplate() != null) {
                        joyTemplate.getKeyTemplate().setIsShowKeyBtn(code);
                    }
                }
                InjectKeyManager.virtualMappings.put(packageName, keyMappingData2);
            }
        }else if (deviceType == 2){
            KeyMappingData keyMappingData = InjectKeyManager.singleCustomMappings.get(packageName);
            if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null && keyMappingData.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joyTemplate : keyMappingData.getJoystickTemplateList()) {
                    if (joyTemplate != null && joyTemplate.getKeyTemplate() != null) {
                        joyTemplate.getKeyTemplate().setIsShowKeyBtn(code);
                    }
                }
                InjectKeyManager.singleCustomMappings.put(packageName, keyMappingData);
                injectManager.saveMappings(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
            }
            KeyMappingData keyMappingData2 = InjectKeyManager.singleMappings.get(packageName);
            if (keyMappingData2 != null && keyMappingData2.getJoystickTemplateList() != null && keyMappingData2.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joyTemplate : keyMappingData2.getJoystickTemplateList()) {
                    if (joyTemplate != null && joyTemplate.getKeyTemplate() != null) {
                        joyTemplate.getKeyTemplate().setIsShowKeyBtn(code);
                    }
                }
                InjectKeyManager.singleMappings.put(packageName, keyMappingData2);
            }
        }  else {
            KeyMappingData keyMappingData = InjectKeyManager.customMappings.get(packageName);
            if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null && keyMappingData.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joyTemplate : keyMappingData.getJoystickTemplateList()) {
                    if (joyTemplate != null && joyTemplate.getKeyTemplate() != null) {
                        joyTemplate.getKeyTemplate().setIsShowKeyBtn(code);
                    }
                }
                InjectKeyManager.customMappings.put(packageName, keyMappingData);
                injectManager.saveMappings(InjectKeyManager.customMappings, InjectKeyManager.customFileName);
            }
            KeyMappingData keyMappingData2 = InjectKeyManager.mappings.get(packageName);
            if (keyMappingData2 != null && keyMappingData2.getJoystickTemplateList() != null && keyMappingData2.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joyTemplate : keyMappingData2.getJoystickTemplateList()) {
                    if (joyTemplate != null && joyTemplate.getKeyTemplate() != null) {
                        joyTemplate.getKeyTemplate().setIsShowKeyBtn(code);
                    }
                }
                InjectKeyManager.mappings.put(packageName, keyMappingData2);
            }
        }
    }
}
