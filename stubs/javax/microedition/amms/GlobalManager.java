/*
 * Stand-in for JSR 234 (javax.microedition.amms), which no registry serves: makes the media
 * processors. Only JPEG images are handled, by Java SE imaging.
 */
package javax.microedition.amms;

import javax.microedition.media.MediaException;

public class GlobalManager {
	public static MediaProcessor createMediaProcessor(String contentType) throws MediaException {
		if (!"image/jpeg".equals(contentType)) {
			throw new MediaException("Unsupported content type: " + contentType);
		}
		return new ImageProcessor();
	}
}
