/*
 * Shows a details panel, built on BaseMappingDialog, with a title, scrollable body text and four
 * action buttons. The constructor inflates the layout and connects the close button, the root view
 * and the try, calibration and save buttons to one click handler. Callers configure the panel with
 * chained setters that store a value and update the matching view at once. Any of the connected
 * clicks dismisses the panel and then passes the clicked view to an optional one-shot listener.
 */
package com.dortabex.center.ui.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingDialog;

/**
 * @desction: 键位详情弹窗
 */
public class KeyMappingDetailDialog extends BaseMappingDialog implements View.OnClickListener{
    private ImageView closeButton;
    private ScrollView scrollView;
    private TextView titleView, contentView;
    /**
     * These defaults are only stored here; initViews does not push them into the views, so the
     * layout's own texts show until setTitleText or setContentText is called.
     */
    private String title = "云键位", content = "登录后可将键位保存在云端，并在不同的设备间使用，每款游戏最多支持30套键位。";
    private OnClickListener clickListener;

    public KeyMappingDetailDialog(Context context) {
        this(context, null);
    }

    public KeyMappingDetailDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyMappingDetailDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is inflated with the application context, not the context passed to the
        // constructor, and is attached as children of this view.
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.key_mapping_detail_dialog, this);

        closeButton = findViewById(R.id.key_detail_dialog_close);
        titleView = findViewById(R.id.key_detail_dialog_title);
        contentView = findViewById(R.id.key_detail_dialog_content);
        scrollView = findViewById(R.id.key_detail_dialog_scrollview);
        closeButton.setOnClickListener(this);
        // The root view shares the same handler, so a tap on the root area that no child consumes
        // also dismisses the panel.
        findViewById(R.id.key_detail_dialog_root).setOnClickListener(this);
        findViewById(R.id.key_detail_dialog_try).setOnClickListener(this);
        findViewById(R.id.key_detail_dialog_calibration).setOnClickListener(this);
        findViewById(R.id.key_detail_dialog_save).setOnClickListener(this);
    }

    /**
     * An empty or null title hides the title view instead of showing blank text. The method
     * returns this so calls can be chained.
     */
    public KeyMappingDetailDialog setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(VISIBLE);
            }
        }
        return KeyMappingDetailDialog.this;
    }

    public KeyMappingDetailDialog setContentText(String content) {
        this.content = content;
        if (contentView != null) {
            if (TextUtils.isEmpty(content)) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setText(content);
                contentView.setVisibility(VISIBLE);
            }
            // Jumping back to the top makes new content start at its first line instead of keeping
            // the previous scroll offset. This happens even when the content view has just been
            // hidden.
            scrollView.fullScroll(FOCUS_UP);
        }
        return KeyMappingDetailDialog.this;
    }

    public KeyMappingDetailDialog setExtraClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return KeyMappingDetailDialog.this;
    }

    @Override
    public void onClick(View v) {
        // The panel is dismissed before the listener runs. The listener is then cleared, so it
        // fires for one click only until setExtraClickListener is called again.
        dismiss();
        if (clickListener != null) {
            clickListener.onClick(v);
            clickListener = null;
        }
    }
}
