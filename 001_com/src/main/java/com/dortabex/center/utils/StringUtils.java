package com.dortabex.center.utils;

/**
 * ResourceUtils' strings under the name DeviceView uses (the app's codec is common.util's
 * StringUtils).
 */
public class StringUtils extends ResourceUtils {
}
