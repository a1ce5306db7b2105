/*
 * Holds one grid's data: a Pager whose row list and single-row map carry the values, the column
 * settings, a grid id, a free-form object and an optional child BaseVo for a master-detail pair.
 * Every data method reads through pager, so pager must be set before any of them is called.
 */
package com.dz.sys;

import com.db.Pager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表模式
 *
 */
public class  BaseVo {
	private Pager pager;
	//-----------------设置列------------------------------
	private List<Sys_query_col> colmap =new ArrayList<Sys_query_col>();
	private String id; //GirdId
	private Object obj;
	private  BaseVo childBaseVo; //主从
	
	public void setSingleDate(Map<String, Object> m){
		this.pager.setObj(m);
	}
	public Map<String, Object> getSingleData(){
		return this.pager.getObj();
	}
	public void printData(){
		for(int i=0;i<this.pager.getVlst().size();i++){
			System.out.println(this.pager.getVlst().get(i));
		}
	}
	/**
	 * Appends each row's col value plus a comma, so rows {a=1},{a=2} with col "a" give "1,2," with
	 * a trailing comma; a row lacking the key adds "null," and an empty row list gives an empty
	 * string.
	 */
	public String getListArray(String col){
		StringBuffer fileds=new StringBuffer();
		for(int i=0;i<this.pager.getVlst().size();i++){
			Map<String,Object> m=this.pager.getVlst().get(i);
			fileds.append(m.get(col)+",");
		}
		return fileds.toString();
	}
	public  BaseVo getChildBaseVo() {
		return childBaseVo;
	}
	public void setChildBaseVo( BaseVo childBaseVo) {
		this.childBaseVo = childBaseVo;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}
	public List<Sys_query_col> getColmap() {
		return colmap;
	}
	public void setColmap(List<Sys_query_col> colmap) {
		this.colmap = colmap;
	}
	public Pager getPager() {
		return pager;
	}
	public void setPager(Pager pager) {
		this.pager = pager;
	}
}
