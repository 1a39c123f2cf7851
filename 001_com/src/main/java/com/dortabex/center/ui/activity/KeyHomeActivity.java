/*
 * Hosts a GameMainFragment2 in the fragment_c1 container of its layout. start() launches the
 * screen from a Context, and bindViews places a new fragment there with a replace transaction.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.GameMainFragment2;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;

public class KeyHomeActivity extends BaseFragmentActivity{

    public static void start(Context context) {
        Intent intent = new Intent(context, KeyHomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_key_home;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        readIntent();
        showHomeFragment();
    }
    private void showHomeFragment() {
        FragmentTransaction mFragTransaction = getSupportFragmentManager()
                .beginTransaction();
        // A new fragment is created each time bindViews runs.
        GameMainFragment2 gameMainFragment = new GameMainFragment2();
        // replace removes any fragment already in the container, so binding again does not stack a
        // second copy.
        mFragTransaction.replace(R.id.fragment_c1, gameMainFragment);
        try {
            mFragTransaction.commit();
        } catch (IllegalArgumentException e) {
            // If commit throws IllegalArgumentException, the same transaction is committed again
            // with commitAllowingStateLoss.
            mFragTransaction.commitAllowingStateLoss();
        }
    }

    private void readIntent() {
        getIntent();
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }
}
