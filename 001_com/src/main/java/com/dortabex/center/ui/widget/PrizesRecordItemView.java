/*
 * Row for one exchanged prize. setData fills the image, name, fixed quantity and deducted score
 * from an ExchangePrizesBean. For goods of type 2 it also shows a delivery block whose content
 * depends on whether the item has been sent. The copy button puts the stored tracking number on
 * the clipboard and reports the outcome with a toast, so setData must run before a copy click has
 * anything to copy.
 */
package com.dortabex.center.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.ExchangePrizesBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ToastUtils;

public class PrizesRecordItemView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout expressLayout;
    private ImageView goodsImage, copyImage;
    private TextView nameView, countView, numView, expressView, expressNumView, copyView;
    private String expressNum;

    /**
     * Each constructor calls initView directly instead of chaining to another constructor, so each
     * one inflates the layout exactly once.
     */
    public PrizesRecordItemView(Context context) {
        super(context);
        initView();
    }

    public PrizesRecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PrizesRecordItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_prizes_record, this);
        expressLayout = ViewFinder.findView(this, R.id.item_prizes_express_relative);
        goodsImage = ViewFinder.findView(this, R.id.item_prizes_img);
        nameView = ViewFinder.findView(this, R.id.item_prizes_name);
        countView = ViewFinder.findView(this, R.id.item_prizes_count);
        numView = ViewFinder.findView(this, R.id.item_prizes_num);
        expressNumView = ViewFinder.findView(this, R.id.item_prizes_express_num);
        expressView = ViewFinder.findView(this, R.id.item_prizes_express);
        copyView = ViewFinder.findViewAndSetClick(this, R.id.item_prizes_copy, this);
        copyImage = ViewFinder.findView(this, R.id.item_prizes_copy_img);
    }

    public void setData(ExchangePrizesBean bean) {
        GlideUtils.loadImageWithResId(goodsImage, bean.getGoodsSmallImg(), R.mipmap.rights_default_bg);
        nameView.setText(bean.getGoodsName());
        countView.setText("x1");
        // Shows the score as a deduction; for example, a goods score of 300 displays as -300.
        numView.setText("-" + bean.getGoodsScore());
        // Only type 2 shows the delivery block; every other type hides the whole block.
        if (bean.getGoodsType() == 2) {
            if (bean.getIsSend()) {//已经发货
                expressView.setTextColor(getResources().getColor(R.color.color_000000));
                // Null and empty values both become the empty string.
                expressView.setText(TextUtils.isEmpty(bean.getExpress_name()) ? "" : bean.getExpress_name());
                expressNumView.setText(TextUtils.isEmpty(bean.getExpress_num()) ? "" : bean.getExpress_num());
                expressNumView.setVisibility(VISIBLE);
                copyView.setVisibility(VISIBLE);
                copyImage.setVisibility(VISIBLE);
            } else {//未发货
                // Unsent items show the prizes_no_deliver string in color_fe1d49 and hide the
                // number and both copy views, so the copy button cannot be tapped in this state.
                expressView.setTextColor(getResources().getColor(R.color.color_fe1d49));
                expressView.setText(R.string.prizes_no_deliver);
                expressNumView.setVisibility(GONE);
                copyView.setVisibility(GONE);
                copyImage.setVisibility(GONE);
            }
            expressLayout.setVisibility(VISIBLE);
        } else {
            expressLayout.setVisibility(GONE);
        }
        // Stored for every goods type, but the copy button is only visible for sent type 2 items.
        this.expressNum = bean.getExpress_num();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_prizes_copy:
                // An empty or null number copies nothing and shows a toast instead. Otherwise a
                // plain-text clip labelled "express num" replaces the primary clip.
                if (!TextUtils.isEmpty(expressNum)) {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("express num", expressNum);
                    cm.setPrimaryClip(clipData);
                    ToastUtils.showReplacingToast("复制成功");
                } else {
                    ToastUtils.showReplacingToast("单号为空");
                }
                break;
        }
    }
}
