package com.dortabex.center.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dortabex.center.R;

/**
 * Shows one of its pages: the content (its own child in the layout) or a state page inflated from
 * the layout attributes. States: 0 content, 1 error, 2 network error, 3 empty, 4 loading,
 * 5 login needed. With the loading overlay on, the loading page shows over the content.
 */
public class MultiStateView extends FrameLayout {

    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_NETWORK_ERROR = 2;
    public static final int VIEW_STATE_EMPTY = 3;
    public static final int VIEW_STATE_LOADING = 4;
    public static final int VIEW_STATE_TO_LOGIN = 5;

    private final SparseArray<View> stateViews = new SparseArray<>();
    private View contentView;
    private int viewState = VIEW_STATE_CONTENT;
    private boolean loadingViewOverlay = false;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        LayoutInflater inflater = LayoutInflater.from(context);
        addStateView(inflater, a.getResourceId(R.styleable.MultiStateView_errorView, 0), VIEW_STATE_ERROR);
        addStateView(inflater, a.getResourceId(R.styleable.MultiStateView_networkErrorView, 0), VIEW_STATE_NETWORK_ERROR);
        addStateView(inflater, a.getResourceId(R.styleable.MultiStateView_emptyView, 0), VIEW_STATE_EMPTY);
        addStateView(inflater, a.getResourceId(R.styleable.MultiStateView_loadingView, 0), VIEW_STATE_LOADING);
        addStateView(inflater, a.getResourceId(R.styleable.MultiStateView_toLoginView, 0), VIEW_STATE_TO_LOGIN);
        viewState = a.getInt(R.styleable.MultiStateView_viewState, VIEW_STATE_CONTENT);
        a.recycle();
    }

    private void addStateView(LayoutInflater inflater, int layoutId, int state) {
        if (layoutId == 0) {
            return;
        }
        View view = inflater.inflate(layoutId, this, false);
        stateViews.put(state, view);
        super.addView(view, -1, view.getLayoutParams());
    }

    /** The first child that is not a state page is the content. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (contentView == null && stateViews.indexOfValue(child) < 0) {
            contentView = child;
        }
        super.addView(child, index, params);
        applyState();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyState();
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int state) {
        if (state != viewState) {
            viewState = state;
            applyState();
        }
    }

    /** The page of a state (the content for 0), or null when the layout gives none. */
    public View getView(int state) {
        return state == VIEW_STATE_CONTENT ? contentView : stateViews.get(state);
    }

    public View getStateView(int state) {
        return getView(state);
    }

    public void setLoadingViewOverlay(boolean overlay) {
        loadingViewOverlay = overlay;
        applyState();
    }

    private void applyState() {
        for (int i = 0; i < stateViews.size(); i++) {
            stateViews.valueAt(i).setVisibility(stateViews.keyAt(i) == viewState ? VISIBLE : GONE);
        }
        if (contentView != null) {
            boolean showContent = viewState == VIEW_STATE_CONTENT
                    || (viewState == VIEW_STATE_LOADING && loadingViewOverlay);
            contentView.setVisibility(showContent ? VISIBLE : GONE);
        }
        View shown = stateViews.get(viewState);
        if (shown != null) {
            shown.bringToFront();
        }
    }
}
