/*
 * Shows a two-column grid of entries for one region fetched from the "bbsRegion" endpoint.
 * onPreCreate reads regionType and tagName from the arguments, and initViews turns off
 * pull-to-refresh, wires the back button, sets up the grid and title, then installs the item
 * factory. onLoadData requests one page for regionType at the base class's pageIndex. On success
 * each row is tagged with type 2001 so the factory draws it with SpecialAreaItemView, while
 * failure, empty and error callbacks only write to the log.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.SpecialAreaEntity;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.giftbag.decoration.TopSpacingDecoration;
import com.dortabex.center.ui.widget.SpecialAreaItemView;

import java.util.List;

public class SpecialAreaFragment extends RecyclerFragment {

    private ImageView backButton;
    /**
     * Stays null when the fragment has no arguments, and is then sent as a null request parameter.
     */
    private String regionType;
    private CommonAdapter adapter;
    private String tagName;
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter11();
    }
    protected CommonAdapter createAdapter11() {
        adapter = new CommonAdapter(getContext(), items);
        return adapter;
    }
    @Override
    public void onPreCreate() {
        // With no arguments both fields stay null, and the title is set to the text "null" because
        // tagName+"" turns null into that string.
        Bundle bundle = getArguments();
        if (bundle != null) {
            regionType=bundle.getString("regionType");
            tagName=bundle.getString("tagName");
        }
    }
    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Turns pull-to-refresh off before the first load.
        setPullRefreshEnabled(false);
        // Must come after super.initViews, which is expected to set up recyclerView and the
        // adapter used here and in bindItemFactory.
        setupTitleAndGrid();
        bindItemFactory();
    }
    private void setupTitleAndGrid() {

        backButton=(ImageView) findViewById(R.id.comment_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity rather than removing just this fragment.
                getActivity().finish();
            }
        });
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getContext(),2,GridLayoutManager.VERTICAL,false);
        // Every position takes one of the two spans, so the grid shows two items per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new TopSpacingDecoration(2,0,0));
        ((TextView)findViewById(R.id.bar_title)).setText(tagName+"");

    }

    private void bindItemFactory() {
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int type, ViewGroup parent) {
                View view=null;
                switch (type){
                    // Matches the 2001 type set on each row in onSuccess; any other type returns
                    // null.
                    case 2001:
                        view= new SpecialAreaItemView(getContext());
                        break;
                    default:
                        break;
                }
                return  view;
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType item, int position) {
                // The casts assume every row is a SpecialAreaEntity drawn by a
                // SpecialAreaItemView.
                SpecialAreaItemView itemView= (SpecialAreaItemView) holder.itemView;
                itemView.setData((SpecialAreaEntity)item );
            }
        });
    }

    public static SpecialAreaFragment newInstance() {
        return new SpecialAreaFragment();
    }


    @Override
    protected void onLoadData() {
        super.onLoadData();

        // regionType+"" logs the text "null" when no region was given.
        Log.d("SpecialArea-regionType",regionType+"");
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder();
        // Sent in this order: region type, 20, and the current pageIndex.
        paramBuilder
                .addParam(regionType)
                .addIntParam(20)
                .addIntParam(pageIndex)

                ;
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsRegion", paramBuilder);

        new HttpRequester.RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashThreeParams("bbsRegion","bbs","bbs")}))//唯一标识
                .setRequestUrl(url).setUseCache(false)
                .setForceNetwork(true).build().executeWithTag(new ResponseCallback<PageItem<SpecialAreaEntity>>() {
            @Override
            public void onSuccess(PageItem<SpecialAreaEntity> pageItem, boolean fromCache) {
                Log.d("SpecialArea-onSuccess","onSuccess");
                // Logs the whole parsed page serialized back to JSON.
                Log.d("SpecialArea-onSuccess",new Gson().toJson(pageItem)+"");
                List<SpecialAreaEntity> items= pageItem.getData().getRows();
                // Rows arrive without a view type, so each is set to 2001 before applyPageData
                // hands them to the adapter; otherwise createView would return null for them.
                for(SpecialAreaEntity item:items){
                    item.setRecItemType(2001);
                }

                applyPageData(pageItem,fromCache);
            }
            @Override
            public void onFailed(PageItem<SpecialAreaEntity> data) {
                // A failed response is only logged, and no empty or error state is shown from
                // here.
                Log.d("SpecialArea-onFailed","onFailed");

            }



            @Override
            public void onEmptyData() {
                super.onEmptyData();
                // Empty data is logged after the base class's onEmptyData runs.
                Log.d("SpecialArea-onEmpty","onEmpty");
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                // The error code is logged after the base class's handling; no toast or error view
                // is set up here.
                Log.d("SpecialArea-onError","onError"+errorCode);
            }

            @Override
            public void onResponse(String response, int errorCode) {
                // Calls the base first and then logs the raw response string.
                super.onResponse(response, errorCode);
                Log.d("SpecialArea-response","response");
                Log.d("SpecialArea-response",response+"");
            }
        },"bbsRegion");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_special_area;
    }
}
