/*
 * Displays a message with a single acknowledge button; tapping it notifies a KnownListener, if
 * set, and then dismisses. Message and button text are copied into the views once, when the dialog
 * is created.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * @desc 注入提示框
 */

public class InjectDialog extends Dialog implements View.OnClickListener {
    private TextView messageText;
    private Button knownButton;
    private String message, buttonText;
    private KnownListener listener;

    public InjectDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inject_dialog);
        // An outside tap closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        bindViews();
    }

    private void bindViews() {
        messageText = (TextView) findViewById(R.id.text);
        knownButton = (Button) findViewById(R.id.known);
        knownButton.setOnClickListener(this);
        // setMessage and setButtonText must be called before the first show; later calls only
        // change the fields, not the visible text.
        messageText.setText(message);
        knownButton.setText(buttonText);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButtonText(String text) {
        this.buttonText = text;
    }

    public void setKnownListener(KnownListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.known) {
            // The listener runs before dismiss, so the dialog is still showing when it is called.
            if (listener != null) {
                listener.onKnownClick();
            }
            dismiss();
        }
    }

    public interface KnownListener {
        void onKnownClick();
    }
}
