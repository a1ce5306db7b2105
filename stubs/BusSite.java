/*
 * Stand-in for the bus sites that GrabBusInfo (bus.mapbar.com) and DownLoadFile's main
 * (chengdu.8684.cn) read, reached as the JVM's HTTP proxy:
 *   java stubs/BusSite.java [port] [data file]      (default 8091, stubs/bus-lines.txt)
 *   java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8091 -cp ... com.biz.web.GrabBusInfo
 *   java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8091 -cp ... fz.tools.DownLoadFile
 * It serves, from the data file (a line a row: name|full name|id|stations forward|stations back,
 * and one row code|<the city's code>):
 *   /chengdu/xianlu_<c>        the lines whose name starts with c, as ".inforB dd a" links
 *   /chengdu/xianlu/<id>/      the stations forward, as "#scrollTr a" links
 *   /chengdu/xianlu/<id>/1     the stations back
 *   chengdu.8684.cn/so.php?k=pp&q=<line>   the search page, in GBK: "var code='<code>';" and the
 *                              lines whose name starts with <line>
 * and answers 404 to anything else.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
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
		server.createContext("/", ex -> {
			URI uri = ex.getRequestURI();
			if ("chengdu.8684.cn".equals(uri.getHost())) {
				answer(ex, search(uri, rows), Charset.forName("GBK"));
			} else {
				answer(ex, page(uri.getPath(), rows), StandardCharsets.UTF_8);
			}
		});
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
			String stations = path.equals(line) ? f[3] : path.equals(line + "1") ? f[4] : null;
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

	/** The search page for k=pp&q=<line>: the city's code as a script variable, and the matching lines. */
	static String search(URI uri, List<String> rows) throws java.io.IOException {
		String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
		if (!uri.getPath().equals("/so.php") || !query.startsWith("k=pp&q=")) {
			return null;
		}
		String q = URLDecoder.decode(query.substring("k=pp&q=".length()), "UTF-8");
		StringBuilder b = new StringBuilder();
		StringBuilder lines = new StringBuilder("<ul>");
		for (String row : rows) {
			String[] f = row.split("\\|", -1);
			if (f.length == 2 && f[0].equals("code")) {
				b.append("<script type=\"text/javascript\">var code='" + f[1] + "';</script>\n");
			} else if (f.length == 5 && f[0].startsWith(q)) {
				lines.append("<li><a href=\"/x_" + f[2] + "\">" + f[1] + "</a></li>\n");
			}
		}
		return b.append(lines).append("</ul>").toString();
	}

	static void answer(HttpExchange ex, String body, Charset charset) throws java.io.IOException {
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(charset);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=" + charset.name());
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
