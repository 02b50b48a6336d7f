/*
 * Stand-in for JSR 211 (javax.microedition.content), which no registry serves: told by a
 * ContentHandlerServer that a request is waiting.
 */
package javax.microedition.content;

public interface RequestListener {
	void invocationRequestNotify(ContentHandlerServer handler);
}
