/*
 * Declares an empty public class with no fields or methods.
 */
package com.biz.web.vo;

public class Arc {
	
}
