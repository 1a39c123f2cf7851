/*
 * Fills itself with R.layout.delect_dialog and sends clicks on its cancel and ok buttons to one
 * OnDialogClickListener. Nothing happens on a click until a listener is set.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dortabex.center.R;

public class DelectView extends FrameLayout {


    private Button cancelButton;
    private Button okButton;
    private OnDialogClickListener listener;

    /**
     * Despite its name, the listener set here receives both the ok and the cancel callbacks.
     */
    public void setYesOnclickListener(OnDialogClickListener listener) {
        this.listener=listener;
    }
    public interface OnDialogClickListener {
        void onOk();
        void onCancel();
    }
    public DelectView(Context context) {
        this(context, null);
    }

    public DelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Protected, so a subclass can change the inflation. initButtons still expects the ids
     * delect_cancle and delect_ok to be present after it runs.
     */
    protected void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.delect_dialog, this);
        initButtons();
    }

    private void initButtons() {

        cancelButton = (Button) findViewById(R.id.delect_cancle);
        okButton = (Button) findViewById(R.id.delect_ok);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }

            }
        });
    }

}
