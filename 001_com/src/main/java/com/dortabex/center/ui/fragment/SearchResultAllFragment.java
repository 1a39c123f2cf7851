/*
 * Builds one combined search-results list: it sends a single "gameSearch" request with the current
 * keyword, flattens the grouped rows of the reply into SearchResultAllEntity items, and shows them
 * in a RecyclerView through CommonItemAdapter. Each group becomes a title item (view type 2001)
 * followed by its entries, whose view type is picked from the group's type, and a spacer item
 * (2006) closes the list. The adapter callback creates and binds a view for each type, passing the
 * keyword to the views. The keyword comes from the fragment arguments at first, and from an
 * attached EditText's text on every load once setSearchEdit has been called.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppContextHolder;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.SearchData;
import com.dortabex.center.bean.SearchObjectEntity;
import com.dortabex.center.bean.SearchResultAllEntity;
import com.dortabex.center.business.network.http.request.ResponseCallback;
import com.dortabex.center.business.network.http.request.common.HttpRequest;
import com.dortabex.center.business.network.http.request.common.RequestBuilder;
import com.dortabex.center.business.network.util.UrlHelper;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.fragment.base.BaseListFragment2;
import com.dortabex.center.ui.adapter3.BaseViewHolder;
import com.dortabex.center.ui.adapter3.CommonItemAdapter;
import com.dortabex.center.ui.adapter3.CommonItemCallback;
import com.dortabex.center.ui.widget.CommunityForumItemView;
import com.dortabex.center.ui.widget.CommunityUserItemView;
import com.dortabex.center.ui.widget.DownLoadItemView5;
import com.dortabex.center.ui.widget.PostItemView;
import com.dortabex.center.ui.widget.TitleItemView;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/**
 * 搜索结果汇总
 */

public class SearchResultAllFragment extends BaseListFragment2 {
    /**
     * Sent as the request keyword and handed to item views. It is overwritten by the attached
     * EditText's text at each load when one is set.
     */
    private String searchKey;
    /**
     * Kept from createItemAdapter so setupItemFactory and the response handler reach the same
     * adapter that shows dataList. setupItemFactory runs after super.initViews and dereferences
     * this field, so the adapter must exist by then.
     */
    private CommonItemAdapter adapter;
    private EditText searchEdit;
    /**
     * Set as the last step of initViews. setSearchEdit reloads only once this is true.
     */
    private boolean loaded;

    public static SearchResultAllFragment newInstance() {
        return new SearchResultAllFragment();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createItemAdapter();
    }

    protected CommonItemAdapter createItemAdapter() {
        adapter = new CommonItemAdapter(getContext(), dataList);
        return adapter;
    }

    @Override
    public void onPreCreate() {
        // Arguments are optional. Without them, searchKey stays null until a load reads an
        // attached EditText.
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchKey = bundle.getString("searchKey");
        }
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        setMessageTipVisible(false);
        setupItemFactory();
        loaded = true;
    }


    private void setupItemFactory() {
        adapter.setCallback(new CommonItemCallback() {
            @Override
            public View createView(int viewType, ViewGroup parent) {
                // These cases match the recItemType values assigned in onLoadData. Any other type
                // gets a null view.
                switch (viewType) {
                    case 2001:
                        return new TitleItemView(getContext());
                    case 2002:
                        return new DownLoadItemView5(getContext());
                    case 2003:
                        return new PostItemView(getContext());
                    case 2004:
                        return new CommunityUserItemView(getContext());
                    case 2005:
                        return new CommunityForumItemView(getActivity());
                    // The 2006 spacer is an empty TextView whose fixed height comes from
                    // R.dimen.px95.
                    case 2006:
                        TextView view = new TextView(getActivity());
                        view.setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.px95));
                        return view;
                    default:
                        break;
                }
                return null;
            }

            @Override
            public void bindView(BaseViewHolder holder, CommonItemType item, int position) {
                // The unsuffixed bind handler casts to TitleItemView, the view created for 2001
                // items. Those items carry only a title and the group type.
                TitleItemView titleItemView = (TitleItemView) holder.itemView;
                SearchResultAllEntity data1 = (SearchResultAllEntity) item;
                titleItemView.setData(data1);
            }

            @Override
            public void onBindType2002(BaseViewHolder holder, CommonItemType item, int position) {
                DownLoadItemView5 itemView = (DownLoadItemView5) holder.itemView;
                itemView.setKeyWord(searchKey);
                itemView.setLineView(false);
                SearchResultAllEntity entity = (SearchResultAllEntity) item;
                // The bottom line follows the game list's own isShowBottomLine flag, while the
                // separate line view is switched off above.
                itemView.bindData(entity.getGameInfoList(), "default", entity.getGameInfoList().isShowBottomLine(), false);
            }

            @Override
            public void onBindType2003(BaseViewHolder holder, CommonItemType item, int i) {
                PostItemView itemView = (PostItemView) holder.itemView;
                itemView.setKeyWord(searchKey);
                SearchResultAllEntity entity = (SearchResultAllEntity) item;
                itemView.setData(entity.getPostEntity());
            }

            @Override
            public void onBindType2004(BaseViewHolder holder, CommonItemType item, int i) {
                super.onBindType2004(holder, item, i);
                CommunityUserItemView userItemView = (CommunityUserItemView) holder.itemView;
                SearchResultAllEntity entity = (SearchResultAllEntity) item;
                userItemView.setKeyWord(searchKey);
                userItemView.bind(entity.getCommunityUserEntity(), searchKey);
            }

            @Override
            public void onBindType2005(BaseViewHolder holder, CommonItemType item, int i) {
                super.onBindType2005(holder, item, i);
                CommunityForumItemView itemView = (CommunityForumItemView) holder.itemView;
                itemView.setKeyWord(searchKey);
                SearchResultAllEntity entity = (SearchResultAllEntity) item;
                // A 2005 item holds its whole source group (a SearchObjectEntity set through
                // setEntity), so the forum view receives the group rather than a single row.
                itemView.setData(entity.getEntity());
            }
        });
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.search_result_all_fragment;
    }

    protected boolean useCache() {
        return true;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // At load time the box's text replaces the argument keyword, so a reload searches for
        // whatever is typed now.
        if (searchEdit != null) {
            searchKey = searchEdit.getText().toString();
        }

        // The same command string names the URL and is passed to execute along with the callback.
        String cmd = "gameSearch";
        // Three zero params plus the keyword. The user tab sends 4, 20 and pageIndex instead.
        RequestBuilder builder = new RequestBuilder()
                .withCommon().param(0).param(0).param(0).keyword(searchKey);

        String uri = UrlHelper.buildUrl(AppContextHolder.getContext(), cmd, builder);
        new HttpRequest()
                .setTag(createRequestKey(new String[]{UrlHelper.keyOf(cmd, "search", "game")}))
                .setUrl(uri).setUseEndpoint(false).setCache(true)
                .build()
                .execute(new ResponseCallback<BaseDataResult<SearchData>>() {

            @Override
            public void onSuccess(BaseDataResult<SearchData> searchDataBaseDataResult, boolean allLoaded) {
                Log.d("SearchResult-onSuccess", "onSuccess");
                Log.d("SearchResult-onSuccess", "" + new Gson().toJson(searchDataBaseDataResult));
                showContentState();
                SearchData data = searchDataBaseDataResult.getData();
                if (data != null) {
                    // Clearing first means each successful reply replaces earlier results rather
                    // than appending to them, whatever pageIndex is.
                    dataList.clear();
                    List<SearchObjectEntity> rows = data.getRows();
                    if (rows != null && rows.size() > 0) {
                        for (SearchObjectEntity entity : rows) {
                            List<SearchResultAllEntity> row = entity.getRow();

                            // A type 13 group yields a title plus exactly one 2005 item that wraps
                            // the whole group, and its row list is not read.
                            if (entity.getType() == 13) {
                                SearchResultAllEntity entity1 = new SearchResultAllEntity();
                                entity1.setRecItemType(2001);
                                entity1.setTitle(entity.getTitle());
                                entity1.setType(entity.getType());
                                dataList.add(entity1);
                                SearchResultAllEntity block = new SearchResultAllEntity();
                                block.setRecItemType(2005);
                                block.setType(entity.getType());
                                block.setEntity(entity);
                                dataList.add(block);
                            } else {
                                // Other groups are added only when row is non-null. A non-null but
                                // empty row still adds its title by itself.
                                if (row != null) {
                                    SearchResultAllEntity entity1 = new SearchResultAllEntity();
                                    entity1.setRecItemType(2001);
                                    entity1.setTitle(entity.getTitle());
                                    entity1.setType(entity.getType());
                                    dataList.add(entity1);
                                    for (SearchResultAllEntity itemEntity : row) {
                                        itemEntity.setType(entity.getType());
                                        // Group type 1 maps rows to 2002, 12 to 2003 and 14 to
                                        // 2004. Rows of any other group type keep whatever
                                        // recItemType they already had. Example: a type 12 group
                                        // with three rows adds one 2001 title and then three 2003
                                        // items.
                                        if (entity.getType() == 1) {
                                            itemEntity.setRecItemType(2002);
                                        } else if (entity.getType() == 12) {
                                            itemEntity.setRecItemType(2003);
                                        } else if (entity.getType() == 14) {
                                            itemEntity.setRecItemType(2004);
                                        }
                                        dataList.add(itemEntity);
                                    }
                                }

                            }
                        }
                    } else {
                        // The empty state is shown here, but the spacer below is still appended
                        // and the adapter still refreshed.
                        showEmptyState();
                    }

                    // bottom spacer item
                    SearchResultAllEntity shadowItem = new SearchResultAllEntity();
                    shadowItem.setRecItemType(2006);
                    dataList.add(shadowItem);
                    // A full refresh is used because the list was cleared and rebuilt, not edited
                    // in place.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(BaseDataResult<SearchData> searchDataBaseDataResult) {
                Log.d("SearchResult-onFailed", "onFailed");
                // A failure only toasts the server's message. dataList and the current state are
                // left untouched.
                ToastUtils.showToastReplacing(searchDataBaseDataResult.getMsg());
            }

            @Override
            public void onEmpty() {
                super.onEmpty();
                Log.d("SearchResult-onEmpty", "onEmpty");
                showEmptyState();
            }

            @Override
            public void onError(int sessionId) {
                super.onError(sessionId);
                // The error view is shown for the failing request's session id.
                showError(sessionId);
                Log.d("SearchResult-onError", "onError" + sessionId);
            }

            @Override
            public void onResponse(String response, int sessionId) {
                // The raw response body is only logged here. Parsing and state changes happen in
                // the other callbacks.
                super.onResponse(response, sessionId);
                Log.d("SearchResult-response", "response");
                Log.d("SearchResult-response", "" + response);
            }
        }, cmd);

    }

    /**
     * Attaching an edit before initViews only stores it, and the first load will read it. After
     * initViews, this also resets pageIndex to 1 and reloads at once with the edit's current text.
     */
    public void setSearchEdit(EditText editText) {
        searchEdit = editText;
        if (loaded) {
            pageIndex = 1;
            onLoadData();
        }
    }
}
