/*
 * Stand-in for JSR 211 (javax.microedition.content), which no registry serves: thrown when no
 * content handler answers to a name.
 */
package javax.microedition.content;

public class ContentHandlerException extends Exception {
	public ContentHandlerException(String message) {
		super(message);
	}
}
