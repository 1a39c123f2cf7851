/*
 * Wraps the owner's list of pressed key ids, so all instances built on the same owner share it.
 * addId does not check hasId, so adding an id twice stores it twice.
 */
package com.dortabex.center.ui.widget.kmp.controller;

import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;

import java.util.List;

/**
 * Pressed key ids.
 */
public class KeyIdSet {

    private MouseConfig owner;

    public KeyIdSet(MouseConfig owner) {
        this.owner = owner;
    }

    public boolean hasId(int id) {
        return owner.getPressedKeys().contains(id);
    }

    public void addId(int id) {
        owner.getPressedKeys().add(id);
    }

    public List<Integer> getIds() {
        return owner.getPressedKeys();
    }

    public void clearIds() {
        owner.getPressedKeys().clear();
    }
}
