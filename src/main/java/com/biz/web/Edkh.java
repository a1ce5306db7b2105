/*
 * Handles assessment plans, question items, answers and scores in the ED_KH_* tables through
 * DB_Util. Lookups bind their arguments as parameters and return BaseVo results. The logical
 * deletes set VALIDMK to 否 for comma-separated ids via updateByIds, which opens its own connection
 * and statement. A plan created by savePlan returns its serial in the message object, and items
 * are then attached with savePlan_M_Item or savePlan_Item. saveTest writes one answer row per
 * question and, only when that write succeeds, records the summed score in ED_KH_TEST.
 */
package com.biz.web;

import com.db.DB_Util;
import com.dz.sys.BaseVo;

import fz.tools.SysMessage;
import fz.tools.Time_util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Edkh {

	/**
	 * 获取员工信息
	 * 
	 * @param empid
	 * @return
	 */
	public BaseVo getEmp(String empid) {
		String sql = "select * from ST_EMP where empid=?";
		return DB_Util.getData(sql, new String[]{empid});
	}

	/**
	 * 获取测试卷试题信息
	 * 
	 * @param planid
	 * @return
	 */
	public BaseVo getPlanTest(String planid) {
		String sql = "select * from ED_KH_P_ITEM a,ED_KH_ITEM b where a.KH_ITEMNO=b.KH_ITEMNO and a.KH_PLANNO=?";
		return DB_Util.getData(sql, new String[]{planid});
	}

	/**
	 * 获取本部门中该操作人尚未参加的考核计划
	 * 
	 * @param operid
	 * @param deptid
	 * @return
	 */
	public BaseVo getMyTest(String operid, String deptid) {
		// Excludes plans for which this operator already has an ED_KH_TEST row, so a plan drops
		// out of the list once saveTest has stored its score.
		String sql = "select * from ED_KH_PLAN where VALIDMK='是' and  DEPTID=?"
				+ " and "
				+ " KH_PLANNO not in (select KH_PLANNO from ED_KH_TEST where operid=?) order by SAVETM desc";
		// Arguments follow placeholder order: deptid first, then operid.
		return DB_Util.getData(sql, new String[]{deptid, operid});
	}

	public BaseVo getKhPlanById(String planno) {
		String sql = "select * from ED_KH_PLAN where KH_PLANNO=?";
		return DB_Util.getData(sql, new String[]{planno});
	}

	public BaseVo getKhPlan(String deptid) {
		String sql = "select * from ED_KH_PLAN where VALIDMK='是' and  DEPTID=? order by SAVETM desc";
		return DB_Util.getData(sql, new String[]{deptid});
	}

	/**
	 * 获取考核项目-试题列表
	 * 
	 * @param deptid
	 * @return
	 */
	public BaseVo getKhItem(String deptid) {
		String sql = "select * from ED_KH_ITEM where VALIDMK='是'  and  DEPTID=?  order by SAVETM desc";
		return DB_Util.getData(sql, new String[]{deptid});
	}

	/**
	 * 逻辑删除考核计划
	 * @param ids
	 * @return
	 */
	public boolean delPlan(String ids){
		// The prefix ends with an open parenthesis; updateByIds appends the placeholders and
		// closes it.
		String sql = "update ED_KH_PLAN set VALIDMK='否' where KH_PLANNO in (";
		return updateByIds(sql, ids);
	}
	
	public boolean delItem(String ids){
		String sql = "update  ED_KH_ITEM set VALIDMK='否' where KH_ITEMNO in (";
		return updateByIds(sql, ids);
	}
	
	private boolean updateByIds(String prefix, String ids){
		// A null string gives no ids; each piece is trimmed and loses one surrounding quote pair,
		// e.g. "'a', 'b'" binds a and b to ?,?.
		String[] idArr = ids == null ? new String[0] : ids.split(",");
		StringBuilder sql = new StringBuilder(prefix);
		for (int i = 0; i < idArr.length; i++) {
			String p = idArr[i].trim();
			if (p.length() >= 2 && p.startsWith("'") && p.endsWith("'")) {
				p = p.substring(1, p.length() - 1);
			}
			idArr[i] = p;
			sql.append(i == 0 ? "?" : ",?");
		}
		sql.append(")");
		PreparedStatement ps = null;
		Connection conn = DB_Util.getDBConnect();
		try {
			ps = conn.prepareStatement(sql.toString());
			for (int i = 0; i < idArr.length; i++) {
				ps.setString(i + 1, idArr[i]);
			}
			ps.executeUpdate();
			// Returns true whenever executeUpdate finishes without SQLException, even if no row
			// matched.
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// The statement is closed first, then the connection is handed back to DB_Util.
			DB_Util.closeConnect(conn);
		}
	}
	
	
	/**
	 * 保存测试总分
	 * @param score
	 * @param planno
	 * @param operid
	 */
	private void saveTestScore(String score,String planno,String operid){
		String tsql = "insert into ED_KH_TEST (KH_TESTNO,KH_PLANNO,OPERID,SAVETM,SCORE,OPTM) values (?,?,?,?,?,?)";
		// Each saved score gets a fresh serial; the score string is stored as given.
		DB_Util.dBPSupdate(tsql, new String[] {Time_util.getSerial(),planno,operid,"$#time",score,"$#time"}, null);
	}
	
	
	
	/**
	 * 保存考核计划 考核结果
	 * 
	 * @param planno
	 *            考核计划编号
	 * @param pno
	 *            题目编号
	 * @param scoreStr
	 *            分数
	 * @param operid
	 * @return
	 */
	public SysMessage saveTest(String planno, String pno, String itemno,
			String scoreStr, String operid) {
		String sql = "insert into ED_KH_OPTION (KH_OPTIONNO,OPERID,SAVETM,KH_PLANNO,PNO,SCORE,COPTION,OPTM) values (?,?,?,?,?,?,?,?)";
		// The three lists are parallel: entry i of pno, itemno and scoreStr forms one answer row,
		// so itemno and scoreStr need at least as many entries as pno.
		String[] pNO = pno.split(",");
		String[] itemNO = itemno.split(",");
		String[] scoreNO = scoreStr.split(",");
		float totalScore = 0.f;
		List<String[]> lst = new ArrayList<String[]>();
		for (int i = 0; i < pNO.length; i++) {
			String[] args = new String[]{Time_util.getSerial(),operid,"$#time",planno,pNO[i],scoreNO[i],itemNO[i],"$#time"};
			lst.add(args);
			// The total is summed as it goes, e.g. scores 5,10,2.5 give 17.5, later stored as the
			// string "17.5".
			totalScore += Float.parseFloat(scoreNO[i]);
		}
		// The rows go to dBPSupdate as a list instead of a single argument array.
		SysMessage sysmes = DB_Util.dBPSupdate(sql, null, lst);
		// The plan number travels back in the message object.
		sysmes.setObj(planno);
		
		//>>答案保存成功后保存考核总分
		if(sysmes.getRes()) saveTestScore(totalScore+"", planno, operid);
		return sysmes;
	}

	/**
	 * 使用批处理保存考核计划的试题
	 * 
	 * @param planno
	 * @param itemno
	 * @param operid
	 * @return
	 */
	public SysMessage savePlan_M_Item(String planno, String itemno,
			String operid) {
		String delSql = "delete from ED_KH_P_ITEM where KH_PLANNO=?";
		// Existing items for the plan are deleted first, so saving replaces the plan's whole item
		// set; this delete runs separately from the batch insert below.
		DB_Util.dBPSupdate(delSql, new String[]{planno}, null);
		String sql = "insert into ED_KH_P_ITEM (PNO,KH_ITEMNO,KH_PLANNO,SCORE,VALIDMK,EMPID,SAVETM) values (?,?,?,?,?,?,?)";
		String[] itemNO = itemno.split(",");
		SysMessage sysmes = new SysMessage();

		PreparedStatement ps = null;
		Connection conn = DB_Util.getDBConnect();
		try {
			 ps = conn.prepareStatement(sql);
			for (int i = 0; i < itemNO.length; i++) {
				ps.setString(1, Time_util.getSerial());
				ps.setString(2, itemNO[i]);
				ps.setString(3, planno);
				// Every item gets the same score of 10 and VALIDMK 是, with the operator stored as
				// EMPID.
				ps.setString(4, "10");
				ps.setString(5, "是");
				ps.setString(6, operid);
				// The time comes from Time_util here, whereas the other inserts pass the $#time
				// value to dBPSupdate.
				ps.setString(7, Time_util.getNowTime());
				ps.addBatch();
			}
			// All rows go in one batch; a SQLException yields a failed message carrying the
			// driver's text instead of being thrown.
			ps.executeBatch();
			sysmes.setRes(true);
			sysmes.setObj(planno);
			sysmes.setErrorMessage("保存成功");
		} catch (SQLException e) {
			e.printStackTrace();
			sysmes.setRes(false);
			sysmes.setErrorMessage("保存失败,请重试:" + e.getMessage());
		} finally {
			DB_Util.closeConnect(conn);
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return sysmes;
	}

	/**
	 * 保存考核计划
	 * 
	 * @param plan
	 *            计划内容
	 * @param khtm
	 *            考试时间
	 * @param jztm
	 *            截止时间
	 * @param remarks
	 *            备注
	 * @param operid
	 *            操作人
	 * @param deptid
	 *            部门
	 * @return
	 */
	public SysMessage savePlan(String plan, String khtm, String jztm,
			String remarks, String operid, String deptid) {
		String sql = "insert into ED_KH_PLAN (KH_PLANNO,KH_PLAN,OPERID,DEPTID,SAVETM,REMARKS,KH_ARC,KH_FORP,VALIDMK,KH_STARTTM,KH_ENDTM,OPTM) values (?,?,?,?,?,?,?,?,?,?,?,?)";
		String ser = Time_util.getSerial();
		// Fixed values: KH_ARC is 100, KH_FORP is all and VALIDMK is 是; khtm and jztm fill the
		// start and end columns.
		SysMessage sysmes = DB_Util.dBPSupdate(sql, new String[] { ser,
				plan, operid, deptid, "$#time", remarks, "100",
				"all", "是", khtm, jztm, "$#time" }, null);
		// The new serial comes back in the message object, so callers can attach items to this
		// plan.
		sysmes.setObj(ser);
		return sysmes;
	}


	/**
	 * 保存试题
	 * 
	 * @param operid
	 * @param item
	 * @param a
	 * @param b
	 * @param c
	 * @return
	 */
	public SysMessage savePlanItem(String operid, String deptid, String item,
			String a, String ap, String b, String bp, String c, String cp,
			String d, String dp) {
		String sql = "insert into ED_KH_ITEM (KH_ITEMNO,OPERID,DEPTID,SAVETM,KH_ITEM,KH_TYPENO,KH_A,KH_A_BZ,KH_B,KH_B_BZ,KH_C,KH_C_BZ,KH_D,KH_D_BZ,VALIDMK,OPTM) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// KH_TYPENO is always all, and each option text is paired with its _BZ column in a/ap
		// through d/dp order.
		SysMessage sysmes = DB_Util.dBPSupdate(sql, new String[] {
				Time_util.getSerial(), operid, deptid, "$#time",
				item, "all", a, ap, b, bp, c, cp, d, dp, "是", "$#time" },null);
		return sysmes;
	}

	/**
	 * 保存考核计划和试题
	 * 
	 * @param planno
	 *            考核计划编号
	 * @param itemno
	 *            考核试题
	 * @return
	 */

	public SysMessage savePlan_Item(String planno, String itemno,
			String score, String operid) {
		String sql = "insert into ED_KH_P_ITEM (PNO,KH_ITEMNO,KH_PLANNO,SCORE,VALIDMK,EMPID,SAVETM,OPTM) values (?,?,?,?,?,?,?,?)";
		// Inserts one plan-item link with a caller-supplied score, unlike the fixed 10 of
		// savePlan_M_Item.
		SysMessage sysmes = DB_Util.dBPSupdate(sql, new String[] {
				Time_util.getSerial(), itemno, planno, score, "是", operid,
				"$#time", "$#time" },null);
		return sysmes;
	}

	public static void main(String[] args) {
		Edkh ed = new Edkh();
		ed.getEmp("1306110682");
	}

}
