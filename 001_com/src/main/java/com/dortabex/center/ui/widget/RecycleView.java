/*
 * Extends RecyclerView so that each setAdapter call also installs a fresh MyLayoutManager, built
 * from the stored Activity and span value, along with a single top spacing decoration. Apart from
 * setAdapter, the overrides only forward to RecyclerView. The span stored through setSpan is
 * applied only when an adapter is next set, so setSpan must come before setAdapter to take effect.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerViewAccessibilityDelegate;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.dortabex.center.ui.giftbag.decoration.TopSpacingDecoration;

public class RecycleView extends RecyclerView {

    /**
     * Stays -1 until setSpan is called, and is passed unchanged to MyLayoutManager.setSpanMode.
     */
    private int spanCount = -1;

    /**
     * Used by setAdapter to build the layout manager.
     */
    private Activity activity;

    /**
     * Remembers the decoration added by the last applyAdapter call, so the next call can remove it
     * before adding its own.
     */
    private ItemDecoration spacingDecoration;

    public RecycleView(Context context) {
        super(context);
        // The context must be an Activity. Any other Context, such as the application context,
        // makes this cast throw ClassCastException.
        activity = (Activity) context;
    }

    public RecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Same Activity requirement as the one-argument constructor.
        activity = (Activity) context;
    }

    public RecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same Activity requirement as the one-argument constructor.
        activity = (Activity) context;
    }

    /**
     * This override and those that follow, through smoothScrollToPosition, only forward to
     * RecyclerView, except setAdapter.
     */
    @Override
    public void setHasFixedSize(boolean hasFixedSize) {
        super.setHasFixedSize(hasFixedSize);
    }

    @Override
    public RecyclerViewAccessibilityDelegate getCompatAccessibilityDelegate() {
        return super.getCompatAccessibilityDelegate();
    }

    @Override
    public void setAccessibilityDelegateCompat(RecyclerViewAccessibilityDelegate accessibilityDelegate) {
        super.setAccessibilityDelegateCompat(accessibilityDelegate);
    }

    @Override
    public boolean hasFixedSize() {
        return super.hasFixedSize();
    }

    @Override
    public void setClipToPadding(boolean clipToPadding) {
        super.setClipToPadding(clipToPadding);
    }

    @Override
    public boolean getClipToPadding() {
        return super.getClipToPadding();
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Routes through applyAdapter, so each adapter set this way also replaces the layout
        // manager and the spacing decoration.
        applyAdapter(adapter,activity);
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        // Goes straight to RecyclerView, so swapping an adapter keeps the current layout manager,
        // decoration and span mode.
        super.swapAdapter(adapter, removeAndRecycleExistingViews);
    }

    @Override
    public Adapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    public void setRecyclerListener(RecyclerListener listener) {
        super.setRecyclerListener(listener);
    }

    @Override
    public int getBaseline() {
        return super.getBaseline();
    }

    @Override
    public void addOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        super.addOnChildAttachStateChangeListener(listener);
    }

    @Override
    public void removeOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        super.removeOnChildAttachStateChangeListener(listener);
    }

    @Override
    public void clearOnChildAttachStateChangeListeners() {
        super.clearOnChildAttachStateChangeListeners();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // applyAdapter installs its layout manager through this method.
        super.setLayoutManager(layout);
    }

    @Override
    public void setOnFlingListener(@Nullable OnFlingListener onFlingListener) {
        super.setOnFlingListener(onFlingListener);
    }

    @Nullable
    @Override
    public OnFlingListener getOnFlingListener() {
        return super.getOnFlingListener();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
    }

    @Override
    public LayoutManager getLayoutManager() {
        return super.getLayoutManager();
    }

    @Override
    public RecycledViewPool getRecycledViewPool() {
        return super.getRecycledViewPool();
    }

    @Override
    public void setRecycledViewPool(RecycledViewPool pool) {
        super.setRecycledViewPool(pool);
    }

    @Override
    public void setViewCacheExtension(ViewCacheExtension extension) {
        super.setViewCacheExtension(extension);
    }

    @Override
    public void setItemViewCacheSize(int size) {
        super.setItemViewCacheSize(size);
    }

    @Override
    public int getScrollState() {
        return super.getScrollState();
    }

    @Override
    public void addItemDecoration(ItemDecoration decor, int index) {
        super.addItemDecoration(decor, index);
    }

    @Override
    public void addItemDecoration(ItemDecoration decor) {
        // applyAdapter adds its spacing decoration through this single-argument form, which
        // appends it after any decorations already present.
        super.addItemDecoration(decor);
    }

    @Override
    public ItemDecoration getItemDecorationAt(int index) {
        return super.getItemDecorationAt(index);
    }

    @Override
    public int getItemDecorationCount() {
        return super.getItemDecorationCount();
    }

    @Override
    public void removeItemDecorationAt(int index) {
        super.removeItemDecorationAt(index);
    }

    @Override
    public void removeItemDecoration(ItemDecoration decor) {
        // applyAdapter uses this to drop its previous spacing decoration. Decorations added by
        // other callers stay in place.
        super.removeItemDecoration(decor);
    }

    @Override
    public void setChildDrawingOrderCallback(ChildDrawingOrderCallback childDrawingOrderCallback) {
        super.setChildDrawingOrderCallback(childDrawingOrderCallback);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        super.setOnScrollListener(listener);
    }

    @Override
    public void addOnScrollListener(OnScrollListener listener) {
        super.addOnScrollListener(listener);
    }

    @Override
    public void removeOnScrollListener(OnScrollListener listener) {
        super.removeOnScrollListener(listener);
    }

    @Override
    public void clearOnScrollListeners() {
        super.clearOnScrollListeners();
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
    }

    /**
     * Each call replaces the TopSpacingDecoration added by the previous call with a new one.
     */
    public void applyAdapter(RecyclerView.Adapter adapter, Activity context) {
        // Built from the Activity passed in, not from the stored field; setAdapter is what
        // supplies the stored one.
        MyLayoutManager layoutManager = MyLayoutManager.create(context);
        // The manager is linked to this view and given the span before it is installed.
        layoutManager.setRecyclerView(this);
        layoutManager.setSpanMode(spanCount);
        setLayoutManager(layoutManager);
        // Null on the first call, so nothing is removed then.
        if (spacingDecoration != null) {
            removeItemDecoration(spacingDecoration);
        }
        spacingDecoration = new TopSpacingDecoration(2,0,0);
        addItemDecoration(spacingDecoration);
        // Calls the RecyclerView version directly. Calling this class's setAdapter would route
        // back into applyAdapter and recurse without end.
        super.setAdapter(adapter);
    }

    public int getSpan() {
        return spanCount;
    }

    /**
     * Takes effect only on the next setAdapter or applyAdapter call; the current layout manager
     * keeps its span mode.
     */
    public void setSpan(int span) {
        this.spanCount = span;
    }
}
