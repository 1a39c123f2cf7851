/*
 * Floating editor for the timing of a gesture's points. Each gesture gets one
 * GestureSinglePotionView row: row 0 shows gestureProp's delay and later rows show each gesture's
 * interval. Tapping a row's time opens the edit layout, where a 0..5000 seek bar with -/+ steps
 * sets the value. The input text instead opens a separate WindowManager window that accepts up to
 * 600000. Confirm writes the value back according to selectedIndex and rebuilds the rows. Tapping
 * a row's index overlays a GestureFunView. FloatWindowManager focus is switched on for editing and
 * off again on close or confirm.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.GestureHelper;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.RomUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

public class GestureEdit extends FrameLayout implements View.OnClickListener {
    private LinearLayout potionLayout;
    private TextView preTimeText;
    private BubbleSeekBar timeSeekBar;
    private GestureEditListener listener;
    private TextView minView;
    private TextView addView;
    private RelativeLayout preTimeLayout;
    private RelativeLayout editTimeLayout;
    private View btnContainer;
    private Button closeButton;
    private Button confirmButton;
    private GestureFunView funView;
    private Button editAllButton;
    private EditText editText;
    private TextView inputText;
    private InputTimeView inputTimeView;
    private WindowManager windowManager;
    /**
     * Target of the next time confirm: -1 means none, -2 means every gesture plus the delay, 0
     * means gestureProp's delay, and n > 0 means gesture n's interval.
     */
    private int selectedIndex = -1;
    private List<GestureHelper> gestures;
    private KeyMappingData.GestureProp gestureProp;
    private boolean readOnly;
    /**
     * False when a special device is connected or the editor is read-only. It is passed to each
     * row built by createPotionViews.
     */
    private boolean inputEnabled;
    /**
     * The value confirmed in the input window, or -1 when the seek bar value applies.
     */
    private long typedTime = -1;

    public GestureEdit(Context context, List<GestureHelper> gestures, KeyMappingData.GestureProp gestureProp, boolean readOnly) {
        this(context, (AttributeSet) null, gestures, gestureProp, readOnly);
    }

    public GestureEdit(Context context, AttributeSet attrs, List<GestureHelper> gestures, KeyMappingData.GestureProp gestureProp, boolean readOnly) {
        this(context, attrs, 0, gestures, gestureProp, readOnly);
    }

    public GestureEdit(Context context, AttributeSet attrs, int defStyleAttr, List<GestureHelper> gestures, KeyMappingData.GestureProp gestureProp, boolean readOnly) {
        super(context, attrs, defStyleAttr);
        this.gestures = gestures;
        this.gestureProp = gestureProp;
        this.readOnly = readOnly;
        this.inflateLayout();
        this.createPotionViews();
    }

    /**
     * Called from the constructor before createPotionViews, because rows are added to potionLayout
     * and read inputEnabled, both set here. The string "window" is Context.WINDOW_SERVICE.
     */
    protected void inflateLayout() {
        this.windowManager = (WindowManager) this.getContext().getSystemService("window");
        LayoutInflater.from(this.getContext()).inflate(R.layout.gesture_edit_view, this);
        this.bindViews();
        inputEnabled = !BluetoothDeviceUtils.isSpecialDeviceConnected() && !readOnly;
    }

    /**
     * Builds nothing when gestures is null or empty. Row 0 takes gestureProp.getGestureDelay()
     * rather than its own interval, which matches the confirm branch for selectedIndex 0.
     */
    private void createPotionViews() {
        if (this.gestures != null && !this.gestures.isEmpty()) {
            for (int i = 0; i < this.gestures.size(); ++i) {
                GestureSinglePotionView singlePotionView = new GestureSinglePotionView(this.getContext(), i, i == 0 ? this.gestureProp.getGestureDelay() : this.gestures.get(i).getInterval(), inputEnabled);
                singlePotionView.setOnGestureSingleEditLister(new GestureSinglePotionView.EditListener() {
                    @Override
                    public void onTimeClick(long preTime, int index) {
                        // selectedIndex is recorded before the edit layout opens, so confirm knows
                        // which value to write.
                        GestureEdit.this.selectedIndex = index;
                        GestureEdit.this.showTimeEdit(preTime);
                        // For single-row edits the EditText is hidden, and typing goes through the
                        // input text and its separate window.
                        GestureEdit.this.editText.setVisibility(GONE);
                        GestureEdit.this.preTimeText.setVisibility(VISIBLE);
                        GestureEdit.this.inputText.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onIndexClick(int index) {
                        GestureEdit.this.showFunView(index);
                    }
                });
                this.potionLayout.addView(singlePotionView);
            }
        }
    }

    private void bindViews() {
        this.preTimeText = (TextView) this.findViewById(R.id.pre_time);
        this.timeSeekBar = (BubbleSeekBar) this.findViewById(R.id.time_seekbar);
        this.minView = (TextView) this.findViewById(R.id.tv_min);
        this.addView = (TextView) this.findViewById(R.id.tv_add);
        this.preTimeLayout = (RelativeLayout) this.findViewById(R.id.pre_time_layout);
        this.editTimeLayout = (RelativeLayout) this.findViewById(R.id.edit_time_layout);
        this.potionLayout = (LinearLayout) this.findViewById(R.id.potion_layout);
        this.btnContainer = this.findViewById(R.id.include_btn);
        this.closeButton = (Button) this.findViewById(R.id.btn_close);
        this.confirmButton = (Button) this.findViewById(R.id.dialog_ok);
        this.editAllButton = (Button) this.findViewById(R.id.btn_edit_all);
        // The drawable needs explicit bounds because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, uses them as given; here the size is px35 square.
        Drawable img = this.getResources().getDrawable(R.drawable.btn_select1);
        img.setBounds(0, 0, this.getResources().getDimensionPixelOffset(R.dimen.px35), this.getResources().getDimensionPixelOffset(R.dimen.px35));
        this.editAllButton.setCompoundDrawables(img, (Drawable) null, (Drawable) null, (Drawable) null);
        this.closeButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.minView.setOnClickListener(this);
        this.addView.setOnClickListener(this);
        this.editAllButton.setOnClickListener(this);
        // The bar runs as its -/+ keep it, 0..5000 ms.
        this.timeSeekBar.setMax(5000);
        this.timeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Any change to the bar, including one made by setProgress, mirrors the value into
                // both text views and drops a previously typed time.
                GestureEdit.this.preTimeText.setText(progress + "");
                GestureEdit.this.editText.setText(progress + "");
                GestureEdit.this.typedTime = -1;
            }

            @Override
            public void onStartTrackingTouch(int progress, float progressFloat) {
                GestureEdit.this.typedTime = -1;
            }

            @Override
            public void onStopTrackingTouch(int progress, float progressFloat) {
            }
        });
        this.editText = (EditText) this.findViewById(R.id.editText);
        this.editText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Switches the floating window to focusable before text entry. The touch listener
                // returns false, so the EditText still handles the touch itself.
                FloatWindowManager.getInstance().setFocusable(true);
            }
        });
        this.editText.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                FloatWindowManager.getInstance().setFocusable(true);
                return false;
            }
        });
        this.inputText = (TextView) this.findViewById(R.id.input_text);
        inputText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputTime("");
            }
        });
    }

    /**
     * Does nothing while an input window already exists; the text argument is not read. The window
     * type depends on the OS level and on the maker or ROM check.
     */
    private void showInputTime(String text) {
        if (this.inputTimeView == null) {
            try {
                this.inputTimeView = new InputTimeView(this.getContext());
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.format = PixelFormat.TRANSPARENT;
                if (AppState.isAndroidOreoOrLater) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        // From API 26, overlay windows must use TYPE_APPLICATION_OVERLAY.
                        // The other branches pick between TYPE_PRIORITY_PHONE and
                        // TYPE_PHONE.
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                } else if (Build.VERSION.SDK_INT > 23) {
                    if (DeviceInfo2.getManufacturer().contains("vivo") || RomUtils.checkRom()) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
                layoutParams.x = 0;
                layoutParams.y = 0;
                // Wraps the content, centred on screen.
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                this.windowManager.addView(this.inputTimeView, layoutParams);
                this.inputTimeView.setYesOnclickListener(new InputTimeView.InputTimeListener() {
                    @Override
                    public void onConfirm(String time) {
                        if (!TextUtils.isEmpty(time)) {
                            // Values above 600000 keep the window open with a toast. A blank entry
                            // just closes it.
                            if (Integer.parseInt(time) > 600000) {
                                ToastUtils.showReplacingToast("时间间隔最大值为600000ms");
                                return;
                            }
                            // typedTime is set after setProgress, so any reset to -1 by the
                            // progress listener during that call is overwritten. A value above
                            // 5000, such as 8000, is stored even though the bar cannot show it.
                            GestureEdit.this.timeSeekBar.setProgress(Integer.parseInt(time));
                            GestureEdit.this.preTimeText.setText(time);
                            GestureEdit.this.typedTime = Integer.parseInt(time);
                        }
                        GestureEdit.this.dismissInputTime();
                    }

                    @Override
                    public void onCancel() {
                        GestureEdit.this.dismissInputTime();
                    }
                });
            } catch (Throwable throwable) {
                // If addView failed, the view is not attached; the reference is dropped so that
                // dismissInputTime does not call removeView on it. If the view was attached, it is
                // removed there.
                if (this.inputTimeView != null && this.inputTimeView.getParent() == null) {
                    this.inputTimeView = null;
                }
                this.dismissInputTime();
                return;
            }

        }
    }

    /**
     * Clears the reference so that the next showInputTime builds a new window.
     */
    public void dismissInputTime() {
        if (this.inputTimeView != null) {
            this.windowManager.removeView(this.inputTimeView);
            this.inputTimeView = null;
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                FloatWindowManager.getInstance().setFocusable(false);
                // The visibility checks run before the layouts are swapped, so one click either
                // finishes the whole editor, while the row list is visible, or leaves the time
                // editor, never both.
                if (this.preTimeLayout.getVisibility() == View.VISIBLE && this.listener != null) {
                    this.listener.onClose();
                }

                if (this.editTimeLayout.getVisibility() == View.VISIBLE) {
                    this.editTimeLayout.setVisibility(GONE);
                    this.preTimeLayout.setVisibility(VISIBLE);
                }
                break;
            case R.id.dialog_ok:
                FloatWindowManager.getInstance().setFocusable(false);
                if (this.preTimeLayout.getVisibility() == View.VISIBLE && this.listener != null) {
                    this.listener.onConfirm();
                }

                if (this.editTimeLayout.getVisibility() == View.VISIBLE) {
                    this.editTimeLayout.setVisibility(GONE);
                    this.preTimeLayout.setVisibility(VISIBLE);
                    // The typed time, else the seek bar value, is written back according to
                    // selectedIndex. With -1 nothing is stored.
                    long preTime = this.typedTime >= 0 ? this.typedTime : (long) this.timeSeekBar.getProgress();
                    // Example: after btn_edit_all, selectedIndex is -2 and a value of 300 becomes
                    // the delay and every gesture's interval, including gesture 0's. When
                    // selectedIndex is -1, the value is dropped and the rows are only rebuilt.
                    if (this.selectedIndex > 0) {
                        this.gestures.get(this.selectedIndex).setInterval(preTime);
                    } else if (this.selectedIndex == -2) {
                        this.gestureProp.setGestureDelay(preTime);

                        for (int j = 0; j < this.gestures.size(); ++j) {
                            this.gestures.get(j).setInterval(preTime);
                        }
                    } else if (this.selectedIndex == 0) {
                        this.gestureProp.setGestureDelay(preTime);
                    }
                    // Rows hold their own copy of the time given at creation, so they are rebuilt
                    // to show the new values.
                    this.potionLayout.removeAllViews();
                    this.createPotionViews();
                }
                break;
            case R.id.tv_min:
                // Steps by 1 ms and clamps to 0..5000. Example: 0 stays 0, and 5000 stays 5000 on
                // add.
                this.timeSeekBar.setProgress(this.timeSeekBar.getProgress() - 1 >= 0 ? this.timeSeekBar.getProgress() - 1 : 0);
                break;
            case R.id.tv_add:
                this.timeSeekBar.setProgress(this.timeSeekBar.getProgress() + 1 <= 5000 ? this.timeSeekBar.getProgress() + 1 : 5000);
                break;
            case R.id.btn_edit_all:
                this.selectedIndex = -2;
                // Edit-all always starts the bar at 500 ms, whatever the current values are.
                this.showTimeEdit(500L);
                break;
        }

    }

    private void showTimeEdit(long preTime) {
        this.timeSeekBar.setProgress(preTime);
        this.editTimeLayout.setVisibility(VISIBLE);
        this.preTimeLayout.setVisibility(GONE);
        FloatWindowManager.getInstance().setFocusable(true);
    }

    /**
     * The action and button rows are hidden while the GestureFunView overlay is shown, and
     * restored when it dismisses. The gesture passed to it is read from
     * gestureProp.getGestureList() at the same index.
     */
    private void showFunView(int selectedIndex) {
        this.preTimeLayout.setVisibility(GONE);
        this.btnContainer.setVisibility(GONE);
        this.funView = new GestureFunView(this.getContext(), selectedIndex, this.gestureProp.getGestureList().get(selectedIndex), new GestureFunView.DismissListener() {
            @Override
            public void onDismiss() {
                GestureEdit.this.removeView(GestureEdit.this.funView);
                GestureEdit.this.preTimeLayout.setVisibility(VISIBLE);
                GestureEdit.this.btnContainer.setVisibility(VISIBLE);
            }
        });
        this.addView(this.funView);
    }

    /**
     * Consumes every touch that reaches this view, so touches do not pass through to whatever lies
     * behind the editor.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setonGestureEditLister(GestureEditListener listener) {
        this.listener = listener;
    }

    /**
     * onClose and onConfirm fire only from the row-list screen; the same buttons in the time
     * editor just return to the row list.
     */
    public interface GestureEditListener {
        void onClose();

        void onConfirm();
    }
}
