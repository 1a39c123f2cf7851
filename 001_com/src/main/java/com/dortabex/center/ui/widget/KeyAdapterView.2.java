package com.dortabex.center.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.PrefStore;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.InjectManager;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.IdUtils;
import com.dortabex.center.utils.KeyBitmapUtil;
import com.dortabex.center.utils.KeyNameUtils;
import com.dortabex.center.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener {

    private RelativeLayout centerLayout;
    public static Map<Integer, String> keyNames = new HashMap<>();

    private InterceptFrameLayout leftFrame;
    private InterceptFrameLayout rightFrame;
    private InterceptRelativeLayout relativeLayout;
    public InterceptFrameLayout overlayLayout;

    public ImageView keyImage;
    public ImageView iconImage;
    public ImageView badgeImage;
    public ImageView indicatorImage;
    public ImageView arrowImage;
    public ImageView previewImage;
    public ImageView markerImage;
    private ProgressBar progressBar;
    private TextView labelText;
    private NoScrollViewPager viewPager;

    private int mode; //device mode, default is 1

    public static boolean enableFlag = true; //default is true

    private DirectionDragView rightRockerRight, leftRockerUp, leftRockerDown, leftRockerLeft, leftRockerRight, rightRockerUp,
            buttonBView, rightRockerLeft;
    private InterceptLinearLayout interceptLinear;
    private LinearLayout listLayout;
    private LinearLayout bottomLayout;
    private TagLayout tagContainer;

    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();
    private Map<String, Object> keyDataMap = new HashMap<>();

    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public SparseArray<View> views = new SparseArray<>();
    public SparseArray<DragView> dragViews = new SparseArray<>();

    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();

    private List<String> keyComboList = new ArrayList<>();
    private List<String> addedKeyNames = new ArrayList<>();
    private List<TeamView> teamViews = new ArrayList<>();


    private Map<String, Integer> comboCodeMap = new HashMap<>();
    public boolean autoRepeat = true;
    private boolean autoSwitch = true;
    private boolean firstLoad = true;

    private String currentTemplateKey;

    private List<KeyEntry> comboEntries = new ArrayList<>();

    private WindowManager windowManager;
    private ComboDispatcher activeTask;

    private Context context;
    private InjectKeyManager injectManager;

    private int lastClickedCode = -1;
    private List<KeyInfo> keyEntries = new ArrayList<>();

    private static class KeyInfo {
        public int index;
        public String label;
        public int count;

        public KeyInfo(int index, String label, int count) {
            this.index = index;
            this.label = label;
            this.count = count;
        }
    }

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

    interface SlotCallback {
        void onSlotChanged(KeyBinding event, int slot);
    }

    private static class KeyEntry {
        public int keyCode;
        public String name;
        public int iconRes;
        public int action;

        public KeyEntry(int keyCode, String name, int iconRes, int action) {
            this.keyCode = keyCode;
            this.name = name;
            this.iconRes = iconRes;
            this.action = action;
        }
    }

    public interface OnActionListener {
        void onAction();
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    public KeyAdapterView(Context context, AttributeSet attrs, int defaultStyle, String tableName) {
        super(context, attrs, defaultStyle);

        // Mode must be known first: initKeyBindings, the guide and loadTeamViews all branch on it.
        // initViews must run before showFirstEnterGuide and loadTeamViews, which use the layouts
        // it creates.
        detectDeviceType();
        keyDataMap.clear();

        currentTemplateKey = tableName;

        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        injectManager = InjectKeyManager.getInstance();
        updateScreenSize();

        initSupportedKeys();
        initKeyBindings();
        initViews();
        addButtonImages();
        initLayouts();
        loadTemplateTabs();

        showFirstEnterGuide();

        loadTeamViews();

        // Falls back to initDirectionViews only when any of the eight direction views was not
        // created by the steps above.
        if (isNullView(leftRockerUp) || isNullView(leftRockerDown) || isNullView(leftRockerLeft) || isNullView(leftRockerRight) ||
                isNullView(rightRockerUp) || isNullView(buttonBView) || isNullView(rightRockerLeft) || isNullView(rightRockerRight)) {
            initDirectionViews();

        }
        firstLoad = false;
    }

    public KeyAdapterView(Context context, String tableName) {
        this(context, null, tableName);
    }

    public KeyAdapterView(Context context, AttributeSet attrs, String tableName) {
        this(context, attrs, 0, tableName);
    }

    private void initSupportedKeys() {

        KeyEntry keyL1 = new KeyEntry(3006, "KEY_L1", R.mipmap.key_lb, 0x1000);
        KeyEntry keyL2 = new KeyEntry(4007, "KEY_L2", R.mipmap.key_lt, 0x2000);
        KeyEntry keyThumbL = new KeyEntry(1012, "KEY_THUMB_L", R.mipmap.key_ls, 0x4000);

        KeyEntry keyR1 = new KeyEntry(5018, "KEY_R1", R.mipmap.key_rb, 0x0100);
        KeyEntry keyR2 = new KeyEntry(6009, "KEY_R2", R.mipmap.key_rt, 0x0200);
        KeyEntry keyThumbR = new KeyEntry(1013, "KEY_THUMB_R", R.mipmap.key_rs, 0x0400);

        KeyEntry keyA = new KeyEntry(1001, "KEY_A", R.mipmap.key_a, 0x0001);
        KeyEntry keyB = new KeyEntry(1002, "KEY_B", R.mipmap.key_b, 0x0002);
        KeyEntry keyX = new KeyEntry(1003, "KEY_X", R.mipmap.key_x, 0x0004);
        KeyEntry keyY = new KeyEntry(1004, "KEY_Y", R.mipmap.key_y, 0x0008);

        KeyEntry keyC = new KeyEntry(1020, "KEY_C", R.mipmap.key_c, 0x80000);
        KeyEntry keyD = new KeyEntry(1021, "KEY_D", R.mipmap.key_d, 0x200000);
        KeyEntry keyZ = new KeyEntry(1022, "KEY_Z", R.mipmap.key_z, 0x100000);
        KeyEntry keyAttack = new KeyEntry(1023, "KEY_ATTACK", R.mipmap.key_attack, 0x400000);


        KeyEntry keyUp = new KeyEntry(1005, "KEY_UP", R.mipmap.key_drap_up, 0x0010);
        KeyEntry keyDown = new KeyEntry(1007, "KEY_DOWN", R.mipmap.key_drap_down, 0x0020);
        KeyEntry keyLeft = new KeyEntry(1026, "KEY_LEFT", R.mipmap.key_drap_left, 0x0040);
        KeyEntry keyRight = new KeyEntry(1008, "KEY_RIGHT", R.mipmap.key_drap_right, 0x0080);

        KeyEntry keySelect = new KeyEntry(1014, "KEY_SELECT", R.mipmap.key_back, 0x20000);

        KeyEntry rockerLeft = new KeyEntry(1009, "ROCKET_L", R.mipmap.key_rocker_l, 0x8000);
        KeyEntry rockerRight = new KeyEntry(1015, "ROCKET_R", R.mipmap.key_rocker_r, 0x0800);

        final KeyEntry[] keyList = {
                keyA, keyB, keyX, keyY, keyC, keyD, keyZ, keyAttack, keyL1, keyL2, keyThumbL, keyR1, keyR2, keyThumbR, keyUp, keyDown, keyLeft, keyRight, keySelect, rockerLeft, rockerRight
        };
        int supportKeys = DeviceInfo.supportKeys;
        // With no support mask, comboEntries stays empty, so isKeyAvailable rejects every
        // non-empty name and hasSupportedKey rejects every named code.
        if (supportKeys == 0) {
            LogUtils.d("There is no set support keyss");
        } else {
            for (int i = 0; i < keyList.length; i++) {
                // An entry is kept only when every bit of its action mask is set in supportKeys.
                // For example, 0x0003 keeps KEY_A (0x0001) and KEY_B (0x0002) but not KEY_X
                // (0x0004).
                if ((keyList[i].action & supportKeys) == keyList[i].action) {
                    comboEntries.add(keyList[i]);
                }
            }
            if (DeviceUtils.hidesRightRocker()) {
                comboEntries.remove(rockerRight);
            }
        }

        keyEntries.clear();
        for (int i = 0; i < 10; i++) {
            // Takes the last ten entries of keyArray and their names; with 25 entries, i = 0..9
            // reads indices 15..24. keyArray needs at least ten entries, and keyNameArray is
            // indexed by keyArray's length, so the two arrays must be the same length.
            KeyInfo info = new KeyInfo(keyArray[keyArray.length + i - 10], keyNameArray[keyArray.length + i - 10], IdUtils.getId("v" + (i + 1)));
            keyEntries.add(info);
        }
    }

    private boolean isKeyAvailable(String name) {

        if (KeyNameUtils.isEmpty(name)) {
            // An empty name is accepted outright except in mode 3. There it falls through to the
            // name lookup below.
            if (mode != 3) {
                return true;
            }
        }

        String key1 = "";
        String key2 = null;

        if (name.contains("GROUP_")) {
            // Assumes the name starts with "GROUP_" (6 characters) and has at least one more
            // underscore. For example, "GROUP_A_B" gives KEY_A and KEY_B.
            String realName = name.substring(6);
            String[] split = realName.split("_");
            key1 = "KEY_" + split[0];
            key2 = "KEY_" + split[1];
        } else if (name.contains("+")) {


            // Short trigger names are rewritten to the KEY_ names used in comboEntries before
            // splitting. For example, "LB+A" becomes "L1+A", which gives KEY_L1 and KEY_A. The
            // name must contain a '+' with text on both sides.
            if (name.contains("LB")) {
                name = name.replace("LB", "L1");
            }
            if (name.contains("LT")) {
                name = name.replace("LT", "L2");
            }
            if (name.contains("LS")) {
                name = name.replace("LS", "THUMB_L");
            }

            if (name.contains("RB")) {
                name = name.replace("RB", "R1");
            }
            if (name.contains("RT")) {
                name = name.replace("RT", "R2");
            }
            if (name.contains("RS")) {
                name = name.replace("RS", "THUMB_R");
            }

            String[] split = name.split("\\+");
            key1 = "KEY_" + split[0];
            key2 = "KEY_" + split[1];

        } else {
            key1 = stripMultiSuffix(name);
        }

        boolean b = false;
        for (KeyEntry entry : comboEntries) {
            if (entry.name.equals(key1)) {
                b = true;
                break;
            }
        }

        if (!b) {
            return false;
        }
        // For a two-key name, both halves must be supported keys. Otherwise only the first one is
        // checked.
        if (key2 != null) {
            for (KeyEntry entry : comboEntries) {
                if (entry.name.equals(key2)) {
                    return true;
                }
            }
            return false;

        } else {
            return true;
        }
    }

    public boolean hasSupportedKey(int key) {
        String name = findKeyName(key);
        // Codes with no known name count as supported. Named codes must match a keyCode in
        // comboEntries.
        if (KeyNameUtils.isEmpty(name)) {
            return true;
        }
        boolean b = false;
        for (KeyEntry entry : comboEntries) {
            if (entry.keyCode == key) {
                b = true;
                break;
            }
        }
        return b;
    }

    private void initKeyBindings() {

        // Arguments are row, column (the KeyEntry code) and span (the same mask as the KeyEntry
        // action). extras starts with the key's own code, followed by four further codes that
        // findKeyView cycles through.
        KeyBinding keyL1 = new KeyBinding(102, 3006, 0x1000, new int[]{3006, 2016, 2017, 2018, 2019});
        KeyBinding keyL2 = new KeyBinding(104, 4007, 0x2000, new int[]{4007, 2020, 2021, 2022, 2023});
        KeyBinding keyThumbL = new KeyBinding(-10001, 1012, 0x4000);

        KeyBinding keyR1 = new KeyBinding(103, 5018, 0x0100, new int[]{5018, 2024, 2025, 2026, 2027});
        KeyBinding keyR2 = new KeyBinding(105, 6009, 0x0200, new int[]{6009, 2028, 2029, 2030, 2031});
        KeyBinding keyThumbR = new KeyBinding(-10002, 1013, 0x0400);

        KeyBinding keyA = new KeyBinding(96, 1001, 0x0001, new int[]{1001, 2000, 2001, 2002, 2003});
        KeyBinding keyB = new KeyBinding(97, 1002, 0x0002, new int[]{1002, 2004, 2005, 2006, 2007});
        KeyBinding keyX = new KeyBinding(99, 1003, 0x0004, new int[]{1003, 2008, 2009, 2010, 2011});
        KeyBinding keyY = new KeyBinding(100, 1004, 0x0008, new int[]{1004, 2012, 2013, 2014, 2015});

        KeyBinding keyUp = new KeyBinding(19, 1005, 0x0010);
        KeyBinding keyDown = new KeyBinding(20, 1007, 0x0020);
        KeyBinding keyLeft = new KeyBinding(21, 1026, 0x0040);
        KeyBinding keyRight = new KeyBinding(22, 1008, 0x0080);


        KeyBinding keySelect = new KeyBinding(109, 1014, 0x20000);
        KeyBinding rockerLeft = new KeyBinding(106, 1009, 0x8000);
        KeyBinding rockerRight = new KeyBinding(107, 1015, 0x0800);


        KeyBinding xl_la = new KeyBinding(0x600066, 2135, 0x1001);
        KeyBinding xl_lb = new KeyBinding(0x610066, 2132, 0x1002);
        KeyBinding xl_lc = new KeyBinding(0x630066, 2133, 0x1004);
        KeyBinding xl_ld = new KeyBinding(0x640066, 2130, 0x1008);
        KeyBinding xl_ra = new KeyBinding(0x600068, 3150, 0x2001);
        KeyBinding xl_rb = new KeyBinding(0x610068, 3149, 0x2002);
        KeyBinding xl_rc = new KeyBinding(0x630068, 3148, 0x2004);
        KeyBinding xl_rd = new KeyBinding(0x640068, 3147, 0x2008);

        KeyBinding xl_t1 = new KeyBinding(0x600067, 4211, 0x0101);
        KeyBinding xl_t2 = new KeyBinding(0x610067, 4208, 0x0102);
        KeyBinding xl_t3 = new KeyBinding(0x630067, 4209, 0x0104);
        KeyBinding xl_t4 = new KeyBinding(0x640067, 4214, 0x0108);
        KeyBinding xl_rt1 = new KeyBinding(0x600069, 5264, 0x0201);
        KeyBinding xl_rt2 = new KeyBinding(0x610069, 5267, 0x0202);
        KeyBinding xl_rt3 = new KeyBinding(0x630069, 5266, 0x0204);
        KeyBinding xl_rt4 = new KeyBinding(0x640069, 5269, 0x0208);


        final KeyBinding[] keyList = {keyA, keyB, keyX, keyY, keyL1, keyL2, keyThumbL, keyR1, keyR2, keyThumbR,
                keyUp, keyDown, keyLeft, keyRight, keySelect, rockerLeft, rockerRight};

        final KeyBinding[] xlKeys = {xl_la, xl_lb, xl_lc, xl_ld, xl_ra, xl_rb, xl_rc, xl_rd
                , xl_t1, xl_t2, xl_t3, xl_t4, xl_rt1, xl_rt2, xl_rt3, xl_rt4};

        // The dispatcher is built with the current mode, so detectDeviceType must run before this
        // method.
        activeTask = new ComboDispatcher(keyList, xlKeys, keyActionListener, mode);
    }

    private ImageView findKeyView(KeyBinding value, int control) {

        if (control == 0) {

            // The cursor in value.flags lives on the shared binding and carries over between
            // calls. A different key than the last clicked one restarts the search at the first
            // code; the same key resumes where it stopped, wrapping to 0 once past the end.
            if (lastClickedCode != value.getRow()) {
                value.flags = 0;
            } else {
                if(value.flags >= value.extras.length){
                    value.flags = 0;
                }
            }

            // Searches from the cursor to the end, then from 0 up to the cursor, so repeated
            // presses cycle through the visible drag views for this key. value.extras must be
            // non-null on this path.
            for (int i = value.flags; i < value.extras.length; i++) {
                DragView dragView = dragViews.get(value.extras[i]);
                if (dragView != null && dragView.getVisibility() == View.VISIBLE) {
                    value.flags = i;
                    return dragView.getDragView();
                }
            }

            for (int i = 0; i < value.flags; i++) {
                DragView dragView = dragViews.get(value.extras[i]);
                if (dragView != null && dragView.getVisibility() == View.VISIBLE) {
                    value.flags = i;
                    return dragView.getDragView();
                }
            }

        } else {

            // This branch does not check visibility and does not wrap. It needs value.flags <
            // extras.length, and each hit moves the cursor one step forward.
            DragView dragView = dragViews.get(value.extras[value.flags]);
            if (dragView != null) {
                value.flags += 1;
                return dragView.getDragView();
            }

        }
        // With no matching drag view, the cursor resets and the key's plain image, looked up by
        // its column code, is used.
        value.flags = 0;
        return imageViews.get(value.getColumn());
    }

    private void detectDeviceType() {
        // Checks run in this order, so a device matching several modes gets the first match.
        // Anything unmatched is mode 1.
        if (DeviceUtils.isMode4()) {
            mode = 4;
        } else if (DeviceUtils.isMode2()) {
            mode = 2;
        } else if (DeviceUtils.isMode3()) {
            mode = 3;

        } else {
            mode = 1;
        }
    }

    private void setSwitchButtonState(int toggleState) {
        // Only state 1 changes anything. Other values leave autoSwitch as it is, and nothing here
        // sets it back to true.
        if (toggleState == 1) {
            autoSwitch = false;
        }
    }

    private void showFirstEnterGuide() {
        boolean firstEnter = PrefStore.getInstance().getBoolean("key_is_first_enter_key_adapter_view", true);
        if (firstEnter) {
            overlayLayout.setVisibility(VISIBLE);
            setInterceptEnabled(false);
            InjectManager.getInstance().onGuideShown();
            overlayLayout.removeAllViews();
            List<Integer> list = new ArrayList<>();
            list.add(R.mipmap.p_one_one);
            list.add(R.mipmap.p_one_two);
            list.add(R.mipmap.p_one_three);

            // Only mode 1 gets the fourth guide page.
            if (mode == 1) {
                list.add(R.mipmap.p_one_four);
            }
            // The flag is cleared before the guide finishes, so the guide appears only once even
            // if it is never completed.
            PrefStore.getInstance().putBoolean("key_is_first_enter_key_adapter_view", false);
            GuideInjectView guideInjectView = new GuideInjectView(getContext(), list);
            guideInjectView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
                @Override
                public void onFinish() {
                    overlayLayout.removeAllViews();
                    overlayLayout.setVisibility(GONE);
                    relativeLayout.setVisibility(VISIBLE);
                    interceptLinear.setVisibility(VISIBLE);
                    leftFrame.setVisibility(VISIBLE);
                    rightFrame.setVisibility(VISIBLE);
                    restoreLastTab();
                    showCombinationGuide();
                }
            });
            overlayLayout.addView(guideInjectView);
            // The main panes stay hidden behind the overlay until onFinish makes them visible
            // again.
            relativeLayout.setVisibility(INVISIBLE);
            interceptLinear.setVisibility(GONE);
            leftFrame.setVisibility(INVISIBLE);
            rightFrame.setVisibility(INVISIBLE);
            restoreLastTab();
        } else {
            // enableFlag is static and shared by all instances. It is set back to true only on
            // this path.
            enableFlag = true;
            restoreLastTab();
        }
    }

    private void loadTeamViews() {
        try {
            if (addedKeyNames != null && addedKeyNames.size() > 0) {

                if (mode != 2) {
                    bottomLayout.setVisibility(VISIBLE);
                }
                tagContainer.setVisibility(VISIBLE);
                teamViews.clear();

                for (final String name : addedKeyNames) {

                    if (!isKeyAvailable(name)) {
                        continue;
                    }
                    // Every available name must have an entry in comboCodeMap. A missing one
                    // throws on unboxing, and the catch below then ends the whole loop.
                    final int key = comboCodeMap.get(name);
                    final View view1 = dragViews.get(key);
                    // Combos already shown as a visible drag view get no tag.
                    if (view1 != null && view1.getVisibility() == VISIBLE) {
                        continue;
                    }

                    final TeamView teamView = new TeamView(context, name);

                    // Later checks overwrite earlier ones, so the two-direction cases come last
                    // and replace both words. For example, "LEFT+UP" shows as "◀+▲".
                    if (name.contains("LEFT")) {
                        teamView.setTv2(name.replace("LEFT", "◀"));
                    }

                    if (name.contains("RIGHT")) {
                        teamView.setTv2(name.replace("RIGHT", "▶"));
                    }

                    if (name.contains("DOWN")) {
                        teamView.setTv2(name.replace("DOWN", "▼"));
                    }

                    if (name.contains("UP")) {
                        teamView.setTv2(name.replace("UP", "▲"));
                    }

                    if (name.contains("LEFT") && name.contains("RIGHT")) {
                        teamView.setTv2(name.replace("LEFT", "◀").replace("RIGHT", "▶"));
                    }
                    if (name.contains("LEFT") && name.contains("DOWN")) {
                        teamView.setTv2(name.replace("LEFT", "◀").replace("DOWN", "▼"));
                    }
                    if (name.contains("LEFT") && name.contains("UP")) {
                        teamView.setTv2(name.replace("LEFT", "◀").replace("UP", "▲"));
                    }
                    if (name.contains("RIGHT") && name.contains("UP")) {
                        teamView.setTv2(name.replace("RIGHT", "▶").replace("UP", "▲"));
                    }
                    if (name.contains("RIGHT") && name.contains("DOWN")) {
                        teamView.setTv2(name.replace("RIGHT", "▶").replace("DOWN", "▼"));
                    }
                    if (name.contains("UP") && name.contains("DOWN")) {
                        teamView.setTv2(name.replace("UP", "▲").replace("DOWN", "▼"));
                    }

                    teamView.setTag(key);
                    views.put(key, teamView);

                    // Posted so the tag has been laid out before its position is read. x and y add
                    // the offsets of its ancestors to reach the tag's center in this view's
                    // coordinates.
                    teamView.post(new Runnable() {
                        @Override
                        public void run() {
                            bitmapCache.put(comboCodeMap.get(name), KeyBitmapUtil.createKeyBitmap(getContext(), teamView.getTeamName()));
                            int x = tagContainer.getLeft() + centerLayout.getLeft() +
                                    relativeLayout.getLeft() + teamView.getLeft() + teamView.getWidth() / 2;
                            int y = tagContainer.getTop() + relativeLayout.getTop() +
                                    viewPager.getTop() + centerLayout.getTop() + teamView.getTop() + teamView.getHeight() / 2;
                            KeyMappingData.Position position = positionMap.get(key);
                            // A saved position places the drag view there and shows it. Otherwise
                            // it is parked at the tag's center and hidden, unless it is already
                            // visible.
                            if (position != null) {
                                addOrUpdateDragView(key, bitmapCache.get(resolveKeyId(key)), (int) positionMap.get(key).getX(),
                                        (int) positionMap.get(key).getY(), getMultiDigit(name));
                                updateViewVisibility(key, true);
                            } else {
                                View vv = dragViews.get(key);
                                if (vv == null || vv.getVisibility() != VISIBLE) {
                                    int[] arr = new int[2];
                                    teamView.getLocationOnScreen(arr);

                                    addOrUpdateDragView(comboCodeMap.get(name), bitmapCache.get(comboCodeMap.get(name)), x, y,null);
                                    updateViewVisibility(comboCodeMap.get(name), false);
                                }
                            }
                        }
                    });

                    teamView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing a tag drops every piece of state for that combo, then
                            // rewrites the mapping file. Mode 2 writes to a separate file whose
                            // name ends in "single".
                            bitmapCache.remove(comboCodeMap.get(teamView.getTeamName()));

                            views.remove(comboCodeMap.get(teamView.getTeamName()));
                            dragViews.remove(comboCodeMap.get(teamView.getTeamName()));
                            keyComboList.remove(teamView.getTeamName());
                            addedKeyNames.remove(teamView.getTeamName());
                            teamViews.remove(teamView);
                            tagContainer.removeView(teamView);
                            tagContainer.setData(teamViews);
                            if (mode == 2) {
                                InjectKeyManager.getInstance().writeMappingFile(addedKeyNames, currentTemplateKey + "single");
                            } else {
                                InjectKeyManager.getInstance().writeMappingFile(addedKeyNames, currentTemplateKey);
                            }

                            // With the last combo gone, the tag area and, outside mode 2, the
                            // bottom bar are hidden.
                            if (addedKeyNames.size() == 0) {
                                tagContainer.removeAllViews();
                                tagContainer.setVisibility(GONE);
                                if (mode != 2) {
                                    bottomLayout.setVisibility(GONE);
                                }
                            }

                        }
                    });


                    if (isKeyAvailable(name)) {
                        teamView.setOnTouchListener(this);
                    } else {
                        teamView.setVisibility(INVISIBLE);
                    }

                    teamViews.add(teamView);

                }

                // The tag list is applied 50 ms later through the application rather than straight
                // away.
                ZApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tagContainer.setData(teamViews);
                    }
                }, 50);

            } else {
                // With no combos, the tag area and, outside mode 2, the bottom bar stay hidden.
                if (mode != 2) {
                    bottomLayout.setVisibility(GONE);
                }
                tagContainer.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
