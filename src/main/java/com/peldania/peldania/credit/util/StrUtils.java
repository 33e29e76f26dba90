/*
 * Declares an empty public class with no fields or methods.
 */
package com.peldania.peldania.credit.util;

public class StrUtils {
}
