/*
 * Screen with two clickable views registered through the base class. A tap on btn_not_pass opens
 * NameVerifyActivity and closes this screen, and every click is first passed to the base class
 * handler.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;

public class NameVerifyCheckActivity extends BaseImmersiveFragmentActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_name_verify_check;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        findViewAttachOnclick(2131362998);
        findViewAttachOnclick(R.id.btn_not_pass);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if(id == R.id.btn_not_pass){
            Intent intent = new Intent(this, NameVerifyActivity.class);
            startActivity(intent);
            // finish removes this screen from the back stack, so leaving NameVerifyActivity does
            // not return here.
            finish();
        }
    }
}
