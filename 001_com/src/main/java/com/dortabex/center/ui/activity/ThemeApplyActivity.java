/*
 * Shows one skin theme passed in through the launching intent and lets the user apply it, restore
 * the default skin, or open the theme's activity page. bindViews reads the theme and looks up the
 * views, then refreshViews paints the gradient background, the preview banner and the validity
 * text. It also sets an action button whose label and click behaviour follow the same checks on
 * expiry, current theme id, default-skin flag and obtained flag. Applying or restoring calls the
 * server, records the result in ThemeManager, posts ThemeEvent and FinishThemeListEvent on the bus
 * and closes the screen. Bus events close the screen on logout and redraw it when this theme
 * becomes obtained.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.ThemeBean;
import com.dortabex.center.business.manager.ThemeManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.FinishThemeListEvent;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.ObtainedThemeEvent;
import com.dortabex.center.business.otto.ThemeEvent;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.widget.BannerView;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

public class ThemeApplyActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {

    private LinearLayout backgroundLayout;
    private LinearLayout bannerLayout;
    private BannerView bannerView;
    private TextView titleView;
    private TextView descView;
    private TextView timeView;
    private TextView applyButton;
    private TextView expireDayView;
    /**
     * Null only when the intent carried no theme, and then no view field is assigned either. The
     * click callbacks and obtainedTheme change its flags in place before the views are redrawn.
     */
    private ThemeBean themeBean;

    /**
     * Stores the theme under the key themeBean, which is the same key bindViews reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, ThemeBean themeBean) {
        Intent intent = new Intent(context, ThemeApplyActivity.class);
        intent.putExtra("themeBean",themeBean);
        context.startActivity(intent);
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_theme_apply;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersive(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 退出账号
     */
    @Subscribe
    public void logout(LogoutEvent event) {
        // Any non-null logout event delivered to this subscriber closes the screen.
        if (event != null) {
            finish();
        }
    }

    @Override
    protected void bindViews() {
        Intent intent = getIntent();
        themeBean= (ThemeBean) intent.getSerializableExtra("themeBean");
        // Without a theme the method returns before the back button listener and the view lookups
        // run. The view fields then stay null and refreshViews is never reached; obtainedTheme
        // relies on the same null check.
        if (themeBean==null){
            return;
        }
        ((View) findView(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeApplyActivity.this.finish();
            }
        });

        backgroundLayout=findView(R.id.bgLayout);
        bannerLayout=findView(R.id.banner_view_layout);
        bannerView=findView(R.id.index_banner_view);
        titleView=findView(R.id.themeName);
        expireDayView=findView(R.id.activity_expire_day_num_textview);
        descView=findView(R.id.themeDesc);
        timeView=findView(R.id.themeTime);
        applyButton=findView(R.id.ok);
        // refreshViews uses every view field assigned above, so it has to stay after them.
        refreshViews();
    }

    private void refreshViews() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so both
        // skin colors must be valid color strings. The gradient runs from the start color at the
        // top to the end color at the bottom.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(themeBean.getSkinStartColor()),Color.parseColor(themeBean.getSkinEndColor())});
        backgroundLayout.setBackground(drawable);

        bannerView.setNestParent(bannerLayout);
        // The banner height is only known after layout, so the banner data is bound inside a
        // global layout listener. The listener removes itself first so that later layout passes do
        // not rebind. Each refreshViews call, including the one from obtainedTheme, registers a
        // fresh listener.
        bannerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // now we can retrieve the width and height
                bannerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int px935=getResources().getDimensionPixelSize(R.dimen.px935);
                // Every preview item is sized from this one measured height of the banner
                // container.
                final int viewHeight =bannerLayout.getHeight();
                bannerView.setViewHeight(viewHeight);
                bannerView.setIndicatorGravity(Gravity.CENTER);
                bannerView.setDataAt(themeBean.getPreviewImageList(), R.layout.theme_preview_image_item, new BannerBinder() {
                    @Override
                    public <T> void bind(View convertView, int position, T item) {
                        ThemeBean.PreviewImage previewImage = (ThemeBean.PreviewImage) item;
                        RoundImageView namedImageView = convertView.findViewById(R.id.iv_index_banner);
                        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)namedImageView.getLayoutParams();
                        int px150=getResources().getDimensionPixelSize(R.dimen.px150);
                        // For example, if the banner is laid out at 900 px and px150 resolves to
                        // 150 px, each preview image gets a height of 750 px.
                        layoutParams.height=viewHeight-px150;
                        namedImageView.setLayoutParams(layoutParams);
                        TextView title = convertView.findViewById(R.id.title);
                        // Theme id 0 loads each preview from its resource id, and other ids load
                        // from the image field. Integer.parseInt throws NumberFormatException when
                        // the id is not a decimal integer, and the same parse is repeated in the
                        // button checks.
                        if (Integer.parseInt(themeBean.getId())==0){
                            Glide.with(ThemeApplyActivity.this)
                                    .load(previewImage.getResId())
                                    .into(namedImageView);
                        }else {
                            Glide.with(ThemeApplyActivity.this)
                                    .load(previewImage.getImage())
                                    .into(namedImageView);
                        }
                        title.setText(previewImage.getTitle());
                    }
                });
            }
        });

        // This runs one second after every refreshViews call, so a redraw triggered by
        // obtainedTheme schedules it again.
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                bannerView.setAutoPlay(false);
            }
        }, 1000L);

        titleView.setText(themeBean.getTitle());
        descView.setText(themeBean.getSpecialTag());

        // Skin time type 1 shows the permanent-validity label. Any other value shows the start and
        // end times joined by a hyphen, as the bean returns them.
        if (themeBean.getSkinTimeType()==1){
            timeView.setText("使用时间：永久有效");
        }else {
            timeView.setText("使用时间："+themeBean.getStartTime()+"-"+themeBean.getEndTime());
        }

        // Only isExpire 2 counts as not expired. Any other value gets the grey expired label, and
        // the click listener below then does nothing.
        if (themeBean.getIsExpire()==2){
            // This case is when the default theme, id 0, is both the current theme in ThemeManager
            // and the one shown here. The button then reads "in use" in grey, and the click
            // handler returns early on the same condition.
            if (ThemeManager.getInstance().getThemeId()==0&&Integer.parseInt(themeBean.getId())==0){
                applyButton.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_circular));
                applyButton.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                applyButton.setText("使用中");
            }else {
                // The order of these checks decides the label. A default-skin flag of 1 offers
                // restoring the default even if the theme is also obtained. Only otherwise does
                // the obtained flag give "use now", and a theme with neither flag offers joining
                // its activity.
                if (themeBean.getIsDefaultSkin() == 1) {
                    applyButton.setBackground(getResources().getDrawable(R.drawable.bg_cccccc_stroke_circular));
                    applyButton.setTextColor(getResources().getColor(R.color.color_252525));
                    applyButton.setText("恢复默认皮肤");
                } else if (themeBean.getIsObtain() == 1) {
                    expireDayView.setVisibility(View.GONE);
                    applyButton.setText("立即使用");
                    applyButton.setBackground(getResources().getDrawable(R.drawable.bg_e6002d_circular));
                    applyButton.setTextColor(getResources().getColor(R.color.cl_while));
                } else {
                    applyButton.setText("去参加活动");
                    applyButton.setBackground(getResources().getDrawable(R.drawable.bg_e6002d_circular));
                    applyButton.setTextColor(getResources().getColor(R.color.cl_while));
                    // This branch shows expireDayView and the obtained branch hides it. Other
                    // branches leave it however it was last set.
                    expireDayView.setText("活动只剩"+themeBean.getActivityExpireDayNum()+"天");
                    expireDayView.setVisibility(View.VISIBLE);
                }
            }
        }else {
            applyButton.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_circular));
            applyButton.setTextColor(getResources().getColor(R.color.color_BBBBBB));
            applyButton.setText("已过期");
        }
        // The handler repeats the label checks against the bean's values at click time, so labels
        // and actions only match while both are edited together. setOnClickListener replaces any
        // listener set by an earlier refresh.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (themeBean.getIsExpire()==2){
                    if (ThemeManager.getInstance().getThemeId()==0&&Integer.parseInt(themeBean.getId())==0){
                        return;
                    }
                    if (themeBean.getIsDefaultSkin() == 1) {
                        // Restoring sends theme id "0" to the server. Nothing local changes until
                        // onSuccess, and a failure only shows the server's message.
                        ApiClient.getInstance().applyUserSkin("0", new ResponseCallback<BaseDataResult<List>>() {
                            @Override
                            public void onSuccess(BaseDataResult<List> data, boolean isRefresh) {
                                // Id 0 becomes the stored current theme. For a non-default theme,
                                // the bean's flag is set to 2 and the button is switched back to
                                // "use now". The two bus events are then posted for their
                                // subscribers, and the screen finishes.
                                ThemeManager.getInstance().saveThemeId(0);
                                if (Integer.parseInt(themeBean.getId())!=0){
                                    themeBean.setIsDefaultSkin(2);
                                    applyButton.setText("立即使用");
                                    applyButton.setBackground(getResources().getDrawable(R.drawable.bg_e6002d_circular));
                                    applyButton.setTextColor(getResources().getColor(R.color.cl_while));
                                }
                                BusProvider.post(new ThemeEvent());
                                BusProvider.post(new FinishThemeListEvent());
                                ToastUtils.showReplacingToast("已恢复默认皮肤");
                                finish();
                            }

                            @Override
                            public void onFailed(BaseDataResult<List> failedResult) {
                                ToastUtils.showReplacingToast(failedResult.getMsg());
                            }
                        });
                    }else if (themeBean.getIsObtain()==1){
                        // Applies this theme by its own id. On success, both the bean and its
                        // numeric id are saved in ThemeManager. For non-zero ids the default-skin
                        // flag becomes 1, so the restore branch is taken on the next click.
                        ApiClient.getInstance().applyUserSkin(themeBean.getId(), new ResponseCallback<BaseDataResult<List>>() {
                            @Override
                            public void onSuccess(BaseDataResult<List> data, boolean isRefresh) {
                                ThemeManager.getInstance().saveThemeBean(themeBean);
                                ThemeManager.getInstance().saveThemeId(Integer.parseInt(themeBean.getId()));
                                if (Integer.parseInt(themeBean.getId())!=0){
                                    themeBean.setIsDefaultSkin(1);
                                    applyButton.setBackground(getResources().getDrawable(R.drawable.bg_cccccc_stroke_circular));
                                    applyButton.setTextColor(getResources().getColor(R.color.color_252525));
                                    applyButton.setText("恢复默认皮肤");
                                }else {
                                    applyButton.setBackground(getResources().getDrawable(R.drawable.bg_cccccc_stroke_circular));
                                    applyButton.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                                    applyButton.setText("使用中");
                                }
                                BusProvider.post(new ThemeEvent());
                                BusProvider.post(new FinishThemeListEvent());
                                ToastUtils.showReplacingToast(data.getMsg());
                                finish();
                            }

                            @Override
                            public void onFailed(BaseDataResult<List> failedResult) {
                                ToastUtils.showReplacingToast(failedResult.getMsg());
                            }
                        });
                    }else {
                        // A theme with neither flag opens ActivePageActivity with the theme's
                        // activity URL in the url extra. No server call is made and this screen
                        // stays open.
                        Intent intent = new Intent();
                        intent.setClass(ThemeApplyActivity.this, ActivePageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", themeBean.getActivityUrl());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 皮肤领取成功
     */
    @Subscribe
    public void obtainedTheme(ObtainedThemeEvent obtainedThemeEvent) {
        // A redraw happens only for a matching id on a theme not yet marked obtained. Duplicate
        // events and events for other themes are ignored, and the null check skips screens whose
        // intent had no theme. After the flag is set, refreshViews shows "use now" unless an
        // earlier check in its button logic wins.
        String themeId = obtainedThemeEvent.getThemeId();
        if (themeBean != null && themeBean.getId().equals(themeId) && themeBean.getIsObtain()!=1) {
            themeBean.setIsObtain(1);
            refreshViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
