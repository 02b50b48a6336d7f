/*
 * Shows a photo-upload screen with a thumbnail, a caption field and a blinking cursor, and reacts
 * to its soft-key commands. loadImages loads each image once per instance and sets the screen's
 * soft keys; paint draws the static thumbnail and photoTitle. Caption text comes from a system
 * text box: handleCommand code 4 opens it, and fetchPendingText later copies its result into
 * photoTitle.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class UploadScreen {
	public static boolean active = false;

	public Image uploadImage;

	public Image uploadImage2;

	public Image uploadNameImage;

	public Image logoSmallImage;

	public long lastBlinkTime = 0;

	public static String photoTitle = "";

	public static Image thumbnail;

	public static byte[] photoData;

	public static String fileName;

	public final void loadImages() {

		if (uploadImage == null)
			uploadImage = GraphicsUtil.loadImage("/upload.png");
		if (uploadImage2 == null)
			uploadImage2 = GraphicsUtil.loadImage("/upload-2.png");
		if (logoSmallImage == null)
			logoSmallImage = GraphicsUtil.loadImage("/logo_small.png");
		if (uploadNameImage == null)
			uploadNameImage = GraphicsUtil.loadImage("/upload_name.png");
		KxMIDlet.mainCanvas.setSoftKeyIds(new int[] { 75, 69, 76 });
	}

	public final void paint(Graphics g) {

		// Both orientations draw the same layout apart from the upload image, thumbnail and logo
		// offsets.
		if (KxMIDlet.isLandscape) {
			g.setColor(0xd01e3b);
			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			g.drawImage(uploadImage, 40, 40, 0);
			g.drawImage(thumbnail, 40, 40, 0);
			g.drawImage(logoSmallImage, 28, 28, 0);
			g.setColor(0xffffff);
			g.setFont(Theme.boldFont);
			GraphicsUtil.drawStringById(g, 54, 33, 190, 0);
			g.drawImage(uploadNameImage, 33, 217, 0);
			g.setColor(0);
			g.setFont(Theme.mediumFont);
			g.drawString(photoTitle, 36, 219, 0);
			long time = System.currentTimeMillis();
			// The cursor is drawn once more than 500 ms have passed since lastBlinkTime, and the
			// timer restarts after 1000 ms, so with lastBlinkTime 0 a paint at 600 or 1001 shows
			// it and one at 1200 does not.
			if (time - lastBlinkTime > 500) {
				g.fillRect(36 + Theme.mediumFont.stringWidth(photoTitle), 218,
						1, Theme.mediumFont.getHeight() - 2);
				if (time - lastBlinkTime > 1000) {
					lastBlinkTime = time;
				}
			}
		}
		else {
			// background color

			g.setColor(0xd01e3b);
			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			g.drawImage(uploadImage, 60, 35, 0);
			g.drawImage(thumbnail, 60, 35, 0);
			g.drawImage(logoSmallImage, 48, 23, 0);
			g.setColor(0xffffff);
			g.setFont(Theme.boldFont);
			GraphicsUtil.drawStringById(g, 54, 33, 190, 0);
			g.drawImage(uploadNameImage, 33, 217, 0);
			g.setColor(0);
			g.setFont(Theme.mediumFont);
			g.drawString(photoTitle, 36, 219, 0);
			long time = System.currentTimeMillis();
			if (time - lastBlinkTime > 500) {
				// blinking cursor after the text
				g.fillRect(36 + Theme.mediumFont.stringWidth(photoTitle), 218,
						1, Theme.mediumFont.getHeight() - 2);
				if (time - lastBlinkTime > 1000) {
					lastBlinkTime = time;
				}
			}
		}

	}

	
	/**
	 * Clearing textboxText after copying means each text box result is applied only once.
	 */
	public static void fetchPendingText() {
		if (KxMIDlet.textboxText != null) {
			photoTitle = KxMIDlet.textboxText;
			KxMIDlet.textboxText = null;
		}
	}

	/**
	 * Code 4 opens a text box prefilled with photoTitle; code 7 clears active and goes to the
	 * loading screen with menuLevel 10; code 8 sets the current display to null.
	 */
	public static void handleCommand(int cmd) {

		switch (cmd) {
		case 4:
			KxMIDlet.instance.showTextBox(54, photoTitle,
					KxMIDlet.textboxOKCMD, 8, TextField.ANY, KxMIDlet.mainCanvas);

			break;
		case 7:
			active = false;
			MainCanvas.menuLevel = 10;
			KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_LOADING);
			break;
		case 8:
			KxMIDlet.instance.display.setCurrent(null);
			break;
		}
	}
}
