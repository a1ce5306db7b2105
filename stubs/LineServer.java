/*
 * Stand-in for the line server that TalkClient talks to on port 4700:
 *   java stubs/LineServer.java [port]      (default 4700)
 * It answers each line it reads with the same line (an echo), for each client in a thread.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LineServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4700;
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("line server stand-in on port " + port);
			while (true) {
				Socket s = server.accept();
				new Thread(() -> {
					try (Socket c = s;
							BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
							PrintWriter out = new PrintWriter(c.getOutputStream(), true)) {
						for (String line = in.readLine(); line != null; line = in.readLine()) {
							out.println(line);
						}
					} catch (Exception e) {
						System.out.println("client ended: " + e);
					}
				}).start();
			}
		}
	}
}
