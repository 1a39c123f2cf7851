/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.dortabex.center.bean;

public class TcTestBodyParam {

}
