/*
 * Stand-in for the shop's front site, whose pages ShopBiz turns into static files
 * (net/news.jsp?ch=static&id=<id> and net/shop/index.jsp) and DownLoadFile.downloadFile fetches:
 *   java stubs/FrontSite.java [port] [web root]      (default 8092, target/)
 * then DWR ShopBiz.setAppUrl("http://localhost:8092/"). It makes the front site's folder
 * <web root>/dd100/net/shop/ and answers every page, as GBK, with a plain page naming the page and
 * its query (so the id of a news page). It does not rebuild the front site.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class FrontSite {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
		new File(args.length > 1 ? args[1] : "target", "dd100/net/shop").mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			String query = ex.getRequestURI().getQuery();
			byte[] bytes = ("<html><head><title>" + ex.getRequestURI().getPath() + "</title></head><body>\n"
					+ "<p>page: " + ex.getRequestURI().getPath() + "</p>\n"
					+ "<p>query: " + (query == null ? "" : query) + "</p>\n</body></html>").getBytes("GBK");
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		});
		server.start();
		System.out.println("front site stand-in on port " + port);
	}
}
