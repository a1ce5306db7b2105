/*
 * Builds report definitions and report results from configuration tables through DB_Util.
 * getChartData reads a report's main row, its query-parameter columns and its result columns. It
 * adds lookup details to each parameter through getSelType, then turns the result columns into
 * one- or two-row headers. getChartResData and get_res fill the stored report SQL's empty "()"
 * placeholders with conditions that getFinalQuerySQL builds from comma-separated field names and
 * values, using zzSQL and replaceSQL, and then fetch the rows. getSelList and getSelList_tree read
 * id, label and PARENTID rows from a lookup table for select boxes.
 */
package com.biz;

import com.db.DB_Util;
import com.dz.sys.BaseVo;
import com.dz.sys.Chart;
import com.dz.sys.Chart_column;

import fz.tools.JSON_TOOL;
import fz.tools.JTOOL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class FChart {
  public FChart(){
    // The call is static, so it points DB_Util as a whole at db.properties before any instance
    // method queries.
    DB_Util.setDbProperties("db.properties");
  };
  
  /**
   * 获取查询报表主数据
   * @param _chartno
   * @return
   */
  public Chart getChartData(String _chartno){
    // All three queries use the same report id: the main row holds the raw SQL in rsql, RP_SRCHC
    // holds the query parameters and RP_SRCHD holds the result columns in display order.
    BaseVo rp_main=DB_Util.getData("SELECT SEARCHID sid,SEARCH search,SEARCHST st,TABNAME tname,DIRECT direct,RP_SEARCH.SQL rsql FROM RP_SEARCH WHERE SEARCHID=?", new String[]{_chartno});
    BaseVo rp_query=DB_Util.getData("SELECT REMARKS remarks,COLNAME colname,TABNAME tabname,COLTYPE coltype FROM RP_SRCHC WHERE SEARCHID=?", new String[]{_chartno});
    BaseVo rp_res=DB_Util.getData("SELECT WIDTH width,REMARKS remarks,COLNAME colname,DISPORDER disporder,FRACTION xsd,SUMMK summk FROM RP_SRCHD WHERE SEARCHID=? order by disporder asc", new String[]{_chartno});    
    List<Map<String, Object>> mlst = rp_query.getPager().getVlst();
    for (Map<String, Object> _m : mlst) {
      // Each parameter row gains ftable, fcol, checklist and istree, which costs one or more extra
      // queries per parameter.
      _m.putAll(getSelType((String)_m.get("tabname"), (String)_m.get("colname")));
    }
    rp_query.getPager().setVlst(mlst);
    Chart chart=new Chart();
    chart.setRp_main(rp_main);
    chart.setRp_query(rp_query);
    chart.setRp_res(rp_res);
    // The header is built from the same rp_res rows, so fromatTableHeader's edits to their remarks
    // and span show up in rp_res too.
    chart.setCol(fromatTableHeader(rp_res));//列信息
    chart.setQuery_col_str(rp_query.getListArray("colname"));//配置参数字段名
    chart.setRes_col_str(rp_res.getListArray("colname"));//配置结果字段名
    return chart;
  }
  
  /**
   * 获取查询结果数据
   * @param _chartno
   * @param params
   * @param pvs
   * @param res_str
   * @return Chart
   */
  public Chart get_res(String _chartno,String params,String pvs,String res_str){
    BaseVo rp_main=DB_Util.getData("SELECT SEARCHID sid,SEARCH search,SEARCHST st,TABNAME tname,DIRECT direct,RP_SEARCH.SQL rsql FROM RP_SEARCH WHERE SEARCHID=?", new String[]{_chartno});
    String sql=getFinalQuerySQL((String)rp_main.getSingleData().get("rsql"),params,pvs);
    // Requests page "1" with page size "200", so a query returns at most that first page.
    BaseVo rp_data=DB_Util.getPageData(sql, "1", "200", res_str);
    BaseVo rp_res=DB_Util.getData("SELECT WIDTH width,REMARKS remarks,COLNAME colname,DISPORDER disporder,FRACTION xsd,SUMMK summk FROM RP_SRCHD WHERE SEARCHID=? order by disporder asc", new String[]{_chartno});
    Chart c=new Chart();
    c.setRp_data(rp_data);
    c.setRp_res(rp_res);
    return c;
  }
  /**
   * 替换SQL中的查询条件，最终生成查询SQL
   * @param sql
   * @param params
   * @param pvs
   * @return 最终查询sql
   */
  public String getFinalQuerySQL(String sql,String params,String pvs){
    // params and pvs are parallel lists, so value i belongs to field i. For params "NAME,DT" and
    // pvs "ab;cd,a^b", the result is "((NAME like '%ab%') or (NAME like '%cd%') ) and (DT between
    // to_date('a','yyyy-MM-dd') and to_date('b','yyyy-MM-dd')) ".
    String[] qarr=params.split(",");
    String[] varr=pvs.split(",");
    String q_sql_v="";
    for (int i=0;i<qarr.length;i++) {
      if(qarr[i]==null||qarr[i].equals("")) continue;
      //字段名直接拼入SQL，只允许字母、数字、下划线和点
      if(!qarr[i].matches("[\\w.]+")) throw new IllegalArgumentException("查询字段名不合法:"+qarr[i]);
      String v="";
      // A field with no matching value gets "", which zzSQL turns into like '%%'.
      if(i<varr.length) v=varr[i];
      q_sql_v+=zzSQL(i,qarr.length,qarr[i],v);
    }
    // With no usable field, for example when params is "", the placeholder becomes "(1=1)", so the
    // SQL stays valid and unfiltered.
    if(q_sql_v.equals("")) q_sql_v="1=1";
    sql=replaceSQL(sql,q_sql_v);
    return sql;
  }
  /**
   * 将SQL中的空括号条件替换为查询条件
   * @param sql
   * @param q_sql_v
   * @return 替换后的SQL
   */
  private String replaceSQL(String sql,String q_sql_v){
    q_sql_v=Matcher.quoteReplacement(q_sql_v);//条件按原文代入，其中的$和\不作组引用
    // Only all-lower or all-upper keywords match, with one or two spaces before "(" and at most
    // one space inside. Every matching placeholder gets the same condition.
    sql=sql.replaceAll("where \\(\\)", "where ("+q_sql_v+")").//替换where()组合型SQL
        replaceAll("where  \\(\\)", "where ("+q_sql_v+")").
        replaceAll("where \\( \\)", "where ("+q_sql_v+")").
        replaceAll("where  \\( \\)", "where ("+q_sql_v+")");
        sql=sql.replaceAll("and \\(\\)", "and ("+q_sql_v+")").//替换and()组合型SQL
        replaceAll("and  \\(\\)", "and ("+q_sql_v+")").
        replaceAll("and  \\( \\)", "and ("+q_sql_v+")").
        replaceAll("and \\( \\)", "and ("+q_sql_v+")");
        sql=sql.replaceAll("or \\(\\)", "or ("+q_sql_v+")").//替换or()组合型SQL
        replaceAll("or  \\(\\)", "or ("+q_sql_v+")").
        replaceAll("or  \\( \\)", "or ("+q_sql_v+")").
        replaceAll("or \\( \\)", "or ("+q_sql_v+")");
        sql=sql.replaceAll("WHERE \\(\\)", "WHERE ("+q_sql_v+")").//替换WHERE()组合型SQL
        replaceAll("WHERE  \\(\\)", "WHERE ("+q_sql_v+")").
        replaceAll("WHERE \\( \\)", "WHERE ("+q_sql_v+")").
        replaceAll("WHERE  \\( \\)", "WHERE ("+q_sql_v+")");
        sql=sql.replaceAll("AND \\(\\)", "AND ("+q_sql_v+")").//替换AND()组合型SQL
        replaceAll("AND  \\(\\)", "AND ("+q_sql_v+")").
        replaceAll("AND  \\( \\)", "AND ("+q_sql_v+")").
        replaceAll("AND \\( \\)", "AND ("+q_sql_v+")");
        sql=sql.replaceAll("OR \\(\\)", "OR ("+q_sql_v+")").//替换OR()组合型SQL
        replaceAll("OR  \\(\\)", "OR ("+q_sql_v+")").
        replaceAll("OR  \\( \\)", "OR ("+q_sql_v+")").
        replaceAll("OR \\( \\)", "OR ("+q_sql_v+")");
    return sql;
  }
  /**
   * 由字段k和值v生成单个查询条件：多值(;分隔)为or组合的like，日期区间(^分隔)为between，其余为like
   */
  private String zzSQL(int i,int m,String k,String v){
    String q_sql_v="";
    //转义值中的单引号
    if(v!=null) v=v.replace("'", "''");
	// The multi-value branch needs at least two ';'-separated parts. "a;" splits into ["a"], so it
	// goes to the else branch, where the ';' is dropped.
	if(v!=null&&!v.equals("")&&v.split(";").length>1){
	  String va="(";
	  for (int j=0;j<v.split(";").length;j++) {
	    if(v.split(";")!=null&&!v.split(";").equals("")){
	      if(j<v.split(";").length-1)
	        va+="("+k+" like '%"+v.split(";")[j]+"%') or ";
	      else
	        va+="("+k+" like '%"+v.split(";")[j]+"%') ";
	    }
	  }
	  // i and m come from the caller's loop, so every condition except the one at the last
	  // position gets a trailing " and " to join the next one.
	  if(i<m-1){
	    q_sql_v+=va+") and ";
	  }else{
	    q_sql_v+=va+") ";
	  }
	}else{
      v=v.replaceAll(";", "");
      // Only the first two '^' parts are used, and both must be in yyyy-MM-dd form for to_date.
      if(v.split("\\^").length>1){
        String[] vt=v.split("\\^");
        if(i<m-1){
          q_sql_v+="("+k+" between to_date('"+vt[0]+"','yyyy-MM-dd') and to_date('"+vt[1]+"','yyyy-MM-dd')) and ";
        }else{
          q_sql_v+="("+k+" between to_date('"+vt[0]+"','yyyy-MM-dd') and to_date('"+vt[1]+"','yyyy-MM-dd')) ";
        }
      }else{
        if(i<m-1){
	      q_sql_v+=k+" like '%"+v+"%' and ";
        }else{
	      q_sql_v+=k+" like '%"+v+"%'";
        }
      }
	}
    return q_sql_v;
  }
  
  /**
   * 根据_chartno,params,pvs,res获取查询结果集
   * @param _chartno
   * @param params
   * @param pvs
   * @param res
   * @return json_str
   */
  public String getChartResData(String _chartno,String params,String pvs,String res){
    Chart r=get_res(_chartno, params, pvs, res);
    // Only the columns named in the comma-separated res go into the JSON rows.
    return JSON_TOOL.getJsObject_List(r.getRp_data().getPager().getVlst(),JTOOL.formatStrTOList(res));
  }

  /**
   * 表头格式化
   * @param bs
   * @return
   */
  public Chart_column fromatTableHeader(BaseVo bs){
    List<Map<String, Object>> mlst = bs.getPager().getVlst();
    Chart_column COL=new Chart_column();
    Map<String, Object> top_m = new LinkedHashMap<String, Object>();
    List<Object> top_t = new ArrayList<Object>();
    List<Object> top_all = new ArrayList<Object>();
    for (int i=0;i<mlst.size();i++) {
      Map<String, Object> m = mlst.get(i);
      Map<String, Object> _m;
      String remarks=((String)m.get("remarks"));
      // A remarks value without '|' is a single header that spans both rows, marked by span -1. A
      // repeated plain remarks value replaces the earlier entry in top_m, while top_all keeps
      // both.
      if(remarks.split("\\|").length==1){
        m.put("span", -1);
        top_m.put(remarks,m);
        top_all.add(m);
      }else{
        // "Group|Sub" columns share one top cell. For "Sales|Q1" with width "80" and "Sales|Q2"
        // with width "60", Sales ends with span 2 and width 140, and the rows show Q1 and Q2.
        if(!top_m.containsKey(remarks.split("\\|")[0])){
          _m = new HashMap<String, Object>();
          _m.put("remarks", remarks.split("\\|")[0]);
          _m.put("width", Integer.parseInt((String)m.get("width")));
          _m.put("span", 1);
          top_m.put(remarks.split("\\|")[0], _m);
        }else{
          _m=(Map<String, Object>)top_m.get(remarks.split("\\|")[0]);
          int span=(Integer)_m.get("span");
          int wh=(Integer)_m.get("width");
          int nh=Integer.parseInt((String)m.get("width"));
          _m.put("span", span+1);
          _m.put("width", wh+nh);
          top_m.put(remarks.split("\\|")[0], _m);
        }
        // Only the text between the first and second '|' becomes the second-row label.
        m.put("remarks",remarks.split("\\|")[1]);
        top_t.add(m);
        top_all.add(m);        
        COL.setMuiltColumn(1);//多行列头
      }
    }
    COL.setColumnTwo(top_t);
    // top_m is a LinkedHashMap, so the top-row cells keep the order in which they first appear,
    // which follows disporder.
    COL.setColumnOne(JTOOL.mapTOlist(top_m, "vlaue"));
    COL.setColumnAll(top_all);
    
    return COL;
  }
  
  /**
   * Select列表框
   * @param table
   * @param tid
   * @param col
   * @param page
   * @return
   */
  public String getSelList(String table,String tid,String col,String page){
    // The col argument is replaced: the label column is tid with every "id" and "ID" removed, so
    // "DEPTID" becomes "DEPT".
    col=tid.replaceAll("id","").replaceAll("ID","");
    String t_sql="SELECT "+tid+" id,"+col+" col,PARENTID parentid FROM "+table+" ORDER BY "+tid+" ASC";
    BaseVo bs=null;
    // With no page given, all rows are returned; otherwise the rows come in pages of 10, along
    // with the total count.
    if(page==null||page.equals("")){
      bs=DB_Util.getData(t_sql);
    }else{
      bs=DB_Util.getPageData(t_sql, page, "10");
    }
    List<String> lst = new ArrayList<String>();
    lst.add("id");
    lst.add("col");
    lst.add("parentid");
    return JSON_TOOL.getJsObject_PageList(bs.getPager().getVlst(), bs.getPager().getPageCont(), lst);
  }
  
  /**
   * 为查询框获取生成Select树
   * @param table
   * @param tid
   * @param col
   * @return
   */
  public BaseVo getSelList_tree(String table,String tid,String col){
    // The same label rule as getSelList applies, but all rows are always returned for building the
    // tree.
    col=tid.replaceAll("id","").replaceAll("ID","");
    String t_sql="select "+tid+" id,"+col+" col,PARENTID parentid from "+table+" order by "+tid+" asc";
    return DB_Util.getData(t_sql);
  }
  
  /**
   * 获取所需Select是否为树型结构
   * @param table
   * @param col
   * @return
   */
  private Map<String, Object> getSelType(String table,String col){
    String sql="select ftable,fcol,checklist from sy_columns where tabname=? and colname=?";
    BaseVo bs=DB_Util.getData(sql, new String[]{table,col});
    Map<String, Object> m=new HashMap<String, Object>();
    String _table=(String)bs.getSingleData().get("ftable");
    String _col=(String)bs.getSingleData().get("fcol");
    if(_table==null) _table="";
    if(_col==null) _col="";
    m.put("ftable", _table.toLowerCase());
    m.put("fcol", _col.toLowerCase());//表字段都为小写
    m.put("checklist", bs.getSingleData().get("checklist"));
    m.put("istree", false);
    // A column with no foreign table stays a plain field with istree false.
    if(bs.getSingleData().get("ftable")==null||bs.getSingleData().get("ftable").equals("")) return m;
    // Checks Oracle's User_Tab_Cols for a PARENTID column. The name is matched as stored in
    // sy_columns, not in the lowercased form put into the map.
    String p_sql="select column_name from User_Tab_Cols t where t.TABLE_NAME='"+_table.replace("'", "''")+"' and COLUMN_NAME='PARENTID'";
    BaseVo bs_p = DB_Util.getData(p_sql);
    if(bs_p.getPager().getPageCont()>0){
      String t_sql="select "+_col+" from "+_table+" where PARENTID is not null";
      BaseVo bs_t = DB_Util.getData(t_sql);
      // A table counts as a tree only if at least one row has a non-null PARENTID.
      if(bs_t.getPager().getPageCont()>0){
        m.put("istree", true);
      }
    }
    return m;
  }
  
  public static void main(String[] args) {
    FChart fc=new FChart();
    String _cno="1017";
    // Runs report "1017" with no filters, using its own configured result columns, and prints the
    // JSON.
    String c=fc.getChartResData(_cno,"","",fc.getChartData(_cno).getRp_res().getListArray("colname"));
    System.out.println(c);
  }
}
