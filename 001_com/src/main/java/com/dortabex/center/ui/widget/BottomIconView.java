/*
 * A bottom navigation tab built from three stacked ImageViews (default, selected and
 * double-click), of which setTabType shows one. updateLayoutSize sizes them and picks their
 * images. In compact mode it uses bundled drawables chosen by tabIndex; otherwise it loads images
 * from the current theme's nav config with Glide. setTabIndex must be called before
 * updateLayoutSize, because both image paths switch on tabIndex.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dortabex.center.R;
import com.dortabex.center.bean.ThemeBean;
import com.dortabex.center.business.manager.ThemeManager;

import java.util.List;

/**
 * 自定义底部Tab类
 *
 */

public class BottomIconView  extends LinearLayout implements View.OnClickListener{

    public BottomIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers run once super returns, so tabType, tabIndex and compact already hold
        // their defaults when initViews runs.
        initViews();
    }

    public BottomIconView(Context context) {
        this(context, null);
    }

    public BottomIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 0 shows the default icon, 1 the selected icon and 2 the double-click icon.
     */
    private int tabType=0;
    private boolean isLarge=false;//大底图或者小底图
    private ImageView defaultIconView;
    private ImageView selectedIconView;
    private ImageView doubleClickIconView;
    /**
     * Tab position 1 to 4 that selects the images; any other value leaves the backgrounds
     * untouched.
     */
    private int tabIndex=1;
    /**
     * Last value passed as tag to updateLayoutSize.
     */
    private boolean compact=true;
    //初始化
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.bottom_icon_view, this);
        defaultIconView= (ImageView) findViewById(R.id.image_def);
        selectedIconView= (ImageView) findViewById(R.id.image_select);
        doubleClickIconView= (ImageView) findViewById(R.id.image_double_click);
        // Applies type 0, so only the default icon is visible after inflation.
        setTabType(tabType);
    }

    /**
     * Only stored; it takes effect on the next updateLayoutSize.
     */
    public void setTabIndex(int index){
        tabIndex = index;
    }

    @Override
    public void onClick(View v) {

    }
    public void setTabType(int type){
        tabType=type;
        // Values outside 0 to 2 change the stored type but leave every visibility as it was.
        if(tabType==0){
            defaultIconView.setVisibility(VISIBLE);
            selectedIconView.setVisibility(GONE);
            doubleClickIconView.setVisibility(GONE);
        }else if(tabType==1){
            defaultIconView.setVisibility(GONE);
            selectedIconView.setVisibility(VISIBLE);
            doubleClickIconView.setVisibility(GONE);
        }else if(tabType==2){
            defaultIconView.setVisibility(GONE);
            selectedIconView.setVisibility(GONE);
            doubleClickIconView.setVisibility(VISIBLE);
        }
    }

    public int getTabType(){
        return tabType;
    }

    /**
     * whichSize sets isLarge and tag sets compact. Compact mode gives all three views the px72
     * size. Non-compact mode with whichSize true gives the selected view px140 and the default
     * view px100; with whichSize false both get px100.
     */
    public void updateLayoutSize(boolean whichSize, boolean tag){
        isLarge = whichSize;
        compact = tag;
        ViewGroup.LayoutParams params= selectedIconView.getLayoutParams();
        ViewGroup.LayoutParams defaultIconParam = defaultIconView.getLayoutParams();
        ViewGroup.LayoutParams doubleClickParam = doubleClickIconView.getLayoutParams();
        int bigSize=getContext().getResources().getDimensionPixelSize(R.dimen.px140);
        int littleSize=getContext().getResources().getDimensionPixelSize(R.dimen.px100);
        int midleSize=getContext().getResources().getDimensionPixelSize(R.dimen.px72);
        if (compact) {
            params.width=midleSize;
            params.height=midleSize;
            defaultIconParam.width=midleSize;
            defaultIconParam.height=midleSize;
            doubleClickParam.width=midleSize;
            doubleClickParam.height=midleSize;
            applyDefaultIcons();
        } else {
            if(isLarge){
                params.width=bigSize;
                params.height=bigSize;
            }else{
                params.width=littleSize;
                params.height=littleSize;
            }
            // The double-click view keeps its earlier size in this branch, because only the
            // compact branch writes its params.
            defaultIconParam.width=littleSize;
            defaultIconParam.height=littleSize;

            applyThemeIcons();
        }
        // Setting the params back on each view is what applies the changed width and height to the
        // layout.
        selectedIconView.setLayoutParams(params);
        defaultIconView.setLayoutParams(defaultIconParam);
        doubleClickIconView.setLayoutParams(doubleClickParam);
    }

    private void applyDefaultIcons() {
        // Images are set as view backgrounds, not as ImageView sources. Only tab 1 has a
        // double-click image; tabs 2 to 4 leave that view's background as it was, and any other
        // index sets nothing.
        switch (tabIndex) {
            case 1:
                defaultIconView.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_home_game_normal));
                selectedIconView.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_home_game_hover));
                doubleClickIconView.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_device_double_click));
                break;
            case 2:
                defaultIconView.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_community));
                selectedIconView.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_community_hover));
                break;
            case 3:
                defaultIconView.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_device_normal));
                selectedIconView.setBackground(getContext().getResources().getDrawable(R.mipmap.icon_device_hover));
                break;
            case 4:
                defaultIconView.setBackground(getContext().getResources().getDrawable(R.mipmap.me_normal));
                selectedIconView.setBackground(getContext().getResources().getDrawable(R.mipmap.me_hover));
                break;
        }
    }

    private void applyThemeIcons() {
        // Without a theme bean nothing is loaded, and the backgrounds keep their previous
        // drawables.
        if (ThemeManager.getInstance().getThemeBean() == null) {
            return;
        }
        ThemeBean.NavConfig navConfig = ThemeManager.getInstance().getThemeBean().getNavConfig();
        List<String> defaultIcons = navConfig.getDefaultIcon();
        List<String> selectedIcons = navConfig.getSelectedIcon();
        switch (tabIndex) {
            case 1:
                // Tab 1 first gets bundled drawables, so something shows until the theme images
                // arrive and replace them.
                defaultIconView.setBackground(getContext().getResources().getDrawable(R.mipmap.testtest13_bg));
                selectedIconView.setBackground(getContext().getResources().getDrawable(R.mipmap.testtest14_bg));
                // Each load falls back to an empty string when the list is too short. The
                // background changes only if Glide delivers a resource to onResourceReady, so a
                // failed load leaves the earlier drawable in place.
                Glide.with(getContext()).load(defaultIcons.size() > 0 ? defaultIcons.get(0) : "").into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        defaultIconView.setBackground(resource);
                    }
                });
                Glide.with(getContext()).load(selectedIcons.size()>0?selectedIcons.get(0):"").into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        selectedIconView.setBackground(resource);
                    }
                });
                break;
            case 2:
                // Tab 2 reads entry 1 of each list.
                Glide.with(getContext()).load(defaultIcons.size() > 1 ? defaultIcons.get(1) : "").into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        defaultIconView.setBackground(resource);
                    }
                });
                Glide.with(getContext()).load(selectedIcons.size() > 1 ? selectedIcons.get(1) : "").into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        selectedIconView.setBackground(resource);
                    }
                });
                break;
            case 3:
                // Tabs 3 and 4 read entries 3 and 4, so entry 2 of each list is not read by any
                // tab.
                Glide.with(getContext()).load(defaultIcons.size() > 3 ? defaultIcons.get(3) : "").into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        defaultIconView.setBackground(resource);
                    }
                });
                Glide.with(getContext()).load(selectedIcons.size() > 3 ? selectedIcons.get(3) : "").into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        selectedIconView.setBackground(resource);
                    }
                });
                break;
            case 4:
                Glide.with(getContext()).load(defaultIcons.size() > 4 ? defaultIcons.get(4) : "").into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        defaultIconView.setBackground(resource);
                    }
                });
                Glide.with(getContext()).load(selectedIcons.size() > 4 ? selectedIcons.get(4) : "").into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        selectedIconView.setBackground(resource);
                    }
                });
                break;
        }
    }
}
