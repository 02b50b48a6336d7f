/*
 * Stand-in for JSR 211 (javax.microedition.content), which no registry serves: a content
 * handler's queue of requests. Requests are queued by Registry.invoke; the listener is told on
 * the invoker's thread, as the platform would tell it on its own.
 */
package javax.microedition.content;

import java.util.Vector;

public class ContentHandlerServer {
	private final String appName;
	private final Vector queue = new Vector();
	private RequestListener listener;

	ContentHandlerServer(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	/** The next request, or null when none waits (its one caller asks without waiting). */
	public synchronized Invocation getRequest(boolean wait) {
		if (queue.isEmpty()) {
			return null;
		}
		Invocation invocation = (Invocation) queue.elementAt(0);
		queue.removeElementAt(0);
		return invocation;
	}

	public boolean finish(Invocation invocation, int status) {
		invocation.setStatus(status);
		return true;
	}

	void enqueue(Invocation invocation) {
		synchronized (this) {
			queue.addElement(invocation);
		}
		if (listener != null) {
			listener.invocationRequestNotify(this);
		}
	}
}
