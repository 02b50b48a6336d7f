/*
 * Stand-in for JSR 234 (javax.microedition.amms), which no registry serves: a processor that
 * reads media from an input stream, applies its controls and writes the result.
 */
package javax.microedition.amms;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;

public interface MediaProcessor extends Controllable {
	void setInput(InputStream input, int length) throws MediaException;

	void setOutput(OutputStream output);

	void complete() throws MediaException;
}
