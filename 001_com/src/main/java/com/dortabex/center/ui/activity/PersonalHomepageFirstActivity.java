package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.fragment.PersonalHomeFragment;

public class PersonalHomepageFirstActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {

    private boolean mFlag = false;
    private String uid;
    private int tab;
    /**
     * Extras are read once in bindViews. If "tab" is absent it defaults to 1; if "uid" is absent
     * it is null.
     */
    public static void start(Context context, String uid, int tab) {
        Intent intent = new Intent(context, PersonalHomepageFirstActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("tab", tab);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.personal_homepage_activity;
    }
    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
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
        // Extras are not re-read here. A new uid or tab reaches the fragment only when bindViews
        // runs again.
        super.onNewIntent(intent);
    }
    @Subscribe
    public void logout(LogoutEvent event) {
        // Any non-null logout event closes this screen.
        if (event != null) {
            finish();
        }
    }

    @Override
    protected void bindViews() {
        Intent intent = getIntent();
        if (intent != null) {
            uid = intent.getStringExtra("uid");
            tab = intent.getIntExtra("tab", 1);
        }
        showFragment();
    }
    private void showFragment() {
        // Tries commitAllowingStateLoss first. Only an IllegalArgumentException leads to a second
        // attempt with commit.
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.onef, PersonalHomeFragment.newInstance(uid, tab)).commitAllowingStateLoss();
        } catch (IllegalArgumentException e) {
            getSupportFragmentManager().beginTransaction().replace(R.id.onef, PersonalHomeFragment.newInstance(uid, tab)).commit();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick( View v) {

    }

}
