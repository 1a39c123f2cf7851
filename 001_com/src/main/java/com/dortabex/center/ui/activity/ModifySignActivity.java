/*
 * Lets the user edit a personal signature of at most 30 characters and returns it to the calling
 * screen. The old value comes in "signOld" and pre-fills the field. Typing removes spaces and
 * updates the counter. On save the text is trimmed and stripped of further characters, then
 * checked for being empty, unchanged or too long, and finally returned in "key_result_sign" with
 * RESULT_OK.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.widget.ContainsEmojiEditText;
import com.dortabex.center.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ModifySignActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {

    private ContainsEmojiEditText signEdit;
    /**
     * Null or empty when the caller passed no signature; the field then starts empty.
     */
    private String oldSign;
    private TextView countText;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_modify_sign;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        oldSign = getIntent().getStringExtra("signOld");

        findViewAttachOnclick(R.id.ivBack);
        findViewAttachOnclick(R.id.btn_save);

        countText = (TextView) findViewById(R.id.tv_count);
        signEdit = (ContainsEmojiEditText) findViewById(R.id.modefy_sign);
        if (!TextUtils.isEmpty(oldSign)) {
            signEdit.setText(oldSign);
            signEdit.setSelection(oldSign.length());
            countText.setText(String.format("%s/30", oldSign.length()));
            // The hint becomes visible only after the user clears the field.
            signEdit.setHint(oldSign);
        }

        signEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputString = s.toString();
                String afterReplace = inputString.replaceAll(" ", "");
                if (!inputString.equals(afterReplace)) {
                    // setText re-enters onTextChanged with the stripped text; that pass finds no
                    // space and ends the recursion.
                    signEdit.setText(afterReplace);
                    signEdit.setSelection(afterReplace.length());
                    ToastUtils.showReplacingToast("包含非法字符");
                }
                // The counter counts the text without spaces, so "hi there" shows "7/30".
                countText.setText(String.format("%s/30", afterReplace.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_save) {
            // Trimmed, then stripped and trimmed again, so the 30-character limit applies to the
            // cleaned text rather than to what was typed.
            String sign = stripIllegalChars(signEdit.getText().toString().trim());
            if (TextUtils.isEmpty(sign)) {
                ToastUtils.showReplacingToastRes(R.string.no_sign);
            } else if (sign.equals(oldSign)){
                ToastUtils.showReplacingToastRes(R.string.input_sign);
            } else if (sign.length() > 30){
                ToastUtils.showReplacingToastRes(R.string.sign_long2);
            } else {
                Intent intent = new Intent();
                intent.putExtra("key_result_sign", sign);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    // 去掉 / : * ? < > | " 以及换行符和制表符
    public static String stripIllegalChars(String input)
            throws PatternSyntaxException {
        // "\\:" in the Java string is an escaped colon in the regex, so backslashes are not
        // removed.
        String regex = "[/\\:*?<>|\"\n\t]";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input); // 获取 matcher 对象
        input = m.replaceAll("").trim();
        return input;
    }

}
