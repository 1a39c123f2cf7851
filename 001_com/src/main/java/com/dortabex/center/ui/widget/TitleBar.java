/*
 * Wraps an existing title bar layout, binding its back, title and menu views to one shared click
 * listener and adding buttons to its right-hand container. Which views get bound depends on the
 * constructor used. Each builder method returns this for chaining. Methods that touch backView or
 * rightLayout dereference them directly, so they need a constructor path that looked those views
 * up.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

/**
 * 标题栏
 */
public class TitleBar {
    /**
     * Used to create and inflate the buttons added later.
     */
    private Context context;
    private View.OnClickListener clickListener;
    private TextView titleView;
    private LinearLayout rightLayout;
    private ImageView backView;
    private RelativeLayout slidingMenuView;

    /**
     * Requires tvTitle, llRightLayout, ivBack and iv_sliding_menu in rootView; each is found and
     * given clickListener.
     */
    public TitleBar(View rootView, View.OnClickListener clickListener) {
        this.context = rootView.getContext();
        this.clickListener = clickListener;
        this.titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        rootView.findViewById(R.id.tvTitle).setOnClickListener(clickListener);
        this.rightLayout = (LinearLayout) rootView.findViewById(R.id.llRightLayout);
        this.rightLayout.setGravity(Gravity.RIGHT);
        rootView.findViewById(R.id.ivBack).setOnClickListener(clickListener);
        this.backView = (ImageView) rootView.findViewById(R.id.ivBack);
        this.backView.setOnClickListener(clickListener);
        this.slidingMenuView = (RelativeLayout) rootView.findViewById(R.id.iv_sliding_menu);
        this.slidingMenuView.setOnClickListener(clickListener);
    }

    /**
     * With hasBack true, only ivBack is bound and rightLayout stays null. Otherwise
     * iv_sliding_menu and rightLayout are bound and backView stays null. titleView and
     * slidingMenuView stay null on both paths, so setTitle and showSlidingMenu do nothing here.
     */
    public TitleBar(View rootView, boolean hasBack, View.OnClickListener clickListener) {
        this.context = rootView.getContext();
        this.clickListener = clickListener;
        if (hasBack) {
            backView = (ImageView) ViewFinder.bindClick(rootView, R.id.ivBack, clickListener);
        } else {
            ViewFinder.bindClick(rootView, R.id.iv_sliding_menu, clickListener);
            rightLayout = (LinearLayout) rootView.findViewById(R.id.llRightLayout);
            rightLayout.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Needs backView, which only the first constructor or the second with hasBack true sets.
     */
    public TitleBar hideBack() {
        backView.setVisibility(View.GONE);
        return this;
    }

    public TitleBar showBack() {
        backView.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBar showSlidingMenu() {
        if (slidingMenuView != null) slidingMenuView.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBar setTitle(@StringRes int title) {
        // An unknown resource id throws Resources.NotFoundException, which is caught and printed
        // so the chain continues. The String overload has no such guard.
        try {
            if (titleView != null) titleView.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public TitleBar setTitle(String title) {
        if (titleView != null) titleView.setText(title);
        return this;
    }

    /**
     * Adds to rightLayout exactly as addRightButton does, so its position follows that layout's
     * gravity. Only the horizontal padding differs: px36 here against px43.
     */
    public TitleBar addLeftButton(int res, int id) {
        TextView view = new TextView(context);
        view.setLayoutParams(createButtonParams());
        view.setOnClickListener(clickListener);
        view.setId(id);
        view.setGravity(Gravity.CENTER);
        int padding = (int) view.getResources().getDimension(R.dimen.px36);
        view.setPadding(padding, 0, padding, 0);
        ViewFinder.setCompoundDrawable(view, 3, -1, R.dimen.px56, R.dimen.px56, res);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(R.dimen.px56, R.dimen.px56);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        rightLayout.addView(view);
        return this;
    }

    /**
     * 添加右边按钮
     */
    public TitleBar addRightButton(int res, int id) {
        TextView view = new TextView(context);
        view.setLayoutParams(createButtonParams());
        view.setOnClickListener(clickListener);
        view.setId(id);
        view.setGravity(Gravity.CENTER);
        int padding = (int) view.getResources().getDimension(R.dimen.px43);
        view.setPadding(padding, 0, padding, 0);
        ViewFinder.setCompoundDrawable(view, 3, -1, R.dimen.px56, R.dimen.px56, res);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(R.dimen.px56, R.dimen.px56);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        rightLayout.addView(view);
        return this;
    }

    /**
     * setGravity replaces the RIGHT gravity set by the constructor with CENTER_VERTICAL alone.
     * This affects every child already added.
     */
    public TitleBar addDownButton() {

        DownBtnView downBtnView = new DownBtnView(context);
        rightLayout.addView(downBtnView);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        return this;
    }

    public TitleBar addCollectButton() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the root's layout_* attributes, so addView gives this
        // view default LinearLayout params.
        View view = inflater.inflate(R.layout.head_collect_btn_view, null, false);
        view.setOnClickListener(clickListener);
        rightLayout.addView(view);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        return this;
    }

    @NonNull
    private LinearLayout.LayoutParams createButtonParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return params;
    }


}
