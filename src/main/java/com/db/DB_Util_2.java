/*
 * Static JDBC helper built on one shared c3p0 pool: initDB reads db.properties from the
 * application directory, builds the driver class and JDBC URL for mysql, oracle or sqlserver, and
 * configures the pool once. getDBConnect runs initDB lazily. The update helpers open, use and
 * close a connection within one call. The query helpers return a DataPack that still holds the
 * open connection and result set, and getListObj later reads and closes it. getData and
 * getPageData turn rows into lists of column-name-to-string maps, with getSysTable working out the
 * column names. Paging first counts rows, then wraps the SQL in a LIMIT clause or an Oracle ROWNUM
 * window. Column lists and cached query results live in static maps shared by every caller.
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

/*****
 * 请在db.properties中定义一下四个参数
 * dbUser
 * dbPwd
 * dbType=mysql
 * dbUrl=数据库ip:端口号/数据库名
 * 
 * */
public class DB_Util_2 {

	/**
	 * File name that initDB resolves against getAppPath; setDbProperties only has an effect if it
	 * is called before the first initDB.
	 */
	private static String dbProperties = "db.properties";
	/**
	 * The driver, URL, user and password fields are filled by initDB, which returns early once all
	 * four and ds are non-null.
	 */
	private static String dbDriver = null;
	private static String dbURL = null;
	private static String dbUser = null;
	private static String dbPwd = null;
	/**
	 * Defaults to mysql and is overwritten from the file; setDb and the paging code branch on it
	 * case-insensitively.
	 */
	public static String dbType = "mysql";
	/**
	 * 連接池
	 */
	private static ComboPooledDataSource ds = null;

	/**
	 * Column lists keyed by lower-cased table text; filled only by the metadata branch of
	 * getSysTable and read back only when the field text is "*".
	 */
	private static  Map<String,SYS_TABLE> tbMap = new HashMap<String,SYS_TABLE>();

	//数据库缓存
	private static Map<String,List<Map<String,Object>>> dbDataCachelst = new HashMap<String,List<Map<String,Object>>>();


	/**
	 * When non-null, getListObj stores this string in place of SQL NULL values; when null, nulls
	 * stay null in the maps.
	 */
	public static String nullChangeStr = null;
	/**
	 * Oracle paging wrapper; #p_st# and #p_end# are replaced with the first and last row numbers,
	 * and oracle_page_p marks where the inner query ends so exeGetNotPageSQL can cut it back out.
	 */
	public static String oracle_page_1 = "SELECT * FROM ( SELECT A.*, ROWNUM RN FROM (";
	public static String oracle_page_2 = ") A ) WHERE RN BETWEEN #p_st# AND #p_end#";
	public static String oracle_page_p = ") A ) WHERE RN BETWEEN";


	public static String getDBName(){
		String path = dbURL.split("\\?")[0];
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/***
	 * 依次用参数替换sql語句中的?
	 * */

	public static String exQuerySQL(String sql,String[] args){
		// Substitutes literal text into the SQL, so string values need their own quotes; for
		// example "a=? and b=?" with ["1","'x'"] becomes "a=1 and b='x'".
		String exsql = new String(sql);

		if(args==null){
			return exsql;
		}
		for(int i=0;i<args.length;i++){
			// replaceFirst treats the replacement as a regex replacement string, so "$" or "\"
			// inside an argument are interpreted. Surplus arguments change nothing, and missing
			// ones leave the "?" in place.
			exsql = exsql.replaceFirst("\\?", args[i]); 
		}
		return exsql;
	}

	/******
	 * 初始化數據庫
	 * */

	public static synchronized void initDB(){
		// The method is synchronized, so concurrent first callers build only one pool; every later
		// call returns here.
		if(ds!=null&&dbDriver!=null&&dbURL!=null&&dbUser!=null&&dbPwd!=null){
			return;
		}
		System.out.println("初始化数据库连接......");

		Properties pro = new Properties();
		InputStream isp;
		try {
			// The file is expected in the directory returned by getAppPath, for example
			// WEB-INF/db.properties.
			isp = new FileInputStream(getAppPath()+"/"+dbProperties);
			pro.load(isp);
			isp.close();
		} catch (Exception e) {
			// A load failure is only printed; pro stays empty, so the key check below then throws
			// IllegalStateException.
			System.out.println("加载数据["+dbProperties+"]出错了!");
			e.printStackTrace();
		}			


		// All four keys must be present; empty values still pass this check.
		if(pro.getProperty("dbUser")==null||pro.get("dbPwd")==null||pro.get("dbType")==null||pro.get("dbUrl")==null){
			throw new IllegalStateException("出错啦!请确认您在["+dbProperties+"]中定义了"
						+ "dbType、dbUrl、dbUser、dbPwd "
						+ "且都不为空");
		}

		dbType = (String) pro.get("dbType");
		dbUser = (String) pro.get("dbUser");
		dbPwd = (String) pro.get("dbPwd");

		String url = (String) pro.get("dbUrl");
		// The charset defaults to utf-8 and is used only when building the mysql URL.
		String charset = (String) pro.get("charset")==null?"utf-8":(String) pro.get("charset");

		if(dbType.trim().equalsIgnoreCase("mysql")){
			dbDriver = "com.mysql.jdbc.Driver";
			dbURL  = url==null?"":"jdbc:mysql://"+url;
		}else if(dbType.trim().equalsIgnoreCase("oracle")){
			dbDriver = "oracle.jdbc.driver.OracleDriver";
			dbURL  = url==null?"":"jdbc:oracle:thin:@"+url;
		}else if(dbType.trim().equalsIgnoreCase("sqlserver")){
			dbDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			dbURL  = url==null?"":"jdbc:sqlserver://"+url;
		}else{
			// An unsupported type only prints a stack trace; dbDriver keeps its previous value and
			// the pool below is still created.
			try {
				throw new Exception("您定义的dbType:["+dbType+"]"
						+ "不能创建连接,请在db.properties中重新定义dbType(mysql/oracle/sqlserver)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}



		/*** 连接池初始化*/

		ds = new ComboPooledDataSource();
		// This runs after the driver branch, so dbURL already has its prefix when the unicode and
		// charset parameters are appended.
		if(dbType.trim().equalsIgnoreCase("mysql")){
			/*****
			 * jdbc:mysql://localhost:3306/db
			 * */
			dbURL = dbURL+"?useUnicode=true&characterEncoding="+charset;

			getDBName();
		}		


		// The pool keeps 20 to 50 connections and grows 5 at a time; getConnection waits at most
		// 5000 ms before failing.
		try{
			ds.setDriverClass(dbDriver);
			ds.setJdbcUrl(dbURL);
			ds.setUser(dbUser);
			ds.setPassword(dbPwd);

			/** 初始化连接数*/
			ds.setInitialPoolSize(20);

			//连接池中保留的最小连接数 
			ds.setMinPoolSize(20);

			//连接池中保留的最大连接数。
			ds.setMaxPoolSize(50);

			//最大空閒時間,7200秒內未使用则连接被丢弃。若为0則永不丢弃。
			ds.setMaxIdleTime(7200);

			//每360秒檢查所有连接池中的空閒连接 
			ds.setIdleConnectionTestPeriod(360);

			//当连接池中的连接耗尽的时候c3p0一次同時获取的连接数。
			ds.setAcquireIncrement(5);

			//定义在从数据库获取新连接失败後重复尝試的次數。 
			ds.setAcquireRetryAttempts(50);

			//兩次连接中间隔时间，单位毫秒。 
			ds.setAcquireRetryDelay(1000);

			//當獲取連接失敗時不會倒數DOWN  
			ds.setBreakAfterAcquireFailure(false);

			//連接超時5秒  
			ds.setCheckoutTimeout(5000);

			//關閉連接不自動提交 
			ds.setAutoCommitOnClose(false);

			//不強制忽略未結束的事務 
			ds.setForceIgnoreUnresolvedTransactions(false);

			//Statement 連接池 
			ds.setMaxStatements(0);

			//每個連接的 Statement 數 
			ds.setMaxStatementsPerConnection(0);

			//归还的時候检测可用性 
			ds.setTestConnectionOnCheckin(true);

			//获取的時候不检测可用性  
			ds.setTestConnectionOnCheckout(false);

			// Selects c3p0's non-reflective proxy implementation for the wrapped connections and
			// statements.
			ds.setUsesTraditionalReflectiveProxies(false);
			// Five background threads carry out the pool's asynchronous work, such as acquiring
			// and testing connections.
			ds.setNumHelperThreads(5);
		}catch(Exception e){
			// A configuration failure is only logged; because ds is already non-null, later initDB
			// calls return early and do not retry.
			e.printStackTrace();
			System.out.println("初始化连接池失败");
		}

		System.out.println(dbURL);
		System.out.println("初始化数据库连接完成......");

	}

	public static String getAppPath(){		
		// Takes the classpath root path and cuts it at the first "/classes", so
		// "/srv/app/WEB-INF/classes/" becomes "/srv/app/WEB-INF". Only %20 is unescaped; other URL
		// escapes are left as they are.
		String realPath = DB_Util_2.class.getClassLoader().getResource("").getPath();
		realPath = (realPath.split("/classes"))[0];	
		realPath = realPath.replace("%20", " ");
		return realPath;
	}	


	/************
	 * 獲取連接
	 * */

	public static Connection getDBConnect(){
		Connection conn=null;
		initDB();
		try {			
			// On failure, such as the 5000 ms checkout timeout, the exception is only printed and
			// null is returned.
			conn = ds.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return conn;
	}

	/*******關閉數據庫連接
	 * 
	 * */


	public static void closeConnect(Connection conn){
		if(conn!=null){
			try {
				// With c3p0, close hands the connection back to the pool instead of ending the
				// database session.
				conn.close();
				conn =null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 直接執行sql語句---基礎
	 * */


	public static boolean DBUpdate(String hsql){
		// Runs raw SQL through a plain Statement. Any exception, including a null connection,
		// yields false, and the connection is always returned in finally.
		Connection conn = getDBConnect();
		try {
			conn.createStatement().executeUpdate(hsql);			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			closeConnect(conn);
		}
		return true;
	}

	/**
	 * 以参数方式執行sql語句
	 * */
	private static boolean DBUpdate(String hsql,String[] vals){
		Connection conn = getDBConnect();
		try {
			// Each value is bound as a string at position i+1; when vals is null the SQL runs with
			// no bindings.
			PreparedStatement ps = conn.prepareStatement(hsql);
			if(vals!=null){
				for(int i=0;i<vals.length;i++){
					ps.setString(i+1, vals[i]);
				}
			}
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			closeConnect(conn);
		}
		return true;
	}


	/**
	 * 表格操作
	 * */


	public static boolean insertRec(String table,String[] args,String...argsVal){
		// Example: table "t", args ["a","b"] and values "1","2" build "insert into t (a,b) values
		// (?,?)". The number of placeholders follows argsVal, not args, and when args is empty the
		// column list is left out.
		StringBuffer HSQL = new StringBuffer();
		HSQL.append("insert into "+table);
		if(args!=null&&args.length>0) HSQL.append(" (");
		for(int i=0;args!=null&&i<args.length;i++){
			String field = args[i];
			if(i==args.length-1) HSQL.append(field+")");
			else HSQL.append(field+",");
		}

		HSQL.append(" values (");

		for(int i=0;i<argsVal.length;i++){
			if(i==argsVal.length-1) HSQL.append("?)");
			else HSQL.append("?,");
		}
		return DBUpdate(HSQL.toString(), argsVal);
	}	



	public static boolean deleteRec(String table,String[] args,String...argsVal){
		StringBuffer HSQL = new StringBuffer();
		String[] vals = null;
		HSQL.append("delete from "+table);
		// Field and value counts must match and be non-zero; otherwise nothing runs and false is
		// returned. Example: ["id","kind"] with "7","x" gives "delete from t where 1=1 and id=?
		// and kind=? ".
		if(args!=null&&args.length>0&&args.length==argsVal.length){
			HSQL.append(" where 1=1 ");
			for(int i=0;i<args.length;i++){
				String field = args[i];//字段
				HSQL.append("and "+field+"=? ");
			}
			vals = argsVal;//查询的值
		}else{
			return false;//条件不全时不删除，以免删掉整张表
		}
		return DBUpdate(HSQL.toString(), vals);
	}	


	/**
	 * Builds "select * from t where 1=1 and c1=? ..." and binds conditionsVal by position, so it
	 * needs at least as many values as conditions. The connection is not closed here; the caller
	 * must close the returned DataPack, whose result set is null if the query failed.
	 */
	public static DataPack queryTable(String table,String[] conditions,String[] conditionsVal,String orderField,String orderby){
		Connection conn = getDBConnect();
		ResultSet res = null;
		PreparedStatement ps = null;

		String HSQL="select * from "+table+" where 1=1";

		if(conditions!=null&&conditions.length>0){
			for(int i=0;i<conditions.length;i++){
				HSQL += " and "+conditions[i] + "=?";
			}
		}

		if(orderField!=null&&orderField!=""){
			// The sort direction defaults to asc when orderby is null.
			orderby = orderby!=null&&orderby!=""?orderby:"asc";
			HSQL +=" order by "+orderField+" "+orderby;
		}


		try {
			ps = conn.prepareStatement(HSQL);
			if(conditions!=null&&conditions.length>0){
				for(int i=0;i<conditions.length;i++){
					ps.setString(i+1, conditionsVal[i]);
				}
			}
			res = ps.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		DataPack dp = new DataPack();
		dp.setSQL(HSQL);
		dp.setRes(res);
		dp.setPs(ps);
		dp.setConn(conn);

		return dp;

	}	

	/**
	 * A non-empty table takes precedence over hsql. The method returns findField from the first
	 * row only, or null when there is no row, no SQL, or an error.
	 */
	public static Object queryTable_object(String table,String[] conditions,String[] conditionsVal,String hsql,String findField){
		Connection conn = getDBConnect();
		ResultSet res = null;
		Object obj = null;

		String HSQL="";
		String[] vals = null;
		if(!(table==null||table.equals(""))){
			HSQL="select * from "+table+" where 1=1";
			if(conditions!=null&&conditions.length>0){
				for(int i=0;i<conditions.length;i++){
					HSQL += " and "+conditions[i] + "=?";
				}
				vals = conditionsVal;
			}
		}else {
			if(hsql==null||hsql.equals("")){
				new Exception("SQL语句为空,不能进行查询!");
				return null;
			}else {
				HSQL=hsql;
			}
		}
		System.out.println(HSQL);
		try {
			PreparedStatement ps = conn.prepareStatement(HSQL);
			if(vals!=null){
				for(int i=0;i<conditions.length;i++){
					ps.setString(i+1, vals[i]);
				}
			}
			res = ps.executeQuery();
			if(res.next()){
				obj = res.getObject(findField);
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			// Runs even on the early null returns inside the try, so the connection always goes
			// back to the pool.
			closeConnect(conn);
		}
		return obj;
	}




	/**
	 * Plain Statement without parameters; the returned pack keeps the connection and result set
	 * open for the caller to close.
	 */
	public static DataPack queryTableBySQL(String SQL){
		Connection conn = getDBConnect();
		ResultSet res = null;
		Statement stat = null;
		try {
			res = conn.createStatement().executeQuery(SQL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataPack dp = new DataPack();
		dp.setSQL(SQL);
		dp.setStat(stat);
		dp.setRes(res);
		dp.setConn(conn);
		return dp;

	}	


	/**
	 * Values are bound through setDb, so a string argument may carry a "$#type" suffix.
	 */
	public static DataPack queryTableBySQL(String SQL,String[] args){
		Connection conn = getDBConnect();
		ResultSet res = null;
		PreparedStatement ps = null; 
		try {
			ps = conn.prepareStatement(SQL);
			if(args!=null&&args.length>0){
				for(int i=0;i<args.length;i++){
					setDb(ps, args, i);

				}				
			}

			res = ps.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DataPack dp = new DataPack();
		dp.setSQL(SQL);
		dp.setRes(res);
		dp.setConn(conn);
		dp.setPs(ps);
		return dp;

	}	



	/**
	 * Runs in one transaction: mainSQL once with mainArgs, then CSQL once per array in lst as a
	 * batch. A commit happens only if both succeed, and any SQLException rolls back and returns a
	 * message with res false. A null mainArgs or lst throws NullPointerException, which is not
	 * caught here, although finally still closes the connection.
	 */
	public static SysMessage DBbatch_SW(String mainSQL,String[] mainArgs,String CSQL,List<String[]> lst){
		SysMessage mes = new SysMessage();
		Connection conn = getDBConnect();
		try {
			// Auto-commit is turned off so the main statement and the batch commit or roll back
			// together.
			conn.setAutoCommit(false);
			PreparedStatement psta = conn.prepareStatement(mainSQL);
			for(int i=0;i<mainArgs.length;i++){
				setDb(psta, mainArgs, i);
			}
			PreparedStatement psta_args = conn.prepareStatement(CSQL);
			for(int j=0;j<lst.size();j++ ){
				String[] pargs = lst.get(j);
				for(int i=0;i<pargs.length;i++){
					setDb(psta_args, pargs, i);
				}
				psta_args.addBatch();
			}

			// The main statement is executed before the batch, so the batch can rely on rows it
			// writes.
			psta.execute();
			psta_args.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			mes.setErrorMessage("操作失败:"+e.getMessage());
			mes.setRes(false);
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
				mes.setErrorMessage(mes.getErrorMessage()+"==="+e1.getMessage());
				System.out.println("回滚失败");
			}
			return mes;
		}finally{
			closeConnect(conn);
		}
		mes.setErrorMessage("操作成功");
		mes.setRes(true);
		return mes;
	}

	/**
	 * Executes up to five statements in order in one transaction. A pair is skipped when either
	 * its SQL or its args are null, so a statement without parameters must be passed an empty
	 * array.
	 */
	public static SysMessage dBPS_mulitUpdate(String sql1,String[] args1,String sql2,String[] args2,String sql3,String[] args3,String sql4,String[] args4,String sql5,String[] args5){
		SysMessage mes = new SysMessage();
		Connection conn = getDBConnect();
		try {
			conn.setAutoCommit(false);
			if(sql1!=null&&args1!=null){
				PreparedStatement psta = conn.prepareStatement(sql1);
				for(int i=0;i<args1.length;i++){
					setDb(psta, args1, i);
				}
				psta.execute();
			}
			if(sql2!=null&&args2!=null){
				PreparedStatement psta_args = conn.prepareStatement(sql2);
				for(int i=0;i<args2.length;i++){
					setDb(psta_args, args2, i);
				}

				psta_args.execute();
			}
			if(sql3!=null&&args3!=null){
				PreparedStatement pst3 = conn.prepareStatement(sql3);
				for(int i=0;i<args3.length;i++){
					setDb(pst3, args3, i);
				}
				pst3.execute();
			}
			if(sql4!=null&&args4!=null){
				PreparedStatement pst4 = conn.prepareStatement(sql4);
				for(int i=0;i<args4.length;i++){
					setDb(pst4, args4, i);
				}
				pst4.execute();
			}
			if(sql5!=null&&args5!=null){
				PreparedStatement pst5 = conn.prepareStatement(sql5);
				for(int i=0;i<args5.length;i++){
					setDb(pst5, args5, i);
				}
				pst5.execute();
			}
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			mes.setErrorMessage("操作失败:"+e.getMessage());
			mes.setRes(false);
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
				mes.setErrorMessage(mes.getErrorMessage()+"==="+e1.getMessage());
				System.out.println("回滚失败");
			}
			return mes;
		}finally{
			closeConnect(conn);
		}
		mes.setErrorMessage("操作成功");
		mes.setRes(true);
		return mes;
	}	


	/**
	 * When lst is non-empty, each array is bound and batched and the args parameter is ignored;
	 * otherwise args is bound once and executed. No transaction is opened, so each statement
	 * follows the connection's auto-commit setting.
	 */
	public static SysMessage dBPSupdate(String sql,Object[] args,List<String[]> lst){
		Connection conn = getDBConnect();
		PreparedStatement ps = null;
		SysMessage mes = new SysMessage();
		try{
			ps = conn.prepareStatement(sql);
			if(lst!=null&&lst.size()>0){
				for(int j=0;j<lst.size();j++){
					args = lst.get(j);
					for(int i=0;i<args.length;i++){
						setDb(ps, args, i);
					}
					ps.addBatch();
				}
				ps.executeBatch();
			}else {
				if(args!=null&&args.length>0){
					for(int i=0;i<args.length;i++){
						setDb(ps, args, i);
					}

				}
				ps.execute();
			}
			
			mes.setRes(true);
			// The success message is picked by substring of the lower-cased SQL, checking insert,
			// then update, then delete; SQL containing none of these leaves the message unset.
			if(sql.toLowerCase().contains("insert")){
				mes.setErrorMessage("保存成功");
			}else if(sql.toLowerCase().contains("update")){
				mes.setErrorMessage("更新成功");
			}else if(sql.toLowerCase().contains("delete")){
				mes.setErrorMessage("删除成功");
			}
		}catch(Exception e){
			e.printStackTrace();
			mes.setRes(false);
			mes.setErrorMessage("操作失败,请重试:"+e.getMessage());
			return mes;
		}
		finally{
			if(ps!=null){
				try {
					ps.close();
					ps =null;
				} catch (SQLException e) {
					e.printStackTrace();
				}				
			}
			closeConnect(conn);
		}
		return mes;
	}


	/**
	 * Binds args[i] at position i+1 and returns the generated serial for a "ser" tag, otherwise
	 * "". A null or non-String value goes straight to setObject.
	 */
	private static String setDb(PreparedStatement ps,Object[] args,int i) throws SQLException{
		String value = "";
		String type = "";
		String ser = "";

		if(args[i]==null||!(args[i].getClass()+"").equals("class java.lang.String")){
			ps.setObject(i+1, args[i]);
			return ser;
		}

		// A string is split on "$#", escaped because "$" is a regex anchor. Exactly two parts give
		// a value and a type tag: "12$#int" binds setInt(12). Any other count, such as "a$#b$#c",
		// binds the whole string.
		if(args[i].toString().split("\\$#").length==2){
			value = args[i].toString().split("\\$#")[0];
			type = args[i].toString().split("\\$#")[1];
		}else{
			value = args[i].toString();
			type = null;
		}

		// Tags are tested with contains in this order, so "datetime" matches "time" first. "ser",
		// "time" and "date" ignore the value and bind a new serial, the current timestamp or
		// today's date. An unknown tag, or blob on another database, leaves the parameter unbound.
		if(type!=null){
			if (type.contains("ser")) {
				ser = Time_util.getSerial();
				ps.setString(i+1, ser);
			}else if (type.contains("time")) {
				ps.setTimestamp(i+1, Time_util.getNowTimestamp());
			}else if (type.contains("ortamp")) {
				ps.setTimestamp(i+1, new Timestamp(Time_util.stringToDate(value).getTime()));
			}else if(type.contains("int")){
				ps.setInt(i+1,Integer.parseInt(value));
			}else if(type.contains("float")){
				ps.setFloat(i+1,Float.parseFloat(value));
			}else if(type.contains("date")){
				ps.setDate(i+1,new Date(Time_util.stringToDate(Time_util.getNowTime()).getTime()));
			}else if(type.contains("blob")){
				if(dbType.equalsIgnoreCase("mysql")){
					// The stream length is the value's byte count in the platform default charset.
					ps.setBinaryStream(i+1,(ByteArrayInputStream) PTools.StrToBlob(value,dbType),value.getBytes().length);
				}else if(dbType.equalsIgnoreCase("oracle")){
					ps.setCharacterStream(i+1,(InputStreamReader) PTools.StrToBlob(value,dbType),value.getBytes().length);
				}

			}		
		}else{
			ps.setString(i+1, value);
		}

		return ser;
	}	


	/**
	 * 判断字段中是否含有数据库函数
	 * */

	public static boolean getIsExDH(String _filed){

		// Any case-insensitive substring match counts, so "to_char(t.d,'yyyy') d" is true, and so
		// is a plain column such as replace_time.
		String[] oracleFunc = new String[]{"substr","concat","trunc","instr","lpad","rpad",
				"rtrim","ltrim","replace","trim","power","to_char","add_months","to_date","convert"
		};

		for(int i=0;i<oracleFunc.length;i++){
			if(_filed.toLowerCase().contains(oracleFunc[i])){
				return true;
			}
		}

		return false;

	}


	/**
	 * 取得表或查询字段对应的列名
	 * */
	public static SYS_TABLE getSysTable(String table,String _fileds){
		// Returns the column names used as map keys in getListObj. A cached list is returned only
		// when the field text is exactly "*" once spaces are removed.
		table = table.toLowerCase();
		if(tbMap.get(table)!=null&&_fileds.trim().replaceAll(" ", "").equals("*")){
			return tbMap.get(table);
		}

		SYS_TABLE mt = new SYS_TABLE(); 
		mt.setTable(table);
		// In an explicit comma list, items containing a function name are skipped entirely. "expr
		// alias" keeps the alias and "t.col" keeps col, so "a.id, b.name n, to_char(c) d" gives
		// [id, n].
		if(_fileds!=null&&!_fileds.contains("*")&&_fileds.contains(",")){
			String[] fileds = _fileds.split(",");
			for(int i=0;i<fileds.length;i++){
				if(!getIsExDH(fileds[i])){

					String[] fild = fileds[i].trim().split(" ");
					if(fild.length==2){
						String _f = fild[1].trim();
						if(_f.contains("*")){
							// An alias form like "u x.*" keeps the text before the character
							// preceding "*", giving "x".
							_f = _f.substring(0, _f.indexOf("*")-1);
							mt.getColLst().add(_f);
						}else{
							mt.getColLst().add(_f);
						}	

					}else{
						String[] _f = fileds[i].split("\\.");
						if(_f.length==2){	
							mt.getColLst().add(_f[1]);
						}else{
							mt.getColLst().add(fileds[i].trim());	
						}

					}					
				}
			}
			return mt;
		}

		// A single field without "*" keeps its last space-separated word: "t.name nm" gives "nm",
		// while "t.name" stays "t.name".
		if(!_fileds.contains("*")&&!_fileds.contains(",")){
			mt.getColLst().add(_fileds.trim().substring(_fileds.trim().lastIndexOf(" ") + 1));
		}else if(_fileds.contains("*")&&!_fileds.contains(",")&&!_fileds.equals("*")){
			String f = "";
			// A lone "u.*" with no space recurses with the first word of the table text, for
			// example "user" from "user u", and "*", so it returns that table's full column list.
			if(_fileds.split(" ").length<2){
				return getSysTable(table.split(" ")[0], "*"); // 别名.*：该表的全部字段
			}else{
				f = _fileds.split(" ")[1];
			}
			mt.getColLst().add(f);
		}else{
			DataPack dp = null;
			// For several tables it builds an OR filter: "a x, b" gives "TABLE_NAME='a' or
			// TABLE_NAME='b' ", and the substring call drops the trailing "or".
			if(table.contains(",")){ 
				String[] tableArray = table.split(",");
				String orTable =""; 
				for(int i=0;i<tableArray.length;i++){
					tableArray[i] = tableArray[i].split(" ")[0];
					orTable +="TABLE_NAME"+"='"+tableArray[i]+"' or ";
				}
				orTable = orTable.substring(0,orTable.trim().length()-2);
				String sql = "";
				// These metadata branches test DB_Util_PMP.dbType rather than this class's dbType.
				if(DB_Util_PMP.dbType.equalsIgnoreCase("mysql")){
					sql = "select * from COLUMNS where "+orTable;
					dp = DB_Util_SYS.queryTableBySQL(sql,DB_Util_PMP.class+"");

				}else if(DB_Util_PMP.dbType.equalsIgnoreCase("oracle")){
					String sys_table = "USER_TAB_COLUMNS";
					// A dot in the table text switches to the SA-prefixed USER_TAB_COLUMNS view.
					if(orTable.toLowerCase().contains(".")){
						sys_table = "SA.USER_TAB_COLUMNS";
					}
					sql = "select * from "+sys_table+" where "+orTable.toUpperCase();
					dp = DB_Util_PMP.queryTableBySQL(sql);
				}
			}else{
				if(DB_Util_PMP.dbType.equalsIgnoreCase("mysql")){

					// On mysql the lookup is filtered by the schema from getDBName and by the
					// table name, which is already lower-cased above; on oracle the name is
					// upper-cased.
					dp = DB_Util_SYS.queryTable("COLUMNS", 
							new String[]{"TABLE_SCHEMA","TABLE_NAME"}, 
							new String[]{getDBName(),table},null,null,DB_Util_PMP.class+""); 
				}else if(DB_Util_PMP.dbType.equalsIgnoreCase("oracle")){
					
					String sys_table = "USER_TAB_COLUMNS";
					if(table.toLowerCase().contains(".")){
						sys_table = "SA.USER_TAB_COLUMNS";
					}
					dp = DB_Util_SYS.queryTable(sys_table, 
							new String[]{"TABLE_NAME"}, 
							new String[]{table.toUpperCase()},null,null,DB_Util_PMP.class+""); 
				}

			}

			try {
				// Each metadata row adds its COLUMN_NAME, and the pack is closed in finally
				// whether or not reading fails.
				while(dp.getRes().next()){
					String col = dp.getRes().getString("COLUMN_NAME");
					mt.getColLst().add(col);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				System.out.println("getSysTable 方法出错!");
			}finally{
				dp.closeConnect();
			}
			// The entry is cached even for "*"-plus-comma field lists, but it is served back only
			// for a plain "*".
			tbMap.put(table.toLowerCase(), mt);
		}

		return mt;
	}




	/**
	 * Builds one map per row from the getSysTable names, reading each value with getString by
	 * label, so the names must match the query's column labels. The pack is always closed, and on
	 * SQLException the rows read so far are returned.
	 */
	private static List<Map<String, Object>> getListObj(DataPack dp){
		List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
		SYS_TABLE mt = getSysTable(dp.getTable(), dp.getFileds());
		List<String> col = mt.getColLst();
		try {
			while(dp.getRes().next()){

				Map<String, Object> mapLst = new HashMap<String, Object>();
				for(int i=0;i<col.size();i++){
					String colv = dp.getRes().getString(col.get(i));
					if(!(col.get(i)==null||col.get(i).equals(""))){						
						// The value is stored as read unless it is null and nullChangeStr is set,
						// in which case the substitute is stored.
						if(!(colv==null&&nullChangeStr!=null)){
							mapLst.put(col.get(i), colv);
						}else{
							mapLst.put(col.get(i), nullChangeStr);	
						}
					}
				}
				lst.add(mapLst);

			}return lst;
		} catch (SQLException e) {
			e.printStackTrace();
			return lst;
		}finally{
			dp.closeConnect();
		}
	}

	/**
	 * DATA
	 * */


	public static BaseVo  getData(String SQL){
		// The page count is set to the row count, and when exactly one row comes back it is also
		// exposed through setObj.
		BaseVo bs = new BaseVo();

		DataPack dp = queryTableBySQL(SQL);
		Pager pg = dp.getPager();
		List<Map<String, Object>> lst = getListObj(dp);
		pg.setVlst(lst);
		pg.setPageCont(lst.size());
		bs.setPager(pg);
		if(pg.getVlst()!=null&&pg.getVlst().size()==1){
			pg.setObj(pg.getVlst().get(0));
		}
		return bs;
	}


	public static BaseVo  getData(String SQL,String fileds){
		BaseVo bs = new BaseVo();
		DataPack dp = queryTableBySQL(SQL);
		Pager pg = dp.getPager();
		// The caller's field text replaces the one getSysTable would use, which is needed when the
		// SQL renames columns.
		dp.setFileds(fileds);
		List<Map<String, Object>> lst = getListObj(dp);
		pg.setVlst(lst);
		pg.setPageCont(lst.size());
		bs.setPager(pg);
		if(pg.getVlst()!=null&&pg.getVlst().size()==1){	
			pg.setObj(pg.getVlst().get(0));
		}
		return bs;
	}



	/**
	 * Same as getData(String) but binds args through setDb.
	 */
	public static BaseVo  getData(String SQL,String[] args){
		BaseVo bs = new BaseVo();
		DataPack dp = queryTableBySQL(SQL,args);
		Pager pg = dp.getPager();
		List<Map<String, Object>> lst = getListObj(dp);
		pg.setVlst(lst);
		pg.setPageCont(lst.size());
		bs.setPager(pg);
		if(pg.getVlst()!=null&&pg.getVlst().size()==1){
			pg.setObj(pg.getVlst().get(0));
		}
		return bs;
	}

	public static BaseVo  getData(String SQL,String[] args,String fileds){
		BaseVo bs = new BaseVo();
		DataPack dp = queryTableBySQL(SQL,args);
		Pager pg = dp.getPager();
		dp.setFileds(fileds);
		List<Map<String, Object>> lst = getListObj(dp);
		pg.setVlst(lst);
		pg.setPageCont(lst.size());
		bs.setPager(pg);
		if(pg.getVlst()!=null&&pg.getVlst().size()==1){
			pg.setObj(pg.getVlst().get(0));
		}
		return bs;
	}


	/**
	 * PAGEDATA
	 * */


	public static BaseVo  getPageData(String _SQL,String _page,String _pageSize){
		// Works in two steps: getPageSQLData counts the rows and builds the paged SQL on its own
		// connection, then queryTableBySQL runs that SQL on a fresh connection. The pager, which
		// carries the page, size, total and count, comes from the first pack.
		BaseVo bs = new BaseVo();
		DataPack _dp = getPageSQLData(_SQL,_page,_pageSize);
		_dp.closeConnect();
		DataPack dp = queryTableBySQL(_dp.getSQL());
		
		
		Pager pg = _dp.getPager();
		pg.setVlst(getListObj(dp));
		bs.setPager(pg);
		if(pg.getVlst()!=null&&pg.getVlst().size()==1){
			pg.setObj(pg.getVlst().get(0));
		}
		return bs;
	}

	public static BaseVo  getPageData(String SQL,String _page,String _pageSize,String fileds){
		BaseVo bs = new BaseVo();
		DataPack _dp = getPageSQLData(SQL,_page,_pageSize);
		_dp.closeConnect();
		DataPack dp = queryTableBySQL(_dp.getSQL());
		// The field override is applied to the pack that getListObj reads.
		dp.setFileds(fileds);
		Pager pg = _dp.getPager();
		pg.setVlst(getListObj(dp));
		bs.setPager(pg);
		if(pg.getVlst()!=null&&pg.getVlst().size()==1){
			pg.setObj(pg.getVlst().get(0));
		}
		return bs;
	}

	public static BaseVo  getPageData(String SQL,String[] args,String _page,String _pageSize){
		BaseVo bs = new BaseVo();
		DataPack _dp = getPageSQLData(SQL,args,_page,_pageSize);
		_dp.closeConnect();
		// args are bound twice, once for the count and once for the page. Neither the LIMIT suffix
		// nor the Oracle wrapper adds "?", so positions stay the same.
		DataPack dp = queryTableBySQL(_dp.getSQL(),args);
		Pager pg = _dp.getPager();
		pg.setVlst(getListObj(dp));
		bs.setPager(pg);
		if(pg.getVlst()!=null&&pg.getVlst().size()==1){
			pg.setObj(pg.getVlst().get(0));
		}
		return bs;
	}
	

/*****
 * 获取 数据库缓存
 * */	
	public static List<Map<String,Object>> getDbDataCache(String db,String orderby){
		// Keyed by table name. The first call loads every row in the given order, and later calls
		// return the same list whatever orderby they pass.
		if(!dbDataCachelst.containsKey(db)){
			String sql = "select * from "+db+" where 1=1 order by "+orderby;
			dbDataCachelst.put(db, getData(sql).getPager().getVlst());
		}
		return dbDataCachelst.get(db);
	}
	
	
	public static List<Map<String,Object>> getDbDataCacheBySQL(String db,String sql,boolean f){
		// Passing f as true re-runs sql and replaces the entry; the key db is any label and does
		// not depend on the SQL text.
		if(!dbDataCachelst.containsKey(db)||f){
			System.out.println("查询数据库..."+db+"...");
			dbDataCachelst.put(db, getData(sql).getPager().getVlst());
		}
		return dbDataCachelst.get(db);
	}


	private static int getFirst(int page,int pageSize){
		// Zero-based offset: page 3 with size 10 gives 20.
		return (page-1)*pageSize;
	}
	private static int getMax(int pageSize){
		return pageSize;
	}

	private static int getNowPage(String _page,String _pageSize,int counts){
		int page=1;
		int pageSize = getNowPageSize(_pageSize);
		// A blank page means 1; non-numeric text throws NumberFormatException.
		if(_page!=null&&!_page.equals("")){
			page = Integer.parseInt(_page);
		}
		int first=(page-1)*pageSize;
		// Steps back by only one page: with 25 rows and size 10, page 4 (offset 30) becomes 3, but
		// page 6 becomes 5 and still lies past the end.
		if(first>=counts&&page>1){
			page--;
		}
		return page;
	}

	private static int getNowPageSize(String _pageSize){
		// The page size defaults to 10 when blank.
		int pageSize = 10;
		if(!(_pageSize==null||_pageSize.equals(""))){
			pageSize = Integer.parseInt(_pageSize);
		}
		return pageSize;
	}

	private static int getTotalPage(int totalc,int pageSize){
		int totalpage=0;
		// Ceiling division: 25 rows at size 10 give 3 pages and 0 rows give 0; a size of 0 throws
		// ArithmeticException.
		if(totalc%pageSize==0){
			totalpage=totalc/pageSize;			
		}else{
			totalpage=totalc/pageSize+1;			
		}
		return totalpage;
	}


	private static Pager setPager(int page,int totalPage,int pageSize,int counts){
		Pager pager=new Pager();
		pager.setPage(page);
		pager.setPageSize(pageSize);
		pager.setPageCont(counts);
		pager.setTotalPage(totalPage);
		return pager;
	}


	/**
	 * Needs "order by" in the SQL, because its tail is read from index 1 of the split. The SQL is
	 * lower-cased before parsing, and the returned pack holds the open connection and result set.
	 */
	private static DataPack getPagerData(String hsql,String _page,String _pageSize){
		Connection connection = null; 
		DataPack dp = new DataPack();
		if(connection == null){
			connection=getDBConnect();
		}

		String flSQL_norder = hsql.toLowerCase().split("order by")[0].trim();

		String flSQL = hsql.toLowerCase().split("from")[1].trim();
		String orderby = flSQL.split("order by")[1].trim();

		int counts=0;

		// 获得总的记录数

		try {
			ResultSet qy_count = connection.createStatement().executeQuery("select count(*) totalNum from ("+flSQL+") ATotal");
			while(qy_count.next()){
				counts=qy_count.getInt("totalNum");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		ResultSet qy=null;

		int pageSize=getNowPageSize(_pageSize);
		int page=getNowPage(_page, _pageSize, counts);
		int first=getFirst(page, pageSize);
		int max=getMax(pageSize);

		int totalpage=getTotalPage(counts, pageSize);

		String fsql = hsql;
		try {
			if(dbType.equalsIgnoreCase("mysql")){
				fsql = hsql+" limit "+first+","+max;  

				qy=connection.createStatement().executeQuery(fsql);
			}else if(dbType.equalsIgnoreCase("oracle")){
				// Oracle row numbers are 1-based and inclusive: page 2 with size 10 selects RN 11
				// to 20.
				int st = pageSize*(page-1)+1;
				int et = pageSize*(page);

				String sql= "SELECT * FROM ( SELECT A.*, ROWNUM RN FROM (";
				sql += flSQL_norder+" ORDER BY "+orderby;

				sql +=") A )";
				sql +="WHERE RN BETWEEN ";

				sql +=st+" AND "+et;
				fsql = sql;
				qy=connection.createStatement().executeQuery(fsql);
			}							
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		Pager pg = setPager(page, totalpage, pageSize, counts);
		dp.setConn(connection);
		dp.setRes(qy);
		dp.setPager(pg);
		dp.setSQL(hsql);

		return dp;
	}	



	private static DataPack getPageSQLData(String hsql,String _page,String _pageSize){
		return getPageSQLData(hsql, null, _page, _pageSize);
	}

	/**
	 * Only builds the paged SQL and does not execute it. The count query wraps the full SQL as
	 * derived table ATotal, and the connection is closed in finally, so the returned pack's
	 * connection is already closed. If the count fails, counts stays 0, which yields page 1 with 0
	 * total pages.
	 */
	private static DataPack getPageSQLData(String hsql,String[] args,String _page,String _pageSize){
		Connection connection = getDBConnect(); 
		DataPack dp = new DataPack();

		String flSQL = hsql;
		int counts=0;

		// 获得总的记录数
		try {
			PreparedStatement ps_count = connection.prepareStatement("select count(*) totalNum from ("+flSQL+") ATotal");
			if(args!=null&&args.length>0){
				for(int i=0;i<args.length;i++){
					setDb(ps_count, args, i);
				}
			}
			ResultSet qy_count = ps_count.executeQuery();
			while(qy_count.next()){
				counts=qy_count.getInt("totalNum");
			}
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

		String fsql = hsql;
		if(dbType.equalsIgnoreCase("mysql")){
			// Page 3 with size 10 appends " limit 20,10".
			fsql = hsql+" limit "+first+","+max;  
		}else if(dbType.equalsIgnoreCase("oracle")){
			int st = pageSize*(page-1)+1;
			int et = pageSize*(page);
			fsql= oracle_page_1;			
			fsql+=flSQL;
			fsql+=oracle_page_2;							 
			// The placeholders in the wrapper are filled with st and et, for example 21 and 30 for
			// page 3.
			fsql=exeChantePageNo(fsql, st, et);
		}							

		Pager pg = setPager(page, totalpage, pageSize, counts);

		dp.setConn(connection);
		dp.setPager(pg);
		dp.setSQL(fsql);

		return dp;
	}	


	public static String exeGetPageSQL(String sql,int st,int et){
		sql= oracle_page_1+sql+oracle_page_2;
		// The placeholders contain no regex metacharacters, so replaceAll substitutes them
		// literally.
		sql= sql.replaceAll("#p_st#", st+"");
		sql= sql.replaceAll("#p_end#", et+"");	
		return sql;
	}

	private static String exeChantePageNo(String sql,int st,int et){
		sql= sql.replaceAll("#p_st#", st+"");
		sql= sql.replaceAll("#p_end#", et+"");		
		return sql;
	}

	public static boolean exeIsPageSQL(String sql){
		if(sql==null) return false;
		// The input is upper-cased and oracle_page_1 is already upper case, so a wrapper written
		// in lower case is detected too.
		sql = sql.toUpperCase();
		if(sql.contains(oracle_page_1)){
			return true;
		}
		return false;
	}



	public static String exeGetNotPageSQL(String sql){
		// Unlike exeIsPageSQL this is case-sensitive. It assumes the SQL starts with oracle_page_1
		// exactly, since it drops that many leading characters and keeps the text up to the
		// wrapper's tail.
		if(sql.indexOf(oracle_page_p)==-1) return sql;
		sql = sql.substring(oracle_page_1.length(), sql.indexOf(oracle_page_p));
		return sql;
	}


	public static void main(String[] args) {
		"aaaad ddd  ddd=? ddd aaa=?".indexOf("?", 1);
		// Prints "aaaad ddd  ddd=333 ddd aaa=?", since only the first "?" is replaced.
		System.out.println("aaaad ddd  ddd=? ddd aaa=?".replaceFirst("\\?", "333"));

	}


	public static String getDbProperties() {
		return dbProperties;
	}


	public static String getDbDriver() {
		return dbDriver;
	}


	/**
	 * Changing connection settings after initDB has no effect on the pool, because initDB returns
	 * early while ds and all four values are non-null.
	 */
	public static void setDbDriver(String dbDriver) {
		DB_Util_2.dbDriver = dbDriver;
	}


	public static String getDbURL() {
		return dbURL;
	}


	public static void setDbURL(String dbURL) {
		DB_Util_2.dbURL = dbURL;
	}


	public static String getDbUser() {
		return dbUser;
	}


	public static void setDbUser(String dbUser) {
		DB_Util_2.dbUser = dbUser;
	}


	public static String getDbPwd() {
		return dbPwd;
	}


	public static void setDbPwd(String dbPwd) {
		DB_Util_2.dbPwd = dbPwd;
	}


	public static String getDbType() {
		return dbType;
	}


	/**
	 * This also changes how setDb binds blobs and which paging syntax is produced, without
	 * rebuilding the pool.
	 */
	public static void setDbType(String dbType) {
		DB_Util_2.dbType = dbType;
	}


	public static void setDbProperties(String dbProperties) {
		DB_Util_2.dbProperties = dbProperties;
	}

}
