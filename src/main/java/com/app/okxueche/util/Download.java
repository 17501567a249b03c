/*
 * Declares the empty class Download, which has no fields or methods.
 */
package com.app.okxueche.util;

public class Download {
}
