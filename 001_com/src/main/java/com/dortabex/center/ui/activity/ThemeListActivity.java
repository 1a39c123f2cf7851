/*
 * Hosts the theme list fragment. bindViews wires the back arrow to finish and puts a new
 * ThemeListFragment into the onef container, and a logout event on the bus closes the screen.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.fragment.ThemeListFragment;

public class ThemeListActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {

    /**
     * Launches with a plain intent; the screen reads no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ThemeListActivity.class));
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_theme_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersive(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 退出账号
     */
    @Subscribe
    public void logout(LogoutEvent event) {
        // Any non-null logout event finishes the screen.
        if (event != null) {
            finish();
        }
    }

    @Override
    protected void bindViews() {
        Intent intent=getIntent();

        ((View) findView(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeListActivity.this.finish();
            }
        });
        loadThemeFragment();
    }

    private void loadThemeFragment() {
        try {
            // The first attempt commits allowing state loss, so committing after the activity's
            // state was saved does not throw for that reason. If the transaction throws
            // IllegalArgumentException, the same replace is retried with a plain commit. Each call
            // replaces whatever is in the container with a fresh instance.
            getSupportFragmentManager().beginTransaction().replace(R.id.onef, ThemeListFragment.newInstance()).commitAllowingStateLoss();
        } catch (IllegalArgumentException e) {
            getSupportFragmentManager().beginTransaction().replace(R.id.onef, ThemeListFragment.newInstance()).commit();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
