package com.dortabex.center.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.adapter.KeyViewCallback;
import com.dortabex.center.ui.adapter.TemplateManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.KeyTypeUtils;
import com.dortabex.center.utils.LogUtil;
import com.dortabex.center.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyAdapterView1 extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, KeyViewCallback, DirectionDragView.DirectionDragListener, DragView.OnDragListener {
    public SparseArray<View> keyViews;
    public SparseArray<ImageView> imageViews;
    public SparseArray<VirtualImageView> virtualImageViews;
    public SparseArray<DragView> dragViews;

    private DragAutoTextView.ViewDragListener dragListener;
    private List<String> addOptions;
    private float xScale;
    private float yScale;
    public boolean dirty2;
    private int alpha;
    public int currentIndex;
    public InterceptFrameLayout mCopyPopContainer;

    private List<Integer> mCopyKeyIds;
    private String packName;
    private Map<String, Object> mExtraParams;
    /**
     * These are parallel arrays: keyNames2[i] is the name for key code keyCodes2[i], and
     * indexOfTag returns an index into them.
     */
    private int[] keyCodes2;
    private String[] keyNames2;
    /**
     * Holds centre positions from the last save, keyed by key code. Values can be null.
     */
    private Map<Integer, KeyMappingData.Position> mPositions2;

    private InjectKeyManager mInjectKeyManager;
    private TemplateManager adapter;

    private int deviceType;

    private ImageView ivBorderRelease;
    private Map<Integer, Bitmap> cachaBitmapMap;

    /**
     * Static, so it is shared by every instance.
     */
    public static boolean enabled = true;

    private DirectionDragView mDirectionTop;
    private DirectionDragView mDirectionBottom;
    private DirectionDragView mDirectionLeft;
    private DirectionDragView mDirectionRight;
    private DirectionDragView mDirectionTopRight;
    private DirectionDragView mDirectionBottomRight;
    private DirectionDragView mDirectionLeftRight;
    private DirectionDragView mDirectionRightRight;

    interface SlotListener {
        void onCellChanged(Point point, int keyCode);
    }

    private static class Point {

        private int column;
        private int index;

        public int getIndex() {
            return index;
        }
    }

    private static class KeyInfo {
        public int code;
        public String name;
    }

    public interface OnActionListener {
        void onAction();
    }

    private DragView createDragView(Bitmap bitmap, int keyId, String keyIndex) {
        DragView dragView;
        String keyName = null;
        int i = indexOfTag(keyId);
        if (i == -1) {
            // A key id with no entry of its own is read as a copy whose source id is 2000 lower,
            // so a copy of key 1009 has id 3009. Its name is the source name plus "copy". Ids
            // passed here must resolve one way or the other.
            int j = indexOfTag(keyId - 2 * 1000);
            keyName = keyNames2[j] + "copy";
        } else {
            keyName = keyNames2[i];
        }
        dragView = new DragView(getContext(), keyId);
        dragView.setDragViewBitmap(bitmap);
        dragView.setKeyName(keyName);
        dragView.setKeyIndex(keyIndex);
        dragView.setTag(keyId);
        dragView.setOnLongClickListener(this);
        dragView.setOnDropListener(this);
        return dragView;
    }

    /**
     * 创建快捷切换虚拟按键
     */
    private FpsVirtualSwitchView createFpsSwitchView(KeyMappingData.FpsSwitchKey[] keysValues, int tag, final String index2Name) {
        //快捷切换虚拟按键组
        FpsVirtualSwitchView fpsSwitchView = new FpsVirtualSwitchView(getContext());
        // keysValues must hold at least one key, because the first key's name becomes the initial
        // label.
        int fpsKeycode = keyIdOf(index2Name);
        fpsSwitchView.setOnDragListener(dragListener);
        fpsSwitchView.setTag(tag);
        fpsSwitchView.setKeycode(fpsKeycode);
        fpsSwitchView.setFpsSwitchKeys(keysValues);
        fpsSwitchView.setTextAutoLayout(keysValues[0].getName());
        fpsSwitchView.setGravity(Gravity.CENTER);
        // The unit is PX because getDimensionPixelSize already returns pixels; sp would scale the
        // value a second time.
        fpsSwitchView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px36));
        return fpsSwitchView;
    }

    public Bitmap loadScaledBitmap(int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);

        options.inSampleSize = calculateInSampleSize(options, getResources().getDimensionPixelSize(R.dimen.px120), getResources().getDimensionPixelSize(R.dimen.px120));
        options.inJustDecodeBounds = false;
        // RGB_565 takes two bytes per pixel instead of four and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);

        return bitmap;
    }


    /**
     * Uses the same two-pass decode as loadScaledBitmap, then stores the result under key,
     * replacing any bitmap already cached for it.
     */
    public Bitmap loadAndCacheBitmap(int resId, int key) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);

        options.inSampleSize = calculateInSampleSize(options, getResources().getDimensionPixelSize(R.dimen.px120), getResources().getDimensionPixelSize(R.dimen.px120));
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);

        cachaBitmapMap.put(key, bitmap);
        return bitmap;
    }


    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // With a zero target the doubling loop below would never stop, so it falls back to no
        // subsampling.
        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Keeps doubling while both halved sides still reach the target, so the result is a power
        // of two that leaves each side at or above the target. Example: a 500x500 source with a
        // 120x120 target has halves of 250. 250/1 and 250/2=125 pass, but 250/4=62 fails, giving 4
        // and a 125x125 bitmap. Images already within the target stay at 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    public void saveTemplate(String inputTemplateName) {
        String templateName;
        // dirty2 is set as soon as a save starts, before any later step can fail.
        dirty2 = true;
        KeyMappingData gameMapping = getCustomMapping();
        // The mapping's scale takes yScale only.
        gameMapping.setScale(yScale);
        String joystickTemplateName = ResUtil.getString(R.string.my_key) + 1;
        if (TextUtils.isEmpty(inputTemplateName))//用户新建或者没修改
        {
            // Picks the first free default name. With the my_key string plus 1 and plus 2 already
            // in addOptions, the new template ends in 3. The name joins addOptions only after the
            // save below.
            int i = 1;
            while (addOptions.contains(joystickTemplateName)) {
                i++;
                joystickTemplateName = ResUtil.getString(R.string.my_key) + i;//如果重复则+1
            }
            templateName = joystickTemplateName;
        } else {
            templateName = inputTemplateName;
        }

        // Saving under an existing name rewrites that template from scratch rather than merging
        // into it.
        KeyMappingData.KeyTemplate template = getOrCreateTemplate(gameMapping, templateName);
        applyTemplateSettings(template);
        // keyCodes2 and keyNames2 are walked with one index, so both arrays must stay the same
        // length and in the same order. Keys without a drag view are skipped and leave mPositions2
        // untouched.
        for (int i = 0; i < keyCodes2.length; i++) {
            DragView dragView = dragViews.get(keyCodes2[i]);
            if (dragView != null) {
                KeyMappingData.Position position = null;
                // Only visible drag views write a position into the template. The centre is left +
                // width/2, so left 300 and width 120 give x 360.
                if (dragView.getVisibility() == VISIBLE) {
                    position = new KeyMappingData.Position(dragView.getLeft() + dragView.getWidth() / 2, dragView.getTop() + dragView.getHeight() / 2);
                    LogUtil.log("save1 x=", position.getX() + "");
                    LogUtil.log("save1 y=", position.getY() + "");
                    saveKeyPosition(keyNames2[i], template, position);
                } else {
                    // A hidden stick is still saved when it is in mode 6, where it is placed by
                    // separate direction views. mPositions2 still gets null for it.
                    if (keyCodes2[i] == 1009 || keyCodes2[i] == 1015) {
                        KeyMappingData.Rocker rocker1 = (KeyMappingData.Rocker) mExtraParams.get(keyNames2[i]);
                        if (rocker1 != null && rocker1.getRockerMode() == 6) {
                            KeyMappingData.Position rockerPosition = new KeyMappingData.Position(dragView.getLeft() + dragView.getWidth() / 2, dragView.getTop() + dragView.getHeight() / 2);
                            LogUtil.log("save2 x=", rockerPosition.getX() + "");
                            LogUtil.log("save2 y=", rockerPosition.getY() + "");
                            saveKeyPosition(keyNames2[i], template, rockerPosition);
                        }
                    } else {
                        try {
                            // Other hidden keys are located through their image in the key list,
                            // giving the image's centre offset by its grandparent item. That
                            // position only reaches mPositions2, never the template, and stays
                            // null if any lookup fails.
                            View keyImageView = imageViews.get(resolveKeyId(keyCodes2[i]));
                            if (keyImageView == null) keyImageView = keyViews.get(keyCodes2[i]);
                            if (keyImageView == null)
                                keyImageView = virtualImageViews.get(keyCodes2[i]);
                            View keyItem = (View) keyImageView.getParent().getParent();
                            position = new KeyMappingData.Position(keyItem.getLeft() + keyImageView.getLeft() + keyImageView.getWidth() / 2, keyItem.getTop() + keyImageView.getTop() + keyImageView.getHeight() / 2);
                            LogUtil.log("save3 x=", position.getX() + "");
                            LogUtil.log("save3 y=", position.getY() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Null is stored for keys whose position was not taken.
                mPositions2.put(keyCodes2[i], position);
            }

        }

        // For device type 3 the converted template is the one applied and stored as last template
        // below.
        if (deviceType == 3) {
            template = ResUtil.convertTemplate(template);
        }

        mInjectKeyManager.applyTemplate(template);

        // Each device type keeps its own in-memory maps and files: 4 uses the virtual set, 2 the
        // single set, anything else the default set. The static maps are updated before being
        // written, so the files match memory.
        if (deviceType == 4) {
            InjectKeyManager.virtualCustomMappings.put(packName, gameMapping);
            InjectKeyManager.virtualLastTemplates.put(packName, template);
            mInjectKeyManager.saveToFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
            mInjectKeyManager.saveToFile(InjectKeyManager.virtualLastTemplates, "/virtual_inject_key_last.txt");
        } else if (deviceType == 2) {
            InjectKeyManager.singleCustomMappings.put(packName, gameMapping);
            InjectKeyManager.singleLastTemplates.put(packName, template);
            mInjectKeyManager.saveToFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
            mInjectKeyManager.saveToFile(InjectKeyManager.singleLastTemplates, "/single_inject_key_last.txt");
        } else {
            InjectKeyManager.customMappings.put(packName, gameMapping);
            InjectKeyManager.lastTemplates.put(packName, template);
            mInjectKeyManager.saveToFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);
            mInjectKeyManager.saveToFile(InjectKeyManager.lastTemplates, InjectKeyManager.lastFilePath);
        }
        syncTemplate(true);
        if (TextUtils.isEmpty(inputTemplateName))//用户新建或者没修改
        {
            addOptions.add(templateName);
            showErrorTip(ResUtil.getString(R.string.saved) + templateName + "]");
        } else {
            showErrorTip("[" + inputTemplateName + "]," + ResUtil.getString(R.string.modify_success));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Every saved template records the current button display index and alpha.
     */
    private void applyTemplateSettings(KeyMappingData.KeyTemplate template) {
        template.setIsShowKeyBtn(currentIndex);
        template.setAlph(alpha);
    }

    /**
     * Virtual keys match on the full name. Other keys match on stripMultiSuffix(keyName), so
     * several entries sharing a base name land on one NormalKey, each adding its own
     * MultiFunctionKey. Returns null when the template is null or nothing matches.
     */
    private KeyMappingData.NormalKey findNormalKey(KeyMappingData.KeyTemplate template2, String keyName) {

        if (template2 != null) {
            if (KeyTypeUtils.isVirtualKey(keyName)) {
                List<KeyMappingData.NormalKey> list = template2.getVirtualKeyList();
                if (list != null) {
                    for (KeyMappingData.NormalKey key : list) {
                        if (key.getKeyName().equals(keyName)) {
                            return key;
                        }
                    }
                }
            } else {
                String s1 = stripMultiSuffix(keyName);

                List<KeyMappingData.NormalKey> list = template2.getNormalKeyList();
                if (list != null) {
                    for (KeyMappingData.NormalKey key : list) {
                        if (key != null) {
                            String s = key.getKeyName();
                            if (s.equals(s1)) {
                                return key;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the template stored under templateName with its normal, rocker and virtual lists
     * emptied, so saving re-adds every key instead of piling duplicates onto old entries. If none
     * exists, creates one with empty lists and appends it to mapping. Either way the current
     * scales are set on it. An existing template must already hold all three lists.
     */
    private KeyMappingData.KeyTemplate getOrCreateTemplate(KeyMappingData mapping, String templateName) {
        KeyMappingData.KeyTemplate keyTemplate = null;
        List<KeyMappingData.JoystickTemplate> templateList = mapping.getJoystickTemplateList();
        for (KeyMappingData.JoystickTemplate j : templateList) {
            String name = j.getTemplateName();
            if (templateName.equals(name)) {
                keyTemplate = j.getKeyTemplate();
                break;
            }
        }
        if (keyTemplate == null) {
            keyTemplate = new KeyMappingData.KeyTemplate();
            ArrayList<KeyMappingData.NormalKey> normalKeyList = new ArrayList<>();
            ArrayList<KeyMappingData.Rocker> rockerList = new ArrayList<>();
            ArrayList<KeyMappingData.NormalKey> virtualKeyList = new ArrayList<>();
            keyTemplate.setNormalKeyList(normalKeyList);
            keyTemplate.setRockerList(rockerList);
            keyTemplate.setVirtualKeyList(virtualKeyList);

            KeyMappingData.JoystickTemplate joystickTemplate = new KeyMappingData.JoystickTemplate();
            joystickTemplate.setTemplateName(templateName);
            joystickTemplate.setKeyTemplate(keyTemplate);
            templateList.add(joystickTemplate);
        } else {
            keyTemplate.getNormalKeyList().clear();
            keyTemplate.getRockerList().clear();
            keyTemplate.getVirtualKeyList().clear();
        }
        keyTemplate.setxScale(xScale);
        keyTemplate.setyScale(yScale);
        return keyTemplate;
    }

    /**
     * Returns the saved custom mapping for packName from the store matching deviceType. Without
     * one, builds a fresh mapping with an empty template list, copying game name and id from the
     * default mapping when there is one. The new mapping is not stored until saveTemplate puts it
     * in.
     */
    private KeyMappingData getCustomMapping() {
        KeyMappingData customMapping = null;
        if (deviceType == 4) {
            InjectKeyManager.getInstance();
            if (InjectKeyManager.virtualCustomMappings != null) {
                InjectKeyManager.getInstance();
                customMapping = InjectKeyManager.virtualCustomMappings.get(packName);
            } else {
                customMapping = null;
            }
        } else if (deviceType == 2) {
            InjectKeyManager.getInstance();
            if (InjectKeyManager.singleCustomMappings != null) {
                InjectKeyManager.getInstance();
                customMapping = InjectKeyManager.singleCustomMappings.get(packName);
            } else {
                customMapping = null;
            }
        } else {
            InjectKeyManager.getInstance();
            if (InjectKeyManager.customMappings != null) {
                InjectKeyManager.getInstance();
                customMapping = InjectKeyManager.customMappings.get(packName);
            } else {
                customMapping = null;
            }
        }

        if (customMapping == null) {
            customMapping = new KeyMappingData();
            customMapping.setPackName(packName);
            customMapping.setJoystickTemplateList(new ArrayList<>());
            if (deviceType == 4) {
                if (InjectKeyManager.virtualDefaultMappings != null) {
                    KeyMappingData m = InjectKeyManager.virtualDefaultMappings.get(packName);
                    if (m != null) {
                        customMapping.setGameName(m.getGameName());
                        customMapping.setGameId(m.getGameId());
                    }
                }
            } else if (deviceType == 2) {
                if (InjectKeyManager.singleDefaultMappings != null) {
                    KeyMappingData m = InjectKeyManager.singleDefaultMappings.get(packName);
                    if (m != null) {
                        customMapping.setGameName(m.getGameName());
                        customMapping.setGameId(m.getGameId());
                    }
                }
            } else {
                if (InjectKeyManager.defaultMappings != null) {
                    KeyMappingData m = InjectKeyManager.defaultMappings.get(packName);
                    if (m != null) {
                        customMapping.setGameName(m.getGameName());
                        customMapping.setGameId(m.getGameId());
                    }
                }
            }
        }
        return customMapping;
    }


    /**
     * Appends one entry for keyName to template2: sticks go to the rocker list, and everything
     * else becomes a MultiFunctionKey under a NormalKey. Settings come from the entry in
     * mExtraParams under the same name, and only the position is new.
     */
    private void saveKeyPosition(String keyName, KeyMappingData.KeyTemplate template2, KeyMappingData.Position position) {
        if ("ROCKET_L".equals(keyName) || "ROCKET_R".equals(keyName)) {
            KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
            KeyMappingData.Rocker oldKey = (KeyMappingData.Rocker) mExtraParams.get(keyName);
            int mode = 0;
            int size = 0;
            if (oldKey != null) {
                mode = oldKey.getRockerMode();
                size = oldKey.getRockerSize();
                int screenRange = oldKey.getScreenRange();
                int resilience = oldKey.getResilience();
                int sensitivity = oldKey.getSensitivity();
                int orientation = oldKey.getOrientation();
                int composite = oldKey.getComposite();

                rocker.setBorderRelease(oldKey.getBorderRelease());
                rocker.setShowKeyBtn(oldKey.isShowKeyBtn());
                rocker.setComposite(composite);
                rocker.setOrientation(orientation);
                rocker.setSensitivity(sensitivity);
                rocker.setResilience(resilience);
                rocker.setScreenRange(screenRange);
                rocker.setTime(oldKey.getTime());
                rocker.setSwitchKey(oldKey.getSwitchKey());             //切换键
                rocker.setSecondSens(oldKey.getSecondSens());           //二段加速灵敏度
                rocker.setSecondTime(oldKey.getSecondTime());           //二段加速时间
                // In mode 6 each visible direction view overwrites the matching side of the stored
                // separation object, while hidden ones keep the value already there. The left
                // stick uses the plain views and the right stick the views ending in Right. Mode 6
                // entries must carry a separation object.
                if (mode == 6) {
                    KeyMappingData.RockerSeparationDirection rockerSeparationDirection = oldKey.getRockerSeparationDirection();
                    if ("ROCKET_L".equals(keyName)) {

                        if (mDirectionTop.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionTop.getLeft() + mDirectionTop.getWidth() / 2);
                            separationPos.setY(mDirectionTop.getTop() + mDirectionTop.getHeight() / 2);
                            rockerSeparationDirection.setTop(separationPos);
                        }
                        if (mDirectionBottom.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionBottom.getLeft() + mDirectionBottom.getWidth() / 2);
                            separationPos.setY(mDirectionBottom.getTop() + mDirectionBottom.getHeight() / 2);
                            rockerSeparationDirection.setBottom(separationPos);
                        }
                        if (mDirectionLeft.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionLeft.getLeft() + mDirectionLeft.getWidth() / 2);
                            separationPos.setY(mDirectionLeft.getTop() + mDirectionLeft.getHeight() / 2);
                            rockerSeparationDirection.setLeft(separationPos);
                        }
                        if (mDirectionRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionRight.getLeft() + mDirectionRight.getWidth() / 2);
                            separationPos.setY(mDirectionRight.getTop() + mDirectionRight.getHeight() / 2);
                            rockerSeparationDirection.setRight(separationPos);
                        }
                    } else {
                        if (mDirectionTopRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionTopRight.getLeft() + mDirectionTopRight.getWidth() / 2);
                            separationPos.setY(mDirectionTopRight.getTop() + mDirectionTopRight.getHeight() / 2);
                            rockerSeparationDirection.setTop(separationPos);
                        }
                        if (mDirectionBottomRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionBottomRight.getLeft() + mDirectionBottomRight.getWidth() / 2);
                            separationPos.setY(mDirectionBottomRight.getTop() + mDirectionBottomRight.getHeight() / 2);
                            rockerSeparationDirection.setBottom(separationPos);
                        }
                        if (mDirectionLeftRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionLeftRight.getLeft() + mDirectionLeftRight.getWidth() / 2);
                            separationPos.setY(mDirectionLeftRight.getTop() + mDirectionLeftRight.getHeight() / 2);
                            rockerSeparationDirection.setLeft(separationPos);
                        }
                        if (mDirectionRightRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position separationPos = new KeyMappingData.Position();
                            separationPos.setX(mDirectionRightRight.getLeft() + mDirectionRightRight.getWidth() / 2);
                            separationPos.setY(mDirectionRightRight.getTop() + mDirectionRightRight.getHeight() / 2);
                            rockerSeparationDirection.setRight(separationPos);
                        }
                    }
                    rocker.setRockerSeparationDirection(rockerSeparationDirection);

                }
            }
            // Mode 0 means there is no stored stick or no mode set. It becomes mode 3 with
            // orientation 1 and a size of at least 100, so a stored size of 80 is saved as 100.
            if (mode == 0) {
                rocker.setRockerMode(3);
                if (size >= 100) {
                    rocker.setRockerSize(size);
                }else{
                    rocker.setRockerSize(100);
                }
                rocker.setOrientation(1);
            } else {
                rocker.setRockerMode(mode);
                rocker.setRockerSize(size);
            }
            rocker.setRockerType(keyName);
            rocker.setPosition(position);
            template2.getRockerList().add(rocker);
        } else {
            KeyMappingData.NormalKey key = findNormalKey(template2, keyName);
            if (key == null) {
                key = new KeyMappingData.NormalKey();
                key.setKeyName(stripMultiSuffix(keyName));
                // A virtual key is attached only when the template has a virtual list. Otherwise
                // the new key still gets its entry below but is not part of the template.
                if (KeyTypeUtils.isVirtualKey(keyName)) {
                    if (template2.getVirtualKeyList() != null) {
                        template2.getVirtualKeyList().add(key);
                    }
                } else {
                    template2.getNormalKeyList().add(key);
                }
            }
            int mode = 0;
            int multiClickTime = 0;


            KeyMappingData.MultiFunctionKey oldKey = (KeyMappingData.MultiFunctionKey) mExtraParams.get(keyName);
            KeyMappingData.MultiFunctionKey multiFunctionKeyData = new KeyMappingData.MultiFunctionKey();
            if (oldKey != null) {
                mode = oldKey.getKeyMode();
                multiClickTime = oldKey.getSeriesClickTimes();


                multiFunctionKeyData.setShowKeyBtn(oldKey.isShowKeyBtn());
                multiFunctionKeyData.setSeriesClickMode(oldKey.getSeriesClickMode());
                multiFunctionKeyData.setRelateProp(oldKey.getRelateProp());
                multiFunctionKeyData.setDirectionKey(oldKey.getDirectionKey()); //方向键
                multiFunctionKeyData.setSlideScreenProp(oldKey.getSlideScreenProp());   //是否是滑屏属性
                multiFunctionKeyData.setGestureProp(oldKey.getGestureProp());       //是否是字母宏属性
                multiFunctionKeyData.setGestureMode(oldKey.getGestureMode());       //字母宏模式
                multiFunctionKeyData.setGestureCount(oldKey.getGestureCount());     //字母宏连击次数
                multiFunctionKeyData.setCycleInterval(oldKey.getCycleInterval());   //循环连击时间间隔
                multiFunctionKeyData.setRangeClickProp(oldKey.getRangeClickProp()); //是否是区间连点属性
                multiFunctionKeyData.setFpsShoot(oldKey.getFpsShoot());

                // Each copy id needs a drag view and a CopyNormalKey in mExtraParams under its
                // name. Only the first matching copy is recorded, with its current centre.
                if (mCopyKeyIds != null && mCopyKeyIds.size() > 0) {
                    // the copy's name is the source key's name plus a 4-character suffix
                    for (Integer copyKey : mCopyKeyIds) {
                        String sourceKeyName = getKeyName(copyKey);
                        // Strips the four-character suffix so the copy is matched back to the key
                        // it was copied from. Every copy id must therefore resolve to a name of at
                        // least four characters.
                        String copyKeyOriginName = sourceKeyName.substring(0, sourceKeyName.length() - 4);
                        if (copyKeyOriginName.equals(keyName)) {
                            multiFunctionKeyData.setCopy(1);
                            KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) mExtraParams.get(sourceKeyName);
                            DragView pos = dragViews.get(copyKey);
                            copyNormalKey.setPosition(new KeyMappingData.Position(pos.getLeft() + pos.getWidth() / 2, pos.getTop() + pos.getHeight() / 2));
                            multiFunctionKeyData.setCopyNormalKey(copyNormalKey);
                            break;
                        }
                    }
                }

                if (KeyTypeUtils.isVirtualKey(keyName)) {
                    multiFunctionKeyData.setMappingPos(oldKey.getMappingPos());
                    multiFunctionKeyData.setVirtualSize(oldKey.getVirtualSize());       //虚拟按键的尺寸
                }
            }
            // Mode 0 falls back to mode 1 with no series clicks. Other modes also carry over the
            // long-click time and separate flag from the stored entry.
            if (mode == 0) {
                multiFunctionKeyData.setKeyMode(1);
                multiFunctionKeyData.setSeriesClickTimes(0);
            } else {
                multiFunctionKeyData.setKeyMode(mode);
                multiFunctionKeyData.setLongClickTime(oldKey.getLongClickTime());
                multiFunctionKeyData.setSeparate(oldKey.getSeparate());
                multiFunctionKeyData.setSeriesClickTimes(multiClickTime);
            }
            multiFunctionKeyData.setKeyName(keyName);
            multiFunctionKeyData.setPosition(position);
            if (key.getMultiFunctionKeyList() == null) {
                key.setMultiFunctionKeyList(new ArrayList<>());
            }
            key.getMultiFunctionKeyList().add(multiFunctionKeyData);
        }
    }
}
