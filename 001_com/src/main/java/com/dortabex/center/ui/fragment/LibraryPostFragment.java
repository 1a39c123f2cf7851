/*
 * Shows a searchable, filterable, paged list of posts for the page described by the
 * KeyPositionLibraryPageBean in its arguments, and auto-plays a video in that list. Every reload
 * path resets pageIndex to 1 and calls loadKeyPosts: the key-type tab, Search, the two sort tabs,
 * and the Otto filter and delete events. loadKeyPosts sends the current keyType, searchKeyword,
 * sortType and filter fields in one request, so these fields are shared state that must be set
 * before the call. On success the rows are tagged 2001 for the item factory and the adapter is
 * refreshed. A second later the first visible post with a video starts on Wi-Fi. Scrolling passes
 * the visible range to VideoScrollCalculator in portrait, and the lifecycle callbacks pause,
 * resume and release GSYVideoManager playback.
 */
package com.dortabex.center.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.FilterInfo;
import com.dortabex.center.bean.KeyPositionLibraryPageBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.FilterTopicPostEvent;
import com.dortabex.center.business.otto.PostDelEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.util.MessageUtils;
import com.dortabex.center.ui.activity.FilterTopicPostActivity;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.video.FragmentListVideo;
import com.dortabex.center.ui.video.VideoScrollCalculator;
import com.dortabex.center.ui.widget.KeyPositionPostItemView;
import com.dortabex.center.ui.widget.KeyPostTypeView;
import com.dortabex.center.utils.LogUtils2;

import java.util.List;

/**
 * <帖子库>
 */

public class LibraryPostFragment extends RecyclerFragment {

    /**
     * Page descriptor read from the "bean" argument in initViews; its key client type and key type
     * go into every list request, and its tab name becomes the title.
     */
    private KeyPositionLibraryPageBean libraryPageBean;
    private EditText searchEdit;

    private View newPushLayout;
    private View tabLine1, tabLine2;
    private TextView newPushTextView;
    private View hotLayout;
    private TextView hotTextView;
    /**
     * Same adapter returned to the base class by createAdapter; kept here so initViews can install
     * the item factory and the callbacks can refresh it after items change.
     */
    private CommonAdapter adapter;
    private LinearLayoutManager layoutManager4;
    /**
     * Visible adapter positions, refreshed on every scroll and, for the first one, again by
     * autoPlayFirstVideo; tryAutoPlayVideo walks forward from firstVisiblePosition.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private VideoScrollCalculator videoHelper;
    /**
     * Position of the selected KeyPostTypeView tab, sent as a request parameter; starts at 0.
     */
    private int keyType = 0;
    /**
     * Text of the search box at the last Search click; only that click updates it, so typing alone
     * changes no request.
     */
    private String searchKeyword = "";

    /**
     * Set from onConfigurationChanged; while true, scrolling no longer passes the visible range to
     * videoHelper.
     */
    boolean isLandscape = false;

    /**
     * Sort order sent with each request: switchTab writes the tab index as a string, so "1" for
     * the new-posts tab and "2" for the hot tab, with "1" before any tab click.
     */
    private String sortType = "1";
    /**
     * Filter values start empty, are replaced by each FilterTopicPostEvent, and are handed back to
     * FilterTopicPostActivity so it opens with the current choice.
     */
    private String filterClientType = "";
    private String filterPhoneModel = "";
    private String filterGameName = "";

    /**
     * The bean travels as a Serializable argument under the key "bean", which initViews reads
     * back.
     */
    public static LibraryPostFragment newInstance(KeyPositionLibraryPageBean bean) {
        LibraryPostFragment fragment = new LibraryPostFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createPostAdapter();
    }

    /**
     * Built over the base class's items list, so handlers update the screen by changing items and
     * then calling notifyDataSetChanged.
     */
    protected CommonAdapter createPostAdapter() {
        adapter = new CommonAdapter(getContext(), items);
        return adapter;
    }

    @Override
    protected void onLoadData() {
        // Runs the base hook first; the search and key-type handlers come through here, whereas
        // the sort tabs and bus events call loadKeyPosts directly and skip it.
        super.onLoadData();
        loadKeyPosts();
    }

    @Subscribe
    public void filterTopicPost(FilterTopicPostEvent filterTopicPostEvent){
        filterClientType = filterTopicPostEvent.getFilterInfo().getFilterClientType();
        filterPhoneModel = filterTopicPostEvent.getFilterInfo().getFilterPhoneModel();
        filterGameName = filterTopicPostEvent.getFilterInfo().getFilterGameName();

        pageIndex = 1;
        loadKeyPosts();
    }

    @Subscribe
    public void postDel(PostDelEvent postDelEvent){
        pageIndex =1;
        loadKeyPosts();
    }

    private void loadKeyPosts(){
        // Requests page pageIndex with 10 rows, combining the page bean's keys with the current
        // tab, keyword, sort and filter fields, read as they stand at call time.
        ApiClient.getInstance().getBbsKeyPostList(pageIndex, 10, libraryPageBean.getKeyClientType(), libraryPageBean.getKeyType(), keyType, searchKeyword, sortType, filterClientType, filterPhoneModel, filterGameName, new ResponseCallback<PageItem<PostItemEntity>>() {
            @Override
            public void onSuccess(PageItem<PostItemEntity> pageItem, boolean isCache) {

                // The rows are read before applyPageData so the same objects can be tagged below.
                List<PostItemEntity> listData = pageItem.getData().getRows();
                applyPageData(pageItem, isCache);
                showContentState();
                for (PostItemEntity postItemEntity : listData) {
                    // 2001 is the only type createView builds a view for, so each row gets it
                    // before the adapter refresh.
                    postItemEntity.setRecItemType (2001);
                }
                adapter.notifyDataSetChanged();
                // The 1000 ms delay lets the refreshed list lay out before autoPlayFirstVideo asks
                // the layout manager for visible positions and views.
                ZApplication.runDelayed (new Runnable () {
                    @Override
                    public void run() {
                        autoPlayFirstVideo();
                    }
                }, 1000);
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                showEmptyState();
            }

            // Shows the server's message text to the user in addition to the base handling.
            @Override
            public void onResponse(String msg, int code) {
                super.onResponse(msg, code);
                MessageUtils.showMessage(msg);
            }

            @Override
            public void onFailed(PageItem<PostItemEntity> pageItemBaseDataItem) {

            }
        });
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        Bundle bundle = getArguments();
        // Without arguments libraryPageBean stays null and the title text is left unset.
        if (null != bundle) {
            libraryPageBean = (KeyPositionLibraryPageBean) bundle.getSerializable("bean");
        }
        View imageView = findViewById(R.id.ivBack);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        searchEdit = (EditText)findViewById(R.id.edSearch);
        KeyPostTypeView tabView = (KeyPostTypeView)findViewById(R.id.keyPostTypeView);
        // A key-type tab change clears the list at once, resets to page 1 and reloads through
        // onLoadData with the new keyType.
        tabView.setIKeyTabChangeListenerr(new KeyPostTypeView.OnTabChangeListener() {
            @Override
            public void onTabSelected(int position) {
                keyType = position;
                items.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                onLoadData();
            }
        });
        TextView searchTextView = (TextView)findViewById(R.id.tvSearch);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is captured only here; an empty box sends an empty searchKeyword.
                String keyword = searchEdit.getText().toString();
                searchKeyword = keyword;
                items.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                onLoadData();
            }
        });
        // Needs the adapter from createAdapter to exist already; views are built only for type
        // 2001, and any other type yields null.
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int type, ViewGroup parent) {
                View view = null;
                switch (type) {
                    case 2001:
                        view = new KeyPositionPostItemView(getActivity());
                        break;
                }
                return view;
            }

            @Override
            public void bindView(ItemViewHolder itemViewHolder, CommonItemType items, int position) {
                KeyPositionPostItemView itemView = (KeyPositionPostItemView)itemViewHolder.itemView;
                // Page type is set before bindData on every bind, so a recycled view always
                // carries it.
                itemView.setPageType (1);
                itemView.bindData ((PostItemEntity) items, "", null);
            }
        });
        TextView tvTitle = (TextView)findViewById(R.id.title);
        if(null != libraryPageBean){
            tvTitle.setText("" + libraryPageBean.getPlatformTabName());
        }

        final RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.rootView);
        // After 200 ms, focus moves from the search box to the root layout and the keyboard is
        // hidden.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                relativeLayout.requestFocus();
                hideKeyboard();
            }
        }, 200);

        layoutManager4 = (LinearLayoutManager)recyclerView.getLayoutManager();
        // Playback area: 180dp above and below the vertical center of the screen
        int minTop = CommonUtil.getScreenHeight(getContext())/2 - CommonUtil.dip2px(getContext(), 180);
        // Example: a 1920 px tall screen at density 3 gives 180dp = 540 px, so the zone runs from
        // 960 - 540 = 420 px to 960 + 540 = 1500 px.
        int maxBottom = CommonUtil.getScreenHeight(getContext())/2 + CommonUtil.dip2px(getContext(), 180);
        videoHelper = new VideoScrollCalculator(0, minTop, maxBottom);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                videoHelper.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both positions come from the LinearLayoutManager; the count passed on is
                // inclusive, so positions 3 to 6 give 4 items.
                firstVisiblePosition = layoutManager4.findFirstVisibleItemPosition();
                lastVisiblePosition = layoutManager4.findLastVisibleItemPosition();
                LogUtils2.logDebug("firstVisibleItem : " + firstVisiblePosition + "----------lastVisibleItem : " + lastVisiblePosition + " visibleItemCount : " + (lastVisiblePosition - firstVisiblePosition));
                // In landscape the range is not updated, so videoHelper keeps its last portrait
                // state.
                if(!isLandscape) {
                    videoHelper.updateVisibleRange(recyclerView, firstVisiblePosition, lastVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1);
                }
            }

        });

        newPushLayout = (View)findViewById(R.id.new_push_layout);
        newPushLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchTab sets sortType to "1" before the reload; clearing first makes the old
                // rows vanish at once.
                switchTab(1);
                items.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                loadKeyPosts();
            }
        });
        newPushTextView = (TextView)findViewById(R.id.new_push_textview);
        hotLayout = (View)findViewById(R.id.hot_layout);
        hotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the new-posts tab but with sortType "2".
                switchTab(2);
                items.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                loadKeyPosts();
            }
        });
        hotTextView = (TextView)findViewById(R.id.hot_textview);
        tabLine1 = (View)findViewById(R.id.line1);
        tabLine2 = (View)findViewById(R.id.line2);

        View filterView = findViewById(R.id.filter_layout);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current filters to the filter screen; its choice comes back as a
                // FilterTopicPostEvent handled by filterTopicPost.
                FilterInfo filterInfo = new FilterInfo();
                filterInfo.setFilterClientType(filterClientType);
                filterInfo.setFilterPhoneModel(filterPhoneModel);
                filterInfo.setFilterGameName(filterGameName);
                FilterTopicPostActivity.start(getActivity(), filterInfo);
            }
        });
    }

    /**
     * Resets both labels and underlines to the unselected style, then highlights the chosen one;
     * an index other than 1 or 2 leaves both unselected yet still becomes sortType.
     */
    private void switchTab(int index){
        LogUtils2.logDebug("changeTab-log","" + index);
        tabLine1.setVisibility(View.INVISIBLE);
        tabLine2.setVisibility(View.INVISIBLE);
        // Sizes come from dimension resources in pixels, which is why setTextSize uses
        // COMPLEX_UNIT_PX.
        int middleTextSize = getResources().getDimensionPixelSize(R.dimen.px40);
        int bigTextSize = getResources().getDimensionPixelSize(R.dimen.px52);
        newPushTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSize);
        newPushTextView.setTextColor(getResources().getColor(R.color.color_666666));
        newPushTextView.setTypeface (Typeface.defaultFromStyle(Typeface.NORMAL));
        hotTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSize);
        hotTextView.setTextColor(getResources().getColor(R.color.color_666666));
        hotTextView.setTypeface (Typeface.defaultFromStyle(Typeface.NORMAL));
        if(index == 1){
            tabLine1.setVisibility(View.VISIBLE);
            newPushTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
            newPushTextView.setTextColor(getResources().getColor(R.color.color_252525));
            newPushTextView.setTypeface (Typeface.defaultFromStyle(Typeface.BOLD));
        }else if(index == 2){
            tabLine2.setVisibility(View.VISIBLE);
            hotTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
            hotTextView.setTextColor(getResources().getColor(R.color.color_252525));
            hotTextView.setTypeface (Typeface.defaultFromStyle(Typeface.BOLD));
        }
        sortType = String.valueOf(index);
    }

    private void autoPlayFirstVideo(){
        // For an empty list both positions are -1 (RecyclerView.NO_POSITION), the count stays 0
        // and no view is found for position -1.
        firstVisiblePosition = layoutManager4.findFirstVisibleItemPosition();
        int firstPosition = firstVisiblePosition;
        int lastPosition = layoutManager4.findLastVisibleItemPosition();
        int visibleItemCount = lastPosition - firstPosition;
        // Examples: first 2 and last 5 give 3 + 1 = 4 visible items; first and last both 4 give 1.
        if ((lastPosition > firstPosition)) {
            visibleItemCount = visibleItemCount + 1;
        } else if ((lastPosition == firstPosition) && firstPosition != -1) {
            visibleItemCount = 1;
        }

        View firstView = layoutManager4.findViewByPosition(firstVisiblePosition);
        // Starts the walk at the first visible row, with index 1 as the offset of the next row to
        // try.
        tryAutoPlayVideo(firstView, 1, visibleItemCount);
    }

    // Walks the visible items and starts the first video found (only on Wi-Fi)
    private void tryAutoPlayVideo(View firstView, int index, int visibleItemCount) {
        // Each miss looks up adapter position firstVisiblePosition + index and recurses with index
        // + 1 while index is at most visibleItemCount. The walk stops at a null view, a view of
        // another class, or the first item with both a player and a video. That item starts only
        // on Wi-Fi; off Wi-Fi the walk ends without playing.
        try {
            if (firstView != null && firstView instanceof KeyPositionPostItemView) {
                FragmentListVideo videoPlayer = ((KeyPositionPostItemView) firstView).getVideoPlayer();
                boolean hasVideo = ((KeyPositionPostItemView) firstView).hasVideo();
                if (null != videoPlayer && hasVideo) {
                    if (CommonUtil.isWifiConnected(getContext())) {
                        videoPlayer.startPlayLogic();
                    }
                } else {
                    View tmpView = layoutManager4.findViewByPosition(firstVisiblePosition + index);
                    if (index <= visibleItemCount) {
                        tryAutoPlayVideo(tmpView, index + 1, visibleItemCount);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Read by the scroll listener to stop range updates while in landscape.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onPause() {
        super.onPause();
        // GSYVideoManager holds the shared player, so its pause, resume and release follow this
        // fragment's lifecycle.
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
    }

    public void hideKeyboard(){
        FragmentActivity activity = this.getActivity();
        // Skips the call when the fragment is detached; "input_method" is the INPUT_METHOD_SERVICE
        // name, and the search field's window token selects the window whose keyboard is closed.
        if (activity != null) {
            ((InputMethodManager)activity.getSystemService("input_method")).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_key_position_library;
    }

    @Override
    protected boolean useStateView() {
        return false;
    }
}
