/*
 * Shows a LibraryPostFragment for one KeyPositionLibraryPageBean. start() stores the bean as the
 * Serializable "bean" extra. bindViews reads it back, passes it to LibraryPostFragment.newInstance
 * and places the result in the container with a replace transaction.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyPositionLibraryPageBean;
import com.dortabex.center.ui.fragment.LibraryPostFragment;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;

public class KeyPositionLibraryActivity extends BaseImmersiveFragmentActivity {

    public static void start(Context context,KeyPositionLibraryPageBean bean) {
        Intent intent = new Intent(context, KeyPositionLibraryActivity.class);
        // The bean travels under "bean", the key bindViews reads with getSerializableExtra.
        intent.putExtra("bean",bean);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_key_position_library;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // A missing extra gives null, which is passed to the fragment unchanged.
        KeyPositionLibraryPageBean bean = (KeyPositionLibraryPageBean) getIntent().getSerializableExtra("bean");
        try {
            // Commits with state loss allowed first; on IllegalArgumentException it builds a new
            // fragment from the same bean and commits normally.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, createFragment(bean))
                    .commitAllowingStateLoss();
        } catch (IllegalArgumentException e) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, createFragment(bean))
                    .commit();
        }
    }

    private LibraryPostFragment createFragment(KeyPositionLibraryPageBean bean){
        return LibraryPostFragment.newInstance(bean);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }
}
