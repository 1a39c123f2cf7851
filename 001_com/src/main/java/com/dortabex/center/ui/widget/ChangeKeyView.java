/*
 * Dialog-style panel inflated from a layout with two alternative save rows, a title, and close and
 * cancel controls. Every click is forwarded to an optional ChangeKeyListener. The listener is read
 * at click time, so it can be set after construction, and clicks with no listener do nothing.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;

public class ChangeKeyView extends FrameLayout {
    private Button btnSave,btnSave2,btnNoSave;
    private LinearLayout saveLayout,saveLayout2;
    private TextView titleView;
    private LinearLayout closeLayout;
    /**
     * Null until setChangeKeyListener is called. Each click handler checks it.
     */
    private ChangeKeyListener listener;
    public void setChangeKeyListener(ChangeKeyListener listener){
        this.listener = listener;
    }
    public ChangeKeyView(Context context) {
        this(context,null);
    }

    public ChangeKeyView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ChangeKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * Inflates into this FrameLayout itself so that bindViews can find the children by id. It must
     * run before any other method touches the views.
     */
    protected void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.change_key_item,this);
        bindViews();
    }

    /**
     * Hides the first save row and shows the second. No method here switches back.
     */
    public void showSaveLayout2(){
        saveLayout.setVisibility(GONE);
        saveLayout2.setVisibility(VISIBLE);
    }
    /**
     * Takes a string resource id, not text, because TextView.setText(int) looks the id up in
     * resources.
     */
    public void setTvTitle(int title){
        titleView.setText(title);
    }
    private void bindViews() {
        btnSave2 = (Button) findViewById(R.id.btn_save2);
        saveLayout = (LinearLayout) findViewById(R.id.save_layout);
        saveLayout2 = (LinearLayout) findViewById(R.id.save_layout2);
        titleView = (TextView) findViewById(R.id.tv_title);
        closeLayout = (LinearLayout) findViewById(R.id.close);
        btnNoSave = (Button) findViewById(R.id.btn_no_save);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnNoSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onCancel();
            }
        });
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onConfirm();
            }
        });
        // Both save buttons report the same onConfirm, so the listener cannot tell which row was
        // used.
        btnSave2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onConfirm();
            }
        });
        // Tapping the close area reports onDismiss, which is separate from the cancel button's
        // onCancel.
        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onDismiss();
            }
        });
    }

    public interface ChangeKeyListener{
        void onConfirm();
        void onCancel();
        void onDismiss();
    }

}
