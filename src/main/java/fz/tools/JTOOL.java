/*
 * Static text and collection helpers: null to empty text, counting a substring, splitting comma
 * lists without empty entries, and copying a map's values into a list.
 */
package fz.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JTOOL {

	public static String NullToString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	// ch 在 str 中出现的次数
	public static int getChInStrNum(String str, String ch) {
		int num = 0;
		// The search resumes after the whole match, so overlaps count once: "aaa" searched for
		// "aa" gives 1.
		for (int i = str.indexOf(ch); i != -1; i = str.indexOf(ch, i + ch.length())) {
			num++;
		}
		return num;
	}

	// "a,b," 转为 [a, b]
	public static List<String> formatStrTOList(String str) {
		List<String> lst = new ArrayList<String>();
		for (String s : str.split(",")) {
			if (!s.equals("")) {
				lst.add(s);
			}
		}
		return lst;
	}

	public static List<Object> mapTOlist(Map<String, Object> m, String key) {
		return new ArrayList<Object>(m.values());
	}
}
