/*
 * Title row for one section of the search results. setData shows the section title, toggles a bold
 * divider and remembers the section type. A tap on the "more" control posts that type as a
 * SearchMoreEvent through BusProvider.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.SearchResultAllEntity;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.SearchMoreEvent;

/**
 * 搜索页面-标题
 */
public class TitleItemView extends RelativeLayout {
    private TextView titleText;
    private View boldLine;

    /**
     * Section type from the last setData call; it is 0 until setData runs, so a tap on "more"
     * before then posts type 0.
     */
    private int type;

    public TitleItemView(Context context) {
        this(context,null);
    }

    public TitleItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_search_result_title, this);
        titleText = (TextView) findViewById(R.id.title);
        boldLine=findViewById(R.id.boldLine);
        // The listener reads type at click time, not at setup, so it reports the entity from the
        // most recent setData.
        findViewById(R.id.more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.post(new SearchMoreEvent(type));
            }
        });
    }

    /**
     * entity must be non-null; isShowLine decides between VISIBLE and GONE for the divider.
     */
    public void setData(SearchResultAllEntity entity) {
        titleText.setText(entity.getTitle());
        type = entity.getType();
        if (entity.isShowLine()){
            boldLine.setVisibility(VISIBLE);
        }else {
            boldLine.setVisibility(GONE);
        }
    }
}
