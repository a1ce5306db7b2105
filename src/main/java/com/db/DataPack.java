/*
 * Carries one query's SQL text, its open connection, statement and result set, plus paging and
 * status data, between the query helpers and their callers. getTable and getFileds recover the
 * table name and the select list by text search in the stored SQL, first replacing a paging query
 * with its unpaged form through DB_Util. closeConnect releases the JDBC objects once the caller
 * has read the results.
 */
package com.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class DataPack {
	private boolean bl;
	private int statCode;
	private String mes;
	private String SQL;
	private String YSQL;
	/**
	 * Starts with a fresh Pager so getPager is non-null by default.
	 */
	private Pager pager=new Pager();
	private String table;
	private String fileds;
	public static void main(String[] args) {
		new DataPack().getFileds();
	}
	
	/**
	 * Lowercases and cuts the text between the first "from" and the first "where", or
	 * "order"/"limit" when there is no where, or the end: "select * from Admin_User where id=1"
	 * gives "admin_user". A query with group by but no order by or limit leaves table unchanged.
	 * The SQL field itself is overwritten with the unpaged form.
	 */
	public String getTable(){
		if(SQL!=null){
			if(DB_Util.exeIsPageSQL(SQL)){
				SQL=DB_Util.exeGetNotPageSQL(SQL);
			}
			if(!(SQL.toLowerCase().contains("order by") || SQL.toLowerCase().contains("limit") || SQL.toLowerCase().contains("group by" ))){
				//不是分布sql
				int f=SQL.toLowerCase().indexOf("from");
				int w=SQL.toLowerCase().indexOf("where");
				if(w==-1){
					table=SQL.toLowerCase().substring(f+4,SQL.length()).trim();
				}else{
					table=SQL.toLowerCase().substring(f+4,w).trim();
				}
			}else{
				if(SQL.toLowerCase().contains("order by") ){
					int f=SQL.toLowerCase().indexOf("from");
					int w=SQL.toLowerCase().indexOf("where");
					int o=SQL.toLowerCase().indexOf("order");
					if(w==-1){
						table=SQL.toLowerCase().substring(f+4,o).trim();
					}else{
						table=SQL.toLowerCase().substring(f+4,w).trim();
					}
				}else if(
						SQL.toLowerCase().contains("limit")){
					int f=SQL.toLowerCase().indexOf("from");
					int w=SQL.toLowerCase().indexOf("where");
					int o=SQL.toLowerCase().indexOf("limit");
					if(w==-1){
						table=SQL.toLowerCase().substring(f+4,o).trim();
					}else{
						table=SQL.toLowerCase().substring(f+4,w).trim();
					}
				}
			}

			System.out.println("table名称:"+table);

		}
		return table;
	}
	public String getFileds(){
		System.out.println(SQL);
		// A non-empty value set by setFileds or by an earlier call is returned without parsing
		// again.
		if(fileds!=null && !fileds.equals("")){return fileds;} 
		if(SQL!=null){
			if(DB_Util.exeIsPageSQL(SQL)){//分页sql判断 获取内容后拿到的是最终sql
				SQL=DB_Util.exeGetNotPageSQL(SQL);
			}
			int s=SQL.toLowerCase().indexOf("select");
			int f=SQL.toLowerCase().indexOf("from");
			

			
			// Takes the lowercased text between the first select and the first from: "select id
			// idd from t" gives "id idd".
			fileds=SQL.toLowerCase().substring(s+6,f).trim();
			
			
		}
		//sql:select * from admin_user  需要获得*
		//sql:select id from admin_user where 1=1 and id=1  需要获得id列
		//sql:select id idd from admin_user where 1=1 and id=1  需要获得idd列 单独处理
		System.out.println("获取的字段:"+fileds);

		return fileds;
	}

	public String getYSQL() {
		return YSQL;
	}

	public void setYSQL(String ysql) {
		YSQL = ysql;
	}
	private Connection conn = null;
	private Statement stat = null;
	private PreparedStatement ps=null; 
	private ResultSet res = null;
	private Map<String,Object> obj = new HashMap<String, Object>();
	

	/**
	 * Closes the prepared statement, result set, plain statement and connection in that order,
	 * then clears all four so a second call does nothing; for a pooled connection, close returns
	 * it to the pool.
	 */
	public void closeConnect() {
		try {
			if (ps != null) {
				ps.close();
			}
			if (res != null) {
				res.close();
			}
			if (stat != null) {
				stat.close();
			}

			if (conn != null) {
				
				conn.close();

			}
			res = null;stat = null;conn = null;ps=null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	public PreparedStatement getPs() {
		return ps;
	}

	public void setPs(PreparedStatement ps) {
		this.ps = ps;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public Pager getPager() {
		return pager;
	}
	public void setPager(Pager pager) {
		this.pager = pager;
	}
	public Statement getStat() {
		return stat;
	}
	public void setStat(Statement stat) {
		this.stat = stat;
	}

	public String getSQL() {
		return SQL;
	}
	public void setSQL(String sql) {
		SQL = sql;
	}
	public Connection getConn() {
		return conn;
	}
	public void setConn(Connection conn) {
		this.conn = conn;
	}
	public ResultSet getRes() {
		return res;
	}
	public void setRes(ResultSet res) {
		this.res = res;
	}
	public boolean isBl() {
		return bl;
	}
	public void setBl(boolean bl) {
		this.bl = bl;
	}
	public String getMes() {
		return mes;
	}
	public void setMes(String mes) {
		this.mes = mes;
	}
	public void setFileds(String fileds) {
		this.fileds = fileds;
	}
	public int getStatCode() {
		return statCode;
	}
	public void setStatCode(int statCode) {
		this.statCode = statCode;
	}
	public Map<String, Object> getObj() {
		return obj;
	}
	public void setObj(Map<String, Object> obj) {
		this.obj = obj;
	}

}
