/*
 * Serializable holder for two lists of strings, keyOne and keyTwo. The setters store each list by
 * reference rather than copying it.
 */
package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;

public class MouseOpenBean implements Serializable {
    private List<String> keyOne;
    private List<String> keyTwo;

    public List<String> getKeyOne() {
        return keyOne;
    }

    public void setKeyOne(List<String> keyOne) {
        this.keyOne = keyOne;
    }

    public List<String> getKeyTwo() {
        return keyTwo;
    }

    public void setKeyTwo(List<String> keyTwo) {
        this.keyTwo = keyTwo;
    }
}
