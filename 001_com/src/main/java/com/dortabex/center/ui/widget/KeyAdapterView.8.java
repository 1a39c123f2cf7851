package com.dortabex.center.ui.widget;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.adapter.EditableTagAdapter;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.KeyBitmapUtil;
import com.dortabex.center.utils.KeyNameUtils;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener {
    public boolean dragActive;
    private InterceptFrameLayout leftFrame;
    private InterceptFrameLayout rightFrame;
    private InterceptFrameLayout dragViewContainer4;
    private InterceptFrameLayout bottomLayer;
    private float xScale;
    private LinearLayout bottomLayout;
    private NoScrollView rightScroll;
    private NoScrollViewPager viewPager;
    private RelativeLayout bottomLayout2;
    private InterceptRelativeLayout relativeLayout;
    private LinearLayout listLayout;
    private RelativeLayout centerLayout;
    private ProgressBar loadingBar;
    private RelativeLayout nativeLayout;
    private int screenWidth;
    private int screenHeight;
    private float dragOffset;
    public ImageView mainIcon;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public ImageView topIcon;
    public ImageView bottomIcon;
    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();
    private Map<String, Object> keyDataMap = new HashMap<>();
    /**
     * 缓存键图片ImageView
     */
    public SparseArray<ImageView> imageViews = new SparseArray<>();
    /**
     * 缓存键View Rocker/视角
     */
    public SparseArray<View> views = new SparseArray<>();
    /**
     * 缓存键VirtualImageView(视角)
     */
    public SparseArray<VirtualImageView> virtualImageViews = new SparseArray<>();
    /**
     * 缓存拖拽按键DragView
     */
    public SparseArray<DragView> dragViews = new SparseArray<>();
    /**
     * 缓存键按键Bitmap
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    /**
     * 按键显示方式
     */
    public int currentLayer = 1;
    private int alpha = 100;
    private int defaultAlpha;
    /**
     * defaultAlpha and currentAlpha both start at rockerRadius. They are the radii used to size
     * the drag views for codes 1009 and 1015.
     */
    private int currentAlpha = defaultAlpha = rockerRadius;
    /**
     * 列表item集合
     **/
    private List<String> templateNames = new ArrayList<>();
    /**
     * Combo names listed here are not given a drag view by layoutKeys.
     */
    private List<String> pendingKeyNames = new ArrayList<>();
    /**
     * 已设置键集合
     **/
    private List<String> keyNames = new ArrayList<>();
    /**
     * These codes are original key codes plus 2000, one per copied key.
     */
    private List<Integer> copiedKeyCodes = new ArrayList<>();
    private EditableTagAdapter listAdapter;

    private String currentTemplateKey;
    private boolean initialized;
    private InjectKeyManager injectManager;
    private int mode;

    /**
     * This is notified with the binding and its new gamepad slot.
     */
    interface SlotCallback {
        void onSlotChanged(KeyBinding binding, int newGamepadSlot);
    }

    public interface ActionListener {
        void onAction();
    }

    /**
     * 按保存的位置或键图标的位置摆放拖拽按键
     */
    private void layoutKeys() {
        // centerLayout is shown while placeholder positions are read and is set to GONE again at
        // the end of this method. Returning early on a null positionMap leaves it visible.
        if (centerLayout.getVisibility() != View.VISIBLE) {
            centerLayout.setVisibility(View.VISIBLE);
        }
        if (positionMap == null)
            return;
        Log.d("KeyAdapterView", "keys.length:" + keyArray.length);
        for (int i = 0; i < keyArray.length; i++) {
            if (!isKeyAvailable(keyNameArray[i])) {
                continue;
            }
            if (positionMap.get(keyArray[i]) != null) {
                int xPia = (int) positionMap.get(keyArray[i]).getX();
                int yPia = (int) positionMap.get(keyArray[i]).getY();
                // Saved coordinates beyond the screen are pulled back inside by px60. For example,
                // with screenWidth 1920 and px60 at 60 px, an x of 2000 becomes 1860. Values at or
                // below the screen size are kept as is.
                if (xPia > screenWidth) {
                    xPia = screenWidth - getResources().getDimensionPixelOffset(R.dimen.px60);
                }
                if (yPia > screenHeight) {
                    yPia = screenHeight - getResources().getDimensionPixelOffset(R.dimen.px60);
                }
                int key = keyArray[i];
                // Combo names containing "+" get a freshly loaded bitmap cached under their own
                // code and are added to keyNames. Entries already in pendingKeyNames are skipped
                // here, so they do not get a drag view.
                if (!keyNameArray[i].contains("+")) {
                    addOrUpdateDragView(keyArray[i], bitmapCache.get(resolveKeyId(key)), xPia, yPia, getMultiDigit(keyNameArray[i]));
                    updateViewVisibility(keyArray[i], true);
                }

                if (keyNameArray[i].contains("+") && !pendingKeyNames.contains(keyNameArray[i])) {
                    bitmapCache.put(keyArray[i], KeyBitmapUtil.loadBitmap(getContext(), keyNameArray[i]));
                    addOrUpdateDragView(keyArray[i], bitmapCache.get(keyArray[i]), xPia, yPia, getMultiDigit(keyNameArray[i]));
                    updateViewVisibility(keyArray[i], true);
                    keyNames.add(keyNameArray[i]);
                }
            } else {
                int keyId = resolveKeyId(keyArray[i]);
                View view = null;
                // The slot in keyArray decides which cache holds the placeholder view: above 138
                // it is virtualImageViews, 65 to 138 it is views, and 0 to 64 it is imageViews.
                // Reordering keyArray or keyNameArray changes which cache is searched.
                if (i > 138) {
                    view = virtualImageViews.get(keyId);
                    Log.d("KeyAdapterView###", "i:" + i);
                } else if (i > 64) {
                    view = views.get(keyId);
                } else {
                    view = imageViews.get(keyId);
                }

                if (view != null) {
                    if (!initialized) {
                        View finalView = view;
                        int index = i;
                        // On the first pass the placeholder may not be measured yet, so its
                        // position is read in a posted Runnable. After that (initialized is true)
                        // the branch below reads positions directly. Any failure inside the
                        // Runnable is only logged.
                        finalView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int x, y;
                                    // Slots 17 to 32 sit inside rightScroll, so its offset is
                                    // added. nativeLayout's top is added only while bottomLayout
                                    // is visible.
                                    if (index > 16 && index < 33) {
                                        if (bottomLayout.getVisibility() == View.VISIBLE) {
                                            x = rightScroll.getLeft()
                                                    + centerLayout.getLeft()
                                                    + relativeLayout.getLeft()
                                                    + finalView.getLeft()
                                                    + finalView.getWidth()
                                                    / 2;
                                            y = nativeLayout.getTop()
                                                    + rightScroll.getTop()
                                                    + relativeLayout.getTop()
                                                    + viewPager.getTop()
                                                    + centerLayout.getTop()
                                                    + finalView.getTop()
                                                    + finalView.getHeight()
                                                    / 2;
                                        } else {
                                            x = rightScroll.getLeft()
                                                    + centerLayout.getLeft()
                                                    + relativeLayout.getLeft()
                                                    + finalView.getLeft()
                                                    + finalView.getWidth()
                                                    / 2;
                                            y = rightScroll.getTop()
                                                    + relativeLayout.getTop()
                                                    + viewPager.getTop()
                                                    + centerLayout.getTop()
                                                    + finalView.getTop()
                                                    + finalView.getHeight()
                                                    / 2;
                                        }
                                    } else {
                                        // Each center is the sum of the ancestors' left and top
                                        // offsets plus half the view's size. This gives
                                        // coordinates in this view's space, the same space
                                        // addOrUpdateDragView takes.
                                        x = centerLayout.getLeft()
                                                + relativeLayout.getLeft() + finalView.getLeft()
                                                + finalView.getWidth() / 2;
                                        y = bottomLayout2.getTop()
                                                + relativeLayout.getTop() + viewPager.getTop()
                                                + centerLayout.getTop() + finalView.getTop()
                                                + finalView.getHeight() / 2;
                                    }
                                    if (index > 138) {
                                        Log.d("KeyAdapterView###", "index:" + index);
                                    }
                                    addOrUpdateDragView(keyArray[index],
                                            bitmapCache.get(keyId), x, y, getMultiDigit(keyNameArray[index]));
                                    updateViewVisibility(keyArray[index], false);
                                } catch (Exception e) {
                                    LogUtils.e("KeyAdapterView initViewVisibility err"
                                            + e);
                                }
                            }
                        });
                    } else {
                        int x, y;
                        if (i > 16 && i < 33) {
                            if (bottomLayout.getVisibility() == View.VISIBLE) {
                                x = rightScroll.getLeft()
                                        + centerLayout.getLeft()
                                        + relativeLayout.getLeft()
                                        + view.getLeft() + view.getWidth()
                                        / 2;
                                y = nativeLayout.getTop() + rightScroll.getTop()
                                        + relativeLayout.getTop()
                                        + viewPager.getTop() + centerLayout.getTop()
                                        + view.getTop() + view.getHeight()
                                        / 2;
                            } else {
                                x = rightScroll.getLeft()
                                        + centerLayout.getLeft()
                                        + relativeLayout.getLeft()
                                        + view.getLeft() + view.getWidth()
                                        / 2;
                                y = rightScroll.getTop() + relativeLayout.getTop()
                                        + viewPager.getTop() + centerLayout.getTop()
                                        + view.getTop() + view.getHeight()
                                        / 2;
                            }
                        } else {
                            x = centerLayout.getLeft() + relativeLayout.getLeft()
                                    + view.getLeft() + view.getWidth()
                                    / 2;
                            y = bottomLayout2.getTop() + relativeLayout.getTop()
                                    + viewPager.getTop() + centerLayout.getTop()
                                    + view.getTop() + view.getWidth()
                                    / 2;
                        }
                        if (i > 138) {
                            Log.d("KeyAdapterView###", "index:" + i);
                        }
                        addOrUpdateDragView(keyArray[i], bitmapCache.get(keyId), x, y, getMultiDigit(keyNameArray[i]));
                        updateViewVisibility(keyArray[i], false);
                    }
                }
            }
        }
        for (Integer integer : copiedKeyCodes) {
            if (positionMap.get(integer) == null) {
                continue;
            }
            // Copied keys use the original code plus 2000, so the original's support check and
            // bitmap are reused. For example, a copy of 1009 is stored as 3009 and draws
            // bitmapCache.get(1009).
            if (!hasSupportedKey(integer - 2000)){
                continue;
            }
            int x = (int) positionMap.get(integer).getX();
            int y = (int) positionMap.get(integer).getY();
            addOrUpdateDragView(integer, bitmapCache.get(integer - 2000), x, y, null);
            updateViewVisibility(integer, true);
            applyDragViewScale(getKeyLabel(integer), integer);
        }
        // From here on, later calls compute positions immediately instead of posting them.
        initialized = true;
        centerLayout.setVisibility(View.GONE);
    }

    /**
     * 刷新按键序号,1,2
     **/
    private void refreshKeyIndexes() {
        // This is the fixed set of codes that can carry a sequence number. Each one shows "1"
        // while it is multi and clears the number otherwise.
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
     * 根据key是否多个设置序号,1,2
     **/
    private void setKeyIndexVisibility(int key) {
        DragView view = dragViews.get(resolveKeyId(key));
        // A key without a drag view is skipped.
        if (view != null)
            view.setKeyIndex(isMultiKeyVisible(key) ? "1" : null);
    }

    /**
     * 根据bitmap生成drawView
     *
     * @param bitmap bitmap
     * @param keys   key
     * @param initX  x
     * @param initY  y
     */
    private void addOrUpdateDragView(int keys, Bitmap bitmap, int initX,
                                     int initY, String index) {
        try {
            // dragViews is keyed by key code. A second call for the same code moves and resizes
            // the existing view instead of adding another.
            DragView drawView = dragViews.get(keys);
            if (drawView == null) {
                drawView = createDragView(bitmap, keys, index);
                dragViews.put(keys, drawView);
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The two rocker codes get a square sized from a radius: radius * 2 * dragOffset.
                // For example, radius 100 and dragOffset 1.5 give 300 px. Margins centre the
                // square on (initX, initY). These two go into rightFrame and every other key goes
                // into leftFrame.
                if (keys == 1009) {
                    layoutParams.width = layoutParams.height = (int) (defaultAlpha * 2 * dragOffset);
                    int halfSize = layoutParams.height / 2;
                    layoutParams.setMargins(initX - halfSize, initY - halfSize,
                            initX + halfSize, initY + halfSize);
                    drawView.setOutViewVisibility(true);
                    drawView.setZoomEnable(true);
                    drawView.setLimitMode(2);
                    rightFrame.addView(drawView, layoutParams);
                } else if (keys == 1015) {
                    layoutParams.width = layoutParams.height = (int) (currentAlpha * 2 * dragOffset);
                    int halfSize = layoutParams.height / 2;
                    layoutParams.setMargins(initX - halfSize, initY - halfSize,
                            initX + halfSize, initY + halfSize);
                    drawView.setZoomEnable(true);
                    drawView.setOutViewVisibility(true);
                    drawView.setLimitMode(2);
                    rightFrame.addView(drawView, layoutParams);
                } else {
                    // Other keys get a square view whose side is the bitmap width. A null bitmap
                    // here throws, and the outer catch logs it, so no view is added even though
                    // the new DragView is already registered in dragViews.
                    layoutParams.width = bitmap.getWidth();
                    layoutParams.height = bitmap.getWidth();
                    drawView.setLimitMode(2);
                    layoutParams.setMargins(initX - layoutParams.width / 2, initY
                            - layoutParams.width / 2, initX
                            + layoutParams.width / 2, initY
                            + layoutParams.width / 2);
                    leftFrame.addView(drawView, layoutParams);
                }
            } else {
                // Existing drag views were added to FrameLayouts, so their params are margin
                // params and can be repositioned by margins.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) drawView
                        .getLayoutParams();
                if (keys == 1009) {
                    layoutParams.width = layoutParams.height = (int) (defaultAlpha * 2 * dragOffset);
                    int halfSize = layoutParams.height / 2;
                    layoutParams.setMargins(initX - halfSize, initY - halfSize,
                            initX + halfSize, initY + halfSize);
                    drawView.setZoomEnable(true);
                    drawView.setLimitMode(2);
                } else if (keys == 1015) {
                    layoutParams.width = layoutParams.height = (int) (currentAlpha * 2 * dragOffset);
                    int halfSize = layoutParams.height / 2;
                    layoutParams.setMargins(initX - halfSize, initY - halfSize,
                            initX + halfSize, initY + halfSize);
                    drawView.setZoomEnable(true);
                    drawView.setLimitMode(2);
                } else {
                    // When an existing view is moved, a null bitmap falls back to a 140 px size
                    // for centring.
                    int size = bitmap == null ? 140 : bitmap.getWidth();
                    drawView.setLimitMode(2);
                    layoutParams.leftMargin = initX - size / 2;
                    layoutParams.topMargin = initY - size / 2;
                }
                drawView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            LogUtils.e("KeyAdapterView addDrawView keys=" + keys + ",e=" + e);
            e.printStackTrace();
        }
    }

    /**
     * 创建DragView
     *
     * @param bitmap 按键bitmap
     * @param keys   按键code
     */
    private DragView createDragView(Bitmap bitmap, int keys, String index) {
        String keyName;
        // An unknown code is treated as a copy: its name is taken from code - 2000 with "copy"
        // appended.
        int i = indexOfKeyId(keys);
        if (i == -1) {
            i = indexOfKeyId(keys - 2000);
            keyName = keyNameArray[i] + "copy";
        } else {
            keyName = keyNameArray[i];
        }
        DragView drawView = new DragView(getContext(), keys);
        drawView.setDragViewBitmap(bitmap);
        drawView.setKeyName(keyName);
        drawView.setKeyIndex(index);
        // The tag holds the key code so listeners can map the view back to its key.
        drawView.setTag(keys);
        drawView.setOnLongClickListener(KeyAdapterView.this);
        drawView.setOnDropListener(KeyAdapterView.this);
        return drawView;
    }

    /**
     * 创建切枪虚拟按键
     *
     * @param keys   切枪按键集合
     * @param keyId  虚拟按键id
     * @param index  按键序号
     * @return FpsVirtualSwitchView
     */
    private FpsVirtualSwitchView createFpsSwitchView(KeyMappingData.FpsSwitchKey[] keys, int keyId, String index) {
        FpsVirtualSwitchView fpsDragView = new FpsVirtualSwitchView(getContext());
        int keycode = findKeyCode(index);
        fpsDragView.setOnDragListener(fpsSwitchListener);
        fpsDragView.setTag(keyId);
        fpsDragView.setKeycode(keycode);
        fpsDragView.setFpsSwitchKeys(keys);
        // The label comes from keys[0], so the array must not be empty.
        fpsDragView.setTextAutoLayout(keys[0].getName());
        fpsDragView.setGravity(Gravity.CENTER);
        fpsDragView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px36));
        return fpsDragView;
    }

    public Bitmap decodeSampledBitmap(int bitmapId) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, so no pixels are allocated before
        // the sample size is known.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), bitmapId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options,
                getResources().getDimensionPixelSize(R.dimen.px120),
                getResources().getDimensionPixelSize(R.dimen.px120));

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(getResources(), bitmapId, options);
    }

    /**
     * 图片缓存
     *
     * @param resId resId
     * @param key   key
     * @return bitmap
     */
    public Bitmap decodeAndCacheBitmap(int resId, int key) {
        // First decode with inJustDecodeBounds = true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options,
                getResources().getDimensionPixelSize(R.dimen.px120),
                getResources().getDimensionPixelSize(R.dimen.px120));

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap changedBitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        // The cache entry for this key is replaced by the new bitmap.
        bitmapCache.put(key, changedBitmap);
        return changedBitmap;
    }

    /**
     * This returns the largest power of two that keeps both half-dimensions at or above the
     * request. For example, 500x500 with a 120 request: halves are 250, 250/2 = 125 ≥ 120 gives 4,
     * 250/4 = 62 stops, so the result is 4 and decodes to 125x125. An image at or below the
     * request returns 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // A zero request would make the loop condition true for every sample size, so it returns 1
        // immediately.
        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public void saveKeyMapping(String templateName) {
        dragActive = true;
        KeyMappingData mappingData = getCustomMapping();
        mappingData.setScale(dragOffset);
        // Without a name, the first free "<my_key>N" is chosen starting at 1. For example, if N =
        // 1 and 2 exist, the new template is N = 3. A given name overwrites the template of that
        // name.
        String templateKey = ResourceUtils.getString(R.string.my_key) + 1;
        if (TextUtils.isEmpty(templateName)) {
            int i = 1;
            while (templateNames.contains(templateKey)) {
                templateKey = ResourceUtils.getString(R.string.my_key) + ++i;
            }
        } else {
            templateKey = templateName;
        }

        KeyMappingData.KeyTemplate keyTemplate = getOrCreateTemplate(mappingData, templateKey);
        applyShowModeAndAlpha(keyTemplate);
        // Every key with a drag view has its position recomputed. A visible drag view saves its
        // centre. A hidden rocker saves its position only in rocker mode 6. Other hidden keys are
        // looked up as placeholder views and given their centre offset by their grandparent, and
        // that result goes only to positionMap, not to the template.
        for (int i = 0; i < keyArray.length; i++) {
            View view = dragViews.get(keyArray[i]);
            if (view != null) {
                KeyMappingData.Position pia = null;
                if (view.getVisibility() == View.VISIBLE) {
                    pia = new KeyMappingData.Position(view.getLeft()
                            + view.getWidth() / 2, view.getTop()
                            + view.getHeight() / 2);
                    LogUtils.i("save1 x=", pia.getX() + "");
                    LogUtils.i("save1 y=", pia.getY() + "");
                    addKeyToTemplate(keyNameArray[i], keyTemplate, pia);
                } else {
                    if (keyArray[i] == 1009 || keyArray[i] == 1015) {
                        KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyDataMap.get(keyNameArray[i]);
                        if (rocker != null && rocker.getRockerMode() == 6) {
                            KeyMappingData.Position rockerPia = new KeyMappingData.Position(view.getLeft()
                                    + view.getWidth() / 2, view.getTop()
                                    + view.getHeight() / 2);
                            LogUtils.i("save2 x=", rockerPia.getX() + "");
                            LogUtils.i("save2 y=", rockerPia.getY() + "");
                            addKeyToTemplate(keyNameArray[i], keyTemplate, rockerPia);
                        }
                    } else {
                        try {
                            View imageView = imageViews
                                    .get((resolveKeyId(keyArray[i])));
                            if (imageView == null) {
                                imageView = views.get((keyArray[i]));
                            }
                            if (imageView == null) {
                                imageView = virtualImageViews.get((keyArray[i]));
                            }
                            View parent = (View) imageView.getParent().getParent();
                            pia = new KeyMappingData.Position(parent.getLeft() + imageView.getLeft()
                                    + imageView.getWidth() / 2, parent
                                    .getTop()
                                    + imageView.getTop()
                                    + imageView.getHeight() / 2);
                            LogUtils.i("save3 x=", pia.getX() + "");
                            LogUtils.i("save3 y=", pia.getY() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // positionMap is updated even when no position could be computed, so the entry may
                // become null.
                positionMap.put(keyArray[i], pia);

            }
        }

        // Mode 3 sends a converted template, but the mappings stored below keep mappingData as
        // built.
        if (mode == 3) {
            keyTemplate = ResourceUtils.convertTemplate(keyTemplate);
        }
        injectManager.sendKeyTemplate(keyTemplate);
        // The mode picks which pair of static maps and files receives the result. Both are keyed
        // by currentTemplateKey, not by the template name chosen above.
        if (mode == 4) {
            InjectKeyManager.virtualCustomMappings.put(currentTemplateKey, mappingData);
            InjectKeyManager.virtualLastTemplates.put(currentTemplateKey, keyTemplate);
            injectManager.writeMappingFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
            injectManager.writeMappingFile(InjectKeyManager.virtualLastTemplates, "/virtual_inject_key_last.txt");
        } else if (mode == 2) {
            InjectKeyManager.singleCustomMappings.put(currentTemplateKey, mappingData);
            InjectKeyManager.singleLastTemplates.put(currentTemplateKey, keyTemplate);
            injectManager.writeMappingFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
            injectManager.writeMappingFile(InjectKeyManager.singleLastTemplates, "/single_inject_key_last.txt");
        } else {
            InjectKeyManager.customMappings.put(currentTemplateKey, mappingData);
            InjectKeyManager.lastTemplates.put(currentTemplateKey, keyTemplate);
            injectManager.writeMappingFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);
            injectManager.writeMappingFile(InjectKeyManager.lastTemplates, InjectKeyManager.lastFilePath);
        }
        syncTemplate(true);
        // An empty name means a new template, which is added to the list. Otherwise it is a rename
        // or overwrite, and the list is left unchanged.
        if (TextUtils.isEmpty(templateName)) {// 新建键位
            templateNames.add(templateKey);
            showTipShort(ResourceUtils.getString(R.string.saved) + templateKey + "]");
        } else {// 修改键位名称
            showTipShort("[" + templateName + "]," + ResourceUtils.getString(R.string.modify_success));
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 显示方式、透明度
     */
    private void applyShowModeAndAlpha(KeyMappingData.KeyTemplate keyTemplate) {
        // Both display settings are copied into the template on every save, overwriting earlier
        // values.
        keyTemplate.setIsShowKeyBtn(currentLayer);
        keyTemplate.setAlph(alpha);
    }

    /**
     * Virtual keys are matched by exact name in the virtual list. Other keys are matched after
     * stripMultiSuffix, so every numbered variant of a key maps to one entry. A null template or
     * list returns null, and null entries are skipped.
     */
    private KeyMappingData.NormalKey findNormalKey(KeyMappingData.KeyTemplate template, String key) {
        if (template == null) {
            return null;
        }
        if (KeyNameUtils.isVirtualKey(key)) {
            List<KeyMappingData.NormalKey> virtuals = template.getVirtualKeyList();
            if (virtuals == null) {
                return null;
            }
            for (KeyMappingData.NormalKey virtual : virtuals) {
                if (virtual.getKeyName().equals(key)) {
                    return virtual;
                }
            }
        } else {
            key = stripMultiSuffix(key);
            List<KeyMappingData.NormalKey> normals = template.getNormalKeyList();
            if (normals == null) {
                return null;
            }
            for (KeyMappingData.NormalKey normal : normals) {
                if (normal == null) {
                    continue;
                }
                if (normal.getKeyName().equals(key)) {
                    return normal;
                }
            }
        }
        return null;
    }


    /**
     * An existing template with this name is reused with its lists cleared, so a save rebuilds its
     * keys from scratch. A new one gets empty lists so later adds never find a null list. Both
     * scales are overwritten on every call. The template list of mappingData must not be null.
     */
    private KeyMappingData.KeyTemplate getOrCreateTemplate(KeyMappingData mappingData, String name) {
        List<KeyMappingData.JoystickTemplate> templates = mappingData.getJoystickTemplateList();
        KeyMappingData.KeyTemplate keyTemplate = null;
        for (KeyMappingData.JoystickTemplate template : templates) {
            if (name.equals(template.getTemplateName())) {
                keyTemplate = template.getKeyTemplate();
                break;
            }
        }
        if (keyTemplate == null) {//集合中无此模板
            keyTemplate = new KeyMappingData.KeyTemplate();
            List<KeyMappingData.NormalKey> normalKeyList = new ArrayList<>();
            List<KeyMappingData.Rocker> rockerList = new ArrayList<>();
            List<KeyMappingData.NormalKey> virtualKeyList = new ArrayList<>();
            keyTemplate.setNormalKeyList(normalKeyList);
            keyTemplate.setRockerList(rockerList);
            keyTemplate.setVirtualKeyList(virtualKeyList);
            KeyMappingData.JoystickTemplate jt = new KeyMappingData.JoystickTemplate();
            jt.setTemplateName(name);
            jt.setKeyTemplate(keyTemplate);
            templates.add(jt);
        } else {//覆盖更新
            if (keyTemplate.getNormalKeyList() != null) {
                keyTemplate.getNormalKeyList().clear();
            }
            if (keyTemplate.getRockerList() != null) {
                keyTemplate.getRockerList().clear();
            }
            if (keyTemplate.getVirtualKeyList() != null) {
                keyTemplate.getVirtualKeyList().clear();
            }
        }
        keyTemplate.setxScale(xScale);
        keyTemplate.setyScale(dragOffset);
        return keyTemplate;
    }

    /**
     * This holds a slot index, a label and a count.
     */
    private static class KeyInfo {
        public int index, count;
        public String label;

        public KeyInfo(int index, String label, int count) {
            this.index = index;
            this.label = label;
            this.count = count;
        }
    }

    /**
     * This holds row, column and span, plus optional extra values. flags is never set by these
     * constructors.
     */
    private static class KeyBinding {
        private int row;
        private int column;
        private int span;
        private int flags;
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
}
