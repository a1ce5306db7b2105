/*
 * Runs the web app from src/main/webapp in an embedded Tomcat at /pmp on a free port, then calls
 * ChartServlet and DWR over real HTTP. The static server and base URL are set once in start(),
 * which also resets and seeds report w1, its two columns k and v, and three ED_SHOP_PARM rows
 * whose keys start with "w". Every call goes through request(), which sends the cookie field and
 * adds the container's JSESSIONID to it. Calls in one test therefore share one HTTP session, so
 * login has to come before the session-attribute calls.
 */
package com.biz.web;

import static com.biz.TestSupport.sql;
import static org.junit.Assert.assertTrue;

import com.biz.TestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web app as web.xml and dwr.xml join it, in Tomcat 7 as at the start: ChartServlet and DWR calls over HTTP. */
public class WebAppTest {
	/**
	 * The same value is sent as the DWRSESSIONID cookie and as the prefix of each DWR body's
	 * scriptSessionId, so the two always agree.
	 */
	private static final String DWR_SESSION = "pmptestpmptestpmptestpmptes";
	private static Tomcat server;
	private static String base;
	/**
	 * JUnit makes a new instance for each test, so a JSESSIONID picked up in one test never
	 * reaches another.
	 */
	private String cookie = "DWRSESSIONID=" + DWR_SESSION;

	@BeforeClass
	public static void start() throws Exception {
		int port = TestSupport.freePort();
		server = new Tomcat();
		server.setPort(port);
		server.setBaseDir("target/test-tomcat");
		server.addWebapp("/pmp", new File("src/main/webapp").getAbsolutePath());
		server.start();
		base = "http://localhost:" + port + "/pmp/";
		sql("delete from RP_SEARCH where SEARCHID='w1'", "delete from RP_SRCHD where SEARCHID='w1'",
				"delete from ED_SHOP_PARM where SHOP_PARM like 'w%'",
				"insert into RP_SEARCH (SEARCHID,SEARCH,`SQL`) values ('w1','参数',"
						+ "'select SHOP_PARM k,SHOP_PVALUE v from ED_SHOP_PARM where SHOP_PARM like ''w%'' and () order by SHOP_PARM')",
				"insert into RP_SRCHD values ('w1',10,'键','k',1,0,'否'),('w1',10,'值','v',2,0,'是')",
				"insert into ED_SHOP_PARM values ('w红茶','1.5'),('wb','2'),('w绿茶','3')");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Writing a body turns the call into a POST. A non-2xx reply makes getInputStream throw, which
	 * fails the test with the IOException.
	 */
	private String request(String path, String type, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestProperty("Cookie", cookie);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Reading a header sends the request. Only the name=value part is kept, e.g.
		// "JSESSIONID=AB12; Path=/pmp" adds "; JSESSIONID=AB12".
		String set = c.getHeaderField("Set-Cookie");
		if (set != null && set.startsWith("JSESSIONID=")) {
			cookie += "; " + set.split(";")[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream is = c.getInputStream()) {
			for (int b = is.read(); b != -1; b = is.read()) {
				out.write(b);
			}
		}
		return out.toString("UTF-8");
	}

	/** A GET with the parameters in the URL's query, as a page's grid sends them. */
	private String get(String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		// Takes key/value pairs, and an odd count throws ArrayIndexOutOfBounds. Only values are
		// URL-encoded, e.g. ("t","w1","pvs","茶") gives "t=w1&pvs=%E8%8C%B6".
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return request("ChartServlet?" + b, null, null);
	}

	private String dwr(String script, String method, String... params) throws Exception {
		// A DWR plain-call body with one call, c0. Each argument is typed "string:" in the order
		// the method takes it.
		StringBuilder b = new StringBuilder("callCount=1\nwindowName=\nc0-scriptName=" + script + "\nc0-methodName=" + method + "\nc0-id=0\n");
		for (int i = 0; i < params.length; i++) {
			b.append("c0-param").append(i).append("=string:").append(params[i]).append('\n');
		}
		b.append("batchId=0\ninstanceId=0\npage=%2Fpmp%2F\nscriptSessionId=" + DWR_SESSION + "/pmptest-pmptest1\n");
		return request("dwr/call/plaincall/" + script + "." + method + ".dwr", "text/plain", b.toString());
	}

	@Test
	public void chartServletReportDataAndSelectList() throws Exception {
		// "茶" matches w红茶 (1.5) and w绿茶 (3), so the total is 2 and 4.5 is their sum.
		String data = get("t", "w1", "params", "SHOP_PARM", "pvs", "茶", "res_str", "k,v,");
		assertTrue(data, data.contains("\"total\" : 2") && data.contains("\"v\":4.5") && data.contains("\"k\":\"w红茶\""));
		// ";" splits pvs into OR alternatives, so "wb" or "绿" matches wb and w绿茶 but not w红茶.
		String some = get("t", "w1", "params", "SHOP_PARM", "pvs", "wb;绿", "res_str", "k,v,");
		assertTrue(some, some.contains("\"total\" : 2") && !some.contains("\"w红茶\""));
		String posted = request("ChartServlet", "application/x-www-form-urlencoded; charset=UTF-8",
				"t=w1&params=SHOP_PARM&pvs=" + URLEncoder.encode("红", "UTF-8") + "&res_str=k,v,");
		assertTrue(posted, posted.contains("\"total\" : 1") && posted.contains("\"k\":\"w红茶\""));
		String list = get("method", "chart_sellist", "tabname", "ED_SHOP_TYPE", "tid", "SHOP_TYPEID", "page", "1");
		assertTrue(list, list.contains("\"rows\" : [") && list.contains("\"footer\""));
	}

	@Test
	public void dwrCallsReachTheBusinessClassesWithTheSession() throws Exception {
		// A wrong password must be refused before the right one logs in. The later getSessionAtt
		// reads empid from the session that login filled.
		String denied = dwr("ShopBiz", "login", "9999", "x");
		assertTrue(denied, denied.contains("res:false"));
		String login = dwr("ShopBiz", "login", "9999", "admin");
		assertTrue(login, login.contains("res:true"));
		String att = dwr("SessionManger", "getSessionAtt", "empid", "s", "c");
		assertTrue(att, att.contains("name:\"9999\""));
		dwr("SessionManger", "addSession", "dept", "D1");
		String dept = dwr("SessionManger", "getSessionAtt", "dept", "s", "c");
		assertTrue(dept, dept.contains("name:\"D1\""));
		// The column list follows the RP_SRCHD order, k then v.
		String chart = dwr("FChart", "getChartData", "w1");
		assertTrue(chart, chart.contains("res_col_str\":\"k,v,\""));
	}
}
