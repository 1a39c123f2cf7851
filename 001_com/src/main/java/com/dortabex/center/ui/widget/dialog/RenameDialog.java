package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Edits a key template's name, starting from the current one; OK hands the trimmed text to the
 * listener and closes, Cancel only closes.
 */
public class RenameDialog extends Dialog {

    private RenameListener renameListener;

    public interface RenameListener {
        void onConfirm(String name);
    }

    public RenameDialog(Context context, String currentName) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setTextColor(Color.BLACK);
        input.setText(currentName);
        if (currentName != null) {
            input.setSelection(currentName.length());
        }
        root.addView(input);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        Button ok = new Button(context);
        ok.setText("OK");
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renameListener != null) {
                    renameListener.onConfirm(input.getText().toString().trim());
                }
                dismiss();
            }
        });
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setRenameListener(RenameListener listener) {
        this.renameListener = listener;
    }

    public void showDialog() {
        show();
    }
}
