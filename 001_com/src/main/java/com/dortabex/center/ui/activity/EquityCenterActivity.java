/*
 * Hosts RightsCenterFragment as the screen's content. bindViews places a new instance in the onef
 * container and makes the comment_back image close the activity.
 */
package com.dortabex.center.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.fragment.RightsCenterFragment;

public class EquityCenterActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {
    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersive(this);

    }

    private RightsCenterFragment createEquityFragment() {

        return RightsCenterFragment.newInstance();
    }

    @Override
    protected void bindViews() {

        try {
            // Tries a commit that tolerates state loss first. If that throws
            // IllegalArgumentException, it retries with a plain commit and another new fragment
            // instance.
            getSupportFragmentManager().beginTransaction().replace(R.id.onef, createEquityFragment()).commitAllowingStateLoss();
        } catch (IllegalArgumentException e) {
            getSupportFragmentManager().beginTransaction().replace(R.id.onef, createEquityFragment()).commit();
        }



        ((ImageView) findView(R.id.comment_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

/**
 * The layout must contain both the onef container and the comment_back image that bindViews looks
 * up.
 */
@Override
protected int getLayoutRes() {
    return R.layout.equity_ceater_activity;
}
}
