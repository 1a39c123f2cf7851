package com.dortabex.center.utils;

/**
 * KeyImageUtils' key label images under the name the template views use.
 */
public class KeyBitmapUtils extends KeyImageUtils {
}
