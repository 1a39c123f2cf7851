package com.dortabex.center.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.TTKDGoodsListBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A goods card of the coin mall. */
@RunWith(RobolectricTestRunner.class)
public class TTKDItemViewTest {

    /** Goods that open in 10 s count down to 00:00:00 and report the end once, 10 s on. */
    @Test
    public void upcomingGoodsCountDownTheWholeTime() {
        final int[] finished = new int[1];
        TTKDItemView card = shownCard("{\"status\":1,\"openSecond\":10,\"name\":\"Sticker pack\"}", new TTKDItemView.ItemActionListener() {
            @Override
            public void onExchangeClick(TTKDGoodsListBean goods) {
            }

            @Override
            public void onItemClick(TTKDGoodsListBean goods) {
            }

            @Override
            public void onCountdownFinished() {
                finished[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("00:00:00 后可兑换", action(card));
        assertEquals(0, finished[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, finished[0]);
    }

    /** A card that counted down to one goods and is bound to goods on sale shows their exchange button, not the countdown. */
    @Test
    public void cardBoundAgainToGoodsOnSaleDropsTheCountdown() {
        TTKDItemView card = shownCard("{\"status\":1,\"openSecond\":10,\"name\":\"Sticker pack\"}", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        card.bindGoods(new Gson().fromJson("{\"status\":2,\"exchangeable\":1,\"name\":\"Neon skin\"}", TTKDGoodsListBean.class), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("去兑换", action(card));
    }

    /** Upcoming goods the user's level cannot take keep 等级不足 while their countdown runs. */
    @Test
    public void upcomingGoodsAboveTheLevelKeepTheirNotice() {
        TTKDItemView card = shownCard("{\"status\":1,\"openSecond\":10,\"levelIsExchange\":2,\"name\":\"Sticker pack\"}", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("等级不足", action(card));
    }

    /** A card taken off the window stops counting; put back, it goes on less the seconds it was away. */
    @Test
    public void cardOffTheWindowCountsOnWhenBack() {
        TTKDItemView card = shownCard("{\"status\":1,\"openSecond\":100,\"name\":\"Sticker pack\"}", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity mall = (Activity) card.getContext();
        mall.setContentView(new TextView(mall));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("00:01:37 后可兑换", action(card));
        mall.setContentView(card);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01:26 后可兑换", action(card));
    }

    /** A card shown in a page of its own, bound to the goods (JSON as the backend sends them). */
    private static TTKDItemView shownCard(String goods, TTKDItemView.ItemActionListener listener) {
        Activity mall = Robolectric.buildActivity(Activity.class).setup().get();
        TTKDItemView card = new TTKDItemView(mall);
        mall.setContentView(card);
        card.bindGoods(new Gson().fromJson(goods, TTKDGoodsListBean.class), listener);
        return card;
    }

    private static String action(TTKDItemView card) {
        return ((TextView) card.findViewById(R.id.tv_action)).getText().toString();
    }
}
