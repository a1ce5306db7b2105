/*
 * Stand-in for the bus site that GrabBusInfo reads (bus.mapbar.com), reached as the JVM's HTTP proxy:
 *   java stubs/BusSite.java [port] [data file]      (default 8091, stubs/bus-lines.txt)
 *   java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8091 -cp ... com.biz.web.GrabBusInfo
 * It serves, from the data file (one line a row: name|full name|id|stations forward|stations back):
 *   /chengdu/xianlu_<c>        the lines whose name starts with c, as ".inforB dd a" links
 *   /chengdu/xianlu/<id>/1     the stations forward, as "#scrollTr a" links
 *   /chengdu/xianlu/<id>/11    the stations back
 * and answers 404 to anything else.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class BusSite {
	static final String BASE = "http://bus.mapbar.com/chengdu/xianlu";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		List<String> rows = Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/bus-lines.txt"), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> answer(ex, page(ex.getRequestURI().getPath(), rows)));
		server.start();
		System.out.println("bus site stand-in on port " + port);
	}

	static String page(String path, List<String> rows) {
		StringBuilder b = new StringBuilder();
		if (path.startsWith("/chengdu/xianlu_")) {
			String c = path.substring("/chengdu/xianlu_".length());
			b.append("<div class=\"inforB\"><dl>");
			for (String row : rows) {
				String[] f = row.split("\\|", -1);
				if (f.length == 5 && f[0].startsWith(c)) {
					b.append("<dd><a href=\"" + BASE + "/" + f[2] + "/\" title=\"" + f[1] + "\">" + f[0] + "</a></dd>");
				}
			}
			return b.append("</dl></div>").toString();
		}
		for (String row : rows) {
			String[] f = row.split("\\|", -1);
			if (f.length != 5) {
				continue;
			}
			String line = "/chengdu/xianlu/" + f[2] + "/";
			String stations = path.equals(line + "1") ? f[3] : path.equals(line + "11") ? f[4] : null;
			if (stations != null) {
				b.append("<div id=\"scrollTr\">");
				for (String st : stations.split(",")) {
					if (!st.isEmpty()) {
						b.append("<a href=\"#\" title=\"" + st + "\">" + st + "</a>");
					}
				}
				return b.append("</div>").toString();
			}
		}
		return null;
	}

	static void answer(HttpExchange ex, String body) throws java.io.IOException {
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
