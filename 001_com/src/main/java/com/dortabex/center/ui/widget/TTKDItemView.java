/*
 * Shows one goods card with a label, icon, name, point cost, a shade and an action button, and
 * passes card and button taps to an ItemActionListener. bindGoods sets the label and button from
 * the goods status and level flag. For status 1 with less than a day until opening, it runs a
 * one-second countdown on a main-looper Handler that writes the time left into the button and
 * tells the listener when it ends. The countdown's seconds live in fields shared with the window
 * callbacks: detaching removes the pending tick and records the time, and attaching again
 * subtracts the time spent away and resumes.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.TTKDGoodsListBean;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.Timer;
import java.util.TimerTask;

public class TTKDItemView extends RelativeLayout implements View.OnClickListener {
    private RadianGradientTextView labelView;
    private ImageView goodsIcon;
    private TextView goodsNameText;
    private TextView coinNumText;
    private View shadeView;
    private TextView actionText;
    private TTKDGoodsListBean goods;
    private ItemActionListener listener;
    /**
     * Created anew by each bind that starts a countdown. A message with what == 1 is the only
     * tick, so removing messages of 1 stops the countdown.
     */
    private Handler countdownHandler;
    private Timer countdownTimer;
    /**
     * Seconds left until the goods opens; each tick lowers it by one before formatting, and
     * onAttachedToWindow lowers it by the whole seconds spent detached.
     */
    private int remainingSeconds;
    /**
     * Counts ticks since the countdown started, and goes back to 0 when it ends.
     */
    private int elapsedSeconds;
    /**
     * 0 when no countdown is paused; otherwise the SystemClock.elapsedRealtime value taken when a
     * detach stopped a running countdown.
     */
    private long countdownPausedAt;

    public TTKDItemView(Context context) {
        this(context, null);
    }

    public TTKDItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTKDItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ttkd_list_item, this);
        labelView = findViewById(R.id.tv_label);
        goodsIcon = findViewById(R.id.iv_goods);
        goodsNameText = findViewById(R.id.tv_goods_name);
        coinNumText = findViewById(R.id.tv_coin_num);
        shadeView = findViewById(R.id.shade);
        actionText = findViewById(R.id.tv_action);
        actionText.setOnClickListener(this);
        RelativeLayout rootView = findViewById(R.id.root_view);
        rootView.setOnClickListener(this);
    }

    /**
     * Sets the whole card from the goods. Status 1, 2 and 3 pick the label and button look.
     * Afterwards levelIsExchange == 2 replaces the button with a disabled 等级不足 for status 1,
     * status 2 and any status other than 3.
     */
    public void bindGoods(TTKDGoodsListBean goods, ItemActionListener listener) {
        this.goods = goods;
        this.listener = listener;
        // A countdown left from the goods this card showed before stops here, paused or not.
        if (countdownHandler != null) {
            countdownHandler.removeMessages(1);
        }
        // Cleared so that a pause recorded for the earlier goods is not subtracted from a new
        // countdown on the next attach.
        countdownPausedAt = 0;
        int status = goods.getStatus();
        int exchangeable = goods.getExchangeable();
        int levelIsExchange = goods.getLevelIsExchange();
        if (status == 1) {
            // 上架 暂未上线
            shadeView.setVisibility(INVISIBLE);
            labelView.setGradientColors(Color.parseColor("#60BCFF"), Color.parseColor("#226DFF"));
            labelView.setTextColor(ContextCompat.getColor(getContext(), R.color.cl_while));
            labelView.setText("即将上线");
            labelView.setVisibility(VISIBLE);
            // The button stays disabled while the goods is not yet open; the countdown only
            // changes its text.
            actionText.setTextColor(ContextCompat.getColor(getContext(), R.color.cl_while));
            actionText.setBackground(getResources().getDrawable(R.drawable.bg_ff0025_circular));
            actionText.setEnabled(false);
            remainingSeconds = goods.getOpenSecond();
            // A countdown runs only for 1 to 86399 seconds left; a day or more, or 0 and below,
            // shows the start time text instead.
            if (remainingSeconds < 24 * 60 * 60 && remainingSeconds > 0) {
                countdownTimer = new Timer();
                // The handler is bound to the main looper, so the text updates in handleMessage
                // run on the UI thread. A message with what == 1 is one tick, and each tick until
                // the end posts the next one 1000 ms later.
                countdownHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            if (remainingSeconds > 0) {
                                // 在这里更新 UI，显示剩余时间
                                elapsedSeconds++;
                                remainingSeconds--;
                                // Example: with 3725 left, the tick lowers it to 3724 and shows
                                // 01:02:04, since 3724 / 3600 = 1, 124 / 60 = 2 and 124 % 60 = 4.
                                int hours = remainingSeconds / 3600;
                                int minutes = (remainingSeconds % 3600) / 60;
                                int seconds = (remainingSeconds % 3600) % 60;
                                // A level too low keeps "等级不足"; the countdown still runs to report the end.
                                if (levelIsExchange != 2) {
                                    actionText.setText(String.format("%02d:%02d:%02d 后可兑换", hours, minutes, seconds));
                                }
                            } else {
                                // 倒计时结束，执行某些操作
                                elapsedSeconds = 0;
                                // Reached on the tick after the one that showed 00:00:00;
                                // returning without posting a message ends the chain, so the
                                // listener hears of the end once per countdown.
                                if (TTKDItemView.this.listener != null) {
                                    TTKDItemView.this.listener.onCountdownFinished();
                                }
                                return;
                            }
                            // 继续发送下一条消息
                            countdownHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                };
                // The first tick is queued at once, so soon after binding the button shows one
                // second less than getOpenSecond: 60 shows 00:00:59.
                countdownHandler.sendEmptyMessage(1);
            } else {
                actionText.setText(goods.getStartTime());
            }
            // Overrides the look set above. With a level flag of 2, the start time text is
            // replaced here and the ticks never write their text.
            if (levelIsExchange == 2) {
                actionText.setText("等级不足");
                actionText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_BBBBBB));
                actionText.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_circular));
                actionText.setEnabled(false);
            }
        } else if (status == 2) {
            shadeView.setVisibility(INVISIBLE);
            labelView.setGradientColors(Color.parseColor("#FF8A8A"), Color.parseColor("#FF2E2E"));
            labelView.setTextColor(ContextCompat.getColor(getContext(), R.color.cl_while));
            labelView.setVisibility(VISIBLE);
            // For status 2 and 3, updateLimitLabel sets the label text and may hide the label
            // again.
            updateLimitLabel(goods);
            // This is the only place in bindGoods that enables the button.
            if (exchangeable == 1) {
                actionText.setText("去兑换");
                actionText.setTextColor(ContextCompat.getColor(getContext(), R.color.cl_while));
                actionText.setBackground(getResources().getDrawable(R.drawable.bg_ff0025_circular));
                actionText.setEnabled(true);
            } else {
                actionText.setText("示例积分不足");
                actionText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_BBBBBB));
                actionText.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_circular));
                actionText.setEnabled(false);
            }
            if (levelIsExchange == 2) {
                actionText.setText("等级不足");
                actionText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_BBBBBB));
                actionText.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_circular));
                actionText.setEnabled(false);
            }
        } else if (status == 3) {
            // Sold-out look: a flat label, the shade over the card and a disabled 已售罄 button; the
            // level flag is not checked for this status.
            labelView.setGradientColors(Color.parseColor("#F0F0F0"), Color.parseColor("#F0F0F0"));
            labelView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_BBBBBB));
            labelView.setVisibility(VISIBLE);
            updateLimitLabel(goods);
            shadeView.setVisibility(VISIBLE);
            actionText.setText("已售罄");
            actionText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_BBBBBB));
            actionText.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_circular));
            actionText.setEnabled(false);
        } else {
            // Other statuses touch only the button, and only when the level flag is 2; otherwise
            // the label, shade and button keep what an earlier bind set.
            if (levelIsExchange == 2) {
                actionText.setText("等级不足");
                actionText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_BBBBBB));
                actionText.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_circular));
                actionText.setEnabled(false);
            }

        }
        // Icon, name and point cost are set for every status; the mipmap resource is the fallback
        // image passed to GlideUtils.
        GlideUtils.loadImageWithResId(goodsIcon, goods.getIcon(), R.mipmap.icon_beitong_device_default);
        goodsNameText.setText(goods.getName());
        coinNumText.setText(String.valueOf(goods.getPoint()));
    }

    @Override
    public void onClick(View v) {
        // The action button is a separate clickable child, so a tap on it reports onExchangeClick
        // and not onItemClick.
        switch (v.getId()) {
            case R.id.tv_action:
                if (listener != null) {
                    listener.onExchangeClick(goods);
                }
                break;
            case R.id.root_view:
                if (listener != null) {
                    listener.onItemClick(goods);
                }
                break;
        }
    }

    // 更新限量标签
    private void updateLimitLabel(TTKDGoodsListBean goods) {
        // numStint 1 with monthStint 1 hides the label. numStint 1 with monthStint 2 shows 1/1 or
        // 0/1 per month, depending on monthIsExchange. numStint 2 shows a taken-over-total count.
        // Other combinations leave the label as it was.
        int monthStint = goods.getMonthStint();
        int monthIsExchange = goods.getMonthIsExchange();
        int numStint = goods.getNumStint();
        if (numStint == 1) {
            if (monthStint == 1) {
                labelView.setVisibility(GONE);
            } else if (monthStint == 2) {
                labelView.setVisibility(VISIBLE);
                if (monthIsExchange == 1) {
                    labelView.setText("每月限购1/1份");
                } else {
                    labelView.setText("每月限购0/1份");
                }
            }
        } else if (numStint == 2) {
            labelView.setVisibility(VISIBLE);
            // The total is remaining plus taken: with getPumpedTotal 30 and getRemainingTotal 70
            // it shows 限量30/100份.
            labelView.setText(String.format("限量%d/%d份", goods.getPumpedTotal(), goods.getRemainingTotal() + goods.getPumpedTotal()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A countdown paused on detach goes on, less the seconds the card was off the window.
        if (countdownPausedAt != 0) {
            // Subtracts whole seconds away, truncated, so 2500 ms away removes 2. If the card was
            // away longer than the time left, the value drops to 0 or below and the next tick
            // reports the end.
            remainingSeconds -= (int) ((SystemClock.elapsedRealtime() - countdownPausedAt) / 1000);
            countdownPausedAt = 0;
            // Resumes with a 1000 ms delay, so the first tick after returning comes one second
            // later rather than at once.
            countdownHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // The countdown's ticks stop while the card is off the window.
        if (countdownHandler != null && countdownHandler.hasMessages(1)) {
            countdownHandler.removeMessages(1);
            // Only a countdown with a tick still pending is marked as paused, so an ended or
            // never-started countdown is not resumed on attach.
            countdownPausedAt = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Performs the same tick as the handler, but on the main thread through
     * ZApplication.runOnMainThread, without the level check and without queuing a next tick
     * itself.
     */
    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils2.logDebug("openSecondopenSecond ", "" + remainingSeconds);
                    if (remainingSeconds > 0) {
                        // 在这里更新 UI，显示剩余时间
                        elapsedSeconds++;
                        remainingSeconds--;
                        int hours = remainingSeconds / 3600;
                        int minutes = (remainingSeconds % 3600) / 60;
                        int seconds = (remainingSeconds % 3600) % 60;
                        actionText.setText(String.format("%02d:%02d:%02d 后可兑换", hours, minutes, seconds));
                    } else {
                        // 倒计时结束，执行某些操作
                        elapsedSeconds = 0;
                        if (listener != null) {
                            listener.onCountdownFinished();
                        }
                    }
                }
            });

        }
    };

    /**
     * Callbacks to the list owner: the action button, a tap anywhere else on the card, and the end
     * of a countdown.
     */
    public interface ItemActionListener {
        void onExchangeClick(TTKDGoodsListBean goods);

        void onItemClick(TTKDGoodsListBean goods);

        void onCountdownFinished();
    }
}
