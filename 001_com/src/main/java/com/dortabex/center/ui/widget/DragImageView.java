/*
 * A frame layout holding one image, inflated from drag_imageview, that can be dragged within its
 * parent. It reports press, drag, tap, click and release events to an OnDropListener, and on
 * release it slides horizontally to the nearer display edge. onTouchEvent keeps the press point,
 * the previous point, timings and a pointer count across events. ACTION_DOWN also posts a delayed
 * long click, which movement, a second finger or lifting cancels. limitMode sets how far the view
 * may leave its parent while dragging, and whether setPoint and getPoint convert between a centre
 * position and margins.
 */
package com.dortabex.center.ui.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.inject.InjectGameManager;

/**
 * 可拖动的按钮视图
 */
public class DragImageView extends FrameLayout implements View.OnClickListener{

    /**
     * dragLeft and dragTop hold the clamped margins computed on the latest drag step.
     */
    private int dragTop;
    /**
     * pressX and pressY stay at the ACTION_DOWN point for the whole gesture and feed the
     * long-press, drag-start and tap tests, while downX and downY advance on each drag step.
     */
    private int pressX;
    private int pressY;
    private long downTime;
    private long upTime;
    private int dragLeft;
    /**
     * Set when the finger first strays more than 20 pixels from the press point while dragging; it
     * blocks onShortClick and is cleared on ACTION_UP.
     */
    private boolean moveTriggered;
    private int defaultSize;

    private static final String TAG = "DragImageView";

    private int pointerCount = 0;
    private boolean multiTouch;
    private ImageView dragView;
    private int downX;
    private int downY;
    /**
     * Distance between the first two pointers when a second finger lands, from getSpacing.
     */
    private float pinchDistance;

    private OnDropListener dropListener;

    /**
     * 1 keeps the view fully inside the parent, and 2 lets up to half of it hang past each edge
     * and enables setPoint and getPoint; any other value applies no clamp.
     */
    private int limitMode = 1;
    /**
     * When false, single-finger moves do not drag and ACTION_UP skips onRelease and the pointer
     * reset, though the edge-snap animation still runs.
     */
    private boolean isMove = true;
    private int screenWidth = 1080;


    public DragImageView(Context context) {
        super(context);
        initView();
    }

    public DragImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DragImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        defaultSize = InjectGameManager.getInstance().getScalePercent();
        defaultSize = InjectGameManager.getInstance().getScalePercent();
        // Inflating with this view as root attaches the layout, so the image is then found among
        // this view's children.
        LayoutInflater.from(getContext())
                .inflate(R.layout.drag_imageview, this);

        dragView = findViewById(R.id.dragView);
    }

    public void setDragViewBitmap(Bitmap bitmap) {
        dragView.setImageBitmap(bitmap);
    }

    public void setImage(String url){
        // Loads the URL through Glide as an animated GIF into the inner image view, caching the
        // source data on disk.
        Glide.with(getContext()).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(dragView);
    }

    public ImageView getDragView() {
        return dragView;
    }

    public void setIsMove(boolean isMove) {
        this.isMove = isMove;
    }

    /**
     * Posted 800 milliseconds after ACTION_DOWN; unless removed first it runs this view's
     * long-click handling.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            performLongClick();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int rawX = (int) event.getRawX();
            // Mirrors the horizontal coordinate against AppState.screenLongSide on one device
            // model, the same way as DragAutoTextView.
            if ("AGS6-W10".equals(Build.MODEL)) {
                rawX = AppState.screenLongSide - rawX;
                if (rawX >= AppState.screenLongSide) {
                    rawX = 0;
                } else if (rawX < 0) {
                    rawX = AppState.screenLongSide;
                }
            }
            int rawY = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:  // 单点触控
                    downTime = System.currentTimeMillis();
                    downX = rawX;
                    downY = rawY;
                    pressX = rawX;
                    pressY = rawY;
                    pointerCount = 1;
                    if (dropListener != null) {
                        dropListener.onPress(this);
                    }
                    // The long click fires only if the finger stays within 25 pixels, no second
                    // finger lands and the finger is not lifted within 800 milliseconds.
                    postDelayed(longPressRunnable, 800);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:  // 多点触控
                    multiTouch = true;
                    removeCallbacks(longPressRunnable);
                    pointerCount++;
                    // On a pointer-down the event carries at least two pointers, which getSpacing
                    // reads.
                    pinchDistance = getSpacing(event);
                    break;

                case MotionEvent.ACTION_MOVE: // 接触点发生变化
                    // A 25 pixel stray on either axis cancels the long press; this is looser than
                    // the 20 pixel test that starts a drag below.
                    if (Math.abs(pressX - rawX) > 25 ||
                            Math.abs(pressY - rawY) > 25) {
                        removeCallbacks(longPressRunnable);
                    }
                    if (isMove && pointerCount == 1 && !multiTouch) {
                        Log.d("DragImageView","1");
                        // dx and dy are the step since the previous move, because downX and downY
                        // are advanced at the end of each drag step.
                        int dx = rawX - downX;
                        int dy = rawY - downY;
                        Log.d(TAG+"###4", downX + "#" + downY);
                        Log.d(TAG+"###5", rawX + "#" + rawY);
                        if (!moveTriggered && (Math.abs(pressX - rawX) > 20 ||
                                Math.abs(pressY - rawY) > 20)) {
                            Log.d(TAG+"1","2");
                            moveTriggered = true;
                            if (null != dropListener) {
                                dropListener.onDragStart(this);
                            }
                            removeCallbacks(longPressRunnable);
                        }
                        dragLeft = getLeft() + dx;
                        dragTop = getTop() + dy;
                        int dragRight = getRight() + dx;
                        int dragBottom = getBottom() + dy;
                        Log.d(TAG+"###1", dragLeft+"#"+dragTop);
                        Log.d(TAG+"###21", getLeft()+"#"+getTop());
                        Log.d(TAG+"###3", dx+"#"+dy);
                        // In mode 1 a view 100 wide in a parent 500 wide that would land at left
                        // -15 is pushed to 0, and one whose right edge would reach 530 gets left
                        // 400.
                        if (limitMode == 1) {
                            Log.d(TAG+"2","3");
                            if (dragLeft < 0) {
                                dragLeft = 0;
                                dragRight = dragLeft + getWidth();
                            }
                            if (dragRight > ((View) getParent()).getWidth()) {
                                dragLeft = ((View) getParent()).getWidth() - getWidth();
                            }
                            if (dragTop < 0) {
                                dragTop = 0;
                                dragBottom = dragTop + getHeight();
                            }
                            if (dragBottom > ((View) getParent()).getHeight()) {
                                dragTop = ((View) getParent()).getHeight() - getHeight();

                            }
                        } else if (limitMode == 2) {
                            Log.d(TAG+"3","4");
                            // In mode 2 the same 100 wide view may go as far as left -50, half
                            // hidden, and no farther right than left 450 (500 + 50 - 100).
                            if (dragLeft < -(getWidth()/2)) {
                                dragLeft = -(getWidth()/2);
                            }
                            if (dragRight > ((View) getParent()).getWidth()+getWidth()/2) {
                                dragLeft = ((View) getParent()).getWidth() + getWidth()/2 - getWidth();
                            }
                            if (dragTop < -(getWidth()/2)) {
                                dragTop = -(getWidth()/2);
                                dragBottom = dragTop + getHeight();
                            }
                            if (dragBottom > ((View) getParent()).getHeight()+getWidth()/2) {
                                dragTop = ((View) getParent()).getHeight() + getWidth()/2 - getHeight();
                            }
                        }
                        Log.d(TAG+"###", dragLeft+"#"+dragTop);
                        // Only the left and top margins are written; the parent must supply
                        // MarginLayoutParams or the cast throws into the catch below.
                        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
                        lp.leftMargin = dragLeft;
                        lp.topMargin = dragTop;
                        setLayoutParams(lp);
                        Log.d(TAG+"4","5");
                        if (dropListener != null) {
                            dropListener.onDragging(this);
                        }
                        downX = rawX;
                        downY = rawY;
                        Log.d(TAG+"###6", (int) event.getRawX()+"#"+(int) event.getRawY());
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP: // 当触点松开时
                    // Lifting a second finger can also count as a tap when it comes within 200
                    // milliseconds of the press and the raw point this event reports is within 5
                    // pixels of the press point.
                    dispatchTapIfQuick(rawX, rawY);
                    removeCallbacks(longPressRunnable);
                    pointerCount--;
                    break;

                case MotionEvent.ACTION_UP: // 最后一个触点松开时
                    removeCallbacks(longPressRunnable);
                    // A quick release can fire both onTapAtPoint and, further down, onShortClick.
                    // The tap test needs under 200 milliseconds and under 5 pixels of travel; the
                    // click test needs under 300 milliseconds and no drag.
                    dispatchTapIfQuick(rawX, rawY);
                    if (isMove) {
                        multiTouch = false;
                        pointerCount = 0;
                        removeCallbacks(longPressRunnable);
                        if (dropListener != null) {
                            dropListener.onRelease(this);
                        }
                    }

                    upTime = System.currentTimeMillis();
                    if (Math.abs(upTime - downTime) < 300) { //少于这个时间算点击
                        if (!moveTriggered) {
                            if (null != dropListener) {
                                dropListener.onShortClick(this);
                            }
                        }
                    }
                    downTime = upTime;
                    moveTriggered = false;
                    //松开后吸附到屏幕左边或右边
                    WindowManager windowManager = ((Activity) getContext()).getWindowManager();
                    // The snap target uses the display width rather than the parent width, and the
                    // context must be an Activity; any other context makes the cast above throw
                    // into the catch.
                    Display display = windowManager.getDefaultDisplay();
                    // 获取屏幕宽、高用
                    int screenWidthCenter =  display.getWidth()/2;
                    // Compares the view's centre with the middle of the display. On a display 1080
                    // wide, a 100 wide view at left 500 has centre 550 > 540 and animates to left
                    // 980; at left 480, centre 530, it animates to 0.
                    if(getLeft() + getWidth()/2f > screenWidthCenter) {
                        ValueAnimator animator = ValueAnimator.ofInt(getLeft(), display.getWidth()-(getWidth())).setDuration(250);
                        // Each frame of the 250 millisecond animation rewrites only the left
                        // margin; the top margin stays where the drag left it.
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int leftMargin = (int) animation.getAnimatedValue();
                                MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
                                lp.leftMargin = leftMargin;
                                setLayoutParams(lp);
                            }
                        });
                        animator.start();
                    }else{
                        ValueAnimator animator = ValueAnimator.ofInt(getLeft(), 0).setDuration(250);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int leftMargin = (int) animation.getAnimatedValue();
                                MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
                                lp.leftMargin = leftMargin;
                                setLayoutParams(lp);
                            }
                        });
                        animator.start();
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Fires onTapAtPoint when less than 200 milliseconds have passed since ACTION_DOWN and the
     * given point is under 5 pixels from the press point on each axis.
     */
    private void dispatchTapIfQuick(int rawX, int rawY) {
        if ((System.currentTimeMillis() - downTime) < 200
                && Math.abs(pressX - rawX) < 5 && Math.abs(pressY - rawY) < 5) {
            if (null != dropListener) {
                dropListener.onTapAtPoint(this);
            }
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1 in view-local coordinates; pointers 3 apart in x
     * and 4 in y give 5.
     */
    private float getSpacing(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Callbacks, in gesture order: onPress on down, onDragStart once per drag, onDragging on each
     * drag step, onTapAtPoint and onShortClick for quick taps, and onRelease on up while moving is
     * enabled.
     */
    public interface OnDropListener {
        void onPress(View dragView);

        void onDragStart(View dragView);

        void onDragging(View dragView);

        void onShortClick(View dragView);

        void onRelease(View dragView);

        void onTapAtPoint(View dragView);
    }

    public void setOnDropListener(OnDropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setLimitMode(int limitMode) {
        this.limitMode = limitMode;
    }

    /**
     * In limitMode 2 only, centres the view on the given position once it is laid out. The
     * pre-draw listener removes itself, sets the margins to the centre minus half the size, and
     * returns false to skip that frame. For example, position (300, 200) on a view 100 by 60 gives
     * margins 250 and 150.
     */
    public void setPoint(final KeyMappingData.Position position) {
        if (limitMode==2) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                    layoutParams.leftMargin = (int) position.getX() - getWidth() / 2;
                    layoutParams.topMargin = (int) position.getY() - getHeight() / 2;
                    setLayoutParams(layoutParams);
                    return false;
                }
            });
        }
    }

    /**
     * In limitMode 2 the result holds the view's centre in parent coordinates; in other modes it
     * is a newly constructed Position with no coordinates set here.
     */
    public KeyMappingData.Position getPoint() {
        KeyMappingData.Position point = new KeyMappingData.Position();
        if (limitMode==2) {
            point.setX(getLeft() + getWidth() / 2);
            point.setY(getTop() + getHeight() / 2);
        }
        return point;
    }

    @Override
    public void onClick(View v) {
    }
}
