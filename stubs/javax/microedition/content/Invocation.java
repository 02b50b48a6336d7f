/*
 * Stand-in for JSR 211 (javax.microedition.content), which no registry serves: the request that
 * one program hands another through the content handler Registry. Only the members this project
 * calls.
 */
package javax.microedition.content;

public class Invocation {
	public static final int WAITING = 3;
	public static final int OK = 5;

	private String url;
	private String type;
	private String action;
	private String id;
	private String[] args;
	private byte[] data;
	private boolean responseRequired = true;
	private volatile int status = 1;
	String invokingAppName;

	public Invocation() {
	}

	public void setURL(String url) { this.url = url; }
	public String getURL() { return url; }
	public void setType(String type) { this.type = type; }
	public String getType() { return type; }
	public void setAction(String action) { this.action = action; }
	public String getAction() { return action; }
	/** The handler meant, by its class name. */
	public void setID(String id) { this.id = id; }
	public String getID() { return id; }
	public void setArgs(String[] args) { this.args = args; }
	public String[] getArgs() { return args; }
	public void setData(byte[] data) { this.data = data; }
	public byte[] getData() { return data; }
	public void setResponseRequired(boolean required) { this.responseRequired = required; }
	public boolean getResponseRequired() { return responseRequired; }
	public int getStatus() { return status; }
	void setStatus(int status) { this.status = status; }
	public String getInvokingAppName() { return invokingAppName; }
}
