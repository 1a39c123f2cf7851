/*
 * Shows one game's detail page: a gift-list request is sent first, and each of its outcome
 * callbacks then calls loadGameInfo, whose success builds a child fragment from the response. A
 * share popup offers copy-link, QQ, WeChat and Weibo. The qqSharing and weiboSharing flags record
 * which channel is in progress, so onActivityResult and handleIntent pass results only to the
 * matching SDK. Dismissing the popup steps popupAlpha up to 1 on a background task and posts each
 * step to AlphaHandler, which applies it to the activity window on the handler's thread. The
 * collected flag is refreshed after loading and on every collection-change event.
 */
package com.dortabex.center.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.GameDetailBean;
import com.dortabex.center.bean.GiftDetailItemData;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.manager.CollectManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.CollectionChangeEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.callback.QqShareListener;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.PopupPositioner;
import com.dortabex.center.utils.ShareHelper;
import com.dortabex.center.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 游戏详情
 */
public class GameDetailFragment extends BaseFragment implements PopupWindow.OnDismissListener, WbShareCallback {
    /**
     * Never assigned in this class, so refershCollectStatus updates the icon only when something
     * has set it.
     */
    private ImageView collectImageView;
    private TextView shareButton;
    private String gameId;
    private GameDetailInfoFragment2 contentFragment;

    /**
     * The one link copied to the clipboard and passed to every share channel in onClick.
     */
    private final String shareUrl = "http://share.example";
    private PopupWindow sharePopup;
    private GameInfoList gameInfo;
    /**
     * Cached result of the CollectManager lookup, rewritten by refreshCollected and
     * refershCollectStatus.
     */
    private boolean collected;
    /**
     * Window alpha stepped by onDismiss in 0.01 increments; showSharePopup resets it to 1.0.
     */
    private float popupAlpha = 1.0f;
    private String enterPath;
    private boolean fromIndex;
    /**
     * Created with the fragment, so the handler binds to the Looper of the thread that constructs
     * this fragment.
     */
    private AlphaHandler alphaHandler = new AlphaHandler(this);

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it reachable; it
     * acts only on what == 1 and expects a Float in obj.
     */
    private static class AlphaHandler extends Handler {
        private WeakReference<GameDetailFragment> activityRef;

        public AlphaHandler(GameDetailFragment activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    // If the fragment has been collected, the message is dropped.
                    GameDetailFragment activity = (GameDetailFragment) this.activityRef.get();
                    if (activity != null) {
                        activity.setWindowAlpha(((Float) msg.obj).floatValue());
                    }
                }
            } catch (Exception e) {
                // Any exception is logged rather than thrown, for example setWindowAlpha failing
                // once the fragment has no activity.
                LogUtils2.logError("" + e);
            }
        }
    }

    public static GameDetailFragment newInstance() {
        return new GameDetailFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPreCreate() {
        // Arguments are optional; without them gameId stays null, and refreshCollected then skips
        // its lookup.
        Bundle bundle = getArguments();
        if (bundle != null) {
            gameId = bundle.getString("gameId");
            // A missing enter_path becomes an empty string, and a missing isFromIndex becomes
            // false; both are passed on to the child fragment unchanged.
            enterPath = bundle.getString("enter_path", "");
            fromIndex = bundle.getBoolean("isFromIndex");
        }
    }

    @Override
    public void initViews(View view) {
        //将 APP 注册到微博
        shareHandler = new WbShareHandler(getActivity());
        // Registered here so that shareToWeibo and handleIntent find the handler ready.
        shareHandler.registerApp();

        headerTitleRes(R.string.detail_title);
        headerShare();
        headerMenu();
        // Starts as an empty object so the share cases in onClick have a non-null gameInfo before
        // the game info arrives.
        gameInfo = new GameInfoList();
        shareButton = (TextView) findViewById(R.id.shareBtn);
        // The page stays in the loading state until the game-info success calls showContentState,
        // or an error code calls showError(1).
        showLoadingState();
    }

    private void refreshCollected() {
        // With no gameId, collected keeps its previous value.
        if (!TextUtils.isEmpty(gameId)) {
            collected = CollectManager.getInstance().isGameCollected(gameId);
        }
    }


    @Override
    protected void onLoadData() {
        // The gift-list body is ignored; success, failure, error code and empty data all go on to
        // loadGameInfo.
        super.onLoadData();
        String userName = StringUtils.decodeString(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // ParamBuilder appends values in call order, so the position of gameId, 20, 1, the empty
        // string and userName in the URL follows this chain.
        ParamBuilder parambuilder = new ParamBuilder().addBaseParams().addExtraParams().add(gameId).add(20)
                .add(1).add("").add(userName);
        String URL = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),
                "giftlist", parambuilder);
        // The request key hashes the name, the URL and "20", while the cache key uses only the
        // name and URL; useCache(false) is set in either case.
        String keyName = ApiUrlBuilder.hashParams("giftlist", URL, "20");
        new RequestBuilder()
                .requestKey(this.createRequestKey(keyName)).url(URL).cacheKey(ApiUrlBuilder.hashParams("giftlist", URL)).useCache(false).url(URL).build().execute(new ResponseCallback<PageItem<GiftDetailItemData>>() {

            @Override
            public void onSuccess(PageItem<GiftDetailItemData> data, boolean isCache) {
                loadGameInfo();
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                loadGameInfo();
            }

            @Override
            public void onFailed(PageItem<GiftDetailItemData> data) {
                loadGameInfo();
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                loadGameInfo();
            }
        }, "giftlist");
    }

    protected void loadGameInfo() {
        String userName = StringUtils.decodeString(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // Here addBaseParams comes before gameId and addExtraParams after it, which is the reverse
        // of the gift-list chain.
        ParamBuilder parambuilder = new ParamBuilder().addBaseParams().add(gameId).addExtraParams().add(DeviceInfo2.getVersionCode(getActivity())).add(userName);
        String URL = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),
                "gameinfo", parambuilder);
        // The key is derived from gameId alone, so repeated loads of the same game share one
        // request key.
        String keyName = ApiUrlBuilder.hashParams("gameinfo", gameId);
        new RequestBuilder().requestKey(this.createRequestKey(keyName)).url(URL).useCache(false).

                cacheKey(ApiUrlBuilder.hashParams("gameinfo", gameId)).build().execute(new ResponseCallback<GameDetailBean>() {

            @Override
            public void onSuccess(GameDetailBean result, boolean isCache) {
                // Only the first row is used; null or empty rows return early and leave the
                // loading state on screen.
                List<GameInfoList> gameInfoList = result.getData().getRows();
                if (gameInfoList == null || gameInfoList.isEmpty()) return;
                gameInfo = gameInfoList.get(0);
                // collected is refreshed before the content fragment is built, so the child sees
                // the current value.
                refreshCollected();
                showContentFragment(result);
                showContentState();
                Log.d("DetailInfoFragment##", "result:" + new Gson().toJson("" + result));
                Log.d("DetailInfoFragment#1#", "gameInfoList:" + new Gson().toJson(gameInfo));
            }

            @Override
            public void onFailed(GameDetailBean result) {
                // A failure still refreshes collected and shows the server message as a toast, but
                // it does not change the loading state.
                refreshCollected();
                ToastUtils.showReplacingToast(result.getMsg());
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                showError(1);
                Log.d("DetailInfoFragment##", "errorCode:" + errorCode);
            }

            @Override
            public void onResponse(String content, int errorCode) {
                super.onResponse(content, errorCode);
                Log.d("DetailInfoFragment##", "response:" + content);
            }
        }, "gameinfo");
    }


    private void showContentFragment(GameDetailBean result) {
        // The response can arrive after the fragment is detached, when its child fragment manager
        // cannot be used. commitAllowingStateLoss avoids the exception a commit would throw after
        // onSaveInstanceState.
        if (isAdded()) {
            contentFragment = new GameDetailInfoFragment2();
            contentFragment.setArguments(buildContentArguments(result));
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container, contentFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The whole GameDetailBean goes to the child as a Serializable, together with the entry path
     * and isFromIndex flag this fragment received.
     */
    private Bundle buildContentArguments(GameDetailBean result) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", result);
        bundle.putString("enter_path", enterPath);
        bundle.putBoolean("isFromIndex", fromIndex);
        return bundle;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The shareBtn case opens the popup; the pop_* ids belong to buttons wired to this method
        // in showSharePopup, and each of those cases dismisses the popup.
        switch (v.getId()) {
            case R.id.shareBtn://分享按钮
                showSharePopup();
                break;
            case R.id.pop_cancle: //取消
                dismissSharePopup();
                break;
            case R.id.pop_copy://复制
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(shareUrl);
                ToastUtils.showToastRes(R.string.shuoyou_pop_copy_success);
                dismissSharePopup();
                break;
            case R.id.pop_qq://qq分享好友
                // qqSharing is set before sharing so that onActivityResult forwards the result to
                // Tencent. The first argument, 0 here and 1 in the next case, is the only
                // difference between the two QQ targets.
                qqSharing = true;
                ShareHelper.getInstance(this.getActivity()).shareToQqFixedSummary(0, shareUrl, gameInfo.getIconpath(), gameInfo.getGamename());
                dismissSharePopup();
                break;
            case R.id.pop_qq_space://qq空间
                qqSharing = true;
                ShareHelper.getInstance(this.getActivity()).shareToQqFixedSummary(1, shareUrl, gameInfo.getIconpath(), gameInfo.getGamename());
                dismissSharePopup();
                break;
            case R.id.pop_weixin://微信分享好友
                // WeChat shares set no flag, so no result is forwarded for them.
                ShareHelper.getInstance(this.getActivity()).shareToWeChatFixedDesc(0, shareUrl, gameInfo.getGamename(), gameInfo.getIconpath());
                dismissSharePopup();
                break;
            case R.id.pop_weibo://微博分享
                // qqSharing is cleared so onActivityResult ignores this share. weiboSharing stays
                // true, even when the app is missing, until one of the onWbShare callbacks clears
                // it.
                qqSharing = false;
                weiboSharing = true;
                if (!PackageUtils.isWeiboInstalled(getActivity())) {
                    ToastUtils.showToastRes(R.string.no_install_weibo);
                } else {
                    shareToWeibo(gameInfo.getIconpath(), shareUrl, gameInfo.getGamename());
                }
                dismissSharePopup();
                break;
            case R.id.pop_weixin_friend: //微信朋友圈
                ShareHelper.getInstance(this.getActivity()).shareToWeChatFixedDesc(1, shareUrl, gameInfo.getGamename(), gameInfo.getIconpath());
                dismissSharePopup();
                break;
            case R.id.float_btn_main:
                // Logged-out users get a hint and the main page opens with request code 4102.
                // Logged-in users with a gameId open the next screen with code 4103; with no
                // gameId, nothing happens.
                if (!isLoggedIn()) {
                    ToastUtils.showReplacingToastRes(R.string.common_login_hint);
                    FragmentLauncher.openMainPageForResult(getActivity(), 4102);
                } else {
                    if (!TextUtils.isEmpty(gameId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("gameid", gameId);
                        FragmentLauncher.openFragment4133ForResult(getActivity(), bundle, 4103 );
                    }
                }
                break;
        }
    }

    //*********************QQ分享***************************
    private boolean qqSharing;

    //*********************微博分享***************************
    private boolean weiboSharing;
    /**
     * Created in initViews and null before it runs.
     */
    private WbShareHandler shareHandler;

    /**
     * 分享文本、图片信息到微博
     *
     * @param imageUrl 要分享的图片url
     * @param shareUrl 分享的链接
     * @param text     分享的内容
     */
    public void shareToWeibo(final String imageUrl, final String shareUrl, final String text) {
        // The work runs on a new thread because Glide's target get() blocks until the bitmap is
        // ready. An empty imageUrl sends nothing.
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (!TextUtils.isEmpty(imageUrl)) {
                        //1.第一步：初始化文本和图片消息
                        TextObject textObject = new TextObject();
                        ImageObject imageObject = new ImageObject();
                        Bitmap iconBitmap = null;
                        try {
                            // A 200x200 center-cropped bitmap; any load failure is caught so the
                            // logo fallback below can be used.
                            iconBitmap = (Bitmap) Glide.with(getActivity()).load(imageUrl).asBitmap().centerCrop().into(200, 200).get();    //以下为同步
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (iconBitmap == null) {//如果下载的图片为空
                            iconBitmap = BitmapFactory.decodeResource(ZApplication.getAppContext().getResources(), R.mipmap.logo_dortabex);
                        }
                        imageObject.setImageObject(iconBitmap);
                        textObject.actionUrl = shareUrl;
                        textObject.text = text;
                        // getString needs the fragment to be attached; if it is not, the exception
                        // is caught by the outer handler and no share is sent.
                        textObject.title = getString(R.string.betop_title);

                        //2.第二步：初始化WeiboMultiMessage消息
                        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                        weiboMessage.textObject = textObject;
                        weiboMessage.imageObject = imageObject;


                        //3.第三步：发送请求消息体
                        shareHandler.shareMessage(weiboMessage, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * A user counts as logged in when the decoded stored account name is non-empty; this is the
     * same key the requests send as userName.
     */
    private boolean isLoggedIn() {
        String ymm = StringUtils.decodeString(DefaultPrefs.getInstance().getString("key_account_name", ""));
        return !TextUtils.isEmpty(ymm);
    }

    @Override
    public void handleIntent(Intent data) {
        super.handleIntent(data);
        //将intent传递给分享组件
        if (weiboSharing) {
            shareHandler.doResultIntent(data, this);
        }
    }

    @Override
    public void onWbShareSuccess() {
        // Each of the three Weibo callbacks clears the flag, so later intents are not forwarded.
        weiboSharing = false;
        ToastUtils.showToastRes(R.string.share_success);
    }

    @Override
    public void onWbShareCancel() {
        weiboSharing = false;
        ToastUtils.showToastRes(R.string.share_cancle);
    }

    @Override
    public void onWbShareFail() {
        weiboSharing = false;
        ToastUtils.showToastRes(R.string.share_error);
    }


    public void onDismiss() {
        // Runs while popupAlpha is below 1.0, sleeping 4 ms per step and posting the new value
        // each time; from 0.7, for example, about 30 steps take roughly 120 ms plus scheduling
        // time.
        ZApplication.runLowPriority(new Runnable() {
            public void run() {
                while (popupAlpha < 1.0f) {
                    try {
                        Thread.sleep(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = Message.obtain();
                    message.what = 1;
                    popupAlpha = popupAlpha + 0.01f;
                    message.obj = popupAlpha;
                    alphaHandler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is not cleared here, so later results are still forwarded until a Weibo share
        // sets it to false.
        if (qqSharing) {
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener());
        }
    }

    @com.squareup.otto.Subscribe
    public void refershCollectStatus(CollectionChangeEvent event) {
        // Recomputed on every CollectionChangeEvent, whichever game changed, and the icon switches
        // between filled and empty.
        collected = CollectManager.getInstance().isGameCollected(gameId);
        if (collectImageView != null) {
            collectImageView.setImageResource(collected ? R.mipmap.shuoyou_love_entity_while : R.mipmap.shuoyou_love_empty_while);
        }
    }

    //**********************设置位置、背景等*****************************
    protected void showSharePopup() {
        // A new PopupWindow is built on every call. The layout is inflated with a null parent, so
        // the root's XML layout params are ignored.
        popupAlpha = 1.0f;
        View root = LayoutInflater.from(this.getActivity()).inflate(
                R.layout.shouyou_share_pop, null);
        sharePopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final View v = root.findViewById(R.id.popRootView);
        v.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so positioning against
                        // the decor view runs once, after the first layout.
                        v.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                        PopupPositioner.position(GameDetailFragment.this.getContext(), GameDetailFragment.this.getActivity().getWindow().getDecorView(), v);
                    }
                });

        // Fades the inner root view from 0 to 1 over 500 ms; the window alpha is not touched here.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 0, 1);
        animator.setDuration(500);
        animator.start();

        sharePopup.setBackgroundDrawable(new BitmapDrawable());//要想点击其他地方能关闭popupwindow,需要设置背景
        // 设置好参数之后再show
        sharePopup.showAtLocation(this.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Attached so that closing the popup triggers onDismiss and its alpha restore.
        sharePopup.setOnDismissListener(GameDetailFragment.this);
        enableLayoutInScreen(sharePopup);//支持全面屏手机，设置popupwindow全屏显示
        // Every popup button is routed to this fragment's onClick.
        ViewFinder.setClickListener(root, R.id.pop_copy, this);
        ViewFinder.setClickListener(root, R.id.pop_qq, this);
        ViewFinder.setClickListener(root, R.id.pop_qq_space, this);
        ViewFinder.setClickListener(root, R.id.pop_weixin, this);
        ViewFinder.setClickListener(root, R.id.pop_weibo, this);
        ViewFinder.setClickListener(root, R.id.pop_weixin_friend, this);
        ViewFinder.setClickListener(root, R.id.pop_cancle, this);
    }

    /**
     * 支持全面屏手机显示
     */
    public void enableLayoutInScreen(PopupWindow popupWindow) {
        // On API 21 and above, the private PopupWindow field mLayoutInScreen is set by reflection.
        // If the field is absent or cannot be accessed, the stack trace is printed and the popup
        // is left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                field.setAccessible(true);
                field.set(popupWindow, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private void dismissSharePopup() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    /**
     * Changes the alpha of the whole activity window (1.0 is fully opaque); it needs an attached
     * activity.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = this.getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        this.getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alphaHandler != null) {
            // Drops alpha messages still queued, so none are delivered after destroy.
            alphaHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    protected String getPageName() {
        return "page_game_detail";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.gamedetail;
    }

    /**
     * Delegates to the child fragment; returns false until the content has been shown.
     */
    public boolean isVideoFullScreen() {
        if (contentFragment != null) {
            return contentFragment.isVideoFullScreen();
        }
        return false;
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }
}
