/*
 * A draggable floating ball. Each drag moves the ball window through FloatWindowManager, kept
 * within bounds that let it hang off the screen by its own size. On release it picks the nearest
 * of the top, left or right edge, saves that choice, and then steps 100 px toward it every 10 ms
 * until a bound is reached, when FloatingWindowHelper is told. A touch that never strays more than
 * 15 px from the down point calls DeviceResetUtils.onDeviceClosed. The local layoutParams mirrors
 * the ball position that the snap loop reads.
 */
package com.dortabex.center.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.floating.FloatWindowManager;
import com.dortabex.center.ui.floating.FloatingWindowHelper;
import com.dortabex.center.utils.DeviceResetUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.SystemUtils;

public class ActionPoint extends FrameLayout {
    public ImageView pointImage;
    private int screenWidth;//屏幕宽
    private int screenHeight;
    private int pointSize;//按钮大小
    private int minX;//最小X坐标
    private int maxX;//最大X坐标
    private int minY;//最小Y坐标
    private int maxY;//最大Y坐标
    private boolean isInitialPosition = true;    // 是否为初始位置
    /**
     * 0 means top, 1 left and 2 right, as chosen by snapToEdge and read by the handler loop.
     */
    private int edgeSide = 0;

    public ActionPoint(Context context) {
        this(context, null);
    }

    public ActionPoint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionPoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int[] size = SystemUtils.getScreenSize(false);
        screenWidth = size[0];
        screenHeight = size[1];
        pointSize = getDimensionSize(R.dimen.px70);
        // Bounds are recomputed on every measure from the screen size. If the screen is 1080 wide
        // and pointSize is 70, then minX is -70 and maxX is 1010.
        minY = minX = -pointSize;
        maxY = maxX = pointSize;
        maxX = screenWidth - maxX;
        maxY = screenHeight - maxY;
    }

    private int getDimensionSize(int id) {
        return (int) getContext().getResources().getDimension(id);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.action_point_float_window_layout, this);
        pointImage = findViewById(R.id.point_img);
        pointImage.setOnTouchListener(touchListener);


    }


    private final OnTouchListener touchListener = new OnTouchListener() {
        private float lastRawX;
        private float lastRawY;
        private float downRawX;
        private float downRawY;
        private boolean hasMoved = false;
        long downTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float x = event.getRawX();
            float y = event.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    hasMoved = false;
                    // A new touch cancels any snap steps still queued from the previous release.
                    handler.removeMessages(1);

                    downRawX = x;
                    downRawY = y;
                    lastRawX = x;
                    lastRawY = y;

                    // Because lastRawX and lastRawY were just set to x and y, dx and dy are 0. The
                    // call therefore only re-applies the ball's current position through the
                    // clamp, and so copies it into layoutParams on the first touch.
                    if (isInitialPosition) {
                        float dx = x - lastRawX;
                        float dy = y - lastRawY;
                        moveWindowBy(dx, dy);
                        isInitialPosition = false;
                    }
                    downTime = System.currentTimeMillis();
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Deltas are taken from the previous event, so the ball moves incrementally
                    // with the finger.
                    float dx = x - lastRawX;
                    float dy = y - lastRawY;
                    moveWindowBy(dx, dy);

                    // Recomputed on every move from the down point, so a finger that wanders 20 px
                    // away and returns within 15 px ends up counted as not moved.
                    hasMoved = isMovedBeyondThreshold((int) downRawX, (int) downRawY, (int) x, (int) y);

                    lastRawX = (int) x;
                    lastRawY = (int) y;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    int[] location = {0, 0};
                    v.getLocationOnScreen(location);

                    long interval = System.currentTimeMillis() - downTime;
                    // Holds of 50 ms or less skip snapping. A release without movement triggers
                    // onDeviceClosed whatever its length.
                    if (interval > 50) {
                        snapToEdge();
                    }
                    if (!hasMoved) {
                        DeviceResetUtils.onDeviceClosed();
                    }

                    break;
                }

            }
            // Every event is consumed, so the image never receives its own click handling.
            return true;
        }
    };


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //禁用掉手机销毁的键值监听
        try {
            // In night mode all key events are swallowed; any exception here is printed and the
            // event passes through normally.
            if (AppState.isNightMode) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Not attached to any window here; it only mirrors the last position sent to moveBall, which
     * the snap logic reads.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    //根据当前坐标移动窗口
    private void moveWindowBy(float dx, float dy) {
        float tempX = FloatWindowManager.getInstance().ballParams.x + dx;
        float tempY = FloatWindowManager.getInstance().ballParams.y + dy;
        // Since minX is negative and maxX positive, these checks act as a plain clamp. For
        // example, with minX -70 a target of -90 becomes -70.
        if (tempX < 0 && (tempX < minX)) {
            tempX = minX;
        }
        if (tempX > 0 && (tempX > maxX)) {
            tempX = maxX;
        }
        if (tempY < 0 && tempY < minY) {
            tempY = minY;
        }
        if (tempY > 0 && tempY > maxY) {
            tempY = maxY;
        }

        layoutParams.x = (int) tempX;
        layoutParams.y = (int) tempY;

        FloatWindowManager.getInstance().moveBall(tempX, tempY);
    }

    //移动窗口到某点
    private void moveWindowTo(int x, int y) {
        int tmpX = x;
        int tmpY = y;
        if (tmpX < minX) {
            tmpX = minX;
        }
        if (tmpX > maxX) {
            tmpX = maxX;
        }
        if (tmpY < minY) {
            tmpY = minY;
        }
        if (tmpY > maxY) {
            tmpY = maxY;
        }

        layoutParams.x = tmpX;
        layoutParams.y = tmpY;
        LogUtils2.logDebug("updateReleasePosition-log", "mLayoutParams.x:" + layoutParams.x + ",mLayoutParams.y:" + layoutParams.y);

        FloatWindowManager.getInstance().moveBall(tmpX, tmpY);
    }


    private void snapToEdge() {
        int tmpX = layoutParams.x;
        int tmpY = layoutParams.y;
        LogUtils2.logDebug("saveInjectSetting controlAndSetPointPosition tmpX:" + tmpX + ",tmpY:" + tmpY);
        // Top wins when y is smaller than both the left distance (x) and the right distance (maxX
        // - x); otherwise left, otherwise right. Example: x 500, y 40, maxX 1010 gives top. Ties
        // fall to left, then right.
        if (tmpY < tmpX && tmpY < (maxX - tmpX)) {// 点在y轴上边
            edgeSide = 0;
            DefaultPrefs.getInstance().putInt("suspending_ball_position", 0);
        } else if (tmpX <= tmpY && tmpX <= (maxX - tmpX)) {// 点在x轴左边
            edgeSide = 1;
            DefaultPrefs.getInstance().putInt("suspending_ball_position", 1);
        } else {// 点在x轴右边
            edgeSide = 2;
            DefaultPrefs.getInstance().putInt("suspending_ball_position", 2);
        }
        // The first snap step runs after 150 ms; each later step is queued 10 ms apart by the
        // handler.
        handler.sendEmptyMessageDelayed(1, 150L);

    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                ZApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (edgeSide == 0) {
                            // Each step shifts 100 px toward edgeSide, and moveWindowTo clamps the
                            // result, so the loop always reaches a bound. For example, a left snap
                            // from x 500 goes 400, 300, 200, 100, 0, then -100 clamped to -70,
                            // where it stops.
                            moveWindowTo(layoutParams.x, layoutParams.y - 100);
                        } else if (edgeSide == 1) {
                            moveWindowTo(layoutParams.x - 100, layoutParams.y);
                        } else if (edgeSide == 2) {
                            moveWindowTo(layoutParams.x + 100, layoutParams.y);
                        }
                        LogUtils2.logDebug("updateReleasePosition-log", "mLayoutParams.x:" + layoutParams.x + ",mLayoutParams.y:" + layoutParams.y);

                        // The top case checks only minY, and the side cases reach minX or maxX.
                        // Any of these ends the loop and reports the final position.
                        if (layoutParams.x <= minX || layoutParams.x >= maxX || layoutParams.y <= minY) {
                            FloatingWindowHelper.onEdgeReached(layoutParams.x, layoutParams.y);
                        } else {
                            handler.sendEmptyMessageDelayed(1, 10L);
                        }

                    }
                });
            }

        }
    };


    /**
     * 监听down和up的距离，或者xy轴的距离
     */
    public boolean isMovedBeyondThreshold(int downX, int downY, int upX, int upY) {
        // Movement counts only when either axis exceeds 15 px.
        return Math.abs(downX - upX) > 15 || Math.abs(downY - upY) > 15;
    }

}
