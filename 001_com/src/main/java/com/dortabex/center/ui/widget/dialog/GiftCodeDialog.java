/*
 * Collects a gift code and hands the trimmed code to a GiftCodeListener, while a separate link
 * passes the buy URL to SystemUtils.openWebViewActivity. Blank input keeps the dialog open with a
 * prompt toast.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

public class GiftCodeDialog extends Dialog {
    private Button confirmButton;
    private EditText codeEdit;
    private TextView buyLink;
    private GiftCodeListener listener;
    private String buyUrl;

    /**
     * Read at the moment OK is tapped, so it may be set before or after show.
     */
    public void setListener(GiftCodeListener listener){
        this.listener = listener;
    }

    public GiftCodeDialog(@NonNull Context context,String buy_url) {
        super(context, R.style.MyDialog);
        buyUrl = buy_url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.especially_dialog);
        setCanceledOnTouchOutside(true);
        bindViews();
    }

    private void bindViews(){
        buyLink = (TextView) findViewById(R.id.buy_dortabex);
        codeEdit = (EditText) findViewById(R.id.gift_editText);
        confirmButton = (Button) findViewById(R.id.gift_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so spaces around a code are dropped and whitespace-only
                // input counts as empty; for example, AB12 with spaces around it is submitted as
                // AB12.
                String code = codeEdit.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    ToastUtils.showReplacingToastRes(R.string.input_code);
                }else{
                    // The dialog is dismissed before the listener runs, and is dismissed even when
                    // no listener is set.
                    dismiss();
                    if(listener != null){
                        listener.onCodeSubmitted(code);
                    }
                }
            }
        });
        buyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openWebViewActivity(getContext(),buyUrl);
            }
        });
    }

    public interface GiftCodeListener{
        void onCodeSubmitted(String code);
    }
}
