/*
 * Inflates a confirmation layout into a mapping dialog and wires its two controls: the OK text
 * forwards to whatever OnConfirmListener is currently set, while the close image dismisses the
 * dialog directly.
 */
package com.dortabex.center.ui.widget.kmp.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingDialog;

public class DeleteCopyKeyView extends BaseMappingDialog {

    private TextView btnOk;
    public OnConfirmListener listener;

    public DeleteCopyKeyView(Context context) {
        this(context, null);
    }

    public DeleteCopyKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors funnel here, and the layout must be inflated into this view
     * before initViews runs, because its lookups by id search this view's children.
     */
    public DeleteCopyKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.delect_copy, this);
        initViews();
    }

    private void initViews() {
        btnOk = (TextView) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, OK does nothing and the dialog stays
                // open.
                if(listener!=null){
                    listener.onConfirm();
                }
            }
        });
        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Sets the confirm listener, replacing any earlier one; the public field can also be assigned
     * directly.
     */
    public  void setOnItemClickListener(OnConfirmListener listener){
        this.listener=listener;
    }
    public  interface  OnConfirmListener{
        void onConfirm();
    }
}
