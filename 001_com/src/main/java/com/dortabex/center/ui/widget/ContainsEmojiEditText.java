/*
 * Rejects typed or pasted text that holds characters outside an allowed set, such as emoji. A
 * TextWatcher snapshots the text and cursor before each change and checks every insertion of two
 * or more chars with containsEmoji. On a match it shows a toast, puts the snapshot back and moves
 * the cursor to the end. The restoring flag keeps that restore from being snapshotted or checked
 * again.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dortabex.center.R;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

public class ContainsEmojiEditText extends EditText {

    private String lastText;
    private int cursorPosition;
    private boolean restoring;
    private Context context;

    public ContainsEmojiEditText(Context context) {
        super(context);
        this.context = context;
        initTextWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initTextWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initTextWatcher();
    }

    private void initTextWatcher() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!restoring) {
                    // The snapshot is skipped during a restore, so lastText holds the text as it
                    // was before the user's current edit.
                    cursorPosition = getSelectionEnd();
                    lastText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!restoring) {
                        // An emoji outside the Basic Multilingual Plane arrives as a surrogate
                        // pair, so even a single one gives count 2. Single-char inserts are not
                        // checked.
                        if (count >= 2) {
                            // The slice starts at start, where the inserted text begins.
                            CharSequence input = s.subSequence(start, start + count);
                            if (containsEmoji(input.toString())) {
                                // The flag is set before setText because setText fires this
                                // watcher again. That nested onTextChanged takes the else branch
                                // and clears the flag, so the next user edit is checked as usual.
                                restoring = true;
                                ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.not_support_emoji));
                                setText(lastText);
                                CharSequence text = getText();
                                if (text instanceof Spannable) {
                                    Spannable spanText = (Spannable) text;
                                    Selection.setSelection(spanText, text.length());
                                }
                            }
                        }
                    } else {
                        restoring = false;
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Scans UTF-16 code units one at a time and returns true at the first one isValidChar rejects.
     * An empty string returns false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A char holds at most 0xFFFF, so the last range never matches. Surrogate units 0xD800 to
     * 0xDFFF fall in no range, so any character stored as a surrogate pair fails here. Control
     * chars below 0x20 other than 0x0, tab, LF and CR also fail, as do 0xFFFE and 0xFFFF.
     */
    private static boolean isValidChar(char codePoint) {
        return (codePoint == 0x0)
                || (codePoint == 0x9)
                || (codePoint == 0xA)
                || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

}
