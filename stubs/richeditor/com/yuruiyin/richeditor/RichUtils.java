// A small replacement of RichEditor: puts image spans into the editor's text, inline or on their own line.
package com.yuruiyin.richeditor;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;

public class RichUtils {

    public static final String IMAGE_PLACEHOLDER = "[image]";

    private final RichEditText editText;

    RichUtils(RichEditText editText) {
        this.editText = editText;
    }

    /** Inserts the span at the cursor, covering one placeholder; a block span gets a line of its own. */
    public void insertSpan(Object span, boolean block) {
        Editable text = editText.getText();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), text.length()));
        SpannableString placeholder = new SpannableString(IMAGE_PLACEHOLDER);
        placeholder.setSpan(span, 0, placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int at = start;
        if (block && start > 0 && text.charAt(start - 1) != '\n') {
            text.insert(at, "\n");
            at++;
        }
        text.insert(at, placeholder);
        at += placeholder.length();
        if (block && (at >= text.length() || text.charAt(at) != '\n')) {
            text.insert(at, "\n");
            at++;
        }
        editText.setSelection(Math.min(at, text.length()));
    }
}
