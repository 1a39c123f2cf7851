/*
 * A WebView that reports scroll changes and drag direction to an OnScrollListener. Every load
 * method first registers, once, a JavaScript bridge named "_VideoEnabledWebView" before
 * delegating. Its notifyVideoEnd calls onHideCustomView on the remembered VideoWebChromeClient.
 * Setting any chrome client turns JavaScript on, but only a VideoWebChromeClient is kept for the
 * bridge.
 */
package com.dortabex.center.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.tools.VideoWebChromeClient;

import java.util.Map;

/**
 * 支持滚动监听的WebView
 *
 */
public class ScrollWebView extends WebView {
    private int lastScrollY; // 上一次滚动距离
    private OnScrollListener scrollListener; // 滚动监听器
    
    private boolean jsInterfaceAdded = false;
    private VideoWebChromeClient chromeClient;
    
    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 重写此方法，在滑动时判断上下滚动方向
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Direction tracking runs only while a listener is set. ACTION_DOWN records the starting
        // scroll position as the baseline.
        if (null != scrollListener) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastScrollY = getScrollY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int scrollY = getScrollY();
                    int dy = lastScrollY - scrollY;
                    int absy = Math.abs(dy);
                    // Moves of 10 px or less build up until they pass the threshold. Example:
                    // baseline 300 and current 285 give dy 15, report isUp true because the value
                    // decreased, and move the baseline to 285. fling is always false here.
                    if (absy > 10) {
                        boolean b = lastScrollY > scrollY;
                        scrollListener.onScrollDirection(b, false);
                        lastScrollY = getScrollY();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public OnScrollListener getmOnScrollListener() {
        return scrollListener;
    }

    public void setmOnScrollListener(OnScrollListener mOnScrollListener) {
        scrollListener = mOnScrollListener;
    }

    /**
     * 清除滚动监听
     */
    public void clearScrollListener() {
        if (null != scrollListener) {
            scrollListener = null;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	Log.i("#############", "1");
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != scrollListener) {
            // Forwards every scroll change, whether or not it came from a touch.
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * 滚动监听接口
     */
    public interface OnScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);

        void onScrollDirection(boolean isUp, boolean fling);
    }
    
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebChromeClient(WebChromeClient client)
    {
    	// Turned on because the bridge needs JavaScript. Any other client type leaves the earlier
    	// chromeClient in place.
    	getSettings().setJavaScriptEnabled(true);
    	
    	if (client instanceof VideoWebChromeClient)
    	{
    		chromeClient = (VideoWebChromeClient)client;
    	}
    	
    	super.setWebChromeClient(client);
    }
    
    @Override
    public void loadData(String data, String mimeType, String encoding)
    {
    	addVideoInterface();
    	
    	super.loadData(data, mimeType, encoding);
    }
    
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
    {
    	addVideoInterface();
    	
    	super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
    
    @Override
    public void loadUrl(String url)
    {
    	addVideoInterface();
    	
    	super.loadUrl(url);
    }
    
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders)
    {
    	addVideoInterface();
    	
    	super.loadUrl(url, additionalHttpHeaders);
    }
    
    private void addVideoInterface()
    {
    	// The flag keeps the interface to a single registration per instance, although every load
    	// passes through here.
    	if (!jsInterfaceAdded)
    	{
    		addJavascriptInterface(new VideoJsInterface(), "_VideoEnabledWebView");
    		jsInterfaceAdded = true;
    	}
    }
    
    public class VideoJsInterface
    {
    	@JavascriptInterface
    	public void notifyVideoEnd()
    	{
    		Log.d("___", "GOT IT");
    		// JavascriptInterface methods are called off the main thread, so hiding the view is
    		// posted to it. With no VideoWebChromeClient set, nothing happens.
    		ZApplication.runOnMainThread(new Runnable()
			{
                @Override
                public void run()
                {
                	if (chromeClient != null)
                	{
                		chromeClient.onHideCustomView();
                	}
                }
            });
    	}
    }
    
    
}
