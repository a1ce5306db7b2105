/*
 * Loads menu rows, query-column rows, edit-column rows and five SQL statements per menu from the
 * database into static caches, and does this once. It then runs list queries and updates whose SQL
 * is either looked up by key or passed in. init must run before any cache is read, which is why
 * the lookup and query methods call it first; it is synchronized and guarded by isInit. Statements
 * run through a method of a class named com.db.<dbuname>, which is found and invoked by
 * reflection. All state is static and shared by every instance and thread.
 */
package com.biz;

import com.db.DB_Util_PMP;
import com.dz.sys.BaseVo;
import com.dz.sys.Sys_menu;

import fz.tools.JTOOL;
import fz.tools.SysMessage;
import fz.tools.Time_util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpSession;

public class BaseBiz {
	
	/**
	 * init does not fill this map; it changes only through setMenulst.
	 */
	private static Map<String,Sys_menu> menulst=new HashMap<String, Sys_menu>();
	
	/**
	 * Keys are the menu Id plus a suffix. For example, Id 12 gives "12_addSQL", "12_editSQL",
	 * "12_listSQL", "12_querySQL" and "12_deleteSQL".
	 */
	private static Map<String,String> SQL_MAP=new HashMap<String, String>();
	
	/**
	 * Holds the sys_menu rows not marked deleted, ordered by Id; init fills it and getMenu scans
	 * it.
	 */
	private static BaseVo Sys_Menu_Lst=null;
	
	
	
	
	/**
	 * Holds the query-column rows ordered by menuid and then sortrank, so the lists that
	 * getMenuQueryCol builds keep that order.
	 */
	private static BaseVo Sys_Menu_Col_Lst=null;
	
	/**
	 * Holds the edit-column rows in the same order; getMenuEditCol reads them.
	 */
	private static BaseVo Sys_Menu_Edit_Col_Lst=null;
	
	
	/**
	 * Set only after all three loads and the SQL_MAP build finish, so an exception part way
	 * through leaves it false and the next call retries. setInit(false) forces a reload that
	 * overwrites SQL_MAP entries but does not remove old keys.
	 */
	private static boolean isInit=false;
	
	/**
	 * Separates whole parameters in DB_Update's argsStr. String.split treats it as a regular
	 * expression, so adding regex metacharacters here would change how the text is split.
	 */
	public static  String Params_SEP="###";
	/**
	 * Separates the values of a single parameter that expands an in (?) clause in DB_Update.
	 */
	public static  String Multi_SEP =",#,";
	
	
	/**
	 * Creating an instance loads the caches unless an earlier call has already done so.
	 */
	public BaseBiz() {
		init();
		
	}
	
	
	/**
	 * Always returns null, whatever key and value are passed.
	 */
	public static BaseVo getData(String key,String value){
		
		return null;
	}
	
	
	
	/**
	 * Synchronized so that concurrent first callers load only once; the properties file is set
	 * before any getData call uses it.
	 */
	public static synchronized void init(){
		if(!isInit){
			DB_Util_PMP.setDbProperties("db_pmp.properties");
			

			BaseVo bs=DB_Util_PMP.getData("select * from sys_menu where deleted!='是' order by Id");
			Sys_Menu_Lst=bs;
			Sys_Menu_Col_Lst=DB_Util_PMP.getData("select * from sys_query_col where deleted!='是' order by menuid asc,sortrank asc");
			Sys_Menu_Edit_Col_Lst=DB_Util_PMP.getData("select * from sys_col where deleted!='是' order by menuid asc,sortrank asc");
		
			
			
			

			
			// Walks getPageCont() rows of the menu result and stores five statements for each
			// menu.
			for (int index = 0; index < bs.getPager().getPageCont() ; index++) {

				String menuid=JTOOL.NullToString(bs.getPager().getVlst().get(index).get("Id"));
			
				String addSQL=JTOOL.NullToString(bs.getPager().getVlst().get(index).get("add_sql"));
				String editSQL=JTOOL.NullToString(bs.getPager().getVlst().get(index).get("edit_sql"));
				String listSQL=JTOOL.NullToString(bs.getPager().getVlst().get(index).get("list_sql"));
				String querySQL=JTOOL.NullToString(bs.getPager().getVlst().get(index).get("query_sql"));
				String deleteSQL=JTOOL.NullToString(bs.getPager().getVlst().get(index).get("delete_sql"));
				
				
				
				SQL_MAP.put(menuid+"_addSQL", addSQL);
				SQL_MAP.put(menuid+"_editSQL", editSQL);
				SQL_MAP.put(menuid+"_listSQL", listSQL);
				SQL_MAP.put(menuid+"_querySQL", querySQL);
				SQL_MAP.put(menuid+"_deleteSQL", deleteSQL);
				
			}
			
			
			
			
			isInit=true;
		}
	}
	
	
	
	
	
	/**
	 * Scans the menu rows in order, comparing each Id as a string with mid; returns the first
	 * matching row map, or null when none matches.
	 */
	public static Map<String, Object> getMenu(String mid){
		init();
		for (int i = 0; i < Sys_Menu_Lst.getPager().getPageCont(); i++) {
		
			String menuid=Sys_Menu_Lst.getPager().getVlst().get(i).get("Id").toString();
			if(menuid.equals(mid)){
				return Sys_Menu_Lst.getPager().getVlst().get(i);
			}
			
		}
		
		
		return null;
	}
	
	
	
	/**
	 * Collects every query-column row whose menuid equals mid, in the order init loaded them; an
	 * unknown mid gives an empty list.
	 */
	public static List<Map<String, Object>> getMenuQueryCol(String mid){
		init();
		List<Map<String, Object>> lst=new ArrayList<Map<String, Object>>();
		for (int i = 0; i < Sys_Menu_Col_Lst.getPager().getPageCont(); i++) {
		
			String menuid=Sys_Menu_Col_Lst.getPager().getVlst().get(i).get("menuid").toString();
			if(menuid.equals(mid)){
				lst.add(Sys_Menu_Col_Lst.getPager().getVlst().get(i));
			}
			
		}
		
		
		return lst;
	}
	
	
	
	
	
	/**
	 * Filters the rows the same way as getMenuQueryCol, but each select-type column also gets an
	 * slst option list built from its coltype_ext.
	 */
	public static List<Map<String, Object>> getMenuEditCol(String mid){
		init();
		List<Map<String, Object>> lst=new ArrayList<Map<String, Object>>();
		for (int i = 0; i < Sys_Menu_Edit_Col_Lst.getPager().getPageCont(); i++) {
		
			String menuid=Sys_Menu_Edit_Col_Lst.getPager().getVlst().get(i).get("menuid").toString();
			if(menuid.equals(mid)){
				
				Map<String, Object> m=Sys_Menu_Edit_Col_Lst.getPager().getVlst().get(i);
				
				// coltype_ext has the form keys#labels. For example, "1,2#Yes,No" gives slst
				// [{1=Yes},{2=No}]. The label part needs at least as many comma items as the key
				// part, and the text must contain a #, or the array index throws.
				if(m.get("coltype").equals("select")){
					String sl=m.get("coltype_ext").toString();
					String[] sl_str=sl.split("#");
					int mlen=sl_str[0].split(",").length;
					List<Map<String,String>> slst=new ArrayList<Map<String, String>>();
					for (int j = 0; j <mlen; j++) {
						Map<String,String> mv=new HashMap<String, String>();
						
						
						mv.put(sl_str[0].split(",")[j], sl_str[1].split(",")[j]);
						
						slst.add(mv);
					}
					
					// The list is stored in the row map itself, so each call rebuilds and replaces
					// it.
					m.put("slst", slst);
					
					
					
				}
				
				
				
				lst.add(m);
			}
			
		}
		
		
		return lst;
	}
	
	
	
	
	
	/**
	 * Returns null for a key that init did not build; the key is printed on every call.
	 */
	public static String getSQL(String mkey){
		init();
		 
		System.out.println("SQL语句:"+mkey);
		
		return SQL_MAP.get(mkey);
	}
	public static Map<String, String> getSQL_MAP() {
		return SQL_MAP;
	}
	public static void setSQL_MAP(Map<String, String> sql_map) {
		SQL_MAP = sql_map;
	}
	
	public static boolean isInit() {
		return isInit;
	}
	public static void setInit(boolean isInit) {
		BaseBiz.isInit = isInit;
	}
	public static Map<String, Sys_menu> getMenulst() {
		return menulst;
	}
	public static void setMenulst(Map<String, Sys_menu> menulst) {
		BaseBiz.menulst = menulst;
	}
	public static BaseVo getSys_Menu_Lst() {
		return Sys_Menu_Lst;
	}
	public static void setSys_Menu_Lst(BaseVo sys_Menu_Lst) {
		Sys_Menu_Lst = sys_Menu_Lst;
	}
	
	/**
	 * Builds the child Id as the parent Id followed by the child's ordinal. Parent "0401" with 3
	 * existing children gives "040104". A pid of "0" contributes nothing, so its first child is
	 * "01".
	 */
	public static SysMessage addArcType(String pid,String name,String cont,String sortrank,String pypath){
		int pn= getSelfArcNum(pid);
		String myid="";
		if(pid.equals("0")){
			myid="";
		}else{
			myid=pid;
		}
		
		
		
		
		// Ordinals 1 to 9 are padded to two digits. From the tenth child on, pn+1 is appended as
		// is: 9 existing children give "10" and 99 give "100".
		if(pn<9){
			myid+="0"+(pn+1);
			
		}else{
			myid+=(pn+1);
			
		}
		
		// The row is saved with deleted "否" and parentid pid, so later counts under the same pid
		// include it.
		return  DB_Util_PMP.dBPSupdate("insert into arc_type (Id,tname,parentid,sortrank,deleted,pypath,tcont) values (?,?,?,?,?,?,?)", new String[]{myid,name,pid,sortrank,"否",pypath,cont},null);
		
	}
	
	
	
	
	
	/**
	 * Counts the existing rows under pid by reading the alias c and parsing it as an int.
	 */
	private static int getSelfArcNum(String pid){
	// 转义单引号，防止拼接的语句被篡改
	return 	Integer.parseInt(DB_Util_PMP.getData("select count(*) c from arc_type t where parentid='"+String.valueOf(pid).replace("'", "''")+"'").getSingleData().get("c").toString());
	}
	
	
	
	/**
	 * 根据传递的数据查询数据
	 * @param qid 查询id 如果去H表 直接写语句 null
	 * @param hsql
	 * @param args
	 * @param _page
	 * @param _pageSize
	 * @param dbu
	 * @return
	 */
	public static BaseVo H_queryLIST(String qid,String hsql,String[] args,String _page,String _pageSize,Class dbu) {
		
		init();
		// A non-empty qid takes priority and replaces hsql with the stored statement. An unknown
		// qid yields null, which is still passed on.
		if(qid!=null&&!qid.equals("")){
			hsql=getSQL(qid);
		}else if(hsql==null || hsql.equals("")){
			System.out.println("hsql 语句为空");
			return null;
		}
		
		
		
		 // dbu must have a public getPageData(String, String[], String, String). The Class object
		 // is passed as the receiver, so invoke succeeds only if that method is static.
		 Class[] type = new Class[]{
	                String.class, // 参数的类型
	                String[].class,// 参数的类型
	                String.class,
	                String.class
	        };
	        
	        
        Method method;
		try {
			method = dbu.getMethod("getPageData", type);
			try {
				return (BaseVo)method.invoke(dbu,hsql,args,_page,_pageSize);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				// Errors thrown inside getPageData surface as a RuntimeException carrying the
				// original cause. Lookup and access errors are printed and give null instead.
				throw new RuntimeException(e.getCause());
			}
	          
	          
	        
	        
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
		
			
				
	}
	
	/**
	 * 根据传递的数据查询数据
	 * @param qid 查询id 如果去H表 直接写语句 null
	 * @param hsql
	 * @param argsStr
	 * @param _page
	 * @param _pageSize
	 * @param dbu
	 * @return
	 */
	public static BaseVo H_queryLIST(String qid,String hsql,String argsStr,String _page,String _pageSize,Class dbu) {
		
		init();
		// Works like the array overload, except that the parameters come from argsStr.
		if(qid!=null&&!qid.equals("")){
			hsql=getSQL(qid);
		}else if(hsql==null || hsql.equals("")){
			System.out.println("hsql 语句为空");
			return null;
		}
		
		
		
		// Commas split the text with no escaping, so no parameter value can contain a comma, and
		// argsStr must not be null here.
		String[] args=argsStr.split(",");
		
		
		 Class[] type = new Class[]{
	                String.class, // 参数的类型
	                String[].class,// 参数的类型
	                String.class,
	                String.class
	        };
	        
	        
        Method method;
		try {
			method = dbu.getMethod("getPageData", type);
			try {
				return (BaseVo)method.invoke(dbu,hsql,args,_page,_pageSize);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
	          
	          
	        
	        
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
	}
		
	
	
	
	/**
	 * 根据传递的参数 查询系统数据
	 * @param qid 查询语句的id 如果去H表 直接写语句 null
	 * @param hsql 
	 * @param argsStr
	 * @param _page
	 * @param _pageSize
	 * @param dbuname
	 * @param session
	 * @return
	 */
	public static BaseVo queryLIST(String qid,String hsql,String argsStr,String _page,String _pageSize,String dbuname,HttpSession session) {
		
		init();
				
		if(qid!=null &&  !qid.equals("")){
			hsql=getSQL(qid);
		}else if(hsql==null || hsql.equals("")){
			System.out.println("hsql 语句为空");
			return null;
		}
		Class dbu = null;
		
		System.out.println("执行DB:"+dbuname);
		
		
		
		
		
		// Session substitution runs only when the statement contains #, so session may be null for
		// statements without it.
		if(hsql.contains("#")){
			
	
			
			
			int knum=JTOOL.getChInStrNum(hsql, "#");
			
			// 把 #名称# 替换为会话中的同名属性值
			for (int i = 0; i < knum/2; i++) {
				// Each pass takes the first remaining pair. For "where uid='#userid#'" it reads
				// sname userid and replaces "#userid#" with that attribute's text;
				// quoteReplacement keeps any $ or \ in the value literal.
				int f=hsql.indexOf("#");
				int e=hsql.indexOf("#",f+1);
				String sname=hsql.substring(f+1, e);
				String sv=JTOOL.NullToString(session.getAttribute(sname));
				hsql=hsql.replaceFirst("#"+sname+"#" ,Matcher.quoteReplacement(sv));
				
			}
			
			
			
			System.out.println("最终执行语句:"+hsql);
			
		}else{
			System.out.println("执行语句:"+hsql);
		}
		
		
		
		System.out.println("执行参数:"+argsStr);
		
		
		try {
			// dbuname names a class in package com.db; an unknown name prints the error and
			// returns null.
			dbu = Class.forName("com.db."+dbuname);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		
		String[] args = new String[0];
		
		
		// A null or empty argsStr gives zero parameters, text containing a comma is split into
		// several, and anything else becomes a single parameter.
		if(argsStr==null||argsStr.equals("")){
			
		}else{
			
			if(argsStr.contains(",")){
				args=argsStr.split(",");
			}else if(!args.equals("")){
				args=new String[]{argsStr};
			}
			
		}
		
		
		
		
		
		
		 Class[] type = new Class[]{
	                String.class, // 参数的类型
	                String[].class,// 参数的类型
	                String.class,
	                String.class
	        };
	        
	        
     Method method;
		try {
			method = dbu.getMethod("getPageData", type);
			try {
				return (BaseVo)method.invoke(dbu,hsql,args,_page,_pageSize);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
	          
	          
	        
	        
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
		
		
		
		
	}	
	
	
	
	/**
	 * 修改数据方法
	 * @return
	 */
	public static  SysMessage DB_Update(String qid,String hsql,String argsStr,String dbuname){
		init();
		if(qid!=null&&!qid.equals("")){
			hsql=getSQL(qid);
		}else if(hsql==null || hsql.equals("")){
			System.out.println("hsql 语句为空");
			return null;
		}
		
		
		
		// Every $#ser and $#time in the statement is replaced with Time_util's serial and current
		// time before any parameters are bound.
		hsql=hsql.replaceAll("\\$#ser", Time_util.getSerial());
		
		
		
		hsql=hsql.replaceAll("\\$#time", Time_util.getNowTime());
		
		
		
		Class dbu = null;
		
		try {
			dbu = Class.forName("com.db."+dbuname);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		
		Object[] args = new Object[0];
		
		
		if(argsStr==null||argsStr.equals("")){
			
		}else{
			
			// Parameters are split on "###"; a string without it becomes one parameter.
			if(argsStr.contains(Params_SEP)){
				args=argsStr.split(Params_SEP);
			}else if(!args.equals("")){
				args=new Object[]{argsStr};
			}
			
		}
		
		
		
		
		List<Object> flst=new ArrayList<Object>();
		
		// 多值参数展开为 in (?,?,...) 占位符，所有参数按顺序绑定
		for (int i = 0; i < args.length; i++) {
			
			// Example: argsStr "a,#,b,#,c###5" splits into "a,#,b,#,c" and "5". The first becomes
			// "in (?,?,?)" with a, b and c bound, giving finalArgs [a, b, c, 5].
			if(args[i].toString().contains(Multi_SEP) ){
				String[] inValues=args[i].toString().split(Multi_SEP);
				
				String instr="";
				
					for (int j = 0; j < inValues.length; j++) {
						if(j<inValues.length-1){
							instr+="?,";
						}else{
							instr+="?";
						}
						flst.add(inValues[j]);
					}
				
				
				// Only the first literal "in (?)" is rewritten for each multi-value parameter, so
				// the statement must use exactly that form, lower case and unspaced, in the same
				// order as the parameters.
				hsql=hsql.replaceFirst("in \\(\\?\\)" , "in ("+instr+")");
					
				
				
			}else{
				flst.add(args[i]);
			}
			
		}
		Object[] finalArgs=new Object[flst.size()];
		
		
		for (int i = 0; i < flst.size(); i++) {
			finalArgs[i]=flst.get(i);
		}
		
		
		
		System.out.println("执行DB:"+dbuname);
		
		System.out.println("执行语句:"+hsql);
		
		System.out.println("执行参数:"+argsStr);
		
		

		 // dBPSupdate(String, Object[], List) is invoked with null as the List. Unlike the query
		 // methods, an exception thrown inside it is printed and gives a null result.
		 Class[] type = new Class[]{
	                String.class, // 参数的类型
	                Object[].class,// 参数的类型
	                List.class
	        };
	        
	        
       Method method;
		try {
			method = dbu.getMethod("dBPSupdate", type);
			try {
				return (SysMessage)method.invoke(dbu,hsql,finalArgs,null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return null;
			}
	          
	          
	        
	        
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
		
		
		
		
		
		

	}
	
	
	
	
	
	
	/**
	 * Returns the session attribute's text, or an empty string when the attribute is absent.
	 */
	public String getSession(String sn,HttpSession session){
		
		Object obj=session.getAttribute(sn);
		
		if(obj!=null){
			return obj.toString();
		}else{
			return "";
		}
	}
	
	
	
	
	
	
	
	/**
	 * Inserts a sample category under parent 0401 and prints the result, writing to the database.
	 */
	public static void main(String[] args) {
		
		

		addArcType("0401","aa","ssdddd","1","22").printResult();
		
	}

}
