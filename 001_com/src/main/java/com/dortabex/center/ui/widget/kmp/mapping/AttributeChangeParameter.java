package com.dortabex.center.ui.widget.kmp.mapping;

import android.view.View;

/**
 * A change made in a key's attribute panel. keyType tells what obj holds: 1 a multi-function
 * key, 2 a copied normal key, 3 a rocker (4 and 5 are the keyboard's further kinds).
 */
public class AttributeChangeParameter {

    private View view;
    private int keyType;
    private String keyName;
    private int key;
    private Object obj;
    private int direction;
    private boolean composite;

    public AttributeChangeParameter(View view, int keyType, String keyName) {
        this.view = view;
        this.keyType = keyType;
        this.keyName = keyName;
    }

    public int getKeyType() {
        return keyType;
    }

    public String getKeyName() {
        return keyName;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setComposite(boolean composite) {
        this.composite = composite;
    }
}
