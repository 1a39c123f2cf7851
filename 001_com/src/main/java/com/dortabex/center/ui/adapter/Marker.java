/*
 * Declares an empty interface with no methods or constants.
 */
package com.dortabex.center.ui.adapter;

public interface Marker {
}
