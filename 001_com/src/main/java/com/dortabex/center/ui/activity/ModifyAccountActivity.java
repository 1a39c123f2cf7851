/*
 * Edits a nickname. A text watcher strips disallowed characters as they are typed and shows the
 * length out of 10, and the save button checks the trimmed text before returning it to the caller.
 * The previous nickname, passed as "nickNameOld", is shown as a hint and compared on save.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: 修改账号
 */
public class ModifyAccountActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {


    private EditText nameEdit;
    private TextView countView;
    private TextView ruleView;
    private String oldNickname;

    @Override
    protected void bindViews() {
        super.bindViews();
        oldNickname = getIntent().getStringExtra("nickNameOld");
        findViewAttachOnclick(R.id.btn_save);
        findViewAttachOnclick(R.id.ivBack);
        findViewAttachOnclick(R.id.iv_delete);
        nameEdit = (EditText) findViewById(R.id.modefy_name);

        countView = (TextView) findViewById(R.id.tv_count);
        ruleView = (TextView) findViewById(R.id.tv_rule);
        SpannableString spannableString = new SpannableString(getString(R.string.nickname_rule));
        // Colors the characters at indexes 6 to 10 of the nickname rule text; that string must be
        // at least 11 characters long or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_009dff)), 6, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ruleView.setText(spannableString);
        if (!TextUtils.isEmpty(oldNickname)) {
            nameEdit.setHint(oldNickname);
        }
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String string = charSequence.toString();
                // Anything other than CJK ideographs in U+4E00 to U+9FA5, letters, digits and
                // underscore is removed, spaces included, so "ab c!" becomes "abc". Writing the
                // cleaned text back fires this callback again, but the text then matches, so it
                // does not loop.
                Pattern compile = Pattern.compile("[^\u4e00-\u9fa5_a-zA-Z0-9]");
                Matcher matcher = compile.matcher(string);
                String s = matcher.replaceAll("").trim();
                if (!string.equals(s)) {
                    nameEdit.setText(s);
                    nameEdit.setSelection(s.length());
                    ToastUtils.showReplacingToast("包含非法字符");
                }
                // The counter shows the cleaned length, such as "3/10". It does not stop input
                // beyond 10; that limit is checked on save.
                countView.setText(String.format("%s/10", s.length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.btn_save) {
            String nickName = nameEdit.getText().toString().trim();
            // Checks run in order: empty, unchanged, too long, then accept. An unchanged name
            // finishes without setResult, so the caller receives RESULT_CANCELED and no name.
            if (TextUtils.isEmpty(nickName) && nameEdit.getVisibility() == View.VISIBLE) {

                ToastUtils.showReplacingToastRes(R.string.name_empty_hint);
            } else if (nickName.equals(oldNickname) && nameEdit.getVisibility() == View.VISIBLE) {
                ToastUtils.showReplacingToastRes(R.string.modify_success);
                finish();
            } else if (nickName.length() > 10) {
                ToastUtils.showReplacingToastRes(R.string.name_format_error);
            } else {
                Intent result = new Intent();
                // The accepted name is returned under "key_result_name" with RESULT_OK.
                result.putExtra("key_result_name", nickName);
                setResult(RESULT_OK, result);
                finish();
            }
        } else if (i == R.id.iv_delete) {
            // Clearing the field also resets the counter to "0/10" through the text watcher.
            nameEdit.setText("");

        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_modify_account;
    }
}
