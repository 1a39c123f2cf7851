/*
 * Fills a WordWrapLayout with one clickable tag view per search term and handles taps on them. The
 * constructor clears the layout, sets column and row margins from dimension resources and adds the
 * tags at once, so building a new binder over the same layout replaces its tags. A tap opens
 * search results for that term and records it in SearchHistory.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.business.manager.SearchHistory;
import com.dortabex.center.ui.fragment.FragmentLauncher;

import java.util.List;

public class SearchTagBinder implements View.OnClickListener{

    private Context context;
    private List<String> tags;
    private int lastIndex=0;
    private int mode = 0;
    /**
     * lists must be non-null, since addTags calls size() on it during construction.
     */
    public SearchTagBinder(Context context, WordWrapLayout wordWrapLayout, List<String> lists, int mode) {

        wordWrapLayout.removeAllViews();
        this.context = context;
        this.tags = lists;
        this.mode = mode;
        wordWrapLayout.setColumnMargin(context.getResources().getDimensionPixelSize(R.dimen.px16));
        wordWrapLayout.setRowMargin(context.getResources().getDimensionPixelSize(R.dimen.px36));
        addTags(context, wordWrapLayout);
    }


    private View createTagView(Context context, String tagName) {
        // Inflated with a null parent, so the root's XML layout params are not applied. The view
        // gets addView's defaults from WordWrapLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.search_tag_item, null);
        TextView text = (TextView) view.findViewById(R.id.tag_text);
        text.setText(tagName);
        return view;
    }

    public void addTags(Context context, WordWrapLayout wordWrapLayout) {

        int size = tags.size();
        for(int i = 0 ; i < size; i++){
            View tagView = createTagView(context, tags.get(i));
            // The term itself is stored as the view tag, and onClick reads it back as the query.
            tagView.setTag(tags.get(i));
            lastIndex = i;
            tagView.setOnClickListener(this);
            wordWrapLayout.addView(tagView);
        }
    }

    @Override
    public void onClick(View v) {
        // A view with a null tag ends the click without searching.
        if(v.getTag() == null) {
            return;
        }

        // The result screen is opened first, then the term is added to the history, with 0 passed
        // as FragmentLauncher's third argument.
        FragmentLauncher.openSearchResult(context, (String)v.getTag(),0);
        SearchHistory.getInstance().addHistory((String)v.getTag());
    }
}
