/*
 * Declares a Runnable whose run and main methods both have empty bodies.
 */
package cdga.ab.udp;

import java.io.IOException;

public class UDPTest implements Runnable {

	@Override
	public void run() {

	}

	public static void main(String[] args) throws IOException {

	}

}
