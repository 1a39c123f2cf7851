package com.dortabex.center.ui.tools;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The full-screen video chrome client of the web pages (posts, articles, activity pages).
 */
public class VideoWebChromeClient2 extends VideoWebChromeClient {

    public VideoWebChromeClient2(ViewGroup videoLayout, View loadingView, WebView webView) {
        super(videoLayout, loadingView, webView);
    }
}
