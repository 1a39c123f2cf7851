/*
 * Reads one dimension resource once, when the class loads, and stores it truncated to an int.
 */
package com.dortabex.center.ui.widget.kmp;

import com.dortabex.center.application.ZApplication;

public class DimensionConstants {
	public static int defaultDimension = (int) ZApplication.getAppContext().getResources().getDimension(2131100443);
}
