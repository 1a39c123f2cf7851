/*
 * Shows the paged comments for one game under two sort orders, sortType 1 and sortType 2. Each
 * order keeps its own accumulated list and a parked page number. Switching order in the adapter
 * swaps the page index and the shown list, and hits the network only when that order has no list
 * yet. onLoadData requests "commentlist" for the current page and order, and each success appends
 * the rows to that order's list before applyPageData runs. Result code 8198 or a
 * CommentChangeEvent with status 2 drops both lists and reloads. Other change events copy like and
 * reply counts into a cached item.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.CommonItem;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.CommentChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.CommonAdapter;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;

import java.util.List;

/**
 * 评论列表
 */

public class CommentListFragment extends RecyclerFragment {

    /**
     * The arguments are kept so item clicks and onActivityResult can pass the same game id on.
     */
    private Bundle arguments;
    private String gameId;
    private List<CommonItem> newestItems;
    private List<CommonItem> hotItems;

    //请求排序标志
    private int sortType = 1;
    private CommonAdapter adapter;
    /**
     * These hold the page of the order that is not being shown. While sortType 2 is shown, hotPage
     * holds sortType 1's page; while sortType 1 is shown, newestPage holds sortType 2's page.
     * pageIndex always belongs to the visible order.
     */
    private int newestPage = 1;
    private int hotPage = 1;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createCommonAdapter();
    }

    public static CommentListFragment newInstance() {
        return new CommentListFragment();
    }

    protected CommonAdapter createCommonAdapter() {
        // The adapter is built over the inherited items list. Sort switches later replace that
        // list through setItems.
        adapter = new CommonAdapter(getActivity(), items);
        return adapter;
    }

    @Override
    public void onPreCreate() {
        arguments = getArguments();
        if (arguments != null) {
            gameId = arguments.getString("gameid");
        }
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        bindSortListener();
    }

    private void bindSortListener() {
        adapter.setCheckListener(new CommonAdapter.CheckListener() {
            @Override
            public void onNewChecked(int position) {
                // Switching to sortType 2 parks sortType 1's page in hotPage and restores sortType
                // 2's page from newestPage. For example, on page 3 of order 1 with order 2 left at
                // page 1: hotPage becomes 3 and pageIndex becomes 1.
                hotPage = pageIndex;
                pageIndex = newestPage;
                sortType = 2;
                // A request is made only if hotItems (the sortType 2 list) is still null.
                // Otherwise the cached list becomes items and is handed to the adapter without a
                // request.
                if (hotItems == null) {
                    onLoadData();
                } else {
                    items = hotItems;
                    adapter.setItems(items);
                }
            }

            @Override
            public void onHostChecked(int position) {
                // This mirrors the switch above: sortType 2's page is parked in newestPage,
                // sortType 1's page comes back from hotPage, and newestItems holds the sortType 1
                // rows.
                newestPage = pageIndex;
                pageIndex = hotPage;
                sortType = 1;
                if (newestItems == null) {
                    onLoadData();
                } else {
                    items = newestItems;
                    adapter.setItems(newestItems);
                }
            }
        });
        adapter.setItemSelectListener(new CommonAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(View view, String commonId) {
                Bundle args = new Bundle();
                // Opens the comment detail for the game id from the saved arguments and the
                // clicked comment's id.
                args.putString("gameid", arguments.getString("gameid"));
                args.putString("commonid", commonId);
                FragmentLauncher.openFragment4134(getContext(), args);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // Values are appended in this order: device id, app info, game id, an empty value, page
        // number, account name, sort order, and an empty value.
        final ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addAppInfo()
                .addParam(gameId)
                .addParam("")
                .addIntParam(pageIndex)
                .addParam(accountName)
                .addIntParam(sortType)
                .addParam("");
        String commentListUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "commentlist", paramBuilder);
        new RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams("commentlist", commentListUrl)}))
                .setCacheKey(ApiUrlBuilder.hashParams("commentlist", commentListUrl))
                .setUseCache(false)
                .setRequestUrl(commentListUrl).build()
                .executeWithTag(new ResponseCallback<PageItem<CommonItem>>() {
            @Override
            public void onSuccess(PageItem<CommonItem> item, boolean isCache) {
                List<CommonItem> commonItems = item.getData().getRows();
                for (CommonItem commonItem : commonItems) {
                    // Each row is stamped with this fragment's game id before it is stored.
                    commonItem.setGameid(gameId);
                }
                // sortType is read when the response arrives, not when the request was sent. The
                // first response for an order becomes that order's list, and later pages are
                // appended to it.
                if(sortType == 2){
                    if(hotItems == null){
                        hotItems = commonItems;
                    }else{
                        hotItems.addAll(commonItems);
                    }
                }
                if(sortType == 1){
                    if(newestItems == null){
                        newestItems = commonItems;
                    }else{
                        newestItems.addAll(commonItems);
                    }
                }
                applyPageData(item, isCache);
            }

            @Override
            public void onFailed(PageItem<CommonItem> item) {
                showContentState();
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                showContentState();
            }
        }, "commentlist");


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 8193 reopens screen 4133 with the same arguments, using request code 4103.
        if (resultCode == 8193) {
            FragmentLauncher.openFragment4133ForResult(getActivity(), arguments, 4103);
        }
        // After a comment is posted, every page counter and both cached lists are reset, so the
        // reload starts from page 1 of the current order.
        if (resultCode == 8198) { //评论成功
            pageIndex = 1;
            newestPage = 1;
            hotPage = 1;
            newestItems = null;
            hotItems = null;
            onLoadData();
        }
    }


    @com.squareup.otto.Subscribe
    public void refreshItemStatus(CommentChangeEvent commentChangeEvent){
        // Status 2 drops both cached lists and reloads the current order. pageIndex is left as it
        // is.
        if(commentChangeEvent.getRefreshStatus() == 2){
            newestItems = null;
            hotItems = null;
            onLoadData();
            return;
        }
        if(commentChangeEvent != null && adapter != null && items != null){
            CommonItem commonItem = commentChangeEvent.getCommonItem();
            if(commonItem != null){
                // The cached list of the order that is not visible gets patched: hotItems
                // (sortType 2 rows) while sortType 1 is shown, and newestItems (sortType 1 rows)
                // while sortType 2 is shown. The adapter is not notified here.
                if(hotItems != null && sortType == 1){
                    updateCommentItem(hotItems, commonItem);
                    return;
                }
                if(newestItems != null && sortType == 2){
                    updateCommentItem(newestItems, commonItem);
                    return;
                }
            }
        }
    }

    //更新具体的item
    private void updateCommentItem(List<CommonItem> commonItems, CommonItem commonItem){
        // This is a linear search by id. The first match takes the event's likes, checklikes and
        // replycount and the search stops; with no match the list is unchanged.
        for(int i = 0; i < commonItems.size(); i++){
            CommonItem item = commonItems.get(i);
            if(item.getId().equals(commonItem.getId())){
                item.setLikes(commonItem.getLikes());
                item.setChecklikes(commonItem.getChecklikes());
                item.setReplycount(commonItem.getReplycount());
                return;
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_common;
    }

}
