/*
 * Draws a movable, resizable crop box over an image and copies the boxed region out as a Bitmap.
 * The box lives in cropRect, in this view's pixel coordinates; onDraw paints it, onTouchEvent
 * hit-tests single-finger touches against it, and resizeCrop or a plain offset changes it before
 * clampToBounds pushes it back inside the screen width and the view height. Touches with two or
 * more pointers, and single-finger touches for one second after them, go to View's default
 * handling instead. captureCrop reads the same rectangle from an ImageView's drawing cache, so
 * that ImageView must share this view's origin and pixel size.
 */
package com.dortabex.center.btImgUpd.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class CropView extends View {
    private Paint borderPaint, handlePaint, gridPaint;
    private Rect cropRect;
    private int lastX, lastY;
    /**
     * Half-width of the square hit zone around each corner: a corner counts when the touch is less
     * than 120 px from it on both axes, giving a zone 239 px wide.
     */
    private int handleRadius = 120;
    /**
     * Width divided by height; the initial size and every resize keep this ratio, while moves
     * leave the size alone.
     */
    private float aspectRatio = 4f / 3f; // 默认宽高比
    /**
     * Used as the right-hand limit for moving and resizing, while the bottom limit is the view's
     * own height.
     */
    private int screenWidth;   // 记录屏幕宽度
    private boolean gridVisible = true;  // 控制是否绘制网格
    private final String tag = "CropView";
    private float scale = 0f;
    /**
     * Time of the last event with more than one pointer, or 0 when none is recent.
     */
    private long multiTouchTime = 0;
    public CropView(Context context) {
        super(context);
        initPaints(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        // 初始化裁剪区域
        int initialWidth = screenWidth * 4 / 5;
        int initialHeight = (int) (initialWidth / aspectRatio);
        int initialLeft = (screenWidth - initialWidth) / 2;
        int initialTop = (displayMetrics.heightPixels - initialHeight) / 2;
        cropRect = new Rect(initialLeft, initialTop, initialLeft + initialWidth, initialTop + initialHeight);
        // 白色边框
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        // 白色拖拽点
        handlePaint = new Paint();
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);

        // 网格线
        gridPaint = new Paint();
        // Half-transparent white, so the grid stays lighter than the border.
        gridPaint.setColor(0x80FFFFFF);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Border, corners, then grid, so the grid lines are painted over the border.
        canvas.drawRect(cropRect, borderPaint);  // 绘制裁剪框

        drawHandles(canvas); // 绘制四个L型拖拽点

        if (gridVisible) {
            drawGrid(canvas); // 绘制网格线
        }
    }

    private void drawHandles(Canvas canvas) {
        // With the border's stroke width of 2, the corner marks are 40 px long and 6.4 px thick,
        // set just outside the border line.
        float strokeSize = borderPaint.getStrokeWidth() * 8;  // 透明边框线宽
        float whiteLineLength = strokeSize * 2.5f;           // 白色线条长度
        float whiteLineWidth = strokeSize / 2.5f;            // 白色线条宽度

        // 左上角L形拖拽点
        canvas.drawRect(cropRect.left - whiteLineWidth, cropRect.top - whiteLineWidth, cropRect.left, cropRect.top + whiteLineLength, handlePaint);
        canvas.drawRect(cropRect.left, cropRect.top - whiteLineWidth, cropRect.left + whiteLineLength, cropRect.top, handlePaint);

        // 右上角L形拖拽点
        canvas.drawRect(cropRect.right, cropRect.top - whiteLineWidth, cropRect.right + whiteLineWidth, cropRect.top + whiteLineLength, handlePaint);
        canvas.drawRect(cropRect.right - whiteLineLength, cropRect.top - whiteLineWidth, cropRect.right, cropRect.top, handlePaint);

        // 左下角L形拖拽点
        canvas.drawRect(cropRect.left - whiteLineWidth, cropRect.bottom - whiteLineLength, cropRect.left, cropRect.bottom + whiteLineWidth, handlePaint);
        canvas.drawRect(cropRect.left, cropRect.bottom, cropRect.left + whiteLineLength, cropRect.bottom + whiteLineWidth, handlePaint);

        // 右下角L形拖拽点
        canvas.drawRect(cropRect.right, cropRect.bottom - whiteLineLength, cropRect.right + whiteLineWidth, cropRect.bottom + whiteLineWidth, handlePaint);
        canvas.drawRect(cropRect.right - whiteLineLength, cropRect.bottom, cropRect.right, cropRect.bottom + whiteLineWidth, handlePaint);
    }


    private void drawGrid(Canvas canvas) {
        float gridWidth = cropRect.width() / 3f;
        float gridHeight = cropRect.height() / 3f;

        // 绘制横向网格线
        canvas.drawLine(cropRect.left, cropRect.top + gridHeight, cropRect.right, cropRect.top + gridHeight, gridPaint);
        canvas.drawLine(cropRect.left, cropRect.top + 2 * gridHeight, cropRect.right, cropRect.top + 2 * gridHeight, gridPaint);

        // 绘制纵向网格线
        canvas.drawLine(cropRect.left + gridWidth, cropRect.top, cropRect.left + gridWidth, cropRect.bottom, gridPaint);
        canvas.drawLine(cropRect.left + 2 * gridWidth, cropRect.top, cropRect.left + 2 * gridWidth, cropRect.bottom, gridPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int pointerCount = event.getPointerCount();
        int x = (int) event.getX();
        int y = (int) event.getY();



        // Any event with several pointers is handed to View and its time noted, so a two-finger
        // gesture never moves or resizes the box.
        if ( pointerCount > 1 ) {
            multiTouchTime = System.currentTimeMillis();
            return super.onTouchEvent(event);
        }
        // For one second after the last multi-pointer event, single-finger events are passed on
        // too; for example, the finger still down after a two-finger gesture can't jerk the box
        // when the other lifts.
        if ( multiTouchTime > 0 && ( System.currentTimeMillis() - multiTouchTime) < 1000){
            return super.onTouchEvent(event);
        }
        multiTouchTime = 0;

        // Returning true on ACTION_DOWN inside the box or a corner zone is what makes this view
        // receive the following moves; touches elsewhere get View's default result.
        if ( isTouchingCrop(x, y) ) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    lastY = y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int dx = x - lastX;
                    int dy = y - lastY;

                    // 如果在裁剪区域内拖动，允许整体移动
                    if (isTouchingCrop(x, y)) {
                        gridVisible = true;
                        // 判断四个角点的拖拽
                        if(isNearPoint(x, y, cropRect.left, cropRect.top)) {
                            // 左上角
                            resizeCrop(dx, dy, -1, -1);
                        } else if (isNearPoint(x, y, cropRect.right, cropRect.top)) {
                            // 右上角
                            resizeCrop(dx, dy, 1, -1);
                        } else if (isNearPoint(x, y, cropRect.left, cropRect.bottom)) {
                            // 左下角
                            resizeCrop(dx, dy, -1, 1);
                        } else if (isNearPoint(x, y, cropRect.right, cropRect.bottom)) {
                            // 右下角
                            resizeCrop(dx, dy, 1, 1);
                        } else  {
                            // 允许整体移动
                            cropRect.offset(dx, dy);
                            clampToBounds();
                        }

                    }
                    invalidate();   // 刷新图像
                    // Updated after each move so the next delta is measured from this event, not
                    // from the first touch.
                    lastX = x;
                    lastY = y;
                    break;
            }
            return true;

        }
        return super.onTouchEvent(event);
    }
    // 判断是否触摸到裁剪框或拖拽点
    private boolean isTouchingCrop(int x, int y) {
        return cropRect.contains(x, y) ||
                isNearPoint(x, y, cropRect.left, cropRect.top) ||    // 左上角
                isNearPoint(x, y, cropRect.right, cropRect.top) ||   // 右上角
                isNearPoint(x, y, cropRect.left, cropRect.bottom) || // 左下角
                isNearPoint(x, y, cropRect.right, cropRect.bottom);   // 右下角
    }


    // 判断是否在拖拽点附近
    private boolean isNearPoint(int x, int y, int px, int py) {
        // A square test with strict bounds, not a circle.
        return Math.abs(x - px) < handleRadius && Math.abs(y - py) < handleRadius;
    }

    // 调整裁剪框大小
    private void resizeCrop(int dx, int dy, int xSign, int ySign) {
        // 根据拖拽方向调整裁剪框，保持宽高比
        int widthDelta = xSign * dx;
        // xSign and ySign are +1 for the right or bottom edge and -1 for the left or top edge, so
        // dragging outward grows the box. Height movement is scaled by the ratio to compare with
        // width movement, and the larger one drives the new width. Example at bottom-right with dx
        // 30 and dy 10: widthDelta 30 beats heightDelta 13, so 864 x 648 becomes 894 x 670.
        int heightDelta = (int) (ySign * dy * aspectRatio);
        if (Math.abs(heightDelta) > Math.abs(widthDelta)) {
            widthDelta = heightDelta;
        }
        int newWidth = cropRect.width() + widthDelta;
        int newHeight = (int) (newWidth / aspectRatio);

        // 限制最大宽度
        newWidth = Math.max(Math.min(newWidth, screenWidth), (int) Math.ceil(aspectRatio));
        newHeight = (int) (newWidth / aspectRatio);

        // 重新计算新的裁剪框
        if (xSign > 0) {
            cropRect.right = cropRect.left + newWidth;
        } else {
            cropRect.left = cropRect.right - newWidth;
        }
        if (ySign > 0) {
            cropRect.bottom = cropRect.top + newHeight;
        } else {
            cropRect.top = cropRect.bottom - newHeight;
        }

        clampToBounds();
    }

    // 防止裁剪框超出边界
    private void clampToBounds() {
        // Shifts the box without resizing it; example: a right edge at 1100 on a 1080 px screen
        // moves the whole box 20 px left.
        if (cropRect.left < 0) {
            cropRect.offset(-cropRect.left, 0);
        }
        if (cropRect.top < 0) {
            cropRect.offset(0, -cropRect.top);
        }
        if (cropRect.right > screenWidth) {
            cropRect.offset(screenWidth - cropRect.right, 0);
        }
        if (cropRect.bottom > getHeight()) {
            cropRect.offset(0, getHeight() - cropRect.bottom);
        }
    }

    // 截取图像部分，不压缩
    public Bitmap captureCrop(ImageView imageView) {
        // cropRect's coordinates are used directly as pixel offsets into the ImageView's drawing
        // cache; Bitmap.createBitmap throws IllegalArgumentException if the box reaches past the
        // cached bitmap.
        imageView.buildDrawingCache();
        Bitmap bitmap = imageView.getDrawingCache();
        int width = cropRect.width();
        int height = cropRect.height();
        Log.i("CopyView","width=" + width + " height=" + height);
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, width, height);
    }
}
