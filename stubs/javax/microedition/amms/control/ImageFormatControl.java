/*
 * Stand-in for JSR 234 (javax.microedition.amms.control), which no registry serves: the format
 * control of an image processor.
 */
package javax.microedition.amms.control;

public interface ImageFormatControl extends FormatControl {
}
