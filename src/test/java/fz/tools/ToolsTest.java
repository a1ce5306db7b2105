package fz.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.biz.FChart;
import com.dz.sys.Chart_column;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

public class ToolsTest {

	private static Map<String, Object> row(String... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void jsonListHasRowsAndFooterSums() {
		List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
		lst.add(row("name", "a", "qty", "1.5", "big", "12345670", "code", "007"));
		lst.add(row("name", "b", "qty", "2", "big", "8", "code", "x"));
		String js = JSON_TOOL.getJsObject_List(lst, Arrays.asList("name", "qty", "big"));
		assertTrue(js, js.contains("\"total\" : 2"));
		assertTrue(js, js.contains("{\"name\":\"a\",\"qty\":1.5,\"big\":12345670,\"code\":\"007\"}"));
		String footer = js.substring(js.indexOf("\"footer\""));
		assertTrue(footer, footer.contains("\"name\":\"合计\""));
		assertTrue(footer, footer.contains("\"qty\":3.5"));
		assertTrue(footer, footer.contains("\"big\":12345678"));
	}

	@Test
	public void xmlToMapReadsUnderRootXmlOnly() {
		Map<String, Object> m = JSON_TOOL.xml2Map("<xml><ToUserName>aa</ToUserName><CreateTime>12345678</CreateTime></xml>");
		assertEquals("aa", m.get("ToUserName"));
		assertEquals("12345678", m.get("CreateTime"));
		assertNull(JSON_TOOL.xml2Map("<other><a>1</a></other>"));
		assertTrue(JSON_TOOL.xml2JSON("<r><a>1</a></r>").contains("\"a\":\"1\""));
	}

	@Test
	public void zipRoundTrip() throws Exception {
		String s = "我是中国人 你是谁 abc";
		String z = ZipStrUtil.compress(s);
		assertFalse(s.equals(z));
		assertEquals(s, ZipStrUtil.unCompress(z));
	}

	@Test
	public void parseXmlFlattensResponseAndFeatures() {
		String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><EASYXML><RESPONSE maxrecord=\"1\" result=\"OK\"/><FEATURES>"
				+ "<FEATURE centerx=\"104.1\" centery=\"30.6\"><FIELD name=\"MC\" value=\"水井坊-均隆街\"/></FEATURE></FEATURES></EASYXML>";
		assertEquals("OK_u1||1$$104.1,30.6||水井坊-均隆街", new XmlParser().parseXML(xml, "u1"));
		assertEquals("ERR_u2", new XmlParser().parseXML("<E><RESPONSE result=\"ERR\"/></E>", "u2"));
	}

	@Test
	public void fileTypeByExtension() {
		assertEquals("img", FileType.getFileType("a.JPG"));
		assertEquals("doc", FileType.getFileType("b.docx"));
		assertEquals("other", FileType.getFileType("c.exe"));
	}

	@Test
	public void printListWrapsEachRow() throws Exception {
		List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
		lst.add(row("id", "1"));
		assertEquals("<results_r><res_r>\n<id>\n1\n</id>\n</res_r>\n<results_r_size>1</results_r_size></results_r>",
				PrintXML.printList("r", lst));
	}

	@Test
	public void serials() {
		assertTrue(Time_util.getSerial().matches("\\d{23}"));
		String j = Time_util.getJSerial();
		assertEquals(24, j.length());
		assertFalse(j.contains("/"));
		assertFalse(j.equals(Time_util.getJSerial()));
	}

	@Test
	public void poolsCompleteOnlyWhenBothRanAndNoneIsActive() throws Exception {
		ThreadPoolExecutor a = ThreadPool.getThreadPool(10);
		ThreadPoolExecutor b = ThreadPool.getThreadPool(10);
		assertFalse(ThreadPool.isAllComplete(a, b));
		a.execute(new MyThread());
		b.execute(new MyThread());
		assertTrue(ThreadPool.isAllComplete(a, b));
		CountDownLatch hold = new CountDownLatch(1);
		b.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		assertFalse(ThreadPool.isAllComplete(a, b));
		hold.countDown();
		a.shutdown();
		b.shutdown();
	}

	@Test
	public void columnNamesJoined() {
		List<Object> cols = new ArrayList<Object>();
		assertEquals("", Chart_column.formatListTOStr(cols));
		for (String c : new String[] { "a", "b" }) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("colname", c);
			cols.add(m);
		}
		assertEquals("a,b", Chart_column.formatListTOStr(cols));
	}

	@Test
	public void finalQuerySqlFillsTheEmptyWhere() {
		FChart fc = new FChart();
		String sql = "select * from T where () order by A";
		assertEquals("select * from T where (1=1) order by A", fc.getFinalQuerySQL(sql, "", ""));
		assertEquals("select * from T where (A like '%x%' and B like '%y''s%') order by A",
				fc.getFinalQuerySQL(sql, "A,B", "x,y's"));
		assertEquals("select * from T where (((A like '%x%') or (A like '%z%') ) ) order by A",
				fc.getFinalQuerySQL(sql, "A", "x;z"));
		assertEquals("select * from T WHERE ((D between to_date('2024-01-01','yyyy-MM-dd') and to_date('2024-02-01','yyyy-MM-dd')) ) and (1)",
				fc.getFinalQuerySQL("select * from T WHERE () and (1)", "D", "2024-01-01^2024-02-01"));
	}
}
