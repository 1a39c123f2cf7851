package com.dortabex.center.utils;

/**
 * BitmapUtils' view snapshots under the name KeyAdapterView1 and KeyAdapterView2 use.
 */
public class ViewUtils extends BitmapUtils {
}
