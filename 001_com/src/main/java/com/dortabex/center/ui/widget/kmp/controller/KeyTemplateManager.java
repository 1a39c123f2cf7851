/*
 * Loads a key-mapping template for the editor's package and applies it to the shared editor state.
 * In reverse, it rebuilds a template from the key views currently on screen. loadTemplate tries
 * several sources in turn, records a TemplateInfo on the editor and returns the key template, or
 * null once it has fallen back to a temporary configuration. applyTemplate then fills the editor's
 * view-position map, key-config map, name store, long-press list and copied-key list from that
 * template. collectPositions later reads view positions back and merges them with the settings
 * kept in the key-config map, so that map links the load side to the save side.
 */
package com.dortabex.center.ui.widget.kmp.controller;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.ui.widget.KeyBoardDragView;
import com.dortabex.center.ui.widget.kmp.DimensionConstants;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;
import com.dortabex.center.ui.widget.kmp.mapping.TemplateInfo;
import com.dortabex.center.utils.InputModeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 配置的构建和加载
 */
public class KeyTemplateManager {

    /**
     * Holds all mutable state this class works on; every method reads or writes through it, and it
     * is fixed at construction.
     */
    private final MouseConfig editor;
    /**
     * Used only to round-trip objects through JSON, which yields new instances, so entries put in
     * the key-config map do not share objects with the template they came from.
     */
    private Gson gson = new Gson();

    public KeyTemplateManager(MouseConfig editor) {
        this.editor = editor;
    }

    /**
     * Sources are tried in this order: the last selected template from the database, then (in
     * mobile mode only) the last stored template, then the first cached mapping for the package,
     * then a temporary configuration. Each path that finds data sets the editor's TemplateInfo and
     * returns the key template. The temporary path also sets a TemplateInfo but returns null.
     */
    public KeyMappingData.KeyTemplate loadTemplate() {
        TemplateDbManager templateDbManager = new TemplateDbManager();
        KeyMappingData.KeyTemplate keyTemplate = templateDbManager.selectLastTemplate(
                editor.getPackageName(), 3000);// 若是选中模板，取模板按键配置信息
        if (keyTemplate != null) {
            KeyMappingData.JoystickTemplate joystickTemplate = new KeyMappingData.JoystickTemplate();
            joystickTemplate.setKeyTemplate(keyTemplate);
            TemplateInfo oldTemplateInfo = editor.getTemplateInfo();
            TemplateInfo templateInfo;
            // The previous template's id, md5, name and modify time are carried over only when
            // both id and md5 are non-empty. Otherwise the template is treated as unsaved: it gets
            // an empty CloudKeyBean and either the old name or the temporary name.
            if (oldTemplateInfo != null && !TextUtils.isEmpty(oldTemplateInfo.getTemplateMd5()) && !TextUtils.isEmpty(oldTemplateInfo.getTemplateId())) {
                templateInfo = new TemplateInfo.Builder().
                        withTemplateId(oldTemplateInfo.getTemplateId()).
                        withTemplateMd5(oldTemplateInfo.getTemplateMd5()).
                        withTemplateName(oldTemplateInfo.getTemplateName()).
                        withModifyTime(oldTemplateInfo.getModifyTime()).
                        withJoystickTemplate(joystickTemplate).buildDefault();
                // In this branch the info is marked checked only outside mobile mode, while the
                // else branch always marks it checked.
                if (!editor.isMobileMode()) {
                    templateInfo.setChecked(true);
                }
                // Records the old md5 as the selected template under the package name returned by
                // InputModeUtils.withModeSuffix.
                String packageName = InputModeUtils.withModeSuffix(editor.getPackageName());
                KeySelectedTemplate.getInstance().saveTemplateName(
                        packageName, oldTemplateInfo.getTemplateMd5());
            } else {
                templateInfo = new TemplateInfo.Builder().withCloudKeyBean(new CloudKeyBean())
                        .withTemplateName(oldTemplateInfo != null ? oldTemplateInfo.getTemplateName() : "临时键位")
                        .withJoystickTemplate(joystickTemplate).buildDefault();
                templateInfo.setChecked(true);
            }
            editor.setTemplateInfo(templateInfo);
            return keyTemplate;
        }
        // Outside mobile mode the stored last template is never consulted, and control goes
        // straight to the package cache.
        if (editor.isMobileMode()) {
            // 无选中模板，获取数据库存储的上一次配置
            KeyMappingData.JoystickTemplate joystickTemplate = templateDbManager.selectTemplate(editor.getPackageName());
            if (joystickTemplate != null) {
                keyTemplate = joystickTemplate.getKeyTemplate();
                // This path builds with build() and leaves the checked flag untouched, unlike the
                // other paths.
                TemplateInfo templateInfo = new TemplateInfo.Builder().
                        withCloudKeyBean(new CloudKeyBean(joystickTemplate.getTemplateId(),
                                joystickTemplate.getTemplateName(),
                                joystickTemplate.getTemplateMd5(),
                                joystickTemplate.getModifyTime())).
                        withJoystickTemplate(joystickTemplate).
                        build();
                editor.setTemplateInfo(templateInfo);
                return keyTemplate;
            }
        }
        // 数据库中没有，获取按包名缓存的映射配置
        KeyMappingData mappingData = KeyboardInjectManager.mappingByPackage.get(editor.getPackageName());
        // Only the first entry of the cached list is used, and only when the list is non-null,
        // non-empty and that entry is non-null.
        if (mappingData != null && mappingData.getJoystickTemplateList() != null && !mappingData.getJoystickTemplateList().isEmpty() && mappingData.getJoystickTemplateList().get(0) != null) {
            keyTemplate = mappingData.getJoystickTemplateList().get(0).getKeyTemplate();
            KeyMappingData.JoystickTemplate joystickTemplate = mappingData.getJoystickTemplateList().get(0);
            if (joystickTemplate != null) {
                TemplateInfo templateInfo = new TemplateInfo.Builder().withTemplateName(joystickTemplate.getTemplateName()).withJoystickTemplate(joystickTemplate).buildSynced();
                templateInfo.setChecked(true);
                editor.setTemplateInfo(templateInfo);
                return keyTemplate;
            }
        }
        // 都没有，创建临时键位
        createTempConfig();
        return null;
    }

    /**
     * Uses the same fallback name as the unsaved branch of loadTemplate, with a joystick template
     * made by the editor's factory.
     */
    private void createTempConfig() {
        KeyMappingData.JoystickTemplate joystickTemplate = editor.getTemplateFactory().createJoystickTemplate();
        TemplateInfo templateInfo = new TemplateInfo.Builder().withTemplateName("临时键位").withJoystickTemplate(joystickTemplate).buildLocal();
        templateInfo.setChecked(true);
        editor.setTemplateInfo(templateInfo);
    }

    public void refreshKeys() {
        editor.resetKeyViews();
    }

    /**
     * Always resets the key views and reloads injected data first, so a null template leaves only
     * that reset state. The maps are fetched once and changed in place, which means the editor
     * sees every put below.
     */
    public void applyTemplate(KeyMappingData.KeyTemplate template) {
        refreshKeys();
        editor.getTemplateFactory().loadInjectedData();
        Map<Integer, KeyMappingData.Position> viewPositionMap = editor.getViewPositionMap();
        Map<String, Object> keyConfigMap = editor.getKeyConfigMap();
        if (template != null) {
            KeyMappingData.OrientationKey orientationKey = template.getOrientationKey();
            if (orientationKey != null && orientationKey.getPosition() != null) {
                // The orientation position and its key ids are bound only when the bottom key name
                // is non-empty. The config copy below is still stored whenever the position
                // exists.
                if (!TextUtils.isEmpty(orientationKey.getBottomKeyName())) {
                    viewPositionMap.put(9010, orientationKey.getPosition());
                    bindOrientationKey(orientationKey);
                    applyRadiusScale(orientationKey.getRadiusSize());
                }
                // Stored under the orientation key's own name, which is the name
                // placeOrientationKey later looks up.
                keyConfigMap.put(orientationKey.getKeyName(), gson.fromJson(gson.toJson(orientationKey), KeyMappingData.OrientationKey.class));
            }
            KeyMappingData.Mouse mouse = template.getMouse();
            if (mouse != null && mouse.getPosition() != null) {
                // The mouse position goes under id 9005 and the orientation position under 9010.
                // The rocker's goes under 9008, one of the two ids that collectPositions measures
                // from the view centre.
                viewPositionMap.put(9005, mouse.getPosition());
                keyConfigMap.put(mouse.getKeyName(), gson.fromJson(gson.toJson(mouse), KeyMappingData.Mouse.class));
            }
            KeyMappingData.MouseRocker mouseRocker = template.getMouseRocker();
            if (mouseRocker != null && mouseRocker.getPosition() != null) {
                viewPositionMap.put(9008, mouseRocker.getPosition());
                applyRockerRadiusScale(mouseRocker.getRadiusSize());
                keyConfigMap.put(mouseRocker.getKeyName(), gson.fromJson(gson.toJson(mouseRocker), KeyMappingData.MouseRocker.class));
            }
            List<KeyMappingData.NormalKey> dataNormalKeyList = template.getNormalKeyList();
            if (dataNormalKeyList != null) {
                for (KeyMappingData.NormalKey normalKey : dataNormalKeyList) {
                    // Normal keys are only containers here; each multi-function key inside is
                    // bound and stored, and null entries are skipped.
                    List<KeyMappingData.MultiFunctionKey> list = normalKey
                            .getMultiFunctionKeyList();
                    if (list != null) {
                        for (KeyMappingData.MultiFunctionKey key : list) {
                            // key指模拟按键
                            if (key != null) {
                                // Binding runs before the mode is normalised, so a key with mode 0
                                // is not added to the long-press list. The setKeyMode call below
                                // changes the template's own key object, and the stored copy then
                                // carries mode 1.
                                bindMultiFunctionKey(key);
                                if (key.getKeyMode() == 0) {
                                    key.setKeyMode(1);
                                }
                                keyConfigMap.put(key.getKeyName(), gson.fromJson(gson.toJson(key), KeyMappingData.MultiFunctionKey.class));
                                // A copy's config is stored under the copy's own name, and only
                                // when the key is flagged as a copy and actually has a copy.
                                if (key.isCopy() == 1 && key.getCopyNormalKey() != null) {
                                    KeyMappingData.CopyNormalKey copyNormalKey = key.getCopyNormalKey();
                                    keyConfigMap.put(copyNormalKey.getKeyName(), gson.fromJson(gson.toJson(copyNormalKey), KeyMappingData.CopyNormalKey.class));
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the first id in the editor's new-key map whose name equals the key's name, binds the
     * position to it and stops. Keys without a position are ignored. For example, if id 12 maps to
     * "Q" and key "Q" is a copy whose copy has a position and mode 3, then 12 gets the key's
     * position, 4012 gets the copy's position, 4012 is registered as a copied key and 4012 is
     * added to long-press.
     */
    private void bindMultiFunctionKey(KeyMappingData.MultiFunctionKey key) {
        Map<Integer, KeyMappingData.Position> viewPositionMap = editor.getViewPositionMap();
        KeyLabelResolver keyLabelResolver = editor.getKeyLabelResolver();
        List<Integer> longPressKeysArray = editor.getLongPressKeys();
        Map<Integer, String> newKeyArray = editor.getNewKeyMap();
        KeyMappingData.Position position = key.getPosition();
        if (position != null) {
            String keyName = key.getKeyName();
            for (Map.Entry<Integer, String> integerStringEntry : newKeyArray.entrySet()) {
                Integer keyId = integerStringEntry.getKey();
                if (integerStringEntry.getValue().equals(keyName)) {
                    viewPositionMap.put(keyId, position);
                    if (key.isCopy() == 1) {
                        KeyMappingData.CopyNormalKey copyNormalKey = key.getCopyNormalKey();
                        if (copyNormalKey != null) {
                            KeyMappingData.Position pos = copyNormalKey.getPosition();
                            // 复制按键的id为原按键id加4000
                            if (pos != null) {
                                viewPositionMap.put(keyId + 4000, pos);
                                editor.getCopyKeyManager().addCopiedKey(keyId + 4000);
                            }
                            // The copy's long-press state follows the copy's own mode, not the
                            // original key's.
                            if (copyNormalKey.getKeyMode() == 3) {
                                longPressKeysArray.add(keyId + 4000);
                            }
                        }
                    }
                    // The name is written to the name store only when the label resolver has no
                    // entry for this id, so resolver entries are not shadowed.
                    if (keyLabelResolver.indexOfCode(keyId) == -1) {
                        editor.getKeyNameStore().putName(keyId, key.getKeyName());
                    }
                    // Mode 3 keys are tracked in the editor's long-press list by id.
                    if (key.getKeyMode() == 3) {
                        longPressKeysArray.add(keyId);
                    }
                    break;
                }
            }
        }
    }

    // 绑定方向键
    public void bindOrientationKey(KeyMappingData.OrientationKey orientationKey) {
        KeyIdSet keyIdSet = editor.getKeyIdSet();
        KeyNameStore keyNameStore = editor.getKeyNameStore();
        keyIdSet.clearIds();
        KeyCodeTable keyCodeTable = editor.getKeyCodeTable();
        if (keyCodeTable.containsKeyName(orientationKey.getTopKeyName())) {
            keyNameStore.putName(keyCodeTable.keyCode(orientationKey.getTopKeyName()), orientationKey.getTopKeyName());
            keyIdSet.addId(keyCodeTable.keyCode(orientationKey.getTopKeyName()));
        }
        if (keyCodeTable.containsKeyName(orientationKey.getBottomKeyName())) {
            keyNameStore.putName(keyCodeTable.keyCode(orientationKey.getBottomKeyName()), orientationKey.getBottomKeyName());
            keyIdSet.addId(keyCodeTable.keyCode(orientationKey.getBottomKeyName()));
        }
        if (keyCodeTable.containsKeyName(orientationKey.getLeftKeyName())) {
            keyNameStore.putName(keyCodeTable.keyCode(orientationKey.getLeftKeyName()), orientationKey.getLeftKeyName());
            keyIdSet.addId(keyCodeTable.keyCode(orientationKey.getLeftKeyName()));
        }
        if (keyCodeTable.containsKeyName(orientationKey.getRightKeyName())) {
            keyNameStore.putName(keyCodeTable.keyCode(orientationKey.getRightKeyName()), orientationKey.getRightKeyName());
            keyIdSet.addId(keyCodeTable.keyCode(orientationKey.getRightKeyName()));
        }
    }

    /**
     * 方向键的半径设置
     *
     * @param radiusSize 半径值
     */
    private void applyRadiusScale(int radiusSize) {
        if (radiusSize < editor.getMinRadius()) {
            editor.setDirectionRadius(
                    (int) (editor.getMinRadius() * InjectGameManager.scaleY));
        } else {
            editor.setDirectionRadius((int) (radiusSize * InjectGameManager.scaleY));
        }
    }

    /**
     * Same clamp and scale as the direction radius, using the same minimum but setting the rocker
     * radius.
     */
    private void applyRockerRadiusScale(int radiusSize) {
        if (radiusSize < editor.getMinRadius()) {
            editor.setRockerRadius(
                    (int) (editor.getMinRadius() * InjectGameManager.scaleY));
        } else {
            editor.setRockerRadius((int) (radiusSize * InjectGameManager.scaleY));
        }
    }

    // 遍历按键view，获取最新位置信息
    public KeyMappingData.KeyTemplate collectPositions() {
        int[] buttonIds = editor.getButtonIds();
        String[] names = editor.getButtonNames();
        KeyViewStore keyViewStore = editor.getKeyViewStore();
        Map<Integer, String> newKeyArray = editor.getKeyNameStore().getMap();
        KeyMappingData.KeyTemplate keyTemplate = editor.getTemplateFactory().createKeyTemplate();
        KeyMappingData.Position p;
        for (int i = 0; i < buttonIds.length; i++) {
            View button = keyViewStore.getKeyView(buttonIds[i]);
            if (button == null) {
                continue;
            }
            int visibility = button.getVisibility();
            if (buttonIds[i] != 9009 && visibility == View.VISIBLE) {
                // These two ids store the view's centre. For a view at left 100, top 200 with size
                // 300x300 the stored point is (250, 350).
                if (buttonIds[i] == 9010 || buttonIds[i] == 9008) {// 方向键以及摇杆
                    int dx = button.getWidth() / 2;
                    int dy = button.getHeight() / 2;
                    p = new KeyMappingData.Position(button.getLeft() + dx, button.getTop() + dy);
                } else {
                    // Every other key stores its top-left corner shifted by the same fixed amount
                    // on both axes, so a view at (100, 200) with offset d yields (100+d, 200+d).
                    int dx = DimensionConstants.defaultDimension;
                    int dy = DimensionConstants.defaultDimension;
                    p = new KeyMappingData.Position(button.getLeft() + dx, button.getTop() + dy);
                }
                placeKey(names[i], keyTemplate, p);
            }
        }
        for (Integer keyId : newKeyArray.keySet()) {
            View button = keyViewStore.getKeyView(keyId);
            if (button == null) {
                continue;
            }
            int visibility = button.getVisibility();
            if (visibility == View.VISIBLE) {
                int dx = DimensionConstants.defaultDimension;
                int dy = DimensionConstants.defaultDimension;
                p = new KeyMappingData.Position(button.getLeft() + dx, button.getTop() + dy);
                placeKey(newKeyArray.get(keyId), keyTemplate, p);
            }
        }
        return keyTemplate;
    }

    /**
     * Three special names each fill the template's single slot for that kind. Any other name
     * becomes a new multi-function key appended to a normal key grouped by the stripped name.
     * Settings come from the key-config map entry with the same name, and the position always
     * comes from p.
     */
    private void placeKey(String name, KeyMappingData.KeyTemplate keyTemplate, KeyMappingData.Position p) {
        Map<String, Object> keyConfigMap = editor.getKeyConfigMap();
        KeyLabelResolver keyLabelResolver = editor.getKeyLabelResolver();
        KeyViewStore keyViewStore = editor.getKeyViewStore();
        List<Integer> copyKeys = editor.getCopyKeyManager().getCopiedKeys();
        if ("Key_Keyboard_Dir".equals(name)) {
            placeOrientationKey(name, keyTemplate, p);
        } else if ("Key_Mouse_Move".equals(name)) {
            placeMouse(name, keyTemplate, p);
        } else if ("Key_Mouse_Rocker".equals(name)) {
            placeMouseRocker(name, keyTemplate, p);
        } else {
            int keyMode = 0;
            int clickTimes = 0;
            // 模拟按键
            KeyMappingData.NormalKey normalKey = findNormalKey(keyTemplate, name);
            // Creates the group when it is missing; this relies on the factory template having a
            // non-null normal key list.
            if (normalKey == null) {
                normalKey = new KeyMappingData.NormalKey();
                normalKey.setKeyName(keyLabelResolver.stripMulti(name));// 通用键名
                keyTemplate.getNormalKeyList().add(normalKey);
            }
            // The entry for a plain key name must be a MultiFunctionKey or absent, or this cast
            // throws.
            KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) keyConfigMap.get(name);
            KeyMappingData.MultiFunctionKey key = new KeyMappingData.MultiFunctionKey();
            // Settings are copied field by field into a fresh key, so the stored config object is
            // not put into the template.
            if (multiFunctionKey != null) {
                keyMode = multiFunctionKey.getKeyMode();
                clickTimes = multiFunctionKey.getSeriesClickTimes();
                key.setSeriesClickMode(multiFunctionKey.getSeriesClickMode());
                key.setShowKeyBtn(multiFunctionKey.isShowKeyBtn());
                key.setDirectionKey(multiFunctionKey.getDirectionKey());
                key.setNomMoveRelateProp(multiFunctionKey.getNomMoveRelateProp());
                key.setRelateProp(multiFunctionKey.getRelateProp());
                key.setSlideScreenProp(multiFunctionKey.getSlideScreenProp());
                key.setGestureProp(multiFunctionKey.getGestureProp());
                key.setFpsShoot(multiFunctionKey.getFpsShoot());
                key.setGestureMode(multiFunctionKey.getGestureMode());
                key.setGestureCount(multiFunctionKey.getGestureCount());
                key.setCycleInterval(multiFunctionKey.getCycleInterval());
                key.setRangeClickProp(multiFunctionKey.getRangeClickProp());
                key.setMobaModeData(multiFunctionKey.getMobaModeData());
                key.setIncreaseOrDecrease(multiFunctionKey.getIncreaseOrDecrease());
                // A copied view belongs to this key when the text before "copy" in its name equals
                // this name; for example "Qcopy" matches "Q". The first such view with a stored
                // config wins. Its current position is written into that stored copy object before
                // it is attached.
                if (copyKeys != null && copyKeys.size() > 0) {
                    for (Integer id : copyKeys) {
                        KeyBoardDragView button = keyViewStore.getKeyView(id);
                        if (button != null && !TextUtils.isEmpty(button.getKeyName())) {
                            String copyKeyName = button.getKeyName();
                            String split = copyKeyName.split("copy")[0];
                            if (split.equals(name)) {
                                if (keyConfigMap.get(copyKeyName) != null) {
                                    key.setCopy(1);
                                    KeyMappingData.CopyNormalKey copyKey = (KeyMappingData.CopyNormalKey) keyConfigMap.get(copyKeyName);
                                    copyKey.setPosition(new KeyMappingData.Position(button.getLeft() + DimensionConstants.defaultDimension, button.getTop() + DimensionConstants.defaultDimension));
                                    key.setCopyNormalKey(copyKey);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Mode 0 covers both a missing config and a stored mode of 0, and falls back to mode 1
            // with no series clicks. A non-zero mode can only come from a stored config, so
            // multiFunctionKey is non-null in the else branch.
            if (keyMode == 0) {
                key.setKeyMode(1);
                key.setSeriesClickTimes(0);
            } else {
                key.setKeyMode(keyMode);
                key.setLongClickTime(multiFunctionKey.getLongClickTime());
                key.setSeparate(multiFunctionKey.getSeparate());
                key.setSeriesClickTimes(clickTimes);
                key.setReleaseMouse(multiFunctionKey.getReleaseMouse());
            }
            key.setKeyName(name);
            key.setPosition(p);
            // The list is created lazily, so a group that was found or newly made can always take
            // the key.
            if (normalKey.getMultiFunctionKeyList() == null) {
                normalKey.setMultiFunctionKeyList(new ArrayList<KeyMappingData.MultiFunctionKey>());
            }
            normalKey.getMultiFunctionKeyList().add(key);
        }
    }

    /**
     * Keeps the stored visibility flag, radius and speed when a config exists. Otherwise it uses
     * radius 250 and speed 50. The position is always the freshly measured one.
     */
    private void placeMouseRocker(String name, KeyMappingData.KeyTemplate keyTemplate, KeyMappingData.Position p) {
        Map<String, Object> keyConfigMap = editor.getKeyConfigMap();
        KeyMappingData.MouseRocker mouseRocker = new KeyMappingData.MouseRocker();
        KeyMappingData.MouseRocker old = (KeyMappingData.MouseRocker) keyConfigMap.get(name);
        if (old != null) {
            mouseRocker.setShowKeyBtn(old.isShowKeyBtn());
            mouseRocker.setKeyName(name);
            mouseRocker.setRadiusSize(old.getRadiusSize());
            mouseRocker.setMouseSpeed(old.getMouseSpeed());
        } else {
            mouseRocker.setKeyName(name);
            mouseRocker.setRadiusSize(250);
            mouseRocker.setMouseSpeed(50);
        }
        mouseRocker.setPosition(p);
        keyTemplate.setMouseRocker(mouseRocker);
    }

    /**
     * Carries over all stored mouse settings when present. The defaults are radius 200, mode 1 and
     * first sensitivity 10, and second sensitivity is left unset.
     */
    private void placeMouse(String name, KeyMappingData.KeyTemplate keyTemplate, KeyMappingData.Position p) {
        Map<String, Object> keyConfigMap = editor.getKeyConfigMap();
        KeyMappingData.Mouse mouse = new KeyMappingData.Mouse();
        KeyMappingData.Mouse old = (KeyMappingData.Mouse) keyConfigMap.get(name);
        if (old != null) {
            mouse.setShowKeyBtn(old.isShowKeyBtn());
            mouse.setKeyName(name);
            mouse.setBorderRelease(old.getBorderRelease());
            mouse.setSwitchKey(old.getSwitchKey());
            mouse.setRadiusSize(old.getRadiusSize());
            mouse.setMouseMode(old.getMouseMode());
            mouse.setFirstSens(old.getFirstSens());
            mouse.setSecondSens(old.getSecondSens());
        } else {
            mouse.setKeyName(name);
            mouse.setRadiusSize(200);
            mouse.setMouseMode(1);
            mouse.setFirstSens(10);
        }
        mouse.setPosition(p);
        keyTemplate.setMouse(mouse);
    }

    /**
     * Carries over the stored direction names, radius and speed. Without a stored config it
     * defaults to W/S/A/D with radius 100 and speed 10, which bindOrientationKey can then resolve
     * through the code table.
     */
    private void placeOrientationKey(String name, KeyMappingData.KeyTemplate keyTemplate, KeyMappingData.Position p) {
        Map<String, Object> keyConfigMap = editor.getKeyConfigMap();
        KeyMappingData.OrientationKey orientationKey = new KeyMappingData.OrientationKey();
        KeyMappingData.OrientationKey old = (KeyMappingData.OrientationKey) keyConfigMap.get(name);
        if (old != null) {
            orientationKey.setShowKeyBtn(old.isShowKeyBtn());
            orientationKey.setKeyName(name);
            orientationKey.setTopKeyName(old.getTopKeyName());
            orientationKey.setBottomKeyName(old.getBottomKeyName());
            orientationKey.setLeftKeyName(old.getLeftKeyName());
            orientationKey.setRightKeyName(old.getRightKeyName());
            orientationKey.setRadiusSize(old.getRadiusSize());
            orientationKey.setMoveSpeed(old.getMoveSpeed());
        } else {
            orientationKey.setKeyName(name);
            orientationKey.setTopKeyName("W");
            orientationKey.setBottomKeyName("S");
            orientationKey.setLeftKeyName("A");
            orientationKey.setRightKeyName("D");
            orientationKey.setRadiusSize(100);
            orientationKey.setMoveSpeed(10);
        }
        orientationKey.setPosition(p);
        keyTemplate.setOrientationKey(orientationKey);
    }

    /**
     * Compares stripped names, so every name that strips to the same base shares one normal key.
     * Returns the first match, skips null entries and returns null for a null template or list.
     */
    private KeyMappingData.NormalKey findNormalKey(KeyMappingData.KeyTemplate keyTemplate, String name) {
        KeyLabelResolver keyLabelResolver = editor.getKeyLabelResolver();
        if (keyTemplate == null) {
            return null;
        }
        final String targetNormalKey = keyLabelResolver.stripMulti(name);
        List<KeyMappingData.NormalKey> list = keyTemplate.getNormalKeyList();
        if (list != null) {
            for (KeyMappingData.NormalKey key : list) {
                if (key == null) {
                    continue;
                }
                if (key.getKeyName().equals(targetNormalKey)) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Gives the same defaults placeKey uses when no config is stored, mode 1 with no series
     * clicks. The result is not stored anywhere by this method.
     */
    public KeyMappingData.MultiFunctionKey createMultiFunctionKey(String name) {
        KeyMappingData.MultiFunctionKey multiFunctionKey = new KeyMappingData.MultiFunctionKey();
        multiFunctionKey.setKeyMode(1);
        multiFunctionKey.setKeyName(name);
        multiFunctionKey.setSeriesClickTimes(0);
        return multiFunctionKey;
    }

    /**
     * Replaces any config under that name. The type put here must match what placeKey and the
     * place methods cast that name's entry to.
     */
    public void putKeyConfig(String keyName, Object config) {
        editor.getKeyConfigMap().put(keyName, config);
    }
}
