// A small replacement of RichEditor: what an image span stands for (an image or a video).
package com.yuruiyin.richeditor.model;

public interface IBlockImageSpanObtainObject {
    String getType();
}
