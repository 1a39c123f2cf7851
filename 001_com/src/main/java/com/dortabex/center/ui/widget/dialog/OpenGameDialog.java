package com.dortabex.center.ui.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dortabex.center.R;

/**
 * Asks how a game that suggests the script start should be started: the positive button is the
 * normal start, the negative one the script start. It is shown over the anchor view (the current
 * activity's decor view) and closes on either choice.
 */
public class OpenGameDialog extends PopupWindow implements View.OnClickListener {
    private final View anchor;
    private DialogClickListener dialogClickListener;

    public OpenGameDialog(Context context, View anchor) {
        super(LayoutInflater.from(context).inflate(R.layout.dialog_open_game, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.anchor = anchor;
        setBackgroundDrawable(new ColorDrawable(0x99000000));
        getContentView().findViewById(R.id.btn_positive).setOnClickListener(this);
        getContentView().findViewById(R.id.btn_negative).setOnClickListener(this);
    }

    public void setDialogClickListener(DialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    public void show() {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (dialogClickListener == null) {
            return;
        }
        if (v.getId() == R.id.btn_positive) {
            dialogClickListener.onPositiveClick(v);
        } else {
            dialogClickListener.onNegativeClick(v);
        }
    }

    public interface DialogClickListener {
        void onPositiveClick(View view);

        void onNegativeClick(View view);
    }
}
