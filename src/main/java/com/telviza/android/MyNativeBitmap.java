/*
 * Declares an empty public class with no fields or methods.
 */
package com.telviza.android;

public class MyNativeBitmap {
}
