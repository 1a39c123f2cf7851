/*
 * Runs WeChat sign-in and account binding through one shared instance. The steps chain through
 * callbacks: requestAccessToken exchanges an OAuth code for a token, then fetchUserInfo loads the
 * profile. AppState.pageIndex then picks loginWithUserInfo (index 0) or bindWx (any other index).
 * A successful login stores account data in DefaultPrefs, notifies the LoginCallback, posts bus
 * events, and fires the loginYouzan, activate, fetchPrivacySettings and fetchUserToken requests
 * without waiting on them. setApi must run before the WeChat SDK calls here do anything. The
 * listener set by setListener is shared by every caller.
 */
package com.dortabex.center.wxapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.AppUserTokenData;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.PrivacySettingData;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.bean.UserInfo;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.bean.WXTokenBean;
import com.dortabex.center.bean.WXUserInfoBean;
import com.dortabex.center.bean.YouzanTokenBean;
import com.dortabex.center.business.network.NetWorkCode;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.FinishLoginEvent;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.business.otto.TokenEvent;
import com.dortabex.center.business.otto.WxBindEvent;
import com.dortabex.center.business.otto.YouBIChangeEvent;
import com.dortabex.center.business.otto.YouZanLoginEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.EncodeUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

import java.util.HashMap;

import okhttp3.Call;

public class WXApiManager {

    /**
     * Created eagerly, so api and listener are shared application-wide. A later setListener
     * replaces the earlier one.
     */
    private static WXApiManager instance = new WXApiManager();
    /**
     * Null until setApi. Until then handleIntent and isWxInstalled return false, and
     * launchMiniProgram only shows the install prompt.
     */
    private IWXAPI api;
    private LoginCallback listener;
    private Context context;

    public static WXApiManager getInstance() {
        return instance;
    }

    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    public void setApi(IWXAPI api) {
        this.api = api;
    }

    /**
     * With an api set, the SDK parses the intent and calls the handler's onReq or onResp.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (api == null) return false;
        return api.handleIntent(intent, handler);
    }

    public boolean isWxInstalled() {
        if (api == null) return false;
        return api.isWXAppInstalled();
    }

    /**
     * Sends the request only when the SDK reports WeChat installed. Otherwise the toast is shown
     * and nothing is sent.
     */
    public void launchMiniProgram(String path) {
        if (isWxInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";
            req.path = path;
            req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        } else {
            ToastUtils.showReplacingToast("请安装微信");
        }
    }

    /**
     * The progress dialog opened here stays up until a terminal callback further down the chain
     * dismisses it. The reply is parsed into WXTokenBean without checking for an error body, so
     * its fields reach fetchUserInfo as parsed.
     */
    public void requestAccessToken(Context context, String code) {
        this.context = context.getApplicationContext();
        ProgressDialogUtil.show(context, context.getString(R.string.logining));
        OkHttpUtils.get().
                url("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WX_APP_ID" +
                        "&secret=" + "YOUR_WX_APP_SECRET" +
                        "&code=" + code + "&grant_type=" + "authorization_code").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ProgressDialogUtil.dismiss();
                        // Without a listener, a network error only dismisses the dialog.
                        // onLoginFail is limited to the login page (index 0), while onFinish runs
                        // on both paths.
                        if (listener != null) {
                            if (AppState.pageIndex == 0) {
                                listener.onLoginFail();
                            }
                            listener.onFinish();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        WXTokenBean wxTokenBean = gson.fromJson(response, WXTokenBean.class);
                        fetchUserInfo(wxTokenBean);
                    }
                });
    }

    /**
     * The token and openid go into the user-info query as they are. pageIndex is read when the
     * response arrives, not when the request is sent.
     */
    public void fetchUserInfo(WXTokenBean wxTokenBean) {
        String token = wxTokenBean.getAccess_token();
        String openid = wxTokenBean.getOpenid();
        OkHttpUtils.get()
                .url("https://api.weixin.qq.com/sns/userinfo?access_token=" + token
                        + "&openid=" + openid).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ProgressDialogUtil.dismiss();
                        if (listener != null) {
                            if (AppState.pageIndex == 0) {
                                listener.onLoginFail();
                            }
                            listener.onFinish();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        WXUserInfoBean wxUserInfoBean = gson.fromJson(response, WXUserInfoBean.class);
                        if (AppState.pageIndex == 0) {
                            loginWithUserInfo(wxUserInfoBean);
                        } else {
                            bindWx(wxUserInfoBean);
                        }
                    }
                });
    }

    /**
     * The nickname is converted with the platform default charset before EncodeUtils.encode. The
     * values are added without keys, so the order of these add calls is what tells them apart:
     * device id, app info, two int params of 2, openid, encoded nickname, avatar URL, unionid.
     */
    public void loginWithUserInfo(WXUserInfoBean wxUserInfoBean) {
        byte[] nameByte = toBytes(wxUserInfoBean.getNickname());
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addAppInfo()
                .addIntParam(2)
                .addIntParam(2)
                .addParam(wxUserInfoBean.getOpenid())
                .addParam(EncodeUtils.encode(nameByte))
                .addParam(wxUserInfoBean.getHeadimgurl())
                .addParam(wxUserInfoBean.getUnionid());
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "thirdlogin", paramBuilder);
        HttpRequester requestBuilder = new HttpRequester.RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .build();
        requestBuilder.executeWithTag(
                new ResponseCallback<UserInfo>() {

                    @Override
                    public void onSuccess(UserInfo result, boolean isCache) {
                        UserInfo.DataBean data = result.getData();
                        try {
                            DefaultPrefs.getInstance().put("key_account_name",
                                    StringUtils.encodeString(data.getAccount()));
                            DefaultPrefs.getInstance().put("key_user_id",
                                    StringUtils.encodeString(data.getId()));
                            loginYouzan(data.getIsRegister());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        String dataJson = gson.toJson(data);
                        // Stores the whole login data as JSON next to a flag marking a third-party
                        // login and a separate verification-status JSON.
                        DefaultPrefs.getInstance().put("key_account_info", dataJson);
                        DefaultPrefs.getInstance().put("is_login_third", true);
                        UserVerifyStatusData userVerifyStatusData = new UserVerifyStatusData(data.getIsVerify(), data.getRealName(),
                                data.getIdentityCard(), data.getBindPhone());
                        DefaultPrefs.getInstance().put("key_account_verify", gson.toJson(userVerifyStatusData));
                        // The listener hears about success before the bus events and follow-up
                        // requests are posted.
                        if (listener != null) {
                            listener.onSuccessed();
                            listener.onFinish();
                        }
                        ProgressDialogUtil.dismiss();
                        BusProvider.post(new YouBIChangeEvent());
                        BusProvider.post(new LoginEvent());
                        BusProvider.post(new FinishLoginEvent());
                        // These three requests start in parallel, and their results are not
                        // awaited before onSuccess returns.
                        activate();
                        fetchPrivacySettings();
                        fetchUserToken();
                    }

                    @Override
                    public void onFailed(UserInfo result) {
                        ProgressDialogUtil.dismiss();
                        if (listener != null) {
                            listener.onLoginFail();
                            listener.onFinish();
                        }
                    }

                    @Override
                    public void onUserStatus(String errorMsg){
                        ProgressDialogUtil.dismiss();
                        if (listener != null) {
                            listener.onLoginError(errorMsg);
                            listener.onFinish();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        BaseResult baseResult=parseResponse(response);
                    // After super's handling, any code other than the success code also shows the
                    // server's msg as a toast.
                    if(!baseResult.getCode().equals(NetWorkCode.SUCCESS_CODE.getReturnCode())){
                        ToastUtils.showReplacingToast(baseResult.getMsg());
                    }
                }
                }, "thirdlogin");
    }

    /**
     * Binds WeChat to the logged-in account using the decoded stored user id, which is an empty
     * string if none was saved. The parameter map built for bbsWxBind is passed through setHeaders
     * to the base public URL with setMethod(1), rather than encoded into a method-specific URL as
     * the login does.
     */
    public void bindWx(WXUserInfoBean wxUserInfoBean) {
        String userId = StringUtils.decodeString(DefaultPrefs.getInstance().
                get("key_user_id", ""));
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(userId)
                .addParam(wxUserInfoBean.getOpenid())
                .addParam(wxUserInfoBean.getUnionid());
        Log.d("HttpCallback-000", "deviceid:" + DefaultPrefs.getInstance().
                get("key_device_id", "") + "\t userId :"
                + userId + "\tOpenid:" + wxUserInfoBean.getOpenid()
                + "\tUnionid:" + wxUserInfoBean.getUnionid());
        HashMap<String, String> paramsMap = ApiUrlBuilder.buildParams("bbsWxBind", paramBuilder);
        HttpRequester requestBuilder = new HttpRequester.RequestBuilder()
                .setRequestUrl(AppUrls.getPubUrl())
                .setMethod(1)
                .setHeaders(paramsMap)
                .setUseCache(false)
                .build();
        requestBuilder.executeWithTag(new ResponseCallback<BaseDataResult<String>>() {
            // Success and failure both post WxBindEvent with the response code, leaving
            // subscribers to read the outcome. Any exception from reading the code is swallowed.
            @Override
            public void onSuccess(BaseDataResult<String> result, boolean isCache) {
                ProgressDialogUtil.dismiss();
                if (listener != null) {
                    listener.onFinish();
                }
                try {
                    BusProvider.post(new WxBindEvent(result.getCode()));
                } catch (Exception e) {

                }

            }

            @Override
            public void onFailed(BaseDataResult<String> result) {
                ProgressDialogUtil.dismiss();
                if (listener != null) {
                    listener.onFinish();
                }
                try {
                    BusProvider.post(new WxBindEvent(result.getCode()));
                } catch (Exception e) {

                }
            }

            // Empty data and error codes only dismiss the dialog and finish. No WxBindEvent is
            // posted for them.
            @Override
            public void onEmptyData() {
                super.onEmptyData();
                ProgressDialogUtil.dismiss();
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onErrorCode(int code) {
                ProgressDialogUtil.dismiss();
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
            }
        }, "bbsWxBind");

    }

    /**
     * Returns without a request when no user id is stored. isRegister comes from the login reply,
     * and setForceNetwork bypasses any cached result.
     */
    private void loginYouzan(int isRegister) {
        String userId = StringUtils.decodeString(DefaultPrefs.getInstance().
                get("key_user_id", ""));
        if (TextUtils.isEmpty(userId)) return;
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(userId)
                .addIntParam(isRegister);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "yzLogin", paramBuilder);
        HttpRequester requestBuilder = new HttpRequester.RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build();
        requestBuilder.executeWithTag(new ResponseCallback<YouzanTokenBean>() {
            @Override
            public void onSuccess(YouzanTokenBean result, boolean isCache) {
                LogUtils2.logDebug("youzan-log", "result");
                if (result.getData() == null || result.getData().getRows() == null ||
                        result.getData().getRows().isEmpty())
                    return;

                LogUtils2.logDebug("youzan-log", "result1");
                // Only the first row is used. The three values are stored and YouZanLoginEvent
                // posted only when all three are non-empty, so partial data leaves earlier stored
                // values untouched.
                YouzanTokenBean.YouzanToken youzanToken = result.getData().getRows().get(0);
                String yzOpenId = youzanToken.getYz_open_id();
                String cookieKey = youzanToken.getCookie_key();
                String cookieValue = youzanToken.getCookie_value();
                if (!TextUtils.isEmpty(yzOpenId) && !TextUtils.isEmpty(cookieKey) &&
                        !TextUtils.isEmpty(cookieValue)) {
                    LogUtils2.logDebug("youzan-log", "result2");
                    DefaultPrefs.getInstance().put("yz_open_id", yzOpenId);
                    DefaultPrefs.getInstance().put("youzan_key", cookieKey);
                    DefaultPrefs.getInstance().put("youzan_value", cookieValue);
                    BusProvider.post(new YouZanLoginEvent());
                }
            }

            @Override
            public void onFailed(YouzanTokenBean result) {
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
            }
        }, "yzLogin");
    }

    /**
     * Sends the activate call with no parameters. On success, AppState.channelName takes the
     * returned home page.
     */
    private void activate(){
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),"activate",null);
        new HttpRequester.RequestBuilder()
                .setTag("activate")
                .setRequestUrl(url)
                .build()

                .execute(new ResponseCallback<ResultItem>() {
                    @Override
                    public void onSuccess(ResultItem result, boolean isCache) {
                        AppState.channelName = result.getData().getHomePage();
                        LogUtils2.logDebug("active-log-a",new Gson().toJson(result));
                    }

                    @Override
                    public void onFailed(ResultItem result) {
                    }


                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        LogUtils2.logDebug("active-log-a-re",new Gson().toJson(response));
                    }
                });
    }

    /**
     * Public, so it can also refresh the setting outside login. recShowStatus is stored only when
     * data is present, and failures change nothing.
     */
    public void fetchPrivacySettings() {
        ApiClient.getInstance().getUserPrivacy(new ResponseCallback<BaseDataResult<PrivacySettingData>>() {
            @Override
            public void onSuccess(BaseDataResult<PrivacySettingData> result, boolean isCache) {
                PrivacySettingData result1 = result.getData();
                if (result1 != null) {
                    DefaultPrefs.getInstance().put("recShowStatus", result1.getRecShowStatus());
                }
            }

            @Override
            public void onFailed(BaseDataResult<PrivacySettingData> result) {

            }
        });
    }

    /**
     * Token and expiry are stored, and TokenEvent posted, only when data is present. The log line
     * records *** rather than the token, or an empty string when there is none.
     */
    private void fetchUserToken() {
        ApiClient.getInstance().getUserToken(new ResponseCallback<BaseDataResult<AppUserTokenData>>() {
            @Override
            public void onSuccess(BaseDataResult<AppUserTokenData> result, boolean isCache) {
                AppUserTokenData appUserTokenData = result.getData();
                LogUtils2.saveLogFile("getUserToken ：11", "testLog");
                if(appUserTokenData != null){
                    String token = appUserTokenData.getToken();
                    LogUtils2.saveLogFile("getUserToken ："+(TextUtils.isEmpty(token) ? "" : "***"), "testLog");
                    long expireTime = appUserTokenData.getExpireTime();
                    DefaultPrefs.getInstance().put("user_token", token);
                    DefaultPrefs.getInstance().put("expireTime", expireTime);
                    BusProvider.post(new TokenEvent());
                }
            }

            @Override
            public void onFailed(BaseDataResult<AppUserTokenData> result) {

            }
        });
    }

    /**
     * On the login path, onFinish follows each outcome callback. onLoginFail fires for network
     * errors only on page index 0, and onSuccessed precedes onFinish on success.
     */
    public interface LoginCallback {
        void onSuccessed();

        void onLoginFail();

        void onFinish();

        void onLoginError(String message);
    }

    /**
     * A null value yields an empty array, so encoding never sees null. Non-null strings use the
     * platform default charset.
     */
    public byte[] toBytes(String val) {
        if (val == null) return new byte[0];
        return val.getBytes();
    }

}
