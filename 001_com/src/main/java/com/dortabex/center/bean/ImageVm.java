package com.dortabex.center.bean;

import com.yuruiyin.richeditor.c.b;

/**
 * getType always returns "image", and instances carry no other state.
 */
public class ImageVm implements b {

    @Override
    public String getType() {
        return "image";
    }
}
