/*
 * Shows community areas as one flat list of rows of different view types, which SpecialAreaAdapter
 * draws. Each load builds the rows in order: an optional followed section, then a header row and
 * item rows for each tag group, then a single row of type 2 at the end. The list reloads on every
 * onResume and on a CommonEvent of type 1. Tapping a row opens that area's page in
 * CommunityWebviewActivity. A floating icon slides partly off screen while scrolling and opens the
 * post editor or login. Double-tapping the bottom tab smooth-scrolls the list to the top, and this
 * binding is renewed when a PageChangeEvent for page 2 arrives.
 */
package com.dortabex.center.ui.fragment;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CommunitySpecialAreaEntity;
import com.dortabex.center.bean.SpecialAreaEntity;
import com.dortabex.center.bean.SpecialAreaResultEntity;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.http.api.request.RequestExecutor;
import com.dortabex.center.business.network.util.UrlBuilder;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.PageChangeEvent;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.ui.activity.CommunityPublishPostActivity;
import com.dortabex.center.ui.activity.CommunityWebviewActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.adapter.SpecialAreaAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.BottomTabView;
import com.dortabex.center.ui.widget.RecycleView;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/* 专区 */
public class SpecialAreaFragment2 extends BaseFragment {

    /**
     * Publish icon set through setOverlayView; setupScrollListener does nothing until it is
     * present.
     */
    private ImageView overlayView;
    private final static int SHOW = 0;
    private final static int HIDDEN = 1;
    /**
     * Starts at -1, which is neither SHOW nor HIDDEN, so the first state change always animates.
     */
    private int scrollState = -1;

    private RecycleView recyclerView;
    private SpecialAreaAdapter adapter;
    /**
     * The flat row list. The adapter holds this same instance, so loads clear and refill it in
     * place and never swap in a new list.
     */
    private List<SpecialAreaEntity> areaList;

    public static SpecialAreaFragment2 newInstance() {
        return new SpecialAreaFragment2();
    }

    @Override
    public void initViews(View rootView) {
        // The list is created first because setupScrollListener needs it; with no overlay yet,
        // that step returns early.
        initRecyclerView();
        setupScrollListener();
        bindTabScrollToTop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the area list every time the fragment resumes.
        onLoadData();
    }

    @com.squareup.otto.Subscribe
    public void pageChangeEvent(PageChangeEvent event) {
        // Page 2 re-registers the double-tap binding on the bottom tab view.
        if (event.getPage() == 2){
            bindTabScrollToTop();
        }
    }

    public void bindTabScrollToTop() {
        //  绑定tab双击事件，点击时且recyclerview不为空，则执行scrollToPosition(0)
        ((MainActivity) getActivity()).getBottomTabView().bindGestureListener(
                new BottomTabView.OnDoubleTapListener() {
                    @Override
                    public void onDoubleTap2(MotionEvent e) {
                        if (recyclerView != null) {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    }
                }, 3);
    }

    private void setupScrollListener() {
        // Reached from both initViews and setOverlayView; listeners attach only on a call where
        // both views exist.
        if (overlayView == null || recyclerView == null)    return;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle maps to SHOW, and dragging or settling map to HIDDEN. A repeat of the
                // current state returns early, so settling after a drag adds no second animation.
                int state = (newState == RecyclerView.SCROLL_STATE_IDLE) ? SHOW : HIDDEN;
                if (state == scrollState)    return;

                // For example, a width of 90 gives 90*2/3 = 60, so the right margin moves between
                // 0 and -60 over 250 ms.
                int distance = overlayView.getWidth() * 2 / 3;
                ValueAnimator anim;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollState = SHOW;
                    anim = ValueAnimator.ofInt(-distance, 0).setDuration(250);
                } else {
                    scrollState = HIDDEN;
                    anim = ValueAnimator.ofInt(0, -distance).setDuration(250);
                }
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int right = (int) animation.getAnimatedValue();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlayView.getLayoutParams();
                        params.rightMargin = right;
                        overlayView.setLayoutParams(params);
                    }
                });
                anim.start();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        //右下角图标点击监听 - 发布帖子
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The decoded account name is empty when logged out; that case shows a toast and
                // opens login with request code 8209.
                String accountName = StringUtils.decode(PreferenceManager.getInstance().getString("key_account_name", ""));
                if (!TextUtils.isEmpty(accountName)) {  //已登录
                    CommunityPublishPostActivity.start(getContext());
                } else {  //未登录
                    ToastUtils.showToastResource(R.string.please_login);
                    SubPageLauncher.openPageForResult(getActivity(), 8209);
                }
            }
        });

    }

    private void initRecyclerView() {
        recyclerView = (RecycleView) findView(R.id.recyclerView);
        // Passes this list's adapter, and createAdapter also creates areaList, so the list exists
        // before any load callback runs.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(createAdapter());
    }

    private RecyclerView.Adapter createAdapter() {
        areaList =  new ArrayList<>();
        adapter = new SpecialAreaAdapter(getActivity(), areaList);
        adapter.setOnItemClickListener(new SpecialAreaAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The adapter reports whole rows, never a followed area inside row 1.
                int childPos = -1;
                // pos indexes the flat areaList, which includes header rows and the followed row.
                SpecialAreaEntity item = areaList.get(pos);

                //点击我关注的专区跳转
                if ((pos == 1) && (childPos != -1)) {
                    if (item != null) {
                        CommunitySpecialAreaEntity.FollowSpecialArea followSpecialArea = item.getFollowRegion().get(childPos);
                        LogUtils.log("Url-#", followSpecialArea.getRegionUrl());
                        CommunityWebviewActivity.startWithRegion(getContext(),
                                followSpecialArea.getRegionUrl(),
                                String.valueOf(followSpecialArea.getId()),
                                followSpecialArea.getRegion_name());
                    }
                } else {
                    // Opens the row's own area using its URL, its id as a string, and its name.
                    LogUtils.log("Url-#", item.getRegionUrl());
                    CommunityWebviewActivity.startWithRegion(getContext(),
                            item.getRegionUrl(),
                            String.valueOf(item.getId()),
                            item.getRegionName());
                }
            }
        });

        return adapter;
    }

    @com.squareup.otto.Subscribe
    public void commonEvent(CommonEvent event) {
        // Only event type 1 triggers a reload.
        if (event.getEventType() == 1) {
            onLoadData();
        }
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();

        // 加载专区列表
        String accountName = StringUtils.decode(PreferenceManager.getInstance().getString("key_account_name", ""));

        final RequestBuilder builder = new RequestBuilder()
                .setBaseParams()
                .addParam(accountName);

        String url = UrlBuilder.build(AppContext.getAppContext(), "bbsRegionList", builder);
        new RequestExecutor()
                .setUrl(url)
                .setShowLoading(false)
                .setCache(true)
                .build().execute(new ResponseCallback<BaseDataResult<CommunitySpecialAreaEntity>>() {
            @Override
            public void onSuccess(BaseDataResult<CommunitySpecialAreaEntity> response, boolean fromCache) {
                Log.d("SpecialArea-onSuccess","onSuccess");
                Log.d("SpecialArea-onSuccess",""+new Gson().toJson(response));

                // Cleared first so repeated loads from resume and events never pile up duplicate
                // rows.
                areaList.clear();

                // 我关注的专区列表
                List<CommunitySpecialAreaEntity.FollowSpecialArea> followRegionList = response.getData().getFollowRegion();
                // When any areas are followed, this adds two rows: a type 0 header with tag id -1
                // and a fixed label, then one type 3 row that carries the whole followed list.
                // Three followed areas still make two rows.
                if (followRegionList != null && followRegionList.size()>0) {
                    SpecialAreaEntity entity = new SpecialAreaEntity();
                    entity.setTagName("\u6211\u5173\u6ce8\u7684");
                    entity.setTagId(-1);
                    entity.setViewType(0);
                    areaList.add(entity);

                    SpecialAreaEntity entity2 = new SpecialAreaEntity();
                    entity2.setViewType(3);
                    entity2.setFollowRegion(followRegionList);
                    areaList.add(entity2);
                }


                // Each tag group that has areas adds a type 0 header with its tag id and name,
                // then its areas marked as type 1. A group of 4 areas adds 5 rows; empty or null
                // groups add none.
                List<SpecialAreaResultEntity> regionList = response.getData().getRegion();
                if (regionList != null) {
                    for ( SpecialAreaResultEntity resultEntity : regionList ) {
                        List<SpecialAreaEntity> itemList = resultEntity.getRegionList();
                        if ( itemList!=null && itemList.size()>0 ) {
                            SpecialAreaEntity entity = new SpecialAreaEntity();
                            entity.setTagId(resultEntity.getTagId());
                            entity.setTagName(resultEntity.getTagName());
                            entity.setViewType(0);
                            areaList.add(entity);
                            for ( SpecialAreaEntity item : itemList ) {
                                item.setViewType(1);
                            }
                            areaList.addAll(itemList);
                        }
                    }
                }

                // 若还没有 viewType 为 2 的项，则在末尾添加一项
                if ( areaList != null ) {
                    boolean isAlreadyAdd = false;
                    for (SpecialAreaEntity item : areaList ) {
                        if ( item.getViewType() == 2 ) {
                            isAlreadyAdd = true;
                            break;
                        }
                    }
                    if ( !isAlreadyAdd ) {
                        SpecialAreaEntity entity = new SpecialAreaEntity();
                        entity.setViewType(2);
                        areaList.add(entity);
                    }
                }



                // Redraws the whole list because rows were cleared and rebuilt rather than changed
                // one by one.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(BaseDataResult<CommunitySpecialAreaEntity> response) {
                // Failures and errors are only logged, so the rows from the previous success stay
                // on screen.
                Log.d("SpecialArea-onFailed","onFailed");
            }

            @Override
            public void onEmpty() {
                super.onEmpty();
                Log.d("SpecialArea-onEmpty","onEmpty");
            }

            @Override
            public void onError(int code) {
                super.onError(code);
                Log.d("SpecialArea-onError","onError"+code);
            }

            @Override
            public void onResponse(String response, int code) {
                super.onResponse(response, code);
                Log.d("SpecialArea-response","response");
                Log.d("SpecialArea-response",""+response);
            }
        }, "bbsRegionList");
    }

    /**
     * Returns this for chaining, and retries listener setup in case the list already exists.
     */
    public SpecialAreaFragment2 setOverlayView(ImageView overlayview) {
        this.overlayView = overlayview;
        setupScrollListener();
        return this;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_community_special_area;
    }
}
