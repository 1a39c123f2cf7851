/*
 * Restores the key-mapping template for the current `selectedTag`, replays it into the shared
 * `GamepadConfig`, and turns the on-screen layout back into a template. `loadTemplate` chooses a
 * source by input mode: the persisted last-template record, a stored cloud template (only when an
 * account name is saved), an injected recommendation list, or an empty placeholder. Each path
 * records a `TemplateInfo` on the config. `applyTemplate` resets the config and then fills its key
 * positions, extras map, selected keys and FPS switch views. `buildTemplate` reads the drag views
 * and those extras back into a new `KeyTemplate`, so settings held only in extras survive a round
 * trip only if `applyTemplate` ran first.
 */
package com.dortabex.center.ui.widget.kmp.direction;

import static com.dortabex.center.application.AppGlobals.selectedTag;
import static com.dortabex.center.ui.inject.InjectKeyManager.recommendMappings;
import static com.dortabex.center.ui.inject.InjectKeyManager.singleRecommendMappings;
import static com.dortabex.center.ui.inject.InjectKeyManager.virtualRecommendMappings;
import static com.dortabex.center.ui.widget.kmp.DimensionConstants.defaultDimension;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.LastTemplateDaoBean;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.FpsVirtualSwitchView;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;
import com.dortabex.center.ui.widget.kmp.mapping.TemplateInfo;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.utils.ExKeyUtils;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.InputModeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads and restores key mapping templates, switching between local and
 * cloud-preferred sources.
 */
public class KeyTemplateLoader {

    /**
     * Used only to reach `KeyBitmapCache` when rocker bitmaps are decoded in `registerRocker`.
     */
    private Context context;
    /**
     * Shared mutable config that every load, apply and build step reads from or writes into.
     */
    private GamepadConfig keyMapper;
    /**
     * Used for JSON round trips (`toJson` then `fromJson`), so the extras map receives newly
     * created instances rather than the template's own objects.
     */
    private Gson gson = new Gson();

    public KeyTemplateLoader(Context context, GamepadConfig keyMapper) {
        this.context = context;
        this.keyMapper = keyMapper;
    }

    /**
     * Maps the input mode to the template type code used as the database lookup key: mode 2 gives
     * 1000, modes 1 and 3 give 4000, mode 4 gives 2000, and any other mode gives -1.
     * `loadAlternateTemplate` hard-codes 2000, which matches mode 4.
     */
    public int getTemplateType() {
        int inputMode = InputModeUtils.getInputMode();
        if (inputMode == 2) {
            return 1000;
        }
        if (inputMode == 1 || inputMode == 3) {
            return 4000;
        }
        if (inputMode == 4) {
            return 2000;
        }
        return -1;
    }

    /**
     * Mode 4 takes the alternate path, which falls back to the virtual recommendations; every
     * other mode takes the local path. Both paths can return null after setting an empty
     * placeholder on the config, and `applyTemplate` accepts that null.
     */
    public KeyMappingData.KeyTemplate loadTemplate() {
        if (InputModeUtils.getInputMode() == 4) {
            return loadAlternateTemplate();
        }
        return loadLocalTemplate();
    }

    // -----------------------------------------------------------------------
    // Load from local persisted template
    // -----------------------------------------------------------------------

    private KeyMappingData.KeyTemplate loadLocalTemplate() {
        TemplateDbManager db = new TemplateDbManager();
        // The record is looked up by both `selectedTag` and the mode-dependent type, so each input
        // mode remembers its own last layout per tag.
        LastTemplateDaoBean lastBean = db.getLastTemplateBean(selectedTag, getTemplateType());

        // A record with empty JSON is treated like a missing one and falls through to the cloud
        // and recommendation sources.
        if (lastBean != null && !TextUtils.isEmpty(lastBean.getTemJson())) {
            KeyMappingData.KeyTemplate keyTemplate =
                    new Gson().fromJson(lastBean.getTemJson(), KeyMappingData.KeyTemplate.class);
            // The parsed layout is wrapped in a fresh `JoystickTemplate` holder; its id, md5 and
            // name travel on the `TemplateInfo` instead.
            KeyMappingData.JoystickTemplate joystick = new KeyMappingData.JoystickTemplate();
            joystick.setKeyTemplate(keyTemplate);
            // The previously saved metadata only supplies name, id, md5 and modify time; the key
            // layout itself always comes from the database JSON above.
            TemplateInfo saved = keyMapper.loadTemplate();
            TemplateInfo info;

            // A missing md5 or id means the saved template has no cloud identity, so it is rebuilt
            // with an empty `CloudKeyBean` and forced checked. The title falls back to the fixed
            // placeholder name when nothing was saved.
            if (saved == null || TextUtils.isEmpty(saved.getTemplateMd5())
                    || TextUtils.isEmpty(saved.getTemplateId())) {
                String title = saved != null ? saved.getTemplateName() : "临时键位";
                info = new TemplateInfo.Builder()
                        .withCloudKeyBean(new CloudKeyBean())
                        .withTemplateName(title)
                        .withJoystickTemplate(joystick)
                        .buildDefault();
                info.setChecked(true);
            } else {
                info = new TemplateInfo.Builder()
                        .withTemplateId(saved.getTemplateId())
                        .withTemplateMd5(saved.getTemplateMd5())
                        .withTemplateName(saved.getTemplateName())
                        .withModifyTime(saved.getModifyTime())
                        .withJoystickTemplate(joystick)
                        .buildDefault();
                // `checked` is forced true only when not logged in; otherwise it stays as
                // `buildDefault` left it.
                if (!keyMapper.isLoggedIn()) {
                    info.setChecked(true);
                }
                // Stores the md5 under a key that `withModeSuffix` derives from the config's
                // template name, so the selection is recorded per mode.
                String key = InputModeUtils.withModeSuffix(keyMapper.getTemplateName());
                KeySelectedTemplate.getInstance().saveTemplateName(key, saved.getTemplateMd5());
            }

            // Set before returning so callers reading `keyMapper` see metadata that matches the
            // returned layout.
            keyMapper.setTemplateInfo(info);
            return keyTemplate;
        }

        // Fallback: check cloud or injected recommendations
        if (hasLoggedInAccount()) {
            // Only a stored template that carries a key template is used. Its cloud metadata is
            // carried through a `CloudKeyBean`, built with `build()` rather than `buildDefault`,
            // and `checked` is not set.
            KeyMappingData.JoystickTemplate cloud = db.selectTemplate(selectedTag);
            if (cloud != null) {
                KeyMappingData.KeyTemplate keyTemplate = cloud.getKeyTemplate();
                if (keyTemplate != null) {
                    TemplateInfo info = new TemplateInfo.Builder()
                            .withCloudKeyBean(new CloudKeyBean(cloud.getTemplateId(),
                                    cloud.getTemplateName(), cloud.getTemplateMd5(),
                                    cloud.getModifyTime()))
                            .withJoystickTemplate(cloud)
                            .build();
                    keyMapper.setTemplateInfo(info);
                    return keyTemplate;
                }
            }
        }

        return loadFromInjectedRecommendations();
    }

    /**
     * Same flow as `loadLocalTemplate`, but the lookup type is fixed at 2000. When no record
     * exists it goes straight to `virtualRecommendMappings` and skips the cloud database.
     */
    private KeyMappingData.KeyTemplate loadAlternateTemplate() {
        TemplateDbManager db = new TemplateDbManager();
        LastTemplateDaoBean lastBean = db.getLastTemplateBean(selectedTag, 2000);

        if (lastBean != null && !TextUtils.isEmpty(lastBean.getTemJson())) {
            KeyMappingData.KeyTemplate keyTemplate =
                    new Gson().fromJson(lastBean.getTemJson(), KeyMappingData.KeyTemplate.class);
            KeyMappingData.JoystickTemplate joystick = new KeyMappingData.JoystickTemplate();
            joystick.setKeyTemplate(keyTemplate);
            TemplateInfo saved = keyMapper.loadTemplate();
            TemplateInfo info;

            if (saved == null || TextUtils.isEmpty(saved.getTemplateMd5())
                    || TextUtils.isEmpty(saved.getTemplateId())) {
                String title = saved != null ? saved.getTemplateName() : "临时键位";
                info = new TemplateInfo.Builder()
                        .withCloudKeyBean(new CloudKeyBean())
                        .withTemplateName(title)
                        .withJoystickTemplate(joystick)
                        .buildDefault();
                info.setChecked(true);
            } else {
                info = new TemplateInfo.Builder()
                        .withTemplateId(saved.getTemplateId())
                        .withTemplateMd5(saved.getTemplateMd5())
                        .withTemplateName(saved.getTemplateName())
                        .withModifyTime(saved.getModifyTime())
                        .withJoystickTemplate(joystick)
                        .buildDefault();
                if (!keyMapper.isLoggedIn()) {
                    info.setChecked(true);
                }
                String key = InputModeUtils.withModeSuffix(keyMapper.getTemplateName());
                KeySelectedTemplate.getInstance().saveTemplateName(key, saved.getTemplateMd5());
            }

            keyMapper.setTemplateInfo(info);
            return keyTemplate;
        }

        // Only a non-null entry for this tag with a non-empty list is used, and only its first
        // template.
        if (virtualRecommendMappings.get(selectedTag) != null) {
            List<KeyMappingData.JoystickTemplate> templates =
                    virtualRecommendMappings.get(selectedTag).getJoystickTemplateList();
            if (templates.size() > 0) {
                return pickFirstTemplate(templates);
            }
        }

        // Leaves an empty placeholder on the config and returns null, so `applyTemplate(null)`
        // just resets the mapping.
        applyDefaultTemplate();
        return null;
    }

    private KeyMappingData.KeyTemplate loadFromInjectedRecommendations() {
        // `singleRecommendMappings` is consulted only for the special subclass and
        // `recommendMappings` only otherwise; neither falls back to the other before the empty
        // placeholder is applied.
        if (BluetoothDeviceUtils.isSpecialSubClass()) {
            if (singleRecommendMappings.get(selectedTag) != null) {
                List<KeyMappingData.JoystickTemplate> templates =
                        singleRecommendMappings.get(selectedTag).getJoystickTemplateList();
                if (templates.size() > 0) {
                    return pickFirstTemplate(templates);
                }
            }
        } else {
            if (recommendMappings.get(selectedTag) != null) {
                List<KeyMappingData.JoystickTemplate> templates =
                        recommendMappings.get(selectedTag).getJoystickTemplateList();
                if (templates.size() > 0) {
                    return pickFirstTemplate(templates);
                }
            }
        }

        applyDefaultTemplate();
        return null;
    }

    /**
     * The empty template comes from the config's template manager, is named with the placeholder
     * title, built with `buildLocal`, and marked checked.
     */
    private void applyDefaultTemplate() {
        KeyMappingData.JoystickTemplate template = keyMapper.getTemplateManager().createEmptyTemplate();
        TemplateInfo info = new TemplateInfo.Builder()
                .withTemplateName("临时键位")
                .withJoystickTemplate(template)
                .buildLocal();
        info.setChecked(true);
        keyMapper.setTemplateInfo(info);
    }

    /**
     * Callers pass only non-empty lists, so `get(0)` is in range. The entry is built with
     * `buildSynced` and marked checked, and its key template is returned even if it is null.
     */
    private KeyMappingData.KeyTemplate pickFirstTemplate(
            List<KeyMappingData.JoystickTemplate> templates) {
        KeyMappingData.JoystickTemplate template = templates.get(0);
        KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
        TemplateInfo info = new TemplateInfo.Builder()
                .withTemplateName(template.getTemplateName())
                .withJoystickTemplate(template)
                .buildSynced();
        info.setChecked(true);
        keyMapper.setTemplateInfo(info);
        return keyTemplate;
    }

    // -----------------------------------------------------------------------
    // Position config
    // -----------------------------------------------------------------------

    public void applyPositions(KeyMappingData.Position[] positions) {
        keyMapper.setPositions(positions);
    }

    // -----------------------------------------------------------------------
    // Template application
    // -----------------------------------------------------------------------

    public void applyTemplate(KeyMappingData.KeyTemplate template) {
        // Resetting first keeps keys from a previously applied template from lingering. A null
        // template therefore leaves an empty mapping rather than the old one.
        resetMapping();
        if (template == null) {
            return;
        }

        // Normal keys go first, then rockers, then virtual keys. Each key's position is registered
        // before its settings are copied into extras.
        List<KeyMappingData.NormalKey> normalKeys = template.getNormalKeyList();
        if (normalKeys != null) {
            for (KeyMappingData.NormalKey normalKey : normalKeys) {
                List<KeyMappingData.MultiFunctionKey> multiKeys =
                        normalKey.getMultiFunctionKeyList();
                if (multiKeys != null) {
                    for (KeyMappingData.MultiFunctionKey mfk : multiKeys) {
                        registerKeyPosition(mfk);
                        // Normal keys pass `false`, so their FPS switch views are rebuilt; virtual
                        // keys pass `true` and skip that step.
                        putMultiFunctionKey(mfk, false);
                    }
                }
            }
        }

        List<KeyMappingData.Rocker> rockers = template.getRockerList();
        if (rockers != null) {
            for (KeyMappingData.Rocker rocker : rockers) {
                registerRockerPosition(rocker);
                registerRocker(rocker);
            }
        }

        List<KeyMappingData.NormalKey> virtualKeys = template.getVirtualKeyList();
        if (virtualKeys != null) {
            for (KeyMappingData.NormalKey normalKey : virtualKeys) {
                List<KeyMappingData.MultiFunctionKey> multiKeys =
                        normalKey.getMultiFunctionKeyList();
                if (multiKeys != null) {
                    for (KeyMappingData.MultiFunctionKey mfk : multiKeys) {
                        registerKeyPosition(mfk);
                        putMultiFunctionKey(mfk, true);
                    }
                }
            }
        }
    }

    /**
     * The key code comes from `KeyMappingUtils.getKeyCode`. Names containing "+" are stored under
     * whatever code that returns; other names are stored only when the code is not -1.
     */
    private void registerKeyPosition(KeyMappingData.MultiFunctionKey mfk) {
        if (mfk == null) {
            return;
        }
        KeyMappingData.Position position = mfk.getPosition();
        if (position != null) {
            int keyCode = KeyMappingUtils.getKeyCode(mfk.getKeyName());
            if (mfk.getKeyName().contains("+")) {
                keyMapper.getKeyPositions().put(keyCode, position);
            } else if (keyCode != -1) {
                keyMapper.getKeyPositions().put(keyCode, position);
            }

            // A copy key's position is stored at the key code plus 2000 and that code is added to
            // `selectedKeys`; for example, code 30 puts the copy at 2030. `storeKeyPosition` later
            // walks `selectedKeys` to relink the copy.
            if (mfk.isCopy() == 1 && mfk.getCopyNormalKey() != null) {
                KeyMappingData.Position copyPos = mfk.getCopyNormalKey().getPosition();
                if (copyPos != null) {
                    keyMapper.getKeyPositions().put(keyCode + 2000, copyPos);
                    keyMapper.getSelectedKeys().add(keyCode + 2000);
                }
            }
        }
    }

    /**
     * "ROCKET_L" goes to slot 1009 with the left size rule. Every other rocker type, including
     * "ROCKET_R", goes to slot 1015 with the right size rule. The size is applied only when a
     * position exists.
     */
    private void registerRockerPosition(KeyMappingData.Rocker rocker) {
        KeyMappingData.Position position = rocker.getPosition();
        String rockerKey = rocker.rockerType;
        if ("ROCKET_L".equals(rockerKey)) {
            if (position != null) {
                keyMapper.getKeyPositions().put(1009, position);
                applyLeftRockerSize(rocker.getRockerSize());
            }
        } else {
            if (position != null) {
                keyMapper.getKeyPositions().put(1015, position);
                applyRightRockerSize(rocker.getRockerSize());
            }
        }
    }

    // -----------------------------------------------------------------------
    // Runtime helpers
    // -----------------------------------------------------------------------

    public void applyLeftRockerSize(int size) {
        // Sizes at or below the default progress are raised to that default. For example, with a
        // default of 50, a size of 30 becomes 50 and a size of 80 stays 80.
        if (size <= keyMapper.getDefaultProgress()) {
            keyMapper.setPendingCount(keyMapper.getDefaultProgress());
        } else {
            keyMapper.setPendingCount(size);
        }
    }

    public void applyRightRockerSize(int size) {
        // Unlike the left rule, only sizes below 1 are replaced here. With a default of 50, a size
        // of 30 is kept as 30.
        if (size < 1) {
            keyMapper.setCursor(keyMapper.getDefaultProgress());
        } else {
            keyMapper.setCursor(size);
        }
    }

    private void putMultiFunctionKey(KeyMappingData.MultiFunctionKey mfk, boolean isVirtual) {
        if (mfk == null) {
            return;
        }

        // Mode 0 is rewritten to 1 on the template's own key before copying, so both the template
        // and the extras copy hold 1.
        if (mfk.getKeyMode() == 0) {
            mfk.setKeyMode(1);
        }

        // The JSON round trip gives extras a separate object, so later edits in extras do not
        // change the template's key lists.
        KeyMappingData.MultiFunctionKey copy = gson.fromJson(
                gson.toJson(mfk), KeyMappingData.MultiFunctionKey.class);
        keyMapper.getExtras().put(copy.getKeyName(), copy);

        if (!isVirtual) {
            refreshFpsSwitches(copy);
        }

        // The copy key is stored in extras under its own name; `storeKeyPosition` fetches it back
        // by the fallback name of its code.
        if (mfk.isCopy() == 1) {
            KeyMappingData.CopyNormalKey copyKey = mfk.getCopyNormalKey();
            if (copyKey != null) {
                keyMapper.getExtras().put(copyKey.getKeyName(),
                        gson.fromJson(gson.toJson(copyKey), KeyMappingData.CopyNormalKey.class));
            }
        }
    }

    /**
     * Old switch views for this key are first removed from the drag helper and from the map, so
     * calling this again does not duplicate them. New views are then built only for mode 12 keys
     * with switch data. Keys that fail the combo check keep their old views.
     */
    public void refreshFpsSwitches(KeyMappingData.MultiFunctionKey mfk) {
        if (!KeyMappingUtils.isComboSupported(mfk.getKeyName(), keyMapper)) {
            return;
        }

        Map<String, List<FpsVirtualSwitchView>> fpsSwitches = keyMapper.getFpsSwitches();
        FpsVirtualSwitchHelper helper = keyMapper.getFpsHelper();
        Map<String, KeyMappingData.Position> fpsPositions = keyMapper.getFpsPositions();
        DragViewHelper dragHelper = keyMapper.getDragHandler();

        List<FpsVirtualSwitchView> existing = fpsSwitches.get(mfk.getKeyName());
        if (existing != null) {
            for (FpsVirtualSwitchView view : existing) {
                dragHelper.removeView(view);
            }
            fpsSwitches.remove(mfk.getKeyName());
        }

        // Because removal already happened, any mode other than 12 leaves the key with no switch
        // views.
        if (mfk.getKeyMode() != 12) {
            return;
        }

        KeyMappingData.FpsShoot fpsShoot = mfk.getFpsShoot();
        if (fpsShoot == null) {
            return;
        }

        KeyMappingData.FpsSwitchKey[][] switchKeys = fpsShoot.getSwitchKeys();
        if (switchKeys == null) {
            return;
        }

        // Each row whose first entry has sign "1" and a position gets one view, and the row index
        // is passed to the helper. `fpsPositions` is overwritten per qualifying row, so it keeps
        // the last one. For example, if rows 0 and 2 qualify, two views are created and the stored
        // position is row 2's.
        for (int i = 0; i < switchKeys.length; i++) {
            KeyMappingData.FpsSwitchKey[] row = switchKeys[i];
            if (row == null || row.length <= 0) {
                continue;
            }
            if (!"1".equals(row[0].getSign()) || row[0].getPosition() == null) {
                continue;
            }

            // The list is created lazily, so keys without a qualifying row get no map entry.
            List<FpsVirtualSwitchView> views = fpsSwitches.get(mfk.getKeyName());
            if (views == null) {
                views = new ArrayList<>();
                fpsSwitches.put(mfk.getKeyName(), views);
            }

            KeyMappingData.Position pos = row[0].getPosition();
            fpsPositions.put(mfk.getKeyName(), pos);
            FpsVirtualSwitchView switchView = helper.createFpsSwitchView(row, i, mfk.getKeyName());
            switchView.setBackgroundResource(R.mipmap.fps_small_center_nor);
            views.add(switchView);
        }
    }

    /**
     * Mode 0 is rewritten to mode 3 with orientation 1 on the template's rocker. This matches the
     * default that `storeKeyPosition` applies when building.
     */
    private void registerRocker(KeyMappingData.Rocker rocker) {
        if (rocker.getRockerMode() == 0) {
            rocker.setRockerMode(3);
            rocker.setOrientation(1);
        }

        // The bitmap slot (1009 or 1015) matches the position slot from `registerRockerPosition`,
        // and composite 1 selects the key_c variant. A type other than the two names gets no
        // bitmap but is still stored in extras.
        if (rocker.getRockerType().equals("ROCKET_L")) {
            if (rocker.getComposite() == 1) {
                KeyBitmapCache.getInstance(context)
                        .decodeKeyBitmap(R.mipmap.key_c_rocker_l_big, 1009);
            } else {
                KeyBitmapCache.getInstance(context)
                        .decodeKeyBitmap(R.mipmap.key_rocker_l_big, 1009);
            }
        }
        if (rocker.getRockerType().equals("ROCKET_R")) {
            if (rocker.getComposite() == 1) {
                KeyBitmapCache.getInstance(context)
                        .decodeKeyBitmap(R.mipmap.key_c_rocker_r_big, 1015);
            } else {
                KeyBitmapCache.getInstance(context)
                        .decodeKeyBitmap(R.mipmap.key_rocker_r_big, 1015);
            }
        }

        // Extras are keyed by the rocker type string, which is the same key `storeKeyPosition`
        // reads back for "ROCKET_L" and "ROCKET_R".
        keyMapper.getExtras().put(rocker.getRockerType(),
                gson.fromJson(gson.toJson(rocker), KeyMappingData.Rocker.class));
    }

    public void resetMapping() {
        keyMapper.reset();
    }

    // -----------------------------------------------------------------------
    // Template building
    // -----------------------------------------------------------------------

    public KeyMappingData.KeyTemplate buildTemplate() {
        // Scale comes from the config offsets, and all three lists start empty so
        // `storeKeyPosition` can append to them.
        KeyMappingData.KeyTemplate template = new KeyMappingData.KeyTemplate();
        template.setxScale(keyMapper.getOffsetX());
        template.setyScale(keyMapper.getOffsetY());
        template.setNormalKeyList(new ArrayList<>());
        template.setVirtualKeyList(new ArrayList<>());
        template.setRockerList(new ArrayList<>());

        // `getKeyCodes` and `getKeyNames` are parallel arrays indexed by `i`, and codes without a
        // drag view are skipped.
        for (int i = 0; i < keyMapper.getKeyCodes().length; i++) {
            View view = (View) keyMapper.getDragViews().get(keyMapper.getKeyCodes()[i]);
            if (view == null) {
                continue;
            }

            KeyMappingData.Position position;
            // Rocker slots save the view centre; other keys save left and top plus
            // `defaultDimension`. For example, a rocker view at left 100 with width 200 gives x =
            // 200, while a key at left 100 gives x = 100 + `defaultDimension`.
            if (view.getVisibility() == View.VISIBLE) {
                if (keyMapper.getKeyCodes()[i] == 1009
                        || keyMapper.getKeyCodes()[i] == 1015) {
                    position = new KeyMappingData.Position(
                            view.getLeft() + view.getWidth() / 2,
                            view.getTop() + view.getHeight() / 2);
                } else {
                    position = new KeyMappingData.Position(
                            view.getLeft() + defaultDimension,
                            view.getTop() + defaultDimension);
                }

                storeKeyPosition(keyMapper.getKeyNames()[i], template, position);
            }

            // Handle separate rocker keys at their mapped positions
            if (view.getVisibility() != View.VISIBLE
                    && (keyMapper.getKeyCodes()[i] == 1009 || keyMapper.getKeyCodes()[i] == 1015)) {
                // A hidden rocker is saved only when its extras entry is in mode 6; other hidden
                // rockers and all hidden normal keys are left out of the template.
                KeyMappingData.Rocker rocker =
                        (KeyMappingData.Rocker) keyMapper.getExtras().get(keyMapper.getKeyNames()[i]);
                if (rocker != null && rocker.getRockerMode() == 6) {
                    position = new KeyMappingData.Position(
                            view.getLeft() + view.getWidth() / 2,
                            view.getTop() + view.getHeight() / 2);
                    storeKeyPosition(keyMapper.getKeyNames()[i], template, position);
                }
            }
        }

        // Min progress is stored in the show-key-button field and max progress in the alpha field,
        // the same way `createEmptyTemplate` stores them.
        template.setIsShowKeyBtn(keyMapper.getMinProgress());
        template.setAlph(keyMapper.getMaxProgress());
        template.setPackageName(selectedTag);
        return template;
    }

    // -----------------------------------------------------------------------
    // Key/rocker storage during building
    // -----------------------------------------------------------------------

    private void storeKeyPosition(String keyName, KeyMappingData.KeyTemplate template,
                                   KeyMappingData.Position position) {
        // A new rocker is built whose settings are copied from the extras entry applied earlier,
        // and only the position comes from the view.
        if ("ROCKET_L".equals(keyName) || "ROCKET_R".equals(keyName)) {
            KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
            KeyMappingData.Rocker existing =
                    (KeyMappingData.Rocker) keyMapper.getExtras().get(keyName);

            // Without an extras entry, both mode and size stay 0, which sends the rocker down the
            // mode 3 default branch below.
            int rockerMode = 0;
            int rockerSize = 0;
            if (existing != null) {
                rockerMode = existing.getRockerMode();
                rockerSize = existing.getRockerSize();
                int screenRange = existing.getScreenRange();
                int resilience = existing.getResilience();
                int sensitivity = existing.getSensitivity();
                int orientation = existing.getOrientation();
                int composite = existing.getComposite();
                rocker.setBorderRelease(existing.getBorderRelease());
                rocker.setShowKeyBtn(existing.isShowKeyBtn());
                rocker.setComposite(composite);
                rocker.setOrientation(orientation);
                rocker.setSensitivity(sensitivity);
                rocker.setResilience(resilience);
                rocker.setScreenRange(screenRange);
                rocker.setTime(existing.getTime());
                rocker.setSwitchKey(existing.getSwitchKey());
                rocker.setSecondSens(existing.getSecondSens());
                rocker.setSecondTime(existing.getSecondTime());

                // Separation directions come from `getDirectionPositions`. The left rocker reads
                // indices 0 to 3 and the right reads 4 to 7, in the order top, bottom, left,
                // right. Entries at (0, 0) count as unset and are skipped, so the value the
                // existing rocker returned stays for that direction.
                if (rockerMode == 6) {
                    KeyMappingData.RockerSeparationDirection separation =
                            existing.getRockerSeparationDirection();
                    KeyMappingData.Position[] positions = keyMapper.getDirectionPositions();
                    if ("ROCKET_L".equals(keyName)) {
                        for (int j = 0; j < positions.length; j++) {
                            KeyMappingData.Position pos = positions[j];
                            if (pos.getX() == 0.0f && pos.getY() == 0.0f) {
                                continue;
                            }
                            if (j == 0) separation.setTop(pos);
                            if (j == 1) separation.setBottom(pos);
                            if (j == 2) separation.setLeft(pos);
                            if (j == 3) separation.setRight(pos);
                        }
                    } else {
                        for (int j = 4; j < positions.length; j++) {
                            KeyMappingData.Position pos = positions[j];
                            if (pos.getX() == 0.0f && pos.getY() == 0.0f) {
                                continue;
                            }
                            if (j == 4) separation.setTop(pos);
                            if (j == 5) separation.setBottom(pos);
                            if (j == 6) separation.setLeft(pos);
                            if (j == 7) separation.setRight(pos);
                        }
                    }
                    rocker.setRockerSeparationDirection(separation);
                }
            }

            // Mode 0 becomes mode 3 with orientation 1, and the size is raised to at least 100:
            // for example, 60 becomes 100 and 120 stays 120. A nonzero mode keeps the stored size
            // unchanged.
            if (rockerMode == 0) {
                rocker.setRockerMode(3);
                if (rockerSize >= 100) {
                    rocker.setRockerSize(rockerSize);
                } else {
                    rocker.setRockerSize(100);
                }
                rocker.setOrientation(1);
            } else {
                rocker.setRockerMode(rockerMode);
                rocker.setRockerSize(rockerSize);
            }

            rocker.setRockerType(keyName);
            rocker.setPosition(position);
            template.getRockerList().add(rocker);
            return;
        }

        // Normal/virtual key
        KeyMappingData.NormalKey normalKey = findNormalKey(template, keyName);
        // A new entry is named by the base name from `stripMultiSuffix` and goes to the virtual
        // list for ex keys, otherwise to the normal list.
        if (normalKey == null) {
            normalKey = new KeyMappingData.NormalKey();
            String baseKey = KeyMappingUtils.stripMultiSuffix(keyName);
            normalKey.setKeyName(baseKey);
            if (ExKeyUtils.containsExKey(keyName)) {
                if (template.getVirtualKeyList() != null) {
                    template.getVirtualKeyList().add(normalKey);
                }
            } else {
                template.getNormalKeyList().add(normalKey);
            }
        }

        // The extras entry set by `putMultiFunctionKey` supplies every setting; without one the
        // key is saved as mode 1 with no extras.
        KeyMappingData.MultiFunctionKey existingMfk =
                (KeyMappingData.MultiFunctionKey) keyMapper.getExtras().get(keyName);
        KeyMappingData.MultiFunctionKey mfk = new KeyMappingData.MultiFunctionKey();
        int keyMode = 0;
        int seriesClickTimes = 0;

        if (existingMfk != null) {
            keyMode = existingMfk.getKeyMode();
            seriesClickTimes = existingMfk.getSeriesClickTimes();
            mfk.setShowKeyBtn(existingMfk.isShowKeyBtn());
            mfk.setSeriesClickMode(existingMfk.getSeriesClickMode());
            mfk.setRelateProp(existingMfk.getRelateProp());
            mfk.setDirectionKey(existingMfk.getDirectionKey());
            mfk.setNomMoveRelateProp(existingMfk.getNomMoveRelateProp());
            mfk.setSlipMode(existingMfk.isSlipMode());
            mfk.setSlideScreenProp(existingMfk.getSlideScreenProp());
            mfk.setGestureProp(existingMfk.getGestureProp());
            mfk.setGestureMode(existingMfk.getGestureMode());
            mfk.setGestureCount(existingMfk.getGestureCount());
            mfk.setCycleInterval(existingMfk.getCycleInterval());
            mfk.setRangeClickProp(existingMfk.getRangeClickProp());
            mfk.setFpsShoot(existingMfk.getFpsShoot());

            // Check for copy key
            if (keyMapper.getSelectedKeys() != null && keyMapper.getSelectedKeys().size() > 0) {
                // `selectedKeys` holds copy codes (key code plus 2000). The fallback name of each
                // code, minus its last four characters, is compared with `keyName`, and the first
                // match is used. The copy's position follows the same left/top plus
                // `defaultDimension` rule.
                for (Integer keyCode : keyMapper.getSelectedKeys()) {
                    String fallback = KeyMappingUtils.getKeyNameFallback(keyCode);
                    String baseKey = fallback.substring(0, fallback.length() - 4);
                    if (baseKey.equals(keyName)) {
                        mfk.setCopy(1);
                        KeyMappingData.CopyNormalKey copyKey =
                                (KeyMappingData.CopyNormalKey) keyMapper.getExtras().get(fallback);
                        DragView copyView = (DragView) keyMapper.getDragViews().get(keyCode);
                        if (copyView != null) {
                            copyKey.setPosition(new KeyMappingData.Position(
                                    copyView.getLeft() + defaultDimension,
                                    copyView.getTop() + defaultDimension));
                            mfk.setCopyNormalKey(copyKey);
                        }
                        break;
                    }
                }
            }

            // Mapping position and virtual size are carried only for ex keys.
            if (ExKeyUtils.containsExKey(keyName)) {
                mfk.setMappingPos(existingMfk.getMappingPos());
                mfk.setVirtualSize(existingMfk.getVirtualSize());
            }
        }

        // A nonzero mode can come only from `existingMfk`, so that object is non-null in the else
        // branch where long-click and separate settings are copied.
        if (keyMode == 0) {
            mfk.setKeyMode(1);
            mfk.setSeriesClickTimes(0);
        } else {
            mfk.setKeyMode(keyMode);
            mfk.setLongClickTime(existingMfk.getLongClickTime());
            mfk.setSeparate(existingMfk.getSeparate());
            mfk.setSeriesClickTimes(seriesClickTimes);
        }

        mfk.setKeyName(keyName);
        mfk.setPosition(position);

        // The list is created lazily. Key names sharing one base name append to the same
        // `NormalKey`, which is how multi-function variants group together.
        if (normalKey.getMultiFunctionKeyList() == null) {
            normalKey.setMultiFunctionKeyList(new ArrayList<>());
        }
        normalKey.getMultiFunctionKeyList().add(mfk);
    }

    // -----------------------------------------------------------------------
    // Key lookup
    // -----------------------------------------------------------------------

    public KeyMappingData.NormalKey findNormalKey(KeyMappingData.KeyTemplate template,
                                                   String keyName) {
        // Ex keys are matched by their full name in the virtual list; other keys are matched by
        // their stripped base name in the normal list, skipping null entries. A null template or
        // no match returns null.
        if (template != null) {
            if (ExKeyUtils.containsExKey(keyName)) {
                List<KeyMappingData.NormalKey> virtualKeys = template.getVirtualKeyList();
                if (virtualKeys != null) {
                    for (KeyMappingData.NormalKey normalKey : virtualKeys) {
                        if (normalKey.getKeyName().equals(keyName)) {
                            return normalKey;
                        }
                    }
                }
            } else {
                String baseKey = KeyMappingUtils.stripMultiSuffix(keyName);
                List<KeyMappingData.NormalKey> normalKeys = template.getNormalKeyList();
                if (normalKeys != null) {
                    for (KeyMappingData.NormalKey normalKey : normalKeys) {
                        if (normalKey != null && normalKey.getKeyName().equals(baseKey)) {
                            return normalKey;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fills the same header fields as `buildTemplate` but leaves all key and rocker lists empty.
     */
    public KeyMappingData.JoystickTemplate createEmptyTemplate() {
        KeyMappingData.JoystickTemplate empty = new KeyMappingData.JoystickTemplate();
        KeyMappingData.KeyTemplate template = new KeyMappingData.KeyTemplate();
        template.setxScale(keyMapper.getOffsetX());
        template.setyScale(keyMapper.getOffsetY());
        template.setNormalKeyList(new ArrayList<>());
        template.setVirtualKeyList(new ArrayList<>());
        template.setRockerList(new ArrayList<>());
        template.setIsShowKeyBtn(keyMapper.getMinProgress());
        template.setAlph(keyMapper.getMaxProgress());
        template.setPackageName(selectedTag);
        empty.setKeyTemplate(template);
        return empty;
    }

    /**
     * An account counts as present when the decoded stored account name is non-empty. This only
     * gates the cloud database fallback in `loadLocalTemplate`.
     */
    public boolean hasLoggedInAccount() {
        return !TextUtils.isEmpty(
                StringUtils.decode(
                        DefaultPrefs.getInstance().getString("key_account_name", "")));
    }
}
