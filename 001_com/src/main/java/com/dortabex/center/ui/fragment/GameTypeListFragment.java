/*
 * Shows a paged list of downloadable games for one game category, fetched through OpenApiClient,
 * with a button that opens the category picker. onLoadData sends the current paging cursor
 * (context), the page size and the category. Its success callback empties the list when the cursor
 * is empty, stores the returned cursor and hasNext, turns each returned app into an item of view
 * type 2001 and hands the page to applyPageData. A bus event carrying a new category clears the
 * cursor and page index and reloads, so the next response replaces the list. A load counter lets
 * only the latest request's response be applied.
 */
package com.dortabex.center.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.bean.OpenGameCategoryInfo;
import com.dortabex.center.bean.OpenLightApp;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.bean.TcGameListData;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.otto.TcGameTypeEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.activity.GameTypeChangeActivity;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.TcDownLoadGameItemView;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class GameTypeListFragment extends RecyclerFragment {

    /**
     * Set by buildAdapter when the base class asks for an adapter; initViews installs the item
     * view factory on it.
     */
    private CommonAdapter adapter;
    private OpenGameCategoryInfo categoryInfo;
    /**
     * Paging cursor returned by the server. Empty means the next response is a first page, which
     * makes the success callback clear the existing items before appending.
     */
    private String context = "";
    private int pageSize = 20;
    private boolean hasNext;
    /**
     * Bumped once per load; each callback compares it with the value it captured, so responses
     * from superseded requests are ignored.
     */
    private int loadSeq;
    private TextView typeText;
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return buildAdapter();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setPullRefreshEnabled(false);
        setUseHasNext(true);
        // Only view type 2001 gets a view, the type toPageItem gives every entity; any other type
        // yields null.
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int viewType, ViewGroup parent) {
                switch (viewType){
                    case 2001: {
                        return new TcDownLoadGameItemView(getContext());
                    }
                }
                return null;
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType itemType, int position) {
                // The cast is unchecked, so every item in the list must be a DownLoadGameEntity.
                TcDownLoadGameItemView itemView = (TcDownLoadGameItemView) holder.itemView;
                itemView.setData((DownLoadGameEntity) itemType);
            }
        });
        typeText= findViewById(R.id.type_text);
        View typeButton = findViewById(R.id.game_type_button);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // categoryInfo may be null here, which the label treats as the all-categories
                // state.
                GameTypeChangeActivity.start(getContext(),categoryInfo);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        showLoadingState();
        // Example: load A captures 1, then a category change starts load B with 2; when A's
        // response arrives, 1 != 2 and it is dropped.
        final int requestSeq = ++loadSeq;
        OpenApiClient.getInstance().getGameListByCategory(context, pageSize,categoryInfo,new TcDataCallback<TcBaseDataResponse<TcGameListData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcGameListData> data, boolean fromCache) {
                // A newer load has been started since this request was sent; drop this response.
                if (requestSeq != loadSeq) {
                    return;
                }
                // An empty cursor marks a first page (initial load or after a category change), so
                // the old rows are cleared before this page's rows are applied.
                if (TextUtils.isEmpty(context)) {
                    if (items != null) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
                TcBaseDataResponse.Head head = data.getHead();
                TcGameListData body = data.getBody();
                // Only a body with ret 0 advances the cursor and applies rows; otherwise the
                // cursor and list stay as they were, but the content state is still shown.
                if (body != null&&body.getRet()==0) {
                    context = body.getContext();
                    hasNext = body.isHasNext();
                    PageItem<DownLoadGameEntity> pageItem = toPageItem(body, hasNext);
                    applyPageData(pageItem, fromCache);
                    // The label shows the chosen category's name, or the all-categories text when
                    // no category is set.
                    if (categoryInfo!=null){
                        typeText.setText(categoryInfo.getCategoryName());
                    }else {
                        typeText.setText("全部分类");
                    }
                }
                showContentState();
                LogUtils2.logDebugChecked("TencentGameTypeFragment-onSuccess-log", head.getErrorMsg());
            }

            @Override
            public void onRawResponse(String response) {
                LogUtils2.logDebugChecked("TencentGameTypeFragment-onResponse-log", "" + response);
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.logDebugChecked("TencentGameTypeFragment-onFailure-log", "" + e.getMessage());
            }
        });
    }

    /**
     * Wraps each returned app, in server order, into a DownLoadGameEntity tagged 2001 and packs
     * the rows and the hasNext flag into the PageItem shape that applyPageData takes.
     */
    private PageItem<DownLoadGameEntity> toPageItem(TcGameListData data, boolean hasNext) {
        PageItem<DownLoadGameEntity> pageItem = new PageItem<>();
        PageItemData<DownLoadGameEntity> pageData = new PageItemData<>();
        List<DownLoadGameEntity> gameList = new ArrayList<>();
        List<OpenLightApp> lightApps = data.getApps();
        for (int i = 0, size = lightApps.size(); i < size; i++) {
            OpenLightApp openLightApp = lightApps.get(i);
            DownLoadGameEntity entity = new DownLoadGameEntity(openLightApp);
            entity.setRecItemType(2001);
            gameList.add(entity);
        }
        pageData.setRows(gameList);
        pageData.setHasNext(hasNext);
        pageItem.setData(pageData);
        return pageItem;
    }

    @Override
    protected boolean useStateView() {
        return false;
    }

    protected CommonAdapter buildAdapter() {
        adapter = new CommonAdapter(getActivity(), items);
        return adapter;
    }
    @com.squareup.otto.Subscribe
    public void tcGameTypeChange(TcGameTypeEvent gameTypeEvent){
        if (gameTypeEvent!=null){
            categoryInfo =gameTypeEvent.getGameCategoryInfo();
        }else {
            this.categoryInfo =null;
        }
        context="";
        pageIndex=1;
        onLoadData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_tencent_game_type;
    }
}
