/*
 * WebView that reports vertical scrolling to one optional listener: each scroll change passes the
 * new top offset, and a move of at least 2 px also signals its direction.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 支持滑动监听的WebView
 */
public class CanScrollWebView extends WebView {
    public CanScrollWebView(Context context) {
        super(context);
    }

    public CanScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface ScrollListener {
        void onScrolled(int i);
        void onScrollUp();
        void onScrollDown();
    }

    private ScrollListener listener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // A top offset that grows by 2 px or more calls onScrollUp, and one that shrinks by 2
            // px or more calls onScrollDown. A 1 px change fires neither, but onScrolled still
            // gets the new top.
            if ((t - oldt) >= 2) listener.onScrollUp();
            if ((oldt - t) >= 2) listener.onScrollDown();
            listener.onScrolled(t);
        }
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }
}
