/*
 * Inflates a card layout and, at construction, chooses its title text and Wi-Fi icon from the
 * network state reported by NetworkManager. The title, description and content views are public
 * fields, so callers can change their text or look after construction. A caller can hand in a
 * callback of the nested OnCirAnimationListener type through the setter.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;

import com.dortabex.center.business.network.NetworkManager;
import com.dortabex.center.business.network.NetworkState;
import com.dortabex.center.common.util.ViewFinder;

public class CirView extends LinearLayout {
    public RelativeLayout contentLayout;
    public TextView titleText;
    public TextView descText;

    private ImageView iconView;

    private OnCirAnimationListener animationListener;

    public CirView(Context context) {
        this(context, null);
    }

    public CirView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors chain here, so initView runs once per instance whichever constructor the
     * framework or code calls.
     */
    public CirView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children to this LinearLayout, so
        // the lookups below find them inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cir, this);
        contentLayout = (RelativeLayout) ViewFinder.findView(this, R.id.layout_cir_content);
        titleText = (TextView) ViewFinder.findView(this, R.id.tv_cir_title);
        descText = (TextView) ViewFinder.findView(this, R.id.tv_cir_desc);
        iconView = (ImageView) ViewFinder.findView(this, R.id.image_cir_icon);

        // The network state is read only at construction, and the text and icon chosen here stay
        // until a caller changes them.
        if (NetworkManager.getNetworkState() == NetworkState.WIFI) {
            this.titleText.setText(R.string.zy_wifi_status_text2);
            this.iconView.setImageResource(R.drawable.ic_cir_wifi_2);
        } else {
            this.titleText.setText(R.string.zy_wifi_status_text);
            this.iconView.setImageResource(R.drawable.ic_cir_wifi_1);
        }
    }

    public void setOnCirAnimationListener(OnCirAnimationListener listener) {
        animationListener = listener;
    }

    public interface OnCirAnimationListener {
        void onAnimationEnd();
    }
}
