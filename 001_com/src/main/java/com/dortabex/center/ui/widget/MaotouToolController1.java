package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.MouseOpenBean;
import com.dortabex.center.business.network.NetworkUtils;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GattKeyboardEvent;
import com.dortabex.center.common.prefs.SettingsStore;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.floatwindow.FloatWindowManager;
import com.dortabex.center.ui.floatwindow.InjectModeSwitcher;
import com.dortabex.center.ui.gatt.KeyAlias;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.InjectManager;
import com.dortabex.center.ui.inject.KeyTemplateManager;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.SessionUtils;
import com.dortabex.center.utils.TextUtilsKeys;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Floating panel with two groups of four hot key slots, an input mode picker, mouse speed bars and
 * a game description page. Hot keys are captured from key events while the hint view is shown.
 */
public class MaotouToolController1 extends RelativeLayout implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance and outlives the panel. It holds the display names
     * of all hot keys in both groups and is used to reject a key that is already set.
     */
    public static List<String> hotKeys = new ArrayList<>();
    private int groupIndex;
    private TextView toastText;
    private View hintView;
    private TextView hintText;
    private View hotKeyItem5;
    private float mouseSpeed;
    private View hotKeyItem6;
    private View modeSwitchPanel;
    private View modeSelectPanel;
    private View hotKeyItem7;
    private int keyMode;
    private View hotKeyItem8;
    private TextView hotKeyText5;
    private TextView hotKeyText6;
    private TextView hotKeyText7;
    private TextView hotKeyText8;
    private BubbleSeekBar mouseSeekBar;
    private BubbleSeekBar keyboardSeekBar;
    private ImageView highInjectModeIcon;
    private ImageView normalInjectModeIcon;
    private ImageView nativeModeIcon;
    private KeyMappingData.KeyTemplate keyTemplate;
    private int gameType;
    private TextView pressedKeyText;
    private View loadFailView;
    private View gameDesTab;
    private View keySettingTab;
    private View gameDesPanel;
    private View keySettingPanel;
    private WebView webView;
    private View hotKeyItem3;
    private View hotKeyItem4;
    private TextView hotKeyText3;
    private TextView hotKeyText4;
    private View hotKeyItem1;
    private View hotKeyItem2;
    private TextView hotKeyText1;
    private TextView hotKeyText2;


    // 0: high inject, 1: normal inject, 2: native
    private void setKeyMode(int state) {
        if (keyMode != state) {
            if (state == 0) {
                keyMode = 0;
                highInjectModeIcon.setImageResource(R.mipmap.keymode_press);
                normalInjectModeIcon.setImageResource(R.mipmap.keymode_nom);
                nativeModeIcon.setImageResource(R.mipmap.keymode_nom);
            } else if (state == 1) {
                keyMode = 1;
                highInjectModeIcon.setImageResource(R.mipmap.keymode_nom);
                normalInjectModeIcon.setImageResource(R.mipmap.keymode_press);
                nativeModeIcon.setImageResource(R.mipmap.keymode_nom);
            } else if (state == 2) {
                keyMode = 2;
                highInjectModeIcon.setImageResource(R.mipmap.keymode_nom);
                normalInjectModeIcon.setImageResource(R.mipmap.keymode_nom);
                nativeModeIcon.setImageResource(R.mipmap.keymode_press);
            }
        }
    }

    /**
     * The key is recorded in hotKeys first. It is then shown in the first hidden slot of the group
     * picked by groupIndex, slots 1 to 4 for group 1 and 5 to 8 for group 2.
     */
    private void setHotKey(String key) {
        hotKeys.add(key);
        if (groupIndex == 1) {
            if (hotKeyItem1.getVisibility() == GONE) {
                hotKeyItem1.setVisibility(VISIBLE);
                hotKeyText1.setText(key);
            } else if (hotKeyItem2.getVisibility() == GONE) {
                hotKeyItem2.setVisibility(VISIBLE);
                hotKeyText2.setText(key);
            } else if (hotKeyItem3.getVisibility() == GONE) {
                hotKeyItem3.setVisibility(VISIBLE);
                hotKeyText3.setText(key);
            } else if (hotKeyItem4.getVisibility() == GONE) {
                hotKeyItem4.setVisibility(VISIBLE);
                hotKeyText4.setText(key);
            }
        } else if (groupIndex == 2) {
            if (hotKeyItem5.getVisibility() == GONE) {
                hotKeyItem5.setVisibility(VISIBLE);
                hotKeyText5.setText(key);
            } else if (hotKeyItem6.getVisibility() == GONE) {
                hotKeyItem6.setVisibility(VISIBLE);
                hotKeyText6.setText(key);
            } else if (hotKeyItem7.getVisibility() == GONE) {
                hotKeyItem7.setVisibility(VISIBLE);
                hotKeyText7.setText(key);
            } else if (hotKeyItem8.getVisibility() == GONE) {
                hotKeyItem8.setVisibility(VISIBLE);
                hotKeyText8.setText(key);
            }
        }
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.opean_add1:
                showKeyPrompt(1);
                break;
            case R.id.opean_add2:
                showKeyPrompt(2);
                break;
            case R.id.opean_img1:
                // String remove drops the first equal entry. The text is cleared as well, so
                // saveKeyTemplate treats this slot as empty.
                hotKeys.remove(hotKeyText1.getText().toString());
                hotKeyText1.setText("");
                hotKeyItem1.setVisibility(GONE);
                break;
            case R.id.opean_img2:
                hotKeys.remove(hotKeyText2.getText().toString());
                hotKeyText2.setText("");
                hotKeyItem2.setVisibility(GONE);
                break;
            case R.id.opean_img3:
                hotKeys.remove(hotKeyText3.getText().toString());
                hotKeyText3.setText("");
                hotKeyItem3.setVisibility(GONE);
                break;
            case R.id.opean_img4:
                hotKeys.remove(hotKeyText4.getText().toString());
                hotKeyText4.setText("");
                hotKeyItem4.setVisibility(GONE);
                break;
            case R.id.opean_img21:
                hotKeys.remove(hotKeyText5.getText().toString());
                hotKeyText5.setText("");
                hotKeyItem5.setVisibility(GONE);
                break;
            case R.id.opean_img22:
                hotKeys.remove(hotKeyText6.getText().toString());
                hotKeyText6.setText("");
                hotKeyItem6.setVisibility(GONE);
                break;
            case R.id.opean_img23:
                hotKeys.remove(hotKeyText7.getText().toString());
                hotKeyText7.setText("");
                hotKeyItem7.setVisibility(GONE);
                break;
            case R.id.opean_img24:
                hotKeys.remove(hotKeyText8.getText().toString());
                hotKeyText8.setText("");
                hotKeyItem8.setVisibility(GONE);
                break;
            // The chosen mode is applied before the window is removed and the game is brought
            // back.
            case R.id.change_mode_ok:
                applyGameMode();
                FloatWindowManager.getInstance().removeWindow();
                FloatWindowManager.getInstance().setWindowShowing(false);
                SessionUtils.backToGame(AppConfig.selectedTag);
                break;
            case R.id.iv_close:
                FloatWindowManager.getInstance().removeWindow();
                FloatWindowManager.getInstance().setWindowShowing(false);
                SessionUtils.backToGame(AppConfig.selectedTag);
                break;
            case R.id.mode_high_inject:
                setKeyMode(0);
                break;
            case R.id.mode_nor_inject:
                setKeyMode(1);
                break;
            case R.id.mode_native:
                setKeyMode(2);
                break;
            case R.id.mouse_add:
                adjustSeekBar(mouseSeekBar, 1);
                break;
            case R.id.mouse_min:
                adjustSeekBar(mouseSeekBar, -1);
                break;
            // The speed is sent to the inject service and stored under package name +
            // "mouse_speed". For package "a.b" the key is "a.bmouse_speed".
            case R.id.mouse_ok:
                InjectManager.getInstance().sendCommand("mouseSpeed#" + mouseSpeed);
                SettingsStore.getInstance().putFloat(AppConfig.selectedTag + "mouse_speed", mouseSpeed);
                FloatWindowManager.getInstance().removeWindow();
                FloatWindowManager.getInstance().setWindowShowing(false);
                SessionUtils.backToGame(AppConfig.selectedTag);
                break;
            case R.id.keyboard_mouse_add:
                adjustSeekBar(keyboardSeekBar, 1);
                break;
            case R.id.keyboard_mouse_min:
                adjustSeekBar(keyboardSeekBar, -1);
                break;
            // The slot contents are saved into the template before the speed and key config are
            // pushed and the config is flagged as changed.
            case R.id.keyboard_mouse_ok:
                saveKeyTemplate();
                InjectManager.getInstance().sendCommand("mouseSpeed#" + mouseSpeed);
                SettingsStore.getInstance().putFloat(AppConfig.selectedTag + "mouse_speed", mouseSpeed);
                GattManager.getInstance().updateKeyConfig();
                LogUtils.e("keyboard_mouse_ok");
                GattManager.getInstance().setConfigChanged(true);
                FloatWindowManager.getInstance().removeWindow();
                FloatWindowManager.getInstance().setWindowShowing(false);
                SessionUtils.backToGame(AppConfig.selectedTag);
                break;
            case R.id.layout_loadFail2:
                // Retries only when connected. Otherwise the fail view stays visible.
                if (NetworkUtils.isConnected()) {
                    loadFailView.setVisibility(GONE);
                    webView.reload();
                }
                break;
            case R.id.layout_gameDes:
                // The inactive tab gets the colour and the active tab is transparent, here and in
                // showKeySettingPanel.
                gameDesPanel.setVisibility(VISIBLE);
                keySettingPanel.setVisibility(GONE);
                keySettingTab.setBackgroundColor(getResources().getColor(R.color.color_b22c2d));
                gameDesTab.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
            case R.id.layout_keySetting:
                showKeySettingPanel();
                break;
            case R.id.layout_modeSwitch:
                // Two different views: the switch panel is hidden and the select panel is shown.
                hideModeSwitchPanel();
                showModeSwitchPanel();
                break;
        }
    }

    /**
     * Both bars step from mouseSpeed, not from their own progress. The result is clamped to the
     * bar's range and the bound is truncated to int. With mouseSpeed 9.5, add 1 and max 10: 10.5
     * becomes 10. The bar is only touched when the value changes.
     */
    private void adjustSeekBar(BubbleSeekBar bar, int add) {
        float p = mouseSpeed;
        float r = p + add;
        if (r < bar.getMin()) {
            r = (int) bar.getMin();
        } else if (r > bar.getMax()) {
            r = (int) bar.getMax();
        }
        if (r != p) {
            bar.setProgress(r);
        }
    }

    /**
     * No-op without a template. Blank or whitespace-only slots are skipped, so either list may be
     * empty. Keys keep slot order.
     */
    private void saveKeyTemplate() {
        if (keyTemplate == null) {
            return;
        }
        String t1 = hotKeyText1.getText().toString().trim();
        String t2 = hotKeyText2.getText().toString().trim();
        String t3 = hotKeyText3.getText().toString().trim();
        String t4 = hotKeyText4.getText().toString().trim();
        String t5 = hotKeyText5.getText().toString().trim();
        String t6 = hotKeyText6.getText().toString().trim();
        String t7 = hotKeyText7.getText().toString().trim();
        String t8 = hotKeyText8.getText().toString().trim();
        MouseOpenBean mouseOpenBean = new MouseOpenBean();

        List<String> k1 = new ArrayList<>();
        List<String> k2 = new ArrayList<>();
        if (!TextUtils.isEmpty(t1)) {
            k1.add(TextUtilsKeys.toStoredKey(t1));
        }
        if (!TextUtils.isEmpty(t2)) {
            k1.add(TextUtilsKeys.toStoredKey(t2));
        }
        if (!TextUtils.isEmpty(t3)) {
            k1.add(TextUtilsKeys.toStoredKey(t3));
        }
        if (!TextUtils.isEmpty(t4)) {
            k1.add(TextUtilsKeys.toStoredKey(t4));
        }
        mouseOpenBean.setKeyOne(k1);
        if (!TextUtils.isEmpty(t5)) {
            k2.add(TextUtilsKeys.toStoredKey(t5));
        }
        if (!TextUtils.isEmpty(t6)) {
            k2.add(TextUtilsKeys.toStoredKey(t6));
        }
        if (!TextUtils.isEmpty(t7)) {
            k2.add(TextUtilsKeys.toStoredKey(t7));
        }
        if (!TextUtils.isEmpty(t8)) {
            k2.add(TextUtilsKeys.toStoredKey(t8));
        }
        mouseOpenBean.setKeyTwo(k2);
        keyTemplate.setMouseOpenBean(mouseOpenBean);

        // The template is applied, stored in the map under the current package (replacing any
        // earlier one), and then the whole map is written to templatesPath.
        KeyTemplateManager.getInstance().applyTemplate(keyTemplate);
        KeyTemplateManager.templates.put(AppConfig.selectedTag, keyTemplate);
        KeyTemplateManager.getInstance().saveTemplates(KeyTemplateManager.templates, KeyTemplateManager.templatesPath);
    }

    /**
     * groupIndex is set before any early return, so a later setHotKey targets this group. When all
     * four slots are visible, only the toast is shown. The hint hides itself after 5 s: always for
     * group 2, but only when injection is enabled for group 1.
     */
    private void showKeyPrompt(int group) {
        groupIndex = group;
        if (group == 1) {
            if (hotKeyItem1.getVisibility() == View.VISIBLE && hotKeyItem2.getVisibility() == View.VISIBLE && hotKeyItem3.getVisibility() == View.VISIBLE && hotKeyItem4.getVisibility() == View.VISIBLE) {
                showToast(ResourceUtils.getString(R.string.delete_button_set));
                return;
            }
            hintText.setText(ResourceUtils.getString(R.string.press_keyboard));
            hintView.setVisibility(View.VISIBLE);
            pressedKeyText.setText("");
            if (AppConfig.injectEnabled) {
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hintView.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        } else {
            if (hotKeyItem5.getVisibility() == View.VISIBLE && hotKeyItem6.getVisibility() == View.VISIBLE && hotKeyItem7.getVisibility() == View.VISIBLE && hotKeyItem8.getVisibility() == View.VISIBLE) {
                showToast(ResourceUtils.getString(R.string.delete_button_set));
                return;
            }
            hintText.setText(ResourceUtils.getString(R.string.press_keyboard));
            hintView.setVisibility(View.VISIBLE);
            pressedKeyText.setText("");
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    hintView.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    /**
     * Concatenation turns a null message into "null". The text hides after 3 s, and an earlier
     * call's pending runnable can hide a newer toast sooner.
     */
    private void showToast(String message) {
        toastText.setText("" + message);
        toastText.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                toastText.setVisibility(GONE);
            }
        }, 3000);
    }


    private void showKeySettingPanel() {
        gameDesPanel.setVisibility(GONE);
        keySettingPanel.setVisibility(VISIBLE);
        gameDesTab.setBackgroundColor(getResources().getColor(R.color.color_b22c2d));
        keySettingTab.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    private void showModeSwitchPanel() {
        modeSelectPanel.setVisibility(VISIBLE);
    }

    /**
     * Returns early when keyMode is -1. Each game type and device model pairs with its own
     * settings key. For other game types, non-HD models always get normal mode 0, whatever mode
     * was picked.
     */
    private void applyGameMode() {
        if (keyMode == -1) {
            return;
        }

        if (gameType == 1) {
            if (DeviceUtils.isModelBf3()) {
                applyInjectMode(keyMode, "pubgmhdbf3");
            } else if (DeviceUtils.isModel2585N2S()) {
                applyInjectMode(keyMode, "PUBGMHD2585N2S");
            } else if (DeviceUtils.isModelW1()) {
                applyInjectMode(keyMode, "pubgmhdw1");
            } else if (DeviceUtils.isModelBd3nh()) {
                applyInjectMode(keyMode, "pubgmhdbd3nh");
            } else {
                applyNormalMode(keyMode);
            }
        } else if (gameType == 2) {
            if (DeviceUtils.isModelG1()) {
                applyInjectMode(keyMode, "pubgmhdg1");
            } else if (DeviceUtils.isModelH1()) {
                applyInjectMode(keyMode, "pubgmhdh1");
            } else {
                applyNormalMode(keyMode);
            }
        } else {
            if (DeviceUtils.isModelHd()) {
                applyInjectMode(keyMode, "pubgmhd");
            } else {
                applyNormalMode(0);
            }
        }
        // Native mode maps to control mode 2; both inject modes map to 1.
        AppConfig.controlMode = keyMode == 2 ? 2 : 1;
    }

    /**
     * Native (2) saves the mode, turns normal mode off, disconnects and reconnects after 500 ms.
     * Any other state saves it, turns normal mode on and returns to the game.
     */
    private void applyNormalMode(int state) {
        boolean isNature = state == 2;
        if (isNature) {
            InjectModeSwitcher.saveMode(getContext(), AppConfig.selectedTag, state);
            InjectManager.getInstance().sendCommand("isnomlmode#false");
            GattManager.getInstance().setNormalMode(false);
            InjectManager.getInstance().disconnect();
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    InjectManager.getInstance().reconnect();
                }
            }, 500);
        } else {
            InjectModeSwitcher.saveMode(getContext(), AppConfig.selectedTag, state);
            InjectManager.getInstance().sendCommand("isnomlmode#true");
            GattManager.getInstance().setNormalMode(true);
            SessionUtils.backToGame(AppConfig.selectedTag);
        }
    }

    /**
     * The per-model key stores true only for native mode. Native disconnects and reconnects after
     * 500 ms. Mode 0 sets normal mode on, and mode 1 sets native mode off.
     */
    private void applyInjectMode(int state, String key) {
        boolean isNature = state == 2;
        if (isNature) {
            SettingsStore.getInstance().putBoolean(key, true);
            InjectManager.getInstance().sendCommand("isnomlmode#false");
            InjectManager.getInstance().disconnect();
            GattManager.getInstance().setNativeMode(true);
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    InjectManager.getInstance().reconnect();
                }
            }, 500);
        } else {
            SettingsStore.getInstance().putBoolean(key, false);
            InjectManager.getInstance().sendCommand("isnomlmode#true");
            SessionUtils.backToGame(AppConfig.selectedTag);
            if (state == 0) {
                GattManager.getInstance().setNormalMode(true);
            } else {
                GattManager.getInstance().setNativeMode(false);
            }

        }
    }

    public void hideModeSwitchPanel() {
        modeSwitchPanel.setVisibility(GONE);
    }

    /**
     * Every key event is inspected for hot key capture first. Normal dispatch and its result are
     * left unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        onKeyEvent(keyCode, action);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Receives keyboard events from the bus while attached. Events without a gamepad bean are
     * ignored.
     */
    @Subscribe
    public void dispatchGattKeyboardEventMouse(GattKeyboardEvent event) {
        GamepadBean gamepadBean = event.getGamepadBean();
        if (gamepadBean != null) {
            int keyCode = gamepadBean.getKeyCode();
            int action = gamepadBean.getAction();
            onKeyEvent(keyCode, action);
        }
    }

    /**
     * Acts only while the hint is visible. Keys with no display name are ignored. The listed codes
     * are refused, with a toast only when injection is off. Keys already in hotKeys are refused
     * before the down/up handling.
     */
    private void onKeyEvent(int keyCode, int action) {
        if (hintView != null && hintView.getVisibility() == View.VISIBLE) {
            String key = KeyAlias.keyNames.get(keyCode);
            String keyTrim = TextUtilsKeys.toDisplayName(key);
            if (TextUtils.isEmpty(keyTrim)) {
                return;
            }
            // these key codes cannot be used as hot keys
            if (keyCode == 9018 || keyCode == 9019 || keyCode == 9006
                    || keyCode == 9012 || keyCode == 9005) {
                if (!AppConfig.injectEnabled) {
                    showToast(ResourceUtils.getString(R.string.not_set_key));
                }
                return;
            }
            if (hotKeys != null && hotKeys.contains(keyTrim)) {
                showToast(ResourceUtils.getString(R.string.key_already_exist));
                return;
            }

            if (action == KeyEvent.ACTION_DOWN) {
                pressedKeyText.setVisibility(View.VISIBLE);
                pressedKeyText.setText(keyTrim);
                hintText.setText(ResourceUtils.getString(R.string.release_button_success));
            }
            // The up event commits the name shown on the down event, not a name looked up from the
            // up key code.
            if (action == KeyEvent.ACTION_UP) {
                setHotKey(pressedKeyText.getText().toString());
                hintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bus registration is paired with the unregister in onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
        if (AppConfig.injectEnabled) {
            InjectManager.getInstance().sendCommand("adapterWindowShow");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The WebView is stopped and cleared before destroy, since it cannot be used afterwards.
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
        BusProvider.unregister(this);
        if (AppConfig.injectEnabled) {
            InjectManager.getInstance().sendCommand("adapterWindowDismiss");
        }
    }

    /**
     * Posted so the tab strip exists and may already be laid out. A missing "mTextView" field is
     * caught, and the tab that fails and all tabs after it keep their layout.
     */
    public void setIndicatorWidth(final TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {

                try {
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    int dp10 = getResources().getDimensionPixelSize(R.dimen.px30);
                    int dp30 = getResources().getDimensionPixelSize(R.dimen.px48);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性

                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");

                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);
                        mTextView.setAllCaps(false);

                        //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度

                        int width = mTextView.getWidth();

                        // Before layout the width is 0. measure(0, 0) is unspecified in both axes,
                        // so it gives the natural text width.
                        if (width == 0) {

                            mTextView.measure(0, 0);

                            width = mTextView.getMeasuredWidth();

                        }
                        //设置tab左右间距

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();

                        params.width = width;

                        // The first tab's left margin comes from px48 and every other margin from
                        // px30.
                        if (i == 0) {
                            params.leftMargin = dp30;

                        } else {
                            params.leftMargin = dp10;

                        }
                        params.rightMargin = dp10;

                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    protected MaotouToolController1(Context context) {
        super(context);
    }
}
