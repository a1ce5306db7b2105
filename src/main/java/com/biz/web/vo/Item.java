/*
 * Empty class with no fields or methods.
 */
package com.biz.web.vo;

public class Item {
}
