/*
 * A dialog fragment that shows the image and name of an item whose exchange failed. Only the close
 * icon is wired, and it dismisses the dialog. The values come from the two-argument constructor;
 * the no-argument constructor leaves both null.
 */
package com.dortabex.center.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewUtils;
import com.dortabex.center.utils.GlideUtils;

/**
 * 商品兑换失败的对话框
 */
@SuppressLint("ValidFragment")
public class TtkdExchangeFailDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView goodsImage;
    private TextView goodsNameView;
    private String goodsIcon, goodsName;

    public TtkdExchangeFailDialog() {
    }

    public TtkdExchangeFailDialog(String goodsIcon, String goodsName) {
        this.goodsIcon = goodsIcon;
        this.goodsName = goodsName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ttkd_exchange_fail;
    }

    @Override
    protected void initView2(View view) {
        ViewUtils.find(view, R.id.iv_close, this);
        goodsNameView = (TextView) ViewUtils.find(view, R.id.tv_goods_name);
        goodsImage = (ImageView) ViewUtils.find(view, R.id.iv_goods);
        // The image is loaded from goodsIcon, with a local resource id passed as the fallback.
        GlideUtils.loadImageWithResId(goodsImage, goodsIcon, R.mipmap.icon_beitong_device_default);
        goodsNameView.setText(goodsName);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon has a handler; other views registered with this listener are
        // ignored.
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }
}
