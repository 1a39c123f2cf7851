package com.dortabex.center.ui.widget;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ExKeyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyTemptateAdapterView extends KeyAdapterBaseView implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DirectionDragView.OnDirectionListener, DragView.OnDragActionListener {

    public SparseArray<DragView> dragViews = new SparseArray<>();
    private RelativeLayout dialogPanel;
    private boolean locked;
    private DirectionDragView dpadUp;
    private DirectionDragView dpadDown;
    private DirectionDragView dpadLeft;
    private DirectionDragView dpadRight;
    private DirectionDragView leftUpDirection;
    private DirectionDragView leftDownDirection;
    private DirectionDragView leftLeftDirection;
    private DirectionDragView leftRightDirection;
    private InterceptFrameLayout dragViewContainer;
    private InterceptFrameLayout dragViewContainer2;
    public InterceptFrameLayout deleteContainer;
    private NoScrollView leftScroll;
    private NoScrollView noScrollView;
    private InterceptLinearLayout teamLayout;

    private List<Integer> teamKeyIds = new ArrayList<>();
    private List<Integer> copyKeyIds = new ArrayList<>();

    private Map<Integer, Bitmap> keyBitmaps = new HashMap<>();

    public interface ActionCallback {
        void onAction();
    }

    public Bitmap decodeScaledBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass only fills outWidth/outHeight and returns no bitmap; the sample size needs
        // those bounds before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId,
                options);
        int targetSize = getResources().getDimensionPixelSize(R.dimen.px120); // 你希望的尺寸
        options.inSampleSize = calculateInSampleSize(options, targetSize, targetSize);
        // Must be reset, or the second decode would also return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        // RGB_565 drops alpha and uses 2 bytes per pixel, so transparent areas of the resource do
        // not survive.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(getResources(), resId,
                options);
    }

    /**
     * Decodes on every call and replaces any earlier entry for key; the map is written here but
     * never read.
     */
    public Bitmap loadBitmapCached(int resId, int key) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId,
                options);
        int targetSize = getResources().getDimensionPixelSize(R.dimen.px120); // 你希望的尺寸
        options.inSampleSize = calculateInSampleSize(options, targetSize, targetSize);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId,
                options);
        keyBitmaps.put(key, bitmap);
        return bitmap;
    }

    /**
     * 计算 inSampleSize
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        if(reqWidth == 0 || reqHeight == 0){
            return 1;
        }
        // 原图尺寸
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 计算最大的 inSampleSize 值，保持宽高都大于等于目标尺寸
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 查找NormalKey对象
     */
    private KeyMappingData.NormalKey findNormalKey(KeyMappingData.KeyTemplate template, String keyName) {
        if (template == null) {
            return null;
        }



        if (ExKeyUtils.containsExKey(keyName)) {
            // 虚拟按键在virtualKeys中查找
            List<KeyMappingData.NormalKey> virtualKeys = template.getVirtualKeyList();
            if (virtualKeys != null) {
                for (KeyMappingData.NormalKey normalKey : virtualKeys) {
                    if (normalKey.getKeyName().equals(keyName)) {
                        return normalKey;
                    }
                }
            }
            return null;
        } else {
            //查找组合按键
            String keyName1 = stripMultiSuffix(keyName);

            // 普通按键在normalKeys中查找
            List<KeyMappingData.NormalKey> normalKeys = template.getNormalKeyList();
            if (normalKeys != null) {
                for (KeyMappingData.NormalKey normalKey : normalKeys) {
                    if (normalKey != null && normalKey.getKeyName().equals(keyName1)) {
                        return normalKey;
                    }
                }
            }
            return null;

        }

    }

    /**
     * 添加按键到数据结构中
     */
    private void addKeyToTemplate(String keyName, KeyMappingData.KeyTemplate template, KeyMappingData.Position position) {
        // 处理摇杆
        if ("ROCKET_L".equals(keyName) || "ROCKET_R".equals(keyName)) {
            KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();

            //获取本地按键数据
            KeyMappingData.Rocker rockerLocal = (KeyMappingData.Rocker) keyDataMap.get(keyName);

            int rockerMode = 0;
            int rockerSize = 0;
            int screenRange = 0;
            int resilience = 0;
            int sensitivity = 0;
            int orientation = 0;
            int composite = 0;
            KeyMappingData.RockerSeparationDirection separationDirection = null;
            if (rockerLocal != null) {
                rockerMode = rockerLocal.getRockerMode();
                rockerSize = rockerLocal.getRockerSize();

                screenRange = rockerLocal.getScreenRange();
                resilience = rockerLocal.getResilience();
                sensitivity = rockerLocal.getSensitivity();
                orientation = rockerLocal.getOrientation();
                composite = rockerLocal.getComposite();
                rocker.setBorderRelease(rockerLocal.getBorderRelease());
                rocker.setShowKeyBtn(rockerLocal.isShowKeyBtn());
                rocker.setComposite(composite);
                rocker.setOrientation(orientation);
                rocker.setSensitivity(sensitivity);
                rocker.setResilience(resilience);
                rocker.setScreenRange(screenRange);
                rocker.setTime(rockerLocal.getTime());
                rocker.setSwitchKey(rockerLocal.getSwitchKey());

                rocker.setSecondSens(rockerLocal.getSecondSens());
                rocker.setSecondTime(rockerLocal.getSecondTime());

                // In mode 6 each separation direction is the centre of its direction view, e.g.
                // left 100 and width 60 give x = 130. Only visible views overwrite a side; hidden
                // ones leave the stored value as it was.
                if (rockerMode == 6) {

                    separationDirection = rockerLocal.getRockerSeparationDirection();

                    // The left stick takes the dpad views and the right stick takes the left*
                    // direction views.
                    if ("ROCKET_L".equals(keyName)) {
                        if (dpadUp.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadUpPos = new KeyMappingData.Position();
                            dpadUpPos.setX(dpadUp.getLeft() + dpadUp.getWidth() / 2);
                            dpadUpPos.setY(dpadUp.getTop() + dpadUp.getHeight() / 2);
                            separationDirection.setTop(dpadUpPos);
                        }

                        if (dpadDown.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadDownPos = new KeyMappingData.Position();
                            dpadDownPos.setX(dpadDown.getLeft() + dpadDown.getWidth() / 2);
                            dpadDownPos.setY(dpadDown.getTop() + dpadDown.getHeight() / 2);
                            separationDirection.setBottom(dpadDownPos);
                        }

                        if (dpadLeft.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadLeftPos = new KeyMappingData.Position();
                            dpadLeftPos.setX(dpadLeft.getLeft() + dpadLeft.getWidth() / 2);
                            dpadLeftPos.setY(dpadLeft.getTop() + dpadLeft.getHeight() / 2);
                            separationDirection.setLeft(dpadLeftPos);
                        }

                        if (dpadRight.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadRightPos = new KeyMappingData.Position();
                            dpadRightPos.setX(dpadRight.getLeft() + dpadRight.getWidth() / 2);
                            dpadRightPos.setY(dpadRight.getTop() + dpadRight.getHeight() / 2);
                            separationDirection.setRight(dpadRightPos);
                        }
                    } else {
                        if (leftUpDirection.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadUpPos = new KeyMappingData.Position();
                            dpadUpPos.setX(leftUpDirection.getLeft() + leftUpDirection.getWidth() / 2);
                            dpadUpPos.setY(leftUpDirection.getTop() + leftUpDirection.getHeight() / 2);
                            separationDirection.setTop(dpadUpPos);
                        }

                        if (leftDownDirection.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadDownPos = new KeyMappingData.Position();
                            dpadDownPos.setX(leftDownDirection.getLeft() + leftDownDirection.getWidth() / 2);
                            dpadDownPos.setY(leftDownDirection.getTop() + leftDownDirection.getHeight() / 2);
                            separationDirection.setBottom(dpadDownPos);
                        }

                        if (leftLeftDirection.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadLeftPos = new KeyMappingData.Position();
                            dpadLeftPos.setX(leftLeftDirection.getLeft() + leftLeftDirection.getWidth() / 2);
                            dpadLeftPos.setY(leftLeftDirection.getTop() + leftLeftDirection.getHeight() / 2);
                            separationDirection.setLeft(dpadLeftPos);
                        }

                        if (leftRightDirection.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadRightPos = new KeyMappingData.Position();
                            dpadRightPos.setX(leftRightDirection.getLeft() + leftRightDirection.getWidth() / 2);
                            dpadRightPos.setY(leftRightDirection.getTop() + leftRightDirection.getHeight() / 2);
                            separationDirection.setRight(dpadRightPos);
                        }
                    }
                    rocker.setRockerSeparationDirection(separationDirection);

                }
            }


            // Mode 0 covers both "no local data" and a stored 0. It is saved as mode 3 with size
            // at least 100 and orientation 1, even when local data set another orientation above.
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

        // 查找或创建NormalKey
        KeyMappingData.NormalKey normalKey = findNormalKey(template, keyName);

        if (normalKey == null) {
            normalKey = new KeyMappingData.NormalKey();
            normalKey.setKeyName(stripMultiSuffix(keyName));
            if (ExKeyUtils.containsExKey(keyName)) {
                // 虚拟按键添加到virtualKeys
                if (template.getVirtualKeyList() != null) {
                    template.getVirtualKeyList().add(normalKey);
                }
            } else {
                // 普通按键添加到normalKeys
                template.getNormalKeyList().add(normalKey);
            }
        }

        // 获取本地按键数据
        KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) keyDataMap.get(keyName);

        KeyMappingData.MultiFunctionKey multiFunctionKeyLocal = new KeyMappingData.MultiFunctionKey();

        int keyMode = 0;
        int seriesClickTimes = 0;
        if (multiFunctionKey != null) {
            keyMode = multiFunctionKey.getKeyMode();

            seriesClickTimes = multiFunctionKey.getSeriesClickTimes();
            multiFunctionKeyLocal.setShowKeyBtn(multiFunctionKey.isShowKeyBtn());
            multiFunctionKeyLocal.setSeriesClickMode(multiFunctionKey.getSeriesClickMode());
            multiFunctionKeyLocal.setRelateProp(multiFunctionKey.getRelateProp());
            multiFunctionKeyLocal.setDirectionKey(multiFunctionKey.getDirectionKey());
            multiFunctionKeyLocal.setSlipMode(multiFunctionKey.isSlipMode());
            multiFunctionKeyLocal.setSlideScreenProp(multiFunctionKey.getSlideScreenProp());
            multiFunctionKeyLocal.setGestureProp(multiFunctionKey.getGestureProp());
            multiFunctionKeyLocal.setGestureMode(multiFunctionKey.getGestureMode());
            multiFunctionKeyLocal.setGestureCount(multiFunctionKey.getGestureCount());
            multiFunctionKeyLocal.setCycleInterval(multiFunctionKey.getCycleInterval());
            multiFunctionKeyLocal.setRangeClickProp(multiFunctionKey.getRangeClickProp());
            multiFunctionKeyLocal.setFpsShoot(multiFunctionKey.getFpsShoot());
            //获取并设置参考按键
            if (copyKeyIds != null && copyKeyIds.size() > 0) {
                for (Integer copyKeyId : copyKeyIds) {
                    String copyKeyName = resolveKeyName(copyKeyId);
                    String keyName2 = copyKeyName.substring(0, copyKeyName.length() - 4);
                    if (keyName2.equals(keyName)) {
                        multiFunctionKeyLocal.setCopy(1);
                        KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) keyDataMap.get(copyKeyName);
                        DragView dragView = dragViews.get(copyKeyId);
                        KeyMappingData.Position position2 = new KeyMappingData.Position(
                                dragView.getLeft() + dragView.getWidth() / 2,
                                dragView.getTop() + dragView.getHeight() / 2);
                        copyNormalKey.setPosition(position2);
                        multiFunctionKeyLocal.setCopyNormalKey(copyNormalKey);
                        break;
                    }
                }
            }

            if (ExKeyUtils.containsExKey(keyName)) {
                multiFunctionKeyLocal.setMappingPos(multiFunctionKey.getMappingPos());
                multiFunctionKeyLocal.setVirtualSize(multiFunctionKey.getVirtualSize());
            }
        }

        // Mode 0 is stored as mode 1 with no series clicks. Long-click time and separate are
        // copied only for a nonzero mode.
        if (keyMode == 0) {
            multiFunctionKeyLocal.setKeyMode(1);
            multiFunctionKeyLocal.setSeriesClickTimes(0);
        } else {
            multiFunctionKeyLocal.setKeyMode(keyMode);
            multiFunctionKeyLocal.setLongClickTime(multiFunctionKey.getLongClickTime());
            multiFunctionKeyLocal.setSeparate(multiFunctionKey.getSeparate());
            multiFunctionKeyLocal.setSeriesClickTimes(seriesClickTimes);
        }


        // Keeps the full name with its _MULTI suffix, so the variants stay distinct inside the
        // shared NormalKey.
        multiFunctionKeyLocal.setKeyName(keyName);
        multiFunctionKeyLocal.setPosition(position);


        // 将MultiFunctionKey添加到NormalKey中
        if (normalKey.getMultiFunctionKeyList() == null) {
            normalKey.setMultiFunctionKeyList(new ArrayList<>());
        }
        normalKey.getMultiFunctionKeyList().add(multiFunctionKeyLocal);

    }

    /**
     * An id missing from the key list is treated as a copy key whose original id is 2000 lower.
     * For example, 2005 resolves to the name of id 5 with "copy" appended.
     */
    private String resolveKeyName(int keyId) {

        int keyIndex = findKeyIndex(keyId);
        String keyName;
        if (keyIndex == -1) {
            int keyIndex2 = findKeyIndex(keyId - 2000);
            keyName = keyNames[keyIndex2] + "copy";
        } else {
            keyName = keyNames[keyIndex];
        }
        return keyName;
    }

    /**
     * Runs only while the preference is still true (default true). Tapping the guide restores both
     * drag containers and writes false, so the guide shows once.
     */
    private void showFirstLookGuide() {
        boolean firstLookKey = DefaultPrefs.getInstance().getBoolean("key_is_first_look",
                true);
        if (!firstLookKey) {
            return;
        }
        deleteContainer.removeAllViews();
        deleteContainer.setVisibility(VISIBLE);
        closeKeyContainer();
        dragViewContainer.setVisibility(View.INVISIBLE);
        dragViewContainer2.setVisibility(View.INVISIBLE);
        List<Integer> resIds = new ArrayList<>();
        resIds.add(R.mipmap.p_two_one);
        resIds.add(R.mipmap.p_two_two);
        // Direction mode and layout mode 4 leave out the third guide page.
        if (BluetoothDeviceUtils.isDirectionMode() || layoutMode == 4) {
        } else {
            resIds.add(R.mipmap.p_two_three);
        }

        GuideInjectView guideInjectView = new GuideInjectView(getContext(), resIds);
        guideInjectView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
            @Override
            public void onItemClick() {
                deleteContainer.removeAllViews();
                deleteContainer.setVisibility(GONE);
                openKeyContainer();
                dragViewContainer.setVisibility(View.VISIBLE);
                dragViewContainer2.setVisibility(View.VISIBLE);
                DefaultPrefs.getInstance().putBoolean("key_is_first_look", false);
            }
        });
        deleteContainer.addView(guideInjectView);
    }

    public boolean customFpsEnabled;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        customFpsEnabled = true;

        try {
            int keyId =  (int) (view).getTag();
            int action = event.getAction();
            // Action and raw coordinates are read now, before the delayed runnable uses them.
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            if (view instanceof TeamView) {
                if (locked) return false;
                // After a 5 ms delay, a hidden drag view is first moved to the touch point so the
                // drag starts under the finger.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(dragViews.get(keyId) != null && dragViews.get(keyId).getVisibility() == View.INVISIBLE){
                            moveKeyView(keyId, rawX, rawY);
                        }
                        handleDirectTouch(action, keyId, event);
                    }
                }, 5);

            } else if (view instanceof VirtualImageView) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(dragViews.get(keyId) != null && dragViews.get(keyId).getVisibility() == View.INVISIBLE){
                            moveKeyView(keyId, rawX, rawY);
                        }
                        handleKeyTouch(action, keyId, event);
                    }
                }, 5);
            } else {
                // Team keys reached from a plain view are delayed the same 5 ms as team views,
                // which keeps their events in order with the team path.
                if (teamKeyIds.contains(keyId)) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int visibility = View.VISIBLE;
                            if(dragViews.get(keyId) != null){
                                visibility = dragViews.get(keyId).getVisibility();
                            }
                            handleKeyTouch(action, keyId, event);
                        }
                    }, 5);

                } else {
                    handleKeyTouch(action, keyId, event);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("KeyAdapterView###", "---- e:" + e.getMessage());
        }
        return true;
    }

    /**
     * -2 until the first ACTION_DOWN. After that it holds the drag view chosen on DOWN.
     */
    private int pressedKeyId = -2;
    private long lastClickTime = 0;

    /**
     * DOWN picks the target once through findMultiKeyId. MOVE, UP and CANCEL forward to that same
     * view, so one gesture never switches to another variant.
     */
    private void handleKeyTouch(int action, int keyId, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastClickTime = System.currentTimeMillis();
                // Both scroll views stop scrolling while a key is dragged and resume on UP or
                // CANCEL.
                leftScroll.setNoScroll(true);
                noScrollView.setNoScroll(true);
                Log.d("KeyAdapterView###", "---- down:" + keyId);
                pressedKeyId = findMultiKeyId(keyId);
                Log.d("KeyAdapterView###", "---- down:" + pressedKeyId);
                setKeyVisibility(pressedKeyId, true);
                setKeyIndexVisibility(keyId);
                Log.d("KeyAdapterView###", "---- keyName:" + dragViews.get(pressedKeyId).getKeyName());
                dragViews.get(pressedKeyId).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastClickTime = System.currentTimeMillis();

                noScrollView.setNoScroll(false);
                leftScroll.setNoScroll(false);
                dragViews.get(pressedKeyId).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragViews.get(pressedKeyId).onTouchEvent(event);
                break;
        }
    }

    /**
     * Unlike handleKeyTouch, this uses the touched id directly, with no multi-variant lookup.
     */
    private void handleDirectTouch(int action, int keyId, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastClickTime = System.currentTimeMillis();
                leftScroll.setNoScroll(true);
                noScrollView.setNoScroll(true);
                setKeyVisibility(keyId, true);
                dragViews.get(keyId).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastClickTime = System.currentTimeMillis();
                noScrollView.setNoScroll(false);
                leftScroll.setNoScroll(false);
                dragViews.get(keyId).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragViews.get(keyId).onTouchEvent(event);
                break;
        }
    }

    /**
     * "KEY_A_MULTI_3" becomes "KEY_A". A null or empty name, or one without "_MULTI", is returned
     * unchanged.
     */
    private String stripMultiSuffix(String keyName) {
        // 移除_MULTI_数字后缀，获取真实的按键名
        if (!TextUtils.isEmpty(keyName) && keyName.contains("_MULTI")) {
            return keyName.substring(0, keyName.indexOf("_MULTI"));
        }
        return keyName;
    }

    /**
     * Returns only the single character after "_MULTI_", e.g. "3" for "KEY_A_MULTI_3". The eight
     * base face and shoulder names give null.
     */
    private String getMultiSuffix(String keyName) {
        // 获取_MULTI_后面的序号字符
        if (!TextUtils.isEmpty(keyName)) {
            if (keyName.equals("KEY_A") ||
                    keyName.equals("KEY_B") ||
                    keyName.equals("KEY_X") ||
                    keyName.equals("KEY_Y") ||
                    keyName.equals("KEY_L1") ||
                    keyName.equals("KEY_L2") ||
                    keyName.equals("KEY_R1") ||
                    keyName.equals("KEY_R2")) {
                return null;
            }
            if (keyName.contains("_MULTI_")) {
                return keyName.charAt(keyName.indexOf("_MULTI_") + 7) + "";
            }
        }
        return null;
    }

    /**
     * In direction mode the id is kept. Otherwise a multi variant maps to the code of its base
     * key.
     */
    private int resolveKeyId(int keyId) {
        String keyName = getKeyNameByCode(keyId);
        if (BluetoothDeviceUtils.isDirectionMode()) {
            return keyId;
        }
        if (TextUtils.isEmpty(keyName)) {
            return keyId;
        } else {
            return getKeyCodeByName(stripMultiSuffix(keyName));
        }
    }

    /**
     * An unknown or empty name counts as active.
     */
    private boolean isKeyActive(int keyId) {
        String keyName = getKeyNameByCode(keyId);

        if (TextUtils.isEmpty(keyName)) {
            return true;
        } else {
            keyName = stripMultiSuffix(keyName);
            if (TextUtils.isEmpty(keyName)) {
                return true;
            }

            // Outside direction mode, these eight keys are active only when the base view and
            // _MULTI_2 to _MULTI_5 all exist and are visible.
            if (keyName.equals("KEY_A") || keyName.equals("KEY_B") || keyName.equals("KEY_X")
                    || keyName.equals("KEY_Y") || keyName.equals("KEY_L1") || keyName.equals("KEY_L2")
                    || keyName.equals("KEY_R1") || keyName.equals("KEY_R2")) {
                DragView dragView = dragViews.get(getKeyCodeByName(keyName));

                if (BluetoothDeviceUtils.isDirectionMode()) {
                    return true;
                }

                if (dragView == null || dragView.getVisibility() != View.VISIBLE) {
                    return false;
                } else {
                    for (int i = 2; i < 6; i++) {
                        String keyName2 = keyName + "_MULTI_" + i;
                        DragView dragView2 = dragViews.get(getKeyCodeByName(keyName2));
                        if (dragView2 == null || dragView2.getVisibility() != View.VISIBLE) {
                            return false;
                        }
                    }
                }
            } else {
                // Other keys are active when they have no drag view or their view is visible.
                DragView dragView2 = dragViews.get(getKeyCodeByName(keyName));
                return (dragView2 == null || dragView2.getVisibility() == View.VISIBLE);
            }
        }
        return true;
    }

    /**
     * Returns the base id if it is not yet visible, then the first of _MULTI_2 to _MULTI_5 that
     * has a code and is not visible. Returns -1 when all are visible. Direction mode always
     * returns the id given.
     */
    private int findMultiKeyId(int keyId) {
        if (!isKeyVisible(keyId)) {
            Log.d("KeyAdapterView###1", "key:" + keyId);
            return keyId;
        } else {
            if (BluetoothDeviceUtils.isDirectionMode()) {
                return keyId;
            }
            String keyName = getKeyNameByCode(keyId);
            if (!TextUtils.isEmpty(keyName)) {
                keyName = stripMultiSuffix(keyName);
                if (!TextUtils.isEmpty(keyName)) {
                    for (int i = 2; i < 6; i++) {
                        String keyName2 = keyName + "_MULTI_" + i;
                        int keyId2 = getKeyCodeByName(keyName2);
                        if (keyId2 != -1) {
                            if (!isKeyVisible(keyId2)) {
                                return keyId2;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

}
