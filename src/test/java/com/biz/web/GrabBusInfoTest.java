/*
 * JUnit tests for bus line scraping and listing. The first test serves recorded pages from a local
 * stub through the JVM's HTTP proxy settings, checks stations per direction, and then replays the
 * collected station SQL into baby_station. The second reads bus lines back through Cdbus.
 */
package com.biz.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.biz.TestSupport;
import com.db.DB_Util_PMP;

import fz.tools.DownLoadFile;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GrabBusInfoTest {

	@Test
	public void stationsOfALineThroughTheBusSite() throws Exception {
		int port = TestSupport.freePort();
		// The stub loads the pages it serves from stubs/bus-lines.txt.
		Process site = TestSupport.stub("BusSite", port, "stubs/bus-lines.txt");
		// These properties route plain http requests made through java.net to the stub, so the
		// site URLs below are answered by it.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			GrabBusInfo grab = new GrabBusInfo();
			String url = "http://bus.mapbar.com/chengdu/xianlu/16/";
			List<Map<String, String>> forward = grab.getStation(url, "16", "正向");
			assertEquals("[{st_name=火车北站}, {st_name=骡马市}, {st_name=天府广场}, {st_name=火车南站}]", forward.toString());
			// 反 gives the reverse order, starting at the forward list's last stop.
			assertEquals("火车南站", grab.getStation(url, "16", "反").get(0).get("st_name"));
			assertEquals("金沙车站", grab.getStation(null, "1", "反").get(0).get("st_name"));
			// A line the site does not have gives null.
			assertNull(grab.getStation("http://bus.mapbar.com/chengdu/xianlu/k1/", "k1", "正向"));
			// Each successful call adds insert statements to stationSQL; 12 are expected from the
			// three successful calls above.
			assertEquals(12, grab.stationSQL.size());
			String search = DownLoadFile.getHtmlByURL("http://chengdu.8684.cn/so.php?k=pp&q=188", null);
			assertTrue(search, search.contains("var code='1001';") && search.contains("188路(天府广场-新会展中心)")
					&& !search.contains("16路"));

			// A missing page yields null instead of a file path.
			assertNull(new DownLoadFile().downloadFile("http://localhost:" + port + "/no/such/page", "missing.jpg", null));

			DB_Util_PMP.DBUpdate("delete from baby_station");
			for (String s : grab.stationSQL) {
				assertTrue(s, DB_Util_PMP.DBUpdate(s));
			}
			assertEquals("4", DB_Util_PMP.getData("select count(*) c from baby_station where bid='16' and st_direct='反'")
					.getSingleData().get("c"));
		} finally {
			// Cleared in finally so that later tests are not proxied, and the stub is stopped even
			// after a failure.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			site.destroy();
		}
	}

	@Test
	public void busLinesListed() {
		DB_Util_PMP.DBUpdate("delete from baby_xianlu");
		assertTrue(DB_Util_PMP.DBUpdate("insert into baby_xianlu (id,bid,bname,sname,bnum,burl,city)  values(\"1\",\"16\",\"16路\","
				+ "\"16路(火车北站-火车南站)\",\"16\",\"http://bus.mapbar.com/chengdu/xianlu/16/\",\"成都\");"));
		List<?> lines = new Cdbus().getCdAllBus();
		assertEquals(1, lines.size());
		assertEquals("16路", ((Map<?, ?>) lines.get(0)).get("bname"));
	}
}
