/*
 * A draggable FrameLayout holding one ImageView. Its onTouchEvent turns raw screen touches into
 * taps, long presses, one-finger drags and, when zoomEnabled is set, two-finger resizes.
 * ACTION_DOWN records the press point and time and schedules longPressRunnable. Moves then shift
 * the view by rewriting its MarginLayoutParams margins, or scale its width and height by the
 * change in finger spacing. Taps and drag start and end go to OnDirectionListener. Nothing is
 * tracked until movable is set through showImage or setImageViewMove.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortabex.center.R;

public class DirectionDragView extends FrameLayout implements View.OnClickListener {

    //记录最后的坐标
    private int lastX;
    private int lastY;
    /**
     * Raw position of the first finger-down. The tap, long-press and drag-start thresholds are all
     * measured from here, while lastX/lastY move on after each drag step.
     */
    private int downX;
    private int downY;

    //新的坐标
    private int newTop;
    private int newLeft;

    //按下的时间点
    private long pressTime;
    //释放时的时间点
    private long releaseTime;
    //两点间的距离
    private float lastSpacing;
    //缩放最小范围
    private int minSize;
    /**
     * Set when a second finger lands and cleared only on ACTION_UP inside the dragEnabled block. A
     * gesture that ever had two fingers therefore does not go back to dragging when one finger
     * lifts.
     */
    private boolean multiTouch;
    //拖动模式(1:限制在父布局内，2:可拖出父布局一半)
    private int dragMode = 1;
    /**
     * Set to 1 on down, changed by one for each extra pointer down or up, and reset to 0 on up. A
     * move drags only when this is exactly 1 and zooms at 2 or more.
     */
    private int pointerCount = 0;//触控点数数量
    /**
     * Turns true on the first single-finger move more than 10px from the down point, so
     * onDragStart fires once per gesture. It is cleared on ACTION_UP.
     */
    private boolean dragging;
    private ImageView imageView;
    private int index;
    private boolean zoomEnabled;
    private boolean dragEnabled = true;//是否可以拖动
    /**
     * While false, onTouchEvent still returns true for every event but tracks and moves nothing.
     */
    private boolean movable;
    private OnDirectionListener listener;

    public DirectionDragView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        imageView = new ImageView(getContext());
        // The image is sized by the px80 dimension on both axes. Zooming resizes this container's
        // layout params, not the ImageView's.
        LayoutParams layoutParams = new LayoutParams(getContext().getResources().getDimensionPixelOffset(R.dimen.px80), getContext().getResources().getDimensionPixelOffset(R.dimen.px80));
        this.addView(imageView, layoutParams);
    }

    public void showImage(int resource, boolean movable) {
        imageView.setImageResource(resource);
        this.movable = movable;
    }

    public void setImageViewMove(boolean movable) {
        this.movable = movable;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (movable) {
            int dx;
            int dy;
            // 获取当前手指的坐标
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
            // below whichever finger caused them.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // 手指按下事件
                case MotionEvent.ACTION_DOWN:
                    //记录手指按下时间点
                    pressTime = System.currentTimeMillis();
                    // 记录每次按下的坐标
                    lastX = x;
                    lastY = y;
                    //记录下第一次按下的值
                    downX = x;
                    downY = y;

                    pointerCount = 1;

                    // The long click fires after 800 ms unless the finger lifts, a second finger
                    // lands or the finger moves more than 25px first. Each of those paths removes
                    // this callback.
                    postDelayed(longPressRunnable, 800);
                    break;
                case MotionEvent.ACTION_UP:
                    removeCallbacks(longPressRunnable);
                    //判断点击事件
                    handleClick(x, y);
                    //若能拖动
                    if (dragEnabled) {
                        multiTouch = false;
                        pointerCount = 0;
                        removeCallbacks(longPressRunnable);
                        if (listener != null) {
                            listener.onDragEnd(this);
                        }
                    }
                    releaseTime = System.currentTimeMillis();
                    //重置点击效果
                    this.pressTime = releaseTime;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    //判断点击事件
                    handleClick(x, y);
                    // Setting pressTime to 0 makes the elapsed time huge, so no later handleClick
                    // in this gesture, including the one on ACTION_UP, passes the 200 ms tap test.
                    pressTime = 0;
                    removeCallbacks(longPressRunnable);
                    pointerCount--;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    multiTouch = true;
                    removeCallbacks(longPressRunnable);
                    pointerCount++;
                    // This is the baseline spacing between pointers 0 and 1. Each pinch step
                    // scales relative to it.
                    lastSpacing = getSpacing(event);
                    break;
                // 手指在屏幕上移动事件
                case MotionEvent.ACTION_MOVE:
                    //判断是否超出阈值
                    if (Math.abs(downX - x) > 25 || Math.abs(downY - y) > 25) {
                        removeCallbacks(longPressRunnable);
                    }
                    //若能拖动
                    if (dragEnabled) {
                        if (pointerCount == 1 && !multiTouch) {
                            // 计算手指移动了多少
                            dx = x - lastX;
                            dy = y - lastY;
                            // The 10px slop only decides when onDragStart fires. The view follows
                            // the finger from the first move event either way.
                            if (!dragging && (Math.abs(downX - x) > 10 || Math.abs(downY - y) > 10)) {
                                dragging = true;
                                if (listener != null) {
                                    listener.onDragStart(this);
                                }
                                removeCallbacks(longPressRunnable);
                            }
                            //计算新的位置
                            newLeft = getLeft() + dx;
                            newTop = getTop() + dy;
                            int newRight = getRight() + dx;
                            int newBottom = getBottom() + dy;
                            //控件不能移动出父布局
                            if (dragMode == 1) {
                                if (newLeft < 0) {
                                    newLeft = 0;
                                    newRight = newLeft + getWidth();
                                }
                                if (newRight > ((View) this.getParent()).getWidth()) {
                                    newRight = ((View) this.getParent()).getWidth();
                                    newLeft = newRight - getWidth();
                                }
                                if (newTop < 0) {
                                    newTop = 0;
                                    newBottom = newTop + getHeight();
                                }

                                if (newBottom > ((View) this.getParent()).getHeight()) {
                                    newBottom = ((View) this.getParent()).getHeight();
                                    newTop = newBottom - getHeight();
                                }
                            } else if (dragMode == 2) {
                                if (newLeft < -getWidth() / 2) {
                                    newLeft = -getWidth() / 2;
                                }
                                if (newRight > ((View) this.getParent()).getWidth() + getWidth() / 2) {
                                    newRight = ((View) this.getParent()).getWidth() + getWidth() / 2;
                                    newLeft = newRight - getWidth();
                                }
                                if (newTop < -getWidth() / 2) {
                                    newTop = -getWidth() / 2;
                                    newBottom = newTop + getHeight();
                                }

                                if (newBottom > ((View) this.getParent()).getHeight() + getWidth() / 2) {
                                    newBottom = ((View) this.getParent()).getHeight() + getWidth() / 2;
                                    newTop = newBottom - getHeight();
                                }
                            }

                            // 更新位置
                            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                            layoutParams.leftMargin = newLeft;
                            layoutParams.topMargin = newTop;
                            this.setLayoutParams(layoutParams);

                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                        } else if (pointerCount >= 2 && zoomEnabled) {
                            //多点触碰
                            float newSpacing = getSpacing(event);
                            // This is the ratio of the current spacing to the previous one. For
                            // example, a spacing going from 200 to 220 gives 1.1, so a width of
                            // 300 becomes 330.
                            float scale = newSpacing / lastSpacing;
                            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                            // Changes of 1px or less are ignored and lastSpacing is kept, so small
                            // jitter adds up until it crosses the threshold.
                            if (newSpacing > lastSpacing + 1 || newSpacing < lastSpacing - 1) {
                                int newWidth = (int) (layoutParams.width * scale);
                                int newHeight = (int) (layoutParams.height * scale);
                                if (newWidth < minSize * 2) {
                                    newWidth = minSize * 2;
                                }
                                if (newHeight < minSize * 2) {
                                    newHeight = minSize * 2;
                                }
                                // Half the width change is subtracted from the left margin below
                                // so the view grows around its centre. For example, going from 300
                                // to 330 moves the left margin 15px left.
                                int scaledWidth = (newWidth - layoutParams.width) / 2;
                                int scaledHeight = (newHeight - layoutParams.width) / 2;
                                // When either side would exceed 2000, both become 2000. The
                                // margins are then left alone, so a capped view keeps its current
                                // top-left.
                                if (newWidth > 2000 || newHeight > 2000) {
                                    newWidth = 2000;
                                    newHeight = 2000;
                                }
                                layoutParams.width = newWidth;
                                layoutParams.height = newHeight;
                                if (newWidth != 2000) {
                                    layoutParams.leftMargin = getLeft() - scaledWidth;
                                    layoutParams.topMargin = getTop() - scaledHeight;
                                }
                                setLayoutParams(layoutParams);
                                lastSpacing = newSpacing;
                            }
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                        } else if (pointerCount >= 2 && zoomEnabled) {
                            //多点触碰
                            float newSpacing = getSpacing(event);
                            float scale = newSpacing / lastSpacing;
                            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                            if (newSpacing > lastSpacing + 1 || newSpacing < lastSpacing - 1) {
                                int newWidth = (int) (layoutParams.width * scale);
                                int newHeight = (int) (layoutParams.height * scale);
                                if (newWidth < minSize * 2) {
                                    newWidth = minSize * 2;
                                }
                                if (newHeight < minSize * 2) {
                                    newHeight = minSize * 2;
                                }
                                int scaledWidth = (newWidth - layoutParams.width) / 2;
                                int scaledHeight = (newHeight - layoutParams.width) / 2;
                                if (newWidth > 2000 || newHeight > 2000) {
                                    newWidth = 2000;
                                    newHeight = 2000;
                                }
                                layoutParams.width = newWidth;
                                layoutParams.height = newHeight;
                                if (newWidth != 2000) {
                                    layoutParams.leftMargin = getLeft() - scaledWidth;
                                    layoutParams.topMargin = getTop() - scaledHeight;
                                }
                                setLayoutParams(layoutParams);
                                lastSpacing = newSpacing;
                            }
                        }
                    }
                    break;
            }
        }
        // Consuming every event keeps this view as the gesture target, so MOVE and UP keep
        // arriving here.
        return true;
    }

    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            performLongClick();
        }
    };

    /**
     * 点击事件
     */
    private void handleClick(int x, int y) {
        // A tap needs a release within 200 ms of the press and less than 5px of travel on each
        // axis from the down point. For example, a press at (100,100) and release at (103,98)
        // after 150 ms counts.
        if (System.currentTimeMillis() - pressTime < 200) {
            if (Math.abs(downX - x) < 5 && Math.abs(downY - y) < 5) {
                if (listener != null) {
                    listener.onDirectionClick(this);
                }
            }
        }
    }

    /**
     * 计算两点之间的距离
     */
    private float getSpacing(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onClick(View v) {

    }


    public void setOnDirectionListener(OnDirectionListener listener) {
        this.listener = listener;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * onDirectionClick fires for a short tap and onDragStart once per drag after the 10px slop.
     * onDragEnd fires on every final finger release, not only after a drag.
     */
    public interface OnDirectionListener {
        void onDirectionClick(View directionDragView);

        void onDragStart(View view);

        void onDragEnd(View view);
    }
}
