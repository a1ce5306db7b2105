/*
 * Opens a TCP connection to port 4700 on the local host and keeps sending the fixed line
 * "1234567", printing each reply. It stops when readLine returns null because the server closed
 * the stream; any exception is printed and ends the program.
 */
package cdga.ab.udp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class TalkClient {

	public static void main(String[] args) {

		boolean talkIsOk = true;
		try {
			Socket mysocket = new Socket("127.0.0.1", 4700);
			PrintWriter os = new PrintWriter(mysocket.getOutputStream());// 请求是往服务器发送消息，所以用输出流。
			BufferedReader is = new BufferedReader(new InputStreamReader(mysocket.getInputStream()));// 响应是从服务器获取消息，所以用是输入流
			while (talkIsOk) {
				String line = "1234567";
				os.println(line);
				// The PrintWriter buffers its output, so without this flush the line may never
				// reach the server and readLine below would wait forever.
				os.flush();

				String answer = is.readLine();
				if (answer == null) {// 服务器关闭了连接
					talkIsOk = false;
				} else {
					System.out.println("Server:" + answer);
				}

			}

			os.close();
			is.close();
			mysocket.close();
		} catch (Exception e) {
			System.out.println("Error" + e); // 出错，打印出错信息
		}
	}

}
