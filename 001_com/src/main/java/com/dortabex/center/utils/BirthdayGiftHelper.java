package com.dortabex.center.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.widget.dialog.BirthdayGiftDialog;

/**
 * 生日豆子领取辅助类
 * 职责：生日礼包显示和管理
 */
public class BirthdayGiftHelper {

    private BirthdayGiftDialog giftDialog;

    /**
     * 保存生日礼包金额到本地
     * @param giftCoin 礼包金额
     */
    public void saveBirthdayGiftCoin(String giftCoin) {
        // The key combines the encoded account name with today's formatted day, so a stored amount
        // is visible only to the same account on the same day.
        String userId = StringUtils.encode(
                DefaultPrefs.getInstance().getString("key_account_name", ""));
        String dateStr = TimeUtils.formatDay(System.currentTimeMillis());
        DefaultPrefs.getInstance().putString("birthday_gift_coin" + userId + dateStr, giftCoin);
    }

    /**
     * 显示生日礼包弹窗
     * @param activity Activity
     */
    public void showBirthdayGiftDialog(Activity activity) {
        String userId = StringUtils.encode(
                DefaultPrefs.getInstance().getString("key_account_name", ""));
        String dateStr = TimeUtils.formatDay(System.currentTimeMillis());
        String giftCoin = DefaultPrefs.getInstance().getString("birthday_gift_coin" + userId + dateStr, "");

        // An empty value means nothing to show. After showing, the amount is overwritten with ""
        // so the dialog is not shown again that day.
        if (!TextUtils.isEmpty(giftCoin)) {
            // One dialog instance is reused per helper. It is bound to the first activity passed
            // in.
            if (giftDialog == null) {
                giftDialog = new BirthdayGiftDialog(activity);
            }
            giftDialog.setGiftPoints(giftCoin);
            if (!giftDialog.isShowing()) {
                giftDialog.show();
            }
            saveBirthdayGiftCoin("");
        }
    }
}
