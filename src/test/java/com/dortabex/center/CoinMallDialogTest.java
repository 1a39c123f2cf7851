package com.dortabex.center;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.dortabex.center.bean.TTKDExchangeResult;
import com.dortabex.center.ui.widget.dialog.TtkdExchangeSuccessDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The coin mall's exchange dialogs. */
@RunWith(RobolectricTestRunner.class)
public class CoinMallDialogTest {

    @Test
    public void successDialogClosesWhenThePhoneTurns() {
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
        TTKDExchangeResult result = new Gson().fromJson("{\"code\":\"STICKER-1\",\"goodsType\":1}", TTKDExchangeResult.class);
        new TtkdExchangeSuccessDialog(result, "", "Sticker pack").show(page.get().getSupportFragmentManager(), "TTKDExchangeSuccessDialog");
        shadowOf(Looper.getMainLooper()).idle();
        page.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag("TTKDExchangeSuccessDialog"));
    }
}
