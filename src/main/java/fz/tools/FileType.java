/*
 * Sorts a file name into "img", "doc" or "other" by its extension, using two static maps that are
 * filled on first use. Only the maps' values are looked up; their keys are never read here.
 */
package fz.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件类型
 *
 */
public class FileType {
	private static Map<String,String> docMap=new HashMap<String,String>();
	private static Map<String,String> imgMap=new HashMap<String,String>();
	
	public static void initExtMap(){
		// Returns early once docMap holds more than five entries, so repeat calls do not refill
		// it; a map set through setDocMap with five or fewer entries gets the defaults added on
		// the next lookup.
		if(docMap.size()>5) return;
		docMap.put("doc", "doc");
		docMap.put("doc1", "xls");
		docMap.put("doc2", "pdf");
		docMap.put("doc3", "chm");
		docMap.put("doc4", "txt");
		docMap.put("doc5", "text");
		docMap.put("doc6", "rar");
		docMap.put("doc7", "zip");
		docMap.put("doc8", "ppt");
		docMap.put("doc9", "doc");
		docMap.put("doc10", "properties");
		docMap.put("doc11", "log");
		docMap.put("doc12", "wps");
		docMap.put("doc13", "docx");
		
		imgMap.put("img", "jpg");
		imgMap.put("img1", "jpeg");
		imgMap.put("img2", "png");
		imgMap.put("img3", "gif");
		imgMap.put("img4", "bmp");
		imgMap.put("img5", "ico");
	}
	
	public static String getFileType(String fileName){
		initExtMap();
		String ext="";
		// Takes the text after the last dot, so "a.tar.gz" gives "gz". A name without a dot has
		// no extension.
		ext=fileName.contains(".")?fileName.substring(fileName.lastIndexOf(".")+1):"";
		//不区分 大小写
		ext=ext.toLowerCase();
		// Images are checked first: "photo.PNG" gives "img", "notes.docx" gives "doc", and "a.mp3"
		// gives "other".
		if(imgMap.containsValue(ext)) return "img";
		if(docMap.containsValue(ext)) return "doc";
		
		return "other";
	}
	public static Map<String, String> getDocMap() {
		return docMap;
	}
	public static void setDocMap(Map<String, String> docMap) {
		FileType.docMap = docMap;
	}

	public static Map<String, String> getImgMap() {
		return imgMap;
	}

	public static void setImgMap(Map<String, String> imgMap) {
		FileType.imgMap = imgMap;
	}
     public static void main(String[] args){
    	 
     }
}
