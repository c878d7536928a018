/*
 * Declares an empty class with no fields or methods.
 */
package com.icbc.signpaysdk;

public class SpUtil {

}
