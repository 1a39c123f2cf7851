/*
 * Shows one gift in a detail list and drives claiming it. The view holds a receive button, a
 * remaining/total count with a progress bar, an expiry line, an optional special-gift badge and a
 * collapsible two-line description. setData fills everything from a GiftDetailItemData and clears
 * claimedCode. Depending on the receive state and the stored account name, onClick copies a code,
 * hands the tap to ClickCallback, opens the activation-code dialog or calls receiveGift. The
 * request callbacks in receiveGift and checkGift update the button, count and bar, post a
 * GiftBoxChangeEvent and store and copy the returned code. Every path that calls showToast also
 * closes the progress dialog one second later.
 */
package com.dortabex.center.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.GiftDetailItemData;
import com.dortabex.center.bean.GiftNumber;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GiftBoxChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.dialog.GiftCodeDialog;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import okhttp3.Call;

public class GiftDetailView extends RelativeLayout implements View.OnClickListener {

    private TextView showMoreView;
    private TextView gameName, onOffView, descView, countView, validDateView;
    private TextView receiveView;
    private ShadeProgressBar progressBar;
    /**
     * Expansion state of the description, flipped by toggleExpand.
     */
    private boolean expanded;
    private GiftDetailItemData itemData;
    private Context context;
    private ImageView specialIcon;
    /**
     * Receives taps on the receive button, but only when no account name is stored.
     */
    private ClickCallback clickCallback;
    /**
     * The code returned by the last successful claim for the current item. Copying prefers it over
     * itemData's batchno, and setData clears it so a reused view never copies another item's code.
     */
    private String claimedCode;

    public GiftDetailView(Context context) {
        this(context, null);
        this.context = context;
    }

    public GiftDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // context is assigned after initViews. initViews uses only getContext(), so the order does
        // not matter there.
        this.context = context;
    }

    public GiftDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        this.context = context;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_giftbag_detail, this);
        showMoreView = (TextView) ViewFinder.findView(this, R.id.tv_showmore, this);
        specialIcon = (ImageView) ViewFinder.findView(this, R.id.expsive_gift, this);
        gameName = (TextView) ViewFinder.findView(this, R.id.tv_gamename);
        onOffView = (TextView) ViewFinder.findView(this, R.id.on_off);
        countView = (TextView) ViewFinder.findView(this, R.id.tv_giftbag_count);
        validDateView = (TextView) ViewFinder.findView(this, R.id.tv_valid_date);
        descView = (TextView) ViewFinder.findView(this, R.id.tv_giftbag_desc);
        receiveView = (TextView) ViewFinder.findView(this, R.id.tv_get, this);
        progressBar = (ShadeProgressBar) ViewFinder.findView(this, R.id.progress_bar);

    }

    public void setData(GiftDetailItemData itemData) {
        // Null input is ignored and the previous item's content stays.
        if (itemData == null) return;
        this.itemData = itemData;
        claimedCode = null;
        // The try covers every step. An exception from any step, such as a count string that fails
        // to parse, is printed, and the steps after it are skipped, leaving the view partly
        // filled.
        try {
            String receiveTxt;
            // Status "1" marks the gift as already received. The selected state set here is what
            // onClick checks, and the success callbacks set it too.
            if ("1".equals(itemData.getRecstatus())) {
                receiveTxt = context.getString(R.string.already_receive_gift);
                receiveView.setSelected(true);
            } else {
                receiveTxt = context.getString(R.string.receive_gift);
                receiveView.setSelected(false);
            }
            receiveView.setText(receiveTxt);
            //特权礼包显示标识
            if (this.itemData.getIsSpecial().equals("1")) {
                specialIcon.setVisibility(View.VISIBLE);
            } else {
                specialIcon.setVisibility(View.GONE);
            }
            gameName.setText(itemData.getBatchname());
            // The count text is the left_amount prefix, the remaining count, "/" and the total.
            // With remaining "12" and total "100" the span is [4, 6), which covers the "12" when
            // the prefix has four characters.
            String mCont = StringHelper.getStringRes(R.string.left_amount) + itemData.getRemaincount()
                    + "/" + itemData.getBatchcount();
            int length = itemData.getRemaincount().length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(mCont);
            TypedValue tv = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.themeColor, tv, true);
            // SPAN_EXCLUSIVE_INCLUSIVE would also colour text inserted at the span end; this text
            // is replaced whole, so only the range matters.
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(tv.resourceId)), 4, length + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            countView.setText(ssb);

            SpannableStringBuilder ssb1 = new SpannableStringBuilder(StringHelper.getStringRes(R.string.expir) + itemData.getValidtime() + StringHelper.getStringRes(R.string.day));
            ssb1.setSpan(new ForegroundColorSpan(getResources().getColor(tv.resourceId)), 4, itemData.getValidtime().length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            validDateView.setText(ssb1);

            // Max and progress are set only from non-empty strings, so the bar shows remaining out
            // of total, for example 12 of 100.
            if (!TextUtils.isEmpty(itemData.getBatchcount())) {
                progressBar.setMax(Integer.parseInt(itemData.getBatchcount()));
            }
            if (!TextUtils.isEmpty(itemData.getRemaincount())) {
                progressBar.setProgress(Integer.parseInt(itemData.getRemaincount()));
            }
            setDescText(2, itemData.getContent().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setDescText(final int lines, final String content) {
        descView.setText(content);
        // Before layout getLineCount returns 0, so this clamp only works if the view has already
        // been laid out.
        if (descView.getLineCount() > lines) {
            descView.setHeight(descView.getLineHeight() * lines);
        }
        // After layout, this reapplies the two-line clamp and shows the arrow only when the text
        // is longer than the limit.
        showMoreView.post(new Runnable() {
            @Override
            public void run() {
                if (descView.getLineCount() > lines) {
                    descView.setHeight(descView.getLineHeight() * lines);
                }
                showMoreView.setVisibility(descView.getLineCount() > lines
                        ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_showmore:
                toggleExpand();
                break;
            case R.id.tv_get:
                // If the gift is already received, either "1" from the server or selected after a
                // claim here, the tap copies a code instead of claiming again.
                if ("1".equals(itemData.getRecstatus()) || receiveView.isSelected()) {//若已领取礼包，点击领取礼包则是复制礼包码
                    copyCode(claimedCode != null ? claimedCode : itemData.getBatchno());
                } else {//进行“领取礼包”操作
                    // Being logged in is judged only by a non-empty key_account_name in
                    // DefaultPrefs.
                    String mAccountNazme = StringUtils.nullToEmpty(DefaultPrefs.getInstance().getString
                            ("key_account_name", ""));
                    if (TextUtils.isEmpty(mAccountNazme)) {//若未登录，交给回调处理
                        // With no callback set, a tap while logged out does nothing.
                        if (clickCallback != null)
                            clickCallback.onClick(v);
                    } else {//否则领取礼包
                        // A special gift needs an activation code entered in a dialog first;
                        // checkGift then makes the claim.
                        if (itemData.getIsSpecial().equals("1")) {//若为特权礼包，则需要购买激活码
                            showBuyDialog();
                        } else {
                            receiveGift(mAccountNazme);
                        }
                    }
                }
                break;
            case R.id.expsive_gift://跳转到购买页面
                SystemUtils.openWebViewActivity(getContext(), itemData.getBuyLink());
                break;
        }
    }

    /**
     * 显示特权礼包激活码对话框
     */
    private void showBuyDialog() {
        // The dialog receives the buy link, and any code the user submits goes to checkGift.
        GiftCodeDialog mDialog = new GiftCodeDialog(getContext(), itemData.getBuyLink());
        mDialog.setListener(new GiftCodeDialog.GiftCodeListener() {

            @Override
            public void onCodeSubmitted(String data) {
                checkGift(data);
            }
        });
        mDialog.show();
    }


    private void receiveGift(String name) {
        // This progress dialog is closed only through showToast, so each callback that should end
        // the wait calls it.
        ProgressDialogUtil.show(getContext(), context.getString(R.string.receipt_gift));
        // Parameters go in this order: device id, app info, batch id, account name. buildUrl joins
        // them with "giftinfo", and hashParams derives the cache key from the same URL, although
        // caching is off.
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addAppInfo()
                .addParam(itemData.getBatchid())
                .addParam(name);
        String paramUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "giftinfo", builder);
        new HttpRequester.RequestBuilder()
                .setTag("" + itemData.getDescript())
                .setRequestUrl(paramUrl)
                .setCacheKey(ApiUrlBuilder.hashParams("giftinfo", paramUrl))
                .setUseCache(false)
                .setRequestUrl(paramUrl)
                .build()
                .execute(new ResponseCallback<GiftNumber>() {

                    @Override
                    public void onSuccess(GiftNumber data, boolean update) {
                        // A success counts only when the response carries a non-null batchno.
                        if (data != null && data.getData().getBatchno() != null) {
                            receiveView.setText(context.getString(R.string.already_receive_gift));
                            receiveView.setSelected(true);
                            showToast(context.getString(R.string.receive_success));
                            //更新激活码界面
                            BusProvider.post(new GiftBoxChangeEvent());

                            // The new count is computed from itemData's remaining string minus
                            // one, and itemData itself is left unchanged. Remaining "12" gives
                            // "11/100" with the span [4, 6).
                            int count = Integer.parseInt(itemData.getRemaincount()) - 1;
                            String mCont = StringHelper.getStringRes(R.string.left_amount) + count
                                    + "/" + itemData.getBatchcount();
                            int length = String.valueOf(count).length();
                            SpannableStringBuilder ssb = new SpannableStringBuilder(mCont);
                            TypedValue tv = new TypedValue();
                            getContext().getTheme().resolveAttribute(R.attr.themeColor, tv, true);
                            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(tv.resourceId)), 4, length + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            countView.setText(ssb);
                            progressBar.setProgress(count);
                            // Stored before copying, so later taps on the now-selected button copy
                            // this code.
                            claimedCode = data.getData().getBatchno();
                            copyCode(data.getData().getBatchno());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int statusCode) {
                        // The base handling runs first. The failure toast then also closes the
                        // progress dialog.
                        super.onError(call, e, statusCode);
                        showToast(context.getString(R.string.failed_receive_gift));
                    }

                    @Override
                    public void onFailed(GiftNumber data) {
                        // onFailed shows the gift as used up: "0/total" with the span [4, 5) over
                        // the single "0", and the bar at 0.
                        String mCont = StringHelper.getStringRes(R.string.left_amount) + "0"
                                + "/" + itemData.getBatchcount();
                        SpannableStringBuilder ssb = new SpannableStringBuilder(mCont);
                        TypedValue tv = new TypedValue();
                        getContext().getTheme().resolveAttribute(R.attr.themeColor, tv, true);
                        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(tv.resourceId)), 4, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        countView.setText(ssb);
                        progressBar.setProgress(0.0F);
                        // The has_receive_gift toast also closes the progress dialog after one
                        // second.
                        showToast(context.getString(R.string.has_receive_gift));
                    }
                });
    }

    /**
     * 校验激活码并领取礼包
     */
    private void checkGift(String giftData) {
        // Same progress dialog as receiveGift, closed again through showToast.
        ProgressDialogUtil.show(getContext(), context.getString(R.string.receipt_gift));
        String mAccountNazme = StringUtils.nullToEmpty(DefaultPrefs.getInstance()
                .getString("key_account_name", ""));
        // Parameters go in this order: device id, batch id, entered code, account name, app info.
        // They are built into a "giftCheck" URL.
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(itemData.getBatchid())
                .addParam(giftData)
                .addParam(mAccountNazme)
                .addAppInfo();
        String paramUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "giftCheck", builder);
        new HttpRequester.RequestBuilder()
                .setTag("" + itemData.getDescript())
                .setRequestUrl(paramUrl)
                .setCacheKey(ApiUrlBuilder.hashParams("giftCheck", paramUrl))
                .setUseCache(false)
                .setRequestUrl(paramUrl)
                .build()
                .execute(new ResponseCallback<GiftNumber>() {

                    @Override
                    public void onSuccess(GiftNumber data, boolean update) {
                        // Success handling matches receiveGift: the button turns selected, the
                        // count drops by one from itemData and the returned code is stored and
                        // copied.
                        if (data != null && data.getData().getBatchno() != null) {
                            receiveView.setText(context.getString(R.string.already_receive_gift));
                            receiveView.setSelected(true);
                            showToast(context.getString(R.string.receive_success));
                            //更新激活码界面
                            BusProvider.post(new GiftBoxChangeEvent());

                            int count = Integer.parseInt(itemData.getRemaincount()) - 1;
                            String mCont = StringHelper.getStringRes(R.string.left_amount) + count
                                    + "/" + itemData.getBatchcount();
                            int length = String.valueOf(count).length();
                            SpannableStringBuilder ssb = new SpannableStringBuilder(mCont);
                            TypedValue tv = new TypedValue();
                            getContext().getTheme().resolveAttribute(R.attr.themeColor, tv, true);
                            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(tv.resourceId)), 4, length + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            countView.setText(ssb);
                            claimedCode = data.getData().getBatchno();
                            copyCode(data.getData().getBatchno());
                            progressBar.setProgress(count);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int statusCode) {
                        super.onError(call, e, statusCode);
                        showToast(context.getString(R.string.failed_receive_gift));
                    }

                    @Override
                    public void onFailed(GiftNumber data) {
                        String s = null;
                        // The server message is used both to pick the branch below and as the
                        // toast text.
                        String string = data.getMsg();
                        int count = 0;
                        // If the message contains the has_exp_gift text, the count stays at
                        // itemData's remaining value. Otherwise the gift shows 0 remaining.
                        if (string.contains(StringHelper.getStringRes(R.string.has_exp_gift))) {
                            count = Integer.parseInt(itemData.getRemaincount());
                            s = StringHelper.getStringRes(R.string.left_amount) + count + "/" + itemData.getBatchcount();
                            progressBar.setProgress(count);
                        } else {
                            s = StringHelper.getStringRes(R.string.left_amount) + "0/" + itemData.getBatchcount();
                            progressBar.setProgress(0.0F);
                        }
                        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
                        TypedValue tv = new TypedValue();
                        getContext().getTheme().resolveAttribute(R.attr.themeColor, tv, true);
                        // The span length comes from String.valueOf(count), so the 0 branch
                        // colours [4, 5), and remaining 12 colours [4, 6).
                        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(tv.resourceId)), 4, String.valueOf(count).length() + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        countView.setText(ssb);
                        showToast(data.getMsg());
                    }

                    @Override
                    public void onBadRequest(GiftNumber data) {
                        super.onBadRequest(data);
                        // A bad request restores the count from itemData, for example "12" gives
                        // "12/100", and shows the server message.
                        int count = Integer.parseInt(itemData.getRemaincount());
                        String s = StringHelper.getStringRes(R.string.left_amount) + count + "/" + itemData.getBatchcount();
                        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
                        TypedValue tv = new TypedValue();
                        getContext().getTheme().resolveAttribute(R.attr.themeColor, tv, true);
                        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(tv.resourceId)), 4, String.valueOf(count).length() + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        countView.setText(ssb);
                        showToast(data.getMsg());
                        progressBar.setProgress(count);
                    }

                });
    }

    /**
     * 领取礼包后给出提示
     */
    private void showToast(final String a) {
        // Waits 1000 ms, closes the progress dialog, then shows a toast that replaces any toast
        // already on screen.
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.dismiss();
                ToastUtils.showReplacingToast(a);
            }
        }, 1000L);
    }


    /**
     * 设置礼包领取界面点击回调
     */
    public void setOnClickListener(ClickCallback cb) {
        // This overloads View.setOnClickListener with a ClickCallback parameter. It only stores
        // the callback for logged-out taps and registers no View listener.
        this.clickCallback = cb;
    }

    /**
     * 展开/关闭 礼包code详情
     */
    private void toggleExpand() {
        expanded = !expanded;
        // Stops any running height animation, so getHeight is where the last one left off.
        descView.clearAnimation();
        final int startHeight = descView.getHeight();
        final int delta;
        if (expanded) {
            // Expanding targets every line. With line height 40, 5 lines and a current height of
            // 80, delta is 120, so the view grows from 80 to 200.
            delta = descView.getLineHeight() * descView.getLineCount() - startHeight;
            RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(250);
            animation.setFillAfter(true);
            showMoreView.startAnimation(animation);
        } else {
            // Collapsing returns to two lines. From 200 with line height 40, delta is -120.
            delta = descView.getLineHeight() * 2 - startHeight;
            RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(250);
            animation.setFillAfter(true);
            showMoreView.startAnimation(animation);
        }

        // Each frame sets the real height from the captured start and delta, so the surrounding
        // layout moves along with it.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                descView.setHeight((int) (startHeight + delta * interpolatedTime));
            }
        };
        animation.setDuration(250);
        descView.startAnimation(animation);
    }

    private void copyCode(String batchno) {
        // Does nothing until setData has stored an item.
        if (itemData == null) return;
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds whichever code the caller passes, either claimedCode or itemData's
        // batchno.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.code_gift), batchno));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.copy_ok_title);
        builder.setMessage(itemData.getBatchdesc());
        builder.setNegativeButton(R.string.btn_commit, null);
        builder.show();
    }

    /**
     * 礼包领取界面点击 回调
     */
    public interface ClickCallback {
        /**
         * Receives the receive-button view when it is tapped while no account name is stored.
         */
        public void onClick(View v);

    }


}
