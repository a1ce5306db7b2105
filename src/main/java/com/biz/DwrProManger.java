/*
 * addPro inserts one SYS_PROJECT row whose id comes from Time_util.getSerial, pairing column names
 * with values by position. main sets the connection properties before querying ST_EMP and printing
 * the rows.
 */
package com.biz;

import com.db.DB_Util;
import com.dz.sys.BaseVo;

import fz.tools.Time_util;

public class DwrProManger {

	/**
	 * 增加项目
	 * 
	 * @param pro
	 * @param remarks
	 * @return
	 */
	public boolean addPro(String pro, String remarks) {
		// 准备字段数据，而且要按顺序
		String[] parm ={ "id","projectname","remarks" };
		String[] values = { Time_util.getSerial(),pro, remarks };
		// 执行更新语句
		System.out.println(pro + "===");
		return DB_Util.insertRec("SYS_PROJECT", parm, values);

	}

	public static void main(String[] args) {
		DB_Util.setDbProperties("db.properties");
		BaseVo bs = DB_Util.getData("select EMP from ST_EMP");
		bs.printData();

	}

}
