/*
 * An edit text that forwards each of its own text-change callbacks to one TextChangeListener, with
 * a switch that skips the after-change call for a single programmatic set. setTextSilently stores
 * the flag and calls setText. afterTextChanged reads the flag and then sets it back to true, so
 * only that one change is affected.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class ExEditText extends AppCompatEditText implements TextWatcher {
    private TextChangeListener textChangeListener;
    /**
     * True means afterTextChanged reaches the listener; a false value lasts for one change only.
     */
    private boolean muteCallback = true;

    public interface TextChangeListener {
        void onChanged(CharSequence charSequence, int start, int before, int count);

        void onAfterChanged(Editable editable);

        void onBeforeChanged(CharSequence charSequence, int start, int count, int after);
    }

    public ExEditText(Context context) {
        super(context);
        initListener();
    }

    public ExEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public ExEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListener();
    }

    private void initListener() {
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        if (textChangeListener != null) {
            textChangeListener.onBeforeChanged(charSequence, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (textChangeListener != null) {
            textChangeListener.onChanged(charSequence, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (muteCallback && textChangeListener != null) {
            textChangeListener.onAfterChanged(editable);
        }
        muteCallback = true;
    }

    /**
     * Passing false hides only the after-change callback; the before and during callbacks still
     * reach the listener.
     */
    public void setTextSilently(String text, boolean muteCallback) {
        this.muteCallback = muteCallback;
        setText(text);
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }
}
