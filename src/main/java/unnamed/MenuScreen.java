/*
 * Draws and drives a list menu with a pop-up command menu and a refresh-interval chooser, sharing
 * static images and overlay flags across every instance. The constructor picks the first
 * selectable item and calls loadImages, which fills the static images once. navigate moves the
 * selection or opens the pop-up and relabels the middle soft key. handleAction acts on the pop-up
 * only after subMenuOpen is set, which navigate code 7 does. paintItems draws only whichever
 * overlay is open, and the interval chooser takes priority over the pop-up.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

	
	public static Image k2IndexImage;

	public static Image logoSmallImage;
	
	public static int whiteColor = 0xffffff;// white color, 0xffffff
	
	public static Image headerImage;
	public static Image tabBackground;
	public static Image tabUnderline;
	public static Image tabSelected;
	public static Image tabUnselected;
	public static Image menuBarBackground;

	public static Image sliderBackground;
	public static Image slider;

	public static Image checkboxChecked;
	public static Image checkboxBlank;

	public static Image inputFocus;
	public static Image inputBlank;

	public static Image selectedBackground;

	public static Image radioSelected;
	public static Image radioUnselected;

	public static Image arrowSelected;
	public static Image arrowUnselected;

	public static Image[] menuIcons;
	public static Image[] commandEffects;

	public static Image errorDialog;

	public static Image faceImage;
	public static Image scaledFaceImage;
	/**
	 * Static, so the open state of the pop-up and of the interval chooser is shared by every
	 * MenuScreen; the chooser is opened from within the pop-up and leaves subMenuOpen set beneath
	 * it.
	 */
	public static boolean subMenuOpen = false;
	public static boolean timeSettingOpen = false;
	public static int subMenuIndex = 0;
	public static int timeIndex = 0;
	/**
	 * Text ids of the four pop-up entries; handleAction keeps subMenuIndex within 0 to 3 and acts
	 * on these positions as refresh, interval chooser, profile page and logout.
	 */
	public static int[] subMenuTextIds = { 83, 84, 85, 86 };

	/**
	 * Row labels of the interval chooser, in the same order as timeOptions.
	 */
	public static int[] timeTextIds = { 87, 88, 89, 90 };

	public static Image leftMenuBackground;
	public static Image leftMenuSelected;
	public static Image floatDivBackground;
	public static Image floatDivSelected;

	public int[] softKeys;

	public MenuItem[] items;

	/**
	 * Set from items.length in the constructor and bounds the forward search in navigate; stays 0
	 * when items is null.
	 */
	public int itemCount = 0;

	public int selectedIndex = 0;

	/**
	 * Hours for each chooser row; handleAction multiplies the chosen one by 3600 to get seconds,
	 * so row 3 gives -3600.
	 */
	public int[] timeOptions = { 1, 12, 24, -1 };

	public int itemSpacing = 20;

	public int scrollPosition;

	public int scrollOffset;

	public static int topBarHeight;

	public static int menuBarHeight;

	public static int[] tabTextIds = { 32, 33, 34 };

	public static int selectedTab;

	public static int tabOffsetY;

	/**
	 * Soft key ids in effect when the pop-up opened, put back when it closes through the profile,
	 * logout or back actions.
	 */
	public static int[] savedSoftKeys;

	public MenuScreen(Image[] icons, int[] x2, MenuItem[] items, int[] softKeys) {

		this.items = items;
		this.softKeys = softKeys;
		selectedIndex = 0;
		if (items != null) {
			itemCount = items.length;
			for (int i = 0; i < itemCount; i++) {
				// skip title entries
				if (items[i].type != 0) {
					selectedIndex = i;
					break;
				}
			}
		}
		loadImages();
	}

	/**
	 * Loads the shared images on the first call only, because k2IndexImage is assigned first and
	 * later calls return at once. An exception from any resource leaves the try block, so images
	 * after it stay null; the two bar heights then fall back to 30 pixels when their image is
	 * missing.
	 */
	public final void loadImages() {
		if (k2IndexImage != null)
			return;
		try {
			k2IndexImage = Image.createImage("/K2_index.png");
			Image.createImage("/K1_index_alpha_47%.png");

			headerImage = Image.createImage("/public_header.png");
			logoSmallImage = Image.createImage("/logo_small.png");
			errorDialog = Image.createImage("/login_error_info_dialogue.png");
			leftMenuBackground = Image.createImage("/left_button_menu_background.png");
			leftMenuSelected = Image.createImage("/left_button_menu_selected_background_red.png");
			floatDivBackground = Image.createImage("/float_div_background.png");
			floatDivSelected = Image.createImage("/float_div_selected_background.png");
			radioSelected = Image.createImage("/radio_button_selected.png");
			radioUnselected = Image.createImage("/radio_button_unselected.png");
			arrowSelected = Image.createImage("/arrow_selected_small.png");
			arrowUnselected = Image.createImage("/arrow_unselected_small.png");
			menuIcons = new Image[4];
			for (int i = 0; i < menuIcons.length; i++) {

				menuIcons[i] = Image.createImage("/m" + (i + 1) + ".png");
			}
			selectedBackground = Image.createImage("/selected_background_maxsize.png");
			tabBackground = Image.createImage("/tab_background.png");
			tabUnderline = Image.createImage("/tab_underline.png");
			tabSelected = Image.createImage("/tab_selected.png");
			tabUnselected = Image.createImage("/tab_unclick.png");
			menuBarBackground = Image.createImage("/menu_bar_background.png");
			sliderBackground = Image.createImage("/slider_background.png");
			slider = Image.createImage("/slider.png");
			checkboxChecked = Image.createImage("/checkbox_checked.png");
			checkboxBlank = Image.createImage("/checkbox_blank.png");
			inputFocus = Image.createImage("/login_input_focus.png");
			inputBlank = Image.createImage("/login_input_blank.png");
			commandEffects = new Image[3];
			for (int i = 0; i < 3; i++) {
				commandEffects[i] = Image.createImage("/commandeffect" + i
						+ ".png");
			}
			faceImage = Image.createImage("/face2.png");
			scaledFaceImage = GraphicsUtil.scaleImage(faceImage, 30, 30);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (headerImage == null) {
			System.out.println("topBarImg = null");
		}
		if (headerImage != null) {
			topBarHeight = headerImage.getHeight();
		} else {
			topBarHeight = 30;
		}
		if (menuBarBackground != null) {
			menuBarHeight = menuBarBackground.getHeight();
		} else {
			menuBarHeight = 30;
		}
		if (sliderBackground != null)
			sliderBackground.getHeight();
		if (slider != null)
			slider.getHeight();
		tabSelected.getHeight();
	}

	/**
	 * Codes 0 and 2 move the selection to the nearest earlier or later item whose type is not 0,
	 * leaving it unchanged when none exists; with types {0,1,0,2} and selection 1, code 2 skips
	 * index 2 and lands on 3. Code 7 opens the pop-up.
	 */
	public final void navigate(int direction) {
		switch (direction) {
			case 0:
				if (selectedIndex > 0)
				{
					for (int i = selectedIndex-1; i >= 0; --i)
					{
						if (items[i].type != 0)
						{
							selectedIndex=i;
							break;
						}
					}
				}

				break;
			case 2:
				if (selectedIndex < itemCount - 1)
				{
					for (int i = selectedIndex+1; i < itemCount; ++i)
					{
						if (items[i].type != 0)
						{
							selectedIndex=i;
							break;
						}
					}
				}

				break;
			case 7:
				// Skipping the save on a repeated code 7 keeps savedSoftKeys holding the keys from
				// before the pop-up rather than the pop-up's own.
				if (subMenuOpen) {
					break;
				}
				subMenuOpen = true;
				subMenuIndex = 0;
				savedSoftKeys = new int[3];
				savedSoftKeys[0] = KxMIDlet.mainCanvas.softKeyIds[0];
				savedSoftKeys[1] = KxMIDlet.mainCanvas.softKeyIds[1];
				savedSoftKeys[2] = KxMIDlet.mainCanvas.softKeyIds[2];
				KxMIDlet.mainCanvas
						.setSoftKeyIds(new int[] { -1, 71,76 });
				break;
		}
		if (items == null || items.length <= 0) {
			return;
		} else {
			// middle soft key label depends on the selected item's type
			switch (items[selectedIndex].type) {
				// Types 1 and 4 get label 69, types 3 and 5 get 70, type 2 gets 73 or 72 from its
				// flag, and any other type leaves softKeys[1] as it was.
				case 1:
					softKeys[1] = 69;

					break;



				case 2:
					// For a type 2 item, value holds a boolean array whose first element is the
					// on/off state.
					boolean[] sw = (boolean[])items[selectedIndex].value;
					if (sw[0]) {
						softKeys[1] =73;
					} else {
						softKeys[1] = 72;
					}
					break;
					
				case 3:
					softKeys[1] = 70;
					break;
				case 4:
					softKeys[1] = 69;
					break;
				case 5:
					softKeys[1] = 70;
					break;
			}
		}
	}

	/**
	 * Draws nothing when neither overlay is open; the interval chooser is checked first because it
	 * opens while the pop-up is still flagged open.
	 */
	public final void paintItems(Graphics g) {

		if (timeSettingOpen) {
			g.drawImage(floatDivBackground, 40, 105, 0);
			g.setColor(0xffffff);
			g.setFont(Theme.boldFont);
			GraphicsUtil.drawStringById(g, 84, MainCanvas.screenWidth / 2, 107,
					Graphics.TOP | Graphics.HCENTER);
			g.setFont(Theme.smallFont);
			g.setColor(0);
			int lineHeight = Theme.smallFont.getHeight();
			for (int i = 0; i < timeTextIds.length; ++i) {
				if (i == timeIndex) {
					// Rows are 23 pixels high from y 127; the radio is centred at 138, the row
					// middle, and the label is centred by (23 - lineHeight) / 2 plus 2, so
					// lineHeight 15 puts row 1's text at 127 + 23 + 4 + 2 = 156.
					g.drawImage(floatDivSelected, 40, 127 + 23 * i, 0);
				}
				g.drawImage(radioUnselected, 51, 138 + 23 * i, Graphics.VCENTER | Graphics.LEFT);
				// The checked radio follows the stored refreshInterval, not timeIndex: 3600 gives
				// row 0, 43200 row 1, 86400 row 2, and anything else, such as the -3600 from row
				// 3, gives row 3.
				int index = MainCanvas.refreshInterval / 3600;
				int time;
				if (index == 1) {
					time = 0;
				} else if (index == 12) {
					time = 1;
				} else if (index == 24) {
					time = 2;
				} else {
					time = 3;
				}
				if (i == time) {
					g.drawImage(radioSelected, 51, 138 + 23 * i, Graphics.VCENTER | Graphics.LEFT);
				}
				g.setColor(0);
				GraphicsUtil.drawStringById(g, timeTextIds[i], 71, 127 + 23 * i
						+ (23 - lineHeight) / 2 + 2, 0);
			}
			return;
		}
		if (subMenuOpen) {
			// Pop-up rows are 22 pixels high starting 2 pixels below the panel top at 199; the
			// highlighted row's text is white and the rest black.
			g.drawImage(leftMenuBackground, 3, 199, 0);
			g.setFont(Theme.smallFont);
			int lineHeight = Theme.smallFont.getHeight();
			for (int i = 0; i < subMenuTextIds.length; ++i) {
				if (i == subMenuIndex) {
					g.drawImage(leftMenuSelected, 3, 199 + 2 + 22 * i, 0);
				}
				g.setColor(0);
				if (i == subMenuIndex) {
					g.setColor(0xffffff);
				}
				GraphicsUtil.drawStringById(g, subMenuTextIds[i], 3 + 11,
						199 + 2 + 22 * i + (22 - lineHeight) / 2, 0);
			}
			return;
		}

	}

	/**
	 * Codes 0 and 2 move the highlight in the open overlay, wrapping from 0 to 3 and back; code 4
	 * confirms and code 8 backs out. With no overlay open, each code falls through and changes
	 * nothing.
	 */
	public final void handleAction(int action) {

		switch (action) {
			case 0:
				if (timeSettingOpen) {
					--timeIndex;
					if (timeIndex < 0) {
						timeIndex = 3;
					}
					return;
				}
				if (subMenuOpen) {
					--subMenuIndex;
					if (subMenuIndex < 0) {
						subMenuIndex = 3;
					}
					return;
				}
	
				break;
			case 2:
				if (timeSettingOpen) {
					++timeIndex;
					if (timeIndex > 3) {
						timeIndex = 0;
					}
					return;
				}
				if (subMenuOpen) {
					++subMenuIndex;
					if (subMenuIndex > 3) {
						subMenuIndex = 0;
					}
					return;
				}
	
				break;
			case 7:
				return;
			case 4:
				
				if (timeSettingOpen) {
					// Stores the chosen interval in seconds, e.g. row 1 gives 3600 * 12 = 43200,
					// then hands encoded CONFIG and SESSION data to invokeHandler; subMenuOpen is
					// still set, so the pop-up shows again.
					MainCanvas.refreshInterval = 3600 * timeOptions[timeIndex];
					timeSettingOpen = false;
					KxMIDlet.instance.invokeHandler(false,"CONFIG",ConfigCodec.encodeConfig(MainCanvas.accountName,MainCanvas.password, MainCanvas.rememberPassword,
							MainCanvas.refreshInterval, true));
					KxMIDlet.instance.invokeHandler(false,"SESSION",InfoCodec.writeInfo(KxMIDlet.apiClient.uid,KxMIDlet.apiClient.verify,KxMIDlet.apiClient.wapVerify));
					return;
				}
	
				if (subMenuOpen) {
					switch (subMenuIndex)
					{
					case 0://刷新　
						// Any running refresh task is cancelled before being replaced by a new
						// WapConnectThread with code 11, and the reply page's thread is cancelled
						// before the new one starts.
						KxMIDlet.mainCanvas.startTransition();
						if (KxMIDlet.mainCanvas.refreshTask != null)
						{
							KxMIDlet.mainCanvas.refreshTask.cancel();
						}
						KxMIDlet.mainCanvas.refreshTask = null;
						KxMIDlet.mainCanvas.refreshTask = new WapConnectThread(11);
						if (ReplyPage.refreshThread != null)
						{
							ReplyPage.refreshThread.cancel();
						}
						KxMIDlet.mainCanvas.refreshTask.start();
						subMenuOpen = false;
						break;
					case 1://刷新时间
						// The pop-up stays flagged open underneath, so confirming or backing out
						// of the chooser returns to it.
						timeSettingOpen = true;
						break;
					case 2://查看个人信息
						KxMIDlet.instance.openWapUrl("http://wap.kaixin001.com/home/?uid="
								+ MainCanvas.uid + "&verify="
								+ MainCanvas.wapVerify);
						subMenuOpen = false;
						KxMIDlet.mainCanvas.setSoftKeyIds(savedSoftKeys);
						break;
					case 3://退出登陆
						// Logout cancels the reply, progress and refresh work, resets the API
						// client when the progress task's target type is 10, clears login state,
						// saves the config, and switches to the login screen with the saved soft
						// keys put back.
						KxMIDlet.canvasReady = false;
						if (ReplyPage.refreshThread != null)
						{
							ReplyPage.refreshThread.cancel();
						}
						if (KxMIDlet.mainCanvas.progressTask != null)
						{
							KxMIDlet.mainCanvas.progressTask.cancel();
							if (KxMIDlet.mainCanvas.progressTask.targetType
									== 10)
							{
								KxMIDlet.apiClient.reset();
							}
						}
						
						if (KxMIDlet.mainCanvas.refreshTask != null)
						{
							KxMIDlet.mainCanvas.refreshTask.cancel();
						}
						LoginScreen.reset();
						LoginHelper.reset();
						KxMIDlet.instance.invokeHandler(false, "CONFIG",ConfigCodec.encodeConfig(MainCanvas.accountName,
								MainCanvas.password, MainCanvas.rememberPassword,
								MainCanvas.refreshInterval, true));
						KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_LOGIN);
						subMenuOpen = false;
						KxMIDlet.mainCanvas.setSoftKeyIds(savedSoftKeys);
						break;
					}
					return;
				}
	
				break;
			case 8:
				// Backing out of the chooser leaves refreshInterval unchanged but still writes the
				// CONFIG and SESSION data.
				if (timeSettingOpen) {
					timeSettingOpen = false;
					KxMIDlet.instance.invokeHandler(false,"CONFIG",ConfigCodec.encodeConfig(MainCanvas.accountName,MainCanvas.password, MainCanvas.rememberPassword,
							MainCanvas.refreshInterval, true));
					KxMIDlet.instance.invokeHandler(false,"SESSION",InfoCodec.writeInfo(KxMIDlet.apiClient.uid,KxMIDlet.apiClient.verify,KxMIDlet.apiClient.wapVerify));
					return;
				}
				if (subMenuOpen && !timeSettingOpen) {
					LoginHelper.reset();
					subMenuOpen = false;
					KxMIDlet.mainCanvas.setSoftKeyIds(savedSoftKeys);
					return;
				}
	
				break;
		}
	}

	/**
	 * current is used only to skip the assignment when it equals target.
	 */
	public static void selectTab(int current, int target) {
		if (target == current)
			return;
		selectedTab = target;
	}

	/**
	 * Draws three tabs 59 pixels apart with labels centred 30 pixels into each; the main menu
	 * state always forces tab 0. The clip is narrowed to the tab bar while tabs are drawn and
	 * reset to the full screen before returning.
	 */
	public static void paintTabBar(Graphics g) {
		if (KxMIDlet.mainCanvas.screenState == MainCanvas.STATE_MAIN_MENU)
			selectedTab = 0;
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		int tabHeight = tabBackground.getHeight();
		g.drawImage(tabBackground, 0, 0, 0);
		g.drawImage(tabUnderline, 0, tabBackground.getHeight(), 0);
		g.setClip(0, 0, MainCanvas.screenWidth, tabBackground.getHeight());
		tabOffsetY = 1;
		for (int i = 0; i < tabTextIds.length; ++i) {
			g.drawImage(tabUnselected, 59 * i, tabHeight, Graphics.LEFT
					| Graphics.BOTTOM);
			g.setFont(Theme.boldFont);
			GraphicsUtil.setColorFromArray(g, Theme.gradientColors);
			if (i == selectedTab) {
				g.drawImage(tabSelected, 59 * i, tabOffsetY, 0);
				g.setColor(0xffffff);
			}
			GraphicsUtil.drawStringById(g, tabTextIds[i], 59 * i + 30, 3,
					Graphics.HCENTER | Graphics.TOP);
		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		
	}

	/**
	 * Centres the highlight image vertically on a row and clips it to that row: for an image 40
	 * pixels high and height 20 it is drawn at y - 10, so only its middle 20 pixels show.
	 */
	public static void paintSelectedBackground(Graphics g, int x, int y, int height) {
		g.setClip(x, y, MainCanvas.screenWidth, height);
		g.drawImage(selectedBackground, x, y
						- (selectedBackground.getHeight() - height) / 2, 0);
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	/**
	 * Draws the track right-aligned from y = i, then places the thumb at i plus (sliderHeight - i
	 * - thumb height) scaled by (i - begin) / (height - begin - (sliderHeight - i)). For i 50,
	 * begin 0, sliderHeight 250, height 600 and a 20 pixel thumb: 50 + 180 * 50 / 400 = 72 with
	 * integer division.
	 */
	public static void paintSlider(Graphics g, int begin, int i, int sliderHeight,
			int height) {
		g.drawImage(sliderBackground, MainCanvas.screenWidth, i,
				Graphics.TOP | Graphics.RIGHT);
		int sliderHeight2 = sliderHeight - i;
		int y = i
				+ (sliderHeight2 - slider.getHeight()) * (i - begin)
				/ (height - begin - sliderHeight2);
		g.drawImage(slider, MainCanvas.screenWidth, y, Graphics.TOP
				| Graphics.RIGHT);
	}

}
