package com.dortabex.center.ui.widget.dialog;

import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * The coin page's rules: how coins are earned and spent, with one button that closes it.
 */
public class RuleDialog extends BaseDialogFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_simple_confirm;
    }

    @Override
    protected void initView2(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.coin_rule_title);
        ((TextView) view.findViewById(R.id.tv_content)).setText(R.string.coin_rule_content);
        view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
