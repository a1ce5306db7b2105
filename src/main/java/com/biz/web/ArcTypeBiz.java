/*
 * Builds a SQL query over ARC_TYPE from a parent id and an optional display flag, then fetches the
 * rows through DB_Util_PMP; adding a type is an empty method.
 */
package com.biz.web;

import com.db.DB_Util_PMP;
import com.dz.sys.BaseVo;

/**
 * 文章栏目业务类
 * 
 */
public class ArcTypeBiz {

	/**
	 * 添加栏目
	 */
	public void addArcType(String arct,String parentid) {
		
	}

	/**
	 * 获取栏目列表
	 */
	public BaseVo getArcTypeList(String pid,String indexshow) {
		// A null or empty pid keeps this default, which selects top-level types with no parentid.
		String hsql = "SELECT * FROM ARC_TYPE where (parentid is null or parentid ='')";
		if (pid!=null && !"".equals(pid)) {
			if (pid.equals("all")) {
				// The literal "all" drops the parent filter, and 1=1 lets the clauses below start
				// with "and".
				hsql =  "SELECT * FROM ARC_TYPE where 1=1";
			}else {
				hsql =  "SELECT * FROM ARC_TYPE where parentid='"+pid+"'";
			}
		}
		if (indexshow!=null) {
			hsql += " and indexshow='"+indexshow+"'";
		}
		// Only rows whose curstate is 是 are returned, in sortrank order.
		hsql += " and curstate='是' order by sortrank";
		return DB_Util_PMP.getData(hsql);
	}

	
	public static void main(String[] args) {
		ArcTypeBiz biz = new ArcTypeBiz();
		BaseVo b = biz.getArcTypeList("all",null);
		System.out.println(b.getPager().getVlst().size());
	}
}
