/*
 * Keeps one process-wide c3p0 connection pool and hands out its connections for SQL queries.
 * getDBConnect builds the pool on first use, or again when asked for a different database class,
 * by reflectively calling that class's static initDB and then its getters for driver, type, URL,
 * user and password. queryTable and queryTableBySQL take a connection, run a query and return
 * connection, statement and result set together in a DataPack that the caller must close. All
 * state is static, so every caller shares the same pool and settings.
 */
package com.db;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DB_Util_SYS {

	private static String dbDriver = null;
	private static String dbURL =null;
	private static String dbUser = null;
	private static String dbPwd = null;

	public static String dbType = "mysql";

	/** 注意：创建一个C3P0数据库连接池 */
	private static ComboPooledDataSource ds = null;

	/**
	 * Name of the database class the current pool was built from; getDBConnect compares against it
	 * to decide whether to rebuild.
	 */
	private static String uinfo = "";


	private static Object exeClassMethod(String className, String methodName) {
	
		// Accepts the text of Class.toString(): "class com.x.Conf" loses the word class and all
		// spaces, leaving "com.x.Conf".
		className=className.replaceAll("class", "").replaceAll(" ", "");
		Class dbu = null;
		try {
		
			dbu = Class.forName(className);

		} catch (ClassNotFoundException e1) {
			throw new IllegalArgumentException(e1);
		}
		Class[] type = {};
		try {
			
			Method method = dbu.getMethod(methodName, type);
			try {
				
				// Only public no-argument methods are looked up; for a static method the receiver
				// passed here is ignored. A reflection failure after the class is found is printed
				// and yields null.
				return method.invoke(dbu);
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} catch (IllegalAccessException e) {

				e.printStackTrace();
			} catch (InvocationTargetException e) {

				e.printStackTrace();
			}
		} catch (SecurityException e) {

			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;

	}

	public static void initDB(String dbname) {
		exeClassMethod(dbname, "initDB");
		dbDriver = exeClassMethod(dbname, "getDbDriver").toString();
		if(exeClassMethod(dbname, "getDbType").toString().toLowerCase().equals("mysql")){
			String url = exeClassMethod(dbname, "getDbURL").toString().split("\\?")[0];
			dbURL = url.substring(0, url.lastIndexOf("/") + 1) + "information_schema";
		}else if(exeClassMethod(dbname, "getDbType").toString().toLowerCase().equals("oracle")){
			
			dbURL = exeClassMethod(dbname, "getDbURL").toString();
		}
		
		dbType = exeClassMethod(dbname, "getDbType").toString();
		dbUser = exeClassMethod(dbname, "getDbUser").toString();
		dbPwd = exeClassMethod(dbname, "getDbPwd").toString();

		ds = new ComboPooledDataSource();
		if(dbType.trim().toLowerCase().equals("mysql")){
			
			// The query string stripped above is replaced by this fixed one, so MySQL connections
			// use UTF-8.
			dbURL +="?useUnicode=true&characterEncoding=utf8";
		}
		try {
			ds.setDriverClass(dbDriver);
			ds.setJdbcUrl(dbURL);
			ds.setUser(dbUser);
			ds.setPassword(dbPwd);

			// the settings below are optional -- c3p0 can work with defaults
			ds.setInitialPoolSize(20);
			ds.setMinPoolSize(10);
			ds.setMaxPoolSize(10);
			ds.setMaxIdleTime(7200);
			ds.setIdleConnectionTestPeriod(360);
			ds.setAcquireIncrement(5);
			ds.setAcquireRetryAttempts(50);
			ds.setAcquireRetryDelay(1000);
			ds.setBreakAfterAcquireFailure(true);
			ds.setCheckoutTimeout(20000);
			ds.setAutoCommitOnClose(false);
			ds.setForceIgnoreUnresolvedTransactions(false);
			ds.setMaxStatements(0);
			ds.setMaxStatementsPerConnection(0);
			ds.setTestConnectionOnCheckin(true);
			ds.setTestConnectionOnCheckout(false);
			ds.setUsesTraditionalReflectiveProxies(false);
			ds.setNumHelperThreads(5);
		} catch (Exception e1) {
			e1.printStackTrace();
			System.out.println("初始化连接池失败");
		}

		System.out.println(dbURL);
		System.out.println("初始化数据库连接完成......");
	}

	/**
	 * 获取项目工程的根目录
	 */
	public static String getAppPath() {
		String realPath = DB_Util_SYS.class.getClassLoader().getResource("")
				.getPath();
		// Cuts the classpath root at the first "/classes": "/srv/app/WEB-INF/classes/" gives
		// "/srv/app/WEB-INF", and %20 is turned back into a space.
		realPath = realPath.split("/classes")[0];
		realPath = realPath.replace("%20", " ");
		System.out.println(realPath);
		return realPath;
	}

	/**
	 * synchronized keeps two threads from rebuilding or closing the shared pool at once; a failed
	 * getConnection leaves the returned connection null.
	 */
	public static synchronized Connection getDBConnect(String dbf) {
		Connection conn = null;
		if (ds == null || !dbf.equals(uinfo)) {// 连接池按库只建一次，换库时关闭旧池
			if (ds != null) {
				ds.close();
			}
			initDB(dbf);
			uinfo = dbf;
		}
		try {
			conn = ds.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return conn;
	}

	public static void closeConnect(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
				conn = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static DataPack queryTable(String table, String[] conditions,
			String[] conditionsVal, String orderField, String orderby,
			String dbinf) {
		
		Connection conn = getDBConnect(dbinf);
		ResultSet res = null;
		PreparedStatement stat = null;
		// 构造SQL语句
		String HSQL = "select * from " + table + " where 1=1";
		// 判断是否有条件
		if (conditions != null && conditions.length > 0) {
			for (int i = 0; i < conditions.length; i++) {
				// One placeholder per condition: conditions {"id","name"} give "select * from T
				// where 1=1 and id=? and name=?"; conditionsVal must hold at least as many values,
				// bound by position below.
				HSQL += " and " + conditions[i] + "=?";
			}
		}

		// 判断是否有排序
		if (orderField != null && !"".equals(orderField)) {
			// The direction is trimmed and falls back to asc when empty or not asc/desc: "DESC "
			// becomes "DESC", "up" becomes asc.
			orderby = (orderby == null || "".equals(orderby)) ? "asc" : orderby.trim();
			if (!"asc".equalsIgnoreCase(orderby) && !"desc".equalsIgnoreCase(orderby)) {
				orderby = "asc";
			}
			HSQL += " order by " + orderField + " " + orderby;
		}

		try {

			stat = conn.prepareStatement(HSQL);
			if (conditions != null && conditions.length > 0) {
				for (int i = 0; i < conditions.length; i++) {
					stat.setString(i + 1, String.valueOf(conditionsVal[i]));
				}
			}

			// 获取数据库结果集
			res = stat.executeQuery();

		} catch (Exception e) {

			e.printStackTrace();
		}

		// The pack is returned even when the query failed, with res null; the open connection and
		// statement travel with it to be closed through DataPack.closeConnect.
		DataPack dp = new DataPack();
		dp.setSQL(HSQL);
		dp.setRes(res);
		dp.setStat(stat);
		
		dp.setConn(conn);
		return dp;
	}


	/**
	 * 根据SQL语句查询数据库
	 * 
	 * @param SQL语句
	 * @return SQL执行返回的结果集以及数据库连接
	 */
	public static DataPack queryTableBySQL(String SQL, String dbinf) {
		Connection conn = getDBConnect(dbinf);
		ResultSet res = null;
		Statement stat = null;

		try {
			// The statement created here is not stored in the pack, so getStat on the result
			// returns null; closing the connection through the pack is left to the caller.
			System.out.println(SQL);
			// 获取数据库结果集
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


	/*
	 * get/set
	 */
	public static String getDbDriver() {
		return dbDriver;
	}

	public static void setDbDriver(String dbDriver) {
		DB_Util_SYS.dbDriver = dbDriver;
	}

	public static String getDbURL() {
		return dbURL;
	}

	public static void setDbURL(String dbURL) {
		DB_Util_SYS.dbURL = dbURL;
	}

	public static String getDbUser() {
		return dbUser;
	}

	public static void setDbUser(String dbUser) {
		DB_Util_SYS.dbUser = dbUser;
	}

	public static String getDbPwd() {
		return dbPwd;
	}

	public static void setDbPwd(String dbPwd) {
		DB_Util_SYS.dbPwd = dbPwd;
	}

	public static String getDbType() {
		return dbType;
	}

	public static void setDbType(String dbType) {
		DB_Util_SYS.dbType = dbType;
	}

	public static ComboPooledDataSource getDs() {
		return ds;
	}

	public static void setDs(ComboPooledDataSource ds) {
		DB_Util_SYS.ds = ds;
	}

	public static String getUinfo() {
		return uinfo;
	}

	public static void setUinfo(String uinfo) {
		DB_Util_SYS.uinfo = uinfo;
	}

}
