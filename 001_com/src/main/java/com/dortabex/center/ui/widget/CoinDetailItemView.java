/*
 * Shows one coin detail row and lets the user copy its code or open a link from it. bindData must
 * run before any click, since onClick reads the stored row and link. The row's code and url pick
 * one of three layouts. With a code, the arrow and exchange sections appear; with only a url, just
 * the arrow appears; otherwise the plain title is shown.
 */
package com.dortabex.center.ui.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.CoinDetailListBean;
import com.dortabex.center.utils.LinkThirdUtils;
import com.dortabex.center.utils.ToastUtils;

public class CoinDetailItemView extends RelativeLayout implements View.OnClickListener {
    private TextView titleView, titleView2, subtitleView, timeView, costView, codeView;
    private LinearLayout arrowLayout, exchangeLayout;
    private TextView copyRewardView;
    private CoinDetailListBean.CoinDetailRows detailRow;
    private String detailLink;

    public CoinDetailItemView(Context context) {
        this(context, null);
    }

    public CoinDetailItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoinDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating into this makes the layout's views children of this view, so the findViewById
        // calls below search within it.
        LayoutInflater.from(this.getContext()).inflate(R.layout.coin_detail_list_item, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        arrowLayout = (LinearLayout) findViewById(R.id.title_arrow_layout);
        arrowLayout.setOnClickListener(this);
        titleView2 = (TextView) findViewById(R.id.tv_title2);
        exchangeLayout = (LinearLayout) findViewById(R.id.go_exchange_layout);
        copyRewardView = (TextView) findViewById(R.id.tv_copy_reward);
        codeView = (TextView) findViewById(R.id.tv_code);
        copyRewardView.setOnClickListener(this);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        timeView = (TextView) findViewById(R.id.tv_time);
        costView = (TextView) findViewById(R.id.tv_cost);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy_reward: {
                ClipboardManager cmb = (ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw code to the clipboard, then confirms with a toast.
                cmb.setText(detailRow.getCode());
                ToastUtils.showToast("复制成功");
                break;
            }
            case R.id.title_arrow_layout: {
                // A url wins over the code. A row with a url opens it; a row with only a code
                // opens the link passed to bindData; a row with neither does nothing.
                if (!TextUtils.isEmpty(detailRow.getUrl())) {
                    LinkThirdUtils.openUrl(detailRow.getUrl());
                } else if (!TextUtils.isEmpty(detailRow.getCode())) {
                    LinkThirdUtils.openUrl(detailLink);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public void bindData(CoinDetailListBean.CoinDetailRows data, String link) {
        detailRow = data;
        // Kept for onClick, which opens it when the row has a code but no url.
        detailLink = link;
        titleView.setText(data.getTitle());
        subtitleView.setText(data.getSubtitle());
        timeView.setText(data.getCreateTime());
        // Type 1 shows the points with a plus and type 2 with a minus; any other type leaves
        // costView's previous text untouched, which shows through when the view is rebound.
        if (data.getType() == 1) {
            costView.setText("+" + data.getPoint());
        } else if (data.getType() == 2) {
            costView.setText("-" + data.getPoint());
        }

        // Every branch sets all three visibilities, so a reused view does not keep the layout of
        // its previous row.
        if (!TextUtils.isEmpty(data.getCode())) {
            titleView.setVisibility(GONE);
            arrowLayout.setVisibility(VISIBLE);
            exchangeLayout.setVisibility(VISIBLE);
            codeView.setText(data.getCode());
            titleView2.setText(data.getTitle());
        } else if (!TextUtils.isEmpty(data.getUrl())) {
            titleView.setVisibility(GONE);
            arrowLayout.setVisibility(VISIBLE);
            exchangeLayout.setVisibility(GONE);
            titleView2.setText(data.getTitle());
        } else {
            titleView.setVisibility(VISIBLE);
            arrowLayout.setVisibility(GONE);
            exchangeLayout.setVisibility(GONE);
            // codeView is still set here, which replaces any earlier text with this row's empty or
            // null code.
            codeView.setText(data.getCode());
            titleView2.setText(data.getTitle());
        }
    }

}
