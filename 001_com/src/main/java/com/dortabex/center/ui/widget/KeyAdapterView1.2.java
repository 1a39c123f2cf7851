package com.dortabex.center.ui.widget;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData.KeyTemplate;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.bean.KeyMappingData.NormalKey;
import com.dortabex.center.bean.KeyMappingData.Position;
import com.dortabex.center.bean.KeyMappingData.Rocker;
import com.dortabex.center.bean.KeyMappingData.RockerSeparationDirection;
import com.dortabex.center.ui.listener.KeyViewCallback;
import com.dortabex.center.utils.BitmapUtils2;
import com.dortabex.center.utils.LogUtil;
import java.util.List;
import java.util.Map;

/**
 * 按键设置
 */
public class KeyAdapterView1 extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener
        , KeyViewCallback, DirectionDragView.DirectionDragListener,DragView.OnDragListener {

    /**
     * This is static, so one value is shared by every instance.
     */
    public static boolean enabled = true;

    //摇杆半径的最小值
    private int baseIndex;

    public int currentIndex;
    private int alpha;
    private float yScale;

    /**
     * This is returned by keyIdOf when a name has no code.
     */
    private static final int ILLEGAL_DATA = -1;
    /**
     * A name containing this marks a combined key, which gets a generated bitmap.
     */
    private static final String KEY_COMBINE_TAG = "+";

    private NoScrollViewPager viewPager;

    public SparseArray<ImageView> imageViews;
    public SparseArray<DragView> dragViews;
    public SparseArray<View> keyViews;
    public SparseArray<VirtualImageView> virtualImageViews;

    private NoScrollView scrollView;

    private RelativeLayout bottomLayout2;
    private RelativeLayout keyContainer;
    private LinearLayout tagContainer;

    private RelativeLayout arrowPanel;

    private int maxX;
    private int maxY;

    private boolean dirty;

    private Map<Integer, Position> positions;
    private Map<Integer, Bitmap> bitmapCache;

    private List<String> addedNames2;
    private List<Integer> copyKeyIds;
    private List<String> extraKeyNames;

    private int[] keyCodes2;
    private String[] keyNames2;

    private InterceptLinearLayout interceptLayout;

    private InterceptRelativeLayout comboContainer;

    private int dataIndex;
    private int defaultIndex;

    public InterceptFrameLayout copyPopContainer;
    private InterceptFrameLayout contentLayout;

    private InterceptFrameLayout bottomContainer;

    //方向拖动盘
    private DirectionDragView dpadDragView1;
    private DirectionDragView dpadDragView3;
    private DirectionDragView dpadDragView4;
    private DirectionDragView dpadDragView5;
    private DirectionDragView dpadDragView6;
    private DirectionDragView dpadDown;

    private DirectionDragView dpadDownLeft;
    private DirectionDragView dpadDownRight;

    private int joystickX;
    private int joystickY;

    private ImageView dragHintView;

    private void applyTemplate(@NonNull KeyTemplate keyTemplate) {
        if (keyTemplate != null) {
            // The shown index comes from the template's getIsShowKeyBtn value.
            currentIndex = keyTemplate.getIsShowKeyBtn();
            alpha = keyTemplate.getAlph();
            // Values below 10 are replaced by 100. For example, 5 becomes 100, while 10 is kept as
            // is.
            if (alpha < 10) {
                alpha = 100;
            }
        }
    }

    //应用模板数据
    private void applyTemplateWithShow(@NonNull KeyTemplate keyTemplate, int index) {
        if (keyTemplate != null) {
            // Here the shown index comes from the caller, not the template.
            this.currentIndex = index;
            alpha = keyTemplate.getAlph();
            if (alpha < 10) {
                alpha = 100;
            }
        }
    }

    //根据按键数据建立位置索引
    private void indexKeyPositions(KeyTemplate keyTemplate) {
        if (keyTemplate != null) {
            //如果有重复，以最后的为准
            List<NormalKey> normalKeys = keyTemplate.getNormalKeyList();
            if (normalKeys != null) {
                for (NormalKey normalKey : normalKeys) {
                    List<MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                    if (multiFunctionKeys != null) {
                        for (MultiFunctionKey multiFunctionKey : multiFunctionKeys) {
                            Position position = multiFunctionKey.getPosition();
                            if (position != null) {
                                int keyId = keyIdOf(multiFunctionKey.getKeyName());
                                // A combined name is stored under whatever keyIdOf returns, with
                                // no ILLEGAL_DATA check. Single names with no match are skipped.
                                if (multiFunctionKey.getKeyName().contains(KEY_COMBINE_TAG)) {
                                    //组合按键
                                    positions.put(keyId, position);
                                } else if (keyId != ILLEGAL_DATA) {
                                    positions.put(keyId, position);
                                }
                                // A copy is stored under keyId + 2000, so a key id of 5 gives
                                // 2005. layoutKeys subtracts 2000 again to find the source key and
                                // its bitmap.
                                if (multiFunctionKey.isCopy() == 1 && multiFunctionKey.getCopyNormalKey() != null) {
                                    Position copyPosition = multiFunctionKey.getCopyNormalKey().getPosition();
                                    if (copyPosition != null) {
                                        // Later entries overwrite earlier ones for the same id.
                                        // copyKeyIds, however, is appended to each time, so it can
                                        // list an id twice.
                                        positions.put(keyId + 2000, copyPosition);
                                        copyKeyIds.add(keyId + 2000);//添加复制按键Id
                                    }
                                }
                            }
                        }
                    }
                }
            }

            List<Rocker> rockers = keyTemplate.getRockerList();
            if (rockers != null) {
                for (Rocker rocker : rockers) {
                    Position position = rocker.getPosition();
                    // Only "ROCKET_L" maps to 1009 and sets the left radius. Any other rocker
                    // type, including null, maps to 1015. A radius is applied only when the rocker
                    // has a position.
                    if ("ROCKET_L".equals(rocker.rockerType)) {
                        if (position != null) {
                            positions.put(1009, position);
                            setLeftRockerRadius(rocker.getRockerSize());
                        }
                    } else {
                        if (position != null) {
                            positions.put(1015, position);
                            setRightRockerRadius(rocker.getRockerSize());
                        }
                    }
                }
            }

            List<NormalKey> virtualKeys = keyTemplate.getVirtualKeyList();
            if (virtualKeys != null) {
                // Virtual keys have no combined-name branch, so an unmatched name is always
                // skipped here.
                for (NormalKey normalKey : virtualKeys) {
                    List<MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                    if (multiFunctionKeys != null) {
                        for (MultiFunctionKey multiFunctionKey : multiFunctionKeys) {
                            Position position = multiFunctionKey.getPosition();
                            if (position != null) {
                                int keyId = keyIdOf(multiFunctionKey.getKeyName());
                                if (keyId != ILLEGAL_DATA) {
                                    positions.put(keyId, position);
                                }
                                if (multiFunctionKey.isCopy() == 1 && multiFunctionKey.getCopyNormalKey() != null) {
                                    Position copyPosition = multiFunctionKey.getCopyNormalKey().getPosition();
                                    if (copyPosition != null) {
                                        positions.put(keyId + 2000, copyPosition);
                                        copyKeyIds.add(keyId + 2000);//添加复制按键Id
                                    }
                                }
                            }
                        }
                    }
                }
            }


        }
    }

    private void layoutRockerSeparation(String keyId, Rocker rocker2) {
        // Separate direction pads are placed only in rocker mode 6. Direction 1 places all four
        // sides, 2 places top and bottom, and 3 places left and right. A null direction does
        // nothing.
        if(rocker2.getRockerMode()==6) {
            RockerSeparationDirection direction = rocker2.getRockerSeparationDirection();
            if(direction==null){
                return;
            }
            int mode = direction.getDirection();
            if (mode == 1) {
                Position position1 = direction.getTop();
                if (position1 != null) {
                    LayoutParams layoutParams1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Saved positions are centres, so half the joystick size is subtracted. For
                    // example, x 500 and joystickX 120 give leftMargin 440.
                    layoutParams1.leftMargin = (int) position1.getX() - joystickX / 2;
                    layoutParams1.topMargin = (int) position1.getY() - joystickY / 2;
                    // "ROCKET_L" drives dpadDragView1, dpadDown, dpadDragView3 and dpadDragView4.
                    // Any other id drives dpadDragView5, dpadDragView6, dpadDownLeft and
                    // dpadDownRight.
                    if (keyId.equals("ROCKET_L")) {
                        dpadDragView1.setLayoutParams(layoutParams1);
                        dpadDragView1.setVisibility(VISIBLE);
                    } else {
                        dpadDragView5.setLayoutParams(layoutParams1);
                        dpadDragView5.setVisibility(VISIBLE);
                    }
                }

                Position position2 = direction.getBottom();
                if (position2 != null) {
                    LayoutParams layoutParams2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams2.leftMargin = (int) position2.getX() - joystickX / 2;
                    layoutParams2.topMargin = (int) position2.getY() - joystickY / 2;

                    if (keyId.equals("ROCKET_L")) {
                        dpadDown.setLayoutParams(layoutParams2);
                        dpadDown.setVisibility(VISIBLE);
                    } else {

                        dpadDragView6.setLayoutParams(layoutParams2);
                        dpadDragView6.setVisibility(VISIBLE);
                    }
                }

                Position position3 = direction.getLeft();
                if (position3 != null) {
                    LayoutParams layoutParams3 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams3.leftMargin = (int) position3.getX() - joystickX / 2;
                    layoutParams3.topMargin = (int) position3.getY() - joystickY / 2;

                    if (keyId.equals("ROCKET_L")) {
                        dpadDragView3.setLayoutParams(layoutParams3);
                        dpadDragView3.setVisibility(VISIBLE);
                    } else {
                        dpadDownLeft.setLayoutParams(layoutParams3);
                        dpadDownLeft.setVisibility(VISIBLE);
                    }
                }


                Position position4 = direction.getRight();
                if (position4 != null) {
                    LayoutParams layoutParams4 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams4.leftMargin = (int) position4.getX() - joystickX / 2;
                    layoutParams4.topMargin = (int) position4.getY() - joystickY / 2;

                    if (keyId.equals("ROCKET_L")) {
                        dpadDragView4.setLayoutParams(layoutParams4);
                        dpadDragView4.setVisibility(VISIBLE);
                    } else {
                        dpadDownRight.setLayoutParams(layoutParams4);
                        dpadDownRight.setVisibility(VISIBLE);
                    }
                }
            }

            if (mode == 2) {
                Position position1 = direction.getTop();
                if (position1 != null) {
                    LayoutParams layoutParams1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams1.leftMargin = (int) position1.getX() - joystickX / 2;
                    layoutParams1.topMargin = (int) position1.getY() - joystickY / 2;
                    if (keyId.equals("ROCKET_L")) {
                        dpadDragView1.setLayoutParams(layoutParams1);
                        dpadDragView1.setVisibility(VISIBLE);
                    } else {
                        dpadDragView5.setLayoutParams(layoutParams1);
                        dpadDragView5.setVisibility(VISIBLE);
                    }
                }

                Position position2 = direction.getBottom();
                if (position2 != null) {
                    LayoutParams layoutParams2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams2.leftMargin = (int) position2.getX() - joystickX / 2;
                    layoutParams2.topMargin = (int) position2.getY() - joystickY / 2;

                    if (keyId.equals("ROCKET_L")) {
                        dpadDown.setLayoutParams(layoutParams2);
                        dpadDown.setVisibility(VISIBLE);
                    } else {

                        dpadDragView6.setLayoutParams(layoutParams2);
                        dpadDragView6.setVisibility(VISIBLE);
                    }
                }

            }

            if (mode == 3) {
                Position position3 = direction.getLeft();
                if (position3 != null) {
                    LayoutParams layoutParams3 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams3.leftMargin = (int) position3.getX() - joystickX / 2;
                    layoutParams3.topMargin = (int) position3.getY() - joystickY / 2;

                    if (keyId.equals("ROCKET_L")) {
                        dpadDragView3.setLayoutParams(layoutParams3);
                        dpadDragView3.setVisibility(VISIBLE);
                    } else {
                        dpadDownLeft.setLayoutParams(layoutParams3);
                        dpadDownLeft.setVisibility(VISIBLE);
                    }
                }

                Position position4 = direction.getRight();
                if (position4 != null) {
                    LayoutParams layoutParams4 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams4.leftMargin = (int) position4.getX() - joystickX / 2;
                    layoutParams4.topMargin = (int) position4.getY() - joystickY / 2;

                    if (keyId.equals("ROCKET_L")) {
                        dpadDragView4.setLayoutParams(layoutParams4);
                        dpadDragView4.setVisibility(VISIBLE);
                    } else {
                        dpadDownRight.setLayoutParams(layoutParams4);
                        dpadDownRight.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    private void setLeftRockerRadius(int radius) {
        // A size at or below baseIndex is raised to baseIndex.
        if (radius <= baseIndex) {
            dataIndex = baseIndex;
        } else {
            dataIndex = radius;
        }
    }

    private void setDragViewRadius(int radius, int code) {
        if (dragViews.get(code) != null) {
            DragView dragView = dragViews.get(code);
            // The view's diameter is twice the radius times InjectConfig.scale. For example,
            // radius 40 and scale 1.5 give 120.
            dragView.setViewSize((int) (2 * radius * com.dortabex.center.ui.inject.InjectConfig.scale));
            Log.i("########11######", radius + "");
            Log.i("########11######", (int) (2 * radius * com.dortabex.center.ui.inject.InjectConfig.scale) + "");
        }
    }

    private void setRightRockerRadius(int radius) {
        // Only sizes below 1 fall back to baseIndex for the right rocker.
        if (radius < 1) {
            defaultIndex = baseIndex;
        } else {
            defaultIndex = radius;
        }


    }

    /**
     * keyNames2 and keyCodes2 are parallel arrays and must stay the same length and in the same
     * order. The scan returns the first match, or ILLEGAL_DATA when no name matches.
     */
    private int keyIdOf(String keyName) {
        for (int i = 0; i < keyNames2.length; i++) {
            if (keyNames2[i].equals(keyName)) {
                return keyCodes2[i];
            }
        }
        return ILLEGAL_DATA;
    }

    /**
     * This returns the first name whose code matches, or null when none does.
     */
    private String keyNameOf(int keyId) {
        for (int i = 0; i < keyCodes2.length; i++) {
            if (keyCodes2[i] == keyId) {
                return keyNames2[i];
            }
        }
        return null;
    }

    private void layoutKeys() {
        // The container is shown for the pass and set GONE again at the end of layoutKeys.
        if (keyContainer.getVisibility() != View.VISIBLE) {
            keyContainer.setVisibility(View.VISIBLE);
        }
        if (positions == null) {
            return;
        }
        Log.d("KeyAdapterView", "keys.length:" + keyCodes2.length);
        for (int i = 0; i < keyCodes2.length; ++i) {
            if(!isKeyAvailable(keyNames2[i])){
                continue;
            }
            if (positions.get(keyCodes2[i]) != null) {
                int x7 = (int) positions.get(keyCodes2[i]).getX();
                int y7 = (int) positions.get(keyCodes2[i]).getY();

                // A saved point past the right or bottom edge is pulled back by px60. For example,
                // maxX 1920 and a px60 of 60 give x 1860. Points taken from palette views are not
                // clamped.
                if (x7 > maxX) {
                    //最右面放不下
                    x7 = maxX - getResources().getDimensionPixelOffset(R.dimen.px60);
                }
                if (y7 > maxY) {
                    //最下面放不下
                    y7 = maxY - getResources().getDimensionPixelOffset(R.dimen.px60);
                }
                if (!keyNames2[i].contains(KEY_COMBINE_TAG)) {
                    //单键
                    int keyId = keyCodes2[i];
                    // A single key's bitmap is looked up under resolveKeyId of its code, not the
                    // raw code.
                    addOrUpdateDragView(keyCodes2[i], bitmapCache.get(resolveKeyId(keyCodes2[i])),
                            x7, y7, extractMultiIndex(keyNames2[i]));
                    setKeyVisible(keyId, true);
                }

                // A combined key's bitmap is built from its name and cached under its own code.
                // Names already in addedNames2 are skipped, and each drawn name is recorded in
                // extraKeyNames.
                if (keyNames2[i].contains(KEY_COMBINE_TAG) && !addedNames2.contains(keyNames2[i])) {
                    //组合键
                    bitmapCache.put(keyCodes2[i], BitmapUtils2.a(getContext(), keyNames2[i]));
                    addOrUpdateDragView(keyCodes2[i], bitmapCache.get(keyCodes2[i]),
                            x7, y7, extractMultiIndex(keyNames2[i]));
                    setKeyVisible(keyCodes2[i], true);
                    extraKeyNames.add(keyNames2[i]);
                }
            } else {
                //根据当前页的index选择一个对应的keyView
                View keyView = null;
                int code = resolveKeyId(keyCodes2[i]);
                // Index ranges pick the palette to anchor on: above 138 uses virtualImageViews, 65
                // to 138 uses keyViews, and 0 to 64 uses imageViews. These ranges depend on the
                // order of keyNames2/keyCodes2.
                if (i > 138) {
                    keyView = virtualImageViews.get(code);
                    Log.d("KeyAdapterView###", "i:" + i);
                } else if (i > 64) {
                    keyView = keyViews.get(code);
                } else {
                    keyView = imageViews.get(code);
                }
                if (keyView != null) {
                    if (!dirty) {
                        final View anchor = keyView;
                        final int index = i;
                        //首次布局时等按键视图完成测量后再取位置
                        keyView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int x8;
                                    int y8;
                                    // Indices 17 to 32 sit inside scrollView, so its offsets are
                                    // added. bottomLayout2's top counts only while tagContainer is
                                    // visible. Every other index is measured against arrowPanel
                                    // instead.
                                    if (index > 16 &&
                                            index < 33) {
                                        if (tagContainer.getVisibility() == VISIBLE) {
                                            // This converts the anchor's centre into drag-layer
                                            // coordinates by adding the offsets of each parent in
                                            // the chain. For example, anchor left 40 and width 80
                                            // give a centre x of 80 plus the parents' lefts.
                                            x8 = scrollView.getLeft() + keyContainer.getLeft() + comboContainer.getLeft() +
                                                    anchor.getLeft() + anchor.getWidth() / 2;
                                            y8 = bottomLayout2.getTop() + scrollView.getTop() + comboContainer.getTop() +
                                                    viewPager.getTop() + keyContainer.getTop() + anchor.getTop() + anchor.getHeight() / 2;
                                        } else {
                                            x8 = scrollView.getLeft() + keyContainer.getLeft() + comboContainer.getLeft() +
                                                    anchor.getLeft() + anchor.getWidth() / 2;
                                            y8 = scrollView.getTop() + comboContainer.getTop() +
                                                    viewPager.getTop() + keyContainer.getTop() + anchor.getTop() + anchor.getHeight() / 2;
                                        }
                                    } else {
                                        x8 = keyContainer.getLeft() + comboContainer.getLeft() +
                                                anchor.getLeft() + anchor.getWidth() / 2;
                                        y8 = arrowPanel.getTop() + comboContainer.getTop() +
                                                viewPager.getTop() + keyContainer.getTop() + anchor.getTop() + anchor.getHeight() / 2;
                                    }
                                    if (index > 138) {
                                        Log.d("KeyAdapterView###", "index:" + index);
                                    }
                                    addOrUpdateDragView(keyCodes2[index],
                                            bitmapCache.get(code), x8, y8, extractMultiIndex(keyNames2[index]));
                                    setKeyVisible(keyCodes2[index], false);
                                } catch (Exception e) {
                                    LogUtil.d("KeyAdapterView initViewVisibility err" + e);
                                }
                            }
                        });
                    } else {
                        int x8;
                        int y8;
                        View anchor = keyView;
                        int index = i;
                        // This is the same coordinate chain as the deferred branch above, and it
                        // must stay in step with it. Otherwise a key's resting point would shift
                        // after the first layout.
                        if (index > 16 &&
                                index < 33) {
                            if (tagContainer.getVisibility() == VISIBLE) {
                                x8 = scrollView.getLeft() + keyContainer.getLeft() + comboContainer.getLeft() +
                                        anchor.getLeft() + anchor.getWidth() / 2;
                                y8 = bottomLayout2.getTop() + scrollView.getTop() + comboContainer.getTop() +
                                        viewPager.getTop() + keyContainer.getTop() + anchor.getTop() + anchor.getHeight() / 2;
                            } else {
                                x8 = scrollView.getLeft() + keyContainer.getLeft() + comboContainer.getLeft() +
                                        anchor.getLeft() + anchor.getWidth() / 2;
                                y8 = scrollView.getTop() + comboContainer.getTop() +
                                        viewPager.getTop() + keyContainer.getTop() + anchor.getTop() + anchor.getHeight() / 2;
                            }
                        } else {
                            x8 = keyContainer.getLeft() + comboContainer.getLeft() +
                                    anchor.getLeft() + anchor.getWidth() / 2;
                            y8 = arrowPanel.getTop() + comboContainer.getTop() +
                                    viewPager.getTop() + keyContainer.getTop() + anchor.getTop() + anchor.getHeight() / 2;
                        }
                        if (index > 138) {
                            Log.d("KeyAdapterView###", "index:" + index);
                        }
                        addOrUpdateDragView(keyCodes2[index],
                                bitmapCache.get(code), x8, y8, extractMultiIndex(keyNames2[index]));
                        setKeyVisible(keyCodes2[index], false);
                    }
                }
            }
        }



        //复制按键
        for (Integer key : copyKeyIds) {
            if (positions.get(key) != null) {
                if (hasKeyCode(key - 2000)) {
                    //有这个按键
                    int x10 = (int) positions.get(key).getX();
                    int y10 = (int) positions.get(key).getY();
                    addOrUpdateDragView(key, bitmapCache.get(key - 2000), x10, y10, null);
                    setKeyVisible(key, true);
                    setDragViewRadius(getKeyName(key), key);
                }
            }
        }
        // From here on, layoutKeys places views synchronously instead of posting.
        dirty = true;
        keyContainer.setVisibility(GONE);
    }

    private void addOrUpdateDragView(int key, Bitmap bitmap, int x, int y, String indexName) {
        try {
            DragView dragView = dragViews.get(key);
            if (dragView == null) {
                dragView = createDragView(bitmap, key, indexName);
                dragViews.put(key, dragView);

                //设置初始位置
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Rockers are sized from their radius field and centred on (x, y). For example,
                // dataIndex 50 and yScale 1.5 give a width of 150, a radius of 75, and leftMargin
                // x - 75.
                if (key == 1009) {
                    layoutParams.width = layoutParams.height = (int) (2 * dataIndex * yScale);
                    int radius = layoutParams.height/2;
                    layoutParams.setMargins(x - radius, y - radius, x + radius, y + radius);
                    dragView.setOutViewVisibility(true);
                    dragView.setZoomEnable(true);
                    dragView.setLimitMode(2);
                    // Rockers go into bottomContainer and every other key goes into contentLayout,
                    // so the two groups stack in separate layers.
                    bottomContainer.addView(dragView, layoutParams);
                } else if (key == 1015) {
                    layoutParams.width = layoutParams.height = (int) (2 * defaultIndex * yScale);
                    int radius = layoutParams.height/2;
                    layoutParams.setMargins(x - radius, y - radius, x + radius, y + radius);
                    dragView.setZoomEnable(true);
                    dragView.setOutViewVisibility(true);
                    dragView.setLimitMode(2);
                    bottomContainer.addView(dragView, layoutParams);
                } else {
                    // On creation, the bitmap width sets both sides, so the view is square and
                    // centred on (x, y).
                    int width = bitmap.getWidth();
                    layoutParams.width = width;
                    layoutParams.height = width;
                    dragView.setLimitMode(2);
                    layoutParams.setMargins(x - width / 2, y - width / 2, x + width / 2, y + width / 2);
                    contentLayout.addView(dragView, layoutParams);
                }
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dragView.getLayoutParams();
                if (key == 1009) {
                    layoutParams.width = layoutParams.height = (int) (2 * dataIndex * yScale);
                    int radius = layoutParams.height/2;
                    layoutParams.setMargins(x - radius, y - radius, x + radius, y + radius);
                    dragView.setZoomEnable(true);
                    dragView.setLimitMode(2);
                } else if (key == 1015) {
                    layoutParams.width = layoutParams.height = (int) (2 * defaultIndex * yScale);
                    int radius = layoutParams.height/2;
                    layoutParams.setMargins(x - radius, y - radius, x + radius, y + radius);
                    dragView.setZoomEnable(true);
                    dragView.setLimitMode(2);
                } else {
                    // On update, a missing bitmap falls back to width 140 only for centring. For
                    // example, x 300 gives leftMargin 230. The existing size is kept.
                    int width;
                    if (bitmap == null) {
                        width = 140;
                    } else {
                        width = bitmap.getWidth();
                    }
                    dragView.setLimitMode(2);
                    layoutParams.leftMargin = x - width / 2;
                    layoutParams.topMargin = y - width / 2;
                }
                dragView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            LogUtil.d("KeyAdapterView addDrawView keys=" + key + ",e=" + e);
            e.printStackTrace();
        }
    }

    /**
     * This works on a fixed set of codes. Each code shows the index label "1" while
     * hasActiveMultiKey holds, and the label is cleared otherwise.
     */
    private void refreshKeyIndexes() {
        setKeyIndexVisibility(1001);
        setKeyIndexVisibility(1002);
        setKeyIndexVisibility(1003);
        setKeyIndexVisibility(1004);
        setKeyIndexVisibility(3006);
        setKeyIndexVisibility(4007);
        setKeyIndexVisibility(5018);
        setKeyIndexVisibility(6009);
    }

    private void setKeyIndexVisibility(int key) {
        // The view is looked up by resolveKeyId(key), but the multi-key check uses the raw key.
        DragView dragView = dragViews.get(resolveKeyId(key));
        if (dragView != null) {
            dragView.setKeyIndex(hasActiveMultiKey(key) ? "1" : null);
        }

    }

    /**
     * This is a cell in a slot grid, passed to SlotListener.onCellChanged.
     */
    private static class Point {
        private int column;
        private int index;

        public int getIndex() {
            return index;
        }

    }

    private static class KeyEntry {
        public int keyCode;
        public String label;
    }

    public interface Callback {
        void onComplete();
    }

    interface SlotListener {
        void onCellChanged(KeyAdapterView1.Point point, int cell);
    }

}
