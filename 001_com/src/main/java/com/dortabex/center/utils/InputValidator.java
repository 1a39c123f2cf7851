package com.dortabex.center.utils;

/**
 * EmailUtil's checks under the name the e-mail and password pages use.
 */
public class InputValidator extends EmailUtil {
}
