package com.dortabex.center.utils;

/**
 * CacheCleaner under the name the settings page uses.
 */
public class CacheUtils extends CacheCleaner {
}
