/*
 * A MIDlet that serves as a content handler for a host application and for camera pictures. The
 * first startApp builds the canvas, menu, text-box commands and device model, registers this class
 * as handler server, and drains queued invocations before starting the canvas thread. A request
 * with a file: URL is scaled twice through the media processor into a photo and a thumbnail stored
 * on UploadScreen. Any other URL is a host command (START, SHOW, STOP, CONFIG, SESSION) that
 * updates MainCanvas static state and brings the canvas forward. Text entry goes through
 * showTextBox and commandAction, which share previousDisplayable, textboxText, textboxSubmitted
 * and MainCanvas.refreshBusy.
 */
package com.sonyericsson.kx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import unnamed.UploadScreen;
import unnamed.MenuScreen;
import unnamed.ItemList;
import unnamed.MessageTypeReader;
import unnamed.LoginHelper;
import unnamed.ConfigData;
import unnamed.UserInfo;
import unnamed.InfoCodec;
import unnamed.StringRecord;
import unnamed.MainCanvas;
import unnamed.ConfigCodec;
import unnamed.GraphicsUtil;
import unnamed.ApiClient;
import unnamed.NewsList;
import unnamed.InvocationSender;

public class KxMIDlet extends MIDlet implements CommandListener,
		RequestListener {
	public Display display;

	// for "take pic" capability
	private ContentHandlerServer handlerServer;
	// target sizes for photos: landscape {width, height}, portrait {width, height}
	public static int[] photoSizes = { 504, 378, 378, 504 };
	// target sizes for thumbnails: landscape {width, height}, portrait {width, height}
	public static int[] thumbSizes = { 156, 117, 117, 156 };

	/**
	 * Passes the action, the optional payload and this class to InvocationSender and returns its
	 * result; destroyApp uses it with no wait to send STOP.
	 */
	public final boolean invokeHandler(final boolean waitForResponse,
			final String action, final byte[] data) {
		System.out.println("***************************************");
		System.out.println("******MainApp invoc HS:" + action + "*********");
		System.out.println("***************************************");

		return InvocationSender.send(waitForResponse, action, data,
				this.getClass());
	}

	public static KxMIDlet instance;

	public static MainCanvas mainCanvas;
	public MenuScreen menuScreen;
	public TextBox textbox;

	/**
	 * Written only by commandAction: OK, YES and NO copy the text box contents, BACK leaves the
	 * earlier value in place.
	 */
	public static String textboxText = null;
	/**
	 * Set to true by commandAction and never cleared in this class, so whoever reads it must reset
	 * it.
	 */
	public static boolean textboxSubmitted = false;
	public Displayable previousDisplayable;

	public static Command textboxOKCMD, textboxBACKCMD;
	public static Command textboxYESCMD, textboxNOCMD;
	
	/**
	 * When false, a camera picture can't switch screens yet, so processRequests sets
	 * handleUpdateFlag instead.
	 */
	public static boolean canvasReady = false;
	public static boolean handleUpdateFlag = false;
	public static ApiClient apiClient;
	public static UserInfo userInfo;
	public static NewsList newsList;
	public static MessageTypeReader messageCounts;
	public static ItemList itemList;
	public static String deviceModel;
	public static boolean refreshDone = false;
	public static long startTime = 0;
	/**
	 * True after a host command, false after a camera picture or after the text box closes.
	 */
	public static boolean hostInvoked = true;
	public static boolean updateEnabled = false;
	public static boolean updateCheat = false;
	// set by scaleImage: true when the source image is wider than high
	public static boolean isLandscape = true;
	// send "STOP" to the host when the application is destroyed
	public boolean sendStopOnDestroy = true;

	/**
	 * Setup runs only while mainCanvas is null, so a restart after pauseApp keeps the existing
	 * objects; startTime and the update flags are refreshed on every call.
	 */
	public final void startApp() {
		System.out.println("*****************startApp**********************8");
		if (mainCanvas == null) {
			instance = this;
			mainCanvas = new MainCanvas();
			menuScreen = new MenuScreen(null, null, null, null);
			menuScreen.loadImages();
			display = Display.getDisplay(this);
			// Reads gameText entries 74, 75, 76 and 80, so those entries must exist by this point.
			createTextBoxCommand();

			determineDeviceModel();

			// Open HandlerServer, for "take pic" capability
			try {
				System.out.println("startApp:" + this.getClass().getName());
				// Get HandlerServer object
				handlerServer = Registry.getServer(this.getClass().getName());
				// Set Listener
				handlerServer.setListener(this);
				// If there are any pending invocation requests in the queue,
				// process them first
				processRequests();
			} catch (Exception e) {
				// Invalid ID
				System.out.println("Error to handle handler!");
			}
			// after the pending requests, so that a CONFIG among them fills the login form
			if (!mainCanvas.running) {
				mainCanvas.startThread();
			}
		}

		startTime = System.currentTimeMillis();

		// Check the update settings
		String kUpdate = getAppPropertyOr("updateCheat", "false");
		// Only the exact value "true" enables it; an absent property counts as "false".
		updateCheat = kUpdate.equals("true");
		String kUpdateEn = getAppPropertyOr("KxUPD", "Y");
		// Any value other than "N", including an absent property, leaves updates enabled.
		if (kUpdateEn.equals("N")){
			updateEnabled = false;
		} else {
			updateEnabled = true;
		}
	}

	public final void destroyApp(boolean unconditional) {

		// False when the host itself sent STOP, so the stop isn't echoed back.
		if (sendStopOnDestroy) {
			invokeHandler(false, "STOP", null);
		}

		// Reloads the login state, blanks the password unless it is to be remembered, then stores
		// it again.
		LoginHelper.load();
		if (!MainCanvas.rememberPassword) {
			MainCanvas.password = "";
		}
		LoginHelper.save();
	}

	public final void pauseApp() {
		System.out.println("*****************pauseApp**********************8");
	}

	/**
	 * Reacts only to the four text-box commands while the current text box is showing; other
	 * commands are ignored.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (displayable.equals(textbox)
				&& (command.equals(textboxBACKCMD)
						|| command.equals(textboxOKCMD)
						|| command.equals(textboxYESCMD) || command
						.equals(textboxNOCMD))) {
			// BACK skips this step, so the earlier text survives a cancelled edit.
			if (command.equals(textboxOKCMD) || command.equals(textboxYESCMD)
					|| command.equals(textboxNOCMD)) {
				textboxText = textbox.getString();
			}

			hostInvoked = false;
			display.setCurrent(previousDisplayable);

			if (command.equals(textboxOKCMD) || command.equals(textboxYESCMD)
					|| command.equals(textboxNOCMD))
				textboxSubmitted = true;

			if (textboxText == null) {
				System.out.println("textboxText is null");
			} else {
				System.out.println("textboxText:" + textboxText + ",LEN:"
						+ textboxText.length());
			}

			// Releases the lock that showTextBox set, letting refreshes continue.
			MainCanvas.refreshBusy = false;
		}
	}

	private static void determineDeviceModel() {
		deviceModel = getPlatformName();
	}

	/**
	 * YES and NO are both of type OK, so commandAction tells them apart by object identity, not by
	 * type.
	 */
	private static void createTextBoxCommand() {
		textboxOKCMD = new Command(MainCanvas.gameText[74], Command.OK, 1);
		textboxBACKCMD = new Command(MainCanvas.gameText[76], Command.BACK, 1);
		textboxYESCMD = new Command(MainCanvas.gameText[75], Command.OK, 1);
		textboxNOCMD = new Command(MainCanvas.gameText[80], Command.OK, 1);
	}

	/**
	 * Stores the screen to return to and sets refreshBusy until commandAction clears it. The box
	 * gets only the given command plus BACK. TextBox throws IllegalArgumentException if maxSize is
	 * not positive or the text is longer than maxSize.
	 */
	public final void showTextBox(int titleindex, String text, Command okcommand,
			int maxSize, int inputType, Displayable displayable) {
		MainCanvas.refreshBusy = true;
		previousDisplayable = displayable;
		textbox = null;

		textbox = new TextBox(MainCanvas.gameText[titleindex], text, maxSize,
				inputType);
		textbox.addCommand(okcommand);
		textbox.addCommand(textboxBACKCMD);
		textbox.setCommandListener(this);

		display.setCurrent(textbox);
	}

	public final void openWapUrl(String url) {
		{
			try {
				System.out.println("connect wap to :" + url);
				// A missing browser only prints a stack trace, so the caller gets no sign of
				// failure.
				this.platformRequest(url);
			} catch (ConnectionNotFoundException e) {
				// if the device does not have a WAP browser, this
				// exception is thrown
				e.printStackTrace();
			}
		}
	}

	/**
	 * The default applies only when the property is absent; an empty value is returned as it is.
	 */
	private String getAppPropertyOr(String key, String defaultValue) {
		String value = getAppProperty(key);
		if (value == null)
			value = defaultValue;
		return value;
	}

	// for "take pic" capability
	public final void invocationRequestNotify(
			final ContentHandlerServer contentHandlerServer) {
		// Called by the handler server when requests arrive while the MIDlet runs; it drains the
		// queue the same way as at startup.
		System.out.println("Invocation in Kaixin MainApp");
		System.out.println(contentHandlerServer.getAppName());
		// If there are any pending invocation requests in the queue, process
		// them
		processRequests();
	}

	/**
	 * Pulls requests without blocking until the queue is empty, and finishes each one with OK,
	 * including file requests that failed inside their try block.
	 */
	private void processRequests() {
		// If ContentHandlerServer is null, return
		if (handlerServer == null) {
			System.out.println("Handler Server == null!");
			return;
		}

		// Loop until there are no more invocation requests available
		Invocation invoc = null;
		do {
			// Get next request without waiting for completion
			// Because there is no return value for this application, we do not
			// need
			// to block until Requstiation completion
			invoc = handlerServer.getRequest(false);

			// There may be some null values
			if (invoc != null) {
				String url = invoc.getURL();

				// Invocation Request information
				System.out.println("URL:" + url);
				System.out.println("Action:" + invoc.getAction());
				System.out.println("Type:" + invoc.getType());

				String[] args = invoc.getArgs();
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						System.out.println("Args[" + i + "]=" + args[i]);
					}
				}

				System.out.println("Invoker:" + invoc.getInvokingAppName());
				// Response arguments
				String[] args2 = getRequestArgs();

				// The file is opened twice because the first scaling uses up the stream: first the
				// full photo, then the thumbnail, both keeping the aspect ratio. A 1600x1200
				// picture becomes a 504x378 photo and a 156x117 thumbnail.
				if (url != null && url.startsWith("file:") == true) {
					System.out.println("Invoker:camera invoc MainAPP");

					try {
						InputStream fin = null;
						ByteArrayInputStream fin2 = null;
						FileConnection fc;
						fc = (FileConnection) Connector.open(url);
						System.out.println("FileConnection:" + url);
						fin = fc.openInputStream();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						scaleImage(fin, bos, true, false);
						UploadScreen.photoData = bos.toByteArray();
						System.out.println(UploadScreen.photoData.length);
						fin.close();

						fin = fc.openInputStream();
						bos.close();
						bos = new ByteArrayOutputStream();
						UploadScreen.fileName = GraphicsUtil
								.defaultPhotoName();
						UploadScreen.photoTitle = "";

						scaleImage(fin, bos, true, true);
						fin.close();
						fc.close();
						fin2 = new ByteArrayInputStream(bos.toByteArray());
						UploadScreen.thumbnail = Image.createImage(fin2);
						System.out
								.println("UpdateCanvas.exampleImg width :"
										+ UploadScreen.thumbnail.getWidth());
						System.out
								.println("UpdateCanvas.exampleImg height:"
										+ UploadScreen.thumbnail.getHeight());

						// With handleUpdateFlag set, the switch to the upload screen happens
						// later, once the canvas is ready.
						if (canvasReady) {
							mainCanvas.setScreen(MainCanvas.STATE_UPLOAD);
						} else {
							handleUpdateFlag = true;
						}

						hostInvoked = false;

						if (mainCanvas != null) {
							mainCanvas.showBlank();
							display.setCurrent(null);
							display.setCurrent(mainCanvas);
							MainCanvas.hideBlank();
						}
					}

					catch (Exception ex) {
					}
				}
				else {
					// The URL carries the command name and the invocation data carries its
					// payload.
					hostInvoked = true;

					System.out.println("Invoker:HS invoc MainAPP");
					// Handle it
					handleRequest(url, invoc.getData());
				}

				if (invoc.getResponseRequired()) {
					System.out.println("Require response: true");
					// Set response arguments
					invoc.setArgs(args2);
				}

				// Invocation finished
				handlerServer.finish(invoc, Invocation.OK);

			}
		} while (invoc != null); // Check if there are other pending requests
	}

	/**
	 * Picks a target box by orientation and by photo or thumbnail, then, with keepAspect,
	 * recomputes the shorter side from the source ratio. As a side effect it sets isLandscape. Any
	 * failure is rethrown as a RuntimeException, which processRequests catches.
	 */
	private static void scaleImage(final InputStream is,
			final OutputStream os, boolean keepAspect, boolean isThumb) {
		try {
			MediaProcessor mp = GlobalManager.createMediaProcessor("image/jpeg");

			mp.setInput(is, is.available());
			mp.setOutput(os);

			javax.microedition.amms.control.imageeffect.ImageTransformControl it = (javax.microedition.amms.control.imageeffect.ImageTransformControl) mp
					.getControl("javax.microedition.amms.control.imageeffect.ImageTransformControl");
			javax.microedition.amms.control.FormatControl format = (javax.microedition.amms.control.ImageFormatControl) mp
					.getControl("javax.microedition.amms.control.ImageFormatControl");

			it.setEnabled(true);
			int srcWidth = it.getSourceWidth();
			int srcHeight = it.getSourceHeight();
			int dstWidth;
			int dstHeight;

			// A square source takes the portrait branch: a 1000x1000 photo gets the 378x504 box,
			// and keepAspect turns it into 504x504.
			if (srcWidth > srcHeight) {
				if (isThumb) {
					dstWidth = thumbSizes[0];
					dstHeight = thumbSizes[1];
				} else {
					dstWidth = photoSizes[0];
					dstHeight = photoSizes[1];
				}
				isLandscape = true;
			} else {
				if (isThumb) {
					dstWidth = thumbSizes[2];
					dstHeight = thumbSizes[3];
				} else {
					dstWidth = photoSizes[2];
					dstHeight = photoSizes[3];
				}
				isLandscape = false;
			}

			// keep the source aspect ratio
			if (keepAspect && srcWidth > srcHeight) {
				// Example: a 1600x900 source gives 504 * 0.5625 = 283.5, which is truncated to
				// 283, so the photo is 504x283.
				dstHeight = (int) (dstWidth * ((float) srcHeight / (float) srcWidth));
			} else {
				if (keepAspect)
					dstWidth = (int) (dstHeight * ((float) srcWidth / (float) srcHeight));
			}

			// The whole source is used without cropping; the third argument of setTargetSize is
			// the rotation, here none.
			it.setSourceRect(0, 0, srcWidth, srcHeight);
			it.setTargetSize(dstWidth, dstHeight, 0);
			format.setFormat("image/jpeg");
			format.setParameter("quality", 75);

			// Blocks until the encoded JPEG has been written to os.
			mp.complete();
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	private static String[] getRequestArgs() {
		return null;
	}

	/**
	 * Dispatches on an exact match of the URL; unknown names only print and return. The method
	 * always returns null.
	 */
	private String[] handleRequest(String url, byte[] data) {
		if (data == null) {
			System.out.println("Handle: " + url + "  data:null");
		} else {
			System.out.println("Handle: " + url + "  Size:" + data.length);
		}

		if (url == null) {
			return null;
		}

		else if (url.compareTo("START") == 0) {
			System.out.println("START");

			// START resets the screen state to STATE_NONE and starts the canvas thread before
			// bringing the canvas forward.
			mainCanvas.showBlank();
			mainCanvas.screenState = MainCanvas.STATE_NONE;
			mainCanvas.startThread();
			display.setCurrent(null);
			display.setCurrent(mainCanvas);
			MainCanvas.hideBlank();
		}

		else if (url.compareTo("SHOW") == 0) {
			System.out.println("SHOW");

			// The main menu is shown only when the canvas is ready and not loading; otherwise only
			// the canvas is brought forward.
			if (canvasReady) {
				if (mainCanvas.screenState != MainCanvas.STATE_LOADING) {
					mainCanvas.setScreen(MainCanvas.STATE_MAIN_MENU);
				}
			}

			mainCanvas.showBlank();
			display.setCurrent(null);
			display.setCurrent(mainCanvas);
			MainCanvas.hideBlank();
		}

		else if (url.compareTo("STOP") == 0) {
			// Cleared first so that the destroyApp call below does not send STOP back to the host.
			sendStopOnDestroy = false;
			try {
				if (mainCanvas != null && mainCanvas.loginScreen != null) {
					mainCanvas.loginScreen = null;
				}

				this.notifyDestroyed();
				// After notifyDestroyed the application manager does not call destroyApp, so it is
				// called here to save the login state.
				destroyApp(false);
			} catch (Exception ex) {
			}
		}

		else if (url.compareTo("CONFIG") == 0) {
			System.out.println("INVOC_CONFIG start");
			try {
				// If decoding fails or yields null, nothing is saved and the canvas is still
				// shown. isFirstLaunch takes the configSaved value as it stands.
				ConfigData configData = ConfigCodec.decodeConfig(data);
				if (configData != null) {

					MainCanvas.accountName = configData.accountName;
					MainCanvas.password = configData.password;

					MainCanvas.rememberPassword = configData.rememberPassword;

					MainCanvas.isFirstLaunch = configData.configSaved;
					MainCanvas.refreshInterval = configData.refreshInterval;

					LoginHelper.save();
				}

			}

			catch (Exception e) {
			}

			display.setCurrent(null);
			display.setCurrent(mainCanvas);

			// In startApp, pending requests are handled before the thread starts, so a queued
			// CONFIG is applied before the canvas runs.
			if (!mainCanvas.running) {
				mainCanvas.startThread();
			}
			MainCanvas.hideBlank();
		}

		else if (url.compareTo("SESSION") == 0) {
			try {
				// The record's keyName, keyValue and keyLabel become uid, verify and wapVerify.
				StringRecord info = InfoCodec.readInfo(data);
				if (info != null) {
					MainCanvas.uid = info.keyName;
					MainCanvas.verify = info.keyValue;
					MainCanvas.wapVerify = info.keyLabel;
				}

			} catch (Exception ex) {
			}

			display.setCurrent(null);
			display.setCurrent(mainCanvas);
			if (!mainCanvas.running) {
				mainCanvas.startThread();
			}
			MainCanvas.hideBlank();
		}

		return null;
	}

	/**
	 * True only when the system property is missing.
	 */
	public static boolean isRatAbsent() {
		if (System.getProperty("com.sonyericsson.net.rat") == null)
			return true;
		else
			return false;
	}

	/**
	 * False when mcc is absent or equals cmcc; when cmcc is absent and mcc is present, the result
	 * is true.
	 */
	public static boolean isNonCmccNetwork() {
		String cmcc = System.getProperty("com.sonyericsson.net.cmcc");
		String mcc = System.getProperty("com.sonyericsson.net.mcc");
		if (mcc == null)
			return false;

		if (mcc.equals(cmcc))
			return false;
		else
			return true;
	}

	public static String getSubscriberNumber() {
		// An absent property becomes an empty string, so callers never see null.
		String retVal = System.getProperty("com.sonyericsson.sim.subscribernumber");
		if (retVal == null)
			retVal = "";

		return retVal;
	}

	/**
	 * Returns the text before the first "/", for example "Model/1.0" gives "Model"; a missing
	 * property, a missing slash or a leading slash gives the fixed fallback name.
	 */
	private static String getPlatformName() {
		String kx_platform_name = System.getProperty("microedition.platform");

		if (kx_platform_name == null)
			return "Norika";

		int i = kx_platform_name.indexOf("/");
		if (i > 0)
			return kx_platform_name.substring(0, i);

		return "Norika";
	}

}
