/*
 * A grid view whose items can be reordered by long-pressing one and dragging a translucent copy of
 * it. dispatchTouchEvent records the pressed item, snapshots it as a bitmap and posts
 * longPressRunnable. That runnable hides the item and shows the snapshot in its own window through
 * WindowManager; leaving the item or lifting first cancels it. While dragging, onTouchEvent moves
 * the snapshot and swaps positions as the finger crosses other items, reporting each swap to
 * OnChangeListener. scrollRunnable keeps scrolling while the finger is in the top or bottom
 * quarter, and lifting restores the item and removes the window.
 */
package com.dortabex.center.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class DragListView extends GridView {

    private int downX;
    private int downY;
    /**
     * The latest drag point in view coordinates, read by scrollRunnable; the move branch of
     * dispatchTouchEvent uses locals with the same names, so only onTouchEvent updates these
     * fields.
     */
    private int moveX;
    private int moveY;
    private int dragPosition;
    /**
     * offsetX and offsetY are the touch point relative to the pressed item's top-left, and
     * rawOffsetX and rawOffsetY turn view coordinates into screen coordinates; together they keep
     * the snapshot under the finger where the item was grabbed.
     */
    private int offsetX;
    private int offsetY;
    private int rawOffsetX;
    private int rawOffsetY;
    /**
     * Quarter and three-quarter marks of the grid height, measured at ACTION_DOWN; a drag point
     * beyond them keeps scrollRunnable scrolling.
     */
    private int upperScrollBound;
    private int lowerScrollBound;
    private int statusBarHeight;

    private Vibrator vibrator;
    private OnChangeListener onChangeListener;
    private ImageView dragImage;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragParams;
    private Bitmap dragBitmap;
    //长按触发拖动的时间
    private long dragResponseMs = 1000;

    private boolean isDragging = false;
    private View downView = null;
    private Handler handler = new Handler();


    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = getStatusBarHeight(context);
    }

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置位置交换监听器
     */
    public void setOnChangeListener(OnChangeListener onChangedListener) {
        this.onChangeListener = onChangedListener;
    }

    /**
     * 设置拖拽响应时间
     */
    public void setDragResponseMS(long dragResponseMS) {
        /** 设置拖拽响应的时间 */
        this.dragResponseMs = dragResponseMS;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The action is compared unmasked, so a second finger's pointer-down and pointer-up events
        // fall through to default.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /** 延迟触发长按拖动 */
                handler.postDelayed(longPressRunnable, dragResponseMs);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                dragPosition = pointToPosition(downX, downY);
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    handler.removeCallbacks(longPressRunnable);
                    return super.dispatchTouchEvent(ev);
                }
                // Child indexes count from the first visible item, so the adapter position is
                // shifted by getFirstVisiblePosition.
                downView = getChildAt(dragPosition - getFirstVisiblePosition());
                offsetY = downY - downView.getTop();
                offsetX = downX - downView.getLeft();
                // Raw minus local coordinates gives the grid's offset on screen; raw y 400 at
                // local y 150 gives 250.
                rawOffsetY = (int) (ev.getRawY() - downY);
                rawOffsetX = (int) (ev.getRawX() - downX);
                upperScrollBound = getHeight() / 4;
                lowerScrollBound = getHeight() * 3 / 4;
                /** 将拖动的item图片变成bitmap */
                downView.setDrawingCacheEnabled(true);
                // A copy of the drawing cache is kept so the cache can be destroyed at once; the
                // window shows this copy.
                dragBitmap = Bitmap.createBitmap(downView.getDrawingCache());
                downView.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(scrollRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                /** 移出按下的item时取消长按 */
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                if (downView != null && !isPointInView(downView, moveX, moveY)) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;

            default:
                break;
        }
        // Every event still goes through normal dispatch, which reaches onTouchEvent below.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A 判断Move的点是否在downView范围内
     */
    private boolean isPointInView(View downView, int moveX, int moveY) {
        int left = downView.getLeft();
        int top = downView.getTop();
        int right = left + downView.getWidth();
        int bottom = top + downView.getHeight();
        if (moveX >= left && moveX <= right
                && moveY >= top && moveY <= bottom) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isDragging && dragImage != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    // The snapshot follows the finger only inside a band: x more than 100 pixels
                    // left of the grid's left edge and less than 120 right of it, and y from 31 up
                    // to the grid's bottom position. Points outside leave it where it is.
                    if (moveX < (getLeft() + 120) && (getLeft() - 100) < moveX && moveY > 30 && moveY < (getTop() + getHeight())) {
                        updateDragPosition((int) ev.getX(), (int) ev.getY());
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();
                    isDragging = false;
                    break;


            }
            // Returning true while dragging keeps the grid's own scrolling and item clicks from
            // handling these events.
            return true;
        }

        return super.onTouchEvent(ev);

    }

    /**
     * B 长按后开始拖动
     */

    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs dragResponseMs after the press, reusing the item and bitmap captured at
            // ACTION_DOWN; the 50 millisecond vibration needs the app to hold the vibrate
            // permission.
            isDragging = true;
            vibrator.vibrate(50);
            /** 隐藏拖动项 */
            downView.setVisibility(INVISIBLE);
            /** 显示拖动图Drag image */
            showDragImage(dragBitmap, downX, downY);
        }
    };

    /**
     * B 创建拖动系统（显示拖动图）
     */
    private void showDragImage(Bitmap bitmap, int downX, int downY) {
        dragParams = new WindowManager.LayoutParams();
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Screen position of the window: local x minus the grab offset plus the grid's screen
        // offset gives the item's own screen left; y also subtracts the status bar height.
        dragParams.x = downX - offsetX + rawOffsetX;
        dragParams.y = downY - offsetY + rawOffsetY - statusBarHeight;
        dragParams.alpha = 0.55f;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window neither takes focus nor receives touches, so the finger's events keep
        // arriving at this grid.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        dragImage = new ImageView(getContext());
        dragImage.setImageBitmap(bitmap);
        windowManager.addView(dragImage, dragParams);
    }

    /**
     * B 创建拖动系统(拖到上下边缘时滚动列表)
     **/
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            int scrollY;
            // Below the lower bound scrollY is -80 and above the upper bound +80, and the runnable
            // reposts itself every 25 milliseconds; between the bounds it stops. The offset places
            // the dragged item that far above or below its current top.
            if (moveY > lowerScrollBound) {
                /** 超出滚动边界时滚动列表 */
                scrollY = -80;
                handler.postDelayed(scrollRunnable, 25);
            } else if (moveY < upperScrollBound) {
                scrollY = 80;
                handler.postDelayed(scrollRunnable, 25);
            } else {
                scrollY = 0;
                handler.removeCallbacks(scrollRunnable);
            }
            swapItemPosition(moveX, moveY);
            View singleView = getChildAt(dragPosition - getFirstVisiblePosition());
            // If the dragged item is no longer a visible child, singleView is null and the call
            // throws; the catch removes the drag window and reports onDragCancel.
            try {
                smoothScrollToPositionFromTop(dragPosition, singleView.getTop() + scrollY);
            } catch (Exception e) {
                removeDragImage();
                if (onChangeListener != null) {
                    onChangeListener.onDragCancel();
                }
            }
        }
    };

    /**
     * B 创建拖动系统（拖动）
     */
    private void updateDragPosition(int upX, int upY) {
        dragParams.x = upX - offsetX + rawOffsetX;
        dragParams.y = upY - offsetY + rawOffsetY - statusBarHeight;
        // After the window moves, positions are swapped for the new point, and scrollRunnable is
        // removed before being posted so only one copy stays queued.
        windowManager.updateViewLayout(dragImage, dragParams);
        swapItemPosition(upX, upY);
        handler.removeCallbacks(scrollRunnable);
        handler.post(scrollRunnable);
    }

    /**
     * B 创建拖动系统（交换位置）
     */
    private void swapItemPosition(int upX, int upY) {
        // The item under the point becomes the hidden slot and the old slot is shown again.
        // Dragging from position 2 over position 5 reports onItemMoved(2, 5), and 5 becomes the
        // drag position; gaps or the same item change nothing.
        int _tempPosition = pointToPosition(upX, upY);
        if (_tempPosition != dragPosition && _tempPosition != AdapterView.INVALID_POSITION) {
            getChildAt(_tempPosition - getFirstVisiblePosition()).setVisibility(INVISIBLE);
            getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(VISIBLE);
            if (onChangeListener != null) {
                onChangeListener.onItemMoved(dragPosition, _tempPosition);
            }
            dragPosition = _tempPosition;
        }
    }

    /**
     * B 创建拖动系统（拖动完成）
     */
    private void stopDrag() {
        try {
            /** 隐藏Drag Image */
            getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(VISIBLE);
            removeDragImage();
        } catch (Exception e) {
            removeDragImage();
            if (onChangeListener != null) {
                onChangeListener.onDragCancel();
            }
        }
    }

    /**
     * C 从窗体中删除DragImage
     */
    private void removeDragImage() {
        // The null check and reset let stopDrag, scrollRunnable and onDetachedFromWindow all call
        // this without removing the window twice.
        if (dragImage != null) {
            windowManager.removeView(dragImage);
            dragImage = null;
        }
    }

    /**
     * 获取状态栏高度
     **/
    private static int getStatusBarHeight(Context context) {
        // First reads the top of the visible window frame, which is 0 before the window is laid
        // out. In that case it reads status_bar_height from the platform's internal dimension
        // class by reflection. If that also fails it returns 0, and the context must be an
        // Activity.
        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        if (statusBarHeight == 0) {
            try {
                Class<?> localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                int temp = Integer.parseInt(localClass.getField("status_bar_height")
                        .get(localObject).toString());
                statusBarHeight = context.getResources()
                        .getDimensionPixelSize(temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 防止View已经不存在了，但消息队列中仍然还有Runnable
        if (this.handler != null) {
            // Passing null clears every pending callback on this handler, both the long-press and
            // scroll runnables.
            handler.removeCallbacksAndMessages(null);
        }
        removeDragImage();

    }

    /**
     * C 交换位置的接口监听器
     */
    public interface OnChangeListener {
        void onItemMoved(int from, int to);

        void onDragCancel();
    }

}
