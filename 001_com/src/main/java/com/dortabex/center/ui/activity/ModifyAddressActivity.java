/*
 * Lets the user edit a delivery address of at most 40 characters and hands it back to the calling
 * screen as a result. The old value arrives in the "addressOld" extra and pre-fills the field. A
 * text watcher removes spaces as they are typed and keeps the counter current. On save the text is
 * trimmed, stripped of further characters and checked before it is put in "key_result_address"
 * with RESULT_OK.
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

public class ModifyAddressActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {

    private ContainsEmojiEditText addressEdit;
    /**
     * Null or empty when the caller passed no address; the field then starts empty and the counter
     * keeps the text from the layout.
     */
    private String oldAddress;
    private TextView countText;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_modify_address;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        oldAddress = getIntent().getStringExtra("addressOld");

        findViewAttachOnclick(R.id.ivBack);
        findViewAttachOnclick(R.id.btn_save);

        countText = (TextView) findViewById(R.id.tv_count);
        addressEdit = (ContainsEmojiEditText) findViewById(R.id.modefy_address);
        if (!TextUtils.isEmpty(oldAddress)) {
            addressEdit.setText(oldAddress);
            addressEdit.setSelection(oldAddress.length());
            countText.setText(String.format("%s/40", oldAddress.length()));
            // The hint shows the old address only after the user clears the field.
            addressEdit.setHint(oldAddress);
        }

        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputString = s.toString();
                String afterReplace = inputString.replaceAll(" ", "");
                if (!inputString.equals(afterReplace)) {
                    // Calling setText here fires onTextChanged again with the stripped text; that
                    // second pass finds no space, so the recursion stops after one extra call.
                    addressEdit.setText(afterReplace);
                    addressEdit.setSelection(afterReplace.length());
                    ToastUtils.showReplacingToast("包含非法字符");
                }
                // The counter counts the text with spaces removed, so typing "ab c" shows "3/40".
                countText.setText(String.format("%s/40", afterReplace.length()));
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
            // Trimming runs before stripping, and stripping trims again, so " a*b\t" becomes "ab";
            // the 40-character limit is checked on this cleaned text, not on what was typed.
            String address = stripIllegalChars(addressEdit.getText().toString().trim());
            if (TextUtils.isEmpty(address)) {
                ToastUtils.showReplacingToast("收货地址不能为空");
            } else if (address.equals(oldAddress)) {
                ToastUtils.showReplacingToast("收货地址未修改");
            } else if (address.length() > 40) {
                ToastUtils.showReplacingToast("收货地址不能超过40个字符");
            } else {
                Intent intent = new Intent();
                intent.putExtra("key_result_address", address);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    // 去掉 / : * ? < > | " 以及换行符和制表符
    public static String stripIllegalChars(String input)
            throws PatternSyntaxException {
        // In the Java string "\\:" becomes "\:" in the regex, an escaped colon, so a backslash
        // itself is not in the class and stays in the text.
        String regex = "[/\\:*?<>|\"\n\t]";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input); // 获取 matcher 对象
        input = m.replaceAll("").trim();
        return input;
    }

}
