/*
 * Inflates a rename form with a text field and confirm and cancel buttons, and reports the user's
 * choice to one registered listener.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dortabex.center.R;

public class RenameView extends FrameLayout {

    private Button okButton;
    private Button cancelButton;
    private EditText nameEdit;

    private OnRenameListener callback;

    public interface OnRenameListener {
        void onConfirm(String name);

        void onCancel();
    }

    /**
     * Replaces any earlier listener; with none set, both buttons do nothing.
     */
    public void setYesOnclickListener(OnRenameListener callback) {
        this.callback = callback;
    }

    public RenameView(Context context) {
        this(context, null);
    }

    public RenameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation and button wiring run inside the constructor, so the form works as soon as it
        // is created.
        initLayout();
    }

    protected void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.rename_dialog, this);
        bindViews();
    }

    private void bindViews() {
        this.okButton = (Button) this.findViewById(R.id.rename_ok);
        this.cancelButton = (Button) this.findViewById(R.id.rename_cancle);
        this.nameEdit = (EditText) this.findViewById(R.id.ed_name);
        this.cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onCancel();
            }
        });
        this.okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed, so "  abc " is reported as "abc" and a
                // blank field as an empty string; the view neither checks the name nor hides
                // itself.
                String name = nameEdit.getText().toString().trim();
                if (callback != null)
                    callback.onConfirm(name);
            }
        });
    }
}
