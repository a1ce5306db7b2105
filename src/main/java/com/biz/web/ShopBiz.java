/*
 * Reads and writes a shop's goods (ED_SHOP_STORE), a tree of goods categories (ED_SHOP_TYPE),
 * orders with their detail lines, news items and shop parameters. Most methods build one SQL
 * statement and pass it to DB_Util, either with a String[] bound to the ? placeholders in order or
 * with values spliced into the text after quote doubling. Most deletes set a state column
 * (CURSTATE or VALIDMK) to '否'; delType is the one that removes rows. Some goods and news writes
 * then rebuild static HTML by fetching JSP pages under myAppUrl, so setAppUrl must run first for
 * those URLs to be complete.
 */
package com.biz.web;

import com.db.DB_Util;
import com.db.DB_Util_100;
import com.db.Pager;
import com.dz.sys.BaseVo;

import fz.tools.DownLoadFile;
import fz.tools.SysMessage;
import fz.tools.Time_util;

import javax.servlet.http.HttpSession;

public class ShopBiz {
	/**
	 * Static, so one value is shared by every instance and used as the prefix of every static-page
	 * URL.
	 */
	public static String myAppUrl="";

	/**
	 * Takes effect only while the field is still empty, so the first non-empty URL wins and later
	 * calls are ignored.
	 */
	public static void setAppUrl(String url){
		if(myAppUrl.equals("")){
			myAppUrl=url;
		}
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' literal, e.g. O'Neil becomes
	 * O''Neil; null is returned as null.
	 */
	private static String sqlText(String s){
		return s==null?null:s.replace("'", "''");
	}

	/**
	 * Turns a comma-separated id string into a quoted SQL list, e.g. "a, 'b'" gives 'a','b'. An
	 * empty string gives a single empty literal ''.
	 */
	private static String sqlIdList(String ids){
		String[] parts=ids.split(",");
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<parts.length;i++){
			String id=unquoteId(parts[i]);
			if(i>0){
				sb.append(",");
			}
			sb.append("'").append(sqlText(id)).append("'");
		}
		return sb.toString();
	}

	/**
	 * Trims one id and strips one pair of surrounding quotes.
	 */
	private static String unquoteId(String id){
		id=id.trim();
		// The length check leaves a lone quote character unchanged instead of reducing it to an
		// empty id.
		if(id.length()>=2&&id.startsWith("'")&&id.endsWith("'")){
			id=id.substring(1,id.length()-1);
		}
		return id;
	}

    public SysMessage login(String uname,String upwd,HttpSession session){
    	SysMessage mes=new SysMessage();
    	mes.setRes(false);
    	mes.setErrorMessage("用户名或密码错误");
    	// On failure the preset error message is returned. empid is put in the session only on
    	// success. The account and password are the settings shop.admin and shop.password.
    	String admin=System.getProperty("shop.admin","9999");
    	if(uname.trim().equals(admin)&&upwd.trim().equals(System.getProperty("shop.password","admin"))){
    		mes.setRes(true);
    		session.setAttribute("empid", admin);
    	}
    	return mes;
    }
    /**
     * A non-empty ser updates that row; otherwise a new row gets a serial from Time_util, which is
     * returned through setObj. The 17 update values and the 15 insert values must stay in the same
     * order as their placeholders. The update always resets CURSTATE to '是', so saving a
     * soft-deleted item makes it visible again; the insert writes no LIMIT columns and sets LLL to
     * '0'.
     */
    public SysMessage saveGoods(String ser,String OPERID,String GOODNAME,String GOODPRICE_RMB,String GOODPRICE_ZHB,String GOODPRICE_ZK,
    		String GOODCONT,String GOODTYPE,String GOODSKS,String KEYWORD,String TAOBAO_URL,String GOODS_LIMITMK,String GOODS_LIMITTM,String GOODS_LIMITPRICE){
    	SysMessage mes=null;
    	String sql="";
    	if(ser!=null&&!"".equals(ser)){//edit
    		sql="update ED_SHOP_STORE set OPERID=?,SAVETM=?,OPTM=?,CURSTATE=?,GOODNAME=?,GOODPRICE_RMB=?,GOODPRICE_ZHB=?," +
    				"GOODPRICE_ZK=?,GOODCONT=?,GOODTYPE=?,GOODSKS=?,KEYWORD=?,TAOBAO_URL=?,LIMITMK=?,LIMITTM=?,LIMIT_ZHB=? where SHOP_STORENO=?";
    	mes=DB_Util.dBPSupdate(sql,new String[]{OPERID,"$#time","$#time","是",GOODNAME,
    			GOODPRICE_RMB,GOODPRICE_ZHB,GOODPRICE_ZK,GOODCONT,GOODTYPE,GOODSKS,KEYWORD,TAOBAO_URL,GOODS_LIMITMK,GOODS_LIMITTM+"$#ortamp"
    			,GOODS_LIMITPRICE,ser}, null);
    	}else{//new
    		sql="insert into ED_SHOP_STORE (SHOP_STORENO,OPERID,SAVETM,OPTM,CURSTATE,GOODNAME," +
    				"GOODPRICE_RMB,GOODPRICE_ZHB,GOODPRICE_ZK,GOODCONT,GOODTYPE,GOODSKS,KEYWORD,TAOBAO_URL,LLL) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        	String serv=Time_util.getSerial();
        	mes=DB_Util.dBPSupdate(sql, new String[]{serv,OPERID,"$#time","$#time","是",GOODNAME,
        			GOODPRICE_RMB,GOODPRICE_ZHB,GOODPRICE_ZK,GOODCONT,GOODTYPE,GOODSKS,KEYWORD,TAOBAO_URL,"0"}, null);
        	mes.setObj(serv);
    	}

    	return mes;
    }
    public SysMessage saveImg(String imgurl,String pic,String id){
    	String sql="";
    	SysMessage mes=null;
    	// pic becomes a column name spliced into the SQL, so it is uppercased and must consist
    	// only of letters, digits and underscores, e.g. "pic1" becomes PIC1; any other value
    	// returns a failed message without touching the table.
    	pic=pic.toUpperCase();
    	if(!pic.matches("[A-Z0-9_]+")){
    		mes=new SysMessage();
    		mes.setRes(false);
    		return mes;
    	}
    	if(id!=null&&!"".equals(id)){
    		sql="update ED_SHOP_STORE set "+pic+"=? where SHOP_STORENO=?";
    		mes=DB_Util.dBPSupdate(sql,new String[]{imgurl,id}, null);
    		mes.setObj(id);
    	}else{
    		// Without an id, a row holding only the image is created with GOODNAME 'G' and OPERID
    		// '9999', and its new serial is returned so later calls can pass it as id.
    		sql="insert into ED_SHOP_STORE (SHOP_STORENO,GOODNAME,OPERID,"+pic+") values (?,?,?,?)";
    		String ser=Time_util.getSerial();
    		mes=DB_Util.dBPSupdate(sql, new String[]{ser,"G","9999",imgurl}, null);
    		mes.setObj(ser);
    	}	
    	creatStaticShopIndex("");
    	// The image URL is handed back to the caller in the error-code field.
    	mes.setErrorCode(imgurl);
    	return mes;
    }
    
    /**
     * The checks run in order: "all", then any value containing "search", then "tj", otherwise a
     * category id prefix. Example: "searchphone" strips every "search" and matches "phone"
     * anywhere in type, name or keyword; "01" matches categories 01, 0100, 0101 and so on, since
     * child ids extend their parent's id. Results come ten per page.
     */
    public BaseVo getGoodsLst(String type,String _page){
    	String sql="";
    	if(type.equals("all")){
    		sql="select * from ED_SHOP_STORE where CURSTATE='是' order by SAVETM desc";
    	}else if(type.contains("search")){
    		type=sqlText(type.replaceAll("search", ""));
    		sql="select * from ED_SHOP_STORE where CURSTATE='是' and (GOODTYPE like '%"+type+"%' or GOODNAME "+
    				"like '%"+type+"%' or KEYWORD like '%"+type+"%')"+" order by SAVETM desc";
    	}else if(type.equals("tj")){
    		sql="select * from ED_SHOP_STORE where CURSTATE='是' and TJMK =1 order by SAVETM desc";
    	}else{
    		sql="select * from ED_SHOP_STORE where CURSTATE='是' and GOODTYPE like '"+sqlText(type)+"%' order by SAVETM desc";
    	}
    	return DB_Util.getPageData(sql, _page, "10");
    }
    /**
     * Soft delete: rows stay in the table with CURSTATE '否', and the shop index page is rebuilt
     * afterwards.
     */
    public SysMessage delGoods(String ids){
    	String sql="update ED_SHOP_STORE set CURSTATE='否' where SHOP_STORENO in ("+sqlIdList(ids)+")";
    	SysMessage mes=DB_Util.dBPSupdate(sql,null, null);
    	creatStaticShopIndex("");
    	return mes;
    }
    public BaseVo getGoodsType(){
    	BaseVo bs=new BaseVo();
    	Pager p=new Pager();
    	// Uses the same cache key and SQL that addType and delType pass with true after their
    	// writes.
    	p.setVlst(DB_Util.getDbDataCacheBySQL("ED_SHOP_TYPE", 
    			"select * from ED_SHOP_TYPE where VALIDMK='是' order by to_number(SHOP_TYPEID)", false));
    	bs.setPager(p);
    	return bs;
    }
    /**
     * A parentid containing "edit" names an existing row: "0102edit" updates category 0102.
     * Otherwise a child id is built as the parent id plus a two-digit sequence number and returned
     * through setObj.
     */
    public SysMessage addGoodsType_M(String stp,String remarks,String parentid,int orderNum){
    	if(parentid.contains("edit")){
    		String sql="update ED_SHOP_TYPE set SHOP_TYPE=?,ORDERNUM=?,REMARKS=? where SHOP_TYPEID=?";
    		parentid=parentid.replaceAll("edit", "");
    		return DB_Util.dBPSupdate(sql,new String[]{stp,orderNum+"$#int",remarks,parentid}, null);
    	}else{
    		String sql="insert into ED_SHOP_TYPE (SHOP_TYPEID,SHOP_TYPE,PARENTID,ORDERNUM,VALIDMK,REMARKS) values (?,?,?,?,?,?)";
        	String sql_c="select count(1) c from ED_SHOP_TYPE where PARENTID=?";
        	boolean noParent=false;
        	if(parentid==null||"".equals(parentid)){
        		sql_c="select count(1) c from ED_SHOP_TYPE where PARENTID is null";
        		noParent=true;
        	}
        	BaseVo bs=noParent?DB_Util.getData(sql_c):DB_Util.getData(sql_c,new String[]{parentid});
        	String _s="";
        	// The count includes inactive rows. Example: parent "01" with children 0100 and 0102
        	// (0101 removed) gives s=2; 0102 exists, so s becomes 3 and the new id is 0103. With
        	// 10 or more siblings no zero is added, e.g. 0110.
        	int s=Integer.parseInt((String)bs.getPager().getObj().get("c"));
        	// A deleted sibling lowers the count, so the number moves past the ids already taken.
        	while(DB_Util.getData("select SHOP_TYPEID from ED_SHOP_TYPE where SHOP_TYPEID=?",
        			new String[]{parentid+(s<10?"0"+s:""+s)}).getPager().getPageCont()>0){
        		s++;
        	}
        	if(s<10){
        		_s="0"+s;
        	}else{
        		_s=""+s;
        	}
        	_s=parentid+_s;
        	SysMessage mes=DB_Util.dBPSupdate(sql, new String[]{_s,stp,parentid,orderNum+"$#int","是",remarks}, null);
        	mes.setObj(_s);
        	return mes;
    	}
    }
    /**
     * null or empty psid lists root categories (PARENTID null or ''), "alltype" lists every valid
     * category, and any other value lists that parent's children; all are ordered numerically by
     * ORDERNUM.
     */
    public BaseVo getGoodsType_M(String psid){
    	String sql="select * from ED_SHOP_TYPE where VALIDMK='是' and PARENTID=? order by to_number(ORDERNUM)";
    	String[] params=new String[]{psid};
    	if(psid==null||"".equals(psid)){
    		sql="select * from ED_SHOP_TYPE where VALIDMK='是' and (PARENTID is null or PARENTID='') order by to_number(ORDERNUM)";
    		params=null;
    	}
    	if(psid!=null&&psid.equals("alltype")){
    		sql="select * from ED_SHOP_TYPE where VALIDMK='是'  order by to_number(ORDERNUM)";
    		params=null;
    	}
    	return params==null?DB_Util.getData(sql):DB_Util.getData(sql,params);
    }
    public SysMessage copyGoodsType(String mids,String targetids){
    	// Runs before the source names are read, so a source category that was already a child of
    	// a target is deactivated here and not copied.
    	String d_sql="update ED_SHOP_TYPE set VALIDMK='否' where PARENTID in ("+sqlIdList(targetids)+")";
    	DB_Util.dBPSupdate(d_sql, null, null);    	
    	String _mids=sqlIdList(mids);
    	String c_sql="select SHOP_TYPE n from ED_SHOP_TYPE  where VALIDMK='是' and SHOP_TYPEID in ("+_mids+")";
    	Object[] m = DB_Util.getData(c_sql).getPager().getVlst().toArray();
    	String[] t=targetids.split(",");
    	for(int i=0;i<t.length;i++){
    		for(int j=0;j<m.length;j++){
    			// Each row's text form, e.g. {n=Shoes}, has "n=", "{" and "}" removed to recover
    			// the name, which is why the column is given the alias n.
    			String ms=m[j].toString().replaceAll("n=", "").replaceAll("}", "").replaceAll("\\{", "");
    			// Each name becomes a new child of each target with ORDERNUM j+1, in the order the
    			// select returned them; ids continue after the deactivated siblings because
    			// addGoodsType_M counts inactive rows too.
    			addGoodsType_M(ms, "", unquoteId(t[i]), j+1);
    		}
    	}
    	// The success message is built without looking at the results of the writes above.
    	SysMessage mes=new SysMessage();
    	mes.setErrorMessage("复制操作成功!");
    	mes.setRes(true);
    	return mes;
    }
    public SysMessage delST(String tids){
    	String sql="update ED_SHOP_TYPE set VALIDMK='否' where SHOP_TYPEID in ("+sqlIdList(tids)+")";
    	return DB_Util.dBPSupdate(sql, null, null);
    }
    
    public SysMessage editGoodsRM(String ids,String mk){
    	String sql="update ED_SHOP_STORE set RMMK =? where SHOP_STORENO in ("+sqlIdList(ids)+")";
    	return DB_Util.dBPSupdate(sql, new String[]{mk}, null);
    }
    /**
     * Sets TJMK to "1", which is the flag the "tj" listing in getGoodsLst filters on.
     */
    public SysMessage editGoodsTJ(String id,String img){
    	String sql="update ED_SHOP_STORE set TJMK =? ,TJIMG=?,TJTM=? where SHOP_STORENO=? ";
    	return DB_Util.dBPSupdate(sql, new String[]{"1",img,"$#time",id}, null);
    }
    /**
     * Resets the flag to "0" and empties the image, taking the goods out of the "tj" listing.
     */
    public SysMessage delTJ(String ids){
    	String sql="update ED_SHOP_STORE set TJMK =?,TJIMG='' where SHOP_STORENO in("+sqlIdList(ids)+") ";
    	return DB_Util.dBPSupdate(sql, new String[]{"0"}, null);
    }
    public BaseVo getGoodsById(String id){
    	String SQL="select * from ED_SHOP_STORE where SHOP_STORENO=?";
    	return DB_Util.getData(SQL,new String[]{id});
    }
    
    public BaseVo getAllOrder(String stat,String _page){
    	String sql="select * from ED_SHOP_ORDER where CURSTATE='"+sqlText(stat)+"' order by SAVETM desc";
    	return DB_Util.getPageData(sql, _page, "10");
    }
    public BaseVo getOrderById(String id){
    	String SQL="select * from ED_SHOP_ORDER where SHOP_ORDERNO=?";
    	String SQL_C="select * from ED_SHOP_DETAL where SHOP_ORDERNO=?";
    	BaseVo bs=DB_Util.getData(SQL, new String[]{id});
    	BaseVo bsC=DB_Util.getData(SQL_C, new String[]{id});
    	// The order row and its detail lines are returned together, with the details attached as
    	// the child BaseVo.
    	bs.setChildBaseVo(bsC);
    	return bs;
    }
    /**
     * The ints only form column names: p=1, c=3 exchanges the values of PIC1 and PIC3 in one
     * statement.
     */
    public SysMessage exChangeImg(int p,int c,String sid){
    	String sql="update ED_SHOP_STORE set PIC"+p+"=PIC"+c+",PIC"+c+"=PIC"+p+" where SHOP_STORENO=? ";
    	return DB_Util.dBPSupdate(sql, new String[]{sid}, null);
    }
    
    public SysMessage addType(String id,String type){
    	String sql="insert into ED_SHOP_TYPE (SHOP_TYPEID,SHOP_TYPE,VALIDMK) values (?,?,?)";
    	SysMessage mes=DB_Util.dBPSupdate(sql, new String[]{id,type,"是"}, null);
    	DB_Util.getDbDataCacheBySQL("ED_SHOP_TYPE","select * from ED_SHOP_TYPE where VALIDMK='是' order by to_number(SHOP_TYPEID)",true);
    	return mes;
    }
    
    /**
     * Removes rows for good, unlike delST, and then refreshes the cached category list with the
     * true flag.
     */
    public SysMessage delType(String ids){
    	String sql="delete from ED_SHOP_TYPE where SHOP_TYPEID in("+sqlIdList(ids)+") ";
    	SysMessage mes=DB_Util.dBPSupdate(sql, null, null);
    	DB_Util.getDbDataCacheBySQL("ED_SHOP_TYPE","select * from ED_SHOP_TYPE where VALIDMK='是' order by to_number(SHOP_TYPEID)",true);
    	return mes;
    }

    
    public BaseVo getNews(String _page,String type){
    	String sql="select * from ED_DD100_NEWS where CURSTATE='是' order by SAVETM desc";
    	// With a type filter, news typed 'all' is included as well as news of that exact type.
    	if(!type.equals("all")){
    		sql="select * from ED_DD100_NEWS where CURSTATE='是'  and ( TYPE='all' or TYPE='"+sqlText(type)+"') order by SAVETM desc";
    	}
    	return DB_Util.getPageData(sql, _page, "10");
    }
    public BaseVo getNewsById(String id){
    	String sql="select * from ED_DD100_NEWS where DD100_NEWSNO=?";
    	return DB_Util.getData(sql, new String[]{id});
    }
    
    public boolean delNews(String ids){
    	String sql="update ED_DD100_NEWS set CURSTATE='否' where DD100_NEWSNO in ("+sqlIdList(ids)+")";
    	return DB_Util.DBUpdate(sql);
    }
    
    /**
     * An update keeps the stored TYPE; only a new item gets the given type and a fresh serial. In
     * both cases the item's static page is regenerated.
     */
    public SysMessage editNews(String id,String type,String title,String cont){
    	SysMessage mes=null;
    	if(id!=null&&!"".equals(id)){
    		String sql="update ED_DD100_NEWS set TITLE=?,CONT=? where DD100_NEWSNO=?";
    		mes=DB_Util.dBPSupdate(sql, new String[]{title,cont,id}, null);
    	}else{
    		id=Time_util.getSerial();
    		String sql="insert into ED_DD100_NEWS (DD100_NEWSNO,OPERID,SAVETM,OPTM,CURSTATE,TYPE,TITLE,CONT) values (?,?,?,?,?,?,?,?)";
			mes=DB_Util.dBPSupdate(sql, new String[]{id,"9999","$#time","$#time","是",type,title,cont}, null);
    	}
    	creatStaticNews(id);
    	return mes;
    }
    
    /**
     * id may list several comma-separated ids; each is fetched from news.jsp and saved as
     * news_<id>.html under "news".
     */
    public void creatStaticNews(String id){
    		String[] ids=id.split(",");
    		for(int i=0;i<ids.length;i++){
    			DownLoadFile.getBodyHtml(myAppUrl+"net/news.jsp?ch=static&id="+ids[i], "news", "news_"+ids[i]+".html");
    		}  	
    }
    /**
     * aa only appears in the log line; it does not change the page fetched.
     */
    public void creatStaticShopIndex(String aa){
    	DownLoadFile.getBodyHtml(myAppUrl+"net/shop/index.jsp", "cshop", "index.html");
    	System.out.println("==============="+"生成成功"+aa);
    }
    public SysMessage mkFinish(String orderid,String curstate){
    	String sql1="update ED_SHOP_ORDER set CURSTATE=?,LASTUPTM=? where SHOP_ORDERNO=?";
    	String sql2="update ED_SHOP_DETAL set CURSTATE=?,LASTUPTM=? where SHOP_ORDERNO=?";
    	// Both statements get the same state and time, so the order and all its detail lines move
    	// together; the trailing null pairs are unused statement slots.
    	return DB_Util.dBPS_mulitUpdate(sql1, new String[]{curstate,"$#time",orderid}, sql2,new String[]{curstate,"$#time",orderid}, null, null, null, null, null, null);
    }
    public SysMessage sendGoods(String orderid,String gid,String kd,String kdcode,String name,String tel){
    	String sql1="update ED_SHOP_ORDER set CURSTATE=?,LASTUPTM=? where SHOP_ORDERNO=?";
    	String sql2="update ED_SHOP_DETAL set CURSTATE=?, KD=?,KDCODE=? where SHOP_DETALNO=?";
    	// The text is queued before the updates run, so it is written whether or not they succeed.
    	// Only the one detail line gid is updated, while the whole order takes the new state.
    	sendMessage(tel, "亲爱的"+name+"同学:你兑换的定单号为"+orderid+"的"+
    			"礼品已经为你发出,快递公司："+kd+" 快递单号:"+kdcode+",请注意查收!");
    	return DB_Util.dBPS_mulitUpdate(sql1, new String[]{"等待收货","$#time",orderid}, sql2,new String[]{"等待收货",kd,kdcode,gid}, null, null, null, null, null, null);
    }
    public void sendMessage(String Tel,String mes){
    	String sql="insert into sa.SY_CLUE (CLUENO,CLUE,REMARKS,SAVETM,TELNO) values (?,?,?,?,?)";
    	String ser=Time_util.getSerial();
    	// The same serial fills both CLUENO and CLUE; the row is written through DB_Util_100
    	// rather than DB_Util.
    	DB_Util_100.dBPSupdate(sql, new String[]{ser,ser,mes,"$#time",Tel}, null);
    }
    
    public BaseVo getParams(String param){
    	String sql="select * from ED_SHOP_PARM";
    	// null returns every parameter row; otherwise only the row whose SHOP_PARM matches.
    	if(param!=null){
    		sql="select * from ED_SHOP_PARM where SHOP_PARM=?";
    		return DB_Util.getData(sql, new String[]{param});
    }
    	return DB_Util.getData(sql);
    }
    public SysMessage editParams(String src,String v){
    	String sql="update ED_SHOP_PARM set SHOP_PVALUE=? where SHOP_PARM=?";
    	return DB_Util.dBPSupdate(sql, new String[]{v,src}, null);
    }
    public static void main(String[] args) {
    	// Prints the first page of goods flagged with TJMK=1.
    	new ShopBiz().getGoodsLst("tj","1").printData();
	}
}
