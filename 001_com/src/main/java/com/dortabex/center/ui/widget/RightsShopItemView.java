/*
 * Shows one shop item from the rights center as an image, a name and an exchange price. Tapping
 * the image or the exchange button opens the item's buy URL. setData stores the bean that onClick
 * reads, so taps before it only produce a toast.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.RightsShopItemBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ToastUtils;

/**
 * 权益中心-商城商品item
 */

public class RightsShopItemView extends RelativeLayout implements View.OnClickListener {

    private  ImageView icon ;
    private  TextView nameText ;
    private  TextView numberText ;
    private  TextView exchangeText ;
    /**
     * Bean bound by setData. It is null until then, which makes both click targets show the error
     * toast.
     */
    private RightsShopItemBean item;

    public RightsShopItemView(Context context) {
        super(context);
        initViews();
    }

    public RightsShopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RightsShopItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_rights_center_shop, this);
        // Only the image and the exchange button are registered for clicks; the name and price are
        // not.
        icon = ViewFinder.findClickableView(this, R.id.item_rights_shop_img, this);
        nameText = ViewFinder.findView(this, R.id.item_rights_shop_name);
        numberText = ViewFinder.findView(this, R.id.item_rights_shop_number);
        exchangeText = ViewFinder.findClickableView(this, R.id.item_rights_shop_exchange, this);

    }

    /**
     * The bean must not be null, since its fields are read right away. The price gets an empty
     * string appended so it is shown as text rather than taken as a resource id.
     */
    public void setData(RightsShopItemBean shopItemBean) {
        this.item = shopItemBean;
        GlideUtils.loadImageWithResId(icon,shopItemBean.getListImage(),R.mipmap.rights_default_bg);
        nameText.setText(shopItemBean.getGoodsName());
        numberText.setText(shopItemBean.getExchangePrice()+"");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both click targets share one path: a missing item or an empty buy URL gives a toast,
            // otherwise the URL opens in the web page activity.
            case R.id.item_rights_shop_img:
            case R.id.item_rights_shop_exchange:
                if (item!=null && !TextUtils.isEmpty(item.getBuyUrl())){
                    YouzanWebActivity.start(getContext(), item.getBuyUrl());
                }else {
                    ToastUtils.showReplacingToast("兑换链接错误");
                }
                break;
        }
    }
}
