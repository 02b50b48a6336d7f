/*
 * Stand-in for JSR 234 (javax.microedition.amms.control), which no registry serves: sets the
 * output format and its parameters.
 */
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface FormatControl extends Control {
	void setFormat(String format);

	int setParameter(String parameter, int value);
}
