/*
 * Describes a report's header layout as lists of column maps: columnOne is the first header row,
 * columnTwo the second row, and columnAll a further list. The export in ExportExcel reads width,
 * remarks and span from these maps, and it lays out a second header row only when muiltColumn is
 * 1.
 */
package com.dz.sys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 报表列模型
 *
 */
public class Chart_column {
	private int muiltColumn=0;
	private List<Object> columnOne=new ArrayList<Object>();
	private List<Object> columnTwo=new ArrayList<Object>();
	private List<Object> columnAll=new ArrayList<Object>();
	
	/**
	 * Joins the colname entry of each map with commas and no trailing comma, so
	 * [{colname=a},{colname=b}] gives "a,b" and an empty list gives ""; every element must be a
	 * Map.
	 */
	public static String formatListTOStr(List<Object> lst){
		String str="";
		for(int i=0;i<lst.size();i++){
			Map<String ,String> m=(Map<String,String>)lst.get(i); 
			if(i<lst.size()-1){
			 str=str+m.get("colname")+",";
			}else{
			 str=str+m.get("colname");	
			}
		}
		return str;
	}
	
	public void printData(){
		System.out.println("1:---------------");
		for(int i=0;i<columnOne.size();i++){
			System.out.println(columnOne.get(i));
		}
		System.out.println("2:---------------");
		for(int i=0;i<columnTwo.size();i++){
			System.out.println(columnTwo.get(i));
		}
		
		System.out.println("3:---------------");
		for(int i=0;i<columnAll.size();i++){
			System.out.println(columnAll.get(i));
		}
	}
	
	//getter setter
	public List<Object> getColumnAll() {
		return columnAll;
	}
	public void setColumnAll(List<Object> columnAll) {
		this.columnAll = columnAll;
	}
	public List<Object> getColumnOne() {
		return columnOne;
	}
	public void setColumnOne(List<Object> columnOne) {
		this.columnOne = columnOne;
	}
	public List<Object> getColumnTwo() {
		return columnTwo;
	}
	public void setColumnTwo(List<Object> columnTwo) {
		this.columnTwo = columnTwo;
	}
	public int getMuiltColumn() {
		return muiltColumn;
	}
	public void setMuiltColumn(int muiltColumn) {
		this.muiltColumn = muiltColumn;
	}
}
