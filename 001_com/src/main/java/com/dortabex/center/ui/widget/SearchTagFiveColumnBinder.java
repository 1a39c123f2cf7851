/*
 * Sets up a five-column vertical grid of search tags on a RecyclerView as soon as it is built. A
 * tap opens the typed page described by the tapped tag's flag, type id and type name.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.bean.SearchTag;
import com.dortabex.center.ui.adapter.SearchHotAdapter;
import com.dortabex.center.ui.adapter.GridSpacingDecoration;
import com.dortabex.center.ui.fragment.SubPageLauncher;

import java.util.List;

public class SearchTagFiveColumnBinder implements View.OnClickListener {

    private Context context;

    private List<SearchTag> tags;

    private RecyclerView recyclerView;

    private int sourceType = 0;

    public SearchTagFiveColumnBinder(Context context, RecyclerView recyclerView, List<SearchTag> tags, int sourceType) {
        this.context = context;
        this.tags = tags;
        this.sourceType = sourceType;
        this.recyclerView = recyclerView;
        setupRecycler();
    }

    private void setupRecycler() {

        // A span count of 5 puts five tags in each row; for example, 12 tags fill two full rows
        // and a third row with two.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5, LinearLayoutManager.VERTICAL,  false);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(5, 0, false, false));
        // The adapter and the click handler share the same tags list, so the position given to
        // onItemClick picks the tag shown there.
        SearchHotAdapter adapter = new SearchHotAdapter(context, tags);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SearchHotAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SearchTag tag = tags.get(position);
                SubPageLauncher.openTypedPage(context, tag.getFlag(), tag.getTypeId(), tag.getTypeName());
            }
        });
    }


    @Override
    public void onClick(View v) {
    }
}
