package com.dortabex.center.ui.widget.kmp.mapping;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.widget.DirectionDragView;
import com.dortabex.center.ui.widget.DragAutoTextView;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.FpsVirtualSwitchView;
import com.dortabex.center.ui.widget.kmp.direction.DirectionDragController;
import com.dortabex.center.ui.widget.kmp.direction.DragViewHelper;
import com.dortabex.center.ui.widget.kmp.direction.FpsVirtualSwitchHelper;
import com.dortabex.center.ui.widget.kmp.direction.KeyCopyHelper;
import com.dortabex.center.ui.widget.kmp.direction.KeyMappingBuilder;
import com.dortabex.center.ui.widget.kmp.direction.KeyTemplateLoader;
import com.dortabex.center.ui.widget.kmp.direction.TeamKeyManager;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.ui.widget.kmp.listener.SizeChangedListener;
import com.dortabex.center.ui.widget.kmp.listener.ViewTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the gamepad mapping editor: the gamepad key table, the rockers and their direction
 * arrows, the FPS switches, the team (combo) keys and the helpers that edit them.
 */
public class GamepadConfig extends KmpConfig {

    /** Left-rocker arrows first (tag 1009), then the right-rocker arrows (tag 1015). */
    private static final String[] DIRECTION_VIEW_NAMES = {"upDragView", "downDragView", "leftDragView", "rightDragView",
            "rUpDragView", "rDownDragView", "rLeftDragView", "rRightDragView"};
    private static final int[] DIRECTION_ICONS = {R.mipmap.l_top, R.mipmap.l_bottom, R.mipmap.l_left, R.mipmap.l_right,
            R.mipmap.r_top, R.mipmap.r_bottom, R.mipmap.r_left, R.mipmap.r_right};

    /** Rocker bitmap width and height, read from the r_top image. */
    private int rockerRadius;
    private int rockerDeadZone;
    /** Left and right rocker radius of the template. */
    private int leftRockerRadius;
    private int rightRockerRadius;
    private float xScale = 1.0f;
    private float yScale = 1.0f;
    private int alpha = 100;
    private int showKeyBtn = 1;

    private final Map<String, Object> addedKeys = new HashMap<>();
    private final Map<Integer, KeyMappingData.Position> keyPositions = new HashMap<>();
    private final Map<String, KeyMappingData.Position> fpsPositions = new HashMap<>();
    private KeyMappingData.Position[] directionPositions;
    private final Map<String, DirectionDragView> directionViews = new LinkedHashMap<>();
    private final Map<String, List<FpsVirtualSwitchView>> fpsSwitches = new HashMap<>();
    private final List<Integer> selectedKeys = new ArrayList<>();
    /** Single keys the connected device supports, filled by KeyMappingUtils.initKeys. */
    private final List<Integer> supportedKeys = new ArrayList<>();
    /** Names of the gamepad's Android key codes, as the RockerEvent carries them. */
    private final Map<Integer, String> keyNameMap = new HashMap<>();

    {
        keyNameMap.put(96, "A");
        keyNameMap.put(97, "B");
        keyNameMap.put(99, "X");
        keyNameMap.put(100, "Y");
        keyNameMap.put(21, "LEFT");
        keyNameMap.put(22, "RIGHT");
        keyNameMap.put(19, "UP");
        keyNameMap.put(20, "DOWN");
        keyNameMap.put(102, "LB");
        keyNameMap.put(104, "LT");
        keyNameMap.put(103, "RB");
        keyNameMap.put(105, "RT");
        keyNameMap.put(-10002, "RS");
        keyNameMap.put(-10001, "LS");
    }

    private DirectionDragView.OnDirectionListener directionListener;
    private DragView.OnDragActionListener dragActionListener;
    private DragAutoTextView.OnDragListener dragAutoTextListener;
    private ViewTouchListener viewListener;
    private SizeChangedListener sizeChangedListener;

    private DragViewHelper dragHandler;
    private TeamKeyManager teamKeyManager;
    private KeyTemplateLoader templateLoader;
    private FpsVirtualSwitchHelper fpsHelper;
    private KeyCopyHelper copyHelper;
    private KeyMappingBuilder mappingBuilder;
    private DirectionDragController directionController;

    @Override
    public boolean isVipUser() {
        return false;
    }

    @Override
    public int[] getKeyCodes() {
        return KeyMappingUtils.keyCodes;
    }

    public String[] getKeyNames() {
        return KeyMappingUtils.keyNames;
    }

    public String[] getDirectionViewNames() {
        return DIRECTION_VIEW_NAMES;
    }

    public int[] getDirectionIcons() {
        return DIRECTION_ICONS;
    }

    public Map<String, DirectionDragView> getDirectionViews() {
        return directionViews;
    }

    public int getColumnCount() {
        return getScreenWidth();
    }

    public int getRowCount() {
        return getScreenHeight();
    }

    public float getScale() {
        return InjectGameManager.scaleY;
    }

    public int getRockerRadius() {
        return rockerRadius;
    }

    public void setRockerRadius(int rockerRadius) {
        this.rockerRadius = rockerRadius;
    }

    public int getRockerDeadZone() {
        return rockerDeadZone;
    }

    public void setRockerDeadZone(int rockerDeadZone) {
        this.rockerDeadZone = rockerDeadZone;
    }

    /** Radius a rocker takes when the template gives none or a smaller one. */
    public int getDefaultProgress() {
        return rockerRadius;
    }

    /** Left rocker radius. */
    public int getPendingCount() {
        return leftRockerRadius;
    }

    public void setPendingCount(int leftRockerRadius) {
        this.leftRockerRadius = leftRockerRadius;
    }

    /** Right rocker radius. */
    public int getCursor() {
        return rightRockerRadius;
    }

    public void setCursor(int rightRockerRadius) {
        this.rightRockerRadius = rightRockerRadius;
    }

    public float getOffsetX() {
        return xScale;
    }

    public float getOffsetY() {
        return yScale;
    }

    /** Key transparency of the template. */
    public int getMaxProgress() {
        return alpha;
    }

    /** Whether the key buttons are shown (1) or hidden (0). */
    public int getMinProgress() {
        return showKeyBtn;
    }

    public Map<String, Object> getAddedKeys() {
        return addedKeys;
    }

    /** The keys' settings: the same map that the template loads into and is built from. */
    public Map<String, Object> getKeyDataMap() {
        return getExtras();
    }

    public Map<Integer, KeyMappingData.Position> getKeyPositions() {
        return keyPositions;
    }

    public Map<String, KeyMappingData.Position> getPositions() {
        return fpsPositions;
    }

    public Map<String, KeyMappingData.Position> getFpsPositions() {
        return fpsPositions;
    }

    public KeyMappingData.Position[] getDirectionPositions() {
        return directionPositions;
    }

    public void setPositions(KeyMappingData.Position[] directionPositions) {
        this.directionPositions = directionPositions;
    }

    public Map<String, List<FpsVirtualSwitchView>> getFpsSwitches() {
        return fpsSwitches;
    }

    public List<Integer> getSelectedKeys() {
        return selectedKeys;
    }

    public Map<Integer, String> getKeyNameMap() {
        return keyNameMap;
    }

    public List<Integer> getSupportedKeys() {
        return supportedKeys;
    }

    public DirectionDragView.OnDirectionListener getDirectionListener() {
        return directionListener;
    }

    public void setDirectionListener(DirectionDragView.OnDirectionListener directionListener) {
        this.directionListener = directionListener;
    }

    public DragView.OnDragActionListener getDragListener2() {
        return dragActionListener;
    }

    public void setDragActionListener(DragView.OnDragActionListener dragActionListener) {
        this.dragActionListener = dragActionListener;
    }

    public DragAutoTextView.OnDragListener getTextListener() {
        return dragAutoTextListener;
    }

    public void setDragAutoTextListener(DragAutoTextView.OnDragListener dragAutoTextListener) {
        this.dragAutoTextListener = dragAutoTextListener;
    }

    public ViewTouchListener getViewListener() {
        return viewListener;
    }

    public void setViewListener(ViewTouchListener viewListener) {
        this.viewListener = viewListener;
    }

    public SizeChangedListener getSizeChangedListener() {
        return sizeChangedListener;
    }

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    /** Draws, moves and removes the key views; set by the editor view. */
    public DragViewHelper getDragHandler() {
        return dragHandler;
    }

    public void setDragHandler(DragViewHelper dragHandler) {
        this.dragHandler = dragHandler;
    }

    /** Team (combo) keys. */
    public TeamKeyManager getTeamKeyManager() {
        if (teamKeyManager == null) {
            teamKeyManager = new TeamKeyManager(this);
        }
        return teamKeyManager;
    }

    /** Loads, applies and builds the gamepad template. */
    public KeyTemplateLoader getTemplateManager() {
        if (templateLoader == null) {
            templateLoader = new KeyTemplateLoader(getContext(), this);
        }
        return templateLoader;
    }

    public FpsVirtualSwitchHelper getFpsHelper() {
        if (fpsHelper == null) {
            fpsHelper = new FpsVirtualSwitchHelper(this);
        }
        return fpsHelper;
    }

    public KeyCopyHelper getCopyKeyManager() {
        if (copyHelper == null) {
            copyHelper = new KeyCopyHelper(this);
        }
        return copyHelper;
    }

    public KeyMappingBuilder getMappingBuilder() {
        if (mappingBuilder == null) {
            mappingBuilder = new KeyMappingBuilder(this);
        }
        return mappingBuilder;
    }

    /** The rockers' direction arrows. */
    public DirectionDragController getDirectionController() {
        if (directionController == null) {
            directionController = new DirectionDragController(this);
        }
        return directionController;
    }

    @Override
    public void reset() {
        super.reset();
        addedKeys.clear();
        keyPositions.clear();
        fpsPositions.clear();
        selectedKeys.clear();
        directionPositions = null;
    }
}
