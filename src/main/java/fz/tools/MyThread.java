/*
 * Runnable that prints the name of the thread running it.
 */
package fz.tools;

public class MyThread implements Runnable {

	public void run() {
		System.out.println(Thread.currentThread().getName());
	}
}
