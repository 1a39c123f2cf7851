/*
 * A floating key-library panel that lets the user pick controller keys from up to three pages
 * (routine keys, team keys, virtual keys) and reports every key view, touch and button press to a
 * single Callback. The constructor first works out a device type from BluetoothDeviceUtils, then
 * builds the virtual key list, inflates and wires the layout, and finally builds the pager, whose
 * page set and visible tabs depend on that device type. Touches on every key view are forwarded
 * unchanged to Callback.onKeyTouch, and the host places dragged keys using the offset getters.
 * Team mode is kept in the shared AppState.retryLimit, which setTeamMode both reads at start-up
 * and writes.
 */
package com.dortabex.center.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyData;
import com.dortabex.center.bean.KeyVirtualData;
import com.dortabex.center.ui.adapter.ViewPagerAdapter;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class KeyLibraryView extends LinearLayout
        implements View.OnClickListener, View.OnTouchListener {

    /**
     * Entries supplied by the caller; addKeyViews turns each one into a touchable image on the
     * routine page, in list order.
     */
    private List<KeyData> keyDataList;

    /**
     * Every button, tab and key event is routed through this; all call sites check for null, so a
     * null callback makes buttons silent and touches consumed.
     */
    private Callback callback;
    private RelativeLayout lib_root_view;
    private View display_swich_close;
    private View display_swich_open;
    /**
     * Its left and top edges are part of every offset getter below.
     */
    private LinearLayout viewPager_p1;

    private TextView teammode_tv;         // team mode label
    private TagLayout tag_layout;         // team tags container
    private RelativeLayout native_layout;
    private LinearLayout line_layout;
    private LinearLayout team_sports;
    private LinearLayout team_noml;
    private ImageView team_sports_img;
    private ImageView team_noml_img;
    private TextView add_team;
    private TextView delect_team;
    private TextView team_tv;
    /**
     * Looked up twice: first in this view, then replaced by the one inside the routine page in
     * addKeyViews.
     */
    private NoScrollView single_scrollview; // single mode scrollview
    private NoScrollView scroll;            // team mode scrollview
    private RelativeLayout team_layout;

    /**
     * These sixteen team keys get their tags and touch listener through findAndBindView in
     * initTeamPanel and are null until then.
     */
    public ImageView team_l1_x, team_l1_y, team_l1_a, team_l1_b;
    public ImageView team_l2_a, team_l2_b, team_l2_x, team_l2_y;
    public ImageView team_r1_a, team_r1_b, team_r1_x, team_r1_y;
    public ImageView team_r2_a, team_r2_b, team_r2_x, team_r2_y;

    private View routine_key_tab;
    private View team_key_tab;
    private View virtual_key_tab;

    /**
     * The ViewPager whose current page the tab listeners set; setNoScroll(true) is applied in
     * initLayout.
     */
    private NoScrollViewPager noScrollViewPager;
    private PagerAdapter adapter;
    private View virtualView1;
    private View virtualView2;
    private View virtualView3;
    private ArrayList<View> pager;
    /**
     * The offset fields only cache the last value computed by their getters and are recomputed on
     * every call.
     */
    private int offsetLeft;
    private int offsetTop;
    private int newTeamKeyOffsetLeft;
    private int newTeamKeyOffsetTop;
    private int nativeTeamKeyOffsetTop;
    /**
     * Chooses what the save-and-apply button does: true saves as a template, false applies
     * templateName; also passed to onSave and onCancel.
     */
    private boolean creatKeyTem;

    /**
     * Set once by detectDeviceType to 1, 2, 3 or 4; it decides which pages and tabs exist, how the
     * tab clicks map to page indices, and whether team keys are hidden.
     */
    private int deviceType;
    /**
     * Tag from AppState.selectedTag followed by a suffix chosen by detectDeviceType.
     */
    private String libraryPath;

    // 虚拟按键数据
    private List<KeyVirtualData> virtualKeys = new ArrayList<>();
    private String templateName;
    /**
     * Shared arrays from KeyMappingUtils; initVirtualKeys reads the last ten entries of the first
     * two by the same index.
     */
    private int[] virtualImageRes = KeyMappingUtils.keyCodes;
    private String[] virtualLabels = KeyMappingUtils.keyNames;
    private int[] virtualKeycodes = KeyMappingUtils.comboKeyCodes;

    public KeyLibraryView(Context context, List<KeyData> list, Callback callback) {
        this(context, null, list, callback);
    }

    public KeyLibraryView(Context context, AttributeSet attrs, List<KeyData> list, Callback callback) {
        this(context, attrs, 0, list, callback);
    }

    /**
     * Order matters: deviceType must be set before initLayout because initTeamPanel and the tab
     * listeners read it, virtualKeys must be filled before addVirtualKeyViews iterates it, and
     * initPager needs the inflated page views and tabs.
     */
    public KeyLibraryView(Context context, AttributeSet attrs, int defStyleAttr, List<KeyData> list, Callback callback) {
        super(context, attrs, defStyleAttr);
        this.keyDataList = list;
        this.callback = callback;
        detectDeviceType();
        initVirtualKeys();
        initLayout();
        initPager();
    }

    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.key_library, this);

        // ---- 初始化 ViewPager + 三个 tab ----
        noScrollViewPager = findViewById(R.id.noScrollViewPager);
        noScrollViewPager.setNoScroll(true);
        // A limit of 3 keeps all pages alive, so the key views bound to the callback stay attached
        // while other tabs are shown.
        noScrollViewPager.setOffscreenPageLimit(3);

        // The three pages are inflated without a parent; initPager hands the ones the device type
        // needs to the adapter, which adds them to the pager.
        virtualView1 = inflater.inflate(R.layout.key_library_nom_layout, null);
        virtualView2 = inflater.inflate(R.layout.key_library_zuhe_layout, null);
        virtualView3 = inflater.inflate(R.layout.key_library_virtual_layout, null);

        single_scrollview = findViewById(R.id.single_scrollview);
        // Must follow the inflation of virtualView2, since every team view is looked up inside
        // that page.
        initTeamPanel();

        // ---- Tab 切换 ----
        routine_key_tab = findViewById(R.id.routine_key_tab);
        routine_key_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRoutineTab();
                if (noScrollViewPager != null) {
                    noScrollViewPager.setCurrentItem(0);
                }
            }
        });

        team_key_tab = findViewById(R.id.team_key_tab);
        team_key_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTeamTab();
                // Type 4 has only the virtual page, so this tab leaves the page unchanged there.
                if (noScrollViewPager != null && deviceType != 4) {
                    noScrollViewPager.setCurrentItem(1);
                }
            }
        });

        virtual_key_tab = findViewById(R.id.virtual_key_tab);
        virtual_key_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectVirtualTab();
                // Type 3 has no virtual page, so the click only marks the tab; type 4 holds the
                // virtual page at index 0, the others at index 2.
                if (noScrollViewPager != null && deviceType != 3) {
                    if (deviceType == 4) {
                        noScrollViewPager.setCurrentItem(0);
                    } else {
                        noScrollViewPager.setCurrentItem(2);
                    }
                }
            }
        });

        // ---- 按钮回调 ----
        findViewById(R.id.save_as_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSave(creatKeyTem);
                }
            }
        });
        findViewById(R.id.clear_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClear();
                }
            }
        });
        findViewById(R.id.ll_cacel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel(creatKeyTem);
                }
            }
        });
        findViewById(R.id.save_and_apply_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With creatKeyTem false this calls onApplyTemplate with templateName, which stays
                // null unless setTemplateName was called first.
                LogUtils2.logDebug("XXXXXv", "" + creatKeyTem);
                if (creatKeyTem) {
                    if (callback != null) {
                        callback.onSave(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onApplyTemplate(templateName);
                    }
                }
            }
        });

        // ---- 开关按钮 ----
        lib_root_view = findViewById(R.id.lib_root_view);
        viewPager_p1 = findViewById(R.id.viewPager_p1);

        display_swich_close = findViewById(R.id.display_swich_close);
        // The close and open switches toggle each other: closing hides the whole panel and shows
        // the open switch; opening reverses it. isKeyLibShown reads this state.
        display_swich_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lib_root_view.setVisibility(GONE);
                display_swich_open.setVisibility(VISIBLE);
            }
        });

        // Assigned after the close listener is set, which is fine because that listener only reads
        // the field when clicked.
        display_swich_open = findViewById(R.id.display_swich_open_keylib);
        display_swich_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lib_root_view.setVisibility(VISIBLE);
                display_swich_open.setVisibility(GONE);
            }
        });

        // Consumes clicks so they do not reach the views below
        lib_root_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.inject_desc_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onInjectDesc();
                }
            }
        });

        // ---- 添加按键视图 ----
        addKeyViews();
        // Must run after initVirtualKeys has filled virtualKeys, or the virtual page is left
        // empty.
        addVirtualKeyViews();
    }

    /**
     * The three select methods keep exactly one tab in the selected state; they do not change the
     * page.
     */
    private void selectRoutineTab() {
        routine_key_tab.setSelected(true);
        team_key_tab.setSelected(false);
        virtual_key_tab.setSelected(false);
    }

    private void selectTeamTab() {
        routine_key_tab.setSelected(false);
        team_key_tab.setSelected(true);
        virtual_key_tab.setSelected(false);
    }

    private void selectVirtualTab() {
        routine_key_tab.setSelected(false);
        team_key_tab.setSelected(false);
        virtual_key_tab.setSelected(true);
    }

    /**
     * The three show methods set tab visibility to match the pages initPager adds for each device
     * type.
     */
    private void showVirtualTabOnly() {
        routine_key_tab.setVisibility(GONE);
        team_key_tab.setVisibility(GONE);
        virtual_key_tab.setVisibility(VISIBLE);
    }

    private void showRoutineAndTeamTabs() {
        routine_key_tab.setVisibility(VISIBLE);
        team_key_tab.setVisibility(VISIBLE);
        virtual_key_tab.setVisibility(GONE);
    }

    private void showAllTabs() {
        routine_key_tab.setVisibility(VISIBLE);
        team_key_tab.setVisibility(VISIBLE);
        virtual_key_tab.setVisibility(VISIBLE);
    }

    /**
     * Looks up the team panel inside virtualView2, tags each of the sixteen team keys with its
     * keycode and this view's touch listener, applies backgrounds and restores the team mode from
     * AppState.
     */
    private void initTeamPanel() {
        teammode_tv = virtualView2.findViewById(R.id.teammode_tv);
        tag_layout = virtualView2.findViewById(R.id.tag_layout);
        native_layout = virtualView2.findViewById(R.id.native_layout);
        line_layout = virtualView2.findViewById(R.id.line_layout);
        team_sports = virtualView2.findViewById(R.id.team_sports);
        team_sports.setOnClickListener(this);
        team_tv = virtualView2.findViewById(R.id.team_tv);
        scroll = virtualView2.findViewById(R.id.scroll);

        team_noml = virtualView2.findViewById(R.id.team_noml);
        team_noml.setOnClickListener(this);
        add_team = virtualView2.findViewById(R.id.add_team);
        add_team.setOnClickListener(this);
        delect_team = virtualView2.findViewById(R.id.delect_team);
        delect_team.setOnClickListener(this);

        team_sports_img = virtualView2.findViewById(R.id.team_sports_img);
        team_layout = virtualView2.findViewById(R.id.team_layout);
        team_noml_img = virtualView2.findViewById(R.id.team_noml_img);

        team_l1_a = findAndBindView(R.id.team_l1_a, this, 2135, virtualView2);
        team_l1_b = findAndBindView(R.id.team_l1_b, this, 2132, virtualView2);
        team_l1_x = findAndBindView(R.id.team_l1_x, this, 2133, virtualView2);
        team_l1_y = findAndBindView(R.id.team_l1_y, this, 2130, virtualView2);

        team_l2_a = findAndBindView(R.id.team_l2_a, this, 3150, virtualView2);
        team_l2_b = findAndBindView(R.id.team_l2_b, this, 3149, virtualView2);
        team_l2_x = findAndBindView(R.id.team_l2_x, this, 3148, virtualView2);
        team_l2_y = findAndBindView(R.id.team_l2_y, this, 3147, virtualView2);

        team_r1_a = findAndBindView(R.id.team_r1_a, this, 4211, virtualView2);
        team_r1_b = findAndBindView(R.id.team_r1_b, this, 4208, virtualView2);
        team_r1_x = findAndBindView(R.id.team_r1_x, this, 4209, virtualView2);
        team_r1_y = findAndBindView(R.id.team_r1_y, this, 4214, virtualView2);

        team_r2_a = findAndBindView(R.id.team_r2_a, this, 5264, virtualView2);
        team_r2_b = findAndBindView(R.id.team_r2_b, this, 5267, virtualView2);
        team_r2_x = findAndBindView(R.id.team_r2_x, this, 5266, virtualView2);
        team_r2_y = findAndBindView(R.id.team_r2_y, this, 5269, virtualView2);

        applyTeamKeyBackgrounds();
        // Normalises AppState.retryLimit: any stored value other than 1 is rewritten as 2 by
        // setTeamMode.
        setTeamMode(AppState.retryLimit);

        // For type 2 without isBtpG3 all sixteen team keys are hidden and none is reported to the
        // callback; in every other case each is passed to onTeamKeyBound with the same keycode
        // used as its tag.
        if (deviceType == 2 && !BluetoothDeviceUtils.isBtpG3()) {
            team_l1_a.setVisibility(View.GONE);
            team_l1_b.setVisibility(View.GONE);
            team_l1_x.setVisibility(View.GONE);
            team_l1_y.setVisibility(View.GONE);
            team_l2_a.setVisibility(View.GONE);
            team_l2_b.setVisibility(View.GONE);
            team_l2_x.setVisibility(View.GONE);
            team_l2_y.setVisibility(View.GONE);
            team_r1_a.setVisibility(View.GONE);
            team_r1_x.setVisibility(View.GONE);
            team_r1_b.setVisibility(View.GONE);
            team_r1_y.setVisibility(View.GONE);
            team_r2_a.setVisibility(View.GONE);
            team_r2_b.setVisibility(View.GONE);
            team_r2_x.setVisibility(View.GONE);
            team_r2_y.setVisibility(View.GONE);
        } else {
            if (callback != null) {
                callback.onTeamKeyBound(2135, team_l1_a);
                callback.onTeamKeyBound(2132, team_l1_b);
                callback.onTeamKeyBound(2133, team_l1_x);
                callback.onTeamKeyBound(2130, team_l1_y);
                callback.onTeamKeyBound(3150, team_l2_a);
                callback.onTeamKeyBound(3149, team_l2_b);
                callback.onTeamKeyBound(3148, team_l2_x);
                callback.onTeamKeyBound(3147, team_l2_y);
                callback.onTeamKeyBound(4211, team_r1_a);
                callback.onTeamKeyBound(4208, team_r1_b);
                callback.onTeamKeyBound(4209, team_r1_x);
                callback.onTeamKeyBound(4214, team_r1_y);
                callback.onTeamKeyBound(5264, team_r2_a);
                callback.onTeamKeyBound(5267, team_r2_b);
                callback.onTeamKeyBound(5266, team_r2_x);
                callback.onTeamKeyBound(5269, team_r2_y);
            }
        }
    }

    /**
     * Builds a page list and a parallel title array of equal length for ViewPagerAdapter; page
     * order matches the indices used by the tab listeners.
     */
    private void initPager() {
        pager = new ArrayList<>();
        String[] dateTemp;

        LogUtils2.logDebug("deviceType----", "deviceType : " + deviceType);

        // Type 4 yields one page (virtual), type 3 two (routine, team), and types 1 and 2 all
        // three.
        if (deviceType == 4) {
            // 只有虚拟按键
            dateTemp = new String[]{StringHelper.getString(R.string.key_virtual)};
            pager.add(virtualView3);
            showVirtualTabOnly();
        } else if (deviceType == 3) {
            // 摇杆方向模式：常规+组合，无虚拟按键
            dateTemp = new String[]{StringHelper.getString(R.string.key_routine), StringHelper.getString(R.string.key_team)};
            pager.add(virtualView1);
            pager.add(virtualView2);
            showRoutineAndTeamTabs();
        } else {
            // 普通模式：常规+组合+虚拟
            dateTemp = new String[]{StringHelper.getString(R.string.key_routine), StringHelper.getString(R.string.key_team), StringHelper.getString(R.string.key_virtual)};
            pager.add(virtualView1);
            pager.add(virtualView2);
            pager.add(virtualView3);
            showAllTabs();
        }

        adapter = new ViewPagerAdapter(pager, dateTemp);
        noScrollViewPager.setAdapter(adapter);
        // Always opens on the first page, whichever set of pages was built.
        noScrollViewPager.setCurrentItem(0);
    }

    // 检测设备类型
    private void detectDeviceType() {
        if (BluetoothDeviceUtils.isVirtualToggleOn()) {
            deviceType = 4;
            libraryPath = AppState.selectedTag + "VIRTUAL";
        } else if (BluetoothDeviceUtils.isSpecialSubClass()) {
            deviceType = 2;
            libraryPath = AppState.selectedTag + "SINGLE";
        } else if (BluetoothDeviceUtils.isDirectionMode()) {
            deviceType = 3;
            libraryPath = AppState.selectedTag + "JOYSTICK_DIR";
        } else {
            deviceType = 1;
            libraryPath = AppState.selectedTag + "JOYSTICK_NOR";
        }
    }

    /**
     * Builds exactly ten entries from the last ten positions of the arrays; e.g. with 30 entries,
     * i = 0..9 gives index 20..29. Arrays shorter than ten would give a negative index and throw.
     */
    private void initVirtualKeys() {
        virtualKeys.clear();
        // 取最后10个按键
        for (int i = 0; i < 10; i++) {
            int index = virtualImageRes.length + i - 10;
            // Mipmap names run v1 to v10, matching i + 1.
            final String resName = "v" + (i + 1);
            int mipmapId = ResourceUtils.getMipmapId(resName);
            KeyVirtualData data = new KeyVirtualData(virtualImageRes[index], virtualLabels[index], mipmapId);
            virtualKeys.add(data);
        }
    }

    /**
     * Lays the virtual keys out in a grid of five columns; e.g. i = 7 gives column 7 % 5 = 2 and
     * row 7 / 5 = 1, so leftMargin = 2 * widthDiv and topMargin = heightDiv.
     */
    private void addVirtualKeyViews() {
        RelativeLayout layout = virtualView3.findViewById(R.id.key_virtual_library);
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.px94);
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.px93);
        int heightDiv = getContext().getResources().getDimensionPixelSize(R.dimen.px133);
        int widthDiv = getContext().getResources().getDimensionPixelSize(R.dimen.px124);

        for (int i = 0; i < virtualKeys.size(); i++) {
            KeyVirtualData info = virtualKeys.get(i);
            int lineCount = i % 5;
            int rowCount = i / 5;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.topMargin = rowCount * heightDiv;
            params.leftMargin = lineCount * widthDiv;

            VirtualImageView iv = new VirtualImageView(getContext());
            iv.setImageResource(info.imgRes);
            iv.setOnTouchListener(this);
            // The tag carries the keycode, so the touch callback can tell which key was touched
            // from the view alone.
            iv.setTag(info.virtualKeycode);
            layout.addView(iv, params);

            if (callback != null) {
                callback.onVirtualKeyBound(info.virtualKeycode, iv);
            }
        }
    }

    /**
     * Lays the routine keys out in a grid of six columns; e.g. i = 13 gives column 1 and row 2, so
     * leftMargin = widthDiv and topMargin = 2 * heightDiv. An empty list adds no views.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addKeyViews() {
        // Replaces the scroll view looked up in initLayout with the one in the routine page;
        // getSingleScrollview returns this one.
        single_scrollview = virtualView1.findViewById(R.id.single_scrollview);
        RelativeLayout layout = virtualView1.findViewById(R.id.key_library);
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.px94);
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.px93);
        int heightDiv = getContext().getResources().getDimensionPixelSize(R.dimen.px133);
        int widthDiv = getContext().getResources().getDimensionPixelSize(R.dimen.px124);
        for (int i = 0; i < keyDataList.size(); i++) {
            KeyData info = keyDataList.get(i);
            int lineCount = i % 6;
            int rowCount = i / 6;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.topMargin = rowCount * heightDiv;
            params.leftMargin = lineCount * widthDiv;
            ImageView img = new ImageView(getContext());
            img.setImageResource(info.imgRes);
            img.setOnTouchListener(this);
            img.setTag(info.keycode);
            layout.addView(img, params);
            if (callback != null) {
                callback.onKeyBound(info.keycode, img);
            }
        }
    }

    /**
     * Shared by every key view on all pages; with no callback it returns true, so the touch is
     * still consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (callback != null) {
            return callback.onKeyTouch(v, event);
        }
        return true;
    }

    /**
     * Only swaps the receiver for later events; the onKeyBound, onTeamKeyBound and
     * onVirtualKeyBound calls made during construction are not repeated.
     */
    public void setKeyLibraryCallBack(Callback callback) {
        this.callback = callback;
    }

    // ---- 团队按键背景切换 ----

    private void applyTeamKeyBackgrounds() {
        if (AppState.userIdText != null) {
            if (!AppState.userIdText.contains("AX1")) {
                team_l1_a.setBackgroundResource(R.mipmap.team_lb_a);
                team_l1_b.setBackgroundResource(R.mipmap.team_lb_b);
                team_l1_x.setBackgroundResource(R.mipmap.team_lb_x);
                team_l1_y.setBackgroundResource(R.mipmap.team_lb_y);
                team_l2_a.setBackgroundResource(R.mipmap.team_lt_a);
                team_l2_b.setBackgroundResource(R.mipmap.team_lt_b);
                team_l2_x.setBackgroundResource(R.mipmap.team_lt_x);
                team_l2_y.setBackgroundResource(R.mipmap.team_lt_y);
                team_r1_a.setBackgroundResource(R.mipmap.team_rb_a);
                team_r1_b.setBackgroundResource(R.mipmap.team_rb_b);
                team_r1_x.setBackgroundResource(R.mipmap.team_rb_x);
                team_r1_y.setBackgroundResource(R.mipmap.team_rb_y);
                team_r2_a.setBackgroundResource(R.mipmap.team_rt_a);
                team_r2_b.setBackgroundResource(R.mipmap.team_rt_b);
                team_r2_x.setBackgroundResource(R.mipmap.team_rt_x);
                team_r2_y.setBackgroundResource(R.mipmap.team_rt_y);
            }
        }
    }

    /**
     * Handles the team-panel buttons; the mode switches update the images and AppState only when a
     * callback is present, so the view and the listener never disagree.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_sports:
                if (callback != null) {
                    setTeamMode(1);
                    callback.onTeamModeChanged(1);
                }
                break;
            case R.id.team_noml:
                if (callback != null) {
                    setTeamMode(2);
                    callback.onTeamModeChanged(2);
                }
                break;
            case R.id.add_team:
                if (callback != null) {
                    callback.onAddTeam();
                }
                break;
            case R.id.delect_team:
                if (callback != null) {
                    callback.onDeleteTeam();
                }
                break;
        }
    }

    /**
     * Finds the view by id inside the given parent, attaches the touch listener and tag, and casts
     * it unchecked to the caller's type, so a wrong target type fails at the assignment, and a
     * missing id fails on the null view.
     */
    public <V> V findAndBindView(@IdRes final int id, final OnTouchListener onTouchListener, final Integer tag, final View view) {
        View v = view.findViewById(id);
        v.setOnTouchListener(onTouchListener);
        v.setTag(tag);
        return (V) v;
    }

    /**
     * Value 1 selects the first option; every other value selects the second and stores 2 in the
     * shared AppState.retryLimit, so other code reading it sees only 1 or 2.
     */
    public void setTeamMode(int retryLimit) {
        if (retryLimit == 1) {
            team_sports_img.setImageResource(R.mipmap.chosen);
            team_noml_img.setImageResource(R.mipmap.choose);
            AppState.retryLimit = 1;
        } else {
            AppState.retryLimit = 2;
            team_sports_img.setImageResource(R.mipmap.choose);
            team_noml_img.setImageResource(R.mipmap.chosen);
        }
    }

    public void setTagLayoutVisibility(int visibility) {
        tag_layout.setVisibility(visibility);
    }

    /**
     * Removes one team view from the tag container; setTeamViews replaces the whole set and
     * clearTags removes all children.
     */
    public void removeTeamView(TeamView view) {
        tag_layout.removeView(view);
    }

    public void setTeamViews(List<TeamView> teamviews) {
        tag_layout.setData(teamviews);
    }

    public void clearTags() {
        tag_layout.removeAllViews();
    }

    public void setLineLayoutVisibility(int visibility) {
        line_layout.setVisibility(visibility);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    public boolean isLineLayoutVisible() {
        return line_layout.getVisibility() == View.VISIBLE;
    }

    public NoScrollView getSingleScrollview() {
        return single_scrollview;
    }

    public NoScrollView getNoscrollview() {
        return scroll;
    }

    /**
     * Host-side contract: the bind methods hand over each key view with its keycode once at
     * construction, onKeyTouch decides touch handling, and the rest answer panel buttons.
     */
    public interface Callback {
        void onClear();

        void onTeamModeChanged(int mode);

        void onTeamKeyBound(int keycode, ImageView imageview);

        void onVirtualKeyBound(int keycode, VirtualImageView imageview);

        void onApplyTemplate(String templateName);

        void onSave(boolean isTemplate);

        boolean onKeyTouch(View v, MotionEvent event);

        void onAddTeam();

        void onCancel(boolean isTemplate);

        void onKeyBound(int keycode, ImageView imageview);

        void onDeleteTeam();

        void onInjectDesc();
    }

    public RelativeLayout getTeamLayout() {
        return team_layout;
    }

    /**
     * Adds the left edges of the root, pager and page container, each measured against its own
     * parent, giving the routine keys' origin for the host; values are 0 before layout has run.
     */
    public int getOffsetLeft() {
        offsetLeft = lib_root_view.getLeft() + noScrollViewPager.getLeft() + viewPager_p1.getLeft();
        return offsetLeft;
    }

    public int getOffsetTop() {
        offsetTop = lib_root_view.getTop() + noScrollViewPager.getTop() + viewPager_p1.getTop();
        return offsetTop;
    }

    /**
     * Same sum as getOffsetLeft plus the tag container's left edge, giving the origin of team keys
     * added at runtime.
     */
    public int getNewTeamKeyOffsetLeft() {
        newTeamKeyOffsetLeft = lib_root_view.getLeft() + noScrollViewPager.getLeft() + viewPager_p1.getLeft() + tag_layout.getLeft();
        return newTeamKeyOffsetLeft;
    }

    public int getNewTeamKeyOffsetTop() {
        newTeamKeyOffsetTop = lib_root_view.getTop() + noScrollViewPager.getTop() + viewPager_p1.getTop() + tag_layout.getTop();
        return newTeamKeyOffsetTop;
    }

    /**
     * Uses native_layout's top instead of tag_layout's, giving the vertical origin of the fixed
     * team keys.
     */
    public int getNativeTeamKeyOffsetTop() {
        nativeTeamKeyOffsetTop = lib_root_view.getTop() + noScrollViewPager.getTop() + viewPager_p1.getTop() + native_layout.getTop();
        return nativeTeamKeyOffsetTop;
    }

    public void setCreatKeyTem(boolean creatKeyTem) {
        LogUtils2.logDebug("XXXXXv", "creatKeyTem" + creatKeyTem);
        this.creatKeyTem = creatKeyTem;
        LogUtils2.logDebug("XXXXXv", "isCreatKeyTem" + creatKeyTem);
    }

    /**
     * Fires every tab listener in turn and ends on the routine tab, leaving it selected and the
     * pager on page 0.
     */
    public void performTabClicks() {
        routine_key_tab.performClick();
        team_key_tab.performClick();
        virtual_key_tab.performClick();
        routine_key_tab.performClick();
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * True when the panel is open, since the open switch is hidden only while the panel shows.
     */
    public boolean isKeyLibShown() {
        return lib_root_view != null && display_swich_open.getVisibility() == GONE;
    }
}
