package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.KeySpecialPostBean;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.util.MessageUtils;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.KeyPositionPostItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Key-position posts of one special (专题) of the key-position square, opened by
 * FragmentLauncher.openSpecial with "specialId" and "title". Pages of 10 from bbsSpecialPostList;
 * rows are the square's post rows.
 */
public class KeyPositionSpecialPostFragment extends RecyclerFragment<CommonItemType, CommonAdapter> {

    private static final int PAGE_SIZE = 10;
    private CommonAdapter adapter;
    private int specialId;
    private String title;

    public static KeyPositionSpecialPostFragment newInstance() {
        return new KeyPositionSpecialPostFragment();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            specialId = args.getInt("specialId");
            title = args.getString("title");
        }
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected CommonAdapter createAdapter() {
        adapter = new CommonAdapter(getContext(), items);
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int type, ViewGroup parent) {
                return new KeyPositionPostItemView(getActivity());
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType item, int position) {
                ((KeyPositionPostItemView) holder.itemView).bindData((PostItemEntity) item, "", null);
            }
        });
        return adapter;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        headerTitle(title);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        final int page = pageIndex;
        ApiClient.getInstance().getBbsSpecialPostList(page, PAGE_SIZE, specialId, false,
                new ResponseCallback<BaseDataResult<KeySpecialPostBean>>() {
            @Override
            public void onSuccess(BaseDataResult<KeySpecialPostBean> data, boolean isCache) {
                List<CommonItemType> rows = new ArrayList<>();
                if (data.getData() != null && data.getData().getRows() != null) {
                    for (PostItemEntity post : data.getData().getRows()) {
                        post.setRecItemType(2001);
                        rows.add(post);
                    }
                }
                if (page == 1 && rows.isEmpty()) {
                    showEmptyState();
                    return;
                }
                // The reply has no page count: a full page means another may follow.
                applyListData(rows.size() < PAGE_SIZE ? page : page + 1, page, rows, false);
            }

            @Override
            public void onResponse(String msg, int code) {
                super.onResponse(msg, code);
                MessageUtils.showMessage(msg);
            }

            @Override
            public void onFailed(BaseDataResult<KeySpecialPostBean> result) {
                handleLoadMoreFailure();
            }
        });
    }
}
