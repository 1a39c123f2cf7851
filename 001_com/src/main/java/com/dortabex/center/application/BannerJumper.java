/*
 * Turns a banner's jump settings into navigation. It first reports the click to the server, unless
 * the banner id is "0". It then opens a screen chosen by jump type and, for in-app jumps, by
 * content type. Navigation does not wait on or check the report's outcome.
 */
package com.dortabex.center.application;

import android.content.Context;
import android.content.Intent;

import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.ui.activity.ActivePageActivity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.LinkThirdUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.wxapi.WXApiManager;

/**
 * 专门负责根据BannerBean的内容跳转页面
 */
public class BannerJumper {

    public static void jumpPage(Context context, UnifyBannerBean bannerBean, final int from){

        // A null banner is logged, and nothing is reported or opened.
        if (null == bannerBean) {
            LogUtils2.writeMappingLog("JumpPageUtils jumpPage bannerBean is null -= ");
            return ;
        }

        String jumpContent = bannerBean.getJumpContent();
        int jumpType = bannerBean.getJumpType();
        int jumpContentType = bannerBean.getJumpContentType();
        final String bannerId = bannerBean.getId();

        // The literal-first equals still sends a report when the id is null, since null does not
        // equal "0". The from value is used only by this report.
        if(!"0".equals(bannerId)){
            ApiClient.getInstance().clickBbsBanner(bannerId, from, new ResponseCallback<BaseResult>() {
                // The callbacks take no action on success or failure, so the report's result has
                // no effect on the jump below.
                @Override
                public void onFailed(BaseResult ret) {

                }

                @Override
                public void onSuccess(BaseResult ret, boolean byCache) {
                }

                @Override
                public void onErrorCode(int code) {
                    super.onErrorCode(code);
                }
            });
        }

        // Jump types other than 1 to 4, and content types other than 1 to 4 within type 1, fall
        // through and open nothing.
        switch (jumpType) {
            case 1:
                switch (jumpContentType){
                    case 1:
                        // 游戏详情
                        FragmentLauncher.openGameDetail(context, jumpContent, "default", false);
                        break;
                    case 2:
                        // 活动
                        ActivePageActivity.launch(context, jumpContent, bannerBean.getIdentification());
                        break;
                    case 3:
                        // 社区
                        CommunitySpecialAreaActivity.open(ZApplication.getAppContext(),jumpContent);
                        break;
                    case 4:
                        // 跳转指定URL
                        CommonWebviewActivity.startWithUrl(ZApplication.getAppContext(), jumpContent);
                        break;
                }
                break;
            case 2:
                // 跳转外部链接
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                // Android requires NEW_TASK when starting an activity from a context that is not
                // an Activity. The page address travels in the "url" extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", jumpContent);
                context.startActivity(intent);
                break;
            case 3:
                // 第三方链接
                LinkThirdUtils.openLink(jumpContent);
                break;
            case 4:
                // 小程序ID
                WXApiManager.getInstance().launchMiniProgram(jumpContent);
                break;
        }
    }
}
