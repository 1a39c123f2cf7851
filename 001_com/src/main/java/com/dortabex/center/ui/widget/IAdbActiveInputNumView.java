/*
 * A floating panel for entering a PIN of up to six digits on its own keypad, which then shows
 * loading, failure or success states. The constructor inflates the layout and wires the keys.
 * Digit keys go through appendDigit, delete trims the last character, OK posts a
 * WifiAdbPinCodeEvent carrying the typed digits, and close and come_back hide the floating pin
 * window. The show methods switch between the input and loading/success layouts through
 * ZApplication.runOnMainThread, so the view is changed on the main thread.
 */
package com.dortabex.center.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.WifiAdbPinCodeEvent;
import com.dortabex.center.business.wifiadb.FloatingPinWindow;
import com.dortabex.center.ui.activity.ActivateMappingGuideActivity;

@SuppressLint("WrongViewCast")
public class IAdbActiveInputNumView extends FrameLayout implements View.OnClickListener {
    public OnViewClickListener listener;
    /**
     * These are the digits sent by OK. appendDigit and the delete key keep this field and the
     * EditText text in step.
     */
    private String inputNumber = "";
    private int layoutHeight = 0;
    private View layout;
    private  View loadingLayout;
    private  View inputLayout;
    private  View failTip;
    private ImageView progress;
    private  TextView hintText;
    private ImageView iconTip;
    private  RelativeLayout mainLayout;
    private TextView okButton;

    public IAdbActiveInputNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this view lets the findViewById calls below find the layout's children.
        LayoutInflater.from(getContext()).inflate(R.layout.i_adb_active_input_num_view, this);
        ImageView closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingPinWindow.getInstance().hide();
            }
        });
        layout = findViewById(R.id.layout);
        // Height is only known after the first layout pass, so getLayoutHeight returns 0 until then
        // unless setLayoutHeight is called.
        layout.post(new Runnable() {
            @Override
            public void run() {
                layoutHeight = layout.getHeight();
            }
        });
        final EditText editText = (EditText) findViewById(R.id.ed);
        okButton = (TextView) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingPinWindow.getInstance().startInput();
                // OK does no length check, so the event may carry an empty or partial code.
                BusProvider.post(new WifiAdbPinCodeEvent(inputNumber));
            }
        });
        TextView bt1 = (TextView) findViewById(R.id.bt1);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each digit key passes its own character to appendDigit and shares the same
                // six-digit limit.
                appendDigit(editText, "1");
            }
        });
        TextView bt2 = (TextView) findViewById(R.id.bt2);
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(editText, "2");
            }
        });
        TextView bt3 = (TextView) findViewById(R.id.bt3);
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(editText, "3");
            }
        });
        TextView bt4 = (TextView) findViewById(R.id.bt4);
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(editText, "4");

            }
        });
        TextView bt5 = (TextView) findViewById(R.id.bt5);
        bt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(editText, "5");
            }
        });
        TextView bt6 = (TextView) findViewById(R.id.bt6);
        bt6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(editText, "6");

            }
        });
        TextView bt7 = (TextView) findViewById(R.id.bt7);
        bt7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(editText, "7");

            }
        });
        TextView bt8 = (TextView) findViewById(R.id.bt8);
        bt8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(editText, "8");

            }
        });
        TextView bt9 = (TextView) findViewById(R.id.bt9);
        bt9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(editText, "9");

            }
        });
        TextView bt0 = (TextView) findViewById(R.id.bt0);
        bt0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(editText, "0");

            }
        });
        ImageView deleteButton = (ImageView) findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete starts from the EditText text and writes the shortened value to both the
                // field and the view. On empty text it stays empty, and the cursor moves to the
                // end.
                String raw = editText.getText().toString();
                String delete;
                if (raw.length() == 0) {
                    delete = "";
                } else {
                    delete = raw.substring(0, raw.length() - 1);
                }
                inputNumber = delete;
                editText.setText(delete);
                editText.setSelection(editText.getText().length());
            }
        });
        findViewById(R.id.come_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If starting the activity throws, the exception is swallowed and hide is skipped,
                // so the panel stays visible.
                try {
                    Intent intent = new Intent(getContext(), ActivateMappingGuideActivity.class);
                    // NEW_TASK is needed when the context is not an Activity, as Android requires
                    // for starting an activity from such a context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    FloatingPinWindow.getInstance().hide();
                } catch (Exception e) {
                }
            }
        });
        mainLayout = (RelativeLayout) findViewById(R.id.input_number_main_layout);
        inputLayout = findViewById(R.id.input_layout);
        failTip = findViewById(R.id.fail_tip);
        loadingLayout = findViewById(R.id.loading_or_success_layout);
        progress = (ImageView) findViewById(R.id.progress);
        hintText = (TextView) findViewById(R.id.hint3);
        iconTip = (ImageView) findViewById(R.id.icon_tip);
    }

    public IAdbActiveInputNumView(Context context) {
        this(context, null);
    }

    public IAdbActiveInputNumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The limit is checked on the EditText text before appending. For example, "12345" plus "6"
     * gives "123456", and any further digit is ignored. The cursor is then placed after the last
     * digit.
     */
    private void appendDigit(EditText editText, String number) {
        String s = editText.getText().toString();
        if(s.length()>=6){
            return;
        }
        inputNumber = inputNumber + number;
        editText.setText(inputNumber);
        if(inputNumber.length()>0) {
            editText.setSelection(inputNumber.length());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Hides the input area and shows the loading layout with a spinner, the loading hint and the
     * loading background.
     */
    public void showLoading(){
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(progress!=null){
                    loadingLayout.setVisibility(VISIBLE);
                    inputLayout.setVisibility(GONE);
                    progress.setVisibility(VISIBLE);
                    iconTip.setVisibility(GONE);
                    hintText.setText("设备激活中，请勿关闭游戏厅");
                    mainLayout.setBackground(getResources().getDrawable(R.mipmap.bg_adb_active_loading));
                    // The pivot values of 0.5 relative to the view itself spin the icon around its
                    // centre.
                    RotateAnimation rotate=new RotateAnimation(0f,360f,Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(1000);
                    // A repeat count of -1 is Animation.INFINITE, so the spinner turns once per
                    // second until showSuccess clears it.
                    rotate.setRepeatCount(-1);
                    rotate.setInterpolator(new LinearInterpolator());
                    progress.startAnimation(rotate);
                }
            }
        });

    }
    /**
     * Returns to the input area with the failure tip shown, and the typed digits are kept for
     * another attempt.
     */
    public void showFailure(){
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(failTip!=null){
                    loadingLayout.setVisibility(GONE);
                    inputLayout.setVisibility(VISIBLE);
                    mainLayout.setBackground(getResources().getDrawable(R.mipmap.bg_adb_active));
                    failTip.setVisibility(VISIBLE);
                }

            }
        });


    }

    /**
     * Reuses the loading layout, swaps the spinner for the tip icon and stops the rotation before
     * hiding it.
     */
    public void showSuccess() {
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(loadingLayout!=null){
                    loadingLayout.setVisibility(VISIBLE);
                    inputLayout.setVisibility(GONE);
                    iconTip.setVisibility(VISIBLE);
                    mainLayout.setBackground(getResources().getDrawable(R.mipmap.bg_adb_active_loading));
                    hintText.setText("激活成功，请返回");
                    progress.clearAnimation();
                    progress.setVisibility(GONE);
                }
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * If this is called before the first layout pass, the posted measurement in the constructor
     * overwrites the value afterwards.
     */
    public void setLayoutHeight(int layoutHeight) {
        this.layoutHeight = layoutHeight;
    }

    public interface OnViewClickListener {
    }
}
