/*
 * Inflates a login prompt and passes taps to an optional LoginTipListener: the login button calls
 * onGoLogin and the root view calls onClose. Callers choose one of two looks, setLogoTv for a tip
 * with a login button or showAccountTip for a tip with an account line and no button.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

public class LoginTip extends FrameLayout implements View.OnClickListener {
    private TextView accountText;
    private TextView logoText;
    private Button loginButton;
    private RelativeLayout bgLayout;
    private LoginTipListener goLoginListener;
    private FrameLayout rootView;

    public void setOnGoLoginListener(LoginTipListener loginTipListener) {
        this.goLoginListener = loginTipListener;
    }

    public LoginTip(Context context) {
        this(context, null);
    }

    public LoginTip(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LoginTip(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView();
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.logo_dialog, this);
        bindViews();
    }

    /**
     * Shows the login button but does not touch the account line, so a view already set up by
     * showAccountTip keeps showing the account text.
     */
    public void setLogoTv(String tip) {
        loginButton.setVisibility(VISIBLE);
        logoText.setText(tip);
    }

    public void showAccountTip(String tip, String account) {
        loginButton.setVisibility(GONE);
        accountText.setVisibility(VISIBLE);
        logoText.setText(tip);
        accountText.setText(account);
    }

    private void bindViews() {
        accountText = (TextView) ViewFinder.findView(this, R.id.account_tv);
        logoText = (TextView) ViewFinder.findView(this, R.id.logo_tv);
        // rl_bg gets this listener but has no case in onClick, so taps on it are consumed with no
        // action.
        bgLayout = (RelativeLayout) ViewFinder.findViewWithClick(this, R.id.rl_bg, this);
        loginButton = (Button) ViewFinder.findViewWithClick(this, R.id.logo_go, this);
        rootView = (FrameLayout) ViewFinder.findViewWithClick(this, R.id.root_view, this);
    }

    @Override
    public void onClick(View view) {
        // Both cases do nothing when no listener has been set.
        switch (view.getId()) {
            case R.id.logo_go:
                if (goLoginListener != null) {
                    goLoginListener.onGoLogin();
                }
                break;
            case R.id.root_view:
                if (goLoginListener != null) {
                    goLoginListener.onClose();
                    break;
                }
                break;
        }
    }

    public interface LoginTipListener {
        void onGoLogin();
        void onClose();
    }
}
