package com.dortabex.center.utils;

/**
 * LogUtils2's logging calls under the name some callers use.
 */
public class LogUtil extends LogUtils2 {
}
