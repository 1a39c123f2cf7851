/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.dortabex.center.ui.widget.kmp.listener;

public interface MarkerListener {
}
