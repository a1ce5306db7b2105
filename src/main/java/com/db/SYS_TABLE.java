/*
 * Pairs a table name with a list of its column names; the list starts empty and can be filled or
 * replaced.
 */
package com.db;

import java.util.ArrayList;
import java.util.List;

public class SYS_TABLE {
	private String table;
	private List<String> colLst=new ArrayList<String>();
	public List<String> getColLst() {
		return colLst;
	}
	public void setColLst(List<String> colLst) {
		this.colLst = colLst;
	}
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	
	
}
