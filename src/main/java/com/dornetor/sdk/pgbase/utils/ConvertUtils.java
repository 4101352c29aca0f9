/*
 * Reverses a string's characters, so "abc" gives "cba"; a null text throws NullPointerException.
 */
package com.dornetor.sdk.pgbase.utils;

public class ConvertUtils
{
    public static String doReverse(String text)
    {
        return new StringBuilder(text).reverse().toString();
    }
}
