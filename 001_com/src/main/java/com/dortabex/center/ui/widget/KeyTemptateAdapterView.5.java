package com.dortabex.center.ui.widget;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.KeyBitmapUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyTemptateAdapterView extends KeyAdapterBaseView implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DirectionDragView.OnDirectionDragListener, DragView.OnDropListener {

    private InterceptFrameLayout dragViewContainer;
    private InterceptFrameLayout dragViewContainer2;
    private InterceptFrameLayout overlayContainer;
    private InterceptLinearLayout actionBarLayout;
    //右摇杆分离式方向键
    private DirectionDragView leftUpDirection;
    private DirectionDragView leftDownDirection;
    private DirectionDragView leftLeftDirection;
    private DirectionDragView leftRightDirection;
    private KeyLibraryView keyLibraryView;
    private boolean offsetResolved;
    private int bitmapWidth;
    private int bitmapHeight;

    public interface ActionCallback {
        void onAction();
    }

    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();

    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public SparseArray<View> views = new SparseArray<>();
    public SparseArray<VirtualImageView> virtualImageViews = new SparseArray<>();
    public SparseArray<DragView> dragViews = new SparseArray<>();

    private List<String> addedKeyNames = new ArrayList<>();
    private List<String> keyNameList = new ArrayList<>();
    private List<Integer> copyKeyIds = new ArrayList<>();
    private Map<Integer, Bitmap> keyBitmaps = new HashMap<>();
    //左方向键
    private DirectionDragView dpadUp;
    private DirectionDragView dpadDown;
    private DirectionDragView dpadLeft;
    private DirectionDragView dpadRight;

    public boolean enabled = true;


    /**
     * 分离式时左摇杆半径
     */
    private int baseScale = 100;
    /**
     * Java field initializers run in textual order and cannot refer forward, so this must stay
     * declared after baseScale. Both radii start at 100; currentScale copies the value once at
     * construction and does not follow later changes to leftRockerRadius.
     */
    private int leftRockerRadius = baseScale;


    /**
     * 分离式时右摇杆 8方向 半径
     */
    private int currentScale = leftRockerRadius;

    private int clickMode = 1;


    /**
     * In the 4x5 row layout of Android's ColorMatrix, each colour row adds 200 to its channel,
     * pushing r, g and b toward white, while alpha passes through unchanged.
     */
    public final float[] mColorMatrix = {
            1f, 0, 0, 0, 200,//r
            0, 1f, 0, 0, 200,//g
            0, 0, 1f, 0, 200,//b
            0, 0, 0, 1f, 0 //a
    };
    private boolean isInitVisibility = true;


    /**
     * 对分离式摇杆的 上下左右 方向键进行布局
     */
    private void layoutSeparatedRocker(String keyName, KeyMappingData.Rocker rocker) {
        if (rocker.getRockerMode() == 6) {
            KeyMappingData.RockerSeparationDirection rockerSeparationDirection = rocker.getRockerSeparationDirection();
            if (rockerSeparationDirection == null) {
                return;
            }
            int direction = rockerSeparationDirection.getDirection();
            if (direction == 1) {
                KeyMappingData.Position topValue = rockerSeparationDirection.getTop();
                if (topValue != null) {
                    FrameLayout.LayoutParams topParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // The arm is centred on its stored point, e.g. x = 500 with bitmapWidth 120
                    // gives leftMargin 440. A null point leaves that arm's view and visibility
                    // untouched.
                    topParam.leftMargin = (int) topValue.getX() - bitmapWidth / 2;
                    topParam.topMargin = (int) topValue.getY() - bitmapHeight / 2;
                    // "ROCKET_L" drives the dpad views; every other key name drives the leftXxx
                    // direction views.
                    if (keyName.equals("ROCKET_L")) {
                        dpadUp.setLayoutParams(topParam);
                        dpadUp.setVisibility(View.VISIBLE);
                    } else {
                        leftUpDirection.setLayoutParams(topParam);
                        leftUpDirection.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position downValue = rockerSeparationDirection.getBottom();
                if (downValue != null) {
                    FrameLayout.LayoutParams downParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    downParam.leftMargin = (int) downValue.getX() - bitmapWidth / 2;
                    downParam.topMargin = (int) downValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadDown.setLayoutParams(downParam);
                        dpadDown.setVisibility(View.VISIBLE);
                    } else {
                        leftDownDirection.setLayoutParams(downParam);
                        leftDownDirection.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position leftValue = rockerSeparationDirection.getLeft();
                if (leftValue != null) {
                    FrameLayout.LayoutParams leftParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    leftParam.leftMargin = (int) leftValue.getX() - bitmapWidth / 2;
                    leftParam.topMargin = (int) leftValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadLeft.setLayoutParams(leftParam);
                        dpadLeft.setVisibility(View.VISIBLE);
                    } else {
                        leftLeftDirection.setLayoutParams(leftParam);
                        leftLeftDirection.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position rightValue = rockerSeparationDirection.getRight();
                if (rightValue != null) {
                    FrameLayout.LayoutParams rightParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    rightParam.leftMargin = (int) rightValue.getX() - bitmapWidth / 2;
                    rightParam.topMargin = (int) rightValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadRight.setLayoutParams(rightParam);
                        dpadRight.setVisibility(View.VISIBLE);
                    } else {
                        leftRightDirection.setLayoutParams(rightParam);
                        leftRightDirection.setVisibility(View.VISIBLE);
                    }
                }
            }


            if (direction == 2) {
                KeyMappingData.Position topValue = rockerSeparationDirection.getTop();
                if (topValue != null) {
                    FrameLayout.LayoutParams topParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    topParam.leftMargin = (int) topValue.getX() - bitmapWidth / 2;
                    topParam.topMargin = (int) topValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadUp.setLayoutParams(topParam);
                        dpadUp.setVisibility(View.VISIBLE);
                    } else {
                        leftUpDirection.setLayoutParams(topParam);
                        leftUpDirection.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position downValue = rockerSeparationDirection.getBottom();
                if (downValue != null) {
                    FrameLayout.LayoutParams downParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    downParam.leftMargin = (int) downValue.getX() - bitmapWidth / 2;
                    downParam.topMargin = (int) downValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadDown.setLayoutParams(downParam);
                        dpadDown.setVisibility(View.VISIBLE);
                    } else {
                        leftDownDirection.setLayoutParams(downParam);
                        leftDownDirection.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (direction == 3) {
                KeyMappingData.Position leftValue = rockerSeparationDirection.getLeft();
                if (leftValue != null) {
                    FrameLayout.LayoutParams leftParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    leftParam.leftMargin = (int) leftValue.getX() - bitmapWidth / 2;
                    leftParam.topMargin = (int) leftValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadLeft.setLayoutParams(leftParam);
                        dpadLeft.setVisibility(View.VISIBLE);
                    } else {
                        leftLeftDirection.setLayoutParams(leftParam);
                        leftLeftDirection.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position rightValue = rockerSeparationDirection.getRight();
                if (rightValue != null) {
                    FrameLayout.LayoutParams rightParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    rightParam.leftMargin = (int) rightValue.getX() - bitmapWidth / 2;
                    rightParam.topMargin = (int) rightValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadRight.setLayoutParams(rightParam);
                        dpadRight.setVisibility(View.VISIBLE);
                    } else {
                        leftRightDirection.setLayoutParams(rightParam);
                        leftRightDirection.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 设置左摇杆半径
     */
    private void setLeftRockerRadius(int radius) {
        // Radii at or below baseScale are raised to baseScale, so the left rocker is never smaller
        // than 100.
        if (radius <= baseScale) {
            leftRockerRadius = baseScale;
        } else {
            leftRockerRadius = radius;
        }
    }


    /**
     * 按半径更新按键视图的尺寸
     */
    private void updateDragRadius(int radius, int keycode) {
        if (dragViews.get(keycode) != null) {
            DragView keyView = dragViews.get(keycode);
            // The view size is the diameter scaled by InjectGameManager.scaleY, e.g. radius 60
            // with scaleY 1.5 gives 180 px. Nothing happens when no view exists for the code.
            int radiusPx = (int) (radius * 2 * InjectGameManager.scaleY);
            keyView.setViewSize(radiusPx);
            Log.i("########11######", "" + radius);
            Log.i("########11######", "" + radiusPx);
        }
    }


    /**
     * 设置右摇杆8方向半径
     */
    private void setRightRockerRadius(int radius) {
        // Any radius below 1 falls back to baseScale; other values are taken as given, including
        // ones smaller than 100.
        if (radius < 1) {
            currentScale = baseScale;
        } else {
            currentScale = radius;
        }
    }


    /**
     * Linear scan over the parallel keyNames and keyCodes arrays. With duplicate names, the first
     * match wins, and -1 means the name is unknown.
     */
    private int getKeyCodeByName(String name) {
        for (int i = 0; i < keyNames.length; i++) {
            if (keyNames[i].equals(name)) {
                return keyCodes[i];
            }
        }
        return -1;
    }


    /**
     * Same scan by code; returns null when the code is not listed.
     */
    private String getKeyNameByCode(int code) {
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCodes[i] == code) {
                return keyNames[i];
            }
        }
        return null;
    }

    /**
     * 给虚拟按键设置初始位置和显示隐藏
     */
    private void refreshKeyViews() {
        if (positionMap == null) {
            Log.d("KeyAdapterView###10001", "positionHashMap  == null");
            return;
        }
        Log.d("KeyAdapterView", "keys.length:" + keyCodes.length);
        // Only on the first refresh is the library shown so its key views can be measured. It is
        // hidden again, and clickMode reset to 1, at the end of this method, after which
        // isInitVisibility stays false.
        if (isInitVisibility) {
            LogUtils2.logDebug("Key-tem-log-01", " isInitVisibilityTag ");
            showLibraryLayout();
            if (keyLibraryView != null) {
                keyLibraryView.refreshKeys();
            }
        }
        /******************  直接赋值虚拟按键位置 ******************/
        for (int i = 0; i < keyCodes.length; i++) {
            if (shouldShowKey(keyNames[i])) {/*要过滤之后的按键显示*/
                if (positionMap.get(keyCodes[i]) != null) {
                    int x = (int) positionMap.get(keyCodes[i]).getX();
                    int y = (int) positionMap.get(keyCodes[i]).getY();
                    // 超出范围时拉回到可见区域内
                    if (x > maxX) {
                        x = maxX - getResources().getDimensionPixelOffset(R.dimen.px60);
                    }
                    if (y > maxY) {
                        y = maxY - getResources().getDimensionPixelOffset(R.dimen.px60);
                    }
                    // A single key reuses the bitmap stored under its resolved id.
                    if (!keyNames[i].contains("+")) {
                        addOrUpdateDragView(keyCodes[i], keyBitmaps.get(resolveKeyId(keyCodes[i])), x, y, getMultiSuffix(keyNames[i]));
                        setKeyVisibility(keyCodes[i], true);
                    }
                    // 组合键按名称生成图片
                    if (keyNames[i].contains("+") && !addedKeyNames.contains(keyNames[i])) {
                        keyBitmaps.put(keyCodes[i], KeyBitmapUtils.createKeyBitmap(getContext(), keyNames[i]));
                        addOrUpdateDragView(keyCodes[i], keyBitmaps.get(keyCodes[i]), x, y, getMultiSuffix(keyNames[i]));
                        setKeyVisibility(keyCodes[i], true);
                        keyNameList.add(keyNames[i]);
                    }
                } else {
                    boolean isLibrary = false;
                    View keyView = null;
                    /*******************  判断按键在哪个布局 **************************/
                    int keyId = resolveKeyId(keyCodes[i]);
                    // The index range decides which collection holds the library view. Indices
                    // above 138 use virtualImageViews, 65 to 138 use views, and 0 to 64 use
                    // imageViews. All three are looked up by the resolved id, not the raw code.
                    if (i > 138) {
                        keyView = virtualImageViews.get(keyId);
                        Log.d("KeyAdapterView###", "i:" + i);
                        isLibrary = true;
                    } else if (i > 64) {
                        keyView = views.get(keyId);
                    } else {
                        keyView = imageViews.get(keyId);
                    }
                    if (keyView != null) {
                        int xAxis = 0;
                        int yAxis = 0;

                        /*******************  如果父布局还没填充进去的获取不到位置信息,要等到加载完成后再获取 **************************/
                        if (offsetResolved) {
                            // Indices 17 to 32 take their top offset from the native team key area
                            // while it is visible, and from the normal library offset otherwise.
                            if (i > 16 && i < 33) {
                                if (keyLibraryView.isNativeTeamKeyVisible()) {
                                    xAxis = keyLibraryView.getOffsetLeft() + keyView.getLeft() + keyView.getWidth() / 2;
                                    yAxis = keyLibraryView.getNativeTeamKeyOffsetTop() + keyView.getTop() + keyView.getHeight() / 2;
                                } else {
                                    xAxis = keyLibraryView.getOffsetLeft() + keyView.getLeft() + keyView.getWidth() / 2;
                                    yAxis = keyLibraryView.getOffsetTop() + keyView.getTop() + keyView.getHeight() / 2;
                                }
                            } else {
                                xAxis = keyLibraryView.getOffsetLeft() + keyView.getLeft() + keyView.getWidth() / 2;
                                yAxis = keyLibraryView.getOffsetTop() + keyView.getTop() + keyView.getWidth() / 2;
                            }

                            if (i > 138) {
                                Log.d("KeyAdapterView###XX", "index:" + i + "keysName:" + keyNames[i]);
                            }
                            addOrUpdateDragView(keyCodes[i], keyBitmaps.get(keyId), xAxis, yAxis, getMultiSuffix(keyNames[i]));


                            setKeyVisibility(keyCodes[i], false);

                            if (isLibrary) {
                                Log.d("Key-tem-log-x3", "index:" + i + "keysName:" + keyNames[i]);
                            } else {
                                Log.d("Key-tem-log-x4", "index:" + i + "keysName:" + keyNames[i]);
                            }
                        } else {
                            int finalI = i;
                            View finalKeyView = keyView;
                            boolean finalIsLibrary = isLibrary;
                            // The posted runnable runs on the UI thread after the current layout
                            // pass, when keyView and the library have real coordinates. The loop
                            // values are copied to final locals because the anonymous class can
                            // only capture effectively final variables.
                            keyView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        int xAxis = 0;
                                        int yAxis = 0;
                                        if (finalI > 16 && finalI < 33) {
                                            if (keyLibraryView.isNativeTeamKeyVisible()) {
                                                xAxis = keyLibraryView.getOffsetLeft() + finalKeyView.getLeft() + finalKeyView.getWidth() / 2;
                                                yAxis = keyLibraryView.getNativeTeamKeyOffsetTop() + finalKeyView.getTop() + finalKeyView.getHeight() / 2;
                                            } else {
                                                xAxis = keyLibraryView.getOffsetLeft() + finalKeyView.getLeft() + finalKeyView.getWidth() / 2;
                                                yAxis = keyLibraryView.getOffsetTop() + finalKeyView.getTop() + finalKeyView.getHeight() / 2;
                                            }
                                        } else {
                                            xAxis = keyLibraryView.getOffsetLeft() + finalKeyView.getLeft() + finalKeyView.getWidth() / 2;
                                            yAxis = keyLibraryView.getOffsetTop() + finalKeyView.getTop() + finalKeyView.getHeight() / 2;
                                        }

                                        if (finalI > 138) {
                                            Log.d("KeyAdapterView###XX", "index:" + finalI + "keysName:" + keyNames[finalI]);
                                        }
                                        addOrUpdateDragView(keyCodes[finalI], keyBitmaps.get(keyId), xAxis, yAxis, getMultiSuffix(keyNames[finalI]));


                                        setKeyVisibility(keyCodes[finalI], false);

                                        if (finalIsLibrary) {
                                            Log.d("Key-tem-log-x1", "index:" + finalI + "keysName:" + keyNames[finalI]);

                                        } else {
                                            Log.d("Key-tem-log-x2", "index:" + finalI + "keysName:" + keyNames[finalI]);
                                        }

                                    } catch (Exception e) {
                                        LogUtils2.logError("KeyAdapterView initViewVisibility err" + e);
                                    }
                                }
                            });
                        }
                        setKeyVisibility(keyCodes[i], false);
                    }
                }
            }
        }

        /*******************  复制生成的按键,显示到指定位置 **************************/
        for (Integer keyId : copyKeyIds) {
            if (positionMap.get(keyId) != null) {
                if (isKeyAvailable(keyId - 2000)) {
                    int x = (int) positionMap.get(keyId).getX();
                    int y = (int) positionMap.get(keyId).getY();
                    addOrUpdateDragView(keyId, keyBitmaps.get(keyId - 2000), x, y, null);
                    setKeyVisibility(keyId, true);
                    updateCopyKeyIndicator(resolveKeyName(keyId), keyId);
                }
            }
        }

        // offsetResolved turns true only once the library reports a non-zero left offset. Until
        // then, key positions are read in posted runnables after layout, because unlaid views
        // report 0 for getLeft and getTop.
        if (keyLibraryView.getOffsetLeft() != 0) {
            offsetResolved = true;
        }

        if (isInitVisibility) {
            clickMode = 1;
        }
        if (isInitVisibility) {
            hideLibraryLayout(false);

        }
        isInitVisibility = false;
    }


    private void showIndexKeys() {
        setKeyIndexVisibility(1001);
        setKeyIndexVisibility(1002);
        setKeyIndexVisibility(1003);
        setKeyIndexVisibility(1004);
        setKeyIndexVisibility(3006);
        setKeyIndexVisibility(4007);
        setKeyIndexVisibility(5018);
        setKeyIndexVisibility(6009);
    }

    /**
     * A shown key gets the index label "1", and a hidden one has its label cleared with null.
     */
    private void setKeyIndexVisibility(int keyCode) {
        DragView dragView = dragViews.get(resolveKeyId(keyCode));
        if (dragView != null) {
            dragView.setKeyIndex(isKeyShown(keyCode) ? "1" : null);
        }
    }


    /**
     * 添加或更新虚拟按键
     */
    private void addOrUpdateDragView(int keys, Bitmap keyBitmap, int left, int top, String index) {
        // A view is created and added to a container only on its first call for a code. Later
        // calls only move or resize the existing view. Any exception is logged and swallowed, so
        // one bad key does not stop a refresh loop.
        try {
            DragView keyView = dragViews.get(keys);
            if (keyView == null) {
                keyView = createDragView(keyBitmap, keys, index);
                dragViews.put(keys, keyView);
                FrameLayout.LayoutParams layoutParams;
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Codes 1009 and 1015 are sized from the rocker radii and live in
                // dragViewContainer2. The view is a square of diameter radius * 2 * scale centred
                // on (left, top), e.g. radius 100 and scale 1.5 give 300 px, r = 150, and left 400
                // gives a left margin of 250.
                if (keys == 1009) {
                    layoutParams.height = layoutParams.width = (int) ((leftRockerRadius * 2) * scale);
                    int r = layoutParams.height / 2;
                    layoutParams.setMargins(left - r, top - r, left + r, top + r);
                    keyView.setOutViewVisibility(true);
                    keyView.setZoomEnable(true);
                    keyView.setLimitMode(2);
                    dragViewContainer2.addView(keyView, layoutParams);
                } else if (keys == 1015) {
                    layoutParams.height = layoutParams.width = (int) ((currentScale * 2) * scale);
                    int r = layoutParams.height / 2;
                    layoutParams.setMargins(left - r, top - r, left + r, top + r);
                    keyView.setZoomEnable(true);
                    keyView.setOutViewVisibility(true);
                    keyView.setLimitMode(2);
                    dragViewContainer2.addView(keyView, layoutParams);
                } else {
                    // Other keys are squares as wide as their bitmap, centred on (left, top). When
                    // the device model matches AppState.deviceModel, a px30 dimension is added to
                    // the side.
                    int nativeWidth = 0;
                    nativeWidth = keyBitmap.getWidth();
                    if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                        nativeWidth += getResources().getDimensionPixelSize(R.dimen.px30);
                        layoutParams.height = nativeWidth;
                        layoutParams.width = nativeWidth;
                        keyView.setLimitMode(2);
                        layoutParams.setMargins(left - nativeWidth / 2, top - nativeWidth / 2, left + nativeWidth / 2, top + nativeWidth / 2);
                        dragViewContainer.addView(keyView, layoutParams);
                    } else {
                        layoutParams.height = nativeWidth;
                        layoutParams.width = nativeWidth;
                        keyView.setLimitMode(2);
                        layoutParams.setMargins(left - nativeWidth / 2, top - nativeWidth / 2, left + nativeWidth / 2, top + nativeWidth / 2);
                        dragViewContainer.addView(keyView, layoutParams);
                    }
                }
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) keyView.getLayoutParams();
                if (keys == 1009) {
                    layoutParams.height = layoutParams.width = (int) ((leftRockerRadius * 2) * scale);
                    int r = layoutParams.height / 2;
                    layoutParams.setMargins(left - r, top - r, left + r, top + r);
                    keyView.setZoomEnable(true);
                    keyView.setLimitMode(2);
                } else if (keys == 1015) {
                    layoutParams.height = layoutParams.width = (int) ((currentScale * 2) * scale);
                    int r = layoutParams.height / 2;
                    layoutParams.setMargins(left - r, top - r, left + r, top + r);
                    keyView.setZoomEnable(true);
                    keyView.setLimitMode(2);
                } else {
                    // With no bitmap, a 140 px side is assumed for centring. Only the margins are
                    // updated here; the view's existing width and height are kept.
                    int nativeWidth = 0;
                    if (keyBitmap == null) {
                        nativeWidth = 140;
                    } else {
                        nativeWidth = keyBitmap.getWidth();
                    }
                    if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                        nativeWidth = nativeWidth + getResources().getDimensionPixelSize(R.dimen.px30);
                    }
                    keyView.setLimitMode(2);

                    layoutParams.leftMargin = left - nativeWidth / 2;
                    layoutParams.topMargin = top - nativeWidth / 2;
                }
                keyView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            LogUtils2.logError("KeyAdapterView addDrawView keys=" + keys + ",e=" + e);
            e.printStackTrace();
        }
    }

    //创建 DragView
    private DragView createDragView(Bitmap bitmap, int keys, String index) {
        // A code that is not a base key is treated as a copy. The name is then taken from the key
        // 2000 below it, with "copy" appended, e.g. 3005 is named after 1005.
        int i = findKeyIndex(keys);
        String keyName;
        if (i == -1) {
            int copyIndex = findKeyIndex(keys - 2000);
            keyName = keyNames[copyIndex] + "copy";
        } else {
            keyName = keyNames[i];
        }
        DragView keyView = new DragView(getContext(), keys);
        keyView.setDragViewBitmap(bitmap);
        keyView.setKeyName(keyName);
        keyView.setKeyIndex(index);
        keyView.setTag(keys);
        keyView.setOnLongClickListener(this);
        keyView.setOnDropListener(this);
        return keyView;
    }


    //创建 FpsVirtualSwitchView
    private FpsVirtualSwitchView createFpsVirtualSwitchView(KeyMappingData.FpsSwitchKey[] fpsKeys, int keys, String keyName) {
        // fpsKeys must hold at least one entry, since its first name becomes the initial text. The
        // tag carries the given id, while the keycode comes from the name and is -1 if the name is
        // unknown.
        FpsVirtualSwitchView keyView = new FpsVirtualSwitchView(getContext());
        int keyCode = getKeyCodeByName(keyName);
        keyView.setOnDragListener(dragListener);
        keyView.setTag(keys);
        keyView.setKeycode(keyCode);
        keyView.setFpsSwitchKeys(fpsKeys);
        keyView.setTextAutoLayout(fpsKeys[0].getName());
        keyView.setGravity(Gravity.CENTER);
        // The size is applied in raw pixels, so it is not scaled by the user's font setting.
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px36));
        return keyView;
    }



}
