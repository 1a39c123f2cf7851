/*
 * Displays one shared cloud key entry (icon, template name and game name) with a delete button
 * that is visible only in manage mode. bind fills the row and sets the delete listener; a delete
 * click passes this layout itself to that listener, so the caller can tell which row was pressed.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.utils.GlideUtils;

public class KeyShareLayout extends RelativeLayout implements View.OnClickListener {
    private ImageView iconImage;
    private TextView titleText;
    private TextView gameNameText;
    private ImageView deleteButton;
    private OnDeleteListener deleteListener;

    public KeyShareLayout(Context context) {
        this(context, null);
    }

    public KeyShareLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyShareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.key_share_layout, this);
        iconImage = findViewById(R.id.iv_key);
        titleText = findViewById(R.id.tv_key_title);
        gameNameText = findViewById(R.id.tv_game_name);
        deleteButton = findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignored when bind has not been called or was given a null listener.
        if (v.getId() == R.id.iv_delete && deleteListener != null) {
            deleteListener.onDeleteClick(this);
        }
    }

    /**
     * bean must be non-null. Each call replaces the previous listener, so rebinding updates both
     * the content and the delete target.
     */
    public void bind(CloudKeyBean bean, boolean isManage, OnDeleteListener listener) {
        this.deleteListener = listener;
        deleteButton.setVisibility(isManage ? VISIBLE : GONE);
        titleText.setText(bean.getTemplateName());
        gameNameText.setText(bean.getGameName());
        // The icon from the bean is loaded through GlideUtils with a corner value of 18 and no
        // placeholder drawable.
        GlideUtils.loadRoundedImageWithDrawable(iconImage, bean.getIcon(), 18,null);
    }

    public interface OnDeleteListener {
        void onDeleteClick(View v);
    }

}
