/*
 * Shows the signed-in user's collected items as a list with two row kinds: game download rows and
 * web-view rows. onLoadData reads the stored account name and prompts when it is empty; otherwise
 * it fetches collect_list, parses the JSON with a custom deserializer, tags each row with a type
 * code and hands the page to the base list fragment. The type code set in assignItemTypes decides
 * which view the adapter callback creates and how it binds it. Loads run again on resume, after
 * any activity result and on each CollectionChangeEvent, and the last of these restarts at page
 * one.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.bean.CollectNetDeserializer;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.manager.ConnectionManager;
import com.dortabex.center.business.network.http.api.StringCallback;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.http.api.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.business.otto.CollectionChangeEvent;
import com.dortabex.center.common.bean.CollectItemType;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter3.BaseViewHolder;
import com.dortabex.center.ui.adapter3.CommonItemAdapter;
import com.dortabex.center.ui.adapter3.CommonItemCallback;
import com.dortabex.center.ui.fragment.base.BaseListFragment2;
import com.dortabex.center.ui.widget.DownLoadItemView;
import com.dortabex.center.ui.widget.IndexContentWebView;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

public class CollectionFragment extends BaseListFragment2 {
    private CommonItemAdapter adapter;
    /**
     * Static, so every instance shares it. While true, the next load without an account shows a
     * toast and opens page 8201 once; after that only an inline hint appears. initViews sets it
     * back to true.
     */
    public static Boolean hintPending=true;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createCollectAdapter();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        headerTitleRes(R.string.collection_title);
        hintPending=true;

        // adapter is assigned only in createCollectAdapter, so that must have run before this
        // line. The type codes 2001 and 2002 handled here must match the ones assignItemTypes
        // sets.
        adapter.setCallback(new CommonItemCallback(){
            @Override
            public View createView(int recItemType, ViewGroup parent) {
                switch (recItemType){
                    case 2001:
                        return LayoutInflater.from(getContext()).inflate(R.layout.item_collect_download,parent,false);
                    case 2002:
                        return new IndexContentWebView(getContext());
                    default:
                        // Any type code other than 2001 or 2002 gets no view.
                        return null;
                }
            }

            @Override
            public void bindView(BaseViewHolder holder, CommonItemType item, int position) {
                // These casts assume a type-2001 row inflated from item_collect_download; an item
                // of another class would throw ClassCastException.
                DownLoadItemView downLoadItemView=(DownLoadItemView) holder.getView(R.id.down_view);
                downLoadItemView.setData((GameInfoList) item, "default", false, false);
            }

            @Override
            public void onBindType2002(BaseViewHolder holder, CommonItemType item, int position) {
                // Type-2002 rows use the web view itself as the item view, so there is no child
                // view to look up.
                IndexContentWebView indexContentWebView= (IndexContentWebView) holder.itemView;
                indexContentWebView.setShuoYouData((ShuoyouDetail) item);
            }
        });
    }

    protected CommonItemAdapter createCollectAdapter(){
        // The adapter is given the base class's dataList and kept in a field so initViews can
        // attach its callback.
        adapter=new CommonItemAdapter(getContext(),dataList);
        return adapter;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // The account name is stored encoded; if it decodes to empty, there is no account to load
        // for.
        String accountName= StringUtils.decode(PreferenceManager.getInstance().getString("key_account_name", ""));
        if(TextUtils.isEmpty(accountName)){
            ConnectionManager.loginPending=true;
            // On the first load without an account, this shows a toast, clears the flag and opens
            // page 8201. Its result comes back through onActivityResult, which loads again. Later
            // loads show the hint in the list instead.
            if(hintPending){
                ToastUtils.showToastResourceReplacing(R.string.collection_hint);
                hintPending=false;
                SubPageLauncher.openPageForResult(getActivity(),8201);
            }else{
               showLoginHint(getContext().getResources().getString(R.string.collection_hint));
            }
        }else{
            // The loading state stays until the callback switches to content or to the empty
            // state.
            showLoadingState();
            loadCollections(accountName);
        }
    }

    private void loadCollections(String accountName) {
        // After the base params come, in order, two empty values, the account name and the device
        // id.
        RequestBuilder requestBuilder=new RequestBuilder().begin().addBaseParams().add("").
                add("").add(accountName).add(DeviceInfo2.getDeviceId(getActivity()));
        String url= UrlBuilder.buildUrl(AppContext.getInstance(),"collect_list",requestBuilder);
        new RequestExecutor().
                setRequestKey(createRequestKey(new String[]{UrlBuilder.getUrl("collect_list")})).
                setParams(url).
                setShowDialog(false).
                setRefresh(true).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, boolean  b) {
                        PageItem<CollectItemType> collectItemTypePageItem = parseCollectPage(s);
                        // A null page, null data, null rows and zero rows all lead to the empty
                        // state.
                        if(collectItemTypePageItem==null||collectItemTypePageItem.getData()==null||collectItemTypePageItem.getData().getRows()==null||collectItemTypePageItem.getData().getRows().size()<=0){
                            showEmptyState();
                        }else{
                            // Types must be set before the rows reach the adapter, because
                            // createView switches on them. The same rows are also stored in
                            // ConnectionManager.
                            assignItemTypes(collectItemTypePageItem.getData().getRows());
                            ConnectionManager.getInstance().setCollections(collectItemTypePageItem.getData().getRows());
                            applyPageData(collectItemTypePageItem, b);
                        }
                    }

                    @Override
                    public void onResultError(String s) {
                        // An error result reports zero loaded items to the base class rather than
                        // showing the empty state.
                        handleLoadedCount(0, 1);
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        showEmptyState();
                    }
                },"collect_list");
    }

    /**
     * The subclass decides the type: GameInfoList gets 2001 and ShuoyouDetail gets 2002. Other
     * rows and a null list are left unchanged.
     */
    public void assignItemTypes(List<CollectItemType> collectItemTypeList){
        if(collectItemTypeList!=null){
            for(CollectItemType item:collectItemTypeList){
                if(item instanceof GameInfoList){
                    item.setRecItemType(2001);
                }else if(item instanceof ShuoyouDetail){
                    item.setRecItemType(2002);
                }
            }
        }
    }

    @Nullable
    private PageItem<CollectItemType> parseCollectPage(String s) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The deserializer is bound to exactly PageItem<CollectItemType>, and fromJson below asks
        // for that same type, so Gson routes the whole page through it.
        gsonBuilder.registerTypeAdapter(new TypeToken<PageItem<CollectItemType>>(){}.getType(),new CollectNetDeserializer());
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        // Gson returns null for empty input, and onSuccess treats a null page as empty.
        return gson.fromJson(s,new TypeToken<PageItem<CollectItemType>>(){}.getType());
    }

    public static CollectionFragment newInstance(){
        return new CollectionFragment();
    }

    @Subscribe
    public void refreshCollection(CollectionChangeEvent collectionChangeEvent){
        // Resets paging so the reload starts from the first page.
        pageIndex=1;
        onLoadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request or result code, including the return from page 8201.
        onLoadData();
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        // Tells the base class to reload each time the fragment resumes.
        return true;
    }
}
