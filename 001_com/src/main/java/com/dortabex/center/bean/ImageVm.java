/*
 * Image object for the rich editor's block-image span; it always reports the type "image".
 */
package com.dortabex.center.bean;

import com.yuruiyin.richeditor.model.IBlockImageSpanObtainObject;

public class ImageVm implements IBlockImageSpanObtainObject {

    @Override
    public String getType() {
        return "image";
    }
}
