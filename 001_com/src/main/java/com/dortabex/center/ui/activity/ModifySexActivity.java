package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;

/**
 * Screen for choosing the sex. "sexOld" is the server value ("1" man, "2" woman) and marks the
 * current choice; a tap returns "m" or "w" under "key_result_sex" with RESULT_OK.
 */
public class ModifySexActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_modify_sex;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        String oldSex = getIntent().getStringExtra("sexOld");
        findViewAttachOnclick(R.id.ivBack);
        View man = findViewAttachOnclick(R.id.rl_sex_man);
        View woman = findViewAttachOnclick(R.id.rl_sex_woman);
        man.setSelected("1".equals(oldSex));
        woman.setSelected("2".equals(oldSex));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_sex_man || v.getId() == R.id.rl_sex_woman) {
            Intent intent = new Intent();
            intent.putExtra("key_result_sex", v.getId() == R.id.rl_sex_man ? "m" : "w");
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
