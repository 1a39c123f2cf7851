// A small replacement of RichEditor: an image inside the text line (an emoji); its source is what Html.toHtml writes as the img src.
package com.yuruiyin.richeditor.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

import com.yuruiyin.richeditor.model.BlockImageSpanVm;

public class InlineImageSpan extends ImageSpan {

    private final BlockImageSpanVm blockImageSpanVm;
    private String source;

    public InlineImageSpan(Context context, Bitmap bitmap, BlockImageSpanVm blockImageSpanVm) {
        super(context, bitmap, ALIGN_BOTTOM);
        this.blockImageSpanVm = blockImageSpanVm;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String getSource() {
        return source;
    }
}
