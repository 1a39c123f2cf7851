/*
 * Binds search words to a two-column vertical grid. Tapping a word, either through the adapter or
 * through a view that carries a SearchTag as its tag, opens the search page for its keyname with
 * the binder's sourceType. The keyname is then recorded in the search history.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.bean.SearchTag;
import com.dortabex.center.business.manager.SearchHistory;
import com.dortabex.center.ui.adapter.SearchWordAdapter;
import com.dortabex.center.ui.adapter.GridSpacingDecoration;
import com.dortabex.center.ui.fragment.SubPageLauncher;

import java.util.List;

public class SearchTagTwoColumnBinder implements View.OnClickListener{

    private Context context;

    private List<SearchTag> tags;

    private int lastIndex = 0;

    private int sourceType = 0;

    public SearchTagTwoColumnBinder(final Context context, final RecyclerView recyclerView, List<SearchTag> tags, int sourceType) {
        // Clears child views left from an earlier binding before a new layout manager and adapter
        // are set.
        recyclerView.removeAllViews();
        this.context = context;
        this.tags = tags;
        this.sourceType = sourceType;

        setupGrid(recyclerView);
    }

    /**
     * Public, so it can be called again on another RecyclerView. Each call installs a new adapter
     * over the same tags list and adds one more spacing decoration.
     */
    public void setupGrid(final RecyclerView recyclerView) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, 0, false, false));
        final SearchWordAdapter adapter = new SearchWordAdapter(context, tags);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SearchWordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the shared tags list, matching the item the adapter showed.
                SearchTag tag = tags.get(position);
                SubPageLauncher.openSearchPage(context, tag.getKeyname(), sourceType);
                SearchHistory.getInstance().addSearch(tag.getKeyname());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // This path needs a SearchTag set as the view tag. Like the adapter click, it passes
        // sourceType.
        if (v.getTag() == null) return;
        SearchTag tag = (SearchTag) v.getTag();
        SubPageLauncher.openSearchPage(context, tag.getKeyname(), sourceType);
        SearchHistory.getInstance().addSearch(tag.getKeyname());
    }
}
