package com.dortabex.center.bean;

import com.yuruiyin.richeditor.c.b;

/**
 * Holds no state; getType always returns the fixed string "video".
 */
public class VideoVm implements b {
    @Override
    public String getType() {
        return "video";
    }
}
