/*
 * Draws a single draggable key widget that can also be resized with two fingers, and reports each
 * touch stage to a DropListener. init inflates one of two layouts, depending on debug mode, and
 * uses the key type to choose which image view serves as the key face. onTouchEvent moves or
 * resizes the view by rewriting its MarginLayoutParams, and it posts a delayed long press. Setters
 * show or hide the label, an index badge, a copy marker and a corner triangle. The key code kept
 * in the view tag survives an instance-state save and restore.
 */
package com.dortabex.center.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.utils.BitmapUtils;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.StringHelper;

public class KeyBoardDragView extends FrameLayout implements View.OnClickListener {

    /**
     * Key type passed to the constructor; the values 9010 and 9008 select the alternate face view
     * and skip the triangle overlay.
     */
    private int keyType;

    public KeyBoardDragView(Context context, int isSkill) {
        super(context);
        // keyType has to be assigned before init runs, because init branches on it.
        keyType = isSkill;
        init();
    }

    private DropListener mOnDropListener;
    /**
     * Scale percent from InjectGameManager, read once in init; a pinch zoom never shrinks the view
     * below twice this value.
     */
    private int minSize;
    TextView nameView;
    ImageView dragView;
    ImageView triangleView;

    private void init() {
        minSize = InjectGameManager.getInstance().getScalePercent();
        if (AppState.isDebugMode){
            LayoutInflater.from(getContext()).inflate(R.layout.key_itemss_pc, this);
        }else {
            LayoutInflater.from(getContext()).inflate(R.layout.key_itemss, this);
        }
        // Side length of the index badge created lazily in createIndexView.
        indexSize= (int) getContext().getResources().getDimension(R.dimen.px40);
        outView = (ImageView) findViewById(R.id.outView);
        rootLayout = (RelativeLayout) findViewById(R.id.lp);
        outView.setVisibility(View.GONE);
        nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setVisibility(View.GONE);
        copyView = (ImageView) findViewById(R.id.copy_imgview);
        copyView.setVisibility(View.GONE);
        // For types 9010 and 9008, dragView2 becomes the face and rootLayout is hidden, and no
        // triangleView is created. setCopyVisible and setTriangleImage guard against that null.
        // For 9008 the face is sized to px100; for 9010 it is sized to px80.
        if(keyType == 9010||keyType ==9008){
            dragView = (ImageView) findViewById(R.id.dragView2);
            dragView.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragView
                    .getLayoutParams();
            if (keyType == 9008){
                params.width=getDimenPx(R.dimen.px100);
                params.height=getDimenPx(R.dimen.px100);
            }else {
                params.width=getDimenPx(R.dimen.px80);
                params.height=getDimenPx(R.dimen.px80);
            }
            dragView.setLayoutParams(params);
            rootLayout.setVisibility(GONE);
        }else {
            dragView = (ImageView) findViewById(R.id.dragView);
            addTriangleView();
        }

    }

    /**
     * Adds the triangle as the last child, so it is drawn over the inflated layout in the
     * bottom-right corner. It starts hidden until setTriangleImage shows it.
     */
    public void addTriangleView(){
        triangleView = new ImageView(getContext());
        triangleView.setVisibility(GONE);
        triangleView.setImageResource(R.mipmap.triangle);
        LayoutParams params;
        if (AppState.isDebugMode){
            params = new LayoutParams(20,20);
        }else {
            params = new LayoutParams(getDimenPx(R.dimen.px40), getDimenPx(R.dimen.px40));
        }
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addView(triangleView, params);
    }

    /**
     * Showing or hiding the copy marker also hides the triangle, so the two never share the corner
     * after this call.
     */
    public void setCopyVisible(boolean vis) {
        if (copyView != null) {
            copyView.setVisibility(vis ? VISIBLE : GONE);
        }
        if (triangleView != null) {
            triangleView.setVisibility(GONE);
        }
    }
    public void setTriangleImage(boolean vis, int res) {
        if (triangleView != null) {
            triangleView.setImageResource(res);
            triangleView.setVisibility(vis ? VISIBLE : GONE);
        }
    }

    /**
     * outView is set in init for every key type, so no null check is needed here, unlike in the
     * two setters above.
     */
    public void setOutViewVisibility(boolean vis) {
    outView.setVisibility(vis ? VISIBLE : GONE);
}
    private int getDimenPx(int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }

    private TextView indexView;
    private int indexSize;
    private Runnable hideIndexTask;

    /**
     * A non-empty index shows a round red badge and fades it in over 500 ms if it is hidden or
     * partly faded. An empty or null index fades the badge out and sets it to GONE after 500 ms. A
     * new index removes any pending hide task first, so a badge being hidden can be brought back
     * while it fades.
     */
    public void setKeyIndex(String index) {
        if (!TextUtils.isEmpty(index)) {
            if (indexView == null) {
                createIndexView();
            }
            indexView.removeCallbacks(hideIndexTask);
            if (indexView.getVisibility() != View.VISIBLE || indexView.getAlpha() < 1) {
                indexView.clearAnimation();
                indexView.setVisibility(View.VISIBLE);
                ViewCompat.animate(indexView).alpha(1).withLayer().setListener(null).setDuration(500).start();
            }
            indexView.setText(index);
        } else {
            if (indexView != null && indexView.getVisibility() != View.GONE) {
                indexView.clearAnimation();
                // The fade-out and the delayed GONE both last 500 ms, so the view is removed from
                // layout only once it is fully transparent.
                indexView.postDelayed(hideIndexTask = new Runnable() {
                    @Override
                    public void run() {
                        indexView.setVisibility(View.GONE);
                    }
                }, 500);
                ViewCompat.animate(indexView).alpha(0).withLayer().setListener(null).setDuration(500).start();
            }
        }
    }

    public void setKeyLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            nameView.setVisibility(View.VISIBLE);
            // For "L_Win", when BluetoothDeviceUtils.isE1Family() is false, the face shows the
            // keyboard_win bitmap instead and no text is set, though nameView has already been
            // made visible.
            if (label.equals("L_Win")&&!BluetoothDeviceUtils.isE1Family()){
                dragView.setImageBitmap(BitmapUtils.getBitmap(R.mipmap.keyboard_win));
            }else {
                nameView.setText(StringHelper.mapKeyLabel(label));
                // Text size depends on raw label length, not on the mapped text. For example,
                // "Shift" (5 chars) gets px6, "Tab" gets px8 and "A" gets px12. Debug mode uses
                // fixed values of 5, 6 and 8.
                if (label.length() > 4) {
                    if (AppState.isDebugMode){
                        nameView.setTextSize(5);
                    }else {
                        nameView.setTextSize(getDimenPx(R.dimen.px6));
                    }
                } else if (label.length() == 3 || label.length() == 4) {
                    if (AppState.isDebugMode){
                        nameView.setTextSize(6);
                    }else {
                        nameView.setTextSize(getDimenPx(R.dimen.px8));
                    }
                } else if (label.length() <= 2) {
                    if (AppState.isDebugMode){
                        nameView.setTextSize(8);
                        nameView.setPadding(0,0,0,3);
                    }else {
                        nameView.setTextSize(getDimenPx(R.dimen.px12));
                    }
                    // The characters ".", "," and "'" get extra bottom padding on top of the
                    // short-label size. In debug mode this replaces the padding of 3 set just
                    // above.
                    if (".".equals(label)||",".equals(label)){
                        if (AppState.isDebugMode){
                            nameView.setPadding(0,0,0,13);
                        }else {
                            nameView.setPadding(0,0,0,getDimenPx(R.dimen.px20));
                        }
                    }else if ("'".equals(label)){
                        if (AppState.isDebugMode){
                            nameView.setPadding(0,0,0,13);
                        }else {
                            nameView.setPadding(0,0,0,getDimenPx(R.dimen.px20));
                        }
                    }
                }
            }
        }
    }

    /**
     * Called once, on the first non-empty setKeyIndex. The badge is added as a child anchored
     * bottom-right with square sides of indexSize.
     */
    private void createIndexView() {
        indexView = new TextView(getContext());
        LayoutParams params = new LayoutParams(indexSize, indexSize);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addView(indexView, params);
        indexView.setBackgroundResource(R.drawable.bg_circle_reds_30);
        indexView.setTextColor(Color.WHITE);
        indexView.setTextSize(10);
        indexView.getPaint().setFakeBoldText(true);
        indexView.setGravity(Gravity.CENTER);
    }

    public void setDragViewBitmap(Bitmap bmp) {
        dragView.setImageBitmap(bmp);
    }

    public ImageView getDragView() {
        return dragView;
    }

    private boolean moveEnable = true;
    private int downX;
    private int downY;
    private int rawX;
    private int rawY;
    private int viewLeft;
    private int viewTop;
    private int downRawX;
    private int downRawY;
    private boolean moved;
    private boolean zoomEnable;
    private ImageView copyView;
    private ImageView outView;
    private RelativeLayout rootLayout;
    /**
     * When false, ACTION_MOVE is ignored completely and ACTION_UP skips the onUp callback and the
     * reset of the touch counters.
     */
    public void setIsMove(boolean isMove) {
        moveEnable = isMove;
    }

    private String keyName;

    /**
     * Any name containing "copy" shows the copy marker. The name also serves as the preferences
     * key that controls the long press in onTouchEvent. keyName must not be null here.
     */
    public void setKeyName(String keyName) {
        this.keyName = keyName;
        if (keyName.contains("copy")) {
            setCopyVisible(true);
        }
    }

    public String getKeyName() {
        return keyName;
    }

    private long downTime, upTime;

    /**
     * Posted 800 ms after ACTION_DOWN and removed by any up, second finger or movement. If it
     * runs, it fires performLongClick, and any exception it throws is swallowed.
     */
    private Runnable recyleTimeTask = new Runnable() {
        @Override
        public void run() {
            try{
                performLongClick();
            }catch (Exception e){

            }
        }
    };
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While canShowPopup is false, every event is still consumed by returning true, but
        // nothing happens.
        if (KeyboardTemptateAdapterView.canShowPopup) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    downRawX = x;
                    downRawY = y;
                    // downX/downY stay fixed for the whole gesture and measure the total travel.
                    // downRawX/downRawY are updated on every move, so each drag step applies only
                    // the delta since the previous event.
                    downX = x;
                    downY = y;
                    pressRawX = x;
                    pressRawY = y;
                    pointerCount = 1;
                    if (mOnDropListener != null) {
                        mOnDropListener.onDown(this);
                    }
                    // The long press is armed only if the key has no name or its preference flag
                    // is false. The flag defaults to true and is written as false on every up, so
                    // a named key gets no long press on its first touch but does on later ones.
                    if(!TextUtils.isEmpty(keyName)){
                        if(!DefaultPrefs.getInstance().getBoolean(keyName,true)){
                            postDelayed(recyleTimeTask, 800);
                        }

                    }else {
                        postDelayed(recyleTimeTask, 800);
                    }

                    break;
                //多点触摸
                case MotionEvent.ACTION_POINTER_DOWN:
                    removeCallbacks(recyleTimeTask);
                    // Once a second finger lands, multiTouch stays true until ACTION_UP. This
                    // keeps single-finger dragging off even after the count falls back to 1.
                    multiTouch = true;
                    pointerCount++;
                    lastDistance = getFingerSpacing(event);
                    break;
                //多点松开
                case MotionEvent.ACTION_POINTER_UP:
                    removeCallbacks(recyleTimeTask);
                    // A secondary finger lifting runs the same quick-tap check and the same
                    // preference write as a full release.
                    handleTap(x, y);
                    if(!TextUtils.isEmpty(keyName)) {
                        DefaultPrefs.getInstance().putBoolean(keyName,false);

                    }
                    pointerCount--;
                    break;
                case MotionEvent.ACTION_UP:
                    removeCallbacks(recyleTimeTask);
                    handleTap(x, y);
                    if(!TextUtils.isEmpty(keyName)) {
                        DefaultPrefs.getInstance().putBoolean(keyName,false);
                    }
                    // onUp and the reset of the pointer state happen only when moving is enabled;
                    // onTap below is checked either way.
                    if (moveEnable) {
                        multiTouch = false;
                        pointerCount = 0;
                        removeCallbacks(recyleTimeTask);
                        if (mOnDropListener != null) {
                            mOnDropListener.onUp(this);
                        }
                    }

                    upTime = System.currentTimeMillis();
                    // onTap fires for any press shorter than 300 ms, however far the finger moved.
                    // handleTap adds a 5 px movement limit and a 200 ms limit, so a quick tap
                    // produces both onQuickTap and onTap.
                    if (Math.abs(upTime - downTime) < 300) {
                        if (mOnDropListener != null) {
                            mOnDropListener.onTap(this, x, y);
                        }
                    }
                    downTime = upTime;
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Travel of more than 25 px from the down point cancels the long press, even
                    // when moving is disabled.
                    if (Math.abs(downX - x) > 25 || Math.abs(downY - y) > 25) {
                        removeCallbacks(recyleTimeTask);
                    }
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();

                    if (moveEnable) {
                        if (pointerCount == 1 && !multiTouch) {
                            int offX = x - downRawX;
                            int offY = y - downRawY;
                            // onMove fires once per gesture, when the total travel first goes past
                            // 40 px; moved is cleared on ACTION_UP.
                            if (!moved && (Math.abs(downX - x) > 40 || Math.abs(downY - y) > 40)) {
                                moved = true;
                                removeCallbacks(recyleTimeTask);
                                if (mOnDropListener != null) {
                                    mOnDropListener.onMove(this);
                                }
                            }
                            // When dragging, a change of more than 2 px since the previous event
                            // also cancels the long press, so in practice it survives only an
                            // almost still finger.
                            if (Math.abs(downRawX - x) > 2 || Math.abs(downRawY - y) > 2) {
                                removeCallbacks(recyleTimeTask);
                            }
                            // The new position is the current layout position plus this step's
                            // delta; right and bottom are used only for the edge checks.
                            viewLeft = getLeft() + offX;
                            viewTop = getTop() + offY;
                            int right = getRight() + offX;
                            int bottom = getBottom() + offY;
                            // 1: keep inside the parent, 2: allow half of the view outside
                            if (limitMode == 1) {
                                // Mode 1 example: with a parent width of 1000, a view width of 100
                                // and viewLeft at 950, right becomes 1050, which is greater than
                                // 1000, so viewLeft is clamped to 900.
                                if (viewLeft < 0) {
                                    viewLeft = 0;
                                    right = viewLeft + getWidth();
                                }
                                if (right > ((View) getParent()).getWidth()) {
                                    viewLeft = ((View) getParent()).getWidth() - getWidth();
                                }
                                if (viewTop < 0) {
                                    viewTop = 0;
                                    bottom = viewTop + getHeight();
                                }
                                if (bottom > ((View) getParent()).getHeight()) {
                                    viewTop = ((View) getParent()).getHeight() - getHeight();
                                }
                            } else if (limitMode == 2) {
                                // Mode 2 lets the view hang past each edge by half its width. For
                                // example, with a width of 100, left and top can go as low as -50,
                                // and the right edge can reach the parent width + 50.
                                if (viewLeft < -getWidth() / 2) {
                                    viewLeft = -getWidth() / 2;
                                }
                                if (right > ((View) getParent()).getWidth() + getWidth() / 2) {
                                    viewLeft = ((View) getParent()).getWidth() + getWidth() / 2 - getWidth();
                                }
                                if (viewTop < -getWidth() / 2) {
                                    viewTop = -getWidth() / 2;
                                    bottom = viewTop + getHeight();
                                }
                                if (bottom > ((View) getParent()).getHeight() + getWidth() / 2) {
                                    viewTop = ((View) getParent()).getHeight() + getWidth() / 2 - getHeight();
                                }
                            }
                            // The parent has to supply MarginLayoutParams. Otherwise this cast
                            // throws, and the position is applied only through the margins.
                            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                            params.leftMargin = viewLeft;
                            params.topMargin = viewTop;
                            setLayoutParams(params);
                            if (mOnDropListener != null) {
                                mOnDropListener.onDrop(this);
                            }
                            downRawX = (int) event.getRawX();
                            downRawY = (int) event.getRawY();
                        } else if (pointerCount >= 2 && zoomEnable) {
                            float currentDistance = getFingerSpacing(event);
                            // Example: width 200, lastDistance 100 and currentDistance 110 give a
                            // scale of 1.1 and w = 220, so dx = 10 and leftMargin = getLeft() -
                            // 10, which keeps the view centered. Changes of 1 px or less in finger
                            // spacing are ignored.
                            float scale = currentDistance / lastDistance;
                            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                            if (currentDistance > (lastDistance + 1) || currentDistance < (lastDistance - 1)) {
                                int w = (int) (params.width * scale);
                                int h = (int) (params.height * scale);
                                // Each side is clamped to at least minSize * 2. dx and dy are
                                // computed before the 1000 cap, so a capped resize leaves the
                                // margins unchanged instead of recentering.
                                w = w < minSize * 2 ? minSize * 2 : w;
                                h = h < minSize * 2 ? minSize * 2 : h;

                                int dx = (w - params.width) / 2;
                                int dy = (h - params.height) / 2;

                                if (w > 1000 || h > 1000) {
                                    w = 1000;
                                    h = 1000;
                                }
                                params.width = w;
                                params.height = h;
                                if (w != 1000) {
                                    params.leftMargin = getLeft() - dx;
                                    params.topMargin = getTop() - dy;
                                }
                                setLayoutParams(params);
                                // lastDistance is updated only when a resize is applied, so small
                                // movements add up until they pass the 1 px threshold.
                                lastDistance = currentDistance;
                                mOnDropListener.onZoom(this, w);
                            }
                            downRawX = (int) event.getRawX();
                            downRawY = (int) event.getRawY();
                        }
                    }
                    break;
            }
        }
        return true;
    }

    private int pressRawX;
    private int pressRawY;

    /**
     * A quick tap means under 200 ms since ACTION_DOWN and under 5 px of travel on both axes.
     */
    private void handleTap(int x, int y) {
        if (System.currentTimeMillis() - downTime < 200
                && Math.abs(downX - x) < 5 && Math.abs(downY - y) < 5) {
            if (mOnDropListener != null) {
                mOnDropListener.onQuickTap(this, x, y);
            }
        }
    }

    private float lastDistance;
    private boolean multiTouch;
    private int pointerCount = 0;

    /**
     * Either 1 or 2, as described in onTouchEvent; any other value turns off edge clamping
     * completely.
     */
    private int limitMode = 1;

    public void setLimitMode(int mode) {
        limitMode = mode;
    }

    public void setZoomEnable(boolean enable) {
        zoomEnable = enable;
    }

    /**
     * Straight-line distance between pointer indices 0 and 1. It reads index 1, so it must be
     * called only with at least two pointers down.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void setOnDropListener(DropListener mOnDropListener) {
        this.mOnDropListener = mOnDropListener;
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns 0 if the resource id is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Resizes to a square around the current center. For example, going from 100 to 140 gives dx =
     * 20, so the left and top margins move back by 20. Like dragging, it requires
     * MarginLayoutParams.
     */
    public void setSize(int size) {
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        int dx = (size - params.width) / 2;
        int dy = (size - params.height) / 2;
        params.width = size;
        params.height = size;
        params.leftMargin = getLeft() - dx;
        params.topMargin = getTop() - dy;

        setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Callbacks in touch order: onDown, then onMove once per drag, onDrop on every drag step,
     * onZoom on every applied resize, and on release onQuickTap, onUp and onTap.
     */
    public static interface DropListener {
        void onDown(View v);

        void onUp(View v);

        void onZoom(View v, int size);

        void onDrop(View v);

        void onMove(View v);

        void onTap(View v, float x, float y);

        void onQuickTap(View v, float x, float y);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instance", super.onSaveInstanceState());
        bundle.putInt("KEYCODE", (int) getTag());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable parcelable = bundle.getParcelable("instance");
            super.onRestoreInstanceState(parcelable);
            // The tag is restored as an Integer read from the bundle, which matches the cast on
            // save.
            setTag(bundle.getInt("KEYCODE"));
        } else {
            // Any state that is not a Bundle passes straight to the superclass, and the tag is
            // left untouched.
            super.onRestoreInstanceState(state);
        }
    }
}
