/*
 * Hosts the key library overlay. initLayout inflates keyboard_library, bindViews wires the buttons
 * and looks up every view, then registerTouchTargets hands each icon and label pair to the
 * Listener under its key code. Touches on the eight icons come back through onTouch, which
 * forwards them to the Listener together with the icon, whose tag carries the same key code. The
 * save, clear, cancel and help buttons only call the Listener, passing the createKeyTemplate flag
 * or templateName as they stand at click time. The offset getters add up current child positions
 * and return 0-based values before the first layout pass.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * 按键素材库浮层。
 *
 * <p>该 View 把素材库里的图标 / 文本绑定到一组键位码
 * （9005/9006/9007/9008/9009/9010/9018/9019），并通过 {@link Listener}
 * 把图标的触摸事件交给外层处理。
 *
 * <p>保存 / 清空 / 取消 / 显示注入说明等动作也通过 {@link Listener} 回调。
 * 布局入口：keyboard_library.xml。
 */
public class KeyboardLibraryView extends LinearLayout implements View.OnTouchListener, View.OnClickListener {

    // ---------------- 显示/隐藏素材库的按钮 ----------------

    /** 点击关闭 → 隐藏 libRootView 本体、显示 displaySwitchOpenButton。 */
    private View displaySwitchCloseButton;
    /** 点击打开素材库 → 显示 libRootView、隐藏本按钮。 */
    private View displaySwitchOpenButton;

    // ---------------- 素材库内 8 个行（图标 img + 文字 text + 整行 layout） ----------------

    public ImageView mouseMoveImg;
    public ImageView mouseLeftImg;
    public ImageView mouseRightImg;
    public ImageView keyboardDirImg;
    public ImageView mouseRockerImg;
    public ImageView keyboardKeyImg;
    public ImageView mousePageUpImg;
    public ImageView mousePageDownImg;

    /**
     * Filled by bindViews and null until then, which is why registerTouchTargets has to run after
     * it.
     */
    public TextView mouseMoveText;
    public TextView mouseLeftText;
    public TextView mouseRightText;
    public TextView keyboardDirText;
    public TextView mouseRockerText;
    public TextView keyboardKeyText;
    public TextView mousePageUpText;
    public TextView mousePageDownText;

    /** 各行的容器（移动/左键/右键/方向/摇杆/键位/PageUp/PageDown）。 */
    public LinearLayout mouseMoveLayout;
    public LinearLayout mouseLeftLayout;
    public LinearLayout mouseRightLayout;
    public LinearLayout keyboardDirLayout;
    public LinearLayout mouseRockerLayout;
    public LinearLayout keyboardKeyLayout;
    public LinearLayout mousePageDownLayout;
    public LinearLayout mousePageUpLayout;

    // ---------------- 素材库容器（Lib 根布局 + 按钮栏 + key_view_p1） ----------------

    /** 素材库整体容器 RelativeLayout；设有空的点击监听。 */
    private RelativeLayout libRootView;
    /** setting_btn_layout，其高度参与 getOtherOffsetTop() 的计算。 */
    private View settingBtnLayout;
    /** key_view_p1，其位置参与各偏移的计算。 */
    private LinearLayout keyViewP1;

    // ---------------- 回调 / 行为开关 ----------------

    /** 外层实现的回调。 */
    private Listener listener;
    /** true 表示当前以 "创建新模板" 进入；此时保存并应用按钮走 onSave(true)。 */
    private boolean createKeyTemplate;
    /** 当前编辑的模板名称；createKeyTemplate=false 时由保存并应用按钮传给 onSaveTemplate(name)。 */
    private String templateName;

    // ---------------- 素材库坐标偏移 ----------------
    // 由 getOffsetLeft()/getOffsetTop()/getOtherOffsetTop() 动态计算。

    /** libRootView.left + keyViewP1.left。 */
    private int offsetLeft;
    /** libRootView.top + keyViewP1.top。 */
    private int offsetTop;
    /** libRootView.top + settingBtnLayout.height + displaySwitchCloseButton.height + px58 + keyViewP1.top。 */
    private int otherOffsetTop;

    // ---------------- 构造 ----------------

    public KeyboardLibraryView(Context context, Listener listener) {
        this(context, null, listener);
    }

    public KeyboardLibraryView(Context context, AttributeSet attrs, Listener listener) {
        this(context, attrs, 0, listener);
    }

    /**
     * The listener is stored before initLayout because registerTouchTargets reads it during
     * construction; with a null listener no key is registered and no button reports anything.
     */
    public KeyboardLibraryView(Context context, AttributeSet attrs, int defStyleAttr, Listener listener) {
        super(context, attrs, defStyleAttr);
        this.listener = listener;
        initLayout();
    }

    /**
     * 装载 keyboard_library.xml → bindViews() 绑定所有引用 → registerTouchTargets()
     * 把每组图标/文字按键位码登记到 Listener。
     * bindViews 里：
     * • save_as_layout → onSave(createKeyTemplate)
     * • save_and_apply_layout → onSave(true) 或 onSaveTemplate(templateName)
     * • clear_layout → onClear
     * • ll_cacel → onCancel(createKeyTemplate)
     * • inject_desc_image → onInjectDescClick
     * • display_swich_close/open 切换 libRootView 显示/隐藏
     */
    private void initLayout() {
        // Inflating into this view makes keyboard_library's views its children, so the lookups in
        // bindViews find them.
        LayoutInflater.from(getContext()).inflate(R.layout.keyboard_library, this);
        bindViews();
        // Must run after bindViews, which assigns the icon and label fields passed here.
        registerTouchTargets();
    }

    /** 把 8 组图标 + 文字按 "键位码 → {imageView, textView}" 登记到 Listener。 */
    private void registerTouchTargets() {
        if (listener == null) return;
        // The codes match the tags set in bindViews; for example the move icon is both registered
        // and tagged as 9005, so the Listener can map a touched view back to its row.
        listener.onKeyBound(9005, mouseMoveImg, mouseMoveText);
        listener.onKeyBound(9006, mouseLeftImg, mouseLeftText);
        listener.onKeyBound(9007, mouseRightImg, mouseRightText);
        listener.onKeyBound(9010, keyboardDirImg, keyboardDirText);
        listener.onKeyBound(9008, mouseRockerImg, mouseRockerText);
        listener.onKeyBound(9009, keyboardKeyImg, keyboardKeyText);
        listener.onKeyBound(9018, mousePageUpImg, mousePageUpText);
        listener.onKeyBound(9019, mousePageDownImg, mousePageDownText);
    }

    /**
     * 初始化所有 UI 引用并绑定 Listener 回调。
     */
    private void bindViews() {
        // ---- 保存/清空/取消/应用按钮的 Listener ----
        findViewById(R.id.save_as_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The flag is read when the button is clicked, so a setCreatKeyTem call made
                    // after construction still applies.
                    listener.onSave(createKeyTemplate);
                }
            }
        });

        findViewById(R.id.clear_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClear();
                }
            }
        });

        findViewById(R.id.ll_cacel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel(createKeyTemplate);
                }
            }
        });

        findViewById(R.id.save_and_apply_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In create mode both save buttons call onSave(true); otherwise this one passes
                // templateName, which is null until setTemplateName is called.
                if (createKeyTemplate) {
                    if (listener != null) {
                        listener.onSave(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onSaveTemplate(templateName);
                    }
                }
            }
        });

        // ---- 素材库的显示/隐藏 ----
        libRootView = findViewById(R.id.lib_root_view);
        settingBtnLayout = findViewById(R.id.setting_btn_layout);
        keyViewP1 = findViewById(R.id.key_view_p1);

        displaySwitchCloseButton = findViewById(R.id.display_swich_close);
        displaySwitchCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // displaySwitchOpenButton is assigned a few lines below, before any click can
                // happen; this listener reads the field only when clicked.
                libRootView.setVisibility(GONE);
                displaySwitchOpenButton.setVisibility(VISIBLE);
            }
        });

        displaySwitchOpenButton = findViewById(R.id.display_swich_open_keylib);
        displaySwitchOpenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                libRootView.setVisibility(VISIBLE);
                displaySwitchOpenButton.setVisibility(GONE);
            }
        });

        // 根布局设置空的点击监听，自身消费点击。
        libRootView.setOnClickListener(new OnClickListener() {
            // Setting a listener makes the root clickable, so taps on blank parts of the library
            // stop here and do not reach the views underneath.
            @Override
            public void onClick(View view) {
            }
        });

        // ---- 注入说明图标 ----
        findViewById(R.id.inject_desc_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onInjectDescClick();
                }
            }
        });

        // 每个 ImageView 绑定 onTouch=this 走 Listener.onTouchEvent；Tag 为对应的键位码。
        mouseMoveImg = findTouchView(R.id.mouse_move_img, this, 9005, this);
        mouseLeftImg = findTouchView(R.id.mouse_left_img, this, 9006, this);
        mouseRightImg = findTouchView(R.id.mouse_right_img, this, 9007, this);
        keyboardKeyImg = findTouchView(R.id.keyboard_key_img, this, 9009, this);
        keyboardDirImg = findTouchView(R.id.keyboard_dir_img, this, 9010, this);
        mouseRockerImg = findTouchView(R.id.mouse_rocker_img, this, 9008, this);
        mousePageUpImg = findTouchView(R.id.mouse_page_up_img, this, 9018, this);
        mousePageDownImg = findTouchView(R.id.mouse_page_down_img, this, 9019, this);

        mouseMoveText = findViewById(R.id.mouse_move_tv);
        mouseLeftText = findViewById(R.id.mouse_left_tv);
        mouseRightText = findViewById(R.id.mouse_right_tv);
        keyboardDirText = findViewById(R.id.keyboard_dir_tv);
        mouseRockerText = findViewById(R.id.mouse_rocker_tv);
        keyboardKeyText = findViewById(R.id.keyboard_key_tv);
        mousePageUpText = findViewById(R.id.mouse_page_up_tv);
        mousePageDownText = findViewById(R.id.mouse_page_down_tv);

        mouseMoveLayout = findViewById(R.id.mouse_move_rl);
        mouseLeftLayout = findViewById(R.id.mouse_left_rl);
        mouseRightLayout = findViewById(R.id.mouse_right_rl);
        keyboardDirLayout = findViewById(R.id.keyboard_dir_rl);
        mouseRockerLayout = findViewById(R.id.mouse_rocker_rl);
        keyboardKeyLayout = findViewById(R.id.keyboard_key_rl);
        mousePageDownLayout = findViewById(R.id.mouse_page_down_rl);
        mousePageUpLayout = findViewById(R.id.mouse_page_up_rl);
    }

    /**
     * 把触摸事件转发给 Listener，由外层决定返回值；没有 Listener 时返回 true。
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The Listener's result is returned as is; with no Listener, true still consumes the
        // touch, so the rest of the gesture keeps arriving here.
        if (listener != null) {
            return listener.onTouchEvent(view, event);
        }
        return true;
    }

    /** true 表示以 "创建新模板" 身份进入。 */
    public void setCreatKeyTem(boolean createKeyTemplate) {
        this.createKeyTemplate = createKeyTemplate;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * 在 targetView 中按 id 找到子 View，设置 onTouchListener + Tag，并类型转换到 T 返回。
     */
    public <T> T findTouchView(@IdRes int id, OnTouchListener onTouchListener, Integer tag, View targetView) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment, not here; an id that is not found makes the next line throw
        // NullPointerException.
        T view = (T) targetView.findViewById(id);
        ((View) view).setOnTouchListener(onTouchListener);
        ((View) view).setTag(tag);
        return view;
    }

    /** @return libRootView.left + keyViewP1.left。 */
    public int getOffsetLeft() {
        // Recomputed from current positions on every call; before the first layout pass getLeft
        // returns 0, so the result is 0.
        offsetLeft = libRootView.getLeft() + keyViewP1.getLeft();
        return offsetLeft;
    }

    /** @return libRootView.top + keyViewP1.top。 */
    public int getOffsetTop() {
        offsetTop = libRootView.getTop() + keyViewP1.getTop();
        return offsetTop;
    }

    /** @return 在 getOffsetTop() 的基础上再加按钮栏高度、关闭按钮高度与 px58。 */
    public int getOtherOffsetTop() {
        final int otherOffsetBtn = getResources().getDimensionPixelSize(R.dimen.px58);
        // Equals getOffsetTop() plus three heights; for example root top 0, button bar height 100,
        // close button height 50 and key_view_p1 top 20 give 170 plus the px58 dimension. All
        // heights are 0 before layout.
        otherOffsetTop = libRootView.getTop()
                + settingBtnLayout.getHeight()
                + displaySwitchCloseButton.getHeight()
                + otherOffsetBtn
                + keyViewP1.getTop();
        return otherOffsetTop;
    }

    // ---------------- 对外 Accessor ----------------

    public LinearLayout getMouse_move_ll() { return mouseMoveLayout; }

    public LinearLayout getMouse_left_ll() { return mouseLeftLayout; }

    public LinearLayout getMouse_right_ll() { return mouseRightLayout; }

    public LinearLayout getKeyboard_dir_ll() { return keyboardDirLayout; }

    public LinearLayout getMouse_rocker_ll() { return mouseRockerLayout; }

    public LinearLayout getKeyboard_key_ll() { return keyboardKeyLayout; }

    public LinearLayout getMouse_page_down_rl() { return mousePageDownLayout; }

    public LinearLayout getMouse_page_up_rl() { return mousePageUpLayout; }

    /** @return libRootView 存在且打开按钮为 GONE（素材库处于展开状态）时为 true。 */
    public boolean isLibraryHidden() {
        // Only the two switch buttons change the open button's visibility after inflation, so this
        // reflects the last switch tap or the XML default.
        return libRootView != null && displaySwitchOpenButton.getVisibility() == View.GONE;
    }

    /**
     * Present to satisfy View.OnClickListener; it does nothing.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * 素材库向外层回调的事件。
     */
    public interface Listener {
        /** 素材库图标的触摸事件。 */
        boolean onTouchEvent(View view, MotionEvent motionEvent);

        /** 登记键位码对应的图标与文字。 */
        void onKeyBound(int keyCode, ImageView imageView, TextView textView);

        /** "保存"：参数为是否处于创建模板模式。 */
        void onSave(boolean createMode);

        /** 编辑已有模板时的 "保存并应用"：参数为模板名。 */
        void onSaveTemplate(String name);

        /** "清空"按钮。 */
        void onClear();

        /** "取消"按钮：参数为是否处于创建模板模式。 */
        void onCancel(boolean createMode);

        /** 点击注入说明图标。 */
        void onInjectDescClick();
    }
}
