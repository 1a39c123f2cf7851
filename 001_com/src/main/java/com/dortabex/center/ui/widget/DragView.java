/*
 * A frame holding a key icon that the user can drag around its parent, pinch to resize, tap and
 * long-press, with optional copy, outline, triangle and badge overlays. initViews inflates one of
 * two layouts depending on the device model and picks the icon view by viewType; the public
 * setters then toggle the overlays. onTouchEvent turns raw touch events into margin and size
 * changes and reports each gesture step (down, drag start, each drag step, zoom, up, click, quick
 * tap) to one OnDragActionListener. Position and size live in the view's MarginLayoutParams, so
 * the parent must supply that type.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.utils.DeviceInfo2;

public class DragView extends FrameLayout implements View.OnClickListener {
    private ImageView dragImageView, triangleImageView;
    private ImageView copyImageView, outImageView;
    private TextView badgeView, nameView;
    /**
     * Pixel size of the triangle and the normal badge overlays, read from a dimension resource.
     */
    private int iconSize;

    private RelativeLayout contentLayout;
    private OnDragActionListener actionListener;
    /**
     * Posted 800 ms after a down when the long press is allowed. It is removed by a move past 25
     * px, a second finger or any lift, so only a steady hold reaches performLongClick.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            performLongClick();
        }
    };
    /**
     * A value of 1 keeps the view fully inside the parent while dragging. A value of 2 lets up to
     * half its width pass each edge. Any other value leaves movement unclamped.
     */
    private int limitMode = 1;
    /**
     * lastX and lastY hold the point of the previous move step. startX and startY stay at the down
     * point and serve the move, long-press and click thresholds.
     */
    private int lastX, lastY, moveX, moveY;
    private int startX, startY;//点击屏幕时的坐标
    private int firstX, firstY;
    /**
     * Target margins computed by the last single-finger move step.
     */
    private int leftPos, topPos;
    /**
     * Scaling never lets the width or height drop below twice this value.
     */
    private int minSize; //缩放最小的大小
    private int viewType;
    private String keyName;
    /**
     * Set once a single-finger drag passes 20 px from the down point. It is cleared on up or
     * cancel, and while it is set onOneClick is blocked.
     */
    private boolean moved;
    /**
     * Fingers counted in this gesture: set to 1 on down, raised on each pointer down, lowered on
     * each pointer up, and reset to 0 on up only when moving is enabled.
     */
    private int pointerCount = 0;
    /**
     * Once true, single-finger dragging stays off even after extra fingers lift, until an up with
     * moving enabled resets it.
     */
    private boolean multiTouch; //多点触控
    /**
     * Finger distance at the last applied zoom step; the next scale ratio is measured against it.
     */
    private float lastSpan;
    private boolean zoomEnabled;
    /**
     * Time of the last down, used by the 200 ms click limit in checkClick and the 300 ms quick-tap
     * check; on up it is overwritten with the up time.
     */
    private long downTime;
    private long upTime;
    private boolean moveEnabled = true;
    /**
     * Runs 500 ms after a fade-out starts, so the badge leaves the layout once it has become
     * transparent.
     */
    private Runnable hideBadgeRunnable = new Runnable() {
        @Override
        public void run() {
            badgeView.setVisibility(View.GONE);
        }
    };

    public DragView(Context context, int viewType) {
        super(context);
        this.viewType = viewType;
        initViews();
    }

    private void initViews() {
        minSize = InjectGameManager.getInstance().getScalePercent();
        iconSize = (int) getContext().getResources().getDimension(R.dimen.px40);
        minSize = InjectGameManager.getInstance().getScalePercent();
        // The layout is chosen by whether the current model equals AppState.deviceModel; the ids
        // looked up below are expected in whichever layout is inflated.
        if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
            LayoutInflater.from(getContext()).inflate(R.layout.key_itemss_handle1, this);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.key_itemss_handle, this);
        }
        iconSize = (int) getContext().getResources().getDimension(R.dimen.px40);
        contentLayout = (RelativeLayout) findViewById(R.id.lp);
        outImageView = (ImageView) findViewById(R.id.outView);
        outImageView.setVisibility(GONE);
        nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setVisibility(GONE);

        copyImageView = (ImageView) findViewById(R.id.copy_imgview);
        copyImageView.setVisibility(GONE);
        // For view types 1009 and 1015 the second image view is shown and the content layout is
        // hidden. No triangle is added for them, so triangleImageView stays null and the triangle
        // setters do nothing.
        if (viewType == 1009 || viewType == 1015) {
            dragImageView = (ImageView) findViewById(R.id.dragView2);
            dragImageView.setVisibility(VISIBLE);
            contentLayout.setVisibility(GONE);
        } else {
            dragImageView = (ImageView) findViewById(R.id.dragView);
            addTriangleView();
        }
    }

    /**
     * Adds the triangle as a hidden iconSize square pinned bottom-right, drawn above the inflated
     * children because it is added after them.
     */
    public void addTriangleView() {
        triangleImageView = new ImageView(getContext());
        triangleImageView.setVisibility(GONE);
        triangleImageView.setImageResource(R.mipmap.triangle_down);
        LayoutParams layoutParams = new LayoutParams(iconSize, iconSize);
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addView(triangleImageView, layoutParams);
    }

    /**
     * Changing the copy mark always hides the triangle as well, whether the mark is shown or
     * hidden.
     */
    public void setCopyViewVisible(boolean b) {
        if (copyImageView != null) {
            copyImageView.setVisibility(b ? VISIBLE : GONE);
        }
        if (triangleImageView != null) {
            triangleImageView.setVisibility(GONE);
        }
    }

    public void setTriangleImage(boolean b, int imageId) {
        if (triangleImageView != null) {
            triangleImageView.setImageResource(imageId);
            triangleImageView.setVisibility(b ? VISIBLE : GONE);
        }
    }

    public void setOutViewVisibility(boolean b) {
        outImageView.setVisibility(b ? VISIBLE : GONE);
    }

    public void setOutViewImg(int resId) {
        this.outImageView.setBackgroundResource(resId);
    }

    public void setOutViewDefaultBackground() {
        this.outImageView.setBackgroundResource(R.drawable.bg_outview);
    }

    /**
     * Unlike setOutViewVisibility, this hides with INVISIBLE, so the outline still takes up its
     * space.
     */
    public void setOutView(boolean visible) {
        if (outImageView != null) {
            outImageView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Any name containing copy shows the copy mark, and a later name without it does not hide the
     * mark again. The name must not be null.
     */
    public void setKeyName(String keyName) {
        this.keyName = keyName;
        if (keyName.contains("copy")) {
            setCopyViewVisible(true);
        }
    }

    public String getKeyName() {
        return keyName;
    }

    /**
     * Non-empty content shows the badge with that text, creating it on first use in a small or a
     * normal size depending on debug mode; empty or null content fades it out. A pending hide is
     * cancelled first, so a show right after a hide is not undone 500 ms later.
     */
    public void setKeyIndex(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (badgeView == null) {
                if (AppState.isDebugMode) {
                    addSmallBadgeView();
                } else {
                    addBadgeView();
                }
            }
            badgeView.removeCallbacks(hideBadgeRunnable);
            // The fade-in starts only when the badge is hidden or still partly faded, so repeated
            // updates only change the text.
            if (badgeView.getVisibility() != VISIBLE || badgeView.getAlpha() < 1f) {
                badgeView.clearAnimation();
                badgeView.setVisibility(VISIBLE);
                ViewCompat.animate(badgeView).alpha(1f).withLayer().setListener(null).setDuration(500).start();
            }
            badgeView.setText(content);
        } else {
            // The badge fades to zero over 500 ms and is then set GONE by hideBadgeRunnable; a
            // badge that is already gone is left alone.
            if (badgeView != null && badgeView.getVisibility() != GONE) {
                badgeView.clearAnimation();
                badgeView.postDelayed(hideBadgeRunnable, 500);
                ViewCompat.animate(badgeView).alpha(0f).withLayer().setListener(null).setDuration(500).start();
            }
        }
    }

    private void addBadgeView() {
        badgeView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(iconSize, iconSize);
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addView(badgeView, layoutParams);
        badgeView.setBackgroundResource(R.drawable.bg_circle_reds_30);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(10);
        badgeView.getPaint().setFakeBoldText(true);
        badgeView.setGravity(Gravity.CENTER);
    }


    /**
     * A fixed 20 by 20 pixel badge with smaller text, not scaled by dimension resources.
     */
    private void addSmallBadgeView() {
        badgeView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(20, 20);
        layoutParams.topMargin = 2;
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addView(badgeView, layoutParams);
        badgeView.setBackgroundResource(R.drawable.bg_circle_reds_30);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(7);
        badgeView.getPaint().setFakeBoldText(true);
        badgeView.setGravity(Gravity.CENTER);
    }

    public void setDragViewBitmap(Bitmap bitmap) {
        dragImageView.setImageBitmap(bitmap);
    }

    public ImageView getDragView() {
        return dragImageView;
    }

    /**
     * When false, moves do nothing. The up step also skips resetting the pointer count and
     * multi-touch state, and skips onUp.
     */
    public void setIsMove(boolean move) {
        this.moveEnabled = move;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // While the shared canInteract flag is off, every event is consumed and ignored.
            if (!KeyTemptateAdapterView.canInteract) return true;
            int currentX = (int) event.getRawX();
            // Same X mirroring as in DragTextView. With screenLongSide 1000, a raw 300 becomes
            // 700; results at or above 1000 become 0, and negatives become 1000.
            if ("AGS6-W10".equals(Build.MODEL)) {
                currentX = AppState.screenLongSide - currentX;

                if (currentX >= AppState.screenLongSide) {
                    currentX = 0;
                } else if (currentX < 0) {
                    currentX = AppState.screenLongSide;
                }
            }
            int currentY = (int) event.getRawY();
            // Masking the action lets the pointer down and pointer up events of extra fingers
            // reach their own cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN://单点按下
                    downTime = System.currentTimeMillis();
                    lastX = currentX;
                    lastY = currentY;
                    startX = currentX;
                    startY = currentY;
                    firstX = currentX;
                    firstY = currentY;
                    pointerCount = 1;
                    if (actionListener != null) {
                        actionListener.onDown(this);
                    }
                    // For a named key, a stored true blocks the long press. Every lift writes
                    // false, so the first touch cannot long-press and later touches can. A key
                    // with no name always schedules it.
                    boolean isShow = false;
                    if (!TextUtils.isEmpty(keyName)) {
                        isShow = DefaultPrefs.getInstance().getBoolean(keyName, true);
                    }
                    if (!isShow) {
                        postDelayed(longPressRunnable, 800);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    multiTouch = true;
                    removeCallbacks(longPressRunnable);
                    pointerCount++;
                    // The span at the second finger's down is the baseline for the first zoom
                    // ratio.
                    lastSpan = getFingerSpacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = currentX;
                    moveY = currentY;
                    // A move beyond 25 px on either axis from the down point cancels the long
                    // press, even when moving is disabled.
                    if (Math.abs(startX - currentX) > 25 || Math.abs(startY - currentY) > 25) {
                        removeCallbacks(longPressRunnable);
                    }
                    if (moveEnabled) {//可拖动
                        if (pointerCount == 1 && !multiTouch) {
                            int dx = currentX - lastX;
                            int dy = currentY - lastY;
                            // onMove fires only once per gesture, when the drag first passes 20 px
                            // on an axis. Smaller moves still shift the view but do not count as a
                            // drag.
                            if (!moved && (Math.abs(startX - currentX) > 20 || Math.abs(startY - currentY) > 20)) {
                                moved = true;
                                if (actionListener != null) {
                                    actionListener.onMove(this);
                                }
                                removeCallbacks(longPressRunnable);
                            }
                            leftPos = getLeft() + dx;
                            topPos = getTop() + dy;
                            int right = getRight() + dx;
                            int bottom = getBottom() + dy;
                            // Mode 1 example: with a parent 1000 wide and a view 100 wide, a left
                            // of -15 becomes 0, and a right of 1030 moves left to 900.
                            if (limitMode == 1) { //父控件的内部
                                if (leftPos < 0) {
                                    leftPos = 0;
                                    right = getWidth() + leftPos;
                                }
                                if (right > ((View) getParent()).getWidth()) {
                                    leftPos = ((View) getParent()).getWidth() - getWidth();
                                }
                                if (topPos < 0) {
                                    topPos = 0;
                                    bottom = getHeight() + topPos;
                                }
                                if (bottom > ((View) getParent()).getHeight()) {
                                    topPos = ((View) getParent()).getHeight() - getHeight();
                                }
                            } else if (limitMode == 2) {//父控件的边缘
                                // Mode 2 allows half the width past each edge, and the vertical
                                // limits also use half the width. With width 100 and a parent 1000
                                // wide, left stays between -50 and 950.
                                if (leftPos < -getWidth() / 2) {
                                    leftPos = -getWidth() / 2;
                                }
                                if (right > ((View) getParent()).getWidth() + getWidth() / 2) {
                                    leftPos = ((View) getParent()).getWidth() + getWidth() / 2 - getWidth();
                                }
                                if (topPos < -getWidth() / 2) {
                                    topPos = -getWidth() / 2;
                                    bottom = getHeight() + topPos;
                                }
                                if (bottom > ((View) getParent()).getHeight() + getWidth() / 2) {
                                    topPos = ((View) getParent()).getHeight() + getWidth() / 2 - getHeight();
                                }
                            }
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

                            layoutParams.leftMargin = leftPos;
                            layoutParams.topMargin = topPos;

                            setLayoutParams(layoutParams);
                            if (actionListener != null) {
                                // onDrop is called after every single-finger move step, not only
                                // when the drag ends.
                                actionListener.onDrop(this);
                            }
                            lastX = currentX;
                            lastY = currentY;
                        } else if (pointerCount >= 2 && zoomEnabled) {
                            // The scale is the ratio of the current finger span to the last
                            // applied one. Changes within 1 px are ignored and lastSpan is kept.
                            float newSpan = getFingerSpacing(event);
                            float scale = newSpan / lastSpan;
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

                            if (newSpan > lastSpan + 1 || newSpan < lastSpan - 1) {
                                // Example: with width 200, a span growing from 100 to 120 gives
                                // scale 1.2 and width 240; dx is 20, so the left margin moves 20
                                // to the left and the centre stays put.
                                int newWidth = (int) (layoutParams.width * scale);
                                int newHeight = (int) (layoutParams.height * scale);
                                if (newWidth < minSize * 2) {//最小是这样
                                    newWidth = minSize * 2;
                                }
                                if (newHeight < minSize * 2) {//最小是这样
                                    newHeight = minSize * 2;
                                }
                                int lastW = layoutParams.width;
                                int lastH = layoutParams.height;
                                int dx = (newWidth - lastW) / 2;
                                int dy = (newHeight - lastH) / 2;
                                // A size over 2000 on either axis sets both to 2000. At that cap
                                // the margins are not moved, so the view grows from its top-left
                                // corner.
                                if (newWidth > 2000 || newHeight > 2000) {
                                    newWidth = 2000;
                                    newHeight = 2000;
                                }
                                layoutParams.width = newWidth;
                                layoutParams.height = newHeight;
                                if (newWidth != 2000) {
                                    layoutParams.leftMargin = getLeft() - dx;
                                    layoutParams.topMargin = getTop() - dy;
                                }
                                setLayoutParams(layoutParams);
                                lastSpan = newSpan;
                                actionListener.onZoom(this, newWidth);
                            }
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // A finger lifting during a pinch also runs the click check and stores the
                    // name flag as false.
                    checkClick(currentX, currentY);
                    removeCallbacks(longPressRunnable);
                    if (!TextUtils.isEmpty(keyName)) {
                        DefaultPrefs.getInstance().putBoolean(keyName, false);
                    }
                    pointerCount--;
                    break;
                case MotionEvent.ACTION_UP://单点抬起
                case MotionEvent.ACTION_CANCEL: //取消
                    checkClick(currentX, currentY);
                    removeCallbacks(longPressRunnable);
                    if (!TextUtils.isEmpty(keyName)) {
                        DefaultPrefs.getInstance().putBoolean(keyName, false);
                    }
                    if (moveEnabled) {
                        multiTouch = false;
                        pointerCount = 0;
                        removeCallbacks(longPressRunnable);
                        if (actionListener != null) {
                            actionListener.onUp(this);
                        }
                    }
                    // A quick tap is an up within 300 ms of the down with no drag. It fires
                    // onOneClick in addition to any onClickView from checkClick.
                    upTime = System.currentTimeMillis();
                    if (Math.abs(upTime - downTime) < 300 && !moved && actionListener != null) {
                        actionListener.onOneClick(this);
                    }
                    downTime = upTime;
                    moved = false;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    //检查点击事件
    private void checkClick(int currentX, int currentY) {
        // This check is stricter than the quick-tap rule: under 200 ms since the down, and under 5
        // px of movement on each axis.
        if ((System.currentTimeMillis() - downTime) < 200 && (Math.abs(startX - currentX) < 5 && Math.abs(startY - currentY) < 5)) {//期间 手指没有移动过5像素 算点击
            if (actionListener != null) {
                actionListener.onClickView(this);
            }
        }
    }

    public void setLimitMode(int limitMode) {
        this.limitMode = limitMode;
    }

    public void setZoomEnable(boolean zoomEnable) {
        this.zoomEnabled = zoomEnable;
    }

    //计算两点之间的距离
    private float getFingerSpacing(MotionEvent ev) {
        // Uses the first two pointer indices in view-local coordinates, so the event must carry at
        // least two pointers.
        float x = ev.getX(1) - ev.getX(0); //x轴的手指距离
        float y = ev.getY(1) - ev.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Resizes to a square and shifts the margins by half the change to keep the centre. For
     * example, going from 100 to 140 gives dx 20, so leftMargin drops by 20.
     */
    public void setViewSize(int size) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int dx = (size - layoutParams.width) / 2;
        int dy = (size - layoutParams.height) / 2;
        layoutParams.width = size;
        layoutParams.height = size;
        // From the margins, not getLeft(): a size set again before the next layout keeps the centre.
        layoutParams.leftMargin -= dx;
        layoutParams.topMargin -= dy;
        setLayoutParams(layoutParams);
    }

    public void setOnDropListener(OnDragActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status bar height dimension by name and returns 0 when the
        // resource id is not found.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    @Override
    public void onClick(View v) {

    }

    public interface OnDragActionListener {
        void onDown(View view);

        void onMove(View view);

        void onUp(View view);

        void onClickView(View view);

        void onDrop(View view);

        void onOneClick(View view);

        void onZoom(View view, int size);
    }
}
