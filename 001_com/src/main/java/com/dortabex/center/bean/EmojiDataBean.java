/*
 * Wraps a rows list of EmojiDataCategory and returns the same reference it was set with.
 */
package com.dortabex.center.bean;

import java.util.List;

public class EmojiDataBean {
    private List<EmojiDataCategory> rows;

    public List<EmojiDataCategory> getRows() {
        return rows;
    }

    public void setRows(List<EmojiDataCategory> rows) {
        this.rows = rows;
    }
}
