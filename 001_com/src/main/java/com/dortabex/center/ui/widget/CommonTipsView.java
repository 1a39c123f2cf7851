/*
 * Shows a prompt text with ok, cancel and close controls, inflated into this RelativeLayout and
 * set up through chained setters that each return this. Clicks on the three controls reach
 * onClick, which forwards them to an optional TipsClickCallback. setBlurBg waits for the view's
 * next pre-draw, after layout, before applying a blurred background.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.PopupPositioner;

/**
 * 通用提示文本
 */
public class CommonTipsView extends RelativeLayout implements View.OnClickListener {

    private TextView tipsText;

    private ImageView closeIcon;

    private TextView okButton;

    private TextView cancelButton;

    /**
     * Optional; while it is null, clicks on ok, close and cancel are ignored.
     */
    private TipsClickCallback clickCallback;

    public CommonTipsView(Context context) {
        this(context, null);
    }

    public CommonTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout with this view as root, so its children attach directly to it. The
     * lookups for ok, close and cancel also pass this view, and onClick handles exactly those
     * three ids.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_tips_view, this);
        tipsText = (TextView) ViewFinder.findView(this, R.id.tv_tips);
        okButton = (TextView) ViewFinder.findView(this, R.id.btn_ok, this);
        closeIcon = (ImageView) ViewFinder.findView(this, R.id.iv_close_icon, this);
        cancelButton = (TextView) ViewFinder.findView(this, R.id.btn_cancel, this);
    }

    /**
     * Each setter changes one child and returns this, so calls can be chained, for example
     * setTipsText(...).setOkText(...).hideCloseIcon().
     */
    public CommonTipsView setTipsText(@IdRes int tipsTextId) {
        tipsText.setText(tipsTextId);
        return this;
    }

    public CommonTipsView setTipsText(String text) {
        tipsText.setText(text);
        return this;
    }

    public CommonTipsView setOkText(@IdRes int okTextId) {
        okButton.setText(okTextId);
        return this;
    }

    public CommonTipsView setOkText(String text) {
        okButton.setText(text);
        return this;
    }

    public CommonTipsView hideCloseIcon() {
        closeIcon.setVisibility(GONE);
        return this;
    }

    public CommonTipsView setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and passes it straight through.
     */
    public CommonTipsView setCancelVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
        return this;
    }

    /**
     * Registers a one-shot pre-draw listener so the blur runs once layout is done. The try covers
     * only the registration; the blur itself runs later, inside onPreDraw.
     */
    public void setBlurBg(View bgView){
        try{
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing itself first keeps the blur from being applied again on every later
                    // frame.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    PopupPositioner.applyBlurBackground(getContext(), bgView, CommonTipsView.this);
                    // Returning false cancels this drawing pass, so the view is not drawn until a
                    // later pass, after the blur has been applied.
                    return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (null != clickCallback) {
                    clickCallback.onOkClick();
                }
                break;
            case R.id.iv_close_icon:
                if (null != clickCallback) {
                    clickCallback.onCloseClick();
                }
                break;
            case R.id.btn_cancel:
                if (null != clickCallback) {
                    clickCallback.onCancelClick();
                }
                break;
        }
    }

    /**
     * Replaces any earlier callback; passing null stops clicks from being forwarded.
     */
    public void setClickCallback(TipsClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public interface TipsClickCallback {
        void onOkClick();

        void onCloseClick();

        void onCancelClick();
    }

}
