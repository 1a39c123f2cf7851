package com.dortabex.center.ui.widget.kmp.mapping;

import android.util.SparseArray;
import android.widget.TextView;

import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.MouseOpenBean;
import com.dortabex.center.ui.widget.KeyBoardDragView;
import com.dortabex.center.ui.widget.kmp.controller.KeyCodeTable;
import com.dortabex.center.ui.widget.kmp.controller.KeyCopyManager;
import com.dortabex.center.ui.widget.kmp.controller.KeyIconStore;
import com.dortabex.center.ui.widget.kmp.controller.KeyIdSet;
import com.dortabex.center.ui.widget.kmp.controller.KeyLabelResolver;
import com.dortabex.center.ui.widget.kmp.controller.KeyLayoutHelper;
import com.dortabex.center.ui.widget.kmp.controller.KeyNameStore;
import com.dortabex.center.ui.widget.kmp.controller.KeyTemplateFactory;
import com.dortabex.center.ui.widget.kmp.controller.KeyTemplateManager;
import com.dortabex.center.ui.widget.kmp.controller.KeyViewStore;
import com.dortabex.center.ui.widget.kmp.listener.ViewTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the keyboard-and-mouse mapping editor: the mouse keys it places (move, left, right,
 * direction, rocker, template, side keys), the keyboard key table and the helpers that edit them.
 */
public class MouseConfig extends KmpConfig {

    private static final int[] MOUSE_KEY_CODES = {9005, 9006, 9007, 9010, 9008, 9009, 9018, 9019};
    private static final String[] MOUSE_KEY_NAMES = {"Key_Mouse_Move", "Key_Mouse_Left", "Key_Mouse_Right", "Key_Keyboard_Dir",
            "Key_Mouse_Rocker", "Key_Keyboard_Temp", "Key_Mouse_Side1", "Key_Mouse_Side2"};
    /** Smallest direction and rocker radius, before scaling. */
    private static final int MIN_RADIUS = 100;

    private int directionRadius = MIN_RADIUS;
    private int rockerRadius = MIN_RADIUS;
    private float xScale = 1.0f;
    private float yScale = 1.0f;
    private int alpha = 100;
    private int showKeyBtn = 1;
    private int delayed;
    private MouseOpenBean mouseOpenBean;
    private boolean mobileMode;

    private final SparseArray<KeyBoardDragView> keyBoardViews = new SparseArray<>();
    private final SparseArray<TextView> keyLabels = new SparseArray<>();
    private final Map<Integer, String> keyNameMap = new HashMap<>();
    private final Map<String, Integer> keyCodeMap = new HashMap<>();
    private final Map<Integer, String> labelMap = new HashMap<>();
    private final Map<Integer, String> newKeyMap = new HashMap<>();
    private final Map<String, Object> keyConfigMap = new HashMap<>();
    private final Map<Integer, KeyMappingData.Position> keyPositions = new HashMap<>();
    private final List<Integer> pressedKeys = new ArrayList<>();
    private final List<Integer> copyKeyList = new ArrayList<>();
    private final List<Integer> longPressKeys = new ArrayList<>();
    private final List<Integer> selectedKeys = new ArrayList<>();

    private KeyLayoutHelper mouseListener;
    private KeyBoardDragView.DropListener keyBoardListener;
    private ViewTouchListener viewTouchListener;

    private KeyCodeTable keyCodeTable;
    private KeyNameStore keyNameStore;
    private KeyLabelResolver keyLabelResolver;
    private KeyIdSet keyIdSet;
    private KeyViewStore keyViewStore;
    private KeyIconStore keyIconStore;
    private KeyCopyManager keyCopyManager;
    private KeyTemplateFactory templateFactory;
    private KeyTemplateManager templateManager;

    @Override
    public boolean isVipUser() {
        return true;
    }

    @Override
    public int[] getKeyCodes() {
        return MOUSE_KEY_CODES;
    }

    public String[] getKeyNames() {
        return MOUSE_KEY_NAMES;
    }

    public int[] getButtonIds() {
        return MOUSE_KEY_CODES;
    }

    public String[] getButtonNames() {
        return MOUSE_KEY_NAMES;
    }

    public int getMinRadius() {
        return MIN_RADIUS;
    }

    /** Radius of the keyboard direction key (9010). */
    public int getMoveSpeed() {
        return directionRadius;
    }

    public void setDirectionRadius(int directionRadius) {
        this.directionRadius = directionRadius;
    }

    /** Radius of the mouse rocker key (9008). */
    public int getWheelSpeed() {
        return rockerRadius;
    }

    public void setRockerRadius(int rockerRadius) {
        this.rockerRadius = rockerRadius;
    }

    public float getXScale() {
        return xScale;
    }

    public float getYScale() {
        return yScale;
    }

    public int getAlpha() {
        return alpha;
    }

    /** 1 when the key buttons are shown. */
    public int isShowKeyBtn() {
        return showKeyBtn;
    }

    public int getDelayed() {
        return delayed;
    }

    public void setDelayed(int delayed) {
        this.delayed = delayed;
    }

    public MouseOpenBean getMouseOpenBean() {
        return mouseOpenBean;
    }

    public void setMouseOpenBean(MouseOpenBean mouseOpenBean) {
        this.mouseOpenBean = mouseOpenBean;
    }

    public boolean isMobileMode() {
        return mobileMode;
    }

    public SparseArray<KeyBoardDragView> getKeyBoardViews() {
        return keyBoardViews;
    }

    public SparseArray<TextView> getKeyLabels() {
        return keyLabels;
    }

    public Map<Integer, String> getKeyNameMap() {
        return keyNameMap;
    }

    public Map<String, Integer> getKeyCodeMap() {
        return keyCodeMap;
    }

    public Map<Integer, String> getLabelMap() {
        return labelMap;
    }

    public Map<Integer, String> getNewKeyMap() {
        return newKeyMap;
    }

    public Map<String, Object> getKeyConfigMap() {
        return keyConfigMap;
    }

    public Map<String, Object> getConfigMap() {
        return keyConfigMap;
    }

    public Map<Integer, KeyMappingData.Position> getKeyPositions() {
        return keyPositions;
    }

    public Map<Integer, KeyMappingData.Position> getViewPositionMap() {
        return keyPositions;
    }

    public List<Integer> getPressedKeys() {
        return pressedKeys;
    }

    public List<Integer> getCopyKeyList() {
        return copyKeyList;
    }

    public List<Integer> getLongPressKeys() {
        return longPressKeys;
    }

    public List<Integer> getSelectedKeys() {
        return selectedKeys;
    }

    /** Places and removes the key views; set by the editor view. */
    public KeyLayoutHelper getMouseListener() {
        return mouseListener;
    }

    public void setMouseListener(KeyLayoutHelper mouseListener) {
        this.mouseListener = mouseListener;
    }

    public KeyBoardDragView.DropListener getKeyBoardListener() {
        return keyBoardListener;
    }

    public void setDropListener(KeyBoardDragView.DropListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    public ViewTouchListener getViewTouchListener() {
        return viewTouchListener;
    }

    public void setViewTouchListener(ViewTouchListener viewTouchListener) {
        this.viewTouchListener = viewTouchListener;
    }

    public KeyCodeTable getKeyCodeTable() {
        if (keyCodeTable == null) {
            keyCodeTable = new KeyCodeTable(this);
        }
        return keyCodeTable;
    }

    public KeyNameStore getKeyNameStore() {
        if (keyNameStore == null) {
            keyNameStore = new KeyNameStore(this);
        }
        return keyNameStore;
    }

    public KeyLabelResolver getKeyLabelResolver() {
        if (keyLabelResolver == null) {
            keyLabelResolver = new KeyLabelResolver(this);
        }
        return keyLabelResolver;
    }

    public KeyIdSet getKeyIdSet() {
        if (keyIdSet == null) {
            keyIdSet = new KeyIdSet(this);
        }
        return keyIdSet;
    }

    public KeyViewStore getKeyViewStore() {
        if (keyViewStore == null) {
            keyViewStore = new KeyViewStore(this);
        }
        return keyViewStore;
    }

    public KeyIconStore getKeyIconStore() {
        if (keyIconStore == null) {
            keyIconStore = new KeyIconStore(this);
        }
        return keyIconStore;
    }

    public KeyCopyManager getCopyKeyManager() {
        if (keyCopyManager == null) {
            keyCopyManager = new KeyCopyManager(this);
        }
        return keyCopyManager;
    }

    public KeyTemplateFactory getTemplateFactory() {
        if (templateFactory == null) {
            templateFactory = new KeyTemplateFactory(this);
        }
        return templateFactory;
    }

    public KeyTemplateManager getMappingManager() {
        if (templateManager == null) {
            templateManager = new KeyTemplateManager(this);
        }
        return templateManager;
    }

    /** Removes every key view from the layers and forgets it. */
    public void resetKeyViews() {
        if (mouseListener != null) {
            for (int i = 0; i < keyBoardViews.size(); i++) {
                mouseListener.removeKeyView(keyBoardViews.valueAt(i));
            }
        }
        keyBoardViews.clear();
        keyLabels.clear();
    }

    @Override
    public void reset() {
        super.reset();
        keyConfigMap.clear();
        keyPositions.clear();
        pressedKeys.clear();
        copyKeyList.clear();
        longPressKeys.clear();
        labelMap.clear();
        newKeyMap.clear();
    }
}
