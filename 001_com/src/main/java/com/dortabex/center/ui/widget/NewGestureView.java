/*
 * Records multi-touch gestures onto a full-screen offscreen bitmap and plays them back as
 * drawings. onTouchEvent turns each finger's down into a new KeyMappingData.NewGesture appended to
 * the shared GestureProp list, maps the pointer id to that gesture's index in pointerIndexMap, and
 * appends move and up points to it while drawing strokes on the bitmap that onDraw copies to the
 * screen. A mode read once at construction decides whether a gesture keeps every sampled point or
 * only a start point plus one updating end point, and startPlayback and replay pick the matching
 * drawing path. setGestureData and setGestureListener must be called before the first touch,
 * because onTouchEvent uses gestureProp, gestureHelpers and listener directly.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.dortabex.center.bean.GestureHelper;
import com.dortabex.center.bean.GesturePoint;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class NewGestureView extends View {

    /**
     * Red, round-capped, 8 px brush used for every recorded and replayed stroke.
     */
    public Paint paint;
    /**
     * Last drawn point per gesture index, used as the start of that gesture's next line segment;
     * filled on DOWN and, in step drawing, replaced on each MOVE.
     */
    private List<GesturePoint> points;
    /**
     * Wraps bitmap, so all drawing lands in the bitmap rather than on the canvas passed to onDraw.
     */
    public Canvas canvas;
    private Bitmap bitmap;
    /**
     * 0 means recording has not started, so the first down fires onRecordStart; 2 or more makes
     * every touch only fire onRecordFinish. Changed only through setRecordState.
     */
    private int recordState = 0;
    private KeyMappingData.GestureProp gestureProp;
    /**
     * Kept index-aligned with the gesture list: entry i holds the interval from the previous
     * gesture's first point to this gesture's down, and the draw offsets used in playback.
     */
    private List<GestureHelper> gestureHelpers;
    private int width;
    private int height;
    private GestureListener listener;
    /**
     * Pointer id to gesture index. Android reuses ids after a finger lifts, so a later down with
     * the same id overwrites the entry and points go to the newer gesture.
     */
    private SparseArray<Integer> pointerIndexMap;

    /**
     * Main-looper handler on which playback posts delayed draws; resetGestures drops all of them.
     */
    private Handler handler;
    private boolean useRealtimeMode;

    public NewGestureView(Context context) {
        this(context, null);
    }

    public NewGestureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        points = new ArrayList<>();
        pointerIndexMap = new SparseArray<>();
        handler = new Handler(Looper.getMainLooper());
        // Read once, so a later change of the device mode does not affect an existing view.
        useRealtimeMode = BluetoothDeviceUtils.isDirectionMode();
        initCanvas();
    }

    public void setGestureData(KeyMappingData.GestureProp gestureProp, List<GestureHelper> gestureHelpers) {
        this.gestureProp = gestureProp;
        this.gestureHelpers = gestureHelpers;
    }

    /**
     * 设置开始录制的状态
     *
     * @param recordState 状态码
     */
    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    /**
     * 初始化画布 , 该画布默认是全屏大小
     */
    private void initCanvas() {

        // 获取屏幕尺寸
        int[] params = SystemUtils.getScreenSize(false);
        // The bitmap and measured size are fixed to these screen dimensions for the life of the
        // view.
        this.width = params[0];
        this.height = params[1];

        // 初始化位图
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        canvas = new Canvas();
        canvas.setBitmap(bitmap);

        paint = new Paint(Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);  // 设置笔刷形状
        paint.setStrokeWidth(8); // 设置笔刷宽度

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Ignores the parent's measure specs and always reports the screen size read in
        // initCanvas.
        setMeasuredDimension(width, height);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Once recordState reaches 2, every touch event of any action only reports finish and is
        // consumed, so no more data is recorded.
        if (recordState >= 2) {
            listener.onRecordFinish();
            return true;
        }

        // getAction() keeps the pointer index in bits 8 and up, so a second finger's pointer-down
        // arrives as 5 + 1 × 256 = 261; hence the explicit code lists. Pointer indexes beyond
        // those listed match no case and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            // 带有指针索引 1 到 10 的 ACTION_POINTER_DOWN
            case 261:
            case 517:
            case 773:
            case 1029:
            case 1285:
            case 1541:
            case 1797:
            case 2053:
            case 2309:
            case 2565:
                // Fires on every down while recordState is still 0, since this method never
                // changes recordState.
                if (recordState == 0) {
                    listener.onRecordStart();
                }

                // Coordinates and id are read only for the pointer that triggered this action.
                final int index = event.getActionIndex();
                MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
                MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();
                event.getPointerCoords(index, pointerCoords);
                event.getPointerProperties(index, pointerProperties);

                final List<KeyMappingData.NewGesture> gestureList = gestureProp.getGestureList();
                KeyMappingData.NewGesture gesture = new KeyMappingData.NewGesture();
                List<GesturePoint> points = new ArrayList<>();
                gesture.setPosList(points);
                // The new gesture's index is the list size before appending, so successive downs
                // get 0, 1, 2 and so on.
                int pos = gestureList.size();
                pointerIndexMap.put(pointerProperties.id, pos);
                gestureList.add(gesture);
                GesturePoint point = new GesturePoint(pointerCoords.x, pointerCoords.y, MotionEvent.ACTION_DOWN, (int) event.getEventTime());
                points.add(point);
                GestureHelper helper;
                // Interval is measured from the previous gesture's first point: previous down at
                // 1000 ms and this one at 1300 ms gives 300; the first gesture gets 0.
                if (pos == 0) {
                    helper = new GestureHelper(
                            0L, 0, 0);
                } else {
                    helper = new GestureHelper((int) event.getEventTime() - gestureList.get(pos - 1).getPosList().get(0).getTime(),
                            0, 0);
                }

                // Inserted at pos so helpers stay aligned with gestures; this expects
                // gestureHelpers to hold exactly pos entries already.
                gestureHelpers.add(pos, helper);
                drawGesturePoint(point, pos, 0, 0);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            // 带有指针索引 1 到 10 的 ACTION_POINTER_UP
            case 262:
            case 518:
            case 774:
            case 1030:
            case 1286:
            case 1542:
            case 1798:
            case 2054:
            case 2310:
            case 2566:

                final int index2 = event.getActionIndex();
                MotionEvent.PointerProperties pointerProperties2 = new MotionEvent.PointerProperties();
                MotionEvent.PointerCoords pointerCoords2 = new MotionEvent.PointerCoords();

                event.getPointerProperties(index2, pointerProperties2);
                event.getPointerCoords(index2, pointerCoords2);

                // A lift whose pointer id was never mapped, or whose index lies outside the
                // current list, is ignored.
                final Integer position = pointerIndexMap.get(pointerProperties2.id);
                if (position == null) {
                    break;
                }
                final List<KeyMappingData.NewGesture> gestureList1 = gestureProp.getGestureList();
                if (position >= gestureList1.size()) {
                    break;
                }
                KeyMappingData.NewGesture gesture1 = gestureList1.get(position);
                GesturePoint point1 = new GesturePoint(pointerCoords2.x, pointerCoords2.y, MotionEvent.ACTION_UP, (int) event.getEventTime());
                // The UP point is stored with the lift coordinates, but drawGesturePoint draws
                // nothing for UP.
                gesture1.getPosList().add(point1);

                drawGesturePoint(point1, position, 0, 0);

                break;

            case MotionEvent.ACTION_MOVE:

                // A MOVE event carries every pointer still down, so each is resolved by id to its
                // own gesture.
                int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    final MotionEvent.PointerProperties pointerProperties3 = new MotionEvent.PointerProperties();
                    event.getPointerProperties(i, pointerProperties3);

                    Integer index1 = pointerIndexMap.get(pointerProperties3.id);
                    if (index1 == null) {
                        continue;
                    }
                    final List<KeyMappingData.NewGesture> gestureList2 = gestureProp.getGestureList();
                    if (index1 >= gestureList2.size()) {
                        continue;
                    }
                    KeyMappingData.NewGesture gesture2 = gestureList2.get(index1);
                    List<GesturePoint> points2 = gesture2.getPosList();

                    final MotionEvent.PointerCoords pointerCoords3 = new MotionEvent.PointerCoords();
                    event.getPointerCoords(i, pointerCoords3);

                    GesturePoint point2 = points2.get(points2.size() - 1);
                    // Samples identical to the last stored point are skipped, so a still finger
                    // adds no points and does not count toward the limits.
                    if (point2.getX() == pointerCoords3.x && point2.getY() == pointerCoords3.y) {
                        continue;
                    }

                    // Realtime mode keeps the down point plus at most one MOVE point: the first
                    // move appends it, later moves overwrite its coordinates but keep its first
                    // time, and the whole frame is redrawn as straight lines.
                    if (useRealtimeMode) {
                        GesturePoint movePoint = point2;
                        if (points2.size() == 1) {
                            movePoint = new GesturePoint(pointerCoords3.x, pointerCoords3.y, MotionEvent.ACTION_MOVE, (int) event.getEventTime());
                            points2.add(movePoint);
                        }
                        movePoint.setX(pointerCoords3.x);
                        movePoint.setY(pointerCoords3.y);
                        drawGestureFrame(movePoint, index1, 0, 0, true);
                        continue;
                    }
                    // Step mode stores at most 500 move points per gesture and 2000 in total;
                    // further moves are dropped, while the lift is still recorded.
                    if (gesture2.getCount() >= 500 || gestureProp.getGestureCount() >= 2000) {
                        continue;
                    }
                    final GesturePoint point3 = new GesturePoint(pointerCoords3.x, pointerCoords3.y, MotionEvent.ACTION_MOVE, (int) event.getEventTime());
                    points2.add(point3);
                    drawGesturePoint(point3, index1, 0, 0);

                    // Both counters grow only for stored points; resetGestures zeroes the total
                    // but not each gesture's count.
                    gesture2.setCount(gesture2.getCount() + 1);
                    gestureProp.setGestureCount(gestureProp.getGestureCount() + 1);
                }

        }


        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * 按下时绘制一个点，移动时从上一个点连接到当前点，抬起时不绘制
     *
     * @param point 当前手势的位置点
     * @param pos   手势的序号
     */
    private void drawGesturePoint(GesturePoint point, int pos, int offsetX, int offsetY) {
        // Lines are drawn incrementally from points[pos], so a DOWN must have filled that slot
        // first; each new MOVE point then becomes the start of the next segment.
        switch (point.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN 指定位置绘制一个点
                canvas.drawPoint(point.getX() + offsetX, point.getY() + offsetY, paint);
                invalidate();
                // add inserts and shifts later entries, which keeps indexes right only when DOWNs
                // arrive in ascending gesture order, as recording and playback supply them.
                points.add(pos, point);
                // The listener gets the stored coordinates, without the playback offset.
                listener.onPointAdded(pos, point.getX(), point.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                // ACTION_MOVE 从上一个点连接到当前点
                final GesturePoint p = points.get(pos);
                if (p != null) {
                    canvas.drawLine(p.getX() + offsetX, p.getY() + offsetY, point.getX() + offsetX, point.getY() + offsetY, paint);
                    invalidate();
                    points.set(pos, point);
                }
                break;
        }
    }

    /**
     * 将一帧的画面重画手势
     *
     * @param point       画点的位置
     * @param pos         手势的序号
     * @param isRealClear 是否为新的一帧
     */
    private void drawGestureFrame(GesturePoint point, int pos, int offsetX, int offsetY, boolean isRealClear) {
        // 清除画布，然后重新绘制所有的数据
        if (isRealClear) {
            // Redraws every gesture as one straight line from its first point: the gesture being
            // moved ends at the live point, the others at their last stored point; offsets are not
            // applied here.
            clearCanvas();
            final List<KeyMappingData.NewGesture> gestureList = gestureProp.getGestureList();
            for (int i = 0; i < gestureList.size(); i ++) {
                List<GesturePoint> pointList = gestureList.get(i).getPosList();
                if (pointList == null || pointList.size() <= 0) {
                    continue;
                }

                GesturePoint point1 = pointList.get(0);
                float x = point1.getX();
                float y = point1.getY();

                if (pos == i) {
                    canvas.drawLine(x, y, point.getX(), point.getY(), paint);
                } else {
                    point1 = pointList.get(pointList.size() - 1);
                    float xm = point1.getX();
                    float ym = point1.getY();
                    canvas.drawLine(x, y, xm, ym, paint);
                }
            }
            return ;
        }
        // Unlike drawGesturePoint, MOVE and UP here never replace the stored point, so every later
        // point connects back to the gesture's down point.
        switch (point.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN 指定位置绘制一个点
                canvas.drawPoint(point.getX() + offsetX, point.getY() + offsetY, paint);
                invalidate();
                points.add(pos, point);
                listener.onPointAdded(pos, point.getX(), point.getY());
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // ACTION_MOVE 从上一个点连接到当前点
                final GesturePoint p = points.get(pos);
                if (p != null) {
                    canvas.drawLine(p.getX() + offsetX, p.getY() + offsetY, point.getX() + offsetX, point.getY() + offsetY, paint);
                    invalidate();
                }
                break;
        }
    }

    /**
     * 重置手势数据
     */
    public void resetGestures(KeyMappingData.GestureProp gestureProp, List<GestureHelper> gestureHelpers) {
        // A null token removes every pending runnable, so a running playback stops before a new
        // one is scheduled.
        handler.removeCallbacksAndMessages(null);
        this.gestureProp = gestureProp;
        this.gestureProp.setGestureCount(0);
        this.gestureHelpers = gestureHelpers;
        clearCanvas();
    }

    /**
     * 清空画布
     */
    public void clearCanvas() {
        // CLEAR mode makes drawPaint set every bitmap pixel to transparent.
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        invalidate();
    }

    /**
     * 开始预览 , 显示手势播放的预览画面
     */
    public void startPlayback() {
        // The playback style follows the same mode that shaped the recorded data.
        if (useRealtimeMode) {
            playGesturesTimed();
            return;
        }
        playGesturesByStep();
    }

    /**
     * 开始播放手势
     */
    private void playGesturesByStep() {
        // 重置画布和数据
        resetGestures(gestureProp, gestureHelpers);

        final List<KeyMappingData.NewGesture> gestureList = gestureProp.getGestureList();
        int size = gestureList.size();
        if (size <= 0) {
            return;
        }

        // 手势播放 ...
        // 根据各手势之间的时间间隔计算每个手势的延迟
        final List<Long> offsets = new ArrayList<>();
        // Times are made relative to gesture 0's first point; the loop below needs gestureHelpers
        // and gestureList to have equal length.
        final long standardOffset = gestureList.get(0).getPosList().get(0).getTime();
        long offset = 0;
        offsets.add(0, 0L);
        for (int i = 1; i < gestureHelpers.size(); i++) {
            offset += gestureHelpers.get(i).getInterval();
            // offsets[i] equals the summed intervals up to gesture i minus its recorded start gap.
            // With starts at 1000 and 1300 ms and interval 300, offsets[1] is 0; if the interval
            // is edited to 500, offsets[1] becomes 200 and gesture 1 plays 200 ms later.
            offsets.add(i, offset - (gestureList.get(i).getPosList().get(0).getTime() - standardOffset));
        }

        int index = 0;
        boolean isExit;
        // Round-robin passes: pass k posts the k-th point of every gesture that has one, and the
        // loop ends after a pass posts nothing. Each post carries its own delay, so the pass order
        // only matters for equal delays.
        do {
            isExit = false;
            for (int i = 0; i < size; i++) {
                final KeyMappingData.NewGesture gesture = gestureList.get(i);

                //选择使用哪种数据
                List<GesturePoint> posList = null;
                // Type 2 gestures play posList2, while the timing base above still comes from
                // posList.
                if (gesture.getType() == 2) {
                    posList = gesture.getPosList2();
                } else {
                    posList = gesture.getPosList();
                }

                if (index >= posList.size()) {
                    continue;
                }
                isExit = true;
                final GesturePoint pos = posList.get(index);
                final GestureHelper helper = gestureHelpers.get(i);
                final int finalI = i;
                // Delay is the point's time minus its gesture's first time, plus the summed
                // intervals and gestureDelay: a point 50 ms into gesture 1 with intervals summing
                // to 300 runs at 350 ms plus gestureDelay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawGesturePoint(pos, finalI, helper.getOffsetX(), helper.getOffsetY());
                    }
                }, pos.getTime() - standardOffset + offsets.get(i) + gestureProp.getGestureDelay());
            }
            index++;
        } while (isExit);
    }

    /**
     * 根据时间戳直接绘制两个点
     */
    private void playGesturesTimed() {
        resetGestures(gestureProp, gestureHelpers);

        final List<KeyMappingData.NewGesture> gestureList = gestureProp.getGestureList();
        int size = gestureList.size();
        if (size <= 0) {
            return;
        }

        final List<Long> offsets = new ArrayList<>();
        final long standardOffset = gestureList.get(0).getPosList().get(0).getTime();
        long offset = 0;
        offsets.add(0, 0L);
        for (int i = 1; i < gestureHelpers.size(); i++) {
            offset += gestureHelpers.get(i).getInterval();
            offsets.add(i, offset - (gestureList.get(i).getPosList().get(0).getTime() - standardOffset));
        }

        // Posts two draws per gesture, the down point at its start and the chosen end point at its
        // own time; non-clearing drawGestureFrame renders a dot, then a straight line from the dot
        // to the end point. gestureDelay is not added here.
        for (int i = 0; i < gestureList.size(); i ++) {
            final KeyMappingData.NewGesture gesture = gestureList.get(i);
            final GestureHelper helper = gestureHelpers.get(i);
            final int index = i;
            List<GesturePoint> points = gesture.getPosList();

            if (!(points.size() > 0)) {
                continue;
            }

            final GesturePoint point = points.get(0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawGestureFrame(point, index, helper.getOffsetX(), helper.getOffsetY()  , false);
                }
            }, point.getTime() - standardOffset + offsets.get(i));

            if (!(points.size() > 1)) {
                continue;
            }
            GesturePoint point1 = points.get(points.size() - 1);
            // With more than two points, a last UP at exactly (0, 0) is passed over and the point
            // before it is used as the line end.
            if (points.size() > 2) {
                if (point1.getAction() == MotionEvent.ACTION_UP && point1.getX() == 0 && point1.getY() == 0) {
                    point1 = points.get(points.size() - 2);
                }
            }
            final GesturePoint point2 = point1;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawGestureFrame(point2, index, helper.getOffsetX(), helper.getOffsetY() , false);
                }
            }, point1.getTime() - standardOffset + offsets.get(i));
        }
    }

    /**
     * 重新绘制刚刚录制的手势
     */
    public void replay() {
        if (useRealtimeMode) {
            replayDirect();
            return;
        }
        replayStepwise();
    }

    /**
     * 重新显示
     */
    private void replayStepwise() {
        // Draws in the same round-robin order as step playback, but synchronously in one call,
        // without timing, reset or clearing.
        final List<KeyMappingData.NewGesture> gestureList = gestureProp.getGestureList();
        int size = gestureList.size();
        if (size <= 0) {
            return;
        }

        int index = 0;
        boolean isExit;
        do {
            isExit = false;
            for (int i = 0; i < size; i++) {
                final KeyMappingData.NewGesture gesture = gestureList.get(i);

                //选择使用哪种数据
                List<GesturePoint> posList = null;
                if (gesture.getType() == 2) {
                    posList = gesture.getPosList2();
                } else {
                    posList = gesture.getPosList();
                }

                if (index >= posList.size()) {
                    continue;
                }
                isExit = true;
                final GesturePoint pos = posList.get(index);
                final GestureHelper helper = gestureHelpers.get(i);
                drawGesturePoint(pos, i, helper.getOffsetX(), helper.getOffsetY());
            }
            index++;
        } while (isExit);
    }

    /**
     * 根据当前数据直接绘制点
     */
    private void replayDirect() {
        // Draws the same dot-then-line pair per gesture as playGesturesTimed, all at once.
        final List<KeyMappingData.NewGesture> gestureList = gestureProp.getGestureList();
        for (int i = 0; i < gestureList.size(); i ++) {
            final KeyMappingData.NewGesture gesture = gestureList.get(i);
            final GestureHelper helper = gestureHelpers.get(i);
            List<GesturePoint> points = gesture.getPosList();

            if (!(points.size() > 0)) {
                continue;
            }

            final GesturePoint point = points.get(0);
            drawGestureFrame(point, i, helper.getOffsetX(), helper.getOffsetY()  , false);


            if (!(points.size() > 1)) {
                continue;
            }

            GesturePoint point1 = points.get(points.size() - 1);
            if (points.size() > 2) {
                if (point1.getAction() == MotionEvent.ACTION_UP && point1.getX() == 0 && point1.getY() == 0) {
                    point1 = points.get(points.size() - 2);
                }
            }
            final GesturePoint point2 = point1;

            drawGestureFrame(point2, i, helper.getOffsetX(), helper.getOffsetY() , false);

        }

    }

    public void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * onPointAdded reports the gesture index and stored coordinates each time a DOWN point is
     * drawn, during both recording and playback.
     */
    public interface GestureListener {
        void onRecordStart();
        void onPointAdded(int pos, float x, float y);
        void onRecordFinish();
    }

}
