/*
 * Shows a paged list of users linked to a target user, using the request type from the fragment
 * arguments to set both the server query and the header. onPreCreate reads the arguments, and
 * initViews sets the header. onLoadData fetches the page at pageIndex and passes it to the base
 * list's applyPageData, and the adapter is built with the same request type.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.UserFollowLikeRow;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.UserFollowLikeAdapter;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;

public class UserFollowListFragment extends RecyclerFragment {
    /**
     * Read from the arguments. A value of 1 hides the header bar, 1 and 2 choose the title, and
     * the value is also sent to the server and the adapter; with no arguments it stays 0.
     */
    private int requestType;
    private String userId;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return buildAdapter();
    }

    public static UserFollowListFragment newInstance() {
        return new UserFollowListFragment();
    }

    @Override
    protected void onPreCreate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            requestType = bundle.getInt("requestType");
            userId = bundle.getString("userId");
        }
    }

    @Override
    protected boolean useHeaderBar() {
        return requestType != 1;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        if (requestType == 1) {
            headerTitle("关注");
        } else if (requestType == 2) {
            headerTitle("粉丝");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_user_follow_like;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // An empty or missing userId falls back to the id saved under key_user_id, and a null
        // stored value becomes an empty string.
        String targetId = TextUtils.isEmpty(userId) ? StringUtils.nullToEmpty(DefaultPrefs.getInstance().getString("key_user_id", "")) : userId;
        String userName = StringUtils.nullToEmpty(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // The parameters are positional: device id, account name, target id, request type, page
        // size 10, page index.
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder().addDeviceId()
                .addParam(userName).addParam(targetId).addIntParam(requestType).addIntParam(10)
                .addIntParam(pageIndex);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsFollowUserList", paramBuilder);
        // The tag hashes the full URL, which includes pageIndex, so each page gets its own key;
        // only page 1 may be served from cache.
        new HttpRequester.RequestBuilder().setTag(createRequestKey(ApiUrlBuilder.hashParams("bbsFollowUserList", url)))
                .setRequestUrl(url).setUseCache(pageIndex == 1)
                .setForceNetwork(true).build()
                .execute(new ResponseCallback<PageItem<UserFollowLikeRow>>() {
                    @Override
                    public void onSuccess(PageItem<UserFollowLikeRow> data, boolean isCache) {
                        applyPageData(data, isCache);
                    }

                    @Override
                    public void onFailed(PageItem<UserFollowLikeRow> data) {
                        // A failed reply and an empty page both show the empty state; only a
                        // numeric error code shows the error view.
                        showEmptyState();
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        showError(errorCode);
                    }

                    @Override
                    public void onEmptyData() {
                        showEmptyState();
                    }
                });
    }

    protected UserFollowLikeAdapter buildAdapter() {
        // The adapter gets whatever requestType onPreCreate has stored by the time createAdapter
        // is called.
        return new UserFollowLikeAdapter(getActivity(), items, requestType);
    }
}
