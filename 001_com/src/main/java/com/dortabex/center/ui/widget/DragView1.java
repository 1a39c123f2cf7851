/*
 * A draggable, pinch-resizable key icon that sits inside a parent laid out with margins. It
 * inflates one of two icon layouts depending on keyType. Raw touch coordinates become
 * leftMargin/topMargin updates, and with two pointers and zoom enabled they become width/height
 * changes. Each gesture stage is reported through DragViewOnDropListener, and a delayed runnable
 * calls performLongClick unless the finger moves, a second pointer lands or the finger lifts
 * first. A per-keyName boolean in SettingsStore skips the long-press timer while it is true and is
 * set to false on release; setters toggle the triangle, copy, out and index-badge overlays.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.common.prefs.SettingsStore;
import com.dortabex.center.ui.inject.InjectManager;

public class DragView1 extends FrameLayout implements View.OnClickListener {
    /**
     * Which inflated view this points at depends on keyType, chosen in initView.
     */
    private ImageView dragView;
    private RelativeLayout relativeLayout;
    private ImageView triangleView;
    /**
     * Stored before initView reads it; 1009 and 1015 select the second icon view and hide the
     * relative layout.
     */
    private int keyType;
    /**
     * Created lazily by setKeyIndex on the first non-empty index, so it stays null until then.
     */
    private TextView indexBadge;

    /**
     * Adds a hidden iconSize square image pinned bottom-right. It is called only for key types
     * other than 1009/1015, so triangleView stays null for those. iconSize must already be set,
     * which initView does first.
     */
    public void addTriangleView() {
        triangleView = new ImageView(getContext());
        triangleView.setVisibility(GONE);
        triangleView.setImageResource(R.mipmap.triangle_down);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addView(triangleView, params);
    }

    /**
     * Showing or hiding the copy marker always hides the triangle; the null checks cover the key
     * types that never create the triangle.
     */
    public void setCopyViewVisible(boolean visible) {
        if (copyImageView != null)
            copyImageView.setVisibility(visible ? VISIBLE : GONE);
        if (triangleView != null)
            triangleView.setVisibility(GONE);
    }

    /**
     * Hides with GONE, so the marker takes no space, whereas setOutView hides with INVISIBLE and
     * keeps its space.
     */
    public void setOutViewVisibility(boolean visible) {
        outView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOutViewImg(int img) {
        outView.setBackgroundResource(img);
    }

    private String keyName;

    public void setOutView(boolean isShow) {
        if (outView != null) {
            outView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The name must be non-null because contains is called on it. Any name containing "copy" turns
     * the copy marker on, and the same name is the SettingsStore key read on touch down and
     * cleared on release.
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
     * Becomes true once a single-pointer move passes 20 px from the down point. It is reset on
     * ACTION_UP and blocks the double-tap callback for that release.
     */
    private boolean isDragging;
    /**
     * Screen position at ACTION_DOWN, the reference for the drag, long-press and tap distance
     * thresholds.
     */
    private int downRawX;
    private int downRawY;
    /**
     * Screen position at the previous processed move; each move shifts the view by the difference
     * from it.
     */
    private int lastRawX;
    private int lastRawY;
    private int moveRawX;
    private int moveRawY;
    /**
     * Pointers currently down, counted on DOWN, POINTER_DOWN and POINTER_UP; ACTION_UP resets it
     * to 0 only when isMove is true.
     */
    private int pointerCount = 0;
    private DragViewOnDropListener dropListener;
    /**
     * The pinch floor is minSize * 2 on each side.
     */
    private int minSize;
    /**
     * Set when a second pointer lands and cleared only on ACTION_UP with isMove true, so
     * single-finger dragging stays off until every finger lifts.
     */
    private boolean isMultiTouch;
    /**
     * Pointer distance at the last applied zoom step; the next step scales by the current distance
     * divided by this.
     */
    private float zoomDistance;
    // 1: stay inside the parent, 2: may reach half of the width outside the parent
    private int limitMode = 1;
    private int touchStartX;
    private int touchStartY;
    /**
     * downTime is this press's time, and upTime is the previous release, used by the double-tap
     * test.
     */
    private long downTime;
    private long upTime;
    /**
     * When false, moves and pinches are ignored and ACTION_UP skips onDrop and the pointer reset.
     */
    private boolean isMove = true;
    /**
     * Pixel size of the px40 dimension, used for the triangle and the full-size badge.
     */
    private int iconSize;
    private TextView nameView;
    private ImageView outView;
    private ImageView copyImageView;

    public void setDragViewBitmap(Bitmap texture) {
        dragView.setImageBitmap(texture);
    }

    /**
     * keyType has to be assigned before initView, which reads it to pick the icon view.
     */
    public DragView1(Context context, int keyType) {
        super(context);
        this.keyType = keyType;
        initView();
    }

    private void initView() {
        minSize = InjectManager.getInstance().getMinKeySize();
        iconSize = (int) getContext().getResources().getDimension(R.dimen.px40);

        minSize = InjectManager.getInstance().getMinKeySize();
        // Inflates with this as root, so the layout's views become children of this frame and
        // findViewById can see them.
        LayoutInflater.from(getContext()).inflate(R.layout.key_itemss_handle1, this);
        iconSize = (int) getContext().getResources().getDimension(R.dimen.px40);
        relativeLayout = (RelativeLayout) findViewById(R.id.lp);
        outView = (ImageView) findViewById(R.id.outView);
        outView.setVisibility(View.GONE);
        nameView = (TextView) findViewById(R.id.tv_name);

        nameView.setVisibility(View.GONE);
        copyImageView = (ImageView) findViewById(R.id.copy_imgview);
        copyImageView.setVisibility(GONE);
        // Types 1009 and 1015 show dragView2 and hide the relative layout; every other type uses
        // dragView and gets the corner triangle.
        if (keyType == 1009 || keyType == 1015) {
            dragView = (ImageView) findViewById(R.id.dragView2);
            dragView.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.GONE);
        } else {
            dragView = (ImageView) findViewById(R.id.dragView);
            addTriangleView();
        }
    }

    public ImageView getDragView() {
        return dragView;
    }


    public void setIsMove(boolean isMove) {
        this.isMove = isMove;
    }

    /**
     * Candidate left/top margins computed on each drag move, before clamping.
     */
    private int posX, posY;

    /**
     * Posted 800 ms after ACTION_DOWN. It is cancelled by a move beyond 25 px, by drag start, by
     * an extra pointer and by release.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            performLongClick();
        }
    };

    /**
     * Uses raw screen coordinates so the view's own movement between events does not distort the
     * deltas.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Gestures are handled only while the active adapter view takes touches (no popup open). Otherwise
            // the event is still consumed, because this method always returns true, so nothing
            // behind the view receives it.
            if (AppConfig.useKeyAdapterView ? (KeyAdapterView.enableFlag) : KeyTemptateAdapterView.canInteract) {
                // getRawX/getRawY report the pointer at index 0, so every case below tracks the
                // first finger.
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        lastRawX = rawX;
                        lastRawY = rawY;
                        downRawX = rawX;
                        downRawY = rawY;
                        touchStartX = rawX;
                        touchStartY = rawY;
                        pointerCount = 1;
                        if (dropListener != null) {
                            dropListener.onDragDown(this);
                        }
                        // The stored value defaults to true, so a press on a key whose flag was
                        // never cleared skips the long-press timer. ACTION_UP then stores false,
                        // so later presses schedule it.
                        boolean isShowBubble = false;
                        if (!TextUtils.isEmpty(keyName)) {
                            isShowBubble = SettingsStore.getInstance().getBoolean(keyName, true);
                        }
                        if (isShowBubble) return true;
                        postDelayed(longPressRunnable, 800);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveRawX = rawX;
                        moveRawY = rawY;
                        // More than 25 px on either axis from the down point cancels a pending
                        // long press, even when isMove is false.
                        if (Math.abs(downRawX - rawX) > 25
                                || Math.abs(downRawY - rawY) > 25) {
                            removeCallbacks(longPressRunnable);
                        }
                        if (!isMove) break;
                        // Dragging needs exactly one pointer and no pointer added since
                        // ACTION_DOWN; once a second finger has landed the view stays put until
                        // all fingers lift.
                        if (pointerCount == 1 && !isMultiTouch) {
                            // Offsets are relative to the previous move, not the down point. The
                            // margins update even before isDragging turns true, so moves under 20
                            // px still shift the view.
                            int offsetX = rawX - lastRawX;
                            int offsetY = rawY - lastRawY;
                            if (!isDragging) {
                                // Drag start is declared at 20 px, below the 25 px long-press
                                // cancel, and it also cancels the long press itself.
                                if (Math.abs(downRawX - rawX) > 20
                                        || Math.abs(downRawY - rawY) > 20) {
                                    isDragging = true;
                                    if (dropListener != null) {
                                        dropListener.onDragStart(this);
                                    }
                                    removeCallbacks(longPressRunnable);
                                }
                            }
                            posX = getLeft() + offsetX;
                            posY = getTop() + offsetY;
                            int right = getRight() + offsetX;
                            int bottom = getBottom() + offsetY;

                            // Keeps the view fully inside the parent. Example: parent 1000 wide,
                            // view 200 wide at left 850, offset +10 gives right 1060 > 1000, so
                            // posX becomes 800. right is recomputed only after the left clamp, for
                            // the right-edge check.
                            if (limitMode == 1) {
                                if (posX < 0) {
                                    posX = 0;
                                    right = posX + getWidth();
                                }
                                if (right > ((View) getParent()).getWidth()) {
                                    posX = ((View) getParent()).getWidth()
                                            - getWidth();
                                }
                                if (posY < 0) {
                                    posY = 0;
                                    bottom = posY + getHeight();
                                }
                                if (bottom > ((View) getParent()).getHeight()) {
                                    posY = ((View) getParent()).getHeight()
                                            - getHeight();
                                }
                            } else if (limitMode == 2) {
                                // Lets up to half the view's width leave each side. Example: width
                                // 200, parent 1000 gives a posX range of -100 to 900. The vertical
                                // bounds also use half the width, not half the height.
                                if (posX < -getWidth() / 2) {
                                    posX = -getWidth() / 2;
                                }
                                if (right > ((View) getParent()).getWidth()
                                        + getWidth() / 2) {
                                    posX = ((View) getParent()).getWidth()
                                            + getWidth() / 2 - getWidth();
                                }
                                if (posY < -getWidth() / 2) {
                                    posY = -getWidth() / 2;
                                    bottom = posY + getHeight();
                                }
                                if (bottom > ((View) getParent()).getHeight()
                                        + getWidth() / 2) {
                                    posY = ((View) getParent()).getHeight()
                                            + getWidth() / 2 - getHeight();
                                }
                            }

                            // Position is stored as margins, so the parent's params must be
                            // MarginLayoutParams; a failed cast is caught by the outer catch.
                            MarginLayoutParams margin = (MarginLayoutParams) getLayoutParams();
                            margin.leftMargin = posX;
                            margin.topMargin = posY;
                            setLayoutParams(margin);
                            if (dropListener != null) {
                                dropListener.onDragMove(this);
                            }
                            // The finger position becomes the base for the next delta even when
                            // the margins were clamped.
                            lastRawX = (int) event.getRawX();
                            lastRawY = (int) event.getRawY();
                        } else if (pointerCount >= 2 && zoomEnable) {
                            float dis = calcPointerDistance(event);
                            float ratio = dis / zoomDistance;
                            MarginLayoutParams margin = (MarginLayoutParams) getLayoutParams();
                            // Changes within 1 px of the last distance are ignored, and
                            // zoomDistance advances only when a step is applied.
                            if (dis > zoomDistance + 1 || dis < zoomDistance - 1) {
                                // Example: width 300, distance going from 100 to 110 gives ratio
                                // 1.1 and width 330. offsetX is then 15, so leftMargin moves 15
                                // left and the view grows around its center.
                                int currentWidth = (int) (margin.width * ratio);
                                int currentHeight = (int) (margin.height * ratio);
                                if (currentWidth < minSize * 2) {
                                    currentWidth = minSize * 2;
                                }
                                if (currentHeight < minSize * 2) {
                                    currentHeight = minSize * 2;
                                }
                                // Offsets come from the uncapped size. The margins move only when
                                // the final width is not 2000, so a capped view keeps its current
                                // top-left.
                                int offsetX = (currentWidth - margin.width) / 2;
                                int offsetY = (currentHeight - margin.height) / 2;
                                // If either side passes 2000, both become 2000, so a non-square
                                // view turns square at the cap.
                                if (currentWidth > 2000 || currentHeight > 2000) {
                                    currentWidth = 2000;
                                    currentHeight = 2000;
                                }
                                margin.width = currentWidth;
                                margin.height = currentHeight;
                                if (currentWidth != 2000) {
                                    margin.leftMargin = getLeft() - offsetX;
                                    margin.topMargin = getTop() - offsetY;
                                }
                                setLayoutParams(margin);
                                zoomDistance = dis;
                                dropListener.onZoom(this, currentWidth);
                            }
                            lastRawX = (int) event.getRawX();
                            lastRawY = (int) event.getRawY();
                        }
                        break;
                    // handleTap must run before downTime is overwritten below, and the double-tap
                    // test must run before upTime is updated.
                    case MotionEvent.ACTION_UP:
                        removeCallbacks(longPressRunnable);
                        handleTap(rawX, rawY);
                        if (!TextUtils.isEmpty(keyName)) {
                            SettingsStore.getInstance().putBoolean(keyName, false);
                        }
                        if (isMove) {
                            isMultiTouch = false;
                            pointerCount = 0;
                            removeCallbacks(longPressRunnable);
                            if (dropListener != null) {
                                dropListener.onDrop(this, rawX, rawY);
                            }
                        }
                        //双击
                        if (Math.abs(downTime - upTime) < 300 && !isDragging) {
                            // Fires when the gap from the previous release (upTime) to this press
                            // (downTime) is under 300 ms and no drag happened. Example: release at
                            // 1000 ms and next press at 1200 ms gives 200, which fires. The same
                            // release can also report a single tap.
                            if (dropListener != null) dropListener.onDoubleTap(DragView1.this);
                        }
                        // This release time is the reference for the next press's double-tap
                        // check.
                        upTime = System.currentTimeMillis();
                        downTime = upTime;
                        isDragging = false;
                        break;
                    // A lifting secondary pointer runs the same tap check and clears the
                    // SettingsStore flag, but isMultiTouch stays set.
                    case MotionEvent.ACTION_POINTER_UP:
                        handleTap(rawX, rawY);
                        removeCallbacks(longPressRunnable);
                        if (!TextUtils.isEmpty(keyName)) {
                            SettingsStore.getInstance().putBoolean(keyName, false);
                        }
                        pointerCount--;
                        break;
                    // Resetting zoomDistance to the current two-pointer distance makes the first
                    // pinch step start at ratio 1.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        isMultiTouch = true;
                        removeCallbacks(longPressRunnable);
                        pointerCount++;
                        zoomDistance = calcPointerDistance(event);
                        break;

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A tap is a release within 200 ms of the press and under 5 px from the down point on both
     * axes. Example: press at (100,100), release 120 ms later at (103,98) qualifies.
     */
    private void handleTap(int rawX, int rawY) {
        if (System.currentTimeMillis() - downTime < 200 && Math.abs(downRawX - rawX) < 5 && Math.abs(downRawY - rawY) < 5) {
            if (dropListener != null) {
                dropListener.onSingleTap(DragView1.this);
            }
        }
    }

    /**
     * Values other than 1 and 2 match neither branch in onTouchEvent, so dragging is not clamped
     * at all.
     */
    public void setLimitMode(int mode) {
        this.limitMode = mode;
    }

    /**
     * Off by default; pinch resizing runs only after setZoomEnable(true).
     */
    private boolean zoomEnable;

    public void setZoomEnable(boolean enable) {

        this.zoomEnable = enable;
    }


    /**
     * Euclidean distance between pointer indices 0 and 1 in view coordinates. The event must hold
     * at least two pointers, as getX(1) requires.
     */
    private float calcPointerDistance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void setOnDropListener(DragViewOnDropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each callback gets this view. onDrop receives the raw screen coordinates of the first
     * pointer at release.
     */
    public interface DragViewOnDropListener {
        //点击单击
        void onSingleTap(View v);

        //点击双击
        void onDoubleTap(View v);

        //按下操作
        void onDragDown(View v);

        //开始拖动
        void onDragStart(View v);

        //拖动过程中调用
        void onDragMove(View v);

        //滑动结束
        void onDrop(View v, int x, int y);

        //缩放
        void onZoom(View v, int size);

    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when no such
     * resource id exists.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Runs when the 500 ms fade-out ends, to set the badge GONE; setKeyIndex cancels it when a new
     * index arrives in time.
     */
    private final Runnable hideBadgeRunnable = new Runnable() {
        @Override
        public void run() {
            indexBadge.setVisibility(View.GONE);
        }
    };

    /**
     * A non-empty index creates the badge on first use, compact or full size per AppConfig, and
     * fades it in. An empty or null index fades it out and hides it 500 ms later.
     */
    public void setKeyIndex(String index) {
        if (!TextUtils.isEmpty(index)) {
            if (indexBadge == null) {
                if (AppConfig.isCompactLayout) {
                    addSmallIndexBadge();
                } else {
                    addIndexBadge();
                }
            }
            // Cancelling a pending hide keeps the badge from disappearing when a new index arrives
            // during a fade-out.
            indexBadge.removeCallbacks(hideBadgeRunnable);
            // Fades in when not visible or still fading out, so repeated calls just update the text.
            if (indexBadge.getVisibility() != View.VISIBLE || indexBadge.getAlpha() < 1.0f) {
                indexBadge.clearAnimation();
                indexBadge.setVisibility(View.VISIBLE);
                ViewCompat.animate(indexBadge)
                        .alpha(1.0f)
                        .withLayer()
                        .setListener(null)
                        .setDuration(500)
                        .start();
            }
            indexBadge.setText(index);
        } else {
            // Runs only for an existing badge that is not GONE; the posted hide matches the 500 ms
            // alpha animation, so the view goes GONE as the fade ends.
            if (indexBadge != null && indexBadge.getVisibility() != View.GONE) {
                indexBadge.clearAnimation();
                indexBadge.removeCallbacks(hideBadgeRunnable);
                indexBadge.postDelayed(hideBadgeRunnable, 500);
                ViewCompat.animate(indexBadge)
                        .alpha(0.0f)
                        .withLayer()
                        .setListener(null)
                        .setDuration(500)
                        .start();
            }
        }

    }

    /**
     * Full-size badge: iconSize square at the bottom-right, the same corner as the triangle, so it
     * covers it.
     */
    private void addIndexBadge() {
        indexBadge = new TextView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(indexBadge, params);
        indexBadge.setBackgroundResource(R.drawable.bg_circle_reds_30);
        indexBadge.setTextColor(Color.WHITE);
        indexBadge.setTextSize(10f);
        indexBadge.getPaint().setFakeBoldText(true);
        indexBadge.setGravity(Gravity.CENTER);
    }

    /**
     * Compact badge: fixed 20x20 pixels with a 2 px top margin and 7sp text, instead of iconSize.
     */
    private void addSmallIndexBadge() {
        indexBadge = new TextView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(20, 20);
        params.topMargin = 2;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(indexBadge, params);
        indexBadge.setBackgroundResource(R.drawable.bg_circle_reds_30);
        indexBadge.setTextColor(Color.WHITE);
        indexBadge.setTextSize(7f);
        indexBadge.getPaint().setFakeBoldText(true);
        indexBadge.setGravity(Gravity.CENTER);
    }
}
