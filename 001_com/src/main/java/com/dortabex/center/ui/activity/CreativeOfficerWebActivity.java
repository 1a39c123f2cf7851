package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.ShoppingMallFragment3;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;

/**
 * Hosts ShoppingMallFragment3 for the given type, with a back button that closes the screen.
 */
public class CreativeOfficerWebActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {

    private int type;

    public static void open(Context context, int type) {
        Intent intent = new Intent(context, CreativeOfficerWebActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.creative_officer_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersive(this);
    }
    private ShoppingMallFragment3 createFragment() {
        return ShoppingMallFragment3.newInstance(type);
    }

    @Override
    protected void bindViews() {
        // A missing extra defaults to type 1. It must be read before createFragment, which passes
        // it on.
        type = getIntent().getIntExtra("type", 1);
        try {
            // If this commit throws IllegalArgumentException, a fresh fragment is built and
            // committed with a plain commit.
            getSupportFragmentManager().beginTransaction().replace(R.id.onef, createFragment()).commitAllowingStateLoss();
        } catch (IllegalArgumentException e) {
            getSupportFragmentManager().beginTransaction().replace(R.id.onef, createFragment()).commit();
        }
        ImageView imageView = (ImageView) findView(R.id.comment_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

}
