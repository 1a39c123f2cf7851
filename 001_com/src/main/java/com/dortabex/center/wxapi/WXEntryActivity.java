/*
 * Receives WeChat SDK callbacks: the launching intent goes to handleIntent, which calls onReq or
 * onResp here. A share response closes the activity at once, posting ShareEvent and a toast when
 * it succeeded. A successful authorization passes its code to WXApiManager.requestAccessToken.
 * This activity stays the manager's LoginCallback until onDestroy clears it, and the callbacks
 * handle the rest: push alias registration on success, toasts and bus events on failure or error.
 * Response types other than share and auth leave the activity open.
 */
package com.dortabex.center.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.squareup.otto.Subscribe;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.manager.CollectManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.FinishLoginEvent;
import com.dortabex.center.business.otto.ShareEvent;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.business.otto.YouBIChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.utils.PushUtils;
import com.dortabex.center.utils.ShareHelper;
import com.dortabex.center.utils.ToastUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, WXApiManager.LoginCallback {

    public static BaseResp lastResp;
    public WXApiManager apiManager;
    public String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dispatch goes through the manager's api, which returns false without dispatching if
        // setApi was never called. The listener is registered right after, and the login replies
        // it expects come from asynchronous requests.
        WXApiManager.getInstance().handleIntent(getIntent(), this);
        apiManager = WXApiManager.getInstance();
        apiManager.setListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent. Dispatch here uses
        // ZApplication.wxApi directly.
        setIntent(intent);
        ZApplication.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {


        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {

            switch (baseResp.errCode) {
                // Only ERR_OK posts ShareEvent, carrying the response's transaction id. Cancel and
                // every other code close without a toast.
                case BaseResp.ErrCode.ERR_OK:
                    BusProvider.post(new ShareEvent(ShareHelper.getInstance(this).platformWeixin,
                            baseResp.transaction));
                    ToastUtils.showToastRes(R.string.share_success);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // On ERR_OK the response is a SendAuth.Resp, whose code feeds the access-token
            // exchange. finish() follows on both branches.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                String code = authResp.code;
                WXApiManager.getInstance().requestAccessToken(this, code);
            } else {
                finish();
            }
            finish();
        }
    }

    @Subscribe
    @Override
    public void onSuccessed() {
        // Uses the account name that loginWithUserInfo stored before notifying the listener as the
        // push alias for both registrations.
        String userId = StringUtils.decodeString(DefaultPrefs
                .getInstance().get("key_account_name", ""));
        PushUtils.registerAlias(userId);
        PushAgent.getInstance(this).setAlias(userId, "kUMessageAliasTypeBetop", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
            }
        });

        BusProvider.post(new FinishLoginEvent());
        // The collect list is fetched only if CollectManager is not yet ready, so a repeat login
        // does not refetch it.
        if (!CollectManager.ready) {
            CollectManager.getInstance().fetchCollectList();
        }
        InjectKeyManager.getInstance().checkAccount();
        KeyboardInjectManager.getInstance().reset();
        BusProvider.post(new YouBIChangeEvent());
        ToastUtils.showToastRes(R.string.login_success);
        finish();
    }

    @Override
    public void onLoginFail() {
        ToastUtils.showReplacingToastRes(R.string.login_fail);
    }

    @Override
    public void onFinish() {
        finish();
        finish();
    }

    @Override
    public void onLoginError(String message) {
        finish();
        finish();
        ToastUtils.showReplacingToast(message);
        BusProvider.post(new UserInfoChangeEvent());
    }

    @Override
    protected void onDestroy() {
        // The singleton manager outlives this activity. Clearing its listener keeps later network
        // replies from calling into a destroyed activity.
        if (apiManager != null)
            apiManager.setListener(null);
        super.onDestroy();
    }
}
