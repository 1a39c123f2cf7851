// A small replacement of RichEditor: an image on its own line in the editor; its source is what Html.toHtml writes as the img src.
package com.yuruiyin.richeditor.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

import com.yuruiyin.richeditor.callback.OnImageClickListener;
import com.yuruiyin.richeditor.model.BlockImageSpanVm;

public class BlockImageSpan extends ImageSpan {

    private final BlockImageSpanVm blockImageSpanVm;
    private String source;
    private OnImageClickListener onClickListener;

    public BlockImageSpan(Context context, Bitmap bitmap, BlockImageSpanVm blockImageSpanVm) {
        super(context, bitmap, ALIGN_BOTTOM);
        this.blockImageSpanVm = blockImageSpanVm;
    }

    public BlockImageSpanVm getBlockImageSpanVm() {
        return blockImageSpanVm;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String getSource() {
        return source;
    }

    public void setOnClickListener(OnImageClickListener listener) {
        this.onClickListener = listener;
    }

    /** Tells the click listener, if any, that this image was tapped. */
    public void onClick() {
        if (onClickListener != null) {
            onClickListener.onClick(this);
        }
    }
}
