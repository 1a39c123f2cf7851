/*
 * Shows the result of a successful exchange: the item's image and name, plus a reward code row
 * that appears only when the result has a non-empty code. The copy controls put the code on the
 * clipboard, show a toast and then open the result's url if there is one. The go-get control opens
 * a link chosen by goods type: type 1 uses getYzExchangeUrl, type 2 uses getUrl, and any other
 * type does nothing.
 */
package com.dortabex.center.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.TTKDExchangeResult;
import com.dortabex.center.common.util.ViewUtils;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LinkThirdUtils;
import com.dortabex.center.utils.ToastUtils;

/**
 * 商品兑换成功的对话框
 */
@SuppressLint("ValidFragment")
public class TtkdExchangeSuccessDialog extends BaseDialogFragment implements View.OnClickListener {


    /**
     * Set only by the three-argument constructor. A dialog recreated through the no-argument
     * constructor has none and closes in initView2.
     */
    private TTKDExchangeResult result;
    private TextView goodsNameView, rewardCodeView;
    private ImageView goodsImage;
    private LinearLayout rewardCodeLayout;
    private String goodsIcon, goodsName;

    public TtkdExchangeSuccessDialog() {
    }

    public TtkdExchangeSuccessDialog(TTKDExchangeResult result, String goodsIcon, String goodsName) {
        this.result = result;
        this.goodsIcon = goodsIcon;
        this.goodsName = goodsName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ttkd_exchange_success;
    }

    @Override
    protected void initView2(View view) {
        ViewUtils.find(view, R.id.iv_close, this);
        ViewUtils.find(view, R.id.iv_copy_reward, this);
        ViewUtils.find(view, R.id.tv_copy_reward, this);
        ViewUtils.find(view, R.id.tv_go_get, this);
        rewardCodeView = (TextView) ViewUtils.find(view, R.id.tv_reward_code);
        rewardCodeLayout = (LinearLayout) ViewUtils.find(view, R.id.reward_code_layout);
        goodsNameView = (TextView) ViewUtils.find(view, R.id.tv_goods_name);
        goodsImage = (ImageView) ViewUtils.find(view, R.id.iv_goods);
        // The image and name are set before the null check, so they are filled even when the
        // dialog closes straight away.
        GlideUtils.loadImageWithResId(goodsImage, goodsIcon, R.mipmap.icon_beitong_device_default);
        goodsNameView.setText(goodsName);
        if (result == null) {
            dismiss();
            return;
        }
        // A code such as "AB12" shows the row with a text prefix in front of it. An empty or null
        // code hides the row.
        if (!TextUtils.isEmpty(result.getCode())) {
            rewardCodeLayout.setVisibility(View.VISIBLE);
            rewardCodeView.setText("兑换码：" + result.getCode());
        } else {
            rewardCodeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_copy_reward:
            case R.id.tv_copy_reward:
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(result.getCode());
                ToastUtils.showToast("复制成功");
                // Copying also opens the result's url when it is not empty.
                if (!TextUtils.isEmpty(result.getUrl())) {
                    LinkThirdUtils.openLink(result.getUrl());
                }
                break;
            case R.id.tv_go_get:
                // Each branch opens its link only when that link is not empty.
                if (result.getGoodsType() == 1) {
                    if (!TextUtils.isEmpty(result.getYzExchangeUrl())) {
                        LinkThirdUtils.openLink(result.getYzExchangeUrl());
                    }
                } else if (result.getGoodsType() == 2) {
                    if (!TextUtils.isEmpty(result.getUrl())) {
                        LinkThirdUtils.openLink(result.getUrl());
                    }
                }
                break;
        }
    }
}
