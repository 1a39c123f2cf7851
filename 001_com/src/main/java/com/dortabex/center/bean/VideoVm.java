/*
 * Rich-editor block object whose getType always returns the string "video".
 */
package com.dortabex.center.bean;

import com.yuruiyin.richeditor.model.IBlockImageSpanObtainObject;

public class VideoVm implements IBlockImageSpanObtainObject {
    @Override
    public String getType() {
        return "video";
    }
}
