/*
 * Empty class with no fields or methods of its own.
 */
package com.dz.sys;

public class Sys_query_col {
}
