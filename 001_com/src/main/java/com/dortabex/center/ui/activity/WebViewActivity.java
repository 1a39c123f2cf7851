package com.dortabex.center.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * In-app browser for a page given under the "url" extra, the single-web-page screen with a title
 * bar: "showTitleBar" true shows the bar, titled with "barTitle"; without it the page fills the
 * screen.
 */
public class WebViewActivity extends SingleInstanceWebActivity {

    @Override
    protected void bindViews() {
        super.bindViews();
        boolean showTitleBar = getIntent().getBooleanExtra("showTitleBar", false);
        View titleBar = findView(R.id.comment_bar);
        if (titleBar != null) {
            titleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        }
        TextView titleView = findView(R.id.bar_title);
        String barTitle = getIntent().getStringExtra("barTitle");
        if (titleView != null && barTitle != null) {
            titleView.setText(barTitle);
        }
    }
}
