package com.dortabex.center.ui.widget;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.KeyNameUtils;
import com.dortabex.center.utils.MainUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener {


    private NoScrollViewPager viewPager;
    private InterceptLinearLayout interceptLinear;
    private LinearLayout listLayout;
    private NoScrollView leftScroll, rightScroll;
    public  boolean dirty;
    private boolean blockTouch;
    private DirectionDragView rightRockerLeft, rightRockerRight;
    private int mode;
    private DirectionDragView leftRockerUp, leftRockerDown, leftRockerLeft, leftRockerRight, rightRockerUp, rightRockerDown;
    public  ImageView keyImage, markImage, tipImage, stateImage, switchImage;
    private ProgressBar progressBar;
    private InterceptRelativeLayout relativeLayout;
    public InterceptFrameLayout overlayLayout;
    private InterceptFrameLayout leftFrame, rightFrame, centerFrame;
    public boolean autoRepeat = true;
    private Map<String, Object> keyDataMap = new HashMap<>();
    /**
     * Keyed by key code. Copy views are keyed by their own codes, which are also listed in
     * copiedKeyCodes.
     */
    public SparseArray<DragView> dragViews = new SparseArray<>();
    private List<Integer> comboKeys = new ArrayList<>();
    private List<Integer> copiedKeyCodes = new ArrayList<>();
    /**
     * -2 until the first DOWN. After that it holds findFreeMultiKey's result, which may be -1.
     */
    private int currentKey = -2;
    private String currentTemplateKey;

    /**
     * Chooses the custom map by mode: 4 uses the virtual map, 2 the single map, any other value
     * the default map. The result is never null. With no stored entry, a fresh empty one is built
     * under currentTemplateKey, and only the game name and id are copied from the matching
     * recommend entry.
     */
    private KeyMappingData getCustomMapping() {
        KeyMappingData result = null;
        if (mode == 4) {
            InjectKeyManager.getInstance();
            if (InjectKeyManager.virtualCustomMappings != null) {
                InjectKeyManager.getInstance();
                result = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey);
            }
        } else if (mode == 2) {
            InjectKeyManager.getInstance();
            if (InjectKeyManager.singleCustomMappings != null) {
                InjectKeyManager.getInstance();
                result = InjectKeyManager.singleCustomMappings.get(currentTemplateKey);
            }
        } else {
            InjectKeyManager.getInstance();
            if (InjectKeyManager.customMappings != null) {
                InjectKeyManager.getInstance();
                result = InjectKeyManager.customMappings.get(currentTemplateKey);
            }
        }

        if (result == null) {
            result = new KeyMappingData();
            result.setPackName(currentTemplateKey);
            result.setJoystickTemplateList(new ArrayList<>());
            if (mode == 4) {
                if (InjectKeyManager.virtualRecommendMappings != null) {
                    KeyMappingData recommend = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
                    if (recommend != null) {
                        result.setGameName(recommend.getGameName());
                        result.setGameId(recommend.getGameId());
                    }
                }
            } else if (mode == 2) {
                if (InjectKeyManager.singleRecommendMappings != null) {
                    KeyMappingData recommend = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                    if (recommend != null) {
                        result.setGameName(recommend.getGameName());
                        result.setGameId(recommend.getGameId());
                    }
                }
            } else {
                if (InjectKeyManager.recommendMappings != null) {
                    KeyMappingData recommend = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                    if (recommend != null) {
                        result.setGameName(recommend.getGameName());
                        result.setGameId(recommend.getGameId());
                    }
                }
            }
        }

        return result;
    }

    private String stripMultiSuffix(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (key.contains("_MULTI")) {
                // Cuts at the first "_MULTI", so "KEY_A_MULTI_2" becomes "KEY_A". Null, empty and
                // unmarked names come back unchanged.
                key = key.substring(0, key.indexOf("_MULTI"));
            }
        }
        return key;
    }

    // Returns the digit following "_MULTI_", or null for the base face and shoulder keys.
    private String getMultiIndex(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (key.equals("KEY_A") || key.equals("KEY_B")
                    || key.equals("KEY_X") || key.equals("KEY_Y")
                    || key.equals("KEY_L1") || key.equals("KEY_L2")
                    || key.equals("KEY_R1") || key.equals("KEY_R2")) {
                return null;
            }
            if (key.contains("_MULTI_")) {
                // "_MULTI_" is seven characters, so +7 lands on the one character after it. For
                // example, "KEY_A_MULTI_3" gives "3". Only that single character is returned.
                return "" + key.charAt(key.indexOf("_MULTI_") + 7);
            }
        }
        return null;
    }

    /**
     * On phones, maps an id to the id of its name without the _MULTI suffix. Pads and unnamed ids
     * keep the id they came with.
     */
    private int resolveKeyId(int keyId) {
        String keyName = findKeyName(keyId);
        if (MainUtils.isPad()) {
            return keyId;
        }
        if (!TextUtils.isEmpty(keyName)) {
            keyName = stripMultiSuffix(keyName);
            keyId = findKeyCode(keyName);
        }
        return keyId;
    }

    /**
     * Picks the slot a new drag should use. An id whose view is absent or hidden is returned as
     * is. On a pad the id is returned even when visible. Otherwise it returns the first of
     * _MULTI_2.._MULTI_5 that has a code and is not shown, or -1 when none qualifies or the name
     * is unknown.
     */
    private int findFreeMultiKey(int keyId) {
        if (!isViewVisible(keyId)) {
            Log.d("KeyAdapterView###1","key:" + keyId);
            return keyId;
        }
        if (MainUtils.isPad()) {
            return keyId;
        }
        String keyName = findKeyName(keyId);
        if (!TextUtils.isEmpty(keyName)) {
            keyName = stripMultiSuffix(keyName);
            if (!TextUtils.isEmpty(keyName)) {
                // Suffixes 2 to 5 allow at most four extra copies besides the base key.
                for (int i=2;i<6;i++) {
                    String s = keyName + "_MULTI_" + i;
                    int id = findKeyCode(s);
                    if (id != -1 && !isViewVisible(id)) {
                        return id;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns false when the resolved base view exists but is hidden. Otherwise it returns true as
     * soon as one of _MULTI_2.._MULTI_5 is visible.
     */
    private boolean isMultiKeyVisible(int keyId) {
        int resolvedId = resolveKeyId(keyId);
        if (dragViews.get(resolvedId) != null) {
            if (dragViews.get(resolvedId).getVisibility() != VISIBLE) {
                return false;
            }
        }
        String keyName = findKeyName(keyId);
        keyName = stripMultiSuffix(keyName);
        if (!TextUtils.isEmpty(keyName)) {
            for (int i=2;i<6;i++) {
                String s = keyName + "_MULTI_" + i;
                int id = findKeyCode(s);
                if (id != -1) {
                    DragView view = dragViews.get(id);
                    if (view != null && view.getVisibility() == VISIBLE) {
                        return true;
                    }
                } else {
                    // A suffix with no code ends the scan with false, so higher suffixes are never
                    // checked.
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * A key with no drag view counts as not visible, which findFreeMultiKey treats as a free slot.
     */
    private boolean isViewVisible(int keyId) {
        DragView dragView = dragViews.get(keyId);
        if (dragView != null) {
            return dragView.getVisibility() == VISIBLE;
        }
        return false;
    }

    /**
     * Unnamed keys and keys without a view report true. A face or shoulder key on a phone reports
     * true only when its base view and all four _MULTI copies are visible. On a pad it always
     * reports true.
     */
    private boolean isKeyActive(int keyId) {
        String keyName = findKeyName(keyId);
        if (TextUtils.isEmpty(keyName)) {
            return true;
        }
        keyName = stripMultiSuffix(keyName);
        if (TextUtils.isEmpty(keyName)) {
            return true;
        }
        if (keyName.equals("KEY_A") || keyName.equals("KEY_B")
                || keyName.equals("KEY_X") || keyName.equals("KEY_Y")
                || keyName.equals("KEY_L1") || keyName.equals("KEY_L2")
                || keyName.equals("KEY_R1") || keyName.equals("KEY_R2"))
        {
            DragView dragView = dragViews.get(findKeyCode(keyName));
            if (MainUtils.isPad()) {
                return true;
            }
            if (dragView != null && dragView.getVisibility() == VISIBLE) {
                for (int i=2;i<6;i++) {
                    String multiName = keyName + "_MULTI_" + i;
                    DragView v = dragViews.get(findKeyCode(multiName));
                    if (v == null || v.getVisibility() != VISIBLE) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            DragView view = dragViews.get(findKeyCode(keyName));
            if (view != null) {
                return view.getVisibility() == VISIBLE;
            } else {
                return true;
            }
        }
    }

    /**
     * Codes missing from the id table are read as copies whose source code is 2000 lower. Their
     * label is the source name plus "copy", so code 2005 gives the name of code 5 followed by
     * "copy".
     */
    private String getKeyLabel(int keyCode) {
        int index = indexOfKeyId(keyCode);
        if (index == -1) {
            index = indexOfKeyId(keyCode - 2000);
            return keyNameArray[index] + "copy";
        } else {
            return keyNameArray[index];
        }
    }

    private void addKeyToTemplate(String keyName, KeyMappingData.KeyTemplate keyTemplate, KeyMappingData.Position pos) {
        // The two rockers go to the rocker list. Every other key becomes a multi-function entry
        // under a normal key named without its _MULTI suffix.
        if ("ROCKET_L".equals(keyName) || "ROCKET_R".equals(keyName)) {
            KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
            KeyMappingData.Rocker storedRocker = (KeyMappingData.Rocker) keyDataMap.get(keyName);
            int rockersize = 0;
            int rockerMode = 0;
            if (storedRocker != null) {
                rockerMode = storedRocker.getRockerMode();
                rockersize = storedRocker.getRockerSize();
                int screenRate = storedRocker.getScreenRange();
                int resiliance = storedRocker.getResilience();
                int sensitivity = storedRocker.getSensitivity();
                int direction = storedRocker.getOrientation();
                int restrict = storedRocker.getComposite();
                rocker.setBorderRelease(storedRocker.getBorderRelease());
                rocker.setShowKeyBtn(storedRocker.isShowKeyBtn());
                rocker.setComposite(restrict);
                rocker.setOrientation(direction);
                rocker.setSensitivity(sensitivity);
                rocker.setResilience(resiliance);
                rocker.setScreenRange(screenRate);
                rocker.setTime(storedRocker.getTime());
                rocker.setSwitchKey(storedRocker.getSwitchKey());

                rocker.setSecondSens(storedRocker.getSecondSens());
                rocker.setSecondTime(storedRocker.getSecondTime());
                // In rocker mode 6, each visible direction view stores its centre into the stored
                // separation object. Hidden directions keep whatever that object already held.
                if (rockerMode == 6) {
                    KeyMappingData.RockerSeparationDirection separationDirection = storedRocker.getRockerSeparationDirection();
                    if ("ROCKET_L".equals(keyName)) {
                        if (leftRockerUp.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(leftRockerUp.getLeft() + leftRockerUp.getWidth() / 2);
                            p.setY(leftRockerUp.getTop() + leftRockerUp.getHeight() / 2);
                            separationDirection.setTop(p);
                        }
                        if (leftRockerDown.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(leftRockerDown.getLeft() + leftRockerDown.getWidth() / 2);
                            p.setY(leftRockerDown.getTop() + leftRockerDown.getHeight() / 2);
                            separationDirection.setBottom(p);
                        }
                        if (leftRockerLeft.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(leftRockerLeft.getLeft() + leftRockerLeft.getWidth() / 2);
                            p.setY(leftRockerLeft.getTop() + leftRockerLeft.getHeight() / 2);
                            separationDirection.setLeft(p);
                        }
                        if (leftRockerRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(leftRockerRight.getLeft() + leftRockerRight.getWidth() / 2);
                            p.setY(leftRockerRight.getTop() + leftRockerRight.getHeight() / 2);
                            separationDirection.setRight(p);
                        }
                    } else {
                        if (rightRockerUp.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(rightRockerUp.getLeft() + rightRockerUp.getWidth() / 2);
                            p.setY(rightRockerUp.getTop() + rightRockerUp.getHeight() / 2);
                            separationDirection.setTop(p);
                        }
                        if (rightRockerDown.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(rightRockerDown.getLeft() + rightRockerDown.getWidth() / 2);
                            p.setY(rightRockerDown.getTop() + rightRockerDown.getHeight() / 2);
                            separationDirection.setBottom(p);
                        }
                        if (rightRockerLeft.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(rightRockerLeft.getLeft() + rightRockerLeft.getWidth() / 2);
                            p.setY(rightRockerLeft.getTop() + rightRockerLeft.getHeight() / 2);
                            separationDirection.setLeft(p);
                        }
                        if (rightRockerRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(rightRockerRight.getLeft() + rightRockerRight.getWidth() / 2);
                            p.setY(rightRockerRight.getTop() + rightRockerRight.getHeight() / 2);
                            separationDirection.setRight(p);
                        }
                    }
                    rocker.setRockerSeparationDirection(separationDirection);
                }
            }
            // A mode of 0, which includes having no stored rocker, becomes mode 3 with orientation
            // 1 and a size of at least 100. For example, a stored size of 80 becomes 100, and no
            // stored rocker gives 100.
            if (rockerMode == 0) {
                rocker.setRockerMode(3);
                if(rockersize >= 100){
                    rocker.setRockerSize(rockersize);
                }else{
                    rocker.setRockerSize(100);
                }
                rocker.setOrientation(1);
            } else {
                rocker.setRockerMode(rockerMode);
                rocker.setRockerSize(rockersize);
            }

            rocker.setRockerType(keyName);
            rocker.setPosition(pos);
            keyTemplate.getRockerList().add(rocker);
        } else {
            // A new normal key is stored under the stripped name, while the multi-function entry
            // below keeps the full name including any _MULTI suffix.
            KeyMappingData.NormalKey normalKey = findNormalKey(keyTemplate, keyName);
            if (normalKey == null) {
                normalKey = new KeyMappingData.NormalKey();
                normalKey.setKeyName(stripMultiSuffix(keyName));
                if (KeyNameUtils.isVirtualKey(keyName)) {
                    // When the template has no virtual list, the new normal key is not attached to
                    // the template at all.
                    if (keyTemplate.getVirtualKeyList() != null) {
                        keyTemplate.getVirtualKeyList().add(normalKey);
                    }
                } else {
                    keyTemplate.getNormalKeyList().add(normalKey);
                }
            }

            KeyMappingData.MultiFunctionKey storedMultiFunctionKey = (KeyMappingData.MultiFunctionKey) keyDataMap.get(keyName);
            KeyMappingData.MultiFunctionKey multiFunctionKey = new KeyMappingData.MultiFunctionKey();
            multiFunctionKey.setKeyName(keyName);
            multiFunctionKey.setPosition(pos);

            int keyMode = 0;
            int seriesClickTimes = 0;
            if (storedMultiFunctionKey != null) {
                keyMode = storedMultiFunctionKey.getKeyMode();
                seriesClickTimes = storedMultiFunctionKey.getSeriesClickTimes();
                multiFunctionKey.setShowKeyBtn(storedMultiFunctionKey.isShowKeyBtn());
                multiFunctionKey.setSeriesClickMode(storedMultiFunctionKey.getSeriesClickMode());
                multiFunctionKey.setRelateProp(storedMultiFunctionKey.getRelateProp());
                multiFunctionKey.setDirectionKey(storedMultiFunctionKey.getDirectionKey());
                multiFunctionKey.setSlipMode(storedMultiFunctionKey.isSlipMode());
                multiFunctionKey.setSlideScreenProp(storedMultiFunctionKey.getSlideScreenProp());
                multiFunctionKey.setGestureProp(storedMultiFunctionKey.getGestureProp());
                multiFunctionKey.setGestureMode(storedMultiFunctionKey.getGestureMode());
                multiFunctionKey.setGestureCount(storedMultiFunctionKey.getGestureCount());
                multiFunctionKey.setCycleInterval(storedMultiFunctionKey.getCycleInterval());
                multiFunctionKey.setRangeClickProp(storedMultiFunctionKey.getRangeClickProp());
                multiFunctionKey.setFpsShoot(storedMultiFunctionKey.getFpsShoot());

                if (copiedKeyCodes != null && copiedKeyCodes.size() > 0) {
                    for (Integer keyId : copiedKeyCodes) {
                        String name = getKeyLabel(keyId);
                        // Drops the four-character "copy" suffix to compare with the source name,
                        // e.g. "KEY_Acopy" against "KEY_A". Only the first matching copy is
                        // attached, because of the break.
                        if (name.substring(0, name.length() - 4).equals(keyName)) {
                            multiFunctionKey.setCopy(1);
                            KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) keyDataMap.get(name);
                            DragView dragView = dragViews.get(keyId.intValue());
                            // The copy's position is the centre of its view in parent coordinates.
                            // A 40x40 view at left 100, top 200 gives (120, 220).
                            KeyMappingData.Position p = new KeyMappingData.Position(dragView.getLeft() + dragView.getWidth() / 2, dragView.getTop() + dragView.getHeight() / 2);
                            copyNormalKey.setPosition(p);
                            multiFunctionKey.setCopyNormalKey(copyNormalKey);
                            break;
                        }
                    }
                }
                if (KeyNameUtils.isVirtualKey(keyName)) {
                    multiFunctionKey.setMappingPos(storedMultiFunctionKey.getMappingPos());
                    multiFunctionKey.setVirtualSize(storedMultiFunctionKey.getVirtualSize());
                }
            }

            // A key mode of 0, including when nothing is stored, becomes mode 1 with zero series
            // clicks. Long-click time and separate are copied only for nonzero modes.
            if (keyMode == 0) {
                multiFunctionKey.setKeyMode(1);
                multiFunctionKey.setSeriesClickTimes(0);
            } else {
                multiFunctionKey.setKeyMode(keyMode);
                multiFunctionKey.setLongClickTime(storedMultiFunctionKey.getLongClickTime());
                multiFunctionKey.setSeparate(storedMultiFunctionKey.getSeparate());
                multiFunctionKey.setSeriesClickTimes(seriesClickTimes);
            }
            if (normalKey.getMultiFunctionKeyList() == null) {
                normalKey.setMultiFunctionKeyList(new ArrayList<KeyMappingData.MultiFunctionKey>());
            }
            normalKey.getMultiFunctionKeyList().add(multiFunctionKey);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch marks the layout dirty, including touches that are later ignored or throw.
        dirty = true;
        try {
            // The view's tag must be an Integer key code. Any exception is caught below, and the
            // touch is still reported as consumed.
            final int keyCode = (int) v.getTag();
            final int action = event.getAction();
            // Action and raw screen coordinates are read now, because the posted runnables run
            // about 5 ms later.
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
            if (v instanceof TeamView) {
                // While blockTouch is set, team views return false so the touch is not consumed.
                if (blockTouch)return false;
                // After the delay, a view that is still INVISIBLE is first centred under the
                // finger before the touch is forwarded to it.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dragViews.get(keyCode) != null) {
                            if (dragViews.get(keyCode).getVisibility() == View.INVISIBLE) {
                                setViewPosition(keyCode, x, y);
                            }
                        }
                        handleTouchActionDirect(action, keyCode, event);
                    }
                }, 5);
            } else if (v instanceof VirtualImageView) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dragViews.get(keyCode) != null) {
                            if (dragViews.get(keyCode).getVisibility() == View.INVISIBLE) {
                                setViewPosition(keyCode, x, y);
                            }
                        }
                        handleTouchAction(action, keyCode, event);
                    }
                }, 5);
            } else {
                // Combo keys are deferred by the same 5 ms but are not repositioned.
                if (comboKeys.contains(keyCode)) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dragViews.get(keyCode) != null) {
                                dragViews.get(keyCode).getVisibility();
                            }
                            handleTouchAction(action, keyCode, event);
                        }
                    }, 5);
                } else {
                    handleTouchAction(action, keyCode, event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * DOWN locks both scroll views and the pager so the drag is not taken over by scrolling. It
     * also stores the chosen slot in currentKey. MOVE, UP and CANCEL then go to currentKey rather
     * than to the touched key, and UP and CANCEL unlock scrolling.
     */
    private void handleTouchAction(int action, int keyCode, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                leftScroll.setNoScroll(true);
                rightScroll.setNoScroll(true);
                viewPager.setNoScroll(true);
                // The slot can differ from keyCode: a visible base key sends the drag to its first
                // hidden _MULTI copy.
                currentKey = findFreeMultiKey(keyCode);
                Log.d("KeyAdapterView###", "---- down:" + currentKey);
                updateViewVisibility(currentKey, true);
                setKeyIndexVisibility(keyCode);
                if (dragViews.get(currentKey) != null) {
                    dragViews.get(currentKey).onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragViews.get(currentKey) != null) {
                    dragViews.get(currentKey).onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                viewPager.setNoScroll(false);
                rightScroll.setNoScroll(false);
                leftScroll.setNoScroll(false);
                if (dragViews.get(currentKey) != null) {
                    dragViews.get(currentKey).onTouchEvent(event);
                }
                break;
        }
    }

    /**
     * Unlike handleTouchAction, this drives the touched keyCode directly with no slot search.
     * keyCode must have a drag view registered.
     */
    private void handleTouchActionDirect(int action, int keyCode, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                leftScroll.setNoScroll(true);
                rightScroll.setNoScroll(true);
                viewPager.setNoScroll(true);
                updateViewVisibility(keyCode, true);
                dragViews.get(keyCode).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragViews.get(keyCode).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                viewPager.setNoScroll(false);
                rightScroll.setNoScroll(false);
                leftScroll.setNoScroll(false);
                dragViews.get(keyCode).onTouchEvent(event);
                break;
        }
    }

    public interface ActionListener {
        void onAction();
    }

    private static class KeyInfo {
        public KeyInfo(int i, String name, int r) {
            index = i;
            label = name;
            count = r;
        }
        public int index;
        public String label;
        public int count;
    }

    private static class KeyBinding {
        private int flags;
        private int row;
        private int column;
        private int span;
        private int[] extras;
        public KeyBinding(int row, int column, int span) {
            this.row = row;
            this.column = column;
            this.span = span;
        }
        public KeyBinding(int row, int column, int span, int[] extras) {
            this.row = row;
            this.column = column;
            this.span = span;
            this.extras = extras;
        }
        public int getRow() {
            return row;
        }
        public int getColumn() {
            return column;
        }
        public int getSpan() {
            return span;
        }
    }

    interface SlotCallback {
        void onSlotChanged(KeyBinding key, int index);
    }

    private static class KeyEntry {
        public KeyEntry(int i, String key, int value, int index) {
            code = i;
            name = key;
            icon = value;
            type = index;
        }
        public int icon;
        public String name;
        public int code;
        public int type;
    }

    /**
     * Shown once. The "key_is_first_look" preference defaults to true and is set to false only
     * when the guide finishes. The editing layers are hidden while the overlay is up.
     */
    private void showFirstLookGuide() {
        if (!PreferenceManager.getInstance().getBoolean("key_is_first_look", true)) {
            return;
        }
        overlayLayout.removeAllViews();
        overlayLayout.setVisibility(VISIBLE);
        relativeLayout.setVisibility(INVISIBLE);
        interceptLinear.setVisibility(GONE);
        leftFrame.setVisibility(INVISIBLE);
        rightFrame.setVisibility(INVISIBLE);
        List<Integer> layouts = new ArrayList<>();
        layouts.add(R.mipmap.p_two_one);
        layouts.add(R.mipmap.p_two_two);
        // The third guide page appears only on phones outside mode 4.
        if (!MainUtils.isPad() && mode != 4) {
            layouts.add(R.mipmap.p_two_three);
        }
        GuideInjectView guideInjectView = new GuideInjectView(getContext(), layouts);
        guideInjectView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
            @Override
            public void onFinish() {
                overlayLayout.removeAllViews();
                // interceptLinear is always hidden on entry but is restored only when autoRepeat
                // is set.
                if (autoRepeat) {
                    interceptLinear.setVisibility(VISIBLE);
                }
                overlayLayout.setVisibility(GONE);
                relativeLayout.setVisibility(VISIBLE);
                leftFrame.setVisibility(VISIBLE);
                rightFrame.setVisibility(VISIBLE);
                PreferenceManager.getInstance().putBoolean("key_is_first_look", false);
            }
        });
        overlayLayout.addView(guideInjectView);
    }
    /**
     * Centres the view on (x, y) through its margins, so its layout params must be
     * MarginLayoutParams. A 60-wide view at x=300 gets a left margin of 270.
     */
    private void setViewPosition(int keyCode, int x, int y) {
        View view = dragViews.get(keyCode);
        if (view != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = x - view.getWidth()/2;
            layoutParams.topMargin = y - view.getHeight()/2;
            view.setLayoutParams(layoutParams);
        }
    }
}
