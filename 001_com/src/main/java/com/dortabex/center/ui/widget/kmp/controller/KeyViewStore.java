/*
 * Gives keyed access to the host's SparseArray of drag views, keyed by key code. Every method
 * reads or writes that one shared array, so a view put here is what KeyLayoutHelper and
 * KeyTemplateFactory find later.
 */
package com.dortabex.center.ui.widget.kmp.controller;

import android.util.SparseArray;
import android.view.View;

import com.dortabex.center.ui.widget.KeyBoardDragView;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;

public class KeyViewStore {
    
    private MouseConfig host;
    
    public KeyViewStore(MouseConfig host) {
        this.host = host;
    }
    
    public SparseArray<KeyBoardDragView> getKeyViews() {
        return host.getKeyBoardViews();
    }
    
    public KeyBoardDragView getKeyView(int keyCode) {
        return host.getKeyBoardViews().get(keyCode);
    }
    
    public boolean hasKeyView(int keyCode) {
        KeyBoardDragView dragView = host.getKeyBoardViews().get(keyCode);
        return dragView != null;
    }
    
    /**
     * Same lookup as getKeyView.
     */
    public KeyBoardDragView findKeyView(int keyCode) {
        return host.getKeyBoardViews().get(keyCode);
    }
    
    /**
     * True only when a view exists for 9010 and is VISIBLE; isCursorVisible does the same for
     * 9009.
     */
    public boolean isRockerVisible() {
        KeyBoardDragView rockerView = host.getKeyBoardViews().get(9010);
        return rockerView != null && rockerView.getVisibility() == View.VISIBLE;
    }
    
    public boolean isCursorVisible() {
        KeyBoardDragView cursorView = host.getKeyBoardViews().get(9009);
        return cursorView != null && cursorView.getVisibility() == View.VISIBLE;
    }
    
    public void putKeyView(int keyCode, KeyBoardDragView dragView) {
        host.getKeyBoardViews().put(keyCode, dragView);
    }
    
    /**
     * Removing a code that has no view leaves the array unchanged.
     */
    public void removeKeyView(int keyCode) {
        host.getKeyBoardViews().remove(keyCode);
    }
}
