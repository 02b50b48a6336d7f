/*
 * Stand-in for JSR 211 (javax.microedition.content), which no registry serves. A program gets its
 * handler server with getServer(class name) and sends requests with getRegistry(its own class
 * name).invoke: a request with an ID is queued for the handler of that class name (a MIDlet's)
 * until the MIDlet takes it, even one sent before the MIDlet started; one without an ID (as this
 * project sends to the home-screen app, which is not installed here) is written to the log and
 * finished.
 */
package javax.microedition.content;

import java.util.Hashtable;

public class Registry {
	private static final Hashtable servers = new Hashtable();

	private final String appName;

	private Registry(String appName) {
		this.appName = appName;
	}

	public static Registry getRegistry(String classname) {
		return new Registry(classname);
	}

	public static ContentHandlerServer getServer(String classname) {
		synchronized (servers) {
			ContentHandlerServer server = (ContentHandlerServer) servers.get(classname);
			if (server == null) {
				server = new ContentHandlerServer(classname);
				servers.put(classname, server);
			}
			return server;
		}
	}

	public boolean invoke(Invocation invocation) {
		invocation.invokingAppName = appName;
		invocation.setStatus(Invocation.WAITING);
		ContentHandlerServer server = invocation.getID() == null ? null : getServer(invocation.getID());
		if (server == null) {
			byte[] data = invocation.getData();
			System.out.println("content handler: " + invocation.getType() + " " + invocation.getURL()
					+ " data:" + (data == null ? 0 : data.length) + " (no handler here)");
			invocation.setStatus(Invocation.OK);
			return false;
		}
		server.enqueue(invocation);
		return true;
	}
}
