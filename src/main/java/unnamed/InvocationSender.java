/*
 * Hands a byte payload to the content handler registry under the calling class's name. It wraps
 * url and data in an Invocation whose type depends on retr, invokes it, polls every 20 ms until
 * the status leaves WAITING, and then reports true. Any exception reports false.
 */
package unnamed;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

public final class InvocationSender {

    /**
     * 发送消息
     * @return boolean
     * @param retr boolean
     * @param url String
     * @param data byte[]
     * @param c Class
     */
    public static boolean send(boolean retr, String url, byte[] data, Class c) {
	try {
	    System.out.println("Invoke");
	    Registry reg = Registry.getRegistry(c.getName());
	    Invocation invocation = new Invocation();
	    invocation.setURL(url);
	    invocation.setData(data);
	    if (retr) {
		invocation.setType("KX:");
	    } else {
		invocation.setType("KXHS:");
	    }
	    invocation.setAction("send");
	    invocation.setResponseRequired(false);

	    reg.invoke(invocation);

	    // Returns true once the status is no longer WAITING, whatever that final status is.
	    do {
		try {
		    Thread.sleep(20);
		} catch (Exception ex) {}
	    } while (invocation.getStatus() == Invocation.WAITING);

	    System.out.println("Send ok");
	    return true;
	} catch (Exception ex) {
	    System.out.println("Exception in Invoke:" + ex.toString());
	    return false;
	}
    }

}
