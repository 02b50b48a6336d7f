/*
 * Closes an output stream, input stream and connection on a thread started by its own constructor;
 * each close runs even if an earlier one throws, and the fields are cleared afterwards.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCloser extends Thread {

	public SocketHttpConnection connection = null;
	public InputStream input;
	public OutputStream output;

	public StreamCloser(SocketHttpConnection sc, InputStream is,
			OutputStream os) {

		this.connection = sc;
		this.input = is;
		this.output = os;
		start();
	}

	public final synchronized void run() {

		System.out.println("Begin cancel");
		try {
			if (output != null) {
				output.close();
			}
		} catch (Exception ex1) {
		}
		try {
			if (input != null) {
				input.close();
			}
		} catch (Exception ex1) {
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception ex1) {
		}

		System.out.println("End cancel");
		connection = null;
		input = null;
		output = null;
	}
}
