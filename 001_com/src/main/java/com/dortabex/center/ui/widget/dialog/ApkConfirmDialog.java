/*
 * Presents a full-width confirmation card for an installed app with two actions, open and update,
 * each forwarded to a ConfirmListener, plus a close icon that only dismisses. Open and update do
 * not dismiss the dialog, so the listener decides whether it stays up. The listener is read at
 * click time, so setListener may be called before or after show.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dortabex.center.R;

public class ApkConfirmDialog extends Dialog implements View.OnClickListener{
    private ConfirmListener listener;
    private String appName;

    public ApkConfirmDialog(@NonNull Context context,String app_name) {
        super(context, R.style.MyDialog);
        this.appName = app_name;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_apk_confirm_dialog);
        setCanceledOnTouchOutside(true);
        // The views exist only after setContentView, so binding must follow it.
        bindClickListeners();
        // The card spans the screen's width, as WifiDownloadDialog's does.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window attributes are read after the content is set, and only the width is replaced;
        // the height keeps what the style gives.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(lp);
    }

    private void bindClickListeners(){
        TextView openGame = (TextView) findViewById(R.id.open_game_text);
        openGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, these taps do nothing and the dialog stays open.
                if(listener != null){
                    listener.onOpenGame();
                }
            }
        });
        TextView update = (TextView) findViewById(R.id.update_text);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onUpdate();
                }
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setListener(ConfirmListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

    }

    public interface ConfirmListener{
        void onOpenGame();
        void onUpdate();
    }

}
