/*
 * Shows a paged list of users linked to a target user through the bbsLikeUserList query, under a
 * fixed header title. The flow is the same as the follow list: onPreCreate reads an optional
 * userId, and onLoadData builds the positional parameters for pageIndex. It passes results to the
 * base class's applyPageData, and failures end in the empty or error state.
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

public class UserLikeListFragment extends RecyclerFragment {
    /**
     * Optional; when it is absent or empty, the id saved under key_user_id is used instead.
     */
    private String userId;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return buildAdapter();
    }

    public static UserLikeListFragment newInstance() {
        return new UserLikeListFragment();
    }

    @Override
    protected void onPreCreate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("userId");
        }
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        headerTitle("点赞");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_user_follow_like;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        String targetId = TextUtils.isEmpty(userId) ? StringUtils.nullToEmpty(DefaultPrefs.getInstance().getString("key_user_id", "")) : userId;
        String userName = StringUtils.nullToEmpty(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // Unlike the follow list there is no request type here: device id, account name, target
        // id, page size 10, page index.
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder().addDeviceId()
                .addParam(userName).addParam(targetId).addIntParam(10)
                .addIntParam(pageIndex);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsLikeUserList", paramBuilder);
        // Only the first page may come from cache; later pages get their own tags because the URL
        // hash includes pageIndex.
        new HttpRequester.RequestBuilder().setTag(createRequestKey(ApiUrlBuilder.hashParams("bbsLikeUserList", url)))
                .setRequestUrl(url).setUseCache(pageIndex == 1)
                .setForceNetwork(true).build()
                .execute(new ResponseCallback<PageItem<UserFollowLikeRow>>() {
                    @Override
                    public void onSuccess(PageItem<UserFollowLikeRow> data, boolean isCache) {
                        applyPageData(data, isCache);
                    }

                    @Override
                    public void onFailed(PageItem<UserFollowLikeRow> data) {
                        // A failed reply and an empty reply both end in the empty state, and only
                        // an error code shows the error view.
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
        // Passes the fixed type 3 where the follow list passes its request type, so the same
        // adapter class serves both screens.
        return new UserFollowLikeAdapter(getActivity(), items, 3);
    }
}
