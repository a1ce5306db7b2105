/*
 * Declares article list and detail lookups whose bodies are empty, so calls do nothing.
 */
package com.biz.web;

/**
 * 文章业务类
 * 
 */
public class ArcBiz {

	/**
	 * 获取指定栏目下文章列表
	 */
	public void getArcList(String tid) {
		
	}

	/**
	 * 获取文章详情
	 */
	public void getArcInfo() {
		
	}

	
	public static void main(String[] args) {
		
	}
	
	
}
