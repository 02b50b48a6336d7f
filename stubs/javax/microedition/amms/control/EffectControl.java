/*
 * Stand-in for JSR 234 (javax.microedition.amms.control), which no registry serves: a control
 * that can be switched on and off.
 */
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface EffectControl extends Control {
	void setEnabled(boolean enable);
}
