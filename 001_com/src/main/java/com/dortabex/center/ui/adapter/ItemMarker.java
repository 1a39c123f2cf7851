/*
 * Declares an empty interface; implementing it adds no methods or behavior.
 */
package com.dortabex.center.ui.adapter;

public interface ItemMarker {
}
