/*
 * A single contract that gives an item's display string through getText.
 */
package com.dortabex.center.ui.widget.wheelview.item;

public interface TextItem {

  String getText();
}
