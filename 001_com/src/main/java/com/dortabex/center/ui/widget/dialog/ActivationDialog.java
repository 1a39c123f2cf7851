/*
 * Shows a fixed-layout prompt whose texts depend on the type passed to the constructor, then
 * routes taps out. onCreate inflates the layout and calls setupViews, which picks one of two text
 * sets. It wires the close icon to dismiss and the download text to the DownloadActionListener.
 * The listener is read at tap time, so setListener works whether it is called before or after the
 * dialog is shown.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;

public class ActivationDialog extends Dialog {

    private ImageView cancelView;
    private TextView downloadView;
    private TextView tipsFirstView;
    private TextView tipsSecondView;
    private Button goButton;

    //2：显示非本签名的下载提示，其他：本签名的下载提示
    private int type;

    /**
     * Optional; when null, taps on the download text do nothing and the dialog stays open.
     */
    private DownloadActionListener listener;

    public void setListener(DownloadActionListener listener) {
        this.listener = listener;
    }

    public ActivationDialog(Context context, int type) {
        super(context, R.style.MyDialog);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activation_dialog);
        // Outside taps leave the dialog open, so the close icon and Back remain the ways to close
        // it.
        setCanceledOnTouchOutside(false);

        setupViews();
    }

    private void setupViews(){
        try {
            cancelView = (ImageView) findViewById(R.id.action_cancle);
            downloadView = (TextView) findViewById(R.id.action_download);
            tipsFirstView = (TextView) findViewById(R.id.tv_first_tips);
            tipsSecondView = (TextView) findViewById(R.id.tv_second_tips);
            goButton = (Button) findViewById(R.id.action_go);

            // Type 2 swaps in the other first tip and button text and also reveals the second tip.
            // Any other value, 0 included, keeps the second tip as the layout defines it.
            if(type == 2){
                tipsFirstView.setText(getContext().getString(R.string.not_my_signature_download_tips_first));
                tipsSecondView.setVisibility(View.VISIBLE);
                downloadView.setText(getContext().getString(R.string.not_my_signature_download_btn));
            }else{
                tipsFirstView.setText(getContext().getString(R.string.my_signature_download_tips));
                downloadView.setText(getContext().getString(R.string.my_signature_download_btn));
            }

            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }

            });

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The dialog is not dismissed here; closing after the action is left to the listener.
            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onAction();
                    }
                }
            });
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     * Callback fired each time the download text is tapped while a listener is set.
     */
    public interface DownloadActionListener{
        void onAction();
    }
}
