/*
 * Fills the user panel of the rights center from one RightsCenterUserBean and sends its taps to
 * in-app web pages. setData chooses between the logged-in rendering in setUserData and the
 * placeholder state in showDefaultState. It then fills the lottery and points row from the bean's
 * config and fills the three recommended goods slots. onClick later reads the activity URL and the
 * three goods references stored there, so a tap only opens a page after setData has filled them.
 * Login is checked again on each setData and each click by reading the stored account name.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.RightsCenterUserBean;
import com.dortabex.center.bean.RightsShopItemBean;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/**
 * 权益中心-用户view
 */

public class RightCenterUserView extends RelativeLayout implements View.OnClickListener {
    //用户头像
    private ImageView avatarIcon;
    //用户等级标签
    private ImageView userTypeIcon;
    //用户username
    private TextView usernameText;
    //用户VIP图标
    private ImageView vipIcon;
    //签到
    private TextView signInText;
    //抽奖活动
    private RelativeLayout lotteryLayout;
    //优惠券
    private RelativeLayout couponLayout;
    //积分
    private RelativeLayout moneyLayout;
    //抽奖活动标题
    private TextView lotteryTitle;
    //抽奖活动icon
    private ImageView lotteryIcon;
    //积分text
    private TextView moneyText;
    //推荐商品layout
    private RelativeLayout recommendLayout;
    //推荐商品list
    private LinearLayout recommendList;
    //推荐商品1
    private RelativeLayout commodityLayout1;
    //推荐商品2
    private RelativeLayout commodityLayout2;
    //推荐商品3
    private RelativeLayout commodityLayout3;
    //推荐商品icon1
    private ImageView commodityIcon1;
    //推荐商品icon2
    private ImageView commodityIcon2;
    //推荐商品icon3
    private ImageView commodityIcon3;
    //推荐商品name1
    private TextView commodityName1;
    //推荐商品name2
    private TextView commodityName2;
    //推荐商品name3
    private TextView commodityName3;
    //VIP信息
    //会员等级名称
    private TextView vipNameText;
    //会员包邮
    private RelativeLayout pinkageLayout;
    //会员包邮icon
    private ImageView pinkageIcon;
    //会员包邮text
    private TextView pinkageText;
    //会员折扣
    private RelativeLayout discountLayout;
    //成长值
    private RelativeLayout growthLayout;
    //会员折扣icon
    private ImageView discountIcon;
    //会员折扣text
    private TextView discountText;
    //成长值
    private TextView growthValue;
    //进度条
    private ProgressBar growthProgress;
    //距离下次升级
    private TextView growthHint;
    //会员权益说明
    private TextView vipRightsText;
    //会员等级背景
    private ImageView vipBackIcon;
    /**
     * Goods behind the three recommendation slots. setCommodityData sets them and onClick reads
     * them to open the matching buy URL. A null reference makes that slot's tap show an error
     * toast.
     */
    private RightsShopItemBean firstGoods;
    private RightsShopItemBean secondGoods;
    private RightsShopItemBean thirdGoods;
    /**
     * Lottery target URL taken from the bean's config. It is null at first and keeps its old value
     * when a bean arrives without a config. An empty value makes the lottery tap show a toast.
     */
    private String activityUrl;

    /**
     * Each constructor inflates and binds the child views at once, so the fields are ready before
     * any setData call.
     */
    public RightCenterUserView(Context context) {
        super(context);
        initViews();
    }

    public RightCenterUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RightCenterUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates into this view itself, so the ids below are looked up among this layout's own
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.rights_conter_user_view, this);
        // Views found with findClickableView get this class as their click listener. This is how
        // the sign-in, avatar, lottery, coupon, points, goods and rights taps reach onClick.
        signInText = ViewFinder.findClickableView(this, R.id.rights_sign_in, this);
        avatarIcon = ViewFinder.findClickableView(this, R.id.rights_icon, this);
        userTypeIcon = ViewFinder.findView(this, R.id.rights_user_type);
        usernameText = ViewFinder.findView(this, R.id.rights_username);
        vipIcon = ViewFinder.findView(this, R.id.rights_user_vip_icon);


        signInText.setSelected(true);

        lotteryLayout = ViewFinder.findClickableView(this, R.id.rights_relative_lottery, this);
        couponLayout = ViewFinder.findClickableView(this, R.id.rights_relative_coupon, this);
        moneyLayout = ViewFinder.findClickableView(this, R.id.rights_relative_money, this);

        lotteryTitle = ViewFinder.findView(this, R.id.rights_lottery_title);
        lotteryIcon = ViewFinder.findView(this, R.id.rights_lottery_img);

        moneyText = ViewFinder.findView(this, R.id.rights_text_money);

        recommendLayout = ViewFinder.findView(this, R.id.rights_relative_recommend1);
        recommendList = ViewFinder.findView(this, R.id.rights_linear_recommend1);
        commodityLayout1 = ViewFinder.findClickableView(this, R.id.rights_relative_commodity1, this);
        commodityLayout2 = ViewFinder.findClickableView(this, R.id.rights_relative_commodity2, this);
        commodityLayout3 = ViewFinder.findClickableView(this, R.id.rights_relative_commodity3, this);
        commodityIcon1 = ViewFinder.findView(this, R.id.rights_commodity_img1);
        commodityIcon2 = ViewFinder.findView(this, R.id.rights_commodity_img2);
        commodityIcon3 = ViewFinder.findView(this, R.id.rights_commodity_img3);
        commodityName1 = ViewFinder.findView(this, R.id.rights_commodity_name1);
        commodityName2 = ViewFinder.findView(this, R.id.rights_commodity_name2);
        commodityName3 = ViewFinder.findView(this, R.id.rights_commodity_name3);
        vipBackIcon = ViewFinder.findView(this, R.id.rights_vip_back_img);
        vipNameText = ViewFinder.findView(this, R.id.rights_vip_name);
        pinkageLayout = ViewFinder.findView(this, R.id.rights_pinkage_relative);
        pinkageIcon = ViewFinder.findView(this, R.id.rights_pinkage_img);
        pinkageText = ViewFinder.findView(this, R.id.rights_pinkage_text);
        discountLayout = ViewFinder.findView(this, R.id.rights_discount_relative);
        growthLayout = ViewFinder.findView(this, R.id.rights_vip_growth_relative);
        discountIcon = ViewFinder.findView(this, R.id.rights_discount_img);
        discountText = ViewFinder.findView(this, R.id.rights_discount_text);
        growthValue = ViewFinder.findView(this, R.id.rights_vip_growth_value);
        growthProgress = ViewFinder.findView(this, R.id.right_vip_seekBar);
        growthHint = ViewFinder.findView(this, R.id.rights_vip_growth_hint);
        vipRightsText = ViewFinder.findClickableView(this, R.id.rights_vip_rights, this);

        // Replaces the earlier selection so the sign-in label's selected state starts out matching
        // the login state.
        signInText.setSelected(isLoggedIn());
    }

    /**
     * A null bean falls back to the placeholder state and leaves the lottery, points and goods
     * untouched. With a bean, points and the lottery row are refreshed only when the config is
     * present. The goods row is always refreshed, even for a logged-out user.
     */
    public void setData(RightsCenterUserBean userBean) {
        if (userBean != null) {
            if (isLoggedIn()) {
                setUserData(userBean);
            } else {
                showDefaultState();
            }
            if (userBean.getConfig() != null) {
                activityUrl = userBean.getConfig().activityUrl;
                setLotteryData(userBean);
            }
            setCommodityData(userBean);
        } else {
            showDefaultState();
        }
    }

    private void setUserData(RightsCenterUserBean userBean) {
        // Defaults for a level index outside 1 to 5: the level-1 badge and the no-level
        // background. Index 1 to 5 picks the matching pair, for example index 3 gives rights_vip_3
        // and rights_vip_grade3.
        int LevelIcon = R.mipmap.rights_vip_1;
        int LevelBack = R.mipmap.rights_vip_grade1;


        if (userBean.getYzLevelIndex() == 1) {
            LevelIcon = R.mipmap.rights_vip_1;
            LevelBack = R.mipmap.rights_vip_grade1;
        } else if (userBean.getYzLevelIndex() == 2) {
            LevelIcon = R.mipmap.rights_vip_2;
            LevelBack = R.mipmap.rights_vip_grade2;
        } else if (userBean.getYzLevelIndex() == 3) {
            LevelIcon = R.mipmap.rights_vip_3;
            LevelBack = R.mipmap.rights_vip_grade3;
        } else if (userBean.getYzLevelIndex() == 4) {
            LevelIcon = R.mipmap.rights_vip_4;
            LevelBack = R.mipmap.rights_vip_grade4;
        } else if (userBean.getYzLevelIndex() == 5) {
            LevelIcon = R.mipmap.rights_vip_5;
            LevelBack = R.mipmap.rights_vip_grade5;
        } else {
            LevelBack = R.mipmap.rights_user_null;
        }

        // Only index 0 hides the badges. Any other value outside 1 to 5, such as 7, still shows
        // them with the level-1 badge and a name like "V7" followed by the level name.
        if (userBean.getYzLevelIndex() == 0) {
            userTypeIcon.setVisibility(GONE);
            vipIcon.setVisibility(GONE);
            vipNameText.setText(R.string.rights_user_null_text);
        } else {
            userTypeIcon.setImageResource(LevelIcon);
            userTypeIcon.setVisibility(VISIBLE);
            vipIcon.setVisibility(VISIBLE);
            vipNameText.setText("V" + userBean.getYzLevelIndex() + userBean.getYzLevel());
        }

        // The local resources are set first so a picture shows at once. The loader calls that
        // follow pass the remote images together with those same resources.
        vipBackIcon.setImageResource(LevelBack);
        GlideUtils.loadImageWithResId(avatarIcon, userBean.getPortrait(), R.mipmap.home1);
        GlideUtils.loadImageWithResId(userTypeIcon, userBean.getYzLevelIcon(), LevelIcon);
        GlideUtils.loadImageWithResId(vipBackIcon, userBean.getYzLevelBgImage(), LevelBack);

        usernameText.setText(userBean.getNickName());
        // Appending an empty string turns the numeric growth into text. A bare int passed to
        // setText would be taken as a string resource id.
        growthValue.setText(userBean.getYzGrowth() + "");
        // The bean's background color string recolors the rights link, so it must be in a format
        // Color.parseColor accepts.
        vipRightsText.setTextColor(Color.parseColor(userBean.getBackgroundColor()));


        try {
            // Tints the filled part of the growth bar. The progress drawable is expected to be a
            // layer list whose layer 1 is a clip drawable wrapping a gradient shape.
            LayerDrawable layerDrawable = (LayerDrawable) growthProgress.getProgressDrawable();
            ClipDrawable clipDrawable = (ClipDrawable) layerDrawable.getDrawable(1);


            // ClipDrawable.getDrawable exists only from API 23, so older devices keep the bar's
            // default color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                GradientDrawable gradientDrawable = (GradientDrawable) clipDrawable.getDrawable();
                gradientDrawable.setColor(Color.parseColor(userBean.getBackgroundColor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        signInText.setSelected(true);

        // Below the top level, the bar spans the current growth plus what is still needed, so it
        // shows progress toward the next level. For example, growth 300 and next 200 at index 2
        // gives max 500, progress 300 (60%) and a hint naming LV3.
        if (userBean.getYzLevelIndex() < 5) {
            growthHint.setText("再获得" + userBean.getYzNextGrowth() + "成长值成为LV" + (userBean.getYzLevelIndex() + 1));
            growthLayout.setVisibility(VISIBLE);
            growthProgress.setMax(userBean.getYzGrowth() + userBean.getYzNextGrowth());
            growthProgress.setProgress(userBean.getYzGrowth());
        } else {
            growthHint.setText(R.string.rights_user_full_level);
            growthLayout.setVisibility(GONE);
            growthProgress.setMax(100);
            growthProgress.setProgress(100);
        }

        // Only the first two interests are shown: the first in the free-shipping slot and the
        // second in the discount slot. A shorter or null list hides the slots it does not fill.
        List<RightsCenterUserBean.LevelInterests> yzLevelInterests = userBean.getYzLevelInterests();
        if (yzLevelInterests != null) {
            if (yzLevelInterests.size() >= 1) {
                RightsCenterUserBean.LevelInterests pinkage = yzLevelInterests.get(0);
                GlideUtils.loadImageWithResId(pinkageIcon, pinkage.icon, R.mipmap.rights_vip_pinkage);
                pinkageText.setText(pinkage.title);
                pinkageLayout.setVisibility(VISIBLE);
            } else {
                pinkageLayout.setVisibility(GONE);
            }
            if (yzLevelInterests.size() >= 2) {
                RightsCenterUserBean.LevelInterests discount = yzLevelInterests.get(1);
                GlideUtils.loadImageWithResId(discountIcon, discount.icon, R.mipmap.rights_vip_discount);
                discountText.setText(discount.title);
                discountLayout.setVisibility(VISIBLE);
            } else {
                discountLayout.setVisibility(GONE);
            }
        } else {
            pinkageLayout.setVisibility(GONE);
            discountLayout.setVisibility(GONE);
        }


    }

    /**
     * Called only when the bean has a config, which is read here without another null check.
     */
    private void setLotteryData(RightsCenterUserBean userBean) {
        GlideUtils.loadImageWithResId(lotteryIcon, userBean.getConfig().activityIcon, R.mipmap.rights_lottery);
        lotteryTitle.setText(userBean.getConfig().activityTitle);


        // Positive points get the highlight color. Zero or negative points keep whatever color the
        // text already has, such as the grey set by showDefaultState.
        if (userBean.getYzPoint() > 0) {
            moneyText.setTextColor(getResources().getColor(R.color.color_FF9601));
        }
        // The empty string turns the point count into text rather than a resource id.
        moneyText.setText(userBean.getYzPoint() + "");

    }

    /**
     * Only the first three goods are shown; later items are ignored. Slots past the list size are
     * cleared, with no image, name or goods reference. A null or empty list hides the whole
     * recommendation block.
     */
    private void setCommodityData(RightsCenterUserBean userBean) {
        List<RightsShopItemBean> shopItems = userBean.getRecommendGoods();
        if (shopItems != null && shopItems.size() > 0) {
            recommendLayout.setVisibility(VISIBLE);
            recommendList.setVisibility(VISIBLE);
            // Slots 2 and 3 are reset before filling because a shorter list never writes them.
            // Slot 1 needs no reset since a non-empty list always fills it.
            secondGoods = thirdGoods = null;
            commodityIcon2.setImageDrawable(null);
            commodityIcon3.setImageDrawable(null);
            commodityName2.setText("");
            commodityName3.setText("");
            for (int i = 0; i < shopItems.size(); i++) {
                RightsShopItemBean shopItemBean = shopItems.get(i);
                switch (i) {
                    case 0:
                        GlideUtils.loadImageWithResId(commodityIcon1, shopItemBean.getListImage(), R.mipmap.rights_default_bg);
                        commodityName1.setText(shopItemBean.getGoodsName());
                        firstGoods =shopItemBean;
                        break;
                    case 1:

                        GlideUtils.loadImageWithResId(commodityIcon2, shopItemBean.getListImage(), R.mipmap.rights_default_bg);
                        commodityName2.setText(shopItemBean.getGoodsName());
                        secondGoods =shopItemBean;
                        break;
                    case 2:

                        GlideUtils.loadImageWithResId(commodityIcon3, shopItemBean.getListImage(), R.mipmap.rights_default_bg);
                        commodityName3.setText(shopItemBean.getGoodsName());
                        thirdGoods =shopItemBean;
                        break;
                }
            }
        } else {
            recommendLayout.setVisibility(GONE);
            recommendList.setVisibility(GONE);
        }
    }

    /**
     * Placeholder rendering for a logged-out user or a null bean: a generic avatar and name hint,
     * hidden badges and interests, zero growth and points, an empty progress bar and the no-level
     * background. It leaves the lottery row and goods slots as they are.
     */
    private void showDefaultState() {
        avatarIcon.setImageResource(R.mipmap.rights_money_w);
        usernameText.setText(R.string.rights_username_hint);
        userTypeIcon.setVisibility(GONE);
        vipIcon.setVisibility(GONE);
        signInText.setSelected(false);

        vipNameText.setText(R.string.rights_user_null_text);
        growthValue.setText("0");
        growthHint.setText(R.string.rights_user_null_hint);
        vipRightsText.setTextColor(getResources().getColor(R.color.color_323232));
        pinkageLayout.setVisibility(GONE);
        discountLayout.setVisibility(GONE);

        moneyText.setTextColor(getResources().getColor(R.color.color_a7a7a7));
        moneyText.setText("0");

        growthProgress.setProgress(0);

        vipBackIcon.setImageResource(R.mipmap.rights_user_null);
    }

    @Override
    public void onClick(View v) {
        // Every tap, even on the avatar, is checked for login first. A logged-out user only gets
        // the prompt and no page opens.
        if (!isLoggedIn()) {
            showLoginPrompt();
            return;
        }
        switch (v.getId()) {
            // Avatar taps pass the login check but do nothing more.
            case R.id.rights_icon:
                //个人信息

                break;
            case R.id.rights_sign_in:
                //签到跳转
                YouzanWebActivity.start(getContext(), AppUrls.checkinUrl);
                break;
            case R.id.rights_relative_lottery:
                //活动跳转
                if (!TextUtils.isEmpty(activityUrl)) {
                    YouzanWebActivity.start(getContext(), activityUrl);
                }else {
                    ToastUtils.showReplacingToast("活动链接请求失败");
                }

                break;
            case R.id.rights_relative_coupon:
                //优惠券跳转
                YouzanWebActivity.start(getContext(), AppUrls.couponUrl);

                break;
            case R.id.rights_relative_money:
                //积分跳转
                YouzanWebActivity.start(getContext(), AppUrls.pointStoreUrl);
                break;
            case R.id.rights_relative_commodity1:
                //商品跳转
                if (firstGoods!=null && !TextUtils.isEmpty(firstGoods.getBuyUrl())){
                    YouzanWebActivity.start(getContext(), firstGoods.getBuyUrl());
                }else {
                    ToastUtils.showReplacingToast("链接错误");
                }

                break;
            case R.id.rights_relative_commodity2:
                //商品跳转
                if (secondGoods!=null && !TextUtils.isEmpty(secondGoods.getBuyUrl())){
                    YouzanWebActivity.start(getContext(), secondGoods.getBuyUrl());
                }else {
                    ToastUtils.showReplacingToast("链接错误");
                }
                break;
            case R.id.rights_relative_commodity3:
                //商品跳转
                if (thirdGoods!=null && !TextUtils.isEmpty(thirdGoods.getBuyUrl())){
                    YouzanWebActivity.start(getContext(), thirdGoods.getBuyUrl());
                }else {
                    ToastUtils.showReplacingToast("链接错误");
                }
                break;
            case R.id.rights_vip_rights:
                //vip权益跳转
                YouzanWebActivity.start(getContext(), AppUrls.memberCenterUrl);
                break;
        }
    }

    /**
     * Login is inferred from the stored account name: the pref value is decoded and any non-empty
     * result counts as logged in. It is read fresh on each call, so a login made elsewhere takes
     * effect on the next bind or tap.
     */
    private boolean isLoggedIn() {
        String userName = DefaultPrefs.getInstance().getString("key_account_name", "");
        return !TextUtils.isEmpty(StringUtils.decode(userName));
    }

    /**
     * Shows the please-login toast, then asks FragmentLauncher to open the fragment for code 4098.
     * onClick calls it for every tap made while logged out.
     */
    public void showLoginPrompt() {
        ToastUtils.showToastRes(R.string.please_login);
        FragmentLauncher.startFragment(getContext(), 4098);
    }
}
