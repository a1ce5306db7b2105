/*
 * Renders maps as XML-like text. printMap writes each entry as a tag named by its key around the
 * value's text, inside a res_ wrapper. printList joins one such block per row, then adds a size
 * element, all inside a results_ wrapper.
 */
package fz.tools;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrintXML {
	/**
	 * 
	 * 功能描述: 输出map <br>
	 * 
	 * @param rt
	 * @param mapVal
	 * @return
	 * @throws IOException 
	 */
	public static String printMap(String rt, Map<String, Object> mapVal) throws IOException {
		StringBuffer st = new StringBuffer();
		Iterator<String> it = mapVal.keySet().iterator();
		
		st.append("<res_" + rt + ">\n");
		

		while (it.hasNext()) {
			String k = it.next();
			// Keys and values go in unescaped; a null value is written as the text "null", and
			// entries follow the map's iteration order.
			st.append("<" + k+ ">\n");
			st.append( mapVal.get(k) + "\n");
			st.append("</" + k + ">\n");
			
			
			
		}
		st.append("</res_" + rt + ">\n");

		return st.toString();

	}

	/**
	 * 
	 * 功能描述: 打印LM <br>
	 * 
	 * @param rt
	 * @param lst
	 * @return
	 * @throws IOException 
	 */
	

	public static String printList(String rt, List<Map<String, Object>> lst) throws IOException {
		StringBuffer st = new StringBuffer();
		st.append("<results_" + rt + ">");
		for (int i = 0; i < lst.size(); i++) {
			st.append(printMap(rt, lst.get(i)));
		}
		// The count comes after all rows; an empty list gives only the wrapper and a size of 0.
		st.append("<results_" + rt + "_size>");
		st.append(lst.size());
		st.append("</results_" + rt + "_size>");
		st.append("</results_" + rt + ">");

		return st.toString();

	}

	public static void listTOmap() {
		

	}

}
