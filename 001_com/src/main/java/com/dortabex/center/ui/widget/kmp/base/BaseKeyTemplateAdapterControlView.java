/*
 * Gamepad-mode key template view that ties a GamepadConfig to the drag helper and passes most
 * editing operations to objects held by that config. The constructor takes the config the parent
 * created and installs the drag helper as its drag handler. It then fills the config with context,
 * app state, input mode, screen size, key mappings and rocker sizes read from a bitmap. Most
 * protected methods are one-line calls to KeyMappingUtils or to the config's direction controller,
 * mapping builder, drag handler or team key manager, so they all act on the state those objects
 * share.
 */
package com.dortabex.center.ui.widget.kmp.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.kmp.direction.KeyBitmapCache;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;
import com.dortabex.center.utils.InputModeUtils;

public class BaseKeyTemplateAdapterControlView extends BaseKeyTemplateAdapterView {

    protected GamepadConfig config;

    public BaseKeyTemplateAdapterControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // kmpConfig was already created by the parent constructor; this class keeps a
        // GamepadConfig-typed reference to the same object.
        config = (GamepadConfig) kmpConfig;
        // Must run before initConfig because initDragHelper is what stores the helper as the
        // config's drag handler, which resetAll, removeKeyView and the state methods reach through
        // config.getDragHandler().
        initDragHelper();
        initConfig();
    }

    /**
     * The order matters: context, listener tag, label and template id are set before the key
     * mapping and bitmaps are loaded into the config.
     */
    private void initConfig() {
        config.setContext(getContext());
        config.setClickListener(AppState.selectedTag);
        config.setLabel(AppState.userIdText);
        config.setTemplateId(InputModeUtils.getInputMode());
        initScreenSize();
        initKeyMapping();
        initBitmaps();
    }

    /**
     * 开启手势监听
     */
    protected void startGestureHelper() {
        config.getFpsHelper().addAllFpsSwitches();
    }

    /**
     * 停止移动光标
     */
    protected void stopJoystickHelper() {
        config.getTeamKeyManager().releaseTeamKeys();
    }

    /**
     * 初始化手柄按键映射
     */
    private void initKeyMapping() {
        KeyMappingUtils.initKeys(config);
    }

    /**
     * 转换键码
     */
    protected String getMultiDigit(String key) {
        return KeyMappingUtils.getMultiDigit(key);
    }

    /**
     * 查找支持点击组合键的按键码
     */
    protected int toBaseKeyCode(int keyCode) {
        return KeyMappingUtils.toBaseKeyCode(keyCode);
    }

    /**
     * 查找按键的二级
     */
    protected int findMultiKeyCode(int keyCode) {
        return KeyMappingUtils.findMultiKeyCode(keyCode, config);
    }

    /**
     * 按键名称转换
     */
    protected String findKeyName(int keyCode) {
        return KeyMappingUtils.findKeyName(keyCode);
    }

    /**
     * 设置多重点击数字
     */
    protected void setKeyIndexVisibility(int keyCode) {
        // Drag views are indexed by base key code, so a secondary key code is first reduced with
        // toBaseKeyCode to reach the view of its primary key.
        DragView dragView = (DragView) config.getDragViews().get(toBaseKeyCode(keyCode));
        if (dragView != null) {
            // The index label is "1" while the key has a visible secondary key; otherwise it is
            // set to null.
            dragView.setKeyIndex(hasVisibleMultiKey(keyCode) ? "1" : null);
        }
    }

    /**
     * 判断是否有可显示的二级键
     */
    protected boolean hasVisibleMultiKey(int keyCode) {
        return KeyMappingUtils.hasVisibleMultiKey(keyCode, config);
    }

    /**
     * 获取方向键位置
     */
    protected KeyMappingData.Position[] getDirectionPosition() {
        return config.getDirectionController().getDirectionPositions();
    }

    /**
     * 添加准星模板
     */
    protected void applyDirectionTemplate(KeyMappingData.KeyTemplate selectKey) {
        config.getDirectionController().applyTemplate(selectKey);
    }

    /**
     * 添加方向子按键
     */
    protected void addDirectionView() {
        // Direction child views are created only while fewer than 8 exist, so repeated calls do
        // not add another set.
        if (config.getDirectionViews().size() < 8) {
            config.getDirectionController().createDragViews();
        }
    }

    /**
     * 更新方向子按键
     */
    protected void setDirectionPosition(View view) {
        // The view tag must hold an Integer key code; only codes that KeyMappingUtils accepts as
        // valid are laid out.
        if (KeyMappingUtils.isValidKeyCode((Integer) view.getTag())) {
            String keyName = KeyMappingUtils.findKeyName((Integer) view.getTag());
            if (keyName.equals("ROCKET_L")) {
                // Children are laid out around the rocker's centre, e.g. left 100 and width 60
                // give x = 100 + 60 / 2 = 130; ROCKET_L and ROCKET_R use different controller
                // layouts.
                config.getDirectionController().layoutDirectionViews(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
            }
            if (keyName.equals("ROCKET_R")) {
                config.getDirectionController().layoutRockerDirectionViews(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
            }
        }
    }

    protected void addKey(String type, int keyCode) {
        config.getMappingBuilder().addKey(type);
    }

    protected void addCopyKey(int index, KeyMappingData.CopyNormalKey copyNormalKey) {
        // Copies are stored in the config's extras by key name, so a later copy with the same name
        // replaces the earlier one.
        config.getExtras().put(copyNormalKey.getKeyName(), copyNormalKey);
    }

    /**
     * 移除键盘的按键
     */
    protected void removeKeyView(View model) {
        config.getDragHandler().removeKey(model);
    }

    protected KeyMappingData.KeyTemplate getCurrentDisplayKeyTemplate() {
        return config.getMappingBuilder().buildTemplate();
    }

    protected KeyMappingData getMappingData() {
        return config.getMappingBuilder().createGameData();
    }

    /**
     * 提取坐标参数
     */
    protected void setViewListener(DragViewParameter parameter) {
        // Hands the parameter to the team key manager so it can refresh the cell that matches it.
        config.getTeamKeyManager().refreshCell(parameter);
    }

    /**
     * 清理所有点击缓存
     */
    protected void clearStateListener() {
        config.getSelectedKeys().clear();
    }

    /**
     * 设置状态
     */
    protected void setStateVisibility(int key, boolean isPressed) {
        config.getDragHandler().setKeyVisibility(key, isPressed);
    }

    /**
     * 重置所有状态
     */
    protected void finishStateListener() {
        config.getDragHandler().resetRockerViews();
    }

    private void initBitmaps() {
        KeyBitmapCache.getInstance(getContext()).loadKeyImages();
        loadResourceSize();
    }

    private void loadResourceSize() {
        // The r_top bitmap is decoded only to read its size: its width becomes the rocker radius
        // and its height the dead zone, and it is recycled right after.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.r_top);
        config.setRockerRadius(bitmap.getWidth());
        config.setRockerDeadZone(bitmap.getHeight());
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    protected boolean hasAccountName() {
        // True only when the stored account name, after StringUtils.decode, is non-empty; a
        // missing preference falls back to the given default before decoding.
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance()
                .getString("key_account_name", "")));
    }

    /**
     * 设置摇杆默认位置
     */
    protected void setRockerDefault(String rockerPosition) {
        // The rocker position string is passed to the mapping builder as a key type, the same call
        // that addKey makes.
        config.getMappingBuilder().addKey(rockerPosition);
    }

    protected void resetAll() {
        // Views are removed through the drag handler before the view list is cleared, and the
        // config is reset last.
        config.getDragHandler().reloadKeys();
        config.getViews().clear();
        finishStateListener();
        config.reset();
    }
}
