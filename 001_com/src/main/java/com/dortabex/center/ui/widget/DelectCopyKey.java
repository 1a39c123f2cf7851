/*
 * Inflates R.layout.delect_copy into itself and sends clicks on its ok text and close image to an
 * OnItemClickListener.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;

public class DelectCopyKey extends FrameLayout {
    private TextView okButton;
    private ImageView closeIcon;
    /**
     * Public, so it can be set either directly or through setOnItemClickListener. While it is
     * null, both clicks are ignored.
     */
    public OnItemClickListener listener;

    public DelectCopyKey(Context context) {
        this(context, null);
    }

    public DelectCopyKey(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * The other constructors delegate here, so inflation always happens before initViews looks up
     * btn_ok and close.
     */
    public DelectCopyKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.delect_copy, this);
        initViews();
    }

    private void initViews() {
        okButton = (TextView) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
        closeIcon = (ImageView) findViewById(R.id.close);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener=onItemClickListener;
    }
    /**
     * onOk fires for the ok text and onClose fires for the close image.
     */
    public interface OnItemClickListener{
        void onOk();
        void onClose();
    }
}
