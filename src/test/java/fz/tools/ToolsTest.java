package fz.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
		lst.add(row("name", "a", "qty", "1.5", "big", "12345670", "code", "007", "id", "20261216145452761822466", "note", "say \"hi\"\n"));
		lst.add(row("name", "b", "qty", "2", "big", "8", "code", "x"));
		String js = JSON_TOOL.getJsObject_List(lst, Arrays.asList("name", "qty", "big", "id"));
		assertTrue(js, js.contains("\"total\" : 2"));
		assertTrue(js, js.contains("{\"name\":\"a\",\"qty\":1.5,\"big\":12345670,\"code\":\"007\",\"id\":20261216145452761822466,"
				+ "\"note\":\"say \\\"hi\\\"\\u000a\"}"));
		com.alibaba.fastjson.JSON.parse(js);
		String footer = js.substring(js.indexOf("\"footer\""));
		assertTrue(footer, footer.contains("\"name\":\"合计\""));
		assertTrue(footer, footer.contains("\"qty\":3.5"));
		assertTrue(footer, footer.contains("\"big\":12345678"));
		assertTrue(footer, footer.contains("\"id\":20261216145452761822466"));
	}

	@Test
	public void xmlToMapReadsUnderRootXmlOnly() {
		Map<String, Object> m = JSON_TOOL.xml2Map("<xml><ToUserName>aa</ToUserName><CreateTime>12345678</CreateTime></xml>");
		assertEquals("aa", m.get("ToUserName"));
		assertEquals("12345678", m.get("CreateTime"));
		assertNull(JSON_TOOL.xml2Map("<other><a>1</a></other>"));
		assertTrue(JSON_TOOL.xml2JSON("<r><a>1</a></r>").contains("\"a\":\"1\""));
		assertEquals("{\"r\":{\"a\":[\"1\",\"2\"],\"b\":{\"c\":\"x\"}}}", JSON_TOOL.xml2JSON("<r><a>1</a><a>2</a><b><c>x</c></b></r>"));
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
		assertEquals("OK_u3||1$$1,2||a", new XmlParser().parseXML("<E>\n <RESPONSE maxrecord=\"1\" result=\"OK\"/>\n <FEATURES>\n"
				+ "  <FEATURE centerx=\"1\" centery=\"2\">\n   <FIELD name=\"MC\" value=\"a\"/>\n  </FEATURE>\n </FEATURES>\n</E>", "u3"));
		try {
			new XmlParser().parseXML("<E><RESPONSE", "u4");
			fail("a reply that does not parse");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void fileTypeByExtension() {
		assertEquals("img", FileType.getFileType("a.JPG"));
		assertEquals("doc", FileType.getFileType("b.docx"));
		assertEquals("other", FileType.getFileType("c.exe"));
		assertEquals("img", FileType.getFileType("photo.2024.png"));
		assertEquals("other", FileType.getFileType("README"));
	}

	@Test
	public void printListWrapsEachRow() throws Exception {
		List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
		lst.add(row("id", "1"));
		assertEquals("<results_r><res_r>\n<id>\n1\n</id>\n</res_r>\n<results_r_size>1</results_r_size></results_r>",
				PrintXML.printList("r", lst));
	}

	@Test
	public void serials() throws Exception {
		assertTrue(Time_util.getSerial().matches("\\d{23}"));
		String j = Time_util.getJSerial();
		assertEquals(24, j.length());
		assertFalse(j.contains("/"));
		assertFalse(j.equals(Time_util.getJSerial()));
		assertFalse(Time_util.timeCha("2000-01-01 00:00:00"));
		assertTrue(Time_util.timeCha(Time_util.time_last(31) + " 00:00:00"));
		Thread[] threads = new Thread[4];
		String[] bad = new String[1];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 20000 && bad[0] == null; i++) {
					try {
						String now = Time_util.getNowTime();
						if (!now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
							bad[0] = now;
						}
					} catch (RuntimeException e) {
						bad[0] = e.toString();
					}
				}
			});
			threads[t].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertNull(bad[0]);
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
