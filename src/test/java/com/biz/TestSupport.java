/*
 * Helpers shared by the test classes. Each call of session() gets its own attribute map, so
 * sessions never share state. freePort() is called before stub(): the port number goes to the
 * child process, and the caller owns the returned process and must destroy it.
 */
package com.biz;

import static org.junit.Assert.assertTrue;

import com.db.DB_Util;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Test helpers: an HttpSession over a map (as DWR hands one in), SQL set-up, and the stand-ins of stubs/.
 */
public class TestSupport {

	public static HttpSession session() {
		Map<String, Object> attrs = new HashMap<String, Object>();
		// Only setAttribute and getAttribute act; every other method returns null.
		return (HttpSession) Proxy.newProxyInstance(TestSupport.class.getClassLoader(), new Class[] { HttpSession.class },
				(proxy, m, a) -> {
					if (m.getName().equals("setAttribute")) {
						attrs.put((String) a[0], a[1]);
					} else if (m.getName().equals("getAttribute")) {
						return attrs.get(a[0]);
					}
					return null;
				});
	}

	public static void sql(String... statements) {
		for (String s : statements) {
			// Stops at the first statement that fails, with that statement as the assertion
			// message.
			assertTrue(s, DB_Util.DBUpdate(s));
		}
	}

	public static int freePort() throws Exception {
		// Port 0 asks the system for a free port; the socket is closed before the number is
		// returned.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts java stubs/<name>.java with the port and arguments, and waits until the port answers. */
	public static Process stub(String name, int port, String... args) throws Exception {
		String[] cmd = new String[3 + args.length];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "stubs/" + name + ".java";
		cmd[2] = String.valueOf(port);
		System.arraycopy(args, 0, cmd, 3, args.length);
		// Runs the stub as a single source file on the current JVM, with output and errors going
		// to target/<name>.log.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("target/" + name + ".log")).start();
		// Polls up to 120 times, 250 ms apart, about 30 seconds in all, until a connection
		// succeeds.
		for (int i = 0; i < 120; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return p;
			} catch (Exception e) {
				Thread.sleep(250);
			}
		}
		p.destroy();
		throw new IllegalStateException(name + " did not start");
	}
}
