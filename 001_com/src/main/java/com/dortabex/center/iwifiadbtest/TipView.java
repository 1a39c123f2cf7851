package com.dortabex.center.iwifiadbtest;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.inject.InjectManager;

/**
 * 自定义提示视图,成功失败都使用这个控件
 */
public class TipView extends FrameLayout implements View.OnClickListener {
    private View okButton;
    public TipView.OnTipListener listener;
    /**
     * A value of 1 shows the success texts. Any other value shows the failure texts.
     */
    private int resultType;

    /**
     * defStyleAttr is passed as 0.
     */
    public TipView(Context context, AttributeSet attrs, int resultType) {
        this(context, attrs, 0, resultType);
    }

    public TipView(Context context, AttributeSet attrs, int defStyleAttr, int resultType) {
        super(context, attrs, defStyleAttr);
        this.resultType = resultType;
        LayoutInflater.from(getContext()).inflate(R.layout.i_float_view, this);
        bindViews();
    }

    /**
     * Back and Menu hide the guide on both key down and key up. The event is still passed on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            InjectManager.getInstance().hideGuide();
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            InjectManager.getInstance().hideGuide();
        }
        return super.dispatchKeyEvent(event);
    }

    private void bindViews(){
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before the window is dismissed, and only if one was
                        // set.
                        if (listener != null) listener.onConfirm();
                        Log.d("XX-1", "IFloatWindow: close");
                        FloatWindowManager.getInstance().dismiss();
                    }
                });


        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvTips = findViewById(R.id.tv_tips);
        if(resultType == 1){
            tvTitle.setText("激活成功!");
            tvTips.setText("激活成功!");
        }else {
            tvTitle.setText("激活失败!");
            tvTips.setText("激活失败，请重试!");
        }

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void setOnViewClickListener(TipView.OnTipListener listener) {
        this.listener = listener;
    }

    public interface OnTipListener {
        void onConfirm();
    }
}
