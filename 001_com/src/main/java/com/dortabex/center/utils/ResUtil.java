package com.dortabex.center.utils;

/**
 * ResourceUtils under the name KeyAdapterView1 uses.
 */
public class ResUtil extends ResourceUtils {
}
