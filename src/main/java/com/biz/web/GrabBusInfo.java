/*
 * Scrapes Chengdu bus routes and stations with jsoup and writes them as insert statements to .sql
 * files. It reads one route index page per suffix and turns each link into a route statement,
 * keeping its URL and id. Each route's station page is then read in both directions, with a
 * five-second pause between routes. Station statements accumulate in the shared stationSQL list.
 * An empty station page sets the static exit flag, which stops further routes; startPoint records
 * the last route reached and names the station file.
 */
package com.biz.web;

import fz.tools.Time_util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 获取成都公交的所有路线
 */
public class GrabBusInfo {
	/**
	 * Static, so the stop flag and resume index persist across instances within one JVM.
	 */
	private static boolean exit = false;
	private static int startPoint = 0;
	public List<String> grabusAll(){
		String feature = ".inforB dd a";		
		// Each suffix yields one index URL, e.g. .../xianlu_K.
		String[] str = new String[]{"1","2","3","4","5","6","7","8","9","D","J","K","L","Q","W"};
		List<String> lUrl = new ArrayList<String>();
		for(String string : str){
			lUrl.add("http://bus.mapbar.com/chengdu/xianlu_"+string);
		}
		List<String> lSQL = new ArrayList<String>();
		List<String> burlList = new ArrayList<String>();
		List<String> bidlList = new ArrayList<String>();
		
		for(String url : lUrl){
			try {
				Document doc = Jsoup.connect(url).get();
				Elements elements = doc.select(feature);
				int i= 1;
				for(Element element : elements){
					String name = element.text().replaceAll("\\.","");//路线名称
					String sname = element.attr("title");//路线详细名称
					if("".equals(sname))sname = name;
					String burl = element.attr("href");//路线url
					// Strips the 路, 环线, 高, 夜 and 区间 markers and dots, e.g. 夜12路 becomes 12.
					String bnum = name.replaceAll("路", "").replaceAll("\\.","").replaceAll("环线", "").replaceAll("高", "").replaceAll("夜", "")
					.replaceAll("区间", "");//路线编号
					// Takes the href text after /xianlu and drops slashes, e.g.
					// /chengdu/xianlu/abc/ gives abc.
					String bid = burl.split("/xianlu")[1].replace("/", "");
					burlList.add(burl);
					bidlList.add(bid);
					lSQL.add("insert into baby_xianlu (id,bid,bname,sname,bnum,burl,city)  values(\""+Time_util.getSerial()+i+"\",\""+bid+"\",\""+name+"\",\""+sname+"\",\""+bnum+"\",\""+burl+"\",\"成都\");");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		System.out.println("找到:"+burlList.size()+"个公交路线");
		//抓取所有公交路线站台
		for(int i = 0;i<burlList.size();i++){
			String burl = burlList.get(i);
			String bid = bidlList.get(i);
			System.out.println("当前位置:"+i);
			// Routes before startPoint are skipped, and once exit is set none are fetched, though
			// the loop still prints every index.
			if(i>=startPoint&&!exit){
				//正向
				getStation(burl,bid,"正向");
				//反向
				getStation(burl,bid,"反");
				// After the loop this is the last index whose stations were fetched, which also
				// names the station file.
				startPoint = i;
				try {
					Thread.sleep(1000*5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
				
		}

		System.out.println("搜索到公交:"+startPoint);
		System.out.println("查询到公交站台:"+stationSQL.size());
		saveSQL(lSQL,"xianlu");
		saveSQL(stationSQL,"station_"+startPoint);
		return lSQL;
	}
	
	
	/**
	 * Shared across getStation calls; grabusAll writes it out after all routes.
	 */
	List<String> stationSQL = new ArrayList<String>();
	
	/**
	 * 获取公交站
	 * @param url
	 * @return
	 */
	public List<Map<String, String>> getStation(String url,String bid,String direct){
		String feature = "#scrollTr a";
		List<Map<String, String>> lst_station = new ArrayList<Map<String, String>>();
		
		if(url==null||"".equals(url)){
			// With no URL the address is built from bid; the reverse direction appends 1, e.g. bid
			// abc reversed gives .../xianlu/abc/1.
			url = "http://bus.mapbar.com/chengdu/xianlu/"+bid+"/";
			if("反".equals(direct))url+="1";
		}else if("反".equals(direct)){
			url+="1";
		}
		
		try {
			Document doc = Jsoup.connect(url).get();
			Elements elements = doc.select(feature);
			System.out.println("url:"+url);
			System.out.println(direct+":"+elements.size());
			System.out.println("===============================================");
			if(elements.size()==0){
				// An empty page stops grabusAll from fetching further routes and returns null
				// instead of a list.
				exit = true;
				return null;
			}
			int i = 0;
			for(Element e : elements){

				String name = e.attr("title");//站台名称
				if(name ==null|| "".equals(name))name = e.text().replaceAll("\\.","");
				Map<String, String> m = new HashMap<String, String>();
				m.put("st_name", name);			
				// ++i sits mid-expression, so the id suffix uses the count before the increment
				// and st_sort the one after, e.g. the first station gets suffix 0 and sort 1.
				stationSQL.add("insert into baby_station (id,bid,st_name,st_sort,st_direct) values(\""+Time_util.getSerial()+i+"\",\""+bid+"\",\""+name+"\","+(++i)+",\""+direct+"\");");
				lst_station.add(m);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return lst_station;
	}
	
	/**
	 * 保存至本地
	 * @param insertSqls
	 * @param name
	 */
	public void saveSQL(List<String> insertSqls,String name){
		System.out.println("开始写入"+name+".sql...");
		// Writes D:\name.sql with one statement per line, encoded in the platform default charset.
		File file = new File("D:\\"+name+".sql");  
		FileOutputStream fos=null;  
        try {  
            fos = new FileOutputStream(file);  
            for(String string : insertSqls){
            	fos.write((string+"\n").getBytes());
                fos.flush();
            }
            System.out.println("保存:"+name+".sql 成功!");
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }finally{  
            if(fos!=null){  
                try {  
                    // Closing in finally releases the stream after any write error.
                    fos.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
	}
	
	public static void main(String[] args) {
		GrabBusInfo grab = new GrabBusInfo();
		grab.grabusAll();
	}
}
