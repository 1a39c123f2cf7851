/*
 * Presents a consent panel as a FrameLayout whose four buttons either report a decision or open a
 * web page. Exit and OK go to an AgreementListener as onExit and onAgree. The two link buttons
 * open WebViewActivity with the button's own text as the bar title: one uses the string from
 * SystemUtils.getVersionLabel as its URL, and the other uses AppState.privacyPolicyUrl. The
 * listener is dropped on detach, so a reattached panel needs setUserAgreementListener again.
 */
package com.dortabex.center.ui.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.utils.SystemUtils;

/**
 * 用户协议和隐私政策协议同意界面
 */

public class UserAgreementDialog extends FrameLayout implements View.OnClickListener {
    private AgreementListener listener;

    public UserAgreementDialog(Context context) {
        this(context, null);
    }

    public UserAgreementDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserAgreementDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_agreement, this);
        this.findViewById(R.id.btn_user).setOnClickListener(this);
        this.findViewById(R.id.btn_policy).setOnClickListener(this);
        this.findViewById(R.id.btn_exit).setOnClickListener(this);
        this.findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_exit) {
            // With no listener set, exit and OK do nothing, and the panel stays on screen because
            // this class never removes itself.
            if (listener != null) {
                listener.onExit();
            }
        } else if (viewId == R.id.btn_ok) {
            if (listener != null) {
                listener.onAgree();
            }
        } else if (viewId == R.id.btn_user) {
            // The clicked view is cast to TextView, so btn_user and btn_policy must be TextViews
            // or subclasses in the layout.
            String title = ((TextView) v).getText().toString();
            openWebPage(SystemUtils.getVersionLabel(getContext()), title);
        } else if (viewId == R.id.btn_policy) {
            String title = ((TextView) v).getText().toString();
            openWebPage(AppState.privacyPolicyUrl, title);
        }
    }

    private void openWebPage(String url, String barTitle) {
        Intent i = new Intent(getContext(), WebViewActivity.class);
        i.putExtra("url", url);
        i.putExtra("barTitle", barTitle);
        // The title bar is forced on, so the page shows the tapped button's text as barTitle.
        i.putExtra("showTitleBar", true);
        getContext().startActivity(i);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listener releases the caller once the view leaves the window. After that,
        // exit and OK clicks have no effect.
        listener = null;
    }

    public void setUserAgreementListener(AgreementListener listener) {
        this.listener = listener;
    }

    public interface AgreementListener {
        void onExit();

        void onAgree();
    }
}
