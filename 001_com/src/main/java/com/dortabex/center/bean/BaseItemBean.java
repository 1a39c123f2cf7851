/*
 * Describes one selectable list item: a name, a text, two image ids, a type, a checked flag and an
 * optional Class reference. Each constructor sets a different subset of these and leaves the rest
 * at Java defaults. getShowImg picks the image to draw from the checked flag.
 */
package com.dortabex.center.bean;

public class BaseItemBean {
    private String itemName;
    private String itemText;
    // 未选中的显示的图
    private int itemImg;
    // 选中后显示的图片
    private int itemCheckedImg;
    private int itemType;
    /**
     * All four argument constructors set this from their parameter, so the false default holds
     * only for the no-argument constructor.
     */
    private boolean itemCheck = false;
    /**
     * Set only through setItemSwitch, and null until then.
     */
    private Class<?> itemSwitch;

    public BaseItemBean() {
    }

    public BaseItemBean(String itemName, String itemText, int itemImg, int itemType, boolean itemCheck) {
        this.itemName = itemName;
        this.itemText = itemText;
        this.itemImg = itemImg;
        this.itemType = itemType;
        this.itemCheck = itemCheck;
    }

    public BaseItemBean(String itemName, int itemType, boolean itemCheck) {
        this.itemName = itemName;
        this.itemType = itemType;
        this.itemCheck = itemCheck;
    }

    /**
     * itemCheckedImg is not set here and stays 0. A checked item built this way therefore makes
     * getShowImg return 0 until setItemCheckedImg is called.
     */
    public BaseItemBean(int itemImg, int itemType, boolean itemCheck) {
        this.itemImg = itemImg;
        this.itemType = itemType;
        this.itemCheck = itemCheck;
    }

    public BaseItemBean(int itemImg, int itemCheckedImg, int itemType, boolean itemCheck) {
        this.itemImg = itemImg;
        this.itemCheckedImg = itemCheckedImg;
        this.itemType = itemType;
        this.itemCheck = itemCheck;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public boolean isItemCheck() {
        return itemCheck;
    }

    public void setItemCheck(boolean itemCheck) {
        this.itemCheck = itemCheck;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public int getItemImg() {
        return itemImg;
    }

    public void setItemImg(int itemImg) {
        this.itemImg = itemImg;
    }

    public int getItemCheckedImg() {
        return itemCheckedImg;
    }

    /**
     * Example: with itemImg 10 and itemCheckedImg 20, an unchecked item returns 10, and after
     * setItemCheck(true) it returns 20.
     */
    public int getShowImg() {
        return itemCheck ? itemCheckedImg : itemImg;
    }

    public void setItemCheckedImg(int itemCheckedImg) {
        this.itemCheckedImg = itemCheckedImg;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public Class<?> getItemSwitch() {
        return itemSwitch;
    }

    public void setItemSwitch(Class<?> itemSwitch) {
        this.itemSwitch = itemSwitch;
    }

}
