/*
 * Shows one followed or booked game as a row with an icon, a name and a single action button, and
 * changes the follow or booking state through the open API. bind fills the row and picks the
 * button by position. Each button click sends a statistics event and starts a follow, cancel, book
 * or cancel-book request. Only a success with ret 0 changes the followed or booked field, redraws
 * the button and reports the new state to ApiClient. Taps on the row itself open the game's detail
 * screen.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.OpenLightApp;
import com.dortabex.center.bean.TcBaseData;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.bean.TencentGameItemEntity;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.ui.activity.TencentGameDetailActivity;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;

/**
 * 游戏关注或者预约组件
 */
public class TencentGameFollowBookView extends LinearLayout implements View.OnClickListener{

    private Activity activity;

    private TextView reservationView;
    private TextView followView;
    private ImageView iconView;
    private TextView gameNameView;

    private TencentGameItemEntity gameEntity;
    private OpenLightApp openLightApp;
    /**
     * Both fields use 1 for done and 0 for not done and start at 1, so the first click on a
     * freshly bound button sends a cancel request and a cancel statistics event.
     */
    private int followed = 1;
    private int booked = 1;
    
    public TencentGameFollowBookView(Activity context) {
        this(context, null);
    }

    public TencentGameFollowBookView(Activity context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TencentGameFollowBookView(Activity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.activity = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.item_tencent_game_follow_or_book_view, this);

        iconView = (ImageView) findViewById(R.id.image);
        gameNameView = (TextView) findViewById(R.id.game_name);
        reservationView = (TextView) findViewById(R.id.reservation);
        followView = (TextView) findViewById(R.id.follow);
        // Row taps need bind to have set an entity whose app is non-null; until then a tap does
        // nothing, and afterwards it opens the detail screen for that app's package.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameEntity == null) return;
                OpenLightApp app = gameEntity.getOpenLightApp();
                if (app == null) return;
                TencentGameDetailActivity.start(getContext(), app.getPkgName());
            }
        });
    }

    /**
     * Fills icon and name from the entity's app, returns the row to the done state, then chooses
     * one button by position: position 0 shows only follow, and every other position shows only
     * reservation. When the entity or its app is null, the icon and name are not touched.
     */
    public void bind(TencentGameItemEntity gameEntity, int position) {
        this.gameEntity = gameEntity;
        if (this.gameEntity != null) {
            openLightApp = this.gameEntity.getOpenLightApp();
            if (openLightApp != null) {
                GlideUtils.loadRoundedImage(iconView, openLightApp.getIconUrl(), 32, R.mipmap.logo_dortabex);
                gameNameView.setText(openLightApp.getName());
            }
        }
        // Both lists hold only games already followed or booked, so a reused row starts from that
        // state again.
        if (followed == 0) {
            followed = 1;
            updateFollowButton();
        }
        if (booked == 0) {
            booked = 1;
            updateBookButton();
        }
        if(position == 0){
            followView.setVisibility(View.VISIBLE);
            reservationView.setVisibility(View.GONE);
            // The listener is replaced on every bind and reads openLightApp and followed only when
            // clicked, so it always acts on the latest bound game and its current state.
            followView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openLightApp == null) return;
                    // The statistics event is sent as soon as the request starts and does not wait
                    // for the answer, so it is counted even if the request fails or returns a
                    // nonzero ret.
                    if(followed == 0){
                        follow();
                        GameStatisticsManager.getInstance().reportFollowGame(
                                new TcEventA13Value()
                                        .addPkg(openLightApp.getPkgName()));
                    }else{
                        cancelFollow();
                        GameStatisticsManager.getInstance().reportCancelFollow(
                                new TcEventA13Value()
                                        .addPkg(openLightApp.getPkgName()));
                    }
                }
            });
        }else {
            followView.setVisibility(View.GONE);
            reservationView.setVisibility(View.VISIBLE);
            reservationView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openLightApp == null) return;
                    // As with follow, the book or cancel-book event is reported on click, whatever
                    // the request's outcome turns out to be.
                    if(booked == 0){
                        bookGame();
                        GameStatisticsManager.getInstance().reportBookGame(
                                new TcEventA13Value()
                                        .addPkg(openLightApp.getPkgName()));
                    }else{
                        cancelBook();
                        GameStatisticsManager.getInstance().reportCancelBook(
                                new TcEventA13Value()
                                        .addPkg(openLightApp.getPkgName()));
                    }
                }
            });
        }
    }

    /**
     * Redraws the follow button from followed. It runs only after a successful follow or cancel,
     * or when bind resets a reused row, so the look from the layout stays until then.
     */
    private void updateFollowButton() {
        if(followed == 1){
            followView.setText("已关注");
            followView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_cccccc_stroke_circular));
            followView.setTextColor(getContext().getResources().getColor(R.color.color_252525));
        }else{
            followView.setText("关注");
            followView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_e6002d_circular));
            followView.setTextColor(getContext().getResources().getColor(R.color.white));
        }
    }

    /**
     * Does for the reservation button what updateFollowButton does for follow: booked 1 gives the
     * done text with the stroke background and color_252525 text, and 0 gives the call-to-action
     * text with the other background and white text.
     */
    private void updateBookButton() {
        if(booked == 1){
            reservationView.setText("已预约");
            reservationView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_cccccc_stroke_circular));
            reservationView.setTextColor(getContext().getResources().getColor(R.color.color_252525));
        }else{
            reservationView.setText("预约");
            reservationView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_e6002d_circular));
            reservationView.setTextColor(getContext().getResources().getColor(R.color.white));
        }
    }

    /**
     * 游戏关注
     */
    private void follow() {
        // Only onSuccess with a body ret of 0 sets followed to 1, redraws the button and reports
        // state "1". onError and any nonzero ret only log, so the button keeps its earlier look
        // and the next click repeats the same choice.
        OpenApiClient.getInstance().followGame(openLightApp.getPkgName(), new TcDataCallback<TcBaseDataResponse<TcBaseData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcBaseData> tcBaseTcDataResponse, boolean fromCache) {
                int ret = tcBaseTcDataResponse.getBody().getRet();
                LogUtils2.log("TencentGameDetailActivity-follow-onSuccess-log", tcBaseTcDataResponse.toString());
                if (ret == 0) {
                    followed = 1;
                    updateFollowButton();
                    reportFollowState("1");
                }
            }

            @Override
            public void onRawResponse(String responseStr) {
                LogUtils2.log("TencentGameDetailActivity-follow-onResponse-log", responseStr + "");
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.log("TencentGameDetailActivity-follow-onFailure-log", e.getMessage() + "");
            }

        });
    }

    /**
     * 取消关注
     */
    private void cancelFollow() {
        // Works like follow but sets followed to 0 and reports "2" on ret 0. The success body is
        // not logged here, only the raw response and errors.
        OpenApiClient.getInstance().cancelFollowGame(openLightApp.getPkgName(), new TcDataCallback<TcBaseDataResponse<TcBaseData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcBaseData> tcBaseTcDataResponse, boolean fromCache) {
                int ret = tcBaseTcDataResponse.getBody().getRet();
                if (ret == 0) {
                    followed = 0;
                    updateFollowButton();
                    reportFollowState("2");
                }
            }

            @Override
            public void onRawResponse(String responseStr) {
                LogUtils2.log("TencentGameDetailActivity-cancelFollow-onResponse-log", responseStr + "");
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.log("TencentGameDetailActivity-cancelFollow-onFailure-log", e.getMessage() + "");
            }

        });
    }

    /**
     * 上报关注状态
     * @param state 1：已关注 2：未关注
     */
    private void reportFollowState(String state){
        // Runs only after the remote change has succeeded, passing the same package name. Both
        // callbacks are empty, so the report's result never changes followed or the button, and a
        // failed report is not retried.
        ApiClient.getInstance().followTxGame(openLightApp.getPkgName(), state, new ResponseCallback<BaseDataResult<Object>>() {
            @Override
            public void onSuccess(BaseDataResult<Object> baseDataResult, boolean b) {

            }

            @Override
            public void onFailed(BaseDataResult<Object> baseDataResult) {

            }
        });
    }

    /**
     * 预约
     */
    private void bookGame() {
        // On ret 0 sets booked to 1, redraws the reservation button and reports state "1". Errors
        // and nonzero ret values only log and leave booked unchanged.
        OpenApiClient.getInstance().bookGame(openLightApp.getPkgName(), new TcDataCallback<TcBaseDataResponse<TcBaseData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcBaseData> tcBaseTcDataResponse, boolean fromCache) {
                int ret = tcBaseTcDataResponse.getBody().getRet();
                LogUtils2.log("TencentGameDetailActivity-openBookGame-onSuccess-log", tcBaseTcDataResponse.toString());
                if (ret == 0) {
                    booked = 1;
                    updateBookButton();
                    reportBookState("1");
                }
            }

            @Override
            public void onRawResponse(String responseStr) {
                LogUtils2.log("TencentGameDetailActivity-openBookGame-onResponse-log", responseStr + "");
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.log("TencentGameDetailActivity-openBookGame-onFailure-log", e.getMessage() + "");
            }

        });
    }

    /**
     * 取消预约
     */
    private void cancelBook() {
        // Works like bookGame but sets booked to 0 and reports "2" on ret 0; the success body is
        // not logged.
        OpenApiClient.getInstance().cancelBookGame(openLightApp.getPkgName(), new TcDataCallback<TcBaseDataResponse<TcBaseData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcBaseData> tcBaseTcDataResponse, boolean fromCache) {
                int ret = tcBaseTcDataResponse.getBody().getRet();
                if (ret == 0) {
                    booked = 0;
                    updateBookButton();
                    reportBookState("2");
                }
            }

            @Override
            public void onRawResponse(String responseStr) {
                LogUtils2.log("TencentGameDetailActivity-openCancelBookGame-onResponse-log", responseStr + "");
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.log("TencentGameDetailActivity-openCancelBookGame-onFailure-log", e.getMessage() + "");
            }

        });
    }

    /**
     * 上报预约状态
     * @param state 1：已预约 2：未预约
     */
    private void reportBookState(String state){
        // Called only after a successful book or cancel-book. Its empty callbacks mean the
        // report's outcome affects neither booked nor the button.
        ApiClient.getInstance().subscribeTxGame(openLightApp.getPkgName(), state, new ResponseCallback<BaseDataResult<Object>>() {
            @Override
            public void onSuccess(BaseDataResult<Object> baseDataResult, boolean b) {

            }

            @Override
            public void onFailed(BaseDataResult<Object> baseDataResult) {

            }
        });
    }
    
    /**
     * Registering on attach and unregistering on detach keep the view on the bus only while it is
     * in a window, and a re-attached view registers again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //注册事件总线
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        //反注册事件总线
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
