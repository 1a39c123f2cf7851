/*
 * Shares a web link to QQ or WeChat through their SDKs, from one shared instance. getInstance
 * builds the Tencent and WeChat API objects once, from the first activity's application context.
 * It also stores the latest activity in a static field that QQ sharing and Glide loading later
 * use. QQ shares build a parameter Bundle on the caller's thread and post the SDK call to the main
 * thread. WeChat shares check that the app is installed, then hop to the Tencent SDK's sub-thread
 * handler and from there to a new thread. That thread loads and shrinks a thumbnail before sending
 * the request, so the public methods return before anything is sent.
 */
package com.dortabex.center.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.Tencent;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.callback.QqShareListener;

import java.io.ByteArrayOutputStream;

public class ShareHelper {

    private static ShareHelper instance;
    /**
     * Static and overwritten on every getInstance call, so shares, string lookups and Glide loads
     * use the most recently passed activity.
     */
    private static Activity activity;
    private Tencent tencentAuth;
    private IWXAPI wxApi;
    /**
     * Public name strings; the two channel fields start out holding the same values.
     */
    public String platformWeixin = "weixin";
    public String platformQq = "qq";
    public String weixinChannel = platformWeixin;
    public String qqChannel = platformQq;

    /**
     * The static activity field is assigned before the init methods, which read it for the
     * application context.
     */
    private ShareHelper(Activity activity) {
        this.activity = activity;
        initQq();
        initWx();
    }

    /**
     * Lazily created and not synchronized. Each call replaces the kept activity with the given
     * one.
     */
    public static ShareHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new ShareHelper(activity);
        }
        ShareHelper.activity = activity;
        return instance;
    }

    private void initQq() {
        tencentAuth = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
    }

    /**
     * The WeChat API object is registered with the same app ID it was created with; every
     * installed check and sendReq below goes through it.
     */
    private void initWx() {
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Builds the QQ share Bundle with req_type 1 and the url as both summary and target link.
     * Action 1 adds cflag 1; any other action leaves it unset. When the session is valid but has
     * no open ID, a toast is shown and the share is still posted. The SDK call runs on the main
     * thread and reports to a new QqShareListener.
     */
    public void shareToQq(int action,final String url, String imgUrl, String title) {
        if (tencentAuth.isSessionValid() && tencentAuth.getOpenId() == null) {
            ToastUtils.showToastRes(R.string.no_install_qq);
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", url);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imgUrl);
        params.putString("appName", activity.getString(R.string.app_name));
        if(action == 1){
            params.putInt("cflag", 1);
        }
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (tencentAuth != null) {
                    tencentAuth.shareToQQ(activity, params, new QqShareListener());
                }
            }
        });

    }

    /**
     * Same as shareToQq except that the summary is desc and target is passed to the
     * QqShareListener constructor.
     */
    public void shareToQqWithTarget(int action,final String url, String imgUrl, String title, String desc, final String target) {
        if (tencentAuth.isSessionValid() && tencentAuth.getOpenId() == null) {
            ToastUtils.showToastRes(R.string.no_install_qq);
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imgUrl);
        params.putString("appName", activity.getString(R.string.app_name));
        if(action == 1){
            params.putInt("cflag", 1);
        }
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (tencentAuth != null) {
                    tencentAuth.shareToQQ(activity, params, new QqShareListener(target));
                }
            }
        });

    }


/**
 * Same as shareToQq but with a fixed summary string instead of the url.
 */
public void shareToQqFixedSummary(int action,final String url, String imgUrl, String title) {
        if (tencentAuth.isSessionValid() && tencentAuth.getOpenId() == null) {
            ToastUtils.showToastRes(R.string.no_install_qq);
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", "星游-手柄游戏更过瘾");
        params.putString("targetUrl", url);
        params.putString("imageUrl", imgUrl);
        params.putString("appName", activity.getString(R.string.app_name));
        if(action == 1){
            params.putInt("cflag", 1);
        }
    ZApplication.runOnMainThread(new Runnable() {
        @Override
        public void run() {
            if (tencentAuth != null) {
                tencentAuth.shareToQQ(activity, params, new QqShareListener());
            }
        }
    });

    }
    /**
     * wxType picks the title: 1 uses the given title and any other value uses the app name. The
     * description is always title. For the scene, 0 sends to a chat session and any other value to
     * the timeline. The transaction is the current time in milliseconds. Returns right after the
     * toast when WeChat is not installed.
     */
    public void shareToWeChat(final int wxType,final String url,  final String title, final String imgUrl) {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showToastRes(R.string.no_install_weixin);
            return;
        }
        ThreadManager.getSubThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                WXWebpageObject webPage  = new WXWebpageObject();
                webPage.webpageUrl = url;
                final WXMediaMessage msg = new WXMediaMessage(webPage);
                if (wxType == 1) {
                    msg.title = title;
                } else {
                    msg.title = ZApplication.getAppContext().getString(R.string.app_name);
                }
                msg.description = title;

                // The image fetch and the send happen on a new thread. If imgUrl is empty or the
                // fetch fails, the bundled logo is used as the thumbnail.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            msg.thumbData = compressThumbnail(loadThumbnail(imgUrl), false);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The timestamp is the request's transaction string; two shares
                            // started in the same millisecond get the same value.
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = wxType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            wxApi.sendReq(req);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Same flow as shareToWeChat, but title, description and transaction come from the caller, and
     * the transaction is copied onto the request unchanged.
     */
    public void shareToWeChatWithTransaction(final int wxType,final String url,  final String title,final String imgUrl,final String desc,final String transaction) {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showToastRes(R.string.no_install_weixin);
            return;
        }
        ThreadManager.getSubThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                WXWebpageObject webPage  = new WXWebpageObject();
                webPage.webpageUrl = url;
                final WXMediaMessage msg = new WXMediaMessage(webPage);
                msg.title = title;
                msg.description = desc;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception from loading, compressing or sending is printed and
                            // nothing is sent; the caller is not told.
                            msg.thumbData = compressThumbnail(loadThumbnail(imgUrl), false);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = transaction;
                            req.message = msg;
                            req.scene = wxType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            wxApi.sendReq(req);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Same flow as shareToWeChat, with a fixed description string and a timestamp transaction; the
     * given title is used for both scenes.
     */
    public void shareToWeChatFixedDesc(final int wxType, final String url,
                                 final String title, final String imgUrl) {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showToastRes(R.string.no_install_weixin);
            return;
        }
        ThreadManager.getSubThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                WXWebpageObject webPage  = new WXWebpageObject();
                webPage.webpageUrl = url;
                final WXMediaMessage msg = new WXMediaMessage(webPage);
                msg.title = title;
                msg.description = "星游-手柄游戏更过瘾";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            msg.thumbData = compressThumbnail(loadThumbnail(imgUrl), false);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = wxType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            wxApi.sendReq(req);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * The image at imgUrl as a 100x100 center crop, or the bundled logo when imgUrl is empty or the
     * fetch fails. Blocks, so it runs on the share's own thread.
     */
    private Bitmap loadThumbnail(String imgUrl) {
        Bitmap ico_bitmap = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                ico_bitmap = Glide.with(activity).load(imgUrl).asBitmap().centerCrop().into(100, 100).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ico_bitmap == null) {
            ico_bitmap = BitmapFactory.decodeResource(ZApplication.getAppContext().getResources(), R.mipmap.logo_dortabex);
        }
        return ico_bitmap;
    }

    /**
     * Takes the top-left square of the source, with the shorter dimension as its side, scales it
     * onto an 80 x 80 RGB_565 bitmap and returns it as JPEG at quality 100. A 100 x 100 thumbnail
     * from loadThumbnail maps whole, while a 200 x 120 image keeps its left 120 x 120 square. The
     * source is recycled only when isRecycled is true, and every call in this class passes false;
     * the 80 x 80 bitmap is always recycled after compressing.
     */
    private static byte[] compressThumbnail(Bitmap image, boolean isRecycled) {
        Bitmap result = null;
        result = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        int width = 0;
        int height = 0;
        if (image.getHeight() > image.getWidth()) {
            width = image.getWidth();
            height = image.getWidth();
        } else {
            width = image.getHeight();
            height = image.getHeight();
        }
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawBitmap(image, rect, new Rect(0, 0, 80, 80), null);
        if (isRecycled) {
            image.recycle();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.JPEG, 100, out);
        result.recycle();
        byte[] data = out.toByteArray();
        try {
            out.close();
        } catch (Exception e) {
            width = image.getHeight();
            height = image.getHeight();
        }
        return data;
    }
    public boolean isWxInstalled(){
        if (!wxApi.isWXAppInstalled()) {
            return false;
        }else{
            return true;
        }
    }
    /**
     * False only when the QQ session is valid but carries no open ID, the same condition the QQ
     * share methods show a toast for; an invalid session counts as ready.
     */
    public boolean isQqReady(){
        if (tencentAuth.isSessionValid() && tencentAuth.getOpenId() == null) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * Looks the QQ package up by name through the activity's package manager;
     * NameNotFoundException means it is not installed.
     */
    public boolean isQqInstalled(){
        PackageManager packageManager = activity.getPackageManager();
        try {
            packageManager.getPackageInfo("com.tencent.mobileqq", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Forwards every argument unchanged to shareToWeChatWithTransaction.
     */
    public void shareToWeixin(int wxType, String url, String title, String imgUrl, String desc, String transaction) {
        shareToWeChatWithTransaction(wxType, url, title, imgUrl, desc, transaction);
    }
}
