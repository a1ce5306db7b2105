package fz.tools;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * @Description: 转JSON
 */
public class JSON_TOOL {
	
	/**
	 * Both flags are static and shared by every caller, so changing one affects all output.
	 * checkIsNum off makes every scalar a quoted string. KeyParam on quotes keys, wraps maps in
	 * braces and double-quotes strings; off leaves keys bare, drops map braces and single-quotes
	 * strings.
	 */
	public static boolean checkIsNum = true;
	public static boolean KeyParam = true;
	
	/**
	 * 功能描述: List<Map<String, Object>> js to json objective
	 * @param lst List<Map<String, Object>>
	 * @param fileds 合计字段
	 * @return
	 */

	public static String getJsObject_List(List<Map<String, Object>> lst,List<String> fileds){
		// Builds {"total": n, "rows": [...], "footer": [...]}, where total is the row count and
		// the footer holds column sums over all rows. fileds needs at least one entry, because its
		// first name carries the "合计" label.
		StringBuffer bf = new StringBuffer();
		bf.append("{\n");
		bf.append("\"total\" : "+lst.size()+",\n");
		bf.append("\"rows\" : [");
		for(int i = 0 ; i < lst.size() ; i++){
			// A comma goes only between rows, so the last row has none and an empty list yields
			// "rows" : [].
			if(i!=lst.size()-1){
				bf.append(JSON_TOOL.getJsObject(lst.get(i))+",\n");
			}else{
				bf.append(JSON_TOOL.getJsObject(lst.get(i)));
			}
		}
		bf.append("],\n");
		bf.append("\"footer\":["+JSON_TOOL.getAvgTotal(lst,fileds)+"]\n");
		bf.append("}\n");
		
		return bf.toString();
	}
	/**
	 * 功能描述: List<Map<String, Object>> js to json objective
	 * @param lst List<Map<String, Object>>
	 * @param lst_res  <Map<String, Object>>字段属性
	 * @param fileds 合计字段
	 * @return
	 */
	public static String getJsObject_List_SUM(List<Map<String, Object>> lst,List<Map<String, Object>> lst_res,List<String> fileds){
		// lst_res, when given, is read by the same index as fileds, so it needs at least as many
		// entries. A null lst_res, or a null entry in it, means that field is summed.
		StringBuffer bf = new StringBuffer();
		bf.append("{\n");
		bf.append("\"total\" : "+lst.size()+",\n");
		bf.append("\"rows\" : [");
		for(int i = 0 ; i < lst.size() ; i++){
			if(i!=lst.size()-1){
				bf.append(JSON_TOOL.getJsObject(lst.get(i))+",\n");
			}else{
				bf.append(JSON_TOOL.getJsObject(lst.get(i)));
			}
		}
		bf.append("],\n");
		bf.append("\"footer\":["+JSON_TOOL.getAvgTotal_SUM(lst,lst_res,fileds)+"]\n");
		bf.append("}\n");
		
		return bf.toString();
	}
	/**
	 * 功能描述: List<Map<String, Object>> js to json objective, total 由调用方给出
	 * @param lst List<Map<String, Object>>
	 * @param total 总数
	 * @param fileds 合计字段
	 * @return
	 */
	public static String getJsObject_PageList(List<Map<String, Object>> lst,int total,List<String> fileds){
		// total is taken from the caller, so it can exceed the row count for paged results, while
		// the footer sums only the rows passed in.
		StringBuffer bf = new StringBuffer();
		bf.append("{\n");
		bf.append("\"total\" : "+total+",\n");
		bf.append("\"rows\" : [");
		for(int i = 0 ; i < lst.size() ; i++){
			if(i!=lst.size()-1){
				bf.append(JSON_TOOL.getJsObject(lst.get(i))+",\n");
			}else{
				bf.append(JSON_TOOL.getJsObject(lst.get(i)));
			}
		}
		bf.append("],\n");
		bf.append("\"footer\":["+JSON_TOOL.getAvgTotal(lst,fileds)+"]\n");
		bf.append("}\n");
		
		return bf.toString();
	}
	

	
	
	/**
	 * 功能描述: List<Map<String, Object>> js to json objective
	 * @param lst List<Map<String, Object>>
	 * @return
	 */
	public static String LM2Json(List<Map<String, Object>> lst){
		// Unlike the methods above, this has no total or footer, and the rows key is written
		// unquoted.
		StringBuffer bf = new StringBuffer();
		
		bf.append("{");
		bf.append("rows : [");
		for(int i = 0 ; i < lst.size() ; i++){
			if(i!=lst.size()-1){
				bf.append("{"+JSON_TOOL.getJsObject(lst.get(i))+"},");
			}else{
				bf.append("{"+JSON_TOOL.getJsObject(lst.get(i))+"}");
			}
		}
		bf.append("]");
		bf.append("}");
		return bf.toString();
	}
	
	/**
	 * 功能描述: xml 转 Map, 返回根节点 xml 下的内容, 出错返回 null
	 */
	 public static Map<String,Object> xml2Map(String xml) 
	    { 
	        // Only the content under a root named "xml" is returned; any other root gives null.
	        // Encoding or parse failures are printed and also give null.
	        JSONObject obj = new JSONObject(); 
	        try
	        { 
	        	InputStream is = new ByteArrayInputStream(xml.getBytes("utf-8")); 
	            SAXBuilder sb = new SAXBuilder(); 
	            // Any DOCTYPE makes the parse throw, so such input ends in a null result and no
	            // external entities are read.
	            sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	            Document doc = sb.build(is); 
	            Element root = doc.getRootElement(); 
	            obj.put(root.getName(), iterateElement(root)); 
	            return (Map<String, Object>) JSONObject.toJavaObject(obj, Map.class).get("xml");
	        } 
	        catch (Exception e)
	        { 
	            e.printStackTrace();
	        } 
	        return null; 
	    }
	 
	 /**
	  * Returns {"<root name>": {child: text, ...}} as a string, or null when parsing fails.
	  */
	 public static String xml2JSON(String xml) 
	 { 
		 JSONObject obj = new JSONObject(); 
		 try
		 { 
			 InputStream is = new ByteArrayInputStream(xml.getBytes("utf-8")); 
			 SAXBuilder sb = new SAXBuilder(); 
			 sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			 Document doc = sb.build(is); 
			 Element root = doc.getRootElement(); 
			 obj.put(root.getName(), iterateElement(root)); 
			 return obj.toJSONString();
		 } 
		 catch (Exception e)
		 { 
			 e.printStackTrace();
		 } 
		 return null; 
	 }
	 /**
	  * 
	  * 功能描述: 合计, summk 为"否"的字段不合计 <br>
	  * @param lst
	  * @param lst_res
	  * @param fileds
	  * @return
	  */
	   private static String getAvgTotal_SUM(List<Map<String, Object>> lst,List<Map<String, Object>> lst_res,List<String> fileds) {
	        // The label "合计" goes into the first field's slot first. isNum("合计") is null, so later
	        // sums into that slot are skipped and the label survives.
	        Map<String,String> tLst = new HashMap<String,String>();
	        tLst.put(fileds.get(0), "合计");
	        for(int i=0;i<fileds.size();i++){
	        	// Only the exact value "否" excludes a field; a missing summk means it is summed.
	        	String summk = "是";
	            if(lst_res != null && lst_res.get(i) != null && lst_res.get(i).get("summk")!= null){
	            	summk = (String) lst_res.get(i).get("summk");
	            }
	        	for(int j=0;j<lst.size();j++){
	                Map<String,Object> m = lst.get(j);
	                String f = fileds.get(i);
	                // Cells are cast to String, so row values here must be String or null. A null
	                // or empty cell counts as 0, and non-numeric text is skipped.
	                BigDecimal fn = isNum((String)m.get(f));
	                
	                if(fn!=null&&!summk.equals("否")){
	                    if(tLst.containsKey(f)){ 
	                        BigDecimal _f = isNum(tLst.get(f));
	                        if(_f!=null){
	                        tLst.put(f, _f.add(fn).toPlainString());
	                        }
	                    }else{
	                        // The first value is kept as written, e.g. "1.5". The next value "2"
	                        // then stores "3.5". Sums are exact decimals.
	                        tLst.put(f, fn.toPlainString());
	                    }   
	                }
	            }
	        }
	        // tLst is a HashMap, so field order in the footer is not fixed.
	        return JSON_TOOL.getJsObject(tLst).toString();
	    }
	    
	   /**
	    * Same as getAvgTotal_SUM but with no per-field exclusion, so every numeric field is summed.
	    */
	   private static String getAvgTotal(List<Map<String, Object>> lst,
				List<String> fileds) {
			return getAvgTotal_SUM(lst, null, fileds);
		}
		/**
		 * null or "" gives 0, so blanks add nothing. Unparseable text gives null, which callers
		 * treat as "not a number".
		 */
		private static BigDecimal isNum(String f) {
			if(f==null||f.equals("")){
				return BigDecimal.ZERO;
			}
			try {
				return new BigDecimal(f.trim());
			} catch (Exception e) {
				return null;
			}
			
		}
	
		/**
		 * 功能描述: js 对像来源 map collection obj
		 * @param obj
		 * @return
		 */
		public static Object getJsObjectKeyParam(Object obj) {
			// 转成json格式
			if (obj instanceof Map) {
				// Adds one more brace pair around the getJsObject-style output.
				return "{" + JSON_TOOL.getJsMap((Map) obj) + "}";
			} else if (obj instanceof Collection) {
				return "{" + JSON_TOOL.getJsCollection((Collection) obj) + "}";
			} else {
				return "{" + JSON_TOOL.getJsString(obj) + "}";
			}
		}
		
		/**
		 * 功能描述: js 对像来源 map collection obj
		 * @param obj
		 * @return
		 */
		public static Object getJsObject(Object obj) {
			// 转成json格式
			if (obj instanceof Map) {
				// Returns a StringBuffer for maps and collections and a String otherwise, so
				// callers rely on toString.
				return JSON_TOOL.getJsMap((Map) obj);
			} else if (obj instanceof Collection) {
				return JSON_TOOL.getJsCollection((Collection) obj);
			} else {
				return JSON_TOOL.getJsString(obj);
			}
		}
		
		/**
		 * 功能描述: js 对像来源 map
		 * @param map
		 * @return
		 */
		private static Object getJsMap(Map map) {
			StringBuffer buf;
			// With KeyParam off the map has no braces and yields a bare key:value list.
			if(KeyParam){
				buf= new StringBuffer("{");
			}else {
				buf= new StringBuffer("");
			}
			// 生成格式为{key:value}
			
			Iterator iter = map.entrySet().iterator();
			// The first entry has no leading comma and every later one gets one. Order follows the
			// map's own iteration order.
			if (iter.hasNext()) {
				Map.Entry ety = (Map.Entry) iter.next();
				keyToString(buf, ety.getKey());
				valueToString(buf, ety.getValue());
			}

			while (iter.hasNext()) {
				Map.Entry ety = (Map.Entry) iter.next();
				buf.append(",");
				keyToString(buf, ety.getKey());
				valueToString(buf, ety.getValue());
			}
			if(KeyParam){
				buf.append("}");
			}else buf.append("");
			return buf;
		}
		
		/**
		 * 功能描述: js 对像来源 collection
		 * @param list
		 * @return
		 */
		private static Object getJsCollection(Collection list) {
			// Collections always get square brackets, whatever KeyParam is.
			StringBuffer buf = new StringBuffer("[");

			// 生成格式为:[value1,value2,value3]
			Iterator iter = list.iterator();
			if (iter.hasNext())
				valueToString(buf, iter.next());

			while (iter.hasNext()) {
				buf.append(",");
				valueToString(buf, iter.next());
			}

			buf.append("]");
			return buf;
		}
		
		/**
		 * 功能描述: js 对像来源 obj
		 * @param obj
		 * @return
		 */
		private static String getJsString(Object obj) {
			// 转换成为Js的String 的规则
			if (obj == null) {
				obj = new String("");
			}
			// null becomes "". Backslashes and double quotes get a backslash, and so does a single
			// quote where values are single-quoted; control characters become unicode escapes.
			StringBuilder b = new StringBuilder();
			for (char c : obj.toString().toCharArray()) {
				if (c == '\\' || c == '"' || (c == '\'' && !KeyParam)) {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			return b.toString();
		}
		
		/**
		 * 功能描述: 转换成Js的key
		 * @param buf
		 * @param value
		 */
		private static void keyToString(StringBuffer buf, Object value) {
			if (KeyParam) {
				buf.append("\"");
				buf.append(getJsString(value));
				buf.append("\"");
				buf.append(":");
			}else {
				buf.append(getJsString(value));
				buf.append(":");
			}
		}

		/**
		 * 功能描述: 转换成Js的value, 底下可还有嵌套对象需要递归调用
		 * @param buf
		 * @param objValue
		 */
		private static void valueToString(StringBuffer buf, Object objValue) {
			// 转换成为Js的value, 底下可还有嵌套对象需要递归调用
			if (objValue instanceof Map) {
				buf.append(getJsMap((Map)objValue));
			} else if (objValue instanceof Collection) {
				buf.append(getJsCollection((Collection)objValue));
			} else if(isNumber(objValue)){
				// A leading dot gets a "0" prefix and is written as is, e.g. ".5" becomes 0.5.
				// Other numbers are written in full, without trailing zeros or an exponent.
				if(objValue.toString().substring(0, 1).equals(".")){
					buf.append(getJsString("0" + objValue.toString()));
				}else{
					// Exact as written; a form only Java's parser reads, such as "12d", goes through double.
					String num = getJsString(objValue);
					BigDecimal d = isNum(num);
					if (d == null) d = BigDecimal.valueOf(Double.parseDouble(num));
					buf.append(d.stripTrailingZeros().toPlainString());
				}
				 
			}
			else {
				// Anything not a map, collection or number is written as a quoted string.
				if (KeyParam) {
					buf.append("\"");
					buf.append(getJsString(objValue));
					buf.append("\"");
				}else{
					buf.append("\'");
					buf.append(getJsString(objValue));
					buf.append("\'");
				}
				
				
			}
		}
		
		/**
		 * 功能描述: 判断是否是数字
		 * @param obj
		 * @return
		 */
		private static boolean isNumber(Object obj) {
			// With checkIsNum off no value counts as a number, so all scalars are quoted.
			if(!checkIsNum){
				return false;
			}
			// 判断是否是数字
			if (obj instanceof Float) {
				return true;
			} else if (obj instanceof Integer) {
				return true;
			} else if (obj instanceof Double) {
				return true;
			} else {
				if(obj!=null){
					// A text with no dot that starts with "0" stays a string, so "007" keeps its
					// zeros. "0" itself is quoted as well.
					if(!obj.toString().contains(".")&&obj.toString().startsWith("0")){
						return false;
					}
					try {
						Float.parseFloat(obj.toString());
						return true;
					} catch (Exception e) {
						return false;
					}
					
				}else{
					return false;
				}
			}

		}
		
		/**
		 * 功能描述: 遍历 xml 节点, 子节点名对应其去空白后的文本 <br>
		 * @param element
		 * @return
		 */
		private static Map iterateElement(Element element) 
		    { 
		        // Children with non-empty trimmed text map name to that text. Text-free leaf
		        // children are left out, and a child that has only nested elements maps to its own
		        // map. Siblings of one name are gathered into a list.
		        List jiedian = element.getChildren(); 
		        Element et = null; 
		        Map obj = new HashMap(); 
		        List list = null; 
		        for (int i = 0; i < jiedian.size(); i++) 
		        { 
		            list = new LinkedList(); 
		            et = (Element) jiedian.get(i); 
		            if (et.getTextTrim().equals(""))
		            { 
		                if (et.getChildren().size() == 0)
		                {} 
		                else 
		                { 
		                    Map child = iterateElement(et);
		                    if (obj.containsKey(et.getName()))
		                    { 
		                        Object o = obj.get(et.getName());
		                        if (o instanceof List) list = (List) o; else list.add(o);
		                    } 
		                    list.add(child); 
		                    obj.put(et.getName(), list.size() > 1 ? list : child); 
		                } 
		            } 
		            else
		            { 
		                if (obj.containsKey(et.getName()))
		                { 
		                    Object o = obj.get(et.getName());
		                    if (o instanceof List) list = (List) o; else list.add(o);
		                } 
		                list.add(et.getTextTrim()); 
		                obj.put(et.getName(), list.size() > 1 ? list : et.getTextTrim()); 
		            } 
		        } 
		        return obj; 
		    }
		

		public static void main(String[] args) {
			
			
			
			String jsonStr = JSON_TOOL.xml2JSON("<xml><ToUserName>aa</ToUserName><FromUserName>bb</FromUserName><CreateTime>12345678</CreateTime><MsgType>ddddd</MsgType><Content>dddd</Content></xml>");
			JSONObject jsonBean =  JSONObject.parseObject(jsonStr);  
		    jsonBean =  JSONObject.parseObject(jsonBean.getString("xml"));  
		    System.out.println(jsonBean.getString("ToUserName"));
		    Map<String,Object> map = new HashMap<String,Object>();
		        map = JSONObject.toJavaObject(jsonBean, Map.class); 
		        System.out.println(map.get("ToUserName"));
			System.out.println(xml2Map("<xml><ToUserName>aa</ToUserName><FromUserName>bb</FromUserName><CreateTime>12345678</CreateTime><MsgType>ddddd</MsgType><Content>dddd</Content></xml>").get("CreateTime"));
		    
		}
	
	
	
}
