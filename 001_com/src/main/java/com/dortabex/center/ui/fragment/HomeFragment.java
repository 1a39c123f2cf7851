/*
 * Builds the home screen as a pull-to-refresh, paged list of sections, and adds a floating
 * activity icon and a push-ad dialog that shows at most once a day. onLoadData fetches a
 * "custompage" page and parses it with a custom deserializer. It keeps a header item at index 0,
 * splits grouped rows into one list item each, and appends one 2011 footer. loadConfig starts
 * right after it and replaces the header with banner, icon and notice data. Both requests can
 * finish in either order, so pageLoadState and configLoadState record each outcome and the other
 * callback reads them before choosing the error or content state. The adapter callback in
 * initViews maps item type codes 2001–2012 to views, and video playback follows the fragment
 * lifecycle.
 */
package com.dortabex.center.ui.fragment;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.ActivityInfoBean;
import com.dortabex.center.bean.BannerBean;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CommonTitleBean;
import com.dortabex.center.bean.ConfigResult;
import com.dortabex.center.bean.GameAdBean;
import com.dortabex.center.bean.HomePageBean;
import com.dortabex.center.bean.HomePageCardBean;
import com.dortabex.center.bean.HomePageCustomDeserializer;
import com.dortabex.center.bean.IconListBean;
import com.dortabex.center.bean.IndexHeadBean;
import com.dortabex.center.bean.NoticeBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.http.api.StringCallback;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.http.api.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.DrawLayoutEvent;
import com.dortabex.center.business.otto.NotificationEvent;
import com.dortabex.center.business.otto.ShopJumpEvent;
import com.dortabex.center.business.otto.ShowDialogEvent;
import com.dortabex.center.business.otto.ToShopEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.ActivePageActivity;
import com.dortabex.center.ui.activity.CommunityWebviewActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.ui.adapter3.BaseViewHolder;
import com.dortabex.center.ui.adapter3.CommonItemAdapter;
import com.dortabex.center.ui.adapter3.CommonItemCallback;
import com.dortabex.center.ui.fragment.base.BaseListFragment2;
import com.dortabex.center.ui.widget.BottomTabView;
import com.dortabex.center.ui.widget.BottomView;
import com.dortabex.center.ui.widget.DownLoadItemView5;
import com.dortabex.center.ui.widget.DragImageView;
import com.dortabex.center.ui.widget.IndexBottomBanner;
import com.dortabex.center.ui.widget.IndexDownloadTitleItem;
import com.dortabex.center.ui.widget.IndexGameCardItemView;
import com.dortabex.center.ui.widget.IndexGameDetailVideoItem;
import com.dortabex.center.ui.widget.IndexGdtItem;
import com.dortabex.center.ui.widget.IndexImageItemView;
import com.dortabex.center.ui.widget.IndexRecommendItem1;
import com.dortabex.center.ui.widget.IndexShuoYouItemView;
import com.dortabex.center.ui.widget.IndexView1;
import com.dortabex.center.ui.widget.SubjectView;
import com.dortabex.center.ui.widget.dialog.GameAdDialog;
import com.dortabex.center.utils.ClipboardUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ToastUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home list fragment. It fills the base class's dataList from three requests: "custompage" for the
 * sections, "config" for the header and "activityInfo" for the floating icon. It also reacts to
 * bus events for message tips, the ad dialog and icon shaking.
 */
public class HomeFragment extends BaseListFragment2
{
    /**
     * The header starts with all-null parts so that onLoadData always has a header to insert at
     * index 0 before config arrives. loadConfig swaps in a new instance, and later inserts use
     * that one.
     */
    private IndexHeadBean headData = new IndexHeadBean(null,null,null);
    private CommonItemAdapter adapter;
    /**
     * For both fields, 0 means not finished yet, 1 means loaded and 2 means failed on page 1. Each
     * onError callback checks the other request's value before it shows an error or the content.
     */
    private int pageLoadState, configLoadState;
    /**
     * Static, so it is shared by every instance. Both initViews and setShowDialogEvent must find
     * it true before they call requestGamePushAd.
     */
    public static boolean showAdEnabled = true;
    /**
     * Set from the config response, which also stores it under the "buy_url" preference.
     */
    public String buyUrl;
    /**
     * onLoadData compares this with 1 to decide whether to rebuild the header's banner placeholder
     * after a successful page load.
     */
    private int refreshMode;
    private int pendingPosition = -1;
    private ImageView floatImage;
    private RelativeLayout floatLayout;
    /**
     * Set to true once the activity icon has been made visible. shakeFloatView does nothing until
     * then.
     */
    private boolean activityShown = false;

    /**
     * newAdapter also stores the instance in the adapter field, which the callbacks and the load
     * handlers use.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    @Override
    protected Object getItemAt(int i) {
        return super.getItemAt(i);
    }

    /**
     * Shows one dialog at a time across the app through ZApplication.dialogQueue and
     * ZApplication.currentDialog. A null argument queues nothing and only tries to show the next
     * waiting dialog. Exceptions are printed and swallowed; a dialog that fails to show is dropped
     * so later dialogs can still be shown.
     */
    private void enqueueDialog(Dialog dialog) {

        try
        {
            // A null argument skips the offer and only drives the queue forward, which is how the
            // dismiss listener uses it.
            if(null!=dialog)
            ZApplication.dialogQueue.offer(dialog);

            // A queued dialog is polled only while no dialog is current. Otherwise it waits in the
            // queue until the current one is dismissed.
            if(null==ZApplication.currentDialog)
            {
                ZApplication.currentDialog = ZApplication.dialogQueue.poll();

                if(ZApplication.currentDialog!=null && !ZApplication.currentDialog.isShowing())
                {
                    ZApplication.currentDialog.show();

                    // This listener is what moves the queue along. Without it, currentDialog would
                    // stay set after dismissal and no later dialog would ever be polled.
                    ZApplication.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface)
                        {
                            ZApplication.currentDialog = null;
                            enqueueDialog(null);
                        }
                    });
                }

            }

        }catch (Exception e)
        {
            e.printStackTrace();
            if (ZApplication.currentDialog != null && !ZApplication.currentDialog.isShowing()) {
                ZApplication.currentDialog = null;
            }
        }

    }


    //请求弹窗广告信息
    public void requestGamePushAd()
    {

        // Fetches the push-ad game list with common and user parameters. The request is cacheable
        // under the "gamePush" key. On success it waits 200 ms and may then queue a GameAdDialog
        // through enqueueDialog.
        RequestBuilder requestBuilder = new RequestBuilder()
                .addCommonParams()
                .addUserParams();
        String url = UrlBuilder.build(AppContext.getContext(), "gamePush", requestBuilder);
        new RequestExecutor()
                .setRequestKey(createRequestKey(new String[]{UrlBuilder.buildKey("gamePush", "")}))
                .setCacheEnabled(true)
                .setCacheKey(UrlBuilder.buildKey("gamePush", ""))
                .setUrl(url)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(final String message, boolean isCache)
                    {
                        Log.d("IndexFragment-result", message);

                        // parseGameAd never returns null, so its game list is the only part that
                        // needs a null check.
                        final GameAdBean gameAdBean = parseGameAd(message);

                        // The ids are joined with no separator; for example, games 12 and 3 give
                        // "123". The result is only used as a fingerprint to compare with the
                        // saved one.
                        final StringBuffer gameIds = new StringBuffer();

                        if (gameAdBean.getGameInfoLists() != null && gameAdBean.getGameInfoLists().size() > 0) {

                            for (GameInfoList item : gameAdBean.getGameInfoLists()) {
                                gameIds.append(item.getGameid());
                            }
                        }

                        // gamePushShown is set before any other check, even when the list is null.
                        // Because of that, initViews and setShowDialogEvent make no new request
                        // while it stays true.
                        ZApplication.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ZApplication.gamePushShown = true;
                                if (gameAdBean.getGameInfoLists() == null) {
                                    return;
                                }
                                final String beforeDate = PreferenceManager.getInstance().getString("show_ad_time", "");
                                final String beforeGameIds = PreferenceManager.getInstance().getString("show_ad_game", "");
                                String curDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                                // Both the day and the id fingerprint must differ from the saved
                                // values. A new day with the same game list, or a new list on the
                                // same day, shows nothing. When the dialog does show, both values
                                // are saved first.
                                if (!beforeDate.equals(curDate) && !beforeGameIds.equals(gameIds.toString())) {

                                    PreferenceManager.getInstance().putString("show_ad_time", curDate);
                                    PreferenceManager.getInstance().putString("show_ad_game", gameIds.toString());

                                    // The check runs after the delay, so the fragment may already
                                    // be detached and getActivity() may return null.
                                    if (getActivity() != null) {
                                        GameAdDialog gameAdDialog = new GameAdDialog(getActivity(), gameAdBean, getActivity().getWindow().getDecorView());
                                        enqueueDialog(gameAdDialog);
                                    }
                                }
                            }
                        },200);

                    }

                    @Override
                    public void onFailed(String message)
                    {
                        Log.d("IndexFragment-onFailed", message);
                    }

                    @Override
                    public void onEmpty()
                    {
                        super.onEmpty();

                        Log.d("IndexFragment-onEmpty", "onEmpty");
                    }

                    @Override
                    public void onError(int errorCode)
                    {
                        Log.d("IndexFragment-onError", "errorCode:" + errorCode);
                    }

                    @Override
                    public void onResponse(String response, int code)
                    {
                        super.onResponse(response, code);
                        Log.d("IndexFragment-response", "response:" + response);
                    }
                }, "gamePush");
    }

    /**
     * Reads the "data" object, with optional "title" and "desc" that default to empty strings, and
     * the required "rows" array, which Gson turns into GameInfoList objects. All setters run only
     * after "rows" parses. So a JSONException, such as from a missing "data" or "rows", leaves the
     * returned bean as freshly constructed, with no list set.
     */
    private GameAdBean parseGameAd(String message)
    {

        GameAdBean gameAdBean = new GameAdBean();
        String title = "";
        String desc = "";
        List<GameInfoList> lists = null;

        try
        {
            JSONObject jsonObject = new JSONObject(message);
            jsonObject = jsonObject.getJSONObject("data");
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }

            if (jsonObject.has("desc")) {
                desc = jsonObject.getString("desc");
            }

            JSONArray jsonArray = jsonObject.getJSONArray("rows");
            lists = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<GameInfoList>>()
            {
            }.getType());
            gameAdBean.setDesc(desc);
            gameAdBean.setTitle(title);
            gameAdBean.setGameInfoLists(lists);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return gameAdBean;
    }

    /**
     * Sets up the header flags, the optional push-ad request, the item view factory, the floating
     * icon and its scroll animation. It then loads the activity icon and binds the tab double-tap.
     */
    @Override
    public void initViews(View rootView)
    {
        super.initViews(rootView);

        // The default is true, so the push ad is not requested until something stores false under
        // "first_300".
        boolean isFrist300 = PreferenceManager.getInstance().getBoolean("first_300", true);

        boolean isFristOpen = PreferenceManager.getInstance().getBoolean("first_enter", true);

        // Clears the first-entry flag, so only the very first entry reads true.
        if(isFristOpen)
        {
            PreferenceManager.getInstance().putBoolean("first_enter",false);
        }

        if(showAdEnabled && !isFrist300 && !ZApplication.gamePushShown) {
            requestGamePushAd();
        }

        // Item type codes map to views here. createView returns null for any code it does not
        // list.
        adapter.setCallback(new CommonItemCallback() {
            @Override
            public View createView(int type, ViewGroup viewGroup) {
                switch (type) {
                    // IndexView1 and SubjectView get the RecyclerView as their nest parent; the
                    // other views do not.
                    case 2001:
                        IndexView1 indexView = new IndexView1(viewGroup.getContext());
                        indexView.setNestParent(viewGroup);
                        return indexView;
                    case 2002:
                        return new DownLoadItemView5(viewGroup.getContext());
                    case 2003:
                        SubjectView subjectView = new SubjectView(viewGroup.getContext());
                        subjectView.setNestParent(viewGroup);
                        return subjectView;
                    case 2004:
                        return new IndexRecommendItem1(viewGroup.getContext());
                    // Types 2005, 2011 and 2012 are built with the activity as their context; the
                    // rest use the parent's context.
                    case 2005:
                        return new IndexGameCardItemView(getActivity());
                    case 2006:
                        return new IndexBottomBanner(viewGroup.getContext());
                    case 2007:
                        return new IndexShuoYouItemView(viewGroup.getContext());
                    case 2008:
                        return new IndexDownloadTitleItem(viewGroup.getContext());
                    case 2009:
                        return new IndexGameDetailVideoItem(viewGroup.getContext());
                    case 2010:
                        return new IndexGdtItem(viewGroup.getContext());
                    case 2011:
                        return new BottomView(getActivity());
                    case 2012:
                        return new IndexImageItemView(getActivity());
                }
                return null;
            }

            // Casts to IndexHeadBean and IndexView1 without checking, so it relies on only the
            // header item being routed here. It feeds icons, banners (with this fragment) and
            // notices to the one header view.
            @Override
            public void bindView(BaseViewHolder holder, CommonItemType data, int position) {
                IndexHeadBean indexHeadBean = (IndexHeadBean)data;
                IndexView1 indexView1 = (IndexView1)holder.itemView;
                indexView1.setData(indexHeadBean.getIconListBean());
                indexView1.setBannerData(HomeFragment.this,indexHeadBean.getBean());
                indexView1.setNoticeData(indexHeadBean.getNoticeList());

            }

            // Only GameInfoList items bind. The bottom-line flag comes from expandGroupItems,
            // which clears it on the last game of each group.
            @Override
            public void onBindType2002(BaseViewHolder holder, CommonItemType data, int position) {
                if (data instanceof GameInfoList) {
                    GameInfoList item = (GameInfoList)data;
                    ((DownLoadItemView5)holder.itemView).bindData(item, "default", item.isShowBottomLine(), false);
                }

            }

            @Override
            public void onBindType2003(BaseViewHolder holder, CommonItemType data, int position) {
                HomePageBean bean = (HomePageBean)data;
                List list = bean.getList();
                ((SubjectView)holder.itemView).setTopics(list,bean.getTitle());
            }

            @Override
            public void onBindType2004(BaseViewHolder holder, CommonItemType data, int position) {
                HomePageBean bean = (HomePageBean)data;
                List list = bean.getList();
                ((IndexRecommendItem1)holder.itemView).setRecommendList(list,bean.getTitle());
            }

            @Override
            public void onBindType2005(BaseViewHolder holder, CommonItemType data, int position) {
                HomePageCardBean bean = (HomePageCardBean)data;
                ((IndexGameCardItemView)holder.itemView).setData(bean);
            }

            @Override
            public void onBindType2006(BaseViewHolder holder, CommonItemType data, int position) {
                HomePageBean bean = (HomePageBean)data;
                List list = bean.getList();
                ((IndexBottomBanner)holder.itemView).setData(HomeFragment.this,list);
            }

            // Needs the row to carry a non-null shuoyouDetail; the article list is taken from it
            // directly.
            @Override
            public void onBindType2007(BaseViewHolder holder, CommonItemType data, int position) {
                HomePageBean bean = (HomePageBean)data;
                ((IndexShuoYouItemView)holder.itemView).setData(bean.getShuoyouDetail().getArticleList());
            }

            @Override
            public void onBindType2008(BaseViewHolder holder, CommonItemType data, int position) {
                CommonTitleBean bean = (CommonTitleBean)data;
                ((IndexDownloadTitleItem)holder.itemView).setData(bean.getTitle());
            }

            @Override
            public void onBindType2009(BaseViewHolder holder, CommonItemType data, int position) {
                HomePageBean bean = (HomePageBean)data;
                ((IndexGameDetailVideoItem)holder.itemView).setData(bean.getGameDetailVideo(),position);
            }

            // Keeps the item's view group in gdtViewGroup before delegating, so the field points
            // at the most recently bound 2010 item.
            @Override
            public void onBindType2010(BaseViewHolder holder, CommonItemType data, int position) {
                IndexGdtItem indexGdtItem = (IndexGdtItem)holder.itemView;
                gdtViewGroup = indexGdtItem.getGdtViewGroup();
                super.onBindType2010(holder, data, position);


            }

            @Override
            public void onBindType2012(BaseViewHolder holder, CommonItemType data, int position) {
                HomePageBean bean = (HomePageBean)data;
                ((IndexImageItemView)holder.itemView).setData(bean);
                super.onBindType2012(holder, data, position);
            }
        });

        // The drag-icon listener reacts to none of its events.
        final View layout = (View)findView(R.id.drag_imageview_layout);
        ((DragImageView) findView(R.id.drag_imageview)).setOnDropListener(new DragImageView.OnDropListener() {
            @Override
            public void onDragStart(View v) {
            }

            @Override
            public void onDragging(View v) {

            }

            @Override
            public void onRelease(View v) {

            }

            @Override
            public void onPress(View v) {

            }

            @Override
            public void onShortClick(View view) {

            }

            @Override
            public void onTapAtPoint(View view) {

            }

        });

        floatImage = (ImageView)findView(R.id.float_imageview);
        floatLayout = (RelativeLayout)findView(R.id.float_layout);
        closeImage = (ImageView)findView(R.id.close_image);
        // Closing hides the floating layout. Only a later activity-info response with isShow 1
        // makes it visible again.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatLayout.setVisibility(View.GONE);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Collapses the RecyclerView scroll states to 0 for idle and 1 for anything else.
                // scrollState starts at -1, so the first change always animates, and repeated
                // moves within the same state return early.
                int state = newState == RecyclerView.SCROLL_STATE_IDLE ? 0 : 1;

                if (scrollState == state) {
                    return;
                }



                ValueAnimator valueAnimator = null;
                // The layout's right margin is animated over 250 ms. When scrolling starts it runs
                // from 0 to minus eight-ninths of the width, and it runs back to 0 when scrolling
                // stops. For example, a 180 px wide layout gives 180*8/9 = 160, so the margin runs
                // from 0 to -160.
                int width = floatLayout.getWidth() * 8/9;
                if (state == 0) {
                    scrollState = 0;
                    valueAnimator = ValueAnimator.ofInt(-1 * width , 0).setDuration(250);
                } else {
                    scrollState = 1;
                    valueAnimator = ValueAnimator.ofInt(0, -1 * width).setDuration(250);
                }
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int p = (int) valueAnimator.getAnimatedValue();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatLayout.getLayoutParams();
                        layoutParams.rightMargin = p;
                        floatLayout.setLayoutParams(layoutParams);

                    }
                });
                valueAnimator.start();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Loading the activity and binding the tab listener both need the views found above, so
        // they come last.
        loadActivity();

        bindTabListener();

    }

    /**
     * Casts the host to MainActivity, so it requires that activity. A double tap on tab 0 smoothly
     * scrolls the list to the top without reloading. onResume calls this again to re-register the
     * listener.
     */
    public void bindTabListener(){
        ((MainActivity)getActivity()).getBottomTabView().bindGestureListener(new BottomTabView.OnDoubleTapListener() {
            @Override
            public void onDoubleTap2(MotionEvent e) {
            //首页双击 返回顶部, 不刷新.
                if (HomeFragment.this.recyclerView != null) {
                    HomeFragment.this.recyclerView.smoothScrollToPosition(0);
                }
            }
        },0 );
    }

    private void loadActivity() {
        loadActivityInfo();
    }

    /**
     * Requests "activityInfo" with only common parameters and no cache. When isShow is 1 it shows
     * the floating icon, starts a shake after 2 s and wires the icon's click to the jump given by
     * jumpType.
     */
    private void loadActivityInfo() {
        RequestBuilder requestBuilder = new RequestBuilder()
                .addCommonParams();
        String url = UrlBuilder.build(AppContext.getContext(), "activityInfo", requestBuilder);
        new RequestExecutor()
                .setRequestKey("activityInfo")
                .setUrl(url)
                .build()
                .submit(new ResponseCallback<BaseDataResult<ActivityInfoBean>>() {
                    @Override
                    public void onSuccess(BaseDataResult<ActivityInfoBean> result, boolean isCached) {

                        // The response can arrive after the fragment is detached, and the view
                        // work below needs an attached context.
                        if (getContext() == null || !isAdded()) {
                            return;
                        }
                        String iconStr = new Gson().toJson(result.getData());
                        final ActivityInfoBean activityInfoBean = result.getData();
                        if (activityInfoBean.getIsShow() == 1) {
                            floatLayout.setVisibility(View.VISIBLE);
                            // Any URL containing ".gif" anywhere is loaded as an animated GIF.
                            // Both branches cache the source on disk.
                            if (activityInfoBean.getIcon().contains(".gif")) {
                                Glide.with(getContext()).load(activityInfoBean.getIcon()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(floatImage);
                            } else {
                                Glide.with(getContext()).load(activityInfoBean.getIcon()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(floatImage);

                            }
                            activityShown = true;
                            // activityShown is set first so that shakeFloatView, run 2 s later,
                            // passes its own check.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shakeFloatView();
                                }
                            },2000);
                            floatImage.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View view) {
                                 if (activityInfoBean != null) {
                                     String type = activityInfoBean.getJumpType();
                                     String uri = activityInfoBean.getUrl();
                                     int subjectType = activityInfoBean.getSubjectType();
                                     // A string switch on a null jump type throws a
                                     // NullPointerException. Any code not listed below does
                                     // nothing.
                                     switch (type) {
                                         case "1":
                                             SubPageLauncher.openGamePage(getContext(), uri, "default", false);
                                             break;
                                         case "2":
                                             // Subject type 1 opens a post page. Any other value
                                             // opens page 4121 with the uri as "id" and the "From
                                             // Banner" entry tag.
                                             if (subjectType == 1) {
                                                 SubPageLauncher.openPostPage(ZApplication.context, uri);
                                             } else {
                                                 Bundle bundle = new Bundle();
                                                 bundle.putString("id", uri);
                                                 bundle.putString("enter_type", "From Banner");
                                                 SubPageLauncher.openPage4121(getContext(), bundle);
                                             }
                                             break;
                                         case "3":
                                             CommunityWebviewActivity.start(getContext(), uri);
                                             break;
                                         case "4":
                                             // Copies only url, id, title and background from the
                                             // bean's content, so content must be non-null for
                                             // this jump type.
                                             ActivityInfoBean.Content content = activityInfoBean.getContent();
                                             ShuoyouDetail shuoyouDetail = new ShuoyouDetail();
                                             shuoyouDetail.setUrl(content.getUrl());
                                             shuoyouDetail.setId(content.getId());
                                             shuoyouDetail.setTitle(content.getTitle());
                                             shuoyouDetail.setBackground(content.getBackground());
                                             Intent intent = new Intent();
                                             intent.setClass(getContext(), ShuoyouWebActivity.class);
                                             intent.putExtra("shuoyou_data", shuoyouDetail);
                                             getContext().startActivity(intent);
                                             break;
                                         // Types 5 and 10 both copy the uri to the clipboard, and
                                         // types 3 and 8 both open it in CommunityWebviewActivity.
                                         case "5":
                                             ClipboardUtils.copyText(getContext(), uri);
                                             break;
                                         case "6":
                                             Intent activeIntent = new Intent();
                                             activeIntent.setClass(getContext(), ActivePageActivity.class);
                                             activeIntent.putExtra("url", uri);
                                             startActivity(activeIntent);
                                             break;
                                         case "7":
                                             Bundle vBundle = new Bundle();
                                             vBundle.putString("vid", uri);
                                             SubPageLauncher.openVideoPlay(ZApplication.getInstance(), vBundle);
                                             break;
                                         case "8":
                                             CommunityWebviewActivity.start(getContext(), uri);
                                             break;
                                         case "9":
                                             YouzanWebActivity.start(ZApplication.context, uri);
                                             break;
                                         case "10":
                                             ClipboardUtils.copyText(getContext(), uri);
                                             break;
                                         case "11":
                                             ClipboardUtils.copyQq(uri);
                                             break;
                                         case "12":
                                             ClipboardUtils.copyWeibo(uri);
                                             break;
                                         case "13":
                                             BusProvider.post(new ToShopEvent());
                                             break;
                                         case "14":
                                             // The shop id and sort order are set before the
                                             // events are posted, so their subscribers read the
                                             // new values. ToShopEvent is posted before
                                             // ShopJumpEvent(1).
                                             AppConfig.shopDetailId = uri;
                                             AppConfig.sortOrder = 1;
                                             BusProvider.post(new ToShopEvent());
                                             BusProvider.post(new ShopJumpEvent(1));
                                             break;
                                         default:
                                             break;
                                     }
                                 }
                             }
                         });


                        } else {
                            // Any isShow value other than 1 hides the icon, even if it was shown
                            // earlier.
                            floatLayout.setVisibility(View.GONE);
                        }
                        Log.d("IndexFragment##$$$",  iconStr);
                    }
                    
                    @Override
                    public void onResultFailed(BaseDataResult<ActivityInfoBean> result) {

                    }

                    @Override
                    public void onResponse(String msg, int code) {
                        super.onResponse(msg, code);

                    }
                });
    }

    /**
     * The close button over the floating icon; its click hides floatLayout.
     */
    private ImageView closeImage;
    /**
     * Last scroll state the float animation reacted to: -1 before any change, then 0 for idle or 1
     * for moving.
     */
    private int scrollState = -1;
    /**
     * Runs 2 s after the icon appears and on CommonEvent type 8. It works only while the icon is
     * shown and visible, replaces any running animation and plays R.anim.shake with a 500 ms
     * duration.
     */
    private void shakeFloatView() {
        if (activityShown && floatLayout.getVisibility() == View.VISIBLE) {
            floatLayout.clearAnimation();
            if (getContext() == null || !isAdded()) {
                return;
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            animation.setDuration(500);
            animation.setRepeatMode(Animation.INFINITE);
            floatLayout.startAnimation(animation);
        }
    }

    /**
     * Load page
     */
    @Override
    protected void onLoadData() {
        // Requests page pageIndex of "custompage". The cache key is built from the page index, and
        // the response is saved to the cache only for page 1. loadConfig is then started at once
        // instead of after this response, so the two callbacks can land in either order.
        super.onLoadData();

        RequestBuilder requestBuilder = new RequestBuilder().addCommonParams().addUserParams()
                .addIntParam(10).addIntParam(pageIndex).addVersionParams().addStringParam("").addStringParam("");
        String url = UrlBuilder.build(AppContext.getContext(), "custompage", requestBuilder);

        String cacheKey = UrlBuilder.buildKey("custompage", "0",
                "" + pageIndex,
                "20");
        new RequestExecutor()
                .setRequestKey(createRequestKey(new String[]{cacheKey}))
                .setUrl(url)
                .setCacheKey(cacheKey)
                .setSaveCache(pageIndex == 1)
                .setCacheEnabled(true)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, boolean isCache) {

                        // With no backing list there is nothing to update; the method returns
                        // before touching any state.
                        if(dataList==null)
                        {
                            return;
                        }

                        // Any success, including a cached one, marks the page as loaded. config's
                        // onError reads this value.
                        pageLoadState = 1;

                        // Runs before the new rows are added. It clears the last-item flag on the
                        // previous page's final section, so only the new final section carries it
                        // after markLastItem.
                        clearLastItemFlag();

                        PageItem<HomePageBean> pageItem = parsePageItem(response);
                        // Needs data and rows to be non-null. parsePageItem returns null for an
                        // empty response, which skips this whole block.
                        if (pageItem != null && pageItem.getData() != null && pageItem.getData().getRows() != null && pageItem.getData().getRows().size() >= 0) {

                            applyPageData(pageItem, isCache);

                            // Puts the current headData back at index 0 whenever the first item is
                            // not a header.
                            if (!(adapter.getItem(0) instanceof IndexHeadBean)) {
                                adapter.insertItem(headData, 0);
                            }

                            // markLastItem must see the rows before expandGroupItems replaces some
                            // of them in dataList.
                            markLastItem(pageItem.getData().getRows());
                            expandGroupItems(pageItem);

                            // For each header item, removes the last banner flagged as a gdt ad,
                            // searching from the end and removing only one. It then inserts a
                            // fresh flagged banner at the front. For example, banners [A, G, B]
                            // become [A, B] and then [G', A, B].
                            if (refreshMode == 1 && dataList != null && adapter != null) {
                                for (Object bean : dataList) {
                                    if (bean instanceof IndexHeadBean) {
                                        IndexHeadBean indexHeadBean = (IndexHeadBean) bean;
                                        if (indexHeadBean != null && indexHeadBean.getItemType() == 2001) {
                                            List<BannerBean> bannerBeanList = indexHeadBean.getBean();
                                            if (bannerBeanList != null) {
                                                //1、移除原有的广点通位置
                                                int i = bannerBeanList.size() - 1;
                                                for (; i >= 0; i--) {
                                                    BannerBean temp = bannerBeanList.get(i);
                                                    if (temp.isGdtAd()) {
                                                        bannerBeanList.remove(temp);
                                                        break;
                                                    }
                                                }
                                                BannerBean bannerBean = new BannerBean();
                                                bannerBean.setGdtAd(true);
                                                bannerBeanList.add(0, bannerBean);
                                                Log.d("IndexFragment@@", "a");
                                            }
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // Adds exactly one 2011 footer. It scans for an existing one first, so
                        // later pages do not add another.
                        if (dataList != null && dataList.size() > 0) {
                            boolean hasFrag = false;
                            for (Object object : dataList) {
                                if (!(object instanceof HomePageBean)) {
                                    continue;
                                }
                                HomePageBean homePageBean = (HomePageBean) object;
                                if (null != homePageBean && homePageBean.getItemType() == 2011) {
                                    hasFrag = true;
                                    break;
                                }
                            }
                            if (!hasFrag) {
                                HomePageBean bean = new HomePageBean();
                                bean.setRecItemType(2011);
                                dataList.add(bean);
                            }
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        // Reports a count of 0 to the base class; the arguments are passed as they
                        // stand.
                        handleLoadedCount(0, 1);
                    }

                    @Override
                    public void onEmpty() {
                        super.onEmpty();
                        showEmptyState();
                    }

                    @Override
                    public void onError(int statusCode) {
                        // Only page 1 changes the whole screen. If the page already loaded, the
                        // error screen shows only when config has failed; otherwise the content
                        // stays. If not, the page is marked failed and the error is shown. In both
                        // error cases, status -9996 also toasts net_error_text.
                        super.onError(statusCode);
                        if (pageIndex == 1) {
                            if (pageLoadState == 1) {
                                if (configLoadState == 2)//头部数据加载失败
                                {
                                    showError(statusCode);
                                    if (statusCode == -9996) {
                                        ToastUtils.show(R.string.net_error_text);
                                    }
                                } else {
                                    showContentState();
                                }
                            } else {
                                pageLoadState = 2;//整个列表数据
                                showError(statusCode);
                                if (statusCode == -9996) {
                                    ToastUtils.show(R.string.net_error_text);
                                }
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int statusCode) {
                        super.onResponse(response, statusCode);
                        LogUtils.e(StringUtils.format(response), "onResponseXX123");
                    }
                }, "custompage");


        loadConfig();
    }

    /**
     * Flags the final row of the new page as the last item when its type is "6". It calls equals
     * on the type, so a row with a null type throws here.
     */
    private void markLastItem(List<HomePageBean> rows)
    {
        if (rows.size() > 0) {

            HomePageBean homePageBean = rows.get(rows.size() - 1);
            if (homePageBean.getType().equals("6")) {
                ShuoyouDetail shuoyouDetail = homePageBean.getShuoyouDetail();
                if (shuoyouDetail != null) {
                    shuoyouDetail.setLastItem(true);
                }
            }
        }
    }

    private void clearLastItemFlag()
    {
        // Looks at the second-to-last entry and needs at least two entries. A type "6" entry there
        // must have a non-null shuoyouDetail.
        if (dataList.size() > 1) {

            Object object = dataList.get(dataList.size() - 2);
            if (object instanceof HomePageBean) {
                HomePageBean bean = (HomePageBean) object;
                if ("6".equals(bean.getType())) {
                    bean.getShuoyouDetail().setLastItem(false);
                }
            }
        }

    }

    @Nullable
    private PageItem<HomePageBean> parsePageItem(String response)
    {

        // Registers HomePageCustomDeserializer for the exact PageItem<HomePageBean> type, so it,
        // not Gson's reflection, builds the page. Gson returns null for a null or empty response,
        // and serializeNulls affects only writing.
        HomePageCustomDeserializer deserializer = new HomePageCustomDeserializer();
        GsonBuilder gsonBuilder = new GsonBuilder();
        Type type = new TypeToken<PageItem<HomePageBean>>(){}.getType();
        gsonBuilder.registerTypeAdapter(type,deserializer);
        PageItem<HomePageBean> pageItem = gsonBuilder.serializeNulls()
                .create().fromJson(response,new TypeToken<PageItem<HomePageBean>>(){}.getType());
        return pageItem;
    }

    /**
     * Written by onBindType2010 with the latest bound 2010 item's view group.
     */
    private ViewGroup gdtViewGroup;
    /**
     * Finds each row's position in dataList with indexOf, redone for each row because earlier
     * inserts shift later items. If a row is missing, add at index -1 throws. The catch then skips
     * the remaining rows and the final notify.
     */
    private void expandGroupItems(PageItem<HomePageBean> pageItem) {
        try {
            List<HomePageBean> homePageBeans = pageItem.getData().getRows();
            for (HomePageBean item : homePageBeans) {
                // Type "1" removes the row and puts its games in its place, after a 2008 title
                // item when the title is non-empty. For example, a titled row at index 5 with
                // three games gives a title at 5 and games at 6–8, and only the game at 8 has no
                // bottom line. An empty game list leaves nothing in its place.
                if ("1".equals(item.getType())) {
                    //替换掉游戏列表
                    int index = dataList.indexOf(item);
                    dataList.remove(item);
                    List gameRankItems = item.getList();
                    if (gameRankItems != null && gameRankItems.size() > 0) {
                        if (!TextUtils.isEmpty(item.getTitle())) {
                            CommonTitleBean topicTitle = new CommonTitleBean(item.getTitle());
                            topicTitle.setRecItemType(2008);
                            dataList.add(index++, topicTitle);
                        }
                        for (int i = 0; i < gameRankItems.size(); ++i) {
                            GameInfoList temp = (GameInfoList) gameRankItems.get(i);
                            if (i == gameRankItems.size() - 1) {
                                temp.setShowBottomLine(false);
                            } else {
                                temp.setShowBottomLine(true);
                            }
                            dataList.add(index++, temp);
                        }
                    }
                } else if ("8".equals(item.getType())) {
                    int index = dataList.indexOf(item);
                    if (!TextUtils.isEmpty(item.getTitle())) {
                        CommonTitleBean topicTitle = new CommonTitleBean(item.getTitle());
                        topicTitle.setRecItemType(2008);
                        dataList.add(index, topicTitle);
                    } else {
                        if (item.getTitle() == null) {
                            dataList.remove(item);
                        }
                    }
                } else if ("10".equals(item.getType())) {
                    int index = dataList.indexOf(item);
                    dataList.remove(item);
                    List gameList = item.getList();
                    if (gameList == null || gameList.size() <= 0) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(item.getTitle())) {
                        item.setRecItemType(2012);
                        dataList.add(index++, item);
                    }

                    for (int i = 0; i < gameList.size(); ++i) {
                        GameInfoList temp = (GameInfoList) gameList.get(i);
                        if (i == gameList.size() - 1) {
                            temp.setShowBottomLine(false);
                        } else {
                            temp.setShowBottomLine(true);
                        }
                        dataList.add(index++, temp);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter over dataList with load-more enabled and keeps it in the adapter field.
     */
    protected CommonItemAdapter newAdapter() {
        adapter = new CommonItemAdapter(getContext(),dataList);
        adapter.setLoadMoreEnabled(true);
        return adapter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the sliding-menu button is handled here; it posts a DrawLayoutEvent for the drawer.
        switch (v.getId())
        {
            case R.id.iv_sliding_menu:
                BusProvider.post(new DrawLayoutEvent());
                break;
        }

    }

    /**
     * Requests "config" with common parameters, the int 1, device info and user parameters. The
     * response is cached and saved under the "config" key. On success it rebuilds the header and
     * replaces item 0.
     */
    public void loadConfig() {
        RequestBuilder requestBuilder = new RequestBuilder()
                .addCommonParams()
                .addIntParam(1)
                .addStringParam(DeviceInfo2.getDeviceInfo(getContext()))
                .addUserParams();
        String url = UrlBuilder.build(AppContext.getContext(), "config", requestBuilder);
        new RequestExecutor()
                .setRequestKey(createRequestKey(new String[]{UrlBuilder.buildKey("config", "")}))
                .setSaveCache(true)
                .setCacheEnabled(true)
                .setCacheKey(UrlBuilder.buildKey("config", ""))
                .setUrl(url)
                .build()
                .execute(new ResponseCallback<ConfigResult<BannerBean, IconListBean>>() {
                    @Override
                    public void onSuccess(ConfigResult<BannerBean, IconListBean> result, boolean isCached) {
                        // Marks config as loaded before the header update; the page's onError
                        // reads this value.
                        configLoadState = 1;
                        List<BannerBean> bannerBean = result.getData().getBanner();
                        List<IconListBean> iconListBean = result.getData().getIconlist();
                        buyUrl = result.getData().getBuyurl();
                        List<NoticeBean> noticeBean = result.getData().getNotice();
                        PreferenceManager.getInstance().putString("buy_url",buyUrl);
                        // The header is reassigned so that later page loads insert this latest
                        // header. updateItem then shows it at position 0.
                        headData = new IndexHeadBean(bannerBean, iconListBean, noticeBean);
                        adapter.updateItem(headData, 0);
                    }

                    @Override
                    public void onResultFailed(ConfigResult result) {
                        ToastUtils.showMessage(result.getMsg());
                    }

                    @Override
                    public void onEmpty() {
                        super.onEmpty();

                    }

                    // Only page 1 matters. If config loaded earlier, an error keeps the content
                    // unless the page has failed. Otherwise config is marked failed and the error
                    // is shown.
                    @Override
                    public void onError(int statusCode) {
                        if (pageIndex == 1) {

                            if (configLoadState == 1) {
                                if (pageLoadState != 2)
                                    showContentState();
                                else
                                    showError(statusCode);
                            } else {
                                configLoadState = 2;
                                showError(statusCode);
                            }
                        }
                    }

                    @Override
                    public void onResponse(String cancelMessage, int loadType) {
                        super.onResponse(cancelMessage, loadType);
                    }
                }, "config");
    }

    @com.squareup.otto.Subscribe
    public void getNotificationMessage(NotificationEvent event){
        if (event != null) {
            refreshMessageTips();
        }
    }

    public void refreshMessageTips(){
        // The tip follows the "new_message_tips" preference, which defaults to false.
        boolean hasNewMessage = PreferenceManager.getInstance().getBoolean("new_message_tips", false);
        if (hasNewMessage) {
            setMessageTipVisible(true);
        }else{
            setMessageTipVisible(false);
        }
    }

    @Override
    public boolean usePullRefresh() {
        return true;
    }

    /** The pull-refresh list, with the floating activity icon and the drag icon over it. */
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_home;
    }

    @Override
    public void onPause() {
        // Pausing and then releasing all videos means no player keeps running while the fragment
        // is off screen.
        super.onPause();
        GSYVideoManager.onPause();

        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void onResume() {
        // Refreshes the message tip and resumes the video manager. It also re-binds the double-tap
        // listener so tab 0 scrolls this fragment's list again.
        super.onResume();
        refreshMessageTips();

        GSYVideoManager.onResume();

        bindTabListener();
    }

    public boolean isPlayerActive() {
        // Returns true exactly when GSYVideoManager.backFromWindowFull reports that it handled a
        // full-screen player.
        if (GSYVideoManager.backFromWindowFull(getContext())) {
            return true;
        }
        return false;
    }

    @com.squareup.otto.Subscribe
    public void setShowDialogEvent(ShowDialogEvent event) {
        // An event tagged 1 is ignored. Other events request the push ad under the same gating as
        // initViews, except for the "first_300" flag.
        if (event != null && showAdEnabled && event.getTag() != 1 && !ZApplication.gamePushShown) {
            requestGamePushAd();
        }

    }


    @com.squareup.otto.Subscribe
    public void commonEvent(CommonEvent event)
    {
        // Assumes a non-null event. Type 8 replays the shake, which still needs the icon to be
        // shown and visible.
        if (event.getEventType() == 8) {
           shakeFloatView();
        }
    }
}
