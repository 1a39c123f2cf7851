/*
 * Fills a WordWrapLayout with one clickable tag view per string, after clearing it and setting its
 * column and row spacing from dimension resources. The binder itself is the click listener of
 * every tag view. A tap opens the search page for that tag's full text and adds the text to the
 * search history.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.business.manager.SearchHistory;
import com.dortabex.center.ui.fragment.SubPageLauncher;

import java.util.List;

public class WordWrapTagBinder implements View.OnClickListener {

    private Context context;

    private List<String> tags;

    private int currentIndex = 0;

    private int sourceType = 0;

    public WordWrapTagBinder(final Context context, WordWrapLayout wordWrapLayout, List<String> tags, int sourceType) {
        wordWrapLayout.removeAllViews();
        this.context = context;
        this.tags = tags;
        this.sourceType = sourceType;

        int hSpacing = context.getResources().getDimensionPixelSize(R.dimen.px60);
        int vSpacing = context.getResources().getDimensionPixelSize(R.dimen.px36);
        wordWrapLayout.setColumnMargin(hSpacing);
        wordWrapLayout.setRowMargin(vSpacing);

        addTagViews(context, wordWrapLayout);
    }

    private View createTagView(Context context, String tagText) {
        // No parent is passed, so the item layout's root layout attributes are dropped and the
        // WordWrapLayout supplies defaults when the view is added.
        View view = LayoutInflater.from(context).inflate(R.layout.search_tag_item, null);
        TextView tagView = (TextView) view.findViewById(R.id.tag_text);
        tagView.setText(tagText);
        return view;
    }

    public void addTagViews(Context context, WordWrapLayout wordWrapLayout) {

        for (int i = 0, tagCount = tags.size(); i < tagCount; i++) {
            String tag = tags.get(i);
            // Labels longer than 9 characters are cut to their first 9; for example, a
            // 12-character tag shows only 9.
            if (tag.length() > 9) {
                tag = tag.substring(0, 9);
            }

            View view = createTagView(context, tag);
            // The full string, not the shortened label, is stored as the view tag, so the search
            // uses the whole text.
            view.setTag(tags.get(i));
            currentIndex = i;
            view.setOnClickListener(this);
            wordWrapLayout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored. Search here uses the binder's sourceType.
        if (v.getTag() == null) return;
        SubPageLauncher.openSearchPage(context, (String) v.getTag(), sourceType);
        SearchHistory.getInstance().addSearch((String) v.getTag());
    }

}
