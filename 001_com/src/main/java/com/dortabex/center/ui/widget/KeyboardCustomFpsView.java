/*
 * Builds a two-tab FPS settings panel in which every tab click calls selectTab and showOnlyPage
 * together, so the highlighted tab and the visible container stay in step. The region tab is
 * filled only for whitelisted apps on E1-family devices. There, default rectangles from
 * BagDefaults place six DragLinearLayout labels by margin, and saving reads each label's current
 * bounds back by tag into positionInfo before storing it as JSON in DefaultPrefs. The smart FPS
 * tab stays empty until showIntelligenceSettings is called. The close paths shown report through
 * the FpsCallback taken once from the CallbackHolder at construction.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.ZFpsTip;
import com.dortabex.center.business.manager.AppWhitelist;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.callback.FpsCallback;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.utils.BagDefaults;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能 FPS 设置面板，包含两个 Tab：
 * <ul>
 *   <li><b>智能 FPS</b>：挂载 {@link IntelligenceFpsKeyBoardSettingView}。</li>
 *   <li><b>区分区域</b>：6 个可拖动的 Label，保存时把各自位置写入
 *       {@link DragLinearLayoutPositionInfo} 并以 JSON 形式保存。</li>
 * </ul>
 *
 * <p>回调：通过 {@link CallbackHolder} 取得 {@link FpsCallback}，关闭时回调 onClose。
 */
public class KeyboardCustomFpsView extends LinearLayout {

    // ---------------- 回调 / 持有者 ----------------

    private FpsCallback callback;
    /**
     * Must be non-null when the constructor runs, since initCallback reads it at once.
     */
    private CallbackHolder holder;
    /**
     * Stays null unless both checks in initViews pass; the save handler then writes nothing, and
     * getDragLinearLayoutInfo returns null.
     */
    private DragLinearLayoutPositionInfo positionInfo;

    // ---------------- 双 Tab（智能 FPS / 区分区域）容器与按钮 ----------------

    /** 智能 FPS Tab 按钮与承载容器 */
    private View intelligenceFpsTab;
    private TextView intelligenceFpsTabText;
    private FrameLayout intelligenceFpsContainer;

    /** 区分区域 Tab 按钮与承载容器 */
    private View distinguishRegionTab;
    private TextView distinguishRegionTabText;
    private FrameLayout distinguishRegionContainer;

    // ---------------- 区分区域 6 个可拖拽 Label ----------------

    /**
     * 6 个可拖动 Label：枪位 1 / 枪位 2 / 伏地 / 下蹲 / 开镜 / 倍镜。
     * tag 值为 first/second/ambush/squat/sightStatus/timesMirror，保存时按这些
     * tag 写回 DragLinearLayoutPositionInfo。
     */
    private List<DragLinearLayout> dragLayouts = new ArrayList<>();

    /** "倍镜" 说明蒙层，默认隐藏 */
    private View timesMirrorDescView;

    /**
     * The callback is copied out of the holder before the views are built, so a later setCallback
     * on the holder does not reach this view.
     */
    public KeyboardCustomFpsView(Context context, CallbackHolder callbackHolder) {
        super(context);
        this.holder = callbackHolder;
        initCallback();
        initViews();
    }

    private void initCallback() {
        this.callback = this.holder.getCallback();
    }

    /**
     * 装载 keyboard_custom_fps_view.xml，绑定两个 Tab 的切换。
     * 当前应用在白名单内且 {@link BluetoothDeviceUtils#isE1Family()} 为 true 时，
     * 才构造区分区域的 Label；最后默认选中智能 FPS Tab。
     */
    private void initViews() {
        // Inflating with this view as root attaches the layout's children here, which the
        // findViewById lookups below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.keyboard_custom_fps_view, this);
        this.intelligenceFpsContainer = (FrameLayout) this.findViewById(R.id.intelligence_fps_container);
        this.distinguishRegionContainer = (FrameLayout) this.findViewById(R.id.distinguish_region_container);
        this.intelligenceFpsTab = this.findViewById(R.id.intelligence_fps_tab);
        this.intelligenceFpsTabText = (TextView) this.findViewById(R.id.intelligence_fps_tab_text);
        // Each tab click updates both the highlight and the visible page; calling only one of the
        // two would leave the tab bar and the content out of step.
        this.intelligenceFpsTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardCustomFpsView.this.selectTab(KeyboardCustomFpsView.this.intelligenceFpsTab, KeyboardCustomFpsView.this.intelligenceFpsTabText);
                KeyboardCustomFpsView.this.showOnlyPage(KeyboardCustomFpsView.this.intelligenceFpsContainer);
            }
        });
        this.distinguishRegionTab = this.findViewById(R.id.distinguish_region_tab);
        this.distinguishRegionTabText = (TextView) this.findViewById(R.id.distinguish_region_tab_text);
        this.distinguishRegionTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardCustomFpsView.this.selectTab(KeyboardCustomFpsView.this.distinguishRegionTab, KeyboardCustomFpsView.this.distinguishRegionTabText);
                KeyboardCustomFpsView.this.showOnlyPage(KeyboardCustomFpsView.this.distinguishRegionContainer);
            }
        });
        // When either check fails, the region container gets no labels or buttons, dragLayouts
        // stays empty and positionInfo stays null.
        if (AppWhitelist.getInstance().containsCurrentApp()) {
            if (BluetoothDeviceUtils.isE1Family()) {
                // positionInfo must be loaded first, because initDragLayouts reads every label
                // rectangle from it.
                this.initPositionInfo();
                this.initDragLayouts();
            }
        }
        // The panel starts on the smart FPS page; the region page stays hidden until its tab is
        // clicked.
        this.selectTab(this.intelligenceFpsTab, this.intelligenceFpsTabText);
        this.showOnlyPage(this.intelligenceFpsContainer);
    }

    /** 切页：两个容器都设为 GONE，再只把目标容器设为可见。 */
    private void showOnlyPage(View view) {
        intelligenceFpsContainer.setVisibility(GONE);
        distinguishRegionContainer.setVisibility(GONE);
        // The argument is expected to be one of the two containers; any other view would be shown
        // while both pages stay hidden.
        view.setVisibility(VISIBLE);
    }

    /** 选中态切换：两个 Tab 取消选中、文字置灰，目标 Tab 选中并使用白色文字。 */
    private void selectTab(View tab, TextView tabText) {
        intelligenceFpsTab.setSelected(false);
        distinguishRegionTab.setSelected(false);
        // Both tabs are reset first so that only the target tab ends up selected, whichever tab
        // was selected before.
        intelligenceFpsTabText.setTextColor(getContext().getResources().getColor(R.color.color_99ffffff));
        distinguishRegionTabText.setTextColor(getContext().getResources().getColor(R.color.color_99ffffff));
        tab.setSelected(true);
        tabText.setTextColor(getContext().getResources().getColor(R.color.white));
    }

    /**
     * 在智能 FPS 容器里挂载 {@link IntelligenceFpsKeyBoardSettingView}。
     *
     * <p>有待处理事件时，取其 zFpsTip 的 sensGroupIds 作为默认选中。
     *
     * <p>回调：
     * <ul>
     *   <li>onSaveConfirmed：{@link BluetoothDeviceUtils#isE1Family()} 为 true 时，
     *       按 {@link PackageUtils#isNetworkReady()} 选择 sendWeaponsZfps2 或 refreshWeapons。</li>
     *   <li>onResetConfirmed：不做处理。</li>
     *   <li>onCloseClicked：清空容器并回调 callback.onClose。</li>
     * </ul>
     */
    public void showIntelligenceSettings() {
        // Each call adds a fresh settings view to the container and only onCloseClicked empties
        // it, so two calls without a close leave two views stacked.
        final IntelligenceFpsKeyBoardSettingView intelligenceFpsKeyBoardSettingView = new IntelligenceFpsKeyBoardSettingView(KeyboardCustomFpsView.this.getContext());
        // Preselection needs the pending event, its tip and a non-empty id string; if any link is
        // missing, setSelectData is not called.
        if (AppState.pendingDistinguishChangeEvent != null) {
            ZFpsTip tip = AppState.pendingDistinguishChangeEvent.getzFpsTip();
            if (tip != null) {
                String ids = tip.getSensGroupIds();
                if (!TextUtils.isEmpty(ids)) {
                    intelligenceFpsKeyBoardSettingView.setSelectData(ids);
                }
            }
        }
        intelligenceFpsKeyBoardSettingView.setButtonClickListener(new IntelligenceFpsKeyBoardSettingView.ButtonClickListener() {
            @Override
            public void onResetConfirmed() {
            }

            @Override
            public void onSaveConfirmed() {
                // Both checks run at click time, so the device type and network state at the
                // moment of saving pick the path; on other devices nothing is sent.
                if (BluetoothDeviceUtils.isE1Family()) {
                    if (!PackageUtils.isNetworkReady()) {
                        KeyboardInjectManager.getInstance().refreshWeapons();
                    } else {
                        KeyboardInjectManager.getInstance().sendWeaponsZfps2();
                    }
                }
            }

            @Override
            public void onCloseClicked() {
                // The settings view is removed before onClose, so a later showIntelligenceSettings
                // starts from an empty container; with no callback the panel only clears its
                // content.
                KeyboardCustomFpsView.this.intelligenceFpsContainer.removeAllViews();
                if (KeyboardCustomFpsView.this.callback != null) {
                    KeyboardCustomFpsView.this.callback.onClose();
                }
            }
        });
        this.intelligenceFpsContainer.addView(intelligenceFpsKeyBoardSettingView);
    }

    /** 通过 {@link BagDefaults#getDefaultPositionInfo()} 取得区分区域的位置信息。 */
    private void initPositionInfo() {
        this.positionInfo = BagDefaults.getDefaultPositionInfo();
    }

    /**
     * 构造区分区域的 6 个 Label 并 addView 到 distinguishRegionContainer。
     * <p>顺序：枪位 1 / 枪位 2 / 伏地 / 下蹲 / 开镜 / 倍镜，位置与大小取自 positionInfo。
     */
    private void initDragLayouts() {
        // The button bar and the description overlay are added before the labels; FrameLayout
        // draws later children on top, so the six labels sit above both.
        this.initDistinguishDesc();
        this.initTimesMirrorDesc();
        try {
            Rect rect;
            DragLinearLayout firstLayout;
            DragLinearLayout secondLayout;
            DragLinearLayout ambushLayout;
            DragLinearLayout squatLayout;
            DragLinearLayout sightStatusLayout;
            DragLinearLayout timesMirrorLayout;

            // Width and height come from the rect's size and the margins from its top-left corner;
            // for example Rect(100, 200, 300, 260) gives a 200 by 60 label with topMargin 200 and
            // leftMargin 100.
            rect = this.positionInfo.getFirst();
            firstLayout = this.createGunPositionLayout(R.mipmap.icon_gun_position_number1);
            // Tags must match the strings the save handler compares; a label with any other tag is
            // never written back.
            firstLayout.setTag("first");
            this.dragLayouts.add(firstLayout);
            this.distinguishRegionContainer.addView(firstLayout, this.createLayoutParams(rect.right - rect.left, rect.bottom - rect.top, rect.top, rect.left));

            rect = this.positionInfo.getSecond();
            secondLayout = this.createGunPositionLayout(R.mipmap.icon_gun_position_number2);
            secondLayout.setTag("second");
            this.dragLayouts.add(secondLayout);
            this.distinguishRegionContainer.addView(secondLayout, this.createLayoutParams(rect.right - rect.left, rect.bottom - rect.top, rect.top, rect.left));

            rect = this.positionInfo.getAmbush();
            ambushLayout = this.createLabelLayout("伏地");
            ambushLayout.setTag("ambush");
            this.dragLayouts.add(ambushLayout);
            this.distinguishRegionContainer.addView(ambushLayout, this.createLayoutParams(rect.right - rect.left, rect.bottom - rect.top, rect.top, rect.left));

            rect = this.positionInfo.getSquat();
            squatLayout = this.createLabelLayout("下蹲");
            squatLayout.setTag("squat");
            this.dragLayouts.add(squatLayout);
            this.distinguishRegionContainer.addView(squatLayout, this.createLayoutParams(rect.right - rect.left, rect.bottom - rect.top, rect.top, rect.left));

            rect = this.positionInfo.getSightStatus();
            sightStatusLayout = this.createLabelLayout("开镜");
            sightStatusLayout.setTag("sightStatus");
            this.dragLayouts.add(sightStatusLayout);
            this.distinguishRegionContainer.addView(sightStatusLayout, this.createLayoutParams(rect.right - rect.left, rect.bottom - rect.top, rect.top, rect.left));

            rect = this.positionInfo.getTimesMirror();
            // Only this label gets a hint icon; it shows timesMirrorDescView, which
            // initTimesMirrorDesc has already built by this point.
            timesMirrorLayout = this.createMirrorLayout("倍镜");
            timesMirrorLayout.setTag("timesMirror");
            this.dragLayouts.add(timesMirrorLayout);
            this.distinguishRegionContainer.addView(timesMirrorLayout, this.createLayoutParams(rect.right - rect.left, rect.bottom - rect.top, rect.top, rect.left));
        } catch (Exception e) {
            // Any failure, such as a null rect, stops the remaining labels from being built;
            // labels added before it stay in the container and in dragLayouts.
            Log.d("initPosition-log", e.getMessage());
        }
    }

    /**
     * "倍镜" 说明蒙层的初始化。默认 GONE，点击倍镜 Label 的提示图标时显示，
     * 点击确定按钮后再隐藏。
     */
    private void initTimesMirrorDesc() {
        // Inflated without a parent, so its size comes from the layout params passed at addView
        // time rather than from the XML root.
        this.timesMirrorDescView = LayoutInflater.from(getContext()).inflate(R.layout.times_mirror_desc_layout, null);
        this.timesMirrorDescView.setVisibility(View.GONE);
        ((Button) this.timesMirrorDescView.findViewById(R.id.btn_ok)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardCustomFpsView.this.timesMirrorDescView.setVisibility(View.GONE);
            }
        });
        // Fixed size from two dimension resources, centred in the region container and hidden
        // until the hint icon is tapped.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.getContext().getResources().getDimensionPixelSize(R.dimen.px850),
                this.getContext().getResources().getDimensionPixelSize(R.dimen.px710));
        layoutParams.gravity = Gravity.CENTER;
        this.distinguishRegionContainer.addView(this.timesMirrorDescView, layoutParams);
    }

    /**
     * 区分区域的 '取消/保存' 按钮的初始化。
     *
     * <p>点 '保存' 时：遍历所有 DragLinearLayout 取当前 left/top/right/bottom，
     * 按 tag 写到 positionInfo 对应字段，再把 positionInfo 转成 JSON，以
     * "bagPosition" + 两个 AppState 值为键保存。
     *
     * <p>两个按钮最后都回调 onClose。
     */
    private void initDistinguishDesc() {
        View setDistinguishDescView = LayoutInflater.from(getContext()).inflate(R.layout.distinguish_region_setting_desc_layout, null);
        setDistinguishDescView.findViewById(R.id.cacel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes without writing anything; positionInfo keeps the values it held
                // before.
                if (KeyboardCustomFpsView.this.callback != null) {
                    KeyboardCustomFpsView.this.callback.onClose();
                }
            }
        });
        setDistinguishDescView.findViewById(R.id.save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without positionInfo nothing is written, but onClose still runs below.
                if (KeyboardCustomFpsView.this.positionInfo != null) {
                    for (int i = 0; i < KeyboardCustomFpsView.this.dragLayouts.size(); i++) {
                        DragLinearLayout dragLinearLayout = KeyboardCustomFpsView.this.dragLayouts.get(i);
                        String tag = (String) dragLinearLayout.getTag();
                        // Bounds are read from the label's current layout position in the
                        // container; a label that was not moved gives back the rect it was placed
                        // with, since createLayoutParams used that rect's size and top-left
                        // corner.
                        int left = dragLinearLayout.getLeft();
                        int top = dragLinearLayout.getTop();
                        int right = dragLinearLayout.getRight();
                        int bottom = dragLinearLayout.getBottom();
                        // Each tag matches at most one branch; a label whose tag matches none
                        // leaves positionInfo unchanged.
                        if ("first".equals(tag)) {
                            Rect rect = new Rect(left, top, right, bottom);
                            KeyboardCustomFpsView.this.positionInfo.setFirst(rect);
                        }
                        if ("second".equals(tag)) {
                            Rect rect = new Rect(left, top, right, bottom);
                            KeyboardCustomFpsView.this.positionInfo.setSecond(rect);
                        }
                        if ("ambush".equals(tag)) {
                            Rect rect = new Rect(left, top, right, bottom);
                            KeyboardCustomFpsView.this.positionInfo.setAmbush(rect);
                        }
                        if ("squat".equals(tag)) {
                            Rect rect = new Rect(left, top, right, bottom);
                            KeyboardCustomFpsView.this.positionInfo.setSquat(rect);
                        }
                        if ("sightStatus".equals(tag)) {
                            Rect rect = new Rect(left, top, right, bottom);
                            KeyboardCustomFpsView.this.positionInfo.setSightStatus(rect);
                        }
                        if ("timesMirror".equals(tag)) {
                            Rect rect = new Rect(left, top, right, bottom);
                            KeyboardCustomFpsView.this.positionInfo.setTimesMirror(rect);
                        }
                        // The JSON is rebuilt and stored inside the loop, so the value written
                        // after the last label holds every field updated in this pass.
                        String json = new Gson().toJson(KeyboardCustomFpsView.this.positionInfo);
                        DefaultPrefs prefs = DefaultPrefs.getInstance();
                        // The key ties the saved layout to the screen size; for example sides 2340
                        // and 1080 give the key bagPosition2340*1080.
                        String key = "bagPosition" + AppState.screenLongSide + "*" + AppState.screenShortSide;
                        prefs.putString(key, json);
                    }
                }
                // Closing happens whether or not anything was saved.
                if (KeyboardCustomFpsView.this.callback != null) {
                    KeyboardCustomFpsView.this.callback.onClose();
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        this.distinguishRegionContainer.addView(setDistinguishDescView, layoutParams);
    }

    /** 创建文字 Label（position_layout）：如 伏地 / 下蹲 / 开镜。 */
    private DragLinearLayout createLabelLayout(String text) {
        // The inflated root must be a DragLinearLayout, or this cast throws ClassCastException;
        // the same holds for the two factories below.
        DragLinearLayout dragLinearLayout = (DragLinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.position_layout, null);
        ((TextView) dragLinearLayout.findViewById(R.id.text)).setText(text);
        dragLinearLayout.setBackground(this.getResources().getDrawable(R.drawable.bg_ffff00));
        return dragLinearLayout;
    }

    /** 创建枪位 Label（gun_position_layout）：只显示编号图片，不显示文字。 */
    private DragLinearLayout createGunPositionLayout(int resId) {
        DragLinearLayout dragLinearLayout = (DragLinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.gun_position_layout, null);
        ((ImageView) dragLinearLayout.findViewById(R.id.iv_number)).setImageResource(resId);
        dragLinearLayout.setBackground(this.getResources().getDrawable(R.drawable.bg_ffff00));
        return dragLinearLayout;
    }

    /** 创建 '倍镜' Label（mirror_position_layout），带可显示说明蒙层的提示图标。 */
    private DragLinearLayout createMirrorLayout(String text) {
        DragLinearLayout dragLinearLayout = (DragLinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.mirror_position_layout, null);
        ((TextView) dragLinearLayout.findViewById(R.id.text)).setText(text);
        dragLinearLayout.findViewById(R.id.iv_hint).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check covers a tap before the overlay exists; in initDragLayouts the
                // overlay is created before this label.
                if (KeyboardCustomFpsView.this.timesMirrorDescView != null) {
                    KeyboardCustomFpsView.this.timesMirrorDescView.setVisibility(View.VISIBLE);
                }
            }
        });
        dragLinearLayout.setBackground(this.getResources().getDrawable(R.drawable.bg_ffff00));
        return dragLinearLayout;
    }

    /** 按 width、height、topMargin、leftMargin 构造 FrameLayout.LayoutParams。 */
    private android.widget.FrameLayout.LayoutParams createLayoutParams(int width, int height, int topMargin, int leftMargin) {
        android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(width, height);
        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = leftMargin;
        return layoutParams;
    }

    // ---------------- 公共 API ----------------

    /** 返回当前的 positionInfo。 */
    public DragLinearLayoutPositionInfo getDragLinearLayoutInfo() {
        // Returns the same object the save handler updates, so callers see saved positions after a
        // save; null when the region page was not built.
        return this.positionInfo;
    }

    /**
     * Callback 持有者。holder 承载 {@link FpsCallback}，本视图构造时通过
     * holder.getCallback() 拿到引用。
     */
    public static class CallbackHolder {
        private FpsCallback callback;

        public FpsCallback getCallback() {
            return this.callback;
        }

        /**
         * Must be set before the panel is constructed, because the panel reads the callback only
         * once.
         */
        public void setCallback(FpsCallback callback) {
            this.callback = callback;
        }
    }
}
