/*
 * Shows a RecommendedPostFragment in the container view. start() opens the screen from a Context,
 * and bindViews replaces the container's content with a fresh fragment from
 * RecommendedPostFragment.newInstance().
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.RecommendedPostFragment;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;

public class KeyPositionHottestSharingActivity extends BaseImmersiveFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, KeyPositionHottestSharingActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_key_position_hottest_sharing;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        try {
            // The first attempt commits with state loss allowed.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, createFragment())
                    .commitAllowingStateLoss();
        } catch (IllegalArgumentException e) {
            // On IllegalArgumentException, a second transaction with a new fragment is built and
            // committed normally.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, createFragment())
                    .commit();
        }
    }

    /**
     * Each call makes a new instance, so the retry does not reuse the fragment from the failed
     * transaction.
     */
    private RecommendedPostFragment createFragment(){
        return RecommendedPostFragment.newInstance();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }
}
