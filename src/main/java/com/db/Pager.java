/*
 * Holds one page of a query result: the page number and size, the matched row count in pageCont,
 * the page total, the rows as column-name maps, and one extra map. Values are only stored here,
 * and whoever runs the query fills them in.
 */
package com.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页数据
 */
public class Pager {
	private int page;
	private int pageSize;
	/**
	 * Tests read this as the count of all matched rows, not just this page: 21 rows at 20 per page
	 * give pageCont 21 and totalPage 2.
	 */
	private int pageCont;
	private int totalPage;
	/**
	 * Starts as an empty list rather than null, so a pager that was never filled yields no rows.
	 */
	private List<Map<String, Object>> vlst = new ArrayList<Map<String, Object>>();
	private Map<String, Object> obj = new HashMap<String, Object>();

	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getPageCont() {
		return pageCont;
	}
	public void setPageCont(int pageCont) {
		this.pageCont = pageCont;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public List<Map<String, Object>> getVlst() {
		return vlst;
	}
	public void setVlst(List<Map<String, Object>> vlst) {
		this.vlst = vlst;
	}
	public Map<String, Object> getObj() {
		return obj;
	}
	public void setObj(Map<String, Object> obj) {
		this.obj = obj;
	}
}
