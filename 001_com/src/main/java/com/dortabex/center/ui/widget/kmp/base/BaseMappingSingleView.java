package com.dortabex.center.ui.widget.kmp.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dortabex.center.ui.widget.kmp.listener.OnResultListener;

/**
 * One page of the mapping editor's single-view container, known by its page tag. When a page is
 * done it dispatches its tag to the listener, which goes back to the previous page and drops
 * this one.
 */
public abstract class BaseMappingSingleView extends FrameLayout {

    private String pageTag;
    private OnResultListener listener;

    public BaseMappingSingleView(Context context, String pageTag) {
        this(context, null, 0, pageTag);
    }

    public BaseMappingSingleView(Context context, AttributeSet attrs, int defStyleAttr, String pageTag) {
        super(context, attrs, defStyleAttr);
        this.pageTag = pageTag;
    }

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Tells the listener that this page is finished. */
    protected void dispatchPageTag() {
        if (listener != null) {
            listener.onResult(pageTag);
        }
    }

    /** The page's content is done with: the page closes itself. */
    protected abstract void onContentCreate();

    /** The page's content is folded away; it keeps its place. */
    protected void onContentBind() {
        setVisibility(INVISIBLE);
    }

    /** The page's content is shown again. */
    protected void onContentRecycle() {
        setVisibility(VISIBLE);
    }
}
