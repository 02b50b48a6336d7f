package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * HTTP helper of ApiClient: form posts, raw byte posts and downloads over SocketHttpConnection.
 * One request runs at a time; reset() cancels it from another thread through a StreamCloser.
 */
public final class StringUtil {

	/** Route of the last request, as UpgradeChecker's connType: 0 none, 1 direct. */
	public int statusCode = 0;

	/** Percent of the body sent by the running post. */
	public int progress = 0;

	private SocketHttpConnection connection;
	private InputStream input;
	private OutputStream output;

	public StringUtil(String url) {
	}

	public final byte[] post(String url, DataRecord data) {
		try {
			return request(url, HttpConnection.POST, data.contentType, data.form.getBytes("UTF-8"));
		} catch (Exception ex) {
			return null;
		}
	}

	public final byte[] post(String url, byte[] body) {
		return request(url, HttpConnection.POST, "image/jpeg", body);
	}

	public final byte[] download(String url) {
		return request(url, HttpConnection.GET, null, null);
	}

	/**
	 * Returns the response body of a 200 reply, or null when the request fails, is cancelled or
	 * gets any other status.
	 */
	private synchronized byte[] request(String url, String method, String type, byte[] body) {
		progress = 0;
		statusCode = 0;
		try {
			connection = SocketHttpConnection.open(url);
			statusCode = 1;
			connection.setRequestMethod(method);
			if (type != null) {
				connection.setRequestProperty("Content-Type", type);
			}
			if (body != null) {
				connection.setRequestProperty("Content-Length", String.valueOf(body.length));
			}
			output = connection.openOutputStream();
			if (body != null) {
				// Sent in 1 KB pieces so the percent can be shown while a photo goes out.
				for (int sent = 0; sent < body.length;) {
					int n = Math.min(1024, body.length - sent);
					output.write(body, sent, n);
					output.flush();
					sent += n;
					progress = (int) (sent * 100L / body.length);
				}
			}
			output.flush();
			input = connection.openInputStream();
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = input.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
			return bos.toByteArray();
		} catch (Exception ex) {
			System.out.println("http error:" + ex.toString());
			return null;
		} finally {
			close();
		}
	}

	/** Cancels the running request from another thread. */
	public final void reset() {
		new StreamCloser(connection, input, output);
	}

	public final void close() {
		try {
			if (output != null) {
				output.close();
			}
		} catch (Exception ex) {
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception ex) {
		}
		output = null;
		input = null;
		connection = null;
	}

	/** Form encoding of s as UTF-8. */
	public static String encode(String s) {
		StringBuffer sb = new StringBuffer();
		try {
			byte[] bytes = s.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				int b = bytes[i] & 0xff;
				if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
						|| b == '-' || b == '_' || b == '.' || b == '*') {
					sb.append((char) b);
				} else if (b == ' ') {
					sb.append('+');
				} else {
					sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
				}
			}
		} catch (Exception ex) {
		}
		return sb.toString();
	}

	public static String escape(String s) {
		return encode(s);
	}

	public static String decode(byte[] data, int offset, int length) {
		try {
			return new String(data, offset, length, "UTF-8");
		} catch (Exception ex) {
			return new String(data, offset, length);
		}
	}

	/** The text between the first from and the next to after it, e.g. the host:port of a URL. */
	public static String between(String s, String from, String to) {
		int start = s.indexOf(from) + from.length();
		int end = s.indexOf(to, start);
		return end < 0 ? s.substring(start) : s.substring(start, end);
	}

	/** The text after the first sep found at or after from, e.g. the path after a URL's host. */
	public static String segment(String s, String sep, int from) {
		int index = s.indexOf(sep, from);
		return index < 0 ? "" : s.substring(index + sep.length());
	}
}
