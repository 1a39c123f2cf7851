/*
 * Loads frequently asked questions from the server and shows them in an expandable list, with a
 * customer-contact area that reacts to taps. A "mimegame" argument decides whether the header bar
 * is used: a non-empty value turns it off. onLoadData builds a request that skips the cache. On
 * success it fills the list and opens the first question shortly afterwards. Failure, error codes
 * and empty data lead to the empty or error state.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.FAQbean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.ui.adapter.FaqAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/**
 * 常见问题反馈类
 */
public class FaqFragment extends BaseFragment {


    private RecyclerView recyclerView;
    private List<FAQbean> faqList;
    private FaqAdapter adapter;
    private RelativeLayout customerLayout;
    private String mimeGame;

    public static FaqFragment newInstance() {
        return new FaqFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here or this line throws; a missing key yields null, which
        // useHeaderBar treats like an empty string.
        mimeGame = getArguments().getString("mimegame");
    }


    @Override
    public void initViews(View rootView) {
        headerTitle(getString(R.string.frequently_questions));
        recyclerView = (RecyclerView) findViewById(R.id.rv_faq);
        customerLayout = (RelativeLayout) findViewById(R.id.ll_customer);
        customerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openQqChat();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected boolean useHeaderBar() {
        if(TextUtils.isEmpty(mimeGame)){
            return true;
        }else{
            return false;
        }
    }


    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Parameters are the device id, app info and two integer values, combined with the
        // "feedbackmanage" endpoint under the public base URL.
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addAppInfo()
                .addIntParam(7)
                .addIntParam(0);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "feedbackmanage", builder);
        // The request tag and cache key both come from the same endpoint name; caching is off and
        // the network is forced, so each load fetches fresh rows.
        new RequestBuilder()
                .setTag(createRequestKey(ApiUrlBuilder.getNetworkTypeCode("feedbackmanage")))
                .setUseCache(false)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("feedbackmanage", ""))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<FAQbean>>() {
            @Override
            public void onSuccess(PageItem<FAQbean> pageItem, boolean fromCache) {
                // A new adapter is built on every successful load and replaces the previous one on
                // the list.
                faqList = pageItem.getData().getRows();
                adapter = new FaqAdapter(faqList);
                recyclerView.setAdapter(adapter);
                try {
                    // expand the first question once the list has been laid out
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View v = recyclerView.getChildAt(0);
                            if (v != null) {
                                FaqAdapter.FaqViewHolder vh = (FaqAdapter.FaqViewHolder) recyclerView.getChildViewHolder(v);
                                vh.onClick(v);
                            }
                        }
                    }, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showContentState();
            }

            @Override
            public void onFailed(PageItem<FAQbean> result) {
                // A failure shows the empty state and toasts the message carried in the result.
                showEmptyState();
                ToastUtils.showReplacingToast(result.getMsg());
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                showError(code);
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                showEmptyState();
            }
        }, "feedbackmanage");
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.faqfragment;
    }
}
