/*
 * A yes/no confirmation panel inflated from delect_dialog, whose two buttons forward to a
 * DeleteListener. With no listener set, taps on either button do nothing.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dortabex.center.R;

public class HandleDelectView extends FrameLayout {

    private Button cancelButton;
    private Button okButton;
    private DeleteListener listener;

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null silences both
     * buttons.
     */
    public void setYesOnclickListener(DeleteListener listener) {
        this.listener = listener;
    }

    public HandleDelectView(Context context) {

        this(context, null);

    }

    public HandleDelectView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public HandleDelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    /**
     * Runs from the constructor. initViews must follow inflation because it looks up the buttons
     * by id in the inflated layout.
     */
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.delect_dialog, this);
        initViews();
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.delect_cancle);
        okButton = (Button) findViewById(R.id.delect_ok);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

    }

    /**
     * onConfirm is called by the ok button and onCancel by the cancel button.
     */
    public interface DeleteListener {

        void onConfirm();

        void onCancel();
    }
}
