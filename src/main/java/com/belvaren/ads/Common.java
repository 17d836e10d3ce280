/*
 * Declares an empty public class with no fields or methods.
 */
package com.belvaren.ads;

public class Common {
}
