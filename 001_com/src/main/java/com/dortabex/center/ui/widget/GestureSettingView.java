/*
 * Records a touch gesture, then lets the user drag its numbered points and edit their timing.
 * NewGestureView captures the touches and reports back through a listener. The start of a
 * recording moves to the recording state and arms a ten-minute timeout. Each reported point gets a
 * draggable marker whose drag offset is stored in the matching GestureHelper, after which the
 * gesture is replayed. The save button ends a recording, or opens GestureEdit once one is
 * finished. gestureProp and gestureHelpers are the caller's own objects, changed in place here and
 * handed back through GoBackListener.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.GestureHelper;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势录制与编辑界面
 */

public class GestureSettingView extends FrameLayout implements View.OnClickListener {
    //视图组件
    private InterceptFrameLayout interceptLayout; //显示首次编辑引导的拦截布局
    private FrameLayout indexLayout; //手势点拖动的父容器
    private DragLinearLayout dragLayout; //可拖动的布局
    private NewGestureView gestureView; //手势控件
    private RadioGroup radioGroup; //功能按钮组
    private GestureEdit gestureEdit; //手势编辑视图
    private ImageView foldIcon; //折叠按钮组的图标
    private TextView tipText; //顶部手势录制的提示
    private TextView toastText; //需清空后才能重新录制的提示

    private int recordState = 0; //当前录制状态，0初始 1录制中 2录制结束

    //功能按钮
    private RadioButton saveButton; //保存
    private RadioButton previewButton; //预览
    private RadioButton clearButton; //清空
    private RadioButton backButton; //返回

    //所有操作点图标
    private List<DragTextView> indexViews = new ArrayList<>();

    //数据
    private KeyMappingData.GestureProp gestureProp;
    /**
     * Read by position in addDragPoint. That method only checks that the list is not empty, so it
     * must already hold an entry for every point index reported. The same list is shared with
     * gestureView, GestureEdit and the back listener.
     */
    private List<GestureHelper> gestureHelpers;
    /**
     * Must be set before back is pressed, since goBack calls it without a null check.
     */
    private GoBackListener goBackListener;

    //补偿位置
    private int offsetY;
    /**
     * Subtracted from a point's coordinates when its marker is placed, and added back on release.
     * For example, with offsetX 40 and x 500, a marker dropped at left margin 480 stores a helper
     * offset of 480 + 40 - 500 = 20.
     */
    private int offsetX;

    /**
     * Starts false, so the button group starts visible; true means the group is hidden.
     */
    private boolean expanded; //按钮组是否折叠
    private boolean hideTip; //是否隐藏顶部手势录制提示

    /**
     * 录制十分钟自动保存、完成录制回调
     */
    private Runnable recordTimeout = new Runnable() {
        // This is the one place a recording ends. The ten-minute timer runs it, save calls it
        // directly, and preview posts it. The "编辑" text set here is what save compares against to
        // decide on the first-edit guide, so the two strings must match.
        @Override
        public void run() {
            recordState = 2;
            gestureView.setRecordState(recordState);
            saveButton.setText("编辑");
            Drawable drawable = getResources().getDrawable(R.drawable.btn_select1);
            drawable.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.px35), getResources().getDimensionPixelOffset(R.dimen.px35));
            saveButton.setCompoundDrawables(drawable, null, null, null);
            tipText.setText("录制完成，可拖动操作点调整位置和编辑执行时间");

            // Only markers that already exist are locked here; markers created later check
            // recordState in addDragPoint.
            setAllIntercept();
        }
    };

    /**
     * 隐藏“清空现有手势后才能重新录制”提示的定时任务
     */
    private Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            toastText.setVisibility(GONE);
        }
    };


    /**
     * The fields must be stored before initViews and setupViews run, because setupViews reads
     * gestureProp, gestureHelpers and hideTip.
     */
    public GestureSettingView(@NonNull Context context,
                              KeyMappingData.GestureProp prop,
                              List<GestureHelper> gestureHelpers,
                              boolean hideHint) {
        super(context);

        this.gestureProp = prop;
        this.gestureHelpers = gestureHelpers;
        this.hideTip = hideHint;

        initViews();

        setupViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.gesture_setting_layout, this);

        tipText = (TextView) findViewById(R.id.tv_tip);
        interceptLayout = (InterceptFrameLayout) findViewById(R.id.interceptFrameLayout);
        dragLayout = (DragLinearLayout) findViewById(R.id.drag_layout);
        indexLayout = (FrameLayout) findViewById(R.id.index_layout);
        gestureView = (NewGestureView) findViewById(R.id.gesture_view);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        toastText = (TextView) findViewById(R.id.toast_tip);

        foldIcon = (ImageView) ViewFinder.findViewAndSetClick(this, R.id.zhedie, this);
        saveButton = (RadioButton) ViewFinder.findViewAndSetClick(this, R.id.btn_save, this);
        previewButton = (RadioButton) ViewFinder.findViewAndSetClick(this, R.id.btn_preview, this);
        clearButton = (RadioButton) ViewFinder.findViewAndSetClick(this, R.id.btn_clear, this);
        backButton = (RadioButton) ViewFinder.findViewAndSetClick(this, R.id.btn_back, this);
    }

    /**
     * 初始化数据
     */
    private void setupViews() {

        // These offsets are used for every marker's position, both when placing it and when
        // reading it back.
        offsetX = getResources().getDimensionPixelOffset(R.dimen.px40);
        offsetY = getResources().getDimensionPixelOffset(R.dimen.px90);

        //初始化拖动布局位置
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelOffset(R.dimen.px120));
        // Places the floating button group just right of the middle of the long screen side. For
        // example, a long side of 1920 with px60 at 60 gives a left margin of 1020.
        params.setMargins(AppState.screenLongSide / 2 + getResources().getDimensionPixelOffset(R.dimen.px60),
                getResources().getDimensionPixelOffset(R.dimen.px60),
                0,
                0);
        dragLayout.setLayoutParams(params);

        //初始化功能按钮图标
        Drawable drawableSave = getResources().getDrawable(R.drawable.btn_select1);
        drawableSave.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.px35), getResources().getDimensionPixelOffset(R.dimen.px35));
        Drawable drawableClear = getResources().getDrawable(R.drawable.btn_select2);
        drawableClear.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.px35), getResources().getDimensionPixelOffset(R.dimen.px35));
        Drawable drawablePreview = getResources().getDrawable(R.drawable.btn_select4);
        drawablePreview.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.px35), getResources().getDimensionPixelOffset(R.dimen.px35));
        Drawable drawableBack = getResources().getDrawable(R.drawable.btn_select5);
        drawableBack.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.px35), getResources().getDimensionPixelOffset(R.dimen.px35));
        saveButton.setCompoundDrawables(drawableSave, null, null, null);
        previewButton.setCompoundDrawables(drawablePreview, null, null, null);
        clearButton.setCompoundDrawables(drawableClear, null, null, null);
        backButton.setCompoundDrawables(drawableBack, null, null, null);

        //初始化手势
        gestureView.setGestureData(gestureProp, gestureHelpers);
        // The bitmap is decoded only to learn the marker size; the width and height are captured
        // for the listener below.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.point_bg);
        final int width = bitmap.getWidth(), height = bitmap.getHeight();
        gestureView.setGestureListener(new NewGestureView.GestureListener() {
            @Override
            public void onRecordStart() {
                tipText.setText("录制中，点击「保存」确定，满10分钟自动保存");
                recordState = 1;
                gestureView.setRecordState(recordState);
                // Armed at each recording start, and cancelled by save, clearGestures and
                // onDetachedFromWindow.
                scheduleRecordTimeout();
            }

            @Override
            public void onPointAdded(int index, float x, float y) {
                GestureSettingView.this.addDragPoint(width, height, index, x, y);
            }

            @Override
            public void onRecordFinish() {
                // Each call restarts the 1.3-second hide timer, so repeated calls keep the toast
                // up. The text is set only while the toast is hidden.
                removeCallbacks(hideToastTask);
                if (toastText.getVisibility() == GONE) {
                    toastText.setText("清空现有手势后才能重新录制");
                    toastText.setVisibility(VISIBLE);
                }
                postDelayed(hideToastTask, 1300);
            }
        });

        // Existing data opens straight in the finished state and replays; otherwise recordState
        // stays 0 and the save button gets the initial icon.
        if (gestureProp.getGestureList().size() > 0) {
            //有录制好的手势
            recordState = 2;
            gestureView.setRecordState(recordState);
            tipText.setText("录制完成，可拖动操作点调整位置和编辑执行时间");
            gestureView.replay();

        } else {
            //初始状态
            saveButton.setText("保存");
            Drawable drawable_save = getResources().getDrawable(R.drawable.btn_select3);
            drawable_save.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.px35), getResources().getDimensionPixelOffset(R.dimen.px35));
            saveButton.setCompoundDrawables(drawable_save, null, null, null);
        }

        //按需隐藏顶部提示
        if (hideTip) {
            tipText.setVisibility(GONE);
        } else {
            tipText.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zhedie:
                toggleFold();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.btn_preview:
                preview();
                break;
            case R.id.btn_clear:
                clearGestures();
                break;
            case R.id.btn_back:
                goBack();
                break;
        }
    }

    /**
     * 折叠或展开按钮组
     */
    private void toggleFold() {
        // The icon turns 0→180 when the group hides and 180→0 when it shows; fillAfter keeps the
        // final angle after the animation.
        expanded = !expanded;
        if (expanded) {
            //折叠
            RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setFillAfter(true);
            foldIcon.startAnimation(rotateAnimation);
            radioGroup.setVisibility(GONE);
        } else {
            RotateAnimation rotateAnimation1 = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation1.setDuration(300);
            rotateAnimation1.setFillAfter(true);
            foldIcon.startAnimation(rotateAnimation1);
            radioGroup.setVisibility(VISIBLE);
        }
    }

    /**
     * 手势录制完成保存编辑
     */
    private void save() {
        //首次编辑时显示引导
        if (DefaultPrefs.getInstance().getBoolean("first_edit_gesture", true)
                && saveButton.getText().toString().equals("编辑")) {
            interceptLayout.setVisibility(VISIBLE);
            DefaultPrefs.getInstance().putBoolean("first_edit_gesture", false);
            List<Integer> integers = new ArrayList<>();
            integers.add(R.mipmap.first_gesture_edit);
            final GuideInjectView guideView = new GuideInjectView(getContext(), integers);
            guideView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
                @Override
                public void onItemClick() {
                    interceptLayout.removeView(guideView);
                    interceptLayout.setVisibility(GONE);
                    save();
                }
            });
            interceptLayout.addView(guideView);
            return;
        }
        switch (recordState) {
            //初始状态不做处理
            case 0:
                break;
            //录制完成后打开编辑组件
            case 2:
                openEditor();
                break;
            //录制中，则结束录制，保存操作点
            case 1:
                // The pending timer is removed before running the task directly, so it cannot
                // finish the recording a second time later.
                removeCallbacks(recordTimeout);
                recordTimeout.run();
                break;
        }
    }

    /**
     * 打开手势编辑组件
     */
    private void openEditor() {
        // Does nothing when there are no helpers. While the editor is open, the markers, button
        // group and gesture view are hidden. Close and confirm both restore them, clear the canvas
        // and replay.
        if (gestureHelpers.size() > 0) {
            gestureEdit = new GestureEdit(getContext(), gestureHelpers, gestureProp, hideTip);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            addView(gestureEdit, params);
            gestureEdit.setonGestureEditLister(new GestureEdit.GestureEditListener() {
                @Override
                public void onClose() {
                    //关闭
                    removeView(gestureEdit);
                    indexLayout.setVisibility(VISIBLE);
                    dragLayout.setVisibility(VISIBLE);
                    gestureView.setVisibility(VISIBLE);
                    gestureView.clearCanvas();
                    gestureView.replay();

                }

                @Override
                public void onConfirm() {
                    //确认编辑
                    removeView(gestureEdit);
                    indexLayout.setVisibility(VISIBLE);
                    dragLayout.setVisibility(VISIBLE);
                    gestureView.setVisibility(VISIBLE);
                    gestureView.clearCanvas();
                    gestureView.replay();
                }
            });
            indexLayout.setVisibility(GONE);
            dragLayout.setVisibility(GONE);
            gestureView.setVisibility(GONE);
        }
    }

    /**
     * 预览手势动画
     */
    private void preview() {
        // The existing markers are removed before playback.
        indexViews.clear();
        indexLayout.removeAllViews();

        if (gestureProp.getGestureList().size() > 0) {
            //有手势数据
            if (recordState != 2) {
                post(recordTimeout);
            }
            gestureView.startPlayback();
        }
    }

    /**
     * 删除录制的手势
     */
    private void clearGestures() {
        // Nothing has been recorded in state 0, so there is nothing to clear. Otherwise the timer,
        // data, helpers, markers and button label all return to their initial values.
        if (recordState == 0) return;
        removeCallbacks(recordTimeout);
        recordState = 0;
        gestureView.setRecordState(recordState);
        gestureProp.getGestureList().clear();
        gestureProp.setGestureDelay(0L);
        gestureHelpers.clear();
        gestureView.resetGestures(gestureProp, gestureHelpers);
        tipText.setText("触控屏幕，开始录制手势");
        saveButton.setText("保存");
        Drawable drawable_save = getResources().getDrawable(R.drawable.btn_select3);
        drawable_save.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.px35), getResources().getDimensionPixelOffset(R.dimen.px35));
        saveButton.setCompoundDrawables(drawable_save, null, null, null);
        indexViews.clear();
        indexLayout.removeAllViews();
    }

    private void goBack() {
        // The state is forced to finished before the data goes to the listener, even if a
        // recording is still in progress.
        recordState = 2;
        gestureView.setRecordState(recordState);
        goBackListener.onGoBack(gestureProp, gestureHelpers);
    }

    private void scheduleRecordTimeout() {
        // 10 * 60 * 1000 = 600000 ms, which is ten minutes.
        postDelayed(recordTimeout, 10 * 60 * 1000);
    }

    /**
     * 返回回调
     */
    public interface GoBackListener {
        void onGoBack(KeyMappingData.GestureProp prop, List<GestureHelper> gestureHelpers);
    }

    public void setGoBackListener(GoBackListener listener) {
        this.goBackListener = listener;
    }

    /**
     * 添加手势点图标
     *
     * @param width  图标宽度
     * @param height 图标高度
     * @param index  图标序号
     * @param x      手势点横坐标
     * @param y      手势点纵坐标
     */
    private void addDragPoint(final int width, final int height, final int index, final float x, final float y) {
        //已有图标则重新显示
        if (index < indexViews.size()) {
            indexViews.get(index).setVisibility(VISIBLE);
        } else if (gestureHelpers.size() > 0) {
            final DragTextView dragText = new DragTextView(getContext(), index);
            TextPaint textPaint = dragText.getPaint();

            dragText.setPadding(0, getResources().getDimensionPixelSize(R.dimen.px18), 0, 0);
            dragText.setGravity(Gravity.CENTER_HORIZONTAL);
            textPaint.setFakeBoldText(true);
            dragText.setTextColor(getResources().getColor(R.color.cl_while));
            dragText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px30));
            dragText.setBackgroundResource(R.mipmap.point_bg);
            dragText.setText((index + 1) + "");

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            final GestureHelper helper = gestureHelpers.get(index);
            // The marker is placed at the point plus the helper's saved drag offset, minus the
            // fixed offsets. For example, x 500, helper offset 20 and offsetX 40 give a left
            // margin of 480.
            params.leftMargin = (int) x + helper.getOffsetX() - offsetX;
            params.topMargin = (int) y + helper.getOffsetY() - offsetY;
            indexLayout.addView(dragText, params);
            indexViews.add(dragText);
            dragText.setDragListener(new DragTextView.DragListener() {
                @Override
                public void onPress() {
                    // While a marker is dragged, the gesture view is reset and all the other
                    // markers are hidden.
                    gestureView.resetGestures(gestureProp, gestureHelpers);
                    hideOthers(dragText);
                }

                @Override
                public void onRelease(int index, int margiinX, int marginY) {
                    showOthers(dragText);
                    // This reverses the margin formula, so the helper keeps only the drag offset
                    // relative to the recorded point, not the absolute position.
                    helper.setOffsetX(margiinX + offsetX - (int) x);
                    helper.setOffsetY(marginY + offsetY - (int) y);
                    gestureView.replay();
                }
            });
            // A marker created after recording has finished is locked at once, to match the
            // markers that setAllIntercept locked.
            if (recordState == 2) {
                dragText.setIntercept(true);
            }
        }
    }

    /**
     * 拖动操作点时，隐藏其余的操作点
     *
     * @param textView 被拖动的图标
     */
    private void hideOthers(DragTextView textView) {
        for (View view : indexViews) {
            if (view != textView) {
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * 拖动结束，显示其余图标
     *
     * @param textView 被拖动的图标
     */
    private void showOthers(DragTextView textView) {
        for (View view : indexViews) {
            if (view != textView) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 录制完毕、编辑时，图标拦截执行手势
     */
    private void setAllIntercept() {
        for (DragTextView view : indexViews) {
            view.setIntercept(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both pending tasks are removed so they cannot touch views after this view leaves the
        // window.
        removeCallbacks(recordTimeout);
        removeCallbacks(hideToastTask);

        super.onDetachedFromWindow();
    }
}
