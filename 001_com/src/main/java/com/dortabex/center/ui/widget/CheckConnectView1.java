/*
 * Reduced form of the connection card. It inflates its own layout, binds the same set of child
 * views, and exposes only the expansion state and a click callback for the switch text.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

public class CheckConnectView1 extends LinearLayout {
    private TextView hint1;
    private TextView hint2;
    private TextView hint3;
    private ImageView floatImage;
    private TextView switchText;
    private LinearLayout expansionLayout;
    private ImageView iconImage;
    private ImageView selectedImage;
    private ProgressBar switchProgress;
    private InterceptFrameLayout interceptLayout;

    public CheckConnectView1(Context context) {
        this(context, null);
    }

    public CheckConnectView1(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckConnectView1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates into this layout first so that ViewFinder can locate children by id. switchProgress
     * is bound after the click handler, which does not use it.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.check_connect_view1,this);
        hint1 = (TextView) ViewFinder.findView(this,R.id.hint1);
        hint2 = (TextView) ViewFinder.findView(this,R.id.hint2);
        hint3 = (TextView) ViewFinder.findView(this,R.id.hint3);
        floatImage = (ImageView) ViewFinder.findView(this,R.id.float_image);
        switchText = (TextView) ViewFinder.findView(this,R.id.switch_text);
        expansionLayout = (LinearLayout)ViewFinder.findView(this,R.id.expansion_layout);
        iconImage = (ImageView)ViewFinder.findView(this, R.id.iv_icon);
        selectedImage = (ImageView) ViewFinder.findView(this,R.id.selected_image);
        interceptLayout = (InterceptFrameLayout) ViewFinder.findView(this,R.id.interceptFrameLayout);
        // The listener field is read at click time, so a listener set after construction still
        // receives onSwitchClick. With none set, the click does nothing.
        switchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onSwitchClick();
                }
            }
        });
        switchProgress = (ProgressBar) ViewFinder.findView(this,R.id.switch_progress);
    }

    /**
     * Returns true only for VISIBLE. Nothing in this class changes that visibility, so the result
     * reflects the inflated layout or changes made from outside.
     */
    public boolean getExpansion(){
        return expansionLayout.getVisibility()==VISIBLE;
    }
    private ClickListener listener;

    /**
     * Replaces any previous listener, and passing null turns the callback off.
     */
    public void setOnViewClickListener(ClickListener clickListener){
        this.listener = clickListener;
    }
    public interface ClickListener{
        void onSwitchClick();
    }


}
