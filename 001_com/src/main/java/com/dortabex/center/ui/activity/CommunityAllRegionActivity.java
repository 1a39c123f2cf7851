/*
 * Hosts AllRegionFragment in the R.id.onef container under an immersive layout, with a back arrow
 * that finishes the activity. It also finishes itself when a LogoutEvent arrives on the Otto bus.
 * start() launches it from any Context.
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
import com.dortabex.center.ui.fragment.AllRegionFragment;

public class CommunityAllRegionActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {
    public static void start(Context context) {
        Intent intent = new Intent(context, CommunityAllRegionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive setup runs after super.onCreate has set up the activity.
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

    @SuppressWarnings("unused")
    @Subscribe
    public void logout(LogoutEvent noHotDopEvent) {
        // Finishes for any non-null LogoutEvent; a null event is ignored.
        if (noHotDopEvent != null) {
            CommunityAllRegionActivity.this.finish();
        }
    }

    @Override
    protected void bindViews() {
        getIntent();
        View ivBack = findView(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityAllRegionActivity.this.finish();
            }
        });

        addRegionFragment();
    }

    private void addRegionFragment() {
        // Tries commitAllowingStateLoss first; if that throws IllegalArgumentException, it retries
        // with a plain commit and a fresh fragment instance.
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.onef, AllRegionFragment.newInstance()).commitAllowingStateLoss();
        } catch (IllegalArgumentException e) {
            getSupportFragmentManager().beginTransaction().replace(R.id.onef, AllRegionFragment.newInstance()).commit();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.all_region_activity;
    }
}
