/*
 * Hosts one ThemeGameFragment, built from the "id" and "title" extras that start puts into the
 * launching intent; the activity has no click handling of its own.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.ThemeGameFragment;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;

public class GameSpecialAreaActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {

    /**
     * Either extra may be null; both are passed to the fragment as they are.
     */
    public static void start(Context context, String id,String title) {
        Intent intent = new Intent(context, GameSpecialAreaActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();

    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initImmersive is applied to this activity after the base onCreate has run.
        initImmersive(GameSpecialAreaActivity.this);
    }

    @Override protected void bindViews() {
        String id = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The fragment is first committed with commitAllowingStateLoss; if an
            // IllegalArgumentException is thrown, a new transaction retries the same replace with
            // a plain commit.
            fragmentTransaction.replace(R.id.onef, ThemeGameFragment.newInstance(id,title)).commitAllowingStateLoss();
        } catch (IllegalArgumentException e) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.onef, ThemeGameFragment.newInstance(id,title)).commit();
        }
    }

    @Override public void onClick(View v) {

    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected int getLayoutRes() {
        return R.layout.game_special_area_activity;
    }
}
