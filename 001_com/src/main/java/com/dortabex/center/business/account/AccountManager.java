package com.dortabex.center.business.account;

import android.text.TextUtils;

import com.dortabex.center.common.prefs.DefaultPrefs;

/**
 * Whether a user is logged in: an account name is stored.
 */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(DefaultPrefs.getInstance().getString("key_account_name", ""));
    }
}
