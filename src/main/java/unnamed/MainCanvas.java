/*
 * Runs the application's single Canvas. A thread from startThread loops about every 70 ms: it
 * dispatches queued keys, advances per-screen logic in tick and requests a repaint. screenState
 * picks which screen object paints and receives keys. A transition spinner, a note dialog and an
 * open sub menu sit above it and take keys before the screen does. keyPressed maps device codes to
 * logical indices 0–19 and queues them for the loop thread, and it also starts the short soft-key
 * highlight drawn by paintSoftKeys. setScreen switches state: it builds screen objects lazily,
 * sets the three soft-key label ids and, for the loading state, starts a WapConnectThread whose
 * type is menuLevel.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {

	public static final int STATE_NONE = 0;
	public static final int STATE_LOGIN = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_MAIN_MENU = 3;
	public static final int STATE_SETTINGS = 4;
	public static final int STATE_MESSAGES = 5;
	public static final int STATE_RECORDS = 6;
	public static final int STATE_UPLOAD = 7;
	public static final int STATE_UPLOAD_ALT = 8;
	/**
	 * One of the STATE_ constants; tick, paint and dispatchCommand all switch on it.
	 */
	public int screenState = STATE_NONE;
	/**
	 * Text ids for the left, centre and right soft-key labels; -1 hides that label.
	 */
	public int[] softKeyIds = new int[] {-1, -1, -1};
	public Font textFont = Theme.boldFont;
	public int textColor = 0;
	public static final int KEY_COUNT = 20;
	/**
	 * Indexed by the mapped key from mapKey (0–19), true while that key is held.
	 */
	public static boolean[] keyStates = new boolean[KEY_COUNT];
	/**
	 * Mapped keys pressed since the last frame. It holds at most 8, and further presses within one
	 * frame are dropped.
	 */
	private int[] keyQueue = new int[8];
	private int keyQueueCount = 0;
	public boolean alternateKeys = false;
	public static int screenWidth;
	public static int screenHeight;
	public LoginScreen loginScreen;
	public ContentScreen mainMenu;
	public ReplyPage messagesScreen;
	public RecordsScreen recordsScreen;
	public UploadScreen uploadScreen;
	public MenuScreen overlay = new MenuScreen(null, null, null, null);
	public Thread runThread;
	public boolean running = false;
	public static boolean simChanged = false;
	public static boolean soundOn = true;
	public static boolean isFirstLaunch = true;
	public static boolean rememberPassword = false;
	public static String accountName = "";
	public static String password = "";
	public static String uid;
	public static String verify;
	public static String wapVerify;
	/**
	 * Seconds between periodic refreshes, compared in tick against milliseconds since
	 * KxMIDlet.startTime. 86400 is one day, and 0 or less turns the refresh off.
	 */
	public static int refreshInterval = 86400;
	public static String cachedText = "";
	public static String lastSubscriberNumber = "";
	public static boolean isPaused = false;
	public static boolean upgradeAnswered = false;
	public static boolean upgradeConfirmed = false;
	public static boolean needUpgrade = false;
	public WapConnectThread progressTask;
	public WapConnectThread refreshTask;
	public static int menuLevel = 0;
	public int animTick = 0;
	public Image loadingBackground;
	public Image loadingStick;
	public static boolean refreshBusy = false;
	public static Image loadingIcon;
	public static Image shadowImage;
	public static boolean blankScreen = false;
	/**
	 * Snapshot of the label ids at the time a soft key was pressed; only the pressed key's slot is
	 * not -1.
	 */
	public static int[] pendingKeyIds = new int[] {-1, -1, -1};
	public static int pendingSoftKey = 0; // 0, 1, 2 or -1 when none
	public static int pendingFrames = 0;
	/**
	 * Frames the highlight lasts. With 3 it is drawn on four paints (counter 3, 2, 1, 0) before it
	 * clears.
	 */
	public static int pendingTimeout = 3;
	public long frameStartTime = 0L;
	public boolean reloadNeeded = false;
	public boolean saveNeeded = false;
	public static boolean noteShowing = false;
	public static WrappedText noteDialog;
	public static boolean noteHasText;
	public static String noteTitle;
	public static String noteBody;
	/**
	 * Width of the note's growing clip; paintNote adds 20 to it on each paint.
	 */
	public static int noteAnimOffset;
	/**
	 * Soft keys forced on every paint while a note shows. A slot other than -1 enables that key in
	 * handleNoteKey.
	 */
	public static int[] noteKeys;
	public static int[] resumeKeys;
	/**
	 * Soft keys restored when the note closes.
	 */
	public static int[] noteSavedKeys;
	public static int noteScrollY;
	public static boolean transitionActive = false;
	/**
	 * Filled once by loadStrings with 91 entries and indexed by the text ids used throughout this
	 * file.
	 */
	public static String[] gameText = null;
	public String[] textResourcePaths = new String[] {"/text.bin", "/textEN.bin"};

	private static void loadIcons() {
		try {
			loadingIcon = Image.createImage("/loading.png");
			shadowImage = Image.createImage("/shaddow_alpha_20%.png");
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("MainCanvas implements init() error:\n").append(ex.toString()).toString());
		}
	}

	public MainCanvas() {
		setFullScreenMode(true);
		// Layout uses this fixed 240x320 size rather than the size the canvas reports.
		screenWidth = 240;
		screenHeight = 320;
		loadStrings();
		loadIcons();
		LoginHelper.load();
	}

	/**
	 * Each call starts another loop thread on this canvas, so it is meant to be called once.
	 */
	public final void startThread() {
		runThread = new Thread(this);
		running = true;
		runThread.start();
	}

	/**
	 * Draws the current screen and then the layers above it in a fixed order: sub menu, note,
	 * transition, soft-key bar, and last the blank cover. Each later layer paints over the earlier
	 * ones.
	 */
	public final void paint(Graphics g) {
		switch (screenState) {
			case STATE_NONE: 
				break;
			case STATE_LOGIN: 
				loginScreen.paint(g);
				break;
			case STATE_LOADING: 
				paintLoading(g);
				break;
			case STATE_MAIN_MENU: 
				// Returning here also skips the overlays and the soft-key bar for this frame.
				if (mainMenu == null) {
					System.out.println("mainmenu is null");
					return;
				} else {
					mainMenu.drawPage(g);
				}
				break;
			case STATE_MESSAGES: 
				messagesScreen.paint(g);
				break;
			case STATE_RECORDS: 
				recordsScreen.paint(g);
				break;
			case STATE_UPLOAD: 
			case STATE_UPLOAD_ALT: 
				uploadScreen.paint(g);
				break;
		}
		if (MenuScreen.subMenuOpen) {
			overlay.paintItems(g);
		}
		if (noteShowing) {
			paintNote(g);
		}
		if (transitionActive) {
			paintTransition(g);
		}
		paintSoftKeys(g);
		if (blankScreen) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.setFont(Theme.italicFont);
			GraphicsUtil.drawStringById(g, 55, screenWidth / 2, screenHeight / 2, Graphics.BOTTOM|Graphics.HCENTER);
		}
	}

	/**
	 * serviceRepaints blocks until the white cover has been painted, so it is visible by the time
	 * this returns.
	 */
	public final void showBlank() {
		blankScreen = true;
		repaint();
		serviceRepaints();
	}

	/**
	 * Only clears the flag; the next repaint from the loop removes the cover.
	 */
	public static void hideBlank() {
		blankScreen = false;
	}

	private void loadLoadingImages() {
		try {
			loadingBackground = Image.createImage("/loading_background_white.png");
			loadingStick = Image.createImage("/loading_stick.png");
		} catch (Exception ex) {}
	}

	private void paintLoading(Graphics g) {
		g.setColor(208, 30, 59);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(MenuScreen.menuBarBackground, 0, screenHeight - MenuScreen.menuBarBackground.getHeight(), 0);
		g.setFont(Theme.mediumFont);
		g.setColor(MenuScreen.whiteColor);

		// targetType is the menuLevel the task was built with. Type 0 shows the loading text id,
		// and type 10 shows the percentage from apiClient.
		if (progressTask.targetType == 0) { // LOGIN
			GraphicsUtil.drawStringById(g, LoginScreen.loadingTextId, screenWidth / 2, 118, Graphics.TOP | Graphics.HCENTER);
		}
		
		if (progressTask.targetType == 10) { 
			g.drawString(new StringBuffer().append(KxMIDlet.apiClient.getProgress()).append("%").toString(), screenWidth / 2, 118,
						 Graphics.TOP | Graphics.HCENTER);
		}
		g.drawImage(loadingBackground, (screenWidth - loadingBackground.getWidth()) / 2, 143, 0);
		int barLeft;
		// barLeft centres the stick image on the screen, and barRight is barLeft plus its width.
		int barRight = (barLeft = (screenWidth - loadingStick.getWidth()) / 2) + loadingStick.getWidth();
		int stickX;
		// The stick moves 2 pixels per tick and wraps back to the left. With a 100-pixel image,
		// tick 51 gives barLeft + 102, which is past barRight, so both stickX and animTick reset.
		if ((stickX = barLeft + animTick * 2) > barRight) {
			stickX = barLeft;
			animTick = 0;
		}
		g.setClip(barLeft, 146, barRight - barLeft, loadingStick.getHeight());
		g.drawImage(loadingStick, stickX, 146, 0);
		// The second copy is right-anchored at the same x, so the stick extends on both sides of
		// stickX while the clip keeps both copies inside the bar.
		g.drawImage(loadingStick, stickX, 146, Graphics.TOP|Graphics.RIGHT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Copies the three values, so later changes to ids do not move the labels. null or any length
	 * other than 3 is ignored.
	 */
	public final void setSoftKeyIds(int[] ids) {
		if (ids != null && ids.length == 3) {
			softKeyIds[0] = ids[0];
			softKeyIds[1] = ids[1];
			softKeyIds[2] = ids[2];
		}
	}

	/**
	 * Sets the labels drawn at the left edge, the centre and the right edge, in that order.
	 */
	public final void setSoftKeys(int skip, int left, int right) {
		softKeyIds[0] = skip;
		softKeyIds[1] = left;
		softKeyIds[2] = right;
	}

	private void paintSoftKeys(Graphics g) {
		// Resets the clip first because the note and transition layers can leave it narrowed.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(MenuScreen.menuBarBackground, 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
		g.setFont(textFont);
		g.setColor(textColor);
		// The highlight image for the pressed key is drawn at a fixed x per slot. It is drawn only
		// if that key had a label when pressed.
		if ((pendingSoftKey == 0 || pendingSoftKey == 1 || pendingSoftKey == 2) && pendingKeyIds[pendingSoftKey] > -1) {
			int[] effectX = new int[] {0, 36, 160};
			g.drawImage(MenuScreen.commandEffects[pendingSoftKey],
							effectX[pendingSoftKey], screenHeight,
							Graphics.BOTTOM|Graphics.LEFT);
			// Counts one paint; once the counter drops below 0, pendingSoftKey becomes -1 and the
			// highlight stops.
			pendingFrames--;
			if (pendingFrames < 0) {
				pendingSoftKey = -1;
			}
		}
		if (softKeyIds[0] > -1) {
			GraphicsUtil.drawStringById(g, softKeyIds[0], 2, screenHeight - 2, Graphics.BOTTOM|Graphics.LEFT);
		}

		if (softKeyIds[1] > -1) {
			GraphicsUtil.drawStringById(g, softKeyIds[1], screenWidth / 2, screenHeight - 2,
						 Graphics.BOTTOM|Graphics.HCENTER);
		}

		if (softKeyIds[2] > -1) {
			GraphicsUtil.drawStringById(g, softKeyIds[2], screenWidth - 2, screenHeight - 2, Graphics.BOTTOM|Graphics.RIGHT);
		}
	}

	public final void run() {
		while (running) {
			frameStartTime = System.currentTimeMillis();
			processKeys();
			tick();
			repaint();

			try {
				long elapsedTime;
				// Keeps a frame near 70 ms. A frame that took 25 ms sleeps 45 ms, and one that
				// took 70 ms or more starts the next frame at once.
				if ((elapsedTime = System.currentTimeMillis() - frameStartTime) < 70L) {
					Thread.sleep(70L - elapsedTime);
				}
			} catch (Exception ex) {
				System.out.println(new StringBuffer().append("Run error:").append(ex.toString()).toString());
			}
		}

		// Reached after running is cleared; the current frame finishes before shutdown.
		if (KxMIDlet.apiClient != null) {
			KxMIDlet.apiClient.close();
		}
		KxMIDlet.instance.notifyDestroyed();
	}

	/**
	 * Stops the loop and destroys the MIDlet from the calling thread; the loop thread then also
	 * reaches notifyDestroyed after its last frame.
	 */
	public final void exit() {
		running = false;
		KxMIDlet.instance.destroyApp(false);
		KxMIDlet.instance.notifyDestroyed();
	}

	/**
	 * Checks run in priority order: the refresh rebuild, then the periodic refresh, then the freeze
	 * while a sub menu is open, then per-screen logic. Only one of them runs per frame.
	 */
	private void tick() {
		// 180 seconds makes the periodic refresh run every three minutes.
		if (KxMIDlet.updateCheat) {
			refreshInterval = 180;
		}
		// Set outside this method when a refresh finishes. The main menu data, message counts and,
		// only when counts[0] is above 0, message threads are rebuilt.
		if (KxMIDlet.refreshDone && !refreshBusy) {
			try {
				System.out.println("***********************");
				System.out.println("startRefresh...........");
				KxMIDlet.mainCanvas.mainMenu.loadData();
				ContentScreen.startLoading();
				System.out.println("refrestMainMenu..end ..");
				KxMIDlet.mainCanvas.messagesScreen.loadCounts();
				if (KxMIDlet.mainCanvas.messagesScreen.counts[0] > 0) {
					KxMIDlet.mainCanvas.messagesScreen.loadThreads();
				}
				System.out.println("createMessageMenu.end .");
				ReplyPage.restartRefresh();
				// Clearing the flag on both success and failure stops the rebuild from repeating
				// every frame.
				KxMIDlet.refreshDone = false;
				System.out.println("startRefresh.end.......");
				System.out.println("***********************");
				return;
			} catch (Exception ex) {
				System.out.println(new StringBuffer().append("startRefresh error:").append(ex.toString()).toString());
				KxMIDlet.refreshDone = false;
				return;
			}
		} else if (screenState > STATE_LOGIN && refreshInterval > 0 && System.currentTimeMillis() - KxMIDlet.startTime > (long) (refreshInterval * 1000)) {
			// Resetting the start time first makes the next interval count from now.
			KxMIDlet.startTime = System.currentTimeMillis();
			if (refreshTask != null) {
				refreshTask.cancel();
			}
			refreshTask = null;
			// Any earlier refresh task and reply refresh are cancelled before the new type-11 task
			// starts, so only one refresh runs.
			refreshTask = new WapConnectThread(11);
			if (ReplyPage.refreshThread != null) {
				ReplyPage.refreshThread.cancel();
			}
			refreshTask.start();
		} else if (MenuScreen.subMenuOpen) {
			return;
		} else {
			switch (screenState) {
				// First frame only. It opens the login screen and compares the subscriber number
				// with the stored lastSubscriberNumber. A different value drops the stored config and
				// marks a first launch.
				case STATE_NONE: 
					LoginScreen.reset();
					setScreen(STATE_LOGIN);
					reloadNeeded = false;
					saveNeeded = false;
					String signature;
					if ((signature = KxMIDlet.getSubscriberNumber()).equals(lastSubscriberNumber)) {
						simChanged = false;
					} else {
						simChanged = true;
					}

					if (simChanged) {
						loginScreen.openOverlay(4);
						rememberPassword = false;
						isFirstLaunch = true;
						lastSubscriberNumber = signature;
						LoginHelper.save();
					} else if (rememberPassword) {
						if (isFirstLaunch) {
							reloadNeeded = true;
						} else {
							saveNeeded = true;
						}
					}

					KxMIDlet.instance.display.setCurrent(this);
					break;
				case STATE_LOGIN: 
					// The flags were set by the STATE_NONE frame, so each branch runs once. Both
					// save and send an encoded config to the "CONFIG" handler. Only saveNeeded
					// goes straight on to the loading screen, with menuLevel 0 for the login task.
					if (reloadNeeded) {
						LoginHelper.save();
						KxMIDlet.instance.invokeHandler(false, "CONFIG", ConfigCodec.encodeConfig(accountName, password, rememberPassword, refreshInterval, true));
						loginScreen.setState(1);
					} else if (saveNeeded) {
						LoginHelper.save();
						KxMIDlet.instance.invokeHandler(false, "CONFIG", ConfigCodec.encodeConfig(accountName, password, rememberPassword, refreshInterval, true));
						loginScreen.setState(0);
						menuLevel = 0;
						KxMIDlet.mainCanvas.setScreen(STATE_LOADING);
					}

					reloadNeeded = false;
					saveNeeded = false;
					loginScreen.applyPendingInput();
					break;
				case STATE_LOADING: 
					// Drives the loading bar animation in paintLoading.
					animTick++;
					break;
				case STATE_MAIN_MENU: 
					mainMenu.applyResult();
					break;
				case STATE_SETTINGS: 
					break;
				case STATE_MESSAGES: 
					messagesScreen.handlePending();
					break;
				case STATE_RECORDS: 
					recordsScreen.checkInput();
					break;
				case STATE_UPLOAD:
					UploadScreen.fetchPendingText();
					break;
				default: 
					break;
			}
		}
	}
	
	/**
	 * A key goes to exactly one handler, chosen in order: transition, note, sub menu, then the
	 * current screen.
	 */
	private void dispatchCommand(int key) {
		if (transitionActive)
			handleTransitionKey(key);
		else if (noteShowing) {
			handleNoteKey(key);
		}
		else if (MenuScreen.subMenuOpen) {
			overlay.handleAction(key);
		}
		else {
			switch (screenState) {
				case STATE_NONE:
				default:
					break;
				case STATE_LOGIN:
					loginScreen.handleKey(key);
					break;
				case STATE_LOADING:
					handleSoftKey(key);
					break;
				case STATE_MAIN_MENU:
					mainMenu.handleCommand(key);
					break;
				case STATE_SETTINGS:
					break;
				case STATE_MESSAGES:
					messagesScreen.handleKey(key);
					break;
				case STATE_RECORDS:
					recordsScreen.handleCommand(key);
					break;
				case STATE_UPLOAD:
					UploadScreen.handleCommand(key);
					break;
			}
		}
	}

	public final void setScreen(int screen) {
		// Any note is closed and the login overlay is cleared on every switch, so a note must be
		// opened after setScreen.
		noteShowing = false;
		if (loginScreen != null) {
			loginScreen.overlayActive = false;
		}
		switch (screen) {
			case STATE_NONE: 
				break;
			case STATE_LOGIN: 
				// Leaving for login drops the main menu and messages so that they are built again
				// after the next login.
				mainMenu = null;
				messagesScreen = null;
				if (loginScreen == null) {
					loginScreen = new LoginScreen();
				}
				loginScreen.overlayActive = false;
				softKeyIds[0] = 67;
				softKeyIds[1] = 69;
				softKeyIds[2] = 68;
				MenuScreen.selectedTab = 0;
				break;
			case STATE_LOADING: 
				LoginScreen.loadingTextId = 14;
				if (progressTask != null) {
					progressTask.cancel();
				}
				progressTask = null;
				// Any earlier task is cancelled first. The new task's type is menuLevel, which
				// also decides where handleSoftKey returns on cancel.
				progressTask = new WapConnectThread(menuLevel);
				loadLoadingImages();
				softKeyIds[0] = 78;
				softKeyIds[1] = -1;
				softKeyIds[2] = 79;
				break;
			case STATE_MAIN_MENU: 
				if (mainMenu == null) {
					mainMenu = new ContentScreen();
				}
				if (messagesScreen == null) {
					messagesScreen = new ReplyPage();
					ReplyPage.restartRefresh();
				}
				// Avatar loading starts only the first time or after the avatar was cleared.
				if (mainMenu.avatar == null) {
					ContentScreen.startLoading();
				}
				mainMenu.loadImages();
				// The menu selection always returns to the first item on entry.
				mainMenu.menu.selectedIndex = 0;
				softKeyIds[0] = 77;
				softKeyIds[1] = 69;
				softKeyIds[2] = 76;
				break;	
			case STATE_MESSAGES: 
				if (messagesScreen == null) {
					messagesScreen = new ReplyPage();
					ReplyPage.restartRefresh();
				}
				messagesScreen.state = 0;
				messagesScreen.enterMode();
				break;
			case STATE_RECORDS: 
				if (recordsScreen == null) {
					recordsScreen = new RecordsScreen();
				}
				recordsScreen.load();
				break;
			case STATE_UPLOAD: 
				KxMIDlet.handleUpdateFlag = false;
				if (uploadScreen == null) {
					uploadScreen = new UploadScreen();
				}
				uploadScreen.loadImages();
				break;	
		}
		screenState = screen;
		// The task starts only now, so a screen it opens is not overwritten by this state.
		if (screen == STATE_LOADING) {
			progressTask.start();
		}
	}

	/**
	 * Runs on the loop thread, so screen handlers never run inside keyPressed.
	 */
	private void processKeys() {
		int i;
		for (i = 0; i < keyQueueCount; i++) {
			dispatchCommand(keyQueue[i]);
		}
		// While the login overlay is active and the first queued key is up or down (0 or 2), the
		// queue is kept. The same keys are then dispatched again every frame until keyReleased
		// empties it.
		if (loginScreen != null && keyQueue != null && keyQueueCount > 0 && loginScreen.overlayActive &&
				(keyQueue[0] == 0 || keyQueue[0] == 2)) {
			return;
		}
		keyQueueCount = 0;
	}

	public final void keyPressed(int keyCode) {
		int mappedKey;
		if (keyCode == -6) { // LSK
			pendingSoftKey = 0;
			pendingFrames = pendingTimeout;
			pendingKeyIds = new int[] {softKeyIds[0], -1, -1};
		} else if (keyCode == -5) { // centre select key
			pendingSoftKey = 1;
			pendingFrames = pendingTimeout;
			pendingKeyIds = new int[] {-1, softKeyIds[1], -1};
		} else if (keyCode == -7) { // RSK
			pendingSoftKey = 2;
			pendingFrames = pendingTimeout;
			pendingKeyIds = new int[] {-1, -1, softKeyIds[2]};
		} else {
			// Any other key sets the counter to -1, so a highlight still on screen clears on its
			// next paint.
			pendingFrames = -1;
		}
		if (-1 == (mappedKey = mapKey(keyCode))) {
			return;
		}
		keyStates[mappedKey] = true;
		// When the queue is full the press still sets keyStates but is not dispatched.
		if (keyQueueCount < keyQueue.length) {
			keyQueue[keyQueueCount++] = mappedKey;
		}
	}

	public final void keyReleased(int keyCode) {
		int mappedKey;
		if (-1 == (mappedKey = mapKey(keyCode))) {
			return;
		}
		keyStates[mappedKey] = false;
		// Releasing any mapped key empties the whole queue, including keys not yet dispatched.
		keyQueueCount = 0;
	}

	/**
	 * Returns 0 up, 1 right, 2 down, 3 left, 4 fire, 5 star, 6 hash, 7 left soft, 8 right soft and
	 * 10–19 for digits, or -1 for keys it ignores.
	 */
	private int mapKey(int keyCode) {
		// With alternateKeys, digits 2, 6, 8, 4 and 5 act as up, right, down, left and fire before
		// the digit mapping is reached.
		if (alternateKeys) {
			switch (keyCode) {
				case 50: 
					return 0;
				case 52: 
					return 3;
				case 53: 
					return 4;
				case 54: 
					return 1;
				case 56: 
					return 2;
			}
		}
		// Codes not listed fall back to the MIDP game action: UP 1, RIGHT 5, DOWN 6, LEFT 2, FIRE
		// 8.
		switch (keyCode) {
			default: 
				int gameAction = super.getGameAction(keyCode);
				switch (gameAction) {
					default: 
						return -1;
					case 1: 
						return 0;
					case 5: 
						return 1;
					case 6: 
						return 2;
					case 2: 
						return 3;
					case 8: 
						return 4;
				}
			case -7: 
				return 8;
			case -6: 
				return 7;
			case 35: 
				return 6;
			case -10: 
				return -1;
			case 42: 
				return 5;
			case 48: 
			case 49: 
			case 50: 
			case 51: 
			case 52: 
			case 53: 
			case 54: 
			case 55: 
			case 56: 
			case 57: 
				// Digit codes are the characters '0' to '9'. For example, '7' (55) gives 10 + 55 −
				// 48 = 17.
				return 10 + keyCode - 48;
		}
	}

	/**
	 * Handles keys on the loading screen.
	 */
	private void handleSoftKey(int keyCode) {
		// Left soft key: passing null to Display.setCurrent asks for the application to go to the
		// background.
		if (keyCode == 7) {
			KxMIDlet.instance.display.setCurrent(null);
			return;
		} 
		// Right soft key cancels the load. The client is reset, the task is cancelled and the
		// screen returns according to menuLevel. Levels not listed stay on the loading screen.
		if (keyCode == 8) {
			if (KxMIDlet.apiClient != null) {
				KxMIDlet.apiClient.reset();
			}
			if (KxMIDlet.mainCanvas.progressTask != null) {
				KxMIDlet.mainCanvas.progressTask.cancel();
			}
			switch (menuLevel) {
				case 0: 
					setScreen(STATE_LOGIN);
					return;
				case 2: 
					setScreen(STATE_MAIN_MENU);
					return;
				case 4: 
					setScreen(STATE_MESSAGES);
					return;
				case 7: 
					setScreen(STATE_MAIN_MENU);
					return;
				case 9: 
					setScreen(STATE_RECORDS);
					return;
				case 10: 
					setScreen(STATE_UPLOAD);
					return;
				default: 
					return;
			}
		}
	}

	/**
	 * taskType selects the note kind (7–10) and result its text variant. Kinds 8–10 carry a link,
	 * built from a URL and wapVerify, that fire opens.
	 */
	public final void showNoteDialog(int taskType, int result) {
		UploadScreen.active = false;
		switch (taskType) {
			case 7:
				if (result == 1) {
					return;
				} else {
					noteShowing = true;
					noteHasText = false;
					int statusTextId;
					if (result == 1) {
						statusTextId = 56;
					} else {
						statusTextId = 57;
					}
					noteDialog = new WrappedText(gameText[statusTextId], 47, 123, 146, 4, 2, Theme.smallFont, Theme.textColour);
					noteTitle = null;
					noteBody = null;
					// Fire alone closes this note, and the previous soft keys come back
					// afterwards.
					noteSavedKeys = new int[] {softKeyIds[0], softKeyIds[1], softKeyIds[2]};
					noteKeys = new int[] {-1, 74, -1};
					setSoftKeyIds(noteKeys);
					noteAnimOffset = 0;
					noteScrollY = 25;
					return;
				}
			case 8:
				noteShowing = true;
				noteHasText = true;
				noteTitle = gameText[60];
				noteBody = new StringBuffer().append(UrlConstants.urls[5]).append(wapVerify).toString();
				int replyTextId;
				if (result == 1) {
					replyTextId = 58;
				} else {
					replyTextId = 59;
				}
				noteDialog = new WrappedText(gameText[replyTextId], 47, 123, 146, 4, 2, Theme.smallFont, Theme.textColour);
				// This kind restores fixed label ids rather than the current ones.
				noteSavedKeys = new int[] {77, 80, 76};
				noteKeys = new int[] {-1, 81, 76};
				setSoftKeyIds(noteKeys);
				noteAnimOffset = 0;
				noteScrollY = 25;
				return;
			case 9:
				System.out.println("UPDATENOTE end and showscreen");
				noteShowing = true;
				noteHasText = true;
				noteTitle = gameText[63];
				noteBody = new StringBuffer().append(UrlConstants.urls[6]).append(wapVerify).toString();
				int recordTextId;
				if (result == 1) {
					recordTextId = 61;
				} else {
					recordTextId = 62;
				}
				noteDialog = new WrappedText(gameText[recordTextId], 47, 123, 146, 4, 2, Theme.smallFont, Theme.textColour);
				noteSavedKeys = new int[] {softKeyIds[0], softKeyIds[1], softKeyIds[2]};
				noteKeys = new int[] {-1, 81, 76};
				setSoftKeyIds(noteKeys);
				noteAnimOffset = 0;
				noteScrollY = 25;
				System.out.println("UPDATENOTE end and showscreen end ");
				return;
			case 10:
				if (result == 1) {
					UploadScreen.active = true;
				} else {
					UploadScreen.active = false;
				}
				// The upload screen is set first because setScreen clears noteShowing.
				setScreen(STATE_UPLOAD);
				noteShowing = true;
				noteHasText = true;
				noteTitle = gameText[66];
				noteBody = new StringBuffer().append(UrlConstants.urls[7]).append(wapVerify).toString();
				int photoTextId;
				if (result == 1) {
					photoTextId = 64;
				} else {
					photoTextId = 65;
				}
				noteDialog = new WrappedText(gameText[photoTextId], 47, 123, 146, 4, 2, Theme.smallFont, Theme.textColour);
				noteSavedKeys = new int[] {softKeyIds[0], softKeyIds[1], softKeyIds[2]};
				noteKeys = new int[] {-1, 81, 76};
				setSoftKeyIds(noteKeys);
				noteAnimOffset = 0;
				noteScrollY = 0;
		}
	}

	/**
	 * Clips the dialog to a box centred on it, which grows each paint to give an opening effect.
	 */
	private void paintNote(Graphics g) {
		g.drawImage(shadowImage, 0, MenuScreen.topBarHeight, 0);
		// An extra shadow strip covers the band from noteScrollY up to the top bar.
		if (noteScrollY < MenuScreen.topBarHeight) {
			g.setClip(0, noteScrollY, screenWidth, MenuScreen.topBarHeight - noteScrollY);
			g.drawImage(shadowImage, 0, noteScrollY, 0);
		}
		int imageHeigth = MenuScreen.errorDialog.getHeight();
		int imageWidth = MenuScreen.errorDialog.getWidth();
		g.setClip(21 + imageWidth / 2 - noteAnimOffset / 2 - 2, 107 + imageHeigth / 2 - noteAnimOffset / 4,
					   noteAnimOffset + 4, noteAnimOffset / 2);
		g.drawImage(MenuScreen.errorDialog, 21, 107, 0);
		g.drawImage(MenuScreen.logoSmallImage, 12, 118, 0);
		// Text is drawn only once the clip covers the full width. With a 200-pixel dialog that is
		// the 11th paint (offset 200); the offset then becomes 220, is clamped to 215 and stays
		// there.
		if (noteAnimOffset >= imageWidth) {
			noteDialog.paint(g);
			GraphicsUtil.setColorFromArray(g, Theme.gradientColors);
			g.setFont(Theme.smallFont);
			if (noteHasText) {
				g.drawString(noteTitle, 47, 107 + imageHeigth - 15, Graphics.BOTTOM|Graphics.LEFT);
				g.fillRect(47, 107 + imageHeigth - 15, Theme.smallFont.stringWidth(noteTitle) - 16, 1);
			}
		}
		noteAnimOffset += 20;
		if (noteAnimOffset > imageWidth) {
			noteAnimOffset = imageWidth + 15;
		}
		// Forcing noteKeys on every paint overrides any label change made by the screen
		// underneath.
		setSoftKeyIds(noteKeys);
		if (!noteShowing && noteSavedKeys != null) {
			setSoftKeyIds(noteSavedKeys);
		}
	}

	/**
	 * Keys other than the two enabled by noteKeys are ignored while a note shows.
	 */
	private void handleNoteKey(int keyCode) {
		// 8 = right soft key
		if (noteKeys[2] != -1 && keyCode == 8) {
			setSoftKeyIds(noteSavedKeys);
			System.out.println(new StringBuffer().append("beforeNoteCommandId[0]:").append(noteSavedKeys[0]).toString());
			System.out.println(new StringBuffer().append("beforeNoteCommandId[1]:").append(noteSavedKeys[1]).toString());
			System.out.println(new StringBuffer().append("beforeNoteCommandId[2]:").append(noteSavedKeys[2]).toString());
			// When the upload result was positive, closing also sends the application to the
			// background.
			if (UploadScreen.active) {
				KxMIDlet.instance.display.setCurrent(null);
			}
			noteShowing = false;
			noteDialog = null;
			setSoftKeyIds(noteSavedKeys);
			return;
		}
		// 4 = fire
		if (noteKeys[1] != -1 && keyCode == 4) {
			// With a link, fire opens it and the note stays open; without one, fire closes the
			// note.
			if (noteHasText) {
				KxMIDlet.instance.openWapUrl(noteBody);
				return;
			}
			noteShowing = false;
			noteDialog = null;
			setSoftKeyIds(noteSavedKeys);
			return;
			
		}
	}

	public final void startTransition() {
		transitionActive = true;
		// Kept so that cancelling restores the menu's soft keys.
		resumeKeys = MenuScreen.savedSoftKeys;
		setSoftKeys(-1, -1, 79);
	}

	private void paintTransition(Graphics g) {
		// Forced every paint so that no other code changes the labels during the transition.
		setSoftKeys(-1, -1, 79);
		animTick++;
		g.drawImage(shadowImage, 0, MenuScreen.topBarHeight, 0);
		if (noteScrollY < MenuScreen.topBarHeight) {
			g.setClip(0, noteScrollY, screenWidth, MenuScreen.topBarHeight - noteScrollY);
			g.drawImage(shadowImage, 0, noteScrollY, 0);
		}
		// the icon is a strip of 8 frames, 36 pixels each
		int centerX;
		// animTick modulo 8 picks the frame, and the strip is shifted left so that frame sits in
		// the 36x36 clip. At width 240, centerX is 102, and tick 10 gives frame 2 and frameX 102 −
		// 72 = 30.
		int frameX = ((centerX = (screenWidth - 36) / 2) - animTick % 8 * 36);
		int stickY = (screenHeight - 36) / 2;
		g.setClip(centerX, stickY, 36, 36);
		g.drawImage(loadingIcon, frameX, stickY, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void handleTransitionKey(int keyCode) {
		// Only the right soft key cancels. It also stops the refresh task under the transition.
		if (keyCode != 7 && keyCode == 8) {
			if (refreshTask != null) {
				refreshTask.cancel();
				refreshTask = null;
			}
			// The loop does not end the transition on its own; only this cancel clears it.
			transitionActive = false;
			setSoftKeyIds(resumeKeys);
		}
	}

	public final void hideNotify() {
	}

	/**
	 * The first call only sets hostInvoked. A later return to the foreground while in state 7
	 * goes to the main menu.
	 */
	public final void showNotify() {
		if (screenState == STATE_UPLOAD && KxMIDlet.hostInvoked) {
			noteShowing = false;
			setScreen(STATE_MAIN_MENU);
		}
		KxMIDlet.hostInvoked = true;
	}

	/**
	 * Runs once per process; a non-null array skips reloading even if an earlier read failed
	 * partway.
	 */
	private void loadStrings() {
		if (gameText != null) {
			return;
		}
		
		try {
			int resourceIndex = 1;
			String locale = System.getProperty("microedition.locale");
			System.out.println(locale);
			// Index 0 (/text.bin) is used when the locale contains "zh" or "CN", and /textEN.bin
			// otherwise, including when the property is null.
			if (locale != null && ((locale.indexOf("zh")
				 > -1) || locale.indexOf("CN") > -1)) {
				resourceIndex = 0;
			}
			DataInputStream dis = new DataInputStream(KxMIDlet.instance.getClass().getResourceAsStream(textResourcePaths[resourceIndex]));
			// The file must hold at least 91 UTF strings in order. A short file leaves the
			// remaining entries null, and the exception is only printed.
			gameText = new String[91];

			for (int i = 0; i < 91; i++) {
				gameText[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("gameStr[").append(i).append("]:").append(gameText[i]).toString());
			}
			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
