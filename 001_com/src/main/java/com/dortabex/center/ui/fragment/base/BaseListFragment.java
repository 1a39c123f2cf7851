/*
 * Base for list pages: initViews requires a RecyclerView with id rvBaseRecycler
 * (page_recycler_list by default) and gives it a WrapContentLinearLayoutManager, a fixed size and
 * the adapter from createAdapter. Subclasses fill items, which onDestroy clears before the base
 * cleanup.
 */
package com.dortabex.center.ui.fragment.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.ui.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment<T, A extends RecyclerView.Adapter> extends
        BaseFragment {
    protected RecyclerView recyclerView;
    protected List<T> items = new ArrayList<>();
    protected WrapContentLinearLayoutManager layoutManager;

    @Override
    public void initViews(View contentView) {
        recyclerView = findViewById(R.id.rvBaseRecycler);
        if (recyclerView == null) {
            // Thrown when an overridden layout lacks rvBaseRecycler, so every list page must keep
            // that id.
            throw new IllegalArgumentException(getString(R.string.recyclerview_exception));
        }
        // The assignment also keeps the manager in layoutManager for subclasses to use.
        recyclerView.setLayoutManager(layoutManager = new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(createAdapter());
    }

    protected abstract A createAdapter();

    @Override
    protected int getLayoutRes() {
        return R.layout.page_recycler_list;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public void onDestroy() {
        if(items!=null) items.clear();
        super.onDestroy();
    }
}
