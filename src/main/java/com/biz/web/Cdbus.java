/*
 * Sets DB_Util_PMP to read db_pmp.properties when constructed, then reads every row of baby_xianlu
 * as a list. Private helpers print div nodes found by htmlparser, re-encode a message from GBK
 * into the platform encoding, and fetch a page to pull a code value out of its script before
 * returning another page.
 */
package com.biz.web;

import com.db.DB_Util_PMP;

import fz.tools.DownLoadFile;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;

public class Cdbus {
	
	public Cdbus(){
		// Set in the constructor, so getCdAllBus queries with these properties.
		DB_Util_PMP.setDbProperties("db_pmp.properties");
	}
	
	private void printBusNodes(String ss){
		System.out.println(ss);
		try {
			Parser parser = new Parser(ss);
			NodeFilter zFilter = new TagNameFilter("div");	
			NodeFilter fFilter = new HasAttributeFilter("class", "pad10");
			NodeFilter eFilter = new HasAttributeFilter("class", "inforB");		
			// Nested AndFilters require a node to pass the tag test and both attribute tests.
			NodeList list = parser.extractAllNodesThatMatch(new AndFilter(zFilter,new AndFilter(fFilter,eFilter)));
			
			parser.reset();
			System.out.println(list.size()+"---");
			for(int i=0;i<list.size();i++){
				Node tag = list.elementAt(i);
				System.out.println(tag.getChildren().size());
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	private void message(String szMsg) {
		try {
			// Encodes the text as GBK bytes and decodes them with the file.encoding charset; any
			// exception is dropped silently.
			System.out.println(new String(szMsg.getBytes("gbk"),System.getProperty("file.encoding")));
		} catch (Exception e){
		}
	}
	
	/**
	 * 获取城市编码，并返回成都公交线路页面
	 * @return
	 */
	private String getCityCode(){
		String s = DownLoadFile.getHtmlByURL("http://chengdu.8684.cn/so.php?k=pp&q=188", null);
		String regEx="var code='.*?';";                  
		Pattern pat = Pattern.compile(regEx);                                 
		Matcher mat = pat.matcher(s);                 
		if(mat.find()){
			 // The first match of the form var code='X'; loses its prefix and trailing '; leaving
			 // X; with no match s stays the whole page.
			 s = mat.group(0).replaceAll("var code='", "").replaceAll("';", "");
		}
		System.out.println(s);
		return DownLoadFile.getHtmlByURL("http://bus.mapbar.com/chengdu/xianlu/", "utf-8");
	}
	
	public List getCdAllBus(){
		
		// getPager().getVlst() holds the result rows.
		return DB_Util_PMP.getData("select * from baby_xianlu").getPager().getVlst();
	}
	
	public static void main(String[] args){
		new Cdbus().getCdAllBus();
	}
}
