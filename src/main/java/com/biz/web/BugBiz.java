/*
 * Stores and queries bug records in ED_SHOP_BUG through DB_Util. A missing id makes editBug insert
 * a new record under a fresh serial; otherwise it updates the one with that id. Listing builds a
 * filtered query paged 20 rows at a time. Finishing takes a comma-separated id string, which
 * splitIds cleans before each id is bound to its own placeholder in a single update.
 */
package com.biz.web;

import com.db.DB_Util;
import com.dz.sys.BaseVo;

import fz.tools.SysMessage;
import fz.tools.Time_util;

public class BugBiz {

	/**
	 * 修改、添加BUG
	 * @param id
	 * @param title
	 * @param cont
	 * @param lev
	 * @return
	 */
	public SysMessage editBug(String id,String type,String title,String cont,String lev){
		SysMessage mes = null;
		String sql = "";
		if (id==null||"".equals(id)) {
			// A new record gets its id from Time_util.getSerial, operator 9999 and state 未解决.
			id = Time_util.getSerial();
			sql = "insert into ED_SHOP_BUG (SHOP_BUGNO,OPERID,SAVETM,OPTM,CURSTATE,BUGTYPE,BUGTITLE,BUGCONT,BUGLEV) values (?,?,?,?,?,?,?,?,?)";
			mes = DB_Util.dBPSupdate(sql, new String[]{
					id,"9999","$#time","$#time","未解决",type,title,cont,lev},null);
		}else {
			sql = "update ED_SHOP_BUG set BUGTITLE=?,BUGCONT=?,BUGLEV=?,BUGTYPE=? where SHOP_BUGNO=?";
			mes = DB_Util.dBPSupdate(sql, new String[] {
					title,cont,lev,type,id
			}, null);
		}
		return mes;
	}
	
	public BaseVo getAllBug(String cstate,String lev,String page){
		String sql = "select * from ED_SHOP_BUG where 1=1";
		if (cstate!=null&&!"".equals(cstate)) {
			// Single quotes are doubled before the state goes into the literal.
			sql += " and CURSTATE='"+cstate.replace("'", "''")+"'";
		}
		if (lev!=null&&!"".equals(lev)) {
			try {
				sql+=" and BUGLEV="+Integer.parseInt(lev.trim());
			} catch (NumberFormatException e) {
				// A non-numeric level adds 1=0, so the query matches no rows instead of failing,
				// e.g. lev "x" lists no bugs.
				sql+=" and 1=0";
			}
		}
		sql += " order by BUGLEV desc,SAVETM desc";
		return DB_Util.getPageData(sql, page, "20");
	}
	
	public SysMessage finishBug(String ids){
		String[] idArr = splitIds(ids);
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < idArr.length; i++) {
			// One placeholder per id, e.g. three ids give ?,?,?.
			marks.append(i == 0 ? "?" : ",?");
		}
		String sql = "update ED_SHOP_BUG set CURSTATE='已解决' where SHOP_BUGNO in ("+marks+")";
		return DB_Util.dBPSupdate(sql, idArr, null);
	}
	
	private static String[] splitIds(String ids){
		if (ids == null) {
			return new String[0];
		}
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			// Only a surrounding pair of quotes is removed: 'abc' becomes abc, while a lone '
			// stays.
			if (p.length() >= 2 && p.startsWith("'") && p.endsWith("'")) {
				p = p.substring(1, p.length() - 1);
			}
			parts[i] = p;
		}
		return parts;
	}
	
	public BaseVo getBug(String id){
		String sql = "select * from ED_SHOP_BUG where SHOP_BUGNO=?";
		return DB_Util.getData(sql, new String[]{id});
	}
	
	public static void main(String[] args) {
		new BugBiz().editBug("2013091316231537561172", "", "我我我我", "我我我我", "1");
	}
}
