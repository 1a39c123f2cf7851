/*
 * A rename panel inflated from handle_rename_dialog, with an edit field prefilled from the given
 * name, a clear icon, and ok and cancel buttons that report through RenameListener. A text watcher
 * shows a tip while the field is empty, and ok reports only a non-empty trimmed name. The
 * constructor stores name and keepName before inflating because initViews uses them to choose the
 * initial text.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;

public class HandleRenameView extends FrameLayout {

    private Button cancelButton;
    private Button okButton;
    private EditText nameEdit;
    /**
     * Set through setYesOnclickListener after construction.
     */
    private RenameListener listener;
    private View tipsView;
    private TextView tipsText;
    private String defaultName;
    private boolean keepName;

    public void setYesOnclickListener(RenameListener listener) {
        this.listener = listener;
    }

    public HandleRenameView(Context context, String name, boolean keepName) {
        this(context, null, name, keepName);
    }

    public HandleRenameView(Context context, AttributeSet attrs, String name, boolean keepName) {
        this(context, attrs, 0, name, keepName);
    }

    public HandleRenameView(Context context, AttributeSet attrs, int defStyleAttr, String name, boolean keepName) {
        super(context, attrs, defStyleAttr);
        this.defaultName = name;
        this.keepName = keepName;
        inflateLayout();
    }

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.handle_rename_dialog, this);
        initViews();
    }

    private void initViews() {
        okButton = (Button) findViewById(R.id.rename_ok);
        cancelButton = (Button) findViewById(R.id.rename_cancle);
        nameEdit = (EditText) findViewById(R.id.ed_name);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
        tipsView = findViewById(R.id.tips);
        tipsText = (TextView) findViewById(R.id.tips_text);
        ImageView clearTextImg = (ImageView) findViewById(R.id.clear_text_image);
        clearTextImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged, which then shows the empty-name
                // tip.
                nameEdit.setText("");
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed, so text made only of spaces counts as empty and ok does
                // nothing; for example, "  a " is reported as "a".
                String name = nameEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    if (listener != null) {
                        listener.onRename(name);
                    }
                }
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the raw, untrimmed text, so spaces alone hide the tip even though ok
                // would ignore them.
                if (TextUtils.isEmpty(s.toString())) {
                    tipsText.setText("键位名称不能为空！");
                    tipsView.setVisibility(VISIBLE);
                } else {
                    tipsView.setVisibility(GONE);
                }
            }
        });

        // An empty name or the default template text starts as the default template text.
        // Otherwise keepName true keeps the name as is, and false appends 1, so "Layout" becomes
        // "Layout1".
        if(TextUtils.isEmpty(defaultName) || defaultName.equals("默认模板")){
            nameEdit.setText("默认模板");
        }else{
            if(keepName){
                nameEdit.setText(defaultName);
            }else{
                nameEdit.setText(defaultName+"1");
            }
        }
        // Puts the cursor at the end of the prefilled text. The watcher was added before the
        // setText above, so it has already set the tip state for the initial text.
        int index =nameEdit.getText().toString().length();
        nameEdit.setSelection(index);
    }

    public interface RenameListener {

        void onRename(String name);

        void onCancel();
    }
}
