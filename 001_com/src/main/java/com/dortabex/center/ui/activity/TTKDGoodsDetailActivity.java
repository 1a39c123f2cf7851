/*
 * Shows one exchangeable goods item whose id arrives in the launching intent, fetches it through
 * ApiClient and binds its name, points, icon, HTML description, purchase-limit label and action
 * button. bindGoods sets the button from the item's status, exchangeable flag and level flag. For
 * items opening within a day, a main-thread handler ticks a countdown once per second and reloads
 * the item when it ends. Description images are replaced by rich-editor spans once Glide has
 * downloaded each bitmap. Tapping the enabled button opens an exchange dialog, and an exchange
 * event reloads the item.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.otto.Subscribe;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yuruiyin.richeditor.RichEditText;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseRowsResult;
import com.dortabex.center.bean.ImageVm;
import com.dortabex.center.bean.TTKDGoodsListBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.TTKDExchangeEvent;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.widget.RadianGradientTextView;
import com.dortabex.center.ui.widget.dialog.TtkdGoExchangeDialog;
import com.dortabex.center.utils.GlideUtils;

/**
 * Layout comes from getLayoutRes and views are bound in bindViews; clicks on views attached with
 * findViewAttachOnclick are handled in onClick.
 */
public class TTKDGoodsDetailActivity extends BaseImmersiveFragmentActivity {

    private TextView actionButton;
    private TextView goodsNameView;
    private TextView coinNumView;
    private ImageView goodsIconView;
    private RadianGradientTextView labelView;
    private RichEditText descEditText;

    /**
     * Read from the intent extras; zero means no id was passed, and loadGoodsDetail then does
     * nothing.
     */
    private int goodsId;
    /**
     * Not used for display; it is only handed to the exchange dialog together with the goods.
     */
    private int currentIntegral;
    /**
     * elapsedSeconds and remainingSeconds drive the countdown: each tick raises one and lowers the
     * other, and the loop stops when they meet.
     */
    private int elapsedSeconds;
    private int remainingSeconds;
    /**
     * Set only by bindStintLabel, which runs for status 2 and 3, so it stays null for other
     * statuses and before the first load.
     */
    private TTKDGoodsListBean goods;
    /**
     * Assigned in bindGoods before any countdown text is drawn, so a running countdown cannot
     * overwrite the level-insufficient button text.
     */
    private boolean levelInsufficient;

    private static final int COUNTDOWN_MSG = 0x123;
    /**
     * Runs on the main looper, so ticks can touch views directly. A tick only acts while either
     * counter is positive, and it schedules the next tick before updating the counters.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COUNTDOWN_MSG && (remainingSeconds > 0 || elapsedSeconds > 0)) {
                if (elapsedSeconds < remainingSeconds) {
                    countdownHandler.sendEmptyMessageDelayed(COUNTDOWN_MSG, 1000);
                    elapsedSeconds++;
                    remainingSeconds -= 1;
                    updateCountdownText();
                } else {
                    // Resetting elapsedSeconds lets a later bindGoods start a new countdown, and
                    // the reload picks up the item's new status once it opens.
                    elapsedSeconds = 0;
                    loadGoodsDetail();
                }
            }
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_ttkd_goods_detail;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        findViewAttachOnclick(R.id.iv_back);
        actionButton = findViewAttachOnclick(R.id.tv_action);
        goodsNameView = findView(R.id.tv_goods_name);
        coinNumView = findView(R.id.tv_coin_num);
        goodsIconView = findView(R.id.iv_goods);
        labelView = findView(R.id.tv_label);
        descEditText = findView(R.id.tv_desc);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            goodsId = bundle.getInt("goodsId");
            currentIntegral = bundle.getInt("currentIntegral");
        }
        // Loads the item once the views are bound, because bindGoods writes straight into them.
        loadGoodsDetail();
    }

    private void loadGoodsDetail() {
        if (goodsId == 0){
            return;
        }
        ApiClient.getInstance().getGoodsDetailById(goodsId, new ResponseCallback<BaseRowsResult<TTKDGoodsListBean>>() {
            @Override
            public void onSuccess(BaseRowsResult<TTKDGoodsListBean> result, boolean fromCache) {
                // The response wraps a single bean under getRows, not a list.
                TTKDGoodsListBean data = result.getData().getRows();
                bindGoods(data);
            }

            @Override
            public void onFailed(BaseRowsResult<TTKDGoodsListBean> result) {

            }
        });
    }

    private void bindGoods(TTKDGoodsListBean bean) {
        // Seconds until the item opens; only used for status 1, where it seeds the countdown.
        remainingSeconds = bean.getOpenSecond();
        GlideUtils.loadImageWithResId(goodsIconView, bean.getIcon(), R.mipmap.icon_beitong_device_default);
        goodsNameView.setText(bean.getName());
        coinNumView.setText(String.valueOf(bean.getPoint()));
        showDescription(bean.getDesc());
        int status = bean.getStatus();
        int levelIsExchange = bean.getLevelIsExchange();
        // A level flag of 2 overrides every status branch below except sold-out, forcing a
        // disabled, grey level-insufficient button.
        levelInsufficient = levelIsExchange == 2;
        if (status == 1) {
            labelView.setGradientColors(Color.parseColor("#60BCFF"),Color.parseColor("#226DFF"));
            labelView.setText("即将上线");
            actionButton.setTextColor(ContextCompat.getColor(this, R.color.cl_while));
            actionButton.setBackground(getResources().getDrawable(R.drawable.bg_ff0025_circular));
            actionButton.setEnabled(false);
            // Under 86400 seconds (one day), a live HH:MM:SS countdown is shown and started.
            // Otherwise the server's start time text is shown and no ticks are sent.
            if (remainingSeconds < 24 * 60 * 60) {
                updateCountdownText();
                countdownHandler.sendEmptyMessage(COUNTDOWN_MSG);
            } else {
                actionButton.setText(bean.getStartTime());
            }
            if (levelIsExchange == 2) {
                actionButton.setText("等级不足");
                actionButton.setTextColor(ContextCompat.getColor(this, R.color.color_BBBBBB));
                actionButton.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_circular));
                actionButton.setEnabled(false);
            }
        } else if (status == 2) {
            labelView.setGradientColors(Color.parseColor("#FF8A8A"),Color.parseColor("#FF2E2E"));
            bindStintLabel(bean);
            // Only an exchangeable value of 1 enables the button. Any other value shows the
            // points-insufficient text in grey.
            if (bean.getExchangeable() == 1) {
                actionButton.setText("去兑换");
                actionButton.setTextColor(ContextCompat.getColor(this, R.color.cl_while));
                actionButton.setBackground(getResources().getDrawable(R.drawable.bg_ff0025_circular));
                actionButton.setEnabled(true);
            } else {
                actionButton.setText("星禾积分不足");
                actionButton.setTextColor(ContextCompat.getColor(this, R.color.color_BBBBBB));
                actionButton.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_circular));
                actionButton.setEnabled(false);
            }
            if (levelIsExchange == 2) {
                actionButton.setText("等级不足");
                actionButton.setTextColor(ContextCompat.getColor(this, R.color.color_BBBBBB));
                actionButton.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_circular));
                actionButton.setEnabled(false);
            }
        } else if(status == 3){
            labelView.setGradientColors(Color.parseColor("#F0F0F0"),Color.parseColor("#F0F0F0"));
            labelView.setTextColor(ContextCompat.getColor(this, R.color.color_BBBBBB));
            bindStintLabel(bean);
            actionButton.setText("已售罄");
            actionButton.setTextColor(ContextCompat.getColor(this, R.color.color_BBBBBB));
            actionButton.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_circular));
            actionButton.setEnabled(false);
        } else {
            if (levelIsExchange == 2) {
                actionButton.setText("等级不足");
                actionButton.setTextColor(ContextCompat.getColor(this, R.color.color_BBBBBB));
                actionButton.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_circular));
                actionButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_action:
                // goods is set only for status 2 or 3, so taps before a load, or for other
                // statuses, do nothing.
                if (goods != null) {
                    TtkdGoExchangeDialog exchangeDialog = new TtkdGoExchangeDialog(goods, currentIntegral);
                    exchangeDialog.show(getSupportFragmentManager(), "TTKDGoExchangeDialog");
                }
                break;
        }
    }

    private void updateCountdownText() {
        if (levelInsufficient) {
            return;
        }
        // Example: 3725 seconds gives 3725/3600 = 1 hour, 125/60 = 2 minutes and 125%60 = 5
        // seconds, shown as 01:02:05. The countdown starts only below one day, so hours stay
        // within two digits.
        int totalSeconds = remainingSeconds;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = (totalSeconds % 3600) % 60;
        actionButton.setText(String.format("%02d:%02d:%02d 后可兑换", hours, minutes, seconds));
    }

    private void showDescription(String desc) {
        // Html.fromHtml turns img tags into ImageSpans whose source is the image URL, which the
        // loops below read.
        descEditText.setText(Html.fromHtml(desc));
        Spanned descSpanned = descEditText.getText();
        ImageSpan[] imageSpans = descSpanned.getSpans(0, descSpanned.length(), ImageSpan.class);
        for (ImageSpan span : imageSpans) {
            String source = span.getSource();
            int start = descSpanned.getSpanStart(span);
            // Ordinary images get a line break inserted before them so each starts on its own
            // line. Video and emotion sources stay inline.
            if (!"video".equals(source) && !source.contains("emotion")) {
                descEditText.getText().insert(start, "\n");
            }
        }
        Editable editable = descEditText.getText();
        // Works on a copy of the text with the line breaks already in it; spans on the copy are
        // replaced and the copy is put back into the view by each download callback.
        SpannableString descSpanString = new SpannableString(editable);
        for (ImageSpan span : imageSpans) {
            String source = span.getSource();
            int start = descSpanned.getSpanStart(span);
            int end = descSpanned.getSpanEnd(span);
            // Video spans are left as Html.fromHtml produced them. Every other image is swapped
            // for a rich-editor span.
            if (!"video".equals(source)) { // 图片
                ImageVm imageVm = new ImageVm();
                com.yuruiyin.richeditor.model.BlockImageSpanVm options = new com.yuruiyin.richeditor.model.BlockImageSpanVm(imageVm);
                options.setLong(false);

                if (source.contains("emotion")) {
                    // Emotion images use the small px120 width. Other images use 1080 pixels, and
                    // gifs are flagged so the gif mark is shown.
                    options.setWidth(getResources().getDimensionPixelSize(R.dimen.px120));
                } else {
                    if (source.contains(".gif") || source.contains(".GIF")) { // 是gif
                        options.setGif(true);
                        options.setWidth(1080);
                    } else { // 其他普通图片
                        options.setGif(false);
                        options.setWidth(1080);
                    }
                }
                // The plain ImageSpan is removed at once, and the replacement span is added at the
                // same range only after its bitmap downloads.
                descSpanString.removeSpan(span);

                insertImageSpan(options, descSpanString, source, start, end, "", new com.yuruiyin.richeditor.callback.OnImageClickListener() {
                    @Override
                    public void onClick(com.yuruiyin.richeditor.span.BlockImageSpan span) {

                    }
                });
            }
        }
    }

    public void insertImageSpan(@NonNull final com.yuruiyin.richeditor.model.BlockImageSpanVm options, final SpannableString descSpanString, final String url, final int start,
                                final int end, final String spanContent, final com.yuruiyin.richeditor.callback.OnImageClickListener spanListener) {
        // 下载图片插入到地址
        final View sourceView = getLayoutInflater().inflate(R.layout.rich_editor_image, null);
        final RoundedImageView imageView = sourceView.findViewById(R.id.image);
        final ImageView ivVideoIcon = sourceView.findViewById(R.id.ivVideoIcon);
        final TextView tvGifOrLongImageMark = sourceView.findViewById(R.id.tvGifOrLongImageMark);
        // The returned value is not used.
        descEditText.getRichUtils();
        // Memory and disk caching are both turned off, so each call downloads the image again. The
        // callback runs asynchronously, once per image, in whatever order the downloads finish.
        Glide.with(this).load(url).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Log.d("Community-url", url);
                imageView.setImageBitmap(resource);
                imageView.setCornerRadius(10);
                ivVideoIcon.setVisibility(View.GONE);
                tvGifOrLongImageMark.setVisibility(options.isGif() ? View.VISIBLE : View.GONE);

                // Block images are drawn 1080 pixels wide and px551 high, whatever the bitmap's
                // own proportions. Emotion images are drawn as px120 squares.
                int imageHeight = getResources().getDimensionPixelSize(R.dimen.px551);

                int imageWidth = getResources().getDimensionPixelSize(R.dimen.px120);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                if (url.contains("emotion")) {
                    layoutParams.width = imageWidth;
                    layoutParams.height = imageWidth;
                    // The inflated view is never attached to a window, so it is measured and laid
                    // out by hand before being turned into the span's bitmap.
                    com.yuruiyin.richeditor.utils.ViewUtil.layoutView(sourceView, imageWidth, imageWidth);

                    com.yuruiyin.richeditor.span.InlineImageSpan span2 = new com.yuruiyin.richeditor.span.InlineImageSpan(TTKDGoodsDetailActivity.this, com.yuruiyin.richeditor.utils.ViewUtil.getBitmap(sourceView), options);
                    // Emotion spans carry the spanContent passed by the caller as their source,
                    // not the URL.
                    span2.setSource(spanContent);

                    descSpanString.setSpan(span2, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // 直接显示图片
                    layoutParams.width = 1080;
                    layoutParams.height = imageHeight;
                    com.yuruiyin.richeditor.utils.ViewUtil.layoutView(sourceView, 1080, imageHeight);

                    com.yuruiyin.richeditor.span.BlockImageSpan span2 = new com.yuruiyin.richeditor.span.BlockImageSpan(TTKDGoodsDetailActivity.this, com.yuruiyin.richeditor.utils.ViewUtil.getBitmap(sourceView), options);
                    // 设置图片地址
                    span2.setSource(url);

                    descSpanString.setSpan(span2, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span2.setOnClickListener(spanListener);
                }
                // Each finished download puts the whole shared SpannableString back into the view,
                // so images appear one by one as they arrive.
                descEditText.setText(descSpanString);
            }
        });
    }

    private void bindStintLabel(TTKDGoodsListBean bean) {
        // Storing the bean here is what makes the action button open the exchange dialog in
        // onClick.
        goods = bean;
        int monthStint = bean.getMonthStint();
        int monthIsExchange = bean.getMonthIsExchange();
        int numStint = bean.getNumStint();
        // For numStint 1 the label depends on monthStint: 1 hides it, and 2 shows the monthly
        // count, 1/1 when monthIsExchange is 1 and 0/1 otherwise.
        if (numStint == 1) {// 1不限售，2限售
            if (monthStint == 1) {
                labelView.setVisibility(View.GONE);
            } else if (monthStint == 2) {
                labelView.setVisibility(View.VISIBLE);
                if (monthIsExchange == 1){
                    labelView.setText("每月限购1/1份");
                }else {
                    labelView.setText("每月限购0/1份");
                }
            }
        } else if (numStint == 2){
            labelView.setVisibility(View.VISIBLE);
            // Total is pumped plus remaining. For example, 30 pumped and 70 remaining shows
            // 30/100. Other numStint values leave the label unchanged.
            labelView.setText(String.format("限量%d/%d份", bean.getPumpedTotal(), bean.getRemainingTotal() + bean.getPumpedTotal()));
        }
    }

    @Subscribe
    public void exchangeRefresh(TTKDExchangeEvent event) {
        loadGoodsDetail();
    }

    @Override
    protected void onDestroy() {
        // Dropping pending ticks stops the handler from reloading or writing countdown text after
        // the activity is gone.
        countdownHandler.removeMessages(COUNTDOWN_MSG);
        super.onDestroy();
    }
}
