/*
 * Declares the empty class Chart_RES, which has no fields or methods.
 */
package com.dz.sys;

public class Chart_RES {
}
