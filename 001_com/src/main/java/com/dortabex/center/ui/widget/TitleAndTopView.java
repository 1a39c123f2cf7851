/*
 * Header view that lists top posts. setData rebuilds the rows from a list of TopPost, inflating
 * one row per post. Each row shows the post's name and opens its URL in CommonWebviewActivity when
 * tapped. The container is shown only while at least one row exists.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.TopPost;
import com.dortabex.center.ui.activity.CommonWebviewActivity;

import java.util.List;

public class TitleAndTopView extends RelativeLayout implements View.OnClickListener {

    private LinearLayout topPostLayout;

    public TitleAndTopView(Context context) {
        this(context,null);
    }

    public TitleAndTopView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TitleAndTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.title_item, this);
        topPostLayout = (LinearLayout) findViewById(R.id.top_post_layout);
    }

    public void setData(List<TopPost> topPosts) {
        // Cleared first so that repeated calls replace the rows instead of appending to them. A
        // null list leaves the container empty but keeps its current visibility.
        topPostLayout.removeAllViews();
        if (topPosts!=null){
            for (TopPost tp:topPosts){
                // Copied into a final local so that each row's click listener opens its own post's
                // URL.
                final String postUrl = tp.getPostUrl();
                // Inflating with a null parent drops the row layout's own layout_ attributes, so
                // addView gives the row the container's default layout params.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.top_post, null);
                TextView textView= (TextView) view.findViewById(R.id.postname_text);
                textView.setText(tp.getPostName()+"");
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonWebviewActivity.startWithUrl(getContext(),postUrl+"");
                    }
                });
                topPostLayout.addView(view);
            }
            // An empty list hides the container with GONE; one or more posts show it.
            if (topPosts!=null&&topPosts.size()>0){
                topPostLayout.setVisibility(VISIBLE);
            }else {
                topPostLayout.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }
}
