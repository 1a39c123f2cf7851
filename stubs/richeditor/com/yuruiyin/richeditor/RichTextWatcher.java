// A small replacement of RichEditor: a text watcher for the editor that deletes an image as a whole when part of it is deleted.
package com.yuruiyin.richeditor;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.List;

public class RichTextWatcher implements TextWatcher {

    protected RichEditText mEditText;
    private final List<ImageSpan> partlyDeleted = new ArrayList<>();
    private boolean cleaning;

    public RichTextWatcher(RichEditText editText) {
        this.mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (cleaning || count <= after || !(s instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) s;
        int end = start + count;
        for (ImageSpan span : spanned.getSpans(start, end, ImageSpan.class)) {
            if (spanned.getSpanStart(span) < start || spanned.getSpanEnd(span) > end) {
                partlyDeleted.add(span);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (cleaning || partlyDeleted.isEmpty()) {
            return;
        }
        cleaning = true;
        for (ImageSpan span : partlyDeleted) {
            int spanStart = s.getSpanStart(span);
            int spanEnd = s.getSpanEnd(span);
            s.removeSpan(span);
            if (spanStart >= 0 && spanEnd > spanStart) {
                s.delete(spanStart, spanEnd);
            }
        }
        partlyDeleted.clear();
        cleaning = false;
    }
}
