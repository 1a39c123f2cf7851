// A small replacement of RichEditor: told when an image in the editor is tapped.
package com.yuruiyin.richeditor.callback;

import com.yuruiyin.richeditor.span.BlockImageSpan;

public interface OnImageClickListener {
    void onClick(BlockImageSpan blockImageSpan);
}
