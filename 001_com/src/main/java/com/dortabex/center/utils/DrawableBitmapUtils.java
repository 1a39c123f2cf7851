package com.dortabex.center.utils;

/**
 * DrawableUtils under the name the key setting views use.
 */
public class DrawableBitmapUtils extends DrawableUtils {
}
