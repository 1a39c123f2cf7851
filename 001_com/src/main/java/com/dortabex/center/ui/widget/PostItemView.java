/*
 * Search-result row that shows a post's title and sketch, marking each occurrence of the current
 * keyword with a colour tag, and opens the post's URL in CommonWebviewActivity when tapped.
 * setKeyWord must be called before setData for the highlighting to apply.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.PostEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;

public class PostItemView extends RelativeLayout implements View.OnClickListener {

    private TextView titleView,contentView;
    private String url;
    private String keyWord;

    public PostItemView(Context context) {
        this(context, null);
    }

    public PostItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_post_view, this);
        // Only item_layout has this view as its click listener, so onClick needs only that case.
        findViewById(R.id.item_layout).setOnClickListener(this);
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
    }

    public void setData(PostEntity entity) {
        if(!TextUtils.isEmpty(keyWord)) {
            if(!TextUtils.isEmpty(entity.getSketch())) {
                // String.replace wraps every exact, case-sensitive occurrence, and Html.fromHtml
                // turns the font tags into coloured spans; any other HTML-like markup already in
                // the text is parsed too. An empty sketch leaves contentView's current text
                // unchanged, and an empty name does the same for titleView.
                Spanned spanned = Html.fromHtml(entity.getSketch().replace(keyWord, "<font color=\"#E6002D\">" + keyWord + "</font>"));
                contentView.setText(spanned);
            }
            if(!TextUtils.isEmpty(entity.getPostName())) {
                Spanned spanned = Html.fromHtml(entity.getPostName().replace(keyWord,
                        "<font color=\"#E6002D\">" + keyWord + "</font>"));
                titleView.setText(spanned);
            }

        }else {
            contentView.setText(entity.getSketch());
            titleView.setText(entity.getPostName());
        }
        // Stored in both branches and handed to CommonWebviewActivity.startWithUrl on click.
        url = entity.getUrl();
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_layout:
                CommonWebviewActivity.startWithUrl(getContext(), url);
                break;
            default:
                break;
        }
    }
}
