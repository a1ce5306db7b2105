/*
 * Sets up a lazily built c3p0 connection pool from a properties file and offers static helpers to
 * run SQL against it. It builds simple insert, delete and select statements from table and column
 * names, or takes raw SQL, and binds values through setDb, which reads an optional "$#type" suffix
 * on each value. Results come back as open DataPack objects, as single values, or as lists of
 * column-name maps built with column lists cached per table. Paging counts the rows first and then
 * wraps the query with a mysql LIMIT or an oracle ROWNUM range. Every query path goes through
 * getDBConnect, so the pool is built on first use; methods returning a DataPack leave its
 * connection open for the caller to release with closeConnect().
 */
package com.db;

import com.dz.sys.BaseVo;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import fz.tools.PTools;
import fz.tools.SysMessage;
import fz.tools.Time_util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DB_Util_100 {
	
	/**
	 * File name resolved against getAppPath(); changing it with setDbProperties only matters
	 * before the pool is built or after a setter has cleared a connection setting.
	 */
	private static String dbProperties="db_100.properties";	
	private static String dbDriver=null;
	private static String dbURL=null;
	private static String dbUser=null;
	private static String dbPwd=null;
	/**
	 * Starts as "mysql" and is replaced by the dbType property in initDB; setDb's blob binding and
	 * both paging methods branch on it.
	 */
	public static String dbType="mysql";
	
	/**
	 * Built once by initDB; the non-null check there is what keeps later calls from building a
	 * second pool.
	 */
	private static ComboPooledDataSource ds=null;
	/**
	 * Column-name lists keyed by lower-cased table text; getSysTable adds an entry only after
	 * reading metadata for "*", and nothing in this class removes one.
	 */
	private static Map<String,SYS_TABLE> tbMap=new HashMap<String,SYS_TABLE>();
	/**
	 * Row lists keyed by a caller-chosen name; filled by getDbDataCache and getDbDataCacheBySQL
	 * and kept until a forced reload.
	 */
	private static Map<String,List<Map<String,Object>>> dbDataCachelst=new HashMap<String,List<Map<String,Object>>>();
	/**
	 * getListObj puts this value in place of SQL NULL column values; while it stays null, NULL
	 * columns map to null.
	 */
	public static String nullChangeStr=null;//null时的转换值
	
	public static String getDBName(){//oracle库不好用!
		String path=dbURL.split("\\?")[0];
		return path.substring(path.lastIndexOf("/")+1); 
	}
	
	/**
	 * Builds text only, with no binding: each '?' is replaced in order by the next arg, so "a=?
	 * and b=?" with {"1","x"} becomes "a=1 and b=x". Args are regex replacement text, so '$' and
	 * '\' in them are interpreted by replaceFirst.
	 */
	public static  String exQuerySQL(String sql,String[] args){
		String exsql=new String(sql);
		for(int i=0;i<args.length;i++){
			exsql=exsql.replaceFirst("\\?", args[i]);
		}
		return exsql;
	}
	
	
	 /**
	  * Synchronized so threads arriving together on first use build only one pool. Steps: load the
	  * properties file, require dbUser, dbPwd, dbType and dbUrl, map dbType to a driver class and
	  * URL prefix, then configure the pool.
	  */
	 public static synchronized void initDB(){	
		
		 // Returns at once after a complete initialisation; if a setter has set any of these four
		 // settings to null, the next call reloads the file and builds a new pool.
		 if(ds!=null&&dbDriver!=null&&dbURL!=null&&dbUser!=null&&dbPwd!=null) return ;
	
		 System.out.println("\u521d\u59cb\u5316\u6570\u636e\u5e93\u8fde\u63a5......");
		
		 Properties pro = new Properties();
			 /*
			  * 从文件里面加载*/
			try {
				  // If the file cannot be read the error is only printed; the properties stay
				  // empty and the check below then throws IllegalStateException.
				  InputStream isp = new FileInputStream((getAppPath()+"/"+dbProperties));
				 
					pro.load(isp);
					isp.close();
				
			  } catch (Exception e) {
				 System.out.println("\u52a0\u8f7d\u6570\u636e["+dbProperties+"]\u51fa\u9519\u4e86!");
				 e.printStackTrace();
			  }
			
	       if(pro.getProperty("dbUser")==null||pro.get("dbPwd")==null||pro.get("dbType")==null||pro.get("dbUrl")==null){
		         throw new IllegalStateException("\u51fa\u9519\u5566!\u8bf7\u786e\u8ba4\u60a8\u5728["+dbProperties+"]\u4e2d\u5b9a\u4e49\u4e86dbType\u3001dbUrl\u3001dbUser\u3001dbPwd \u4e14\u90fd\u4e0d\u4e3a\u7a7a");
	       	}
	        dbType=(String)pro.get("dbType");
	        dbUser=(String)pro.get("dbUser");
	        dbPwd=(String)pro.get("dbPwd");
		
	        String url=(String)pro.get("dbUrl");
	        // The charset is used only for mysql URLs and defaults to utf-8 when the property is
	        // absent.
	        String charset=(String)pro.get("charset")==null?"utf-8":(String)pro.get("charset");
	        
	        if (dbType.trim().equalsIgnoreCase("mysql")) {
	        	dbDriver ="com.mysql.jdbc.Driver";
	    		dbURL = url==null?"":"jdbc:mysql://"+url;
	        } else if (dbType.trim().equalsIgnoreCase("oracle")) {
	    		dbDriver = "oracle.jdbc.driver.OracleDriver";
	    		dbURL=url==null?"":"jdbc:oracle:thin:@"+url;
	
	        } else if (dbType.trim().equalsIgnoreCase("sqlserver")) {
	        	dbDriver ="com.microsoft.sqlserver.jdbc.SQLServerDriver";
	       		dbURL=url==null?"":"jdbc:sqlserver://"+url;
	        }else {
	    		 // An unknown dbType is only printed; dbDriver and dbURL keep their previous
	    		 // values (null on a first run) and the pool is still created below.
	    		 try {
	    			throw new Exception("\u60a8\u5b9a\u4e49\u7684dbType:["+dbType+"]\u4e0d\u80fd\u521b\u5efa\u8fde\u63a5,\u8bf7\u5728db.properties\u4e2d\u91cd\u65b0\u5b9a\u4e49dbType(mysql/oracle/sqlserver)");
				} catch (Exception e) {
					e.printStackTrace();
				}
	         }
	        
     	   ds=new ComboPooledDataSource();//连接池
	   
	        if (dbType.trim().equalsIgnoreCase("mysql")){
	        	// Example: with charset "gbk" the URL ends in
	        	// "?useUnicode=true&characterEncoding=gbk".
	        	dbURL+="?useUnicode=true&characterEncoding="+charset;
	        	getDBName();
          }

	         // Pool keeps 20 connections and grows by 5 up to 50; a checkout waits at most 5000
	         // ms. Idle connections are tested every 360 s, connections are tested on checkin, and
	         // statement caching is off. Acquisition is retried 50 times, 1000 ms apart, and the
	         // pool stays usable after those attempts fail.
	         try {
	            ds.setDriverClass(dbDriver);//loads the jdbc driver
				ds.setJdbcUrl(dbURL);
				ds.setUser(dbUser);
				ds.setPassword(dbPwd);
				ds.setInitialPoolSize(20);
				ds.setMinPoolSize(20);
				ds.setMaxPoolSize(50);
				ds.setMaxIdleTime(7200);//单位为秒
				ds.setIdleConnectionTestPeriod(360);//单位为秒
				ds.setAcquireIncrement(5);
	    		ds.setAcquireRetryAttempts(50);
				ds.setAcquireRetryDelay(1000);
				ds.setBreakAfterAcquireFailure(false);	
				ds.setCheckoutTimeout(5000);
				ds.setAutoCommitOnClose(false);
				ds.setForceIgnoreUnresolvedTransactions(false);
				ds.setMaxStatements(0);//0 disable
				ds.setMaxStatementsPerConnection(0);
				ds.setTestConnectionOnCheckin(true);
				ds.setTestConnectionOnCheckout(false);
				ds.setUsesTraditionalReflectiveProxies(false);
				ds.setNumHelperThreads(5);
				
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("\u521d\u59cb\u5316\u8fde\u63a5\u6c60\u5931\u8d25");
			}
	         
			 System.out.println(dbURL);
			 System.out.println("\u521d\u59cb\u5316\u6570\u636e\u5e93\u8fde\u63a5\u5b8c\u6210......");
	  }
		 
	 public static String getAppPath(){
		 // getResource("") yields the classpath root, which is cut at "/classes", so
		 // ".../WEB-INF/classes/" becomes ".../WEB-INF". Only "%20" is decoded; other URL escapes
		 // stay as they are.
		 String realPath= DB_Util_100.class.getClassLoader().getResource("").getPath();
		 realPath=realPath.split("/classes")[0];
		  realPath=realPath.replace("%20", " ");
		 
		
		  return realPath;
	 }
	 
	 /**
	  * Builds the pool on first use; returns null when the pool cannot hand out a connection,
	  * since the SQLException is only printed.
	  */
	 public static Connection getDBConnect() {
		Connection conn = null;
		initDB();
		 try {
			conn =ds.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return conn;
	 }	 
	
	 /**
	  * For a pooled connection close() returns it to the pool; nulling the parameter changes only
	  * this local copy.
	  */
	 public static void closeConnect(Connection con) {		
		 if (con != null)
			try {
				con.close();
				con = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
	 }
	 
	 /**
	  * Runs the SQL text as given with a plain Statement; returns false on any exception, true
	  * otherwise, and always releases the connection.
	  */
	 public static boolean DBUpdate(String hsql) {
			Connection conn = getDBConnect();
			try {
				conn.createStatement().executeUpdate(hsql);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				closeConnect(conn);
			}
			return true;
		}
	 
	/**
	 * Binds every value as a string at positions 1..n in array order, so vals must match the
	 * placeholders one to one.
	 */
	private static boolean DBUpdate(String hsql,String[] vals) {
			Connection conn = getDBConnect();
			PreparedStatement ps=null;
			try {
				ps=conn.prepareStatement(hsql);
				for(int i=0;i<vals.length;i++){
					ps.setString(i+1, vals[i]);
				}
				ps.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				closeConnect(conn);
			}
			return true;
		}
	 
	/**
	 * Example: insertRec("user", new String[]{"id","name"}, "1", "tom") builds "insert into user
	 * (id,name) values (?,?)". With null or empty args there is no column list; the number of
	 * placeholders always follows argsVal.
	 */
	public static boolean insertRec(String table,String[] args,String ...argsVal){
		StringBuffer HSQL=new StringBuffer();
		HSQL.append("insert into "+table);
		
		if(args!=null&&args.length>0){
			HSQL.append(" (");	
		}
		for(int i=0;args!=null&&i<args.length;i++){
			String str=args[i];
			if(i==args.length-1){
			   HSQL.append(str+")");	
			}else{
			   HSQL.append(str+",");
			}
		}//(id,name,
		HSQL.append(" values (");
		for(int i=0;i<argsVal.length;i++){
			if(i==argsVal.length-1){
			   HSQL.append("?)");	
			}else{
			   HSQL.append("?,");
			}	
		}
		return DBUpdate(HSQL.toString(),argsVal);
	}
	
	/**
	 * Example: deleteRec("user", new String[]{"id"}, "7") runs "delete from user where 1=1 and
	 * id=? " with 7 bound. Columns and values must be non-empty and equal in count, otherwise it
	 * returns false without touching the database.
	 */
	public static boolean deleteRec(String table,String[] args,String ...argsVal){
		StringBuffer HSQL=new StringBuffer();
		HSQL.append("delete from "+table);
		String[] vals=new String[0];
		
		if(args!=null&&args.length>0&&args.length==argsVal.length){
			HSQL.append(" where 1=1 ");
			for(int i=0;i<args.length;i++){
				String str=args[i];
				HSQL.append("and "+str+"=? ");	
			}
			vals=argsVal;
		}else{
			return false;//条件不全时不删除，以免删掉整张表
		}
		return DBUpdate(HSQL.toString(),vals);
	}
	
	/**
	 * Builds "select * from table where 1=1 and col=?..." and an optional ORDER BY with direction
	 * "asc" by default. Values are bound as strings, so conditionsVal needs at least as many
	 * entries as conditions. The connection, statement and result set come back open in the
	 * DataPack; on failure the result set is null.
	 */
	public static DataPack queryTable(String table,String[] conditions,String[] conditionsVal,String orderField,String orderby){
	   Connection conn=getDBConnect();
	   ResultSet res=null;
	   PreparedStatement ps=null;
	   String HSQL="select * from "+table+" where 1=1";
	   if(conditions!=null&&conditions.length>0){
		  for(int i=0;i<conditions.length;i++){
			  HSQL=HSQL+" and "+conditions[i]+"=?";
		  }
	   }
	   
		if(orderField!=null&&!orderField.equals("")){
			orderby=orderby!=null&&!orderby.equals("")?orderby:"asc";
		    HSQL=HSQL+" order by "+orderField+" "+orderby;
		}
			try {
				ps=conn.prepareStatement(HSQL);
				if(conditions!=null&&conditions.length>0){
					for(int i=0;i<conditions.length;i++){
						ps.setString(i+1, conditionsVal[i]);
					}
				}
				res=ps.executeQuery();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		
		DataPack dp=new DataPack();
		dp.setSQL(HSQL);
		dp.setRes(res);
		dp.setPs(ps);
		dp.setConn(conn);
	   return dp;
	}
	
	/**
	 * Two modes: a table name with equality conditions bound as strings, or, when table is empty,
	 * raw hsql run without any bound values. Returns findField from the first row only, or null
	 * when there is no row or no SQL.
	 */
	public static Object queryTable_object(String table,String[] conditions,String[] conditionsVal,String hsql,String findField){
		Connection conn=getDBConnect();
		ResultSet res=null;
		Object obj=null;
		String HSQL="";
		String[] bindVals=null;
		 if(table!=null&&!table.equals("")){
			 HSQL="select * from "+table+" where 1=1";
			    if(conditions!=null&&conditions.length>0){
				  bindVals=new String[conditions.length];
				  for(int i=0;i<conditions.length;i++){
					  HSQL=HSQL+" and "+conditions[i]+"=?";
					  bindVals[i]=conditionsVal[i];
				  }
			   }

		}else if(hsql!=null&&!hsql.equals("")){
			HSQL=hsql;
		}else{
			new Exception("SQL\u8bed\u53e5\u4e3a\u7a7a,\u4e0d\u80fd\u8fdb\u884c\u67e5\u8be2!");
			return null;
		}
		
			try {
				System.out.println(HSQL);
			    PreparedStatement ps=conn.prepareStatement(HSQL);
			    if(bindVals!=null){
			    	for(int i=0;i<bindVals.length;i++){
			    		ps.setString(i+1, bindVals[i]);
			    	}
			    }
			    res=ps.executeQuery();
			    if(res.next()) obj=res.getObject(findField);
			    else return null;
			} catch (Exception e) {
				 e.printStackTrace();
	    }finally{
				closeConnect(conn);
		}
		return obj;
	}
	
	/**
	 * Uses a plain Statement, so stat stays null in the DataPack; the caller owns the open
	 * connection and result set.
	 */
	public static DataPack queryTableBySQL(String SQL){
		   Connection conn=getDBConnect();
		   ResultSet res=null;
		   Statement stat=null;
		   String HSQL=SQL;
		        try {
					res=conn.createStatement().executeQuery(HSQL);
				} catch (Exception e) {
					e.printStackTrace();
			} 
				
			DataPack dp=new DataPack();
			dp.setSQL(HSQL);
			dp.setStat(stat);
			dp.setRes(res);
			dp.setConn(conn);
		   return dp;
	}
	
	/**
	 * Every arg passes through setDb, so "$#type" suffixes apply here, unlike queryTable's plain
	 * string binding.
	 */
	public static DataPack queryTableBySQL(String SQL,String[] args) {
		Connection conn=getDBConnect();
		ResultSet res=null;
		PreparedStatement ps=null;
		        try {
		        			ps=conn.prepareStatement(SQL);
		        			if(args!=null&&args.length>0){
		        				for(int i=0;i<args.length;i++){
		        					setDb(ps, args, i);
		        				}
		        			}
		        			res=ps.executeQuery();
					    } catch (Exception e) {
							e.printStackTrace();
					   } 
		
				DataPack dp=new DataPack();
				dp.setSQL(SQL);
				dp.setRes(res);
				dp.setConn(conn);
				dp.setPs(ps);
			return dp;
	      }
	
	
	
	/**
	 * Runs mainSQL once and CSQL once per array in lst as a batch, in one transaction with a
	 * commit at the end. Only SQLException leads to the rollback and the false SysMessage; other
	 * exceptions from setDb, such as a NumberFormatException for an "$#int" value, pass out of the
	 * method.
	 */
	public static SysMessage DBbatch_SW(String mainSQL,String[] mainArgs,String CSQL,List<String[]> lst){
		SysMessage mes=new SysMessage();
		Connection conn=getDBConnect();
		try {
				conn.setAutoCommit(false);
				PreparedStatement psta=conn.prepareStatement(mainSQL);
				for(int i=0;i<mainArgs.length;i++){
					setDb(psta, mainArgs, i);
				}
				
				PreparedStatement psta_args=conn.prepareStatement(CSQL);
				for(int j=0;j<lst.size();j++){		
					String[] pargs=lst.get(j);
						for(int i=0;i<pargs.length;i++){
							setDb(psta_args, pargs, i);
						}
					psta_args.addBatch();
				}
				// The main statement runs before the batch, so batch rows can depend on what it
				// wrote.
				psta.execute();
				psta_args.executeBatch();
				conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			mes.setErrorMessage("\u64cd\u4f5c\u5931\u8d25:"+e.getMessage());
			mes.setRes(false);
					try {
						conn.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
						mes.setErrorMessage(mes.getErrorMessage()+"==="+e1.getMessage());
						System.out.println("\u56de\u6eda\u5931\u8d25");
					}
			return mes;
		} finally {
			closeConnect(conn);
		}
		
		mes.setErrorMessage("\u64cd\u4f5c\u6210\u529f");
		mes.setRes(true);
		return mes;
	 }
	
	/**
	 * Up to five statements run in order in one transaction. A pair is skipped when its SQL or its
	 * args is null, so a statement without parameters needs an empty array rather than null.
	 */
	public static SysMessage dBPS_mulitUpdate(String sql1,String[] args1,String sql2,String[] args2,String sql3,String[] args3,String sql4,String[] args4,String sql5,String[] args5){
		SysMessage mes=new SysMessage();
		Connection conn=getDBConnect();
		try {
				conn.setAutoCommit(false);
			    if(sql1!=null&&args1!=null){
			    	PreparedStatement psta=conn.prepareStatement(sql1);
			    	for(int i=0;i<args1.length;i++){
						setDb(psta, args1, i);
					}
					psta.execute();
			    }
				
			    if(sql2!=null&&args2!=null){
			    	PreparedStatement psta_args=conn.prepareStatement(sql2);
			    	for(int i=0;i<args2.length;i++){
						setDb(psta_args, args2, i);
					}
			    	psta_args.execute();
			    }
			    
			    if(sql3!=null&&args3!=null){
			    	PreparedStatement pst3=conn.prepareStatement(sql3);
			    	for(int i=0;i<args3.length;i++){
			    		setDb(pst3, args3, i);
					}
			    	pst3.execute();
			    }
			    
			    if(sql4!=null&&args4!=null){
			    	PreparedStatement pst4=conn.prepareStatement(sql4);
			    	for(int i=0;i<args4.length;i++){
			    		setDb(pst4, args4, i);
					}
			    	pst4.execute();
			    }
			    
			    if(sql5!=null&&args5!=null){
			    	PreparedStatement pst5=conn.prepareStatement(sql5);
			    	for(int i=0;i<args5.length;i++){
			    		setDb(pst5, args5, i);
					}
			    	pst5.execute();
			    }
			    
				conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			mes.setErrorMessage("\u64cd\u4f5c\u5931\u8d25:"+e.getMessage());
			mes.setRes(false);
					try {
						conn.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
						mes.setErrorMessage(mes.getErrorMessage()+"==="+e1.getMessage());
						System.out.println("\u56de\u6eda\u5931\u8d25");
					}
			return mes;
		} finally {
			closeConnect(conn);
		}
		
		mes.setErrorMessage("\u64cd\u4f5c\u6210\u529f");
		mes.setRes(true);
		return mes;
	 }
	
	/**
	 * With a non-empty lst, each array in lst is bound and added to a batch (the args parameter is
	 * overwritten); otherwise args is bound once and the statement runs directly. Any exception
	 * gives a false SysMessage carrying its message.
	 */
	public static SysMessage dBPSupdate(String sql,String[] args,List<String[]> lst){
		Connection conn=getDBConnect();
		PreparedStatement ps=null;
		SysMessage mes=new SysMessage();
		try {
			ps=conn.prepareStatement(sql);
			if(lst!=null&&lst.size()>0){
				for(int j=0;j<lst.size();j++){
					  args=lst.get(j);
					  for(int i=0;i<args.length;i++){
						  setDb(ps, args, i);
					  }
					  ps.addBatch();
				 }
				ps.executeBatch();
			}else{
				  if(args!=null&&args.length>0){
				        for(int i=0;i<args.length;i++){
							setDb(ps, args, i);
						}
				  }
				ps.execute();
			}
			mes.setRes(true);
			// The message is picked by substring order insert, update, delete on the lower-cased
			// SQL, so "update t set note='insert'" gets the insert message; SQL containing none of
			// them leaves the message unset.
			if(sql.toLowerCase().contains("insert")){
				mes.setErrorMessage("\u4fdd\u5b58\u6210\u529f");
			}else if(sql.toLowerCase().contains("update")){
				mes.setErrorMessage("\u66f4\u65b0\u6210\u529f");
			}else if(sql.toLowerCase().contains("delete")){
				mes.setErrorMessage("\u5220\u9664\u6210\u529f");
			}
		} catch (Exception e) {
			e.printStackTrace();
			mes.setRes(false);
			mes.setErrorMessage("\u64cd\u4f5c\u5931\u8d25,\u8bf7\u91cd\u8bd5:"+e.getMessage());
			return mes;
		} finally {
			if (ps != null)
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
				closeConnect(conn);
		}
		return mes;
	}
	
	/**
	 * A value may be written "value$#type". Only a split into exactly two parts counts: "12$#int"
	 * binds int 12, while "a$#" (trailing empty part dropped) or "a$#b$#c" are bound whole as
	 * strings. Types are tested by substring in a fixed order: "ser" binds and returns a new
	 * serial, "time" and "date" bind the current time and ignore the value, "ortamp" parses the
	 * value as a timestamp, then int, float and blob. "datetime" therefore matches "time". Returns
	 * the serial, or "" for other types.
	 */
	private static String setDb(PreparedStatement ps,String[] args,int i) throws SQLException{
		String str="";
		String type="";
		String ser="";
		if(args[i].split("\\$#").length==2){
			str=args[i].split("\\$#")[0];
			type=args[i].split("\\$#")[1];
		}else {
			str=args[i];
			type=null;
		}
		
		if(type!=null){	
			
			if(type.contains("ser")){ser=Time_util.getSerial();ps.setString(i+1,ser);}	
			else if(type.contains("time")) ps.setTimestamp(i+1, Time_util.getNowTimestamp());
			else if(type.contains("ortamp")) ps.setTimestamp(i+1, new Timestamp((Time_util.stringToDate(str)).getTime()));
			else if(type.contains("int")) ps.setInt(i+1, Integer.parseInt(str));
			else if(type.contains("float")) ps.setFloat(i+1, Float.parseFloat(str));
			else if(type.contains("date")) ps.setDate(i+1, new Date(Time_util.stringToDate(Time_util.getNowTime()).getTime()));
			else if(type.contains("blob")) 
				if(dbType.equalsIgnoreCase("mysql")) 
				ps.setBinaryStream(i+1,(ByteArrayInputStream)PTools.StrToBlob(str, dbType),str.getBytes().length);
			else if(dbType.equalsIgnoreCase("oracle"))
				ps.setCharacterStream(i+1, (InputStreamReader)PTools.StrToBlob(str, dbType), str.getBytes().length);
		}else{
		    ps.setString(i+1,str);
		}
		
		
		return ser;
	}
	
	/**
	 * Case-insensitive substring test against the listed function names; e.g. "to_char(t.d,'yyyy')
	 * d" returns true, and getSysTable then leaves that field out of the column list.
	 */
	public static boolean getIsExDH(String _filed){
		String[] oracleFunc={"substr","concat","trunc","instr","lpad","rpad","rtrim","ltrim","replace","trim","power","to_char","add_months","to_date","convert"};

		for(int i=0;i<oracleFunc.length;i++){
			if(_filed.toLowerCase().contains(oracleFunc[i])) return true;
		}
		return false;
	}
	
	/**
	 * Works out which column names getListObj should read. For a comma list of fields it takes
	 * each alias or column part; for a single field it takes the last word; for "*" it reads
	 * column names from the database metadata and caches them under the lower-cased table text.
	 */
	public static SYS_TABLE getSysTable(String table,String _fileds){
		table=table.toLowerCase();
		// A cached list is used only when the field text is "*" once spaces are removed.
		if(tbMap.get(table)!=null&&_fileds.trim().replaceAll(" ", "").equals("*")) return tbMap.get(table);
		
		SYS_TABLE mt=new SYS_TABLE();
		mt.setTable(table);	
		
		// Per field: "expr alias" takes the alias, "u.id" takes "id", and anything else is used
		// trimmed.
		if(_fileds!=null&&!_fileds.equals("*")&&_fileds.contains(",")){
					String[] fileds=_fileds.split(",");
					 for(int i=0;i<fileds.length;i++){
						 if(getIsExDH(fileds[i])) continue;
						 
						 String[] fild=fileds[i].trim().split(" ");
						   if(fild.length==2){
						   	   String _f=fild[1].trim();
							   if(_f.contains("*")){
								   // An alias holding '*' is cut before the character that
								   // precedes it, e.g. "b.*" becomes "b".
								   _f=_f.substring(0,_f.indexOf("*")-1);
								   mt.getColLst().add(_f);
							   }else{
								   mt.getColLst().add(_f);
							   }
						   }else{
							   String[] _f=fileds[i].split("\\.");
							   if(_f.length==2)
							     mt.getColLst().add(_f[1]);//使用别名  例如:u.id  取id
						       else
							     mt.getColLst().add(fileds[i].trim());//字段上面没有 .
						   }
				     }
			    return mt;
		}
		// Example: "count(*) total" gives the single column "total".
		if(!_fileds.equals("*")&&!_fileds.contains(",")){
			mt.getColLst().add(_fileds.trim().substring(_fileds.trim().lastIndexOf(" ") + 1));
		}else{
			/*读表信息*/
			DataPack dp=null;
			// mysql reads COLUMNS filtered by the schema from getDBName() and the table; oracle
			// reads USER_TAB_COLUMNS (SA.USER_TAB_COLUMNS for a dotted name) with the upper-cased
			// table name.
			if(!table.contains(",")){
			  if(dbType.equalsIgnoreCase("mysql")){
				dp=DB_Util_SYS.queryTable("COLUMNS", new String[]{"TABLE_SCHEMA","TABLE_NAME"}, new String[]{getDBName(),table},null, null,DB_Util_100.class.toString());
			  }else if(dbType.equalsIgnoreCase("oracle")){
				  	String sys_table="USER_TAB_COLUMNS";
				  	if(table.toLowerCase().contains(".")) sys_table="SA.USER_TAB_COLUMNS";
				    dp=DB_Util_SYS.queryTable(sys_table, new String[]{"TABLE_NAME"}, new String[]{table.toUpperCase()},null, null,DB_Util_100.class.toString());
			  }
			}else{
			  // For "a x,b y" each part's first word is kept and joined as "TABLE_NAME='a' or
			  // TABLE_NAME='b' or ".
			  String[] tableArray=table.split(",");
			  String orTable="";
			  for(int i=0;i<tableArray.length;i++){
				  tableArray[i]=tableArray[i].split(" ")[0];
				  orTable=orTable+"TABLE_NAME='"+tableArray[i]+"' or ";
			  }
			  // Trimming and dropping two characters removes the last "or", leaving the trailing
			  // space.
			  orTable=orTable.substring(0, orTable.trim().length()-2);
			  String sql="";
			  if(dbType.equalsIgnoreCase("mysql")){
			   sql="select * from COLUMNS where "+orTable;
			   dp=DB_Util_SYS.queryTableBySQL(sql,DB_Util_100.class.toString());
			  }else if(dbType.equalsIgnoreCase("oracle")){
				 String sys_table="USER_TAB_COLUMNS";
				 if(orTable.toLowerCase().contains(".")) sys_table="SA.USER_TAB_COLUMNS";
			  	 sql="select * from "+sys_table+" where "+orTable.toUpperCase();
			  	 dp=DB_Util_100.queryTableBySQL(sql);
			  }
			}
				try {
					
					   while(dp.getRes().next()){
							String col=dp.getRes().getString("COLUMN_NAME");
							mt.getColLst().add(col);
					   }
					   
				} catch (SQLException e) {
					e.printStackTrace();
					System.out.println("getSysTable \u65b9\u6cd5\u51fa\u9519!");
			    }finally{
			    	dp.closeConnect();
				}
			    // Only the metadata path stores a result, so explicit field lists are parsed again
			    // on every call.
			    tbMap.put(table.toLowerCase(), mt);	
			    
		}
		return mt;
	}
	
	/**
	 * Reads every row, putting getString of each listed column into a map keyed by that column
	 * name, so all values come back as strings or nullChangeStr. The DataPack is closed when
	 * reading ends, even on error.
	 */
	private static List<Map<String,Object>> getListObj(DataPack dp){
		List<Map<String,Object>> lst=new ArrayList<Map<String,Object>>();
		SYS_TABLE mt=getSysTable(dp.getTable(),dp.getFileds());
		
		List<String> col=mt.getColLst();
		   try {
			while(dp.getRes().next()){
					   Map<String,Object> mapLst=new HashMap<String,Object>();
					   for(int i=0;i<col.size();i++){
						   String colv=dp.getRes().getString(col.get(i));
						   if(col.get(i)!=null&&!col.get(i).equals("")){
							   if(colv==null &&nullChangeStr!=null){
								   mapLst.put(col.get(i), nullChangeStr);
							   }else{
								   mapLst.put(col.get(i), colv);
							   }
						   }
					   }
					   
					  lst.add(mapLst);
			 }
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			dp.closeConnect();
		}
		return lst;	
	}
	
	/**
	 * Wraps the rows in the DataPack's pager with pageCont set to the row count; when exactly one
	 * row is found it is also set as the pager's obj.
	 */
	public static BaseVo getData(String SQL){
		BaseVo bs=new BaseVo();
		DataPack dp=queryTableBySQL(SQL);
		Pager pg=dp.getPager();
		List<Map<String,Object>> lst=getListObj( dp);
		pg.setVlst(lst);
		pg.setPageCont(lst.size());
		bs.setPager(pg);
		if(pg.getVlst()!=null&&pg.getVlst().size()==1){
			pg.setObj(pg.getVlst().get(0));
		}
		return bs;
	}
	
	/**
	 * fileds tells getListObj which columns to read instead of leaving it to the DataPack's own
	 * field setting.
	 */
	public static BaseVo getData(String SQL,String fileds){
		BaseVo bs=new BaseVo();
		DataPack dp=queryTableBySQL(SQL);
		Pager pg=dp.getPager();
		dp.setFileds(fileds);
		List<Map<String,Object>> lst=getListObj( dp);
		pg.setVlst(lst);
		pg.setPageCont(lst.size());
		bs.setPager(pg);
		if(pg.getVlst()!=null&&pg.getVlst().size()==1){
			pg.setObj(pg.getVlst().get(0));
		}
		return bs;
	}
	
	public static BaseVo getData(String SQL,String[] args){
		BaseVo bs=new BaseVo();
		DataPack dp=queryTableBySQL(SQL,args);
		Pager pg=dp.getPager();
		List<Map<String,Object>> lst=getListObj( dp);
		pg.setVlst(lst);
		pg.setPageCont(lst.size());
		bs.setPager(pg);
		if(pg.getVlst()!=null&&pg.getVlst().size()==1){
			pg.setObj(pg.getVlst().get(0));
		}
		return bs;
	}
	
	/**
	 * Two steps: getPageSQLData counts the rows and builds the page SQL, then that SQL is run on a
	 * fresh connection. The pager with page, size, count and total comes from the counting step.
	 */
	public static BaseVo getPageData(String _SQL,String _page,String _pageSize){
		BaseVo bs=new BaseVo();	
		DataPack _dp=getPageSQLData(_SQL, _page, _pageSize);
		_dp.closeConnect();
		DataPack dp=queryTableBySQL(_dp.getSQL());
		Pager pg=_dp.getPager();
				 pg.setVlst(getListObj(dp));
				 bs.setPager(pg);
				 if(pg.getVlst()!=null&&pg.getVlst().size()==1){
					   pg.setObj(pg.getVlst().get(0));
				 }
		
		return bs;
	}
	
	public static BaseVo getPageData(String SQL,String _page,String _pageSize,String fileds){
		BaseVo bs=new BaseVo();	
		DataPack _dp=getPageSQLData(SQL, _page, _pageSize);
		_dp.closeConnect();
		DataPack dp=queryTableBySQL(_dp.getSQL());
		dp.setFileds(fileds);
		Pager pg=_dp.getPager();
				 pg.setVlst(getListObj(dp));
				 bs.setPager(pg);
				 if(pg.getVlst()!=null&&pg.getVlst().size()==1){
					   pg.setObj(pg.getVlst().get(0));
				 }
		return bs;
	}
	
	/**
	 * The same args are bound to the count query and the page query; the mysql LIMIT and oracle
	 * range are literal text, so the placeholder count does not change.
	 */
	public static BaseVo getPageData(String SQL,String[] args,String _page,String _pageSize){
		BaseVo bs=new BaseVo();	
		DataPack _dp=getPageSQLData(SQL, args, _page, _pageSize);
		_dp.closeConnect();
		DataPack dp=queryTableBySQL(_dp.getSQL(), args);
				 Pager pg=_dp.getPager();
				 pg.setVlst(getListObj(dp));
				 bs.setPager(pg);
				 if(pg.getVlst()!=null&&pg.getVlst().size()==1){
					   pg.setObj(pg.getVlst().get(0));
				 }
				 
		return bs;
	}
	
	 /**
	  * The first call for a name runs "select * from <db> where 1=1 order by <orderby>"; later
	  * calls return the stored list without querying again.
	  */
	 public static List<Map<String,Object>> getDbDataCache(String db,String orderby){
			if(!dbDataCachelst.containsKey(db)){
				String sql="select * from "+db+" where 1=1 order by "+orderby;
				dbDataCachelst.put(db,DB_Util_100.getData(sql).getPager().getVlst());
			}
			return dbDataCachelst.get(db);
     }
	 
	 /**
	  * f set to true forces the query to run again and replaces the stored list.
	  */
	 public static List<Map<String,Object>> getDbDataCacheBySQL(String db,String sql,boolean f){
			if(!dbDataCachelst.containsKey(db)||f){
				System.out.println("\u67e5\u8be2\u6570\u636e\u5e93..."+db+"...");
				dbDataCachelst.put(db,DB_Util_100.getData(sql).getPager().getVlst());
			}
			return dbDataCachelst.get(db);
    }
	 
	 
	
	/*Pager*/
	private static int getFirst(int page,int pageSize){return (page-1)*pageSize;}
	/**
	 * The row count per page is the page size itself.
	 */
	private static int getMax(int pageSize){return pageSize;}
	/**
	 * Pulls the page number back one step when its offset lies at or past the row count. Example:
	 * 25 rows, size 10, page 4 has offset 30, which is at least 25, so page 3 is used; page 6 only
	 * drops to 5.
	 */
	private static int getNowPage(String _page,String _pageSize,int counts){
		int page = 1;
		int pageSize=getNowPageSize(_pageSize);
			
		if(_page!=null&&!_page.equals("")) page=Integer.parseInt(_page);	
		int first=(page-1)*pageSize;
		
		if (first>=counts&&page>1) {
			page=page-1;
		} 			
		return page;
	}
	/**
	 * Defaults to 10; a non-numeric value throws NumberFormatException, and 0 makes getTotalPage
	 * divide by zero.
	 */
	private static int getNowPageSize(String _pageSize){
		int pageSize = 10;		
		if(_pageSize!=null&&!_pageSize.equals("")) pageSize=Integer.parseInt(_pageSize);		
		return pageSize;
	}
	/**
	 * Rounds up: 25 rows at size 10 give 3 pages, 20 give 2, 0 give 0.
	 */
	private static int getTotalPage(int totalc,int pageSize){
		int totalpage = 0;
		if (totalc % pageSize == 0) {
			totalpage = totalc / pageSize;
		} else {
			totalpage = totalc / pageSize + 1;
		}
		return totalpage;
	}
	private static Pager setPager(int page,int totalPage,int pageSize,int counts){
		Pager pager =new Pager();
		pager.setPage(page);pager.setPageSize(pageSize);pager.setPageCont(counts);pager.setTotalPage(totalPage);
		return pager;
	}
	
	/**
	 * Needs both "from" and "order by" in the SQL, otherwise the split index lookups throw. The
	 * connection and result set are left open in the returned DataPack.
	 */
	private static DataPack getPagerData(String hsql,String _page,String _pageSize){
		Connection connection=null;
		DataPack dp=new DataPack();
		if(connection==null){connection=getDBConnect();}
		
		String flSQL_norder= hsql.toLowerCase().split("order by")[0].trim();//去掉order by 语句
		String flSQL= hsql.toLowerCase().split("from")[1].trim();
		String orderby= flSQL.split("order by")[1].trim();
		
		ResultSet qy_count;
		int counts = 0;
		try {
			qy_count = connection.createStatement().executeQuery("select count(*) totalNum from ("+flSQL+") ATotal");
			while (qy_count.next()) {
				counts = qy_count.getInt("totalNum");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		int pageSize=getNowPageSize(_pageSize);
		int page=getNowPage(_page, _pageSize, counts);
		int first=getFirst(page, pageSize);
		int max=getMax(pageSize);
		int totalpage=getTotalPage(counts, pageSize);
		
		String fsql=hsql;
		ResultSet qy=null;
		try {
			// mysql uses "limit first,max"; oracle numbers rows with ROWNUM and keeps RN from st
			// to et, e.g. page 2 at size 10 keeps 11 to 20.
			if(dbType.equalsIgnoreCase("mysql")){
			      fsql=hsql+" limit "+first+","+max;
			      qy=connection.createStatement().executeQuery(fsql);
			}else if(dbType.equalsIgnoreCase("oracle")){
				  int st=pageSize*(page-1) + 1;int et=pageSize*page;
			      String sql=oracle_page_1+flSQL_norder+" ORDER BY "+orderby+") A )"+"WHERE RN BETWEEN "+st+" AND "+et;
				  fsql=sql;
				  qy=connection.createStatement().executeQuery(sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Pager pg=setPager(page, totalpage, pageSize, counts);
		dp.setConn(connection);dp.setRes(qy);dp.setPager(pg);dp.setSQL(hsql);
		return dp;
	}
	
	private static DataPack getPageSQLData(String hsql,String _page,String _pageSize){
		return getPageSQLData(hsql, null, _page, _pageSize);
	}
	
	/**
	 * Counts rows by wrapping the query as "select count(*) totalNum from (<hsql>) ATotal" with
	 * the same bound args. The connection is closed in finally before it is stored on the
	 * DataPack, so the pack carries only the pager and the page SQL.
	 */
	private static DataPack getPageSQLData(String hsql,String[] args,String _page,String _pageSize){
		Connection connection=getDBConnect();
		DataPack dp=new DataPack();
		ResultSet qy_count;
		int counts = 0;
		try {
			PreparedStatement ps_count=connection.prepareStatement("select count(*) totalNum from ("+hsql+") ATotal");
			if(args!=null&&args.length>0){
				for(int i=0;i<args.length;i++){
					setDb(ps_count, args, i);
				}
			}
			qy_count = ps_count.executeQuery();
			while (qy_count.next()) {counts = qy_count.getInt("totalNum");}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		int pageSize=getNowPageSize(_pageSize);
		int page=getNowPage(_page, _pageSize, counts);
		int first=getFirst(page, pageSize);
		int max=getMax(pageSize);
		int totalpage=getTotalPage(counts, pageSize);
		
		String fsql=hsql;
		if(dbType.equalsIgnoreCase("mysql")){
		      // Example: "select * from t order by id" at page 2, size 10 becomes "select * from t
		      // order by id limit 10,10".
		      fsql=hsql+" limit "+first+","+max;
		     
		}else if(dbType.equalsIgnoreCase("oracle")){
			  int st=pageSize*(page-1) + 1;int et=pageSize*page;
		      // Fills the #p_st# and #p_end# markers of the wrapped query with st and et.
		      fsql=exeChantePageNo(oracle_page_1+hsql+oracle_page_2, st, et);   
		}
		Pager pg=setPager(page, totalpage, pageSize, counts);
		dp.setConn(connection);dp.setPager(pg);dp.setSQL(fsql);
		
		return dp;
	}


	/**
	 * oracle_page_p is oracle_page_2 up to "BETWEEN"; exeGetNotPageSQL searches for it to find
	 * where the wrapped query ends.
	 */
	public static  String oracle_page_1="SELECT * FROM ( SELECT A.*, ROWNUM RN FROM ("; 
	public static  String oracle_page_2=") A ) WHERE RN BETWEEN #p_st# AND #p_end#";
	public static  String oracle_page_p=") A ) WHERE RN BETWEEN"; 
	

	/**
	 * Example: exeGetPageSQL("select * from t", 1, 10) gives "SELECT * FROM ( SELECT A.*, ROWNUM
	 * RN FROM (select * from t) A ) WHERE RN BETWEEN 1 AND 10".
	 */
	public static String exeGetPageSQL(String sql,int st,int et){
		sql=oracle_page_1+sql+oracle_page_2;
		return sql.replaceAll("#p_st#", st+"").replaceAll("#p_end#", et+"");
	}
	
	private static String exeChantePageNo(String sql,int st,int et){
		return sql.replaceAll("#p_st#", st+"").replaceAll("#p_end#", et+"");
	}
	
	/**
	 * The input is upper-cased before the test and the prefix is already upper case, so a
	 * lower-cased copy of a wrapped query still matches.
	 */
	public static boolean exeIsPageSQL(String sql){
		if(sql==null) return false;	
		sql=sql.toUpperCase();
		if(sql.contains(oracle_page_1)) return true;
		return false;
	}
	
	/**
	 * Cuts between the prefix length and the start of the suffix, so it assumes the SQL begins
	 * with oracle_page_1 exactly; the search is case-sensitive, unlike exeIsPageSQL. The example
	 * above gives back "select * from t".
	 */
	public static String exeGetNotPageSQL(String sql){
		if(sql.indexOf(oracle_page_p) ==-1 ) return sql;
		return sql.substring(oracle_page_1.length(), sql.indexOf(oracle_page_p));
	}
	
	public static void main(String[] args) {
		"aaaad ddd  ddd=? ddd aaa=?".indexOf("?",1);
		// replaceFirst changes only the first '?', printing "aaaad ddd  ddd=333 ddd aaa=?".
		System.out.println("aaaad ddd  ddd=? ddd aaa=?".replaceFirst("\\?", "333"));
		
	}
	
	/*geter seter */
	public static String getDbProperties() {
		return dbProperties;
	}
	public static String getDbDriver() {
		return dbDriver;
	}
	/**
	 * Setting this or any other connection setting to null makes the next initDB reload the file
	 * and build a new pool.
	 */
	public static void setDbDriver(String dbDriver) {
		DB_Util_100.dbDriver = dbDriver;
	}
	public static String getDbURL() {
		return dbURL;
	}
	public static void setDbURL(String dbURL) {
		DB_Util_100.dbURL = dbURL;
	}
	public static String getDbUser() {
		return dbUser;
	}
	public static void setDbUser(String dbUser) {
		DB_Util_100.dbUser = dbUser;
	}
	public static String getDbPwd() {
		return dbPwd;
	}
	public static void setDbPwd(String dbPwd) {
		DB_Util_100.dbPwd = dbPwd;
	}
	public static String getDbType() {
		return dbType;
	}
	/**
	 * Takes effect at once for setDb and the paging methods, but the next full initDB overwrites
	 * it from the properties file.
	 */
	public static void setDbType(String dbType) {
		DB_Util_100.dbType = dbType;
	}
	public static void setDbProperties(String dbProperties) {
		DB_Util_100.dbProperties = dbProperties;
	}
	
}
