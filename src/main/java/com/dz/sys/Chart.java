/*
 * Groups the pieces of one chart: the rp_main, rp_query, rp_res and rp_data BaseVo holders, the
 * Chart_column header layout, and two column strings. It has no logic of its own; each field is
 * read and written only through its getter and setter, and each stays null until a caller sets it.
 */
package com.dz.sys;

/**
 * 图表模型
 *
 */
public class Chart {
	private BaseVo rp_main;
	private BaseVo rp_query;
	private BaseVo rp_res;
	private BaseVo rp_data;
	private Chart_column col;
	private String query_col_str;
	private String res_col_str;
	
	public String getRes_col_str() {
		return res_col_str;
	}
	public void setRes_col_str(String res_col_str) {
		this.res_col_str = res_col_str;
	}
	public String getQuery_col_str() {
		return query_col_str;
	}
	public void setQuery_col_str(String query_col_str) {
		this.query_col_str = query_col_str;
	}
	public BaseVo getRp_data() {
		return rp_data;
	}
	public void setRp_data(BaseVo rp_data) {
		this.rp_data = rp_data;
	}
	public Chart_column getCol() {
		return col;
	}
	public void setCol(Chart_column col) {
		this.col = col;
	}
	public BaseVo getRp_main() {
		return rp_main;
	}
	public void setRp_main(BaseVo rp_main) {
		this.rp_main = rp_main;
	}
	public BaseVo getRp_query() {
		return rp_query;
	}
	public void setRp_query(BaseVo rp_query) {
		this.rp_query = rp_query;
	}
	public BaseVo getRp_res() {
		return rp_res;
	}
	public void setRp_res(BaseVo rp_res) {
		this.rp_res = rp_res;
	}
}
