/*
 * Builds a screen's top section: a banner carousel, a three-platform picker with the same logic as
 * KeyPositionSquarePlatformJumpView, and a column of content rows built from server data.
 * setAllData drives the data path. It refreshes the banner and clears dynamicLayout. It then
 * appends one horizontal row per recommended special, one row for the whole special list, one for
 * the hot list and finally a title row, skipping any list that is null or empty. Platform headers
 * call selectTab to move the highlight, while sub-option taps only report (key, jumpType,
 * jumpName) to the ActionListener.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.BannerJumper;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BbsKeyIndexBean;
import com.dortabex.center.bean.KeyPositionSquareBean;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.utils.GlideUtils;

import java.util.List;

public class KeyPositionSquareTopLayout extends LinearLayout implements View.OnClickListener {

    private LinearLayout adLayout;
    private BannerView bannerView;
    /**
     * Holds the rows built by setAllData. Only setAllData clears it, so calling the row methods
     * directly appends to whatever is already there.
     */
    private LinearLayout dynamicLayout;

    /**
     * Read at tap time; while it is null, sub-option taps do nothing.
     */
    private KeyPositionSquareTopLayout.ActionListener actionListener;

    private View phoneLayout;
    private View pcLayout;
    private View nsLayout;

    private LinearLayout phoneTabLayout;
    private LinearLayout pcTabLayout;
    private LinearLayout nsTabLayout;

    private ImageView phoneImage;
    private ImageView pcImage;
    private ImageView nsImage;

    private TextView phoneText;
    private TextView pcText;
    private TextView nsText;

    /**
     * Underlines for phone, PC and ns, switched between VISIBLE and INVISIBLE so they always keep
     * their layout space.
     */
    private View line;
    private  View line1;
    private View line2;

    public KeyPositionSquareTopLayout(Context context) {
        this(context, null);
    }

    public KeyPositionSquareTopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyPositionSquareTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.key_position_square_top_layout, this);
        bannerView = findViewById(R.id.index_banner_view);
        dynamicLayout = findViewById(R.id.dynamic_layout);
        adLayout = findViewById(R.id.adLayout);

        bannerView.setNestParent(adLayout);

        // Handlers read phoneImage and the other fields only when tapped, so assigning those
        // fields further down is fine.
        phoneLayout = findViewById(R.id.phone_layout);
        phoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1, phoneImage, phoneText);
            }
        });
        pcLayout = findViewById(R.id.pc_layout);
        pcLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2, pcImage, pcText);
            }
        });
        nsLayout = findViewById(R.id.ns_layout);
        nsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3, nsImage, nsText);
            }
        });

        phoneImage = findViewById(R.id.phone_image);

        phoneTabLayout = findViewById(R.id.phone_tab_layout);
        pcTabLayout = findViewById(R.id.pc_tab_layout);
        nsTabLayout = findViewById(R.id.ns_tab_layout);

        pcImage = findViewById(R.id.pc_image);
        nsImage = findViewById(R.id.ns_image);
        phoneText = findViewById(R.id.phone_text);
        pcText = findViewById(R.id.pc_text);
        nsText = findViewById(R.id.ns_text);

        line = findViewById(R.id.line);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        // The key here is 1 for phone, 3 for PC and 4 for ns, unlike the 1/2/3 index of selectTab.
        // PC and ns share jumpType 4 and 5 and differ only by key.
        findViewById(R.id.image_phone_tab1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTabSelected(1, 3, "虚拟按键");
                }
            }
        });
        findViewById(R.id.image_phone_tab2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTabSelected(1, 1, "游戏手柄");
                }
            }
        });
        findViewById(R.id.image_phone_tab3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTabSelected(1, 2, "游戏键鼠");
                }
            }
        });

        findViewById(R.id.image_pc_tab1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTabSelected(3, 4, "按键宏");
                }
            }
        });
        findViewById(R.id.image_pc_tab2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTabSelected(3, 5, "全套配置");
                }
            }
        });

        findViewById(R.id.image_ns_tab1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTabSelected(4, 4, "按键宏");
                }
            }
        });
        findViewById(R.id.image_ns_tab2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTabSelected(4, 5, "全套配置");
                }
            }
        });
        
        // Runs last because selectTab touches every view field above and would hit null fields if
        // called earlier; the view starts with phone highlighted.
        selectTab(1, phoneImage, phoneText);
    }

    /**
     * Everything is first reset to the unselected look. Then index 1, 2 or 3 picks which row is
     * shown, which text is coloured and which underline appears; any other index leaves nothing
     * selected. Only icon comes from the caller, so it should match index.
     */
    public void selectTab(int index, ImageView icon, TextView text) {
        phoneTabLayout.setVisibility(GONE);
        pcTabLayout.setVisibility(GONE);
        nsTabLayout.setVisibility(GONE);
        
        phoneImage.setBackground(getResources().getDrawable(R.mipmap.icon_phone_key_position));
        pcImage.setBackground(getResources().getDrawable(R.mipmap.icon_pc_key_position));
        nsImage.setBackground(getResources().getDrawable(R.mipmap.icon_switch_key_position));

        phoneText.setTextColor(getResources().getColor(R.color.color_252525));
        pcText.setTextColor(getResources().getColor(R.color.color_252525));
        nsText.setTextColor(getResources().getColor(R.color.color_252525));

        line.setVisibility(INVISIBLE);
        line1.setVisibility(INVISIBLE);
        line2.setVisibility(INVISIBLE);

        if (index == 1) {  // 手机
            phoneTabLayout.setVisibility(VISIBLE);
            
            icon.setBackground(getResources().getDrawable(R.mipmap.icon_phone_key_position_selected));
            phoneText.setTextColor(getResources().getColor(R.color.color_e6002d));

            line.setVisibility(VISIBLE);
        } else if (index == 2) { // pc
            pcTabLayout.setVisibility(VISIBLE);

            icon.setBackground(getResources().getDrawable(R.mipmap.icon_pc_key_position_selected));
            pcText.setTextColor(getResources().getColor(R.color.color_e6002d));
            line1.setVisibility(VISIBLE);
        } else if (index == 3) { // Switch
            nsTabLayout.setVisibility(VISIBLE);
            
            icon.setBackground(getResources().getDrawable(R.mipmap.icon_switch_key_position_selected));
            nsText.setTextColor(getResources().getColor(R.color.color_e6002d));
            line2.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * data must be non-null. Example: two recommended specials, an empty special list and three
     * hot posts yield, in order, two recommend rows, one hot row and the title row. The title row
     * is added even when every list is empty.
     */
    public void setAllData(BbsKeyIndexBean.BbsKeyIndexRows data) {
        // The banner sits outside dynamicLayout, so the removeAllViews below does not touch it.
        setBannerData(data.getBanner());

        dynamicLayout.removeAllViews();

        List<BbsKeyIndexBean.RecommendSpecialBean> recommendSpecialBeanList = data.getRecommendSpecialList();
        if (recommendSpecialBeanList != null && !recommendSpecialBeanList.isEmpty()) {
            setRecommendSpecialData(recommendSpecialBeanList);
        }

        List<BbsKeyIndexBean.SpecialListBean> specialList = data.getSpecialList();
        if (specialList != null && !specialList.isEmpty()) {
            setSpecialData(specialList);
        }

        List<KeyPositionSquareBean> hotList = data.getHotList();
        if (hotList != null && !hotList.isEmpty()) {
            setHotData(hotList);
        }

        KeyPositionSquareTitleItemView itemView = new KeyPositionSquareTitleItemView(getContext());
        dynamicLayout.addView(itemView);
    }


    /**
     * With a null or empty list the banner is collapsed to a height of 1. Otherwise it is shown at
     * the px308 height with px32 corner radius and centred indicators.
     */
    public void setBannerData(List<UnifyBannerBean> bannerData) {
        // Scheduled before the empty check, so it runs even when the banner is collapsed. It turns
        // autoplay off and back on after a delay of 200, by which time setData below has already
        // run; the null check guards the deferred run.
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.setAutoPlay(false);
                    bannerView.setAutoPlay(true);
                }
            }
        }, 200L);

        int imageRadius = getResources().getDimensionPixelSize(R.dimen.px32);
        bannerView.setImageRadius(imageRadius);

        int defaultHeight = getResources().getDimensionPixelSize(R.dimen.px308);

        bannerView.setViewHeight(defaultHeight);
        // On empty data setData is not called, so earlier banner items are not replaced; only the
        // height hides them.
        if (null == bannerData || bannerData.size() == 0) {
            bannerView.setViewHeight(1);
            return;
        }
        bannerView.setViewHeight(defaultHeight);
        bannerView.setIndicatorGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        bannerView.setData(bannerData, new BannerBinder() {
            @Override
            public <T> void bind(View view, int position, final T data) {
                final UnifyBannerBean banner = (UnifyBannerBean) data;
                String imgUrl = banner.getImagePath();
                RoundImageView imageView = view.findViewById(R.id.iv_index_banner);
                GlideUtils.loadImageWithDrawable(imageView, imgUrl, null);

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BannerJumper.jumpPage(getContext(), banner, 1);
                    }
                });
            }
        });
    }

    /**
     * Adds one horizontal row per bean, in list order, without clearing earlier rows.
     */
    public void setRecommendSpecialData(List<BbsKeyIndexBean.RecommendSpecialBean> recommendSpecialBeanList) {
        for (BbsKeyIndexBean.RecommendSpecialBean bean : recommendSpecialBeanList) {
            KeyPositionSquareHorizontalLayout layout = new KeyPositionSquareHorizontalLayout(getContext());
            layout.setRecommendSpecialData(bean);
            dynamicLayout.addView(layout);
        }
    }

    /**
     * Unlike the recommend list, the whole special list goes into a single row.
     */
    public void setSpecialData(List<BbsKeyIndexBean.SpecialListBean> specialListBeans) {
        KeyPositionSquareHorizontalLayout layout = new KeyPositionSquareHorizontalLayout(getContext());
        layout.setSpecialData(specialListBeans);
        dynamicLayout.addView(layout);
    }

    public void setHotData(List<KeyPositionSquareBean> hotList) {
        KeyPositionSquareHorizontalLayout layout = new KeyPositionSquareHorizontalLayout(getContext());
        layout.setHotData(hotList);
        dynamicLayout.addView(layout);
    }

    /**
     * Replaces any previous listener; null turns sub-option taps into no-ops.
     */
    public void setKeyPositionSquareActionListener(KeyPositionSquareTopLayout.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ActionListener {
        void onTabSelected(int key, int jumpType, String jumpName);
    }
}
