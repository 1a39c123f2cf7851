// A small replacement of RichEditor: how an image is put in the editor (its width, whether it is a gif or a long image) and what it stands for.
package com.yuruiyin.richeditor.model;

public class BlockImageSpanVm<T extends IBlockImageSpanObtainObject> {

    private final T spanObject;
    private int width;
    private boolean isGif;
    private boolean isLong;

    public BlockImageSpanVm(T spanObject) {
        this.spanObject = spanObject;
    }

    public int getWidth() {
        return width;
    }

    /** The width in px the image is drawn at; its height follows its aspect. */
    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    public boolean isLong() {
        return isLong;
    }

    public void setLong(boolean isLong) {
        this.isLong = isLong;
    }
}
