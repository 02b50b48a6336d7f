package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * ContentScreen class represents the screen that shows the status update,
 * posted albums/diaries/records of a user.
 */
public final class ContentScreen
{
	public String userName;
	public String logoUrl;
	public Image logo; // frame drawn behind the avatar
	public Image avatar; // face image of the user
	public Image statusIcon; // drawn preceding the status
	public String status;
	public Image background;	// paint background

	// Items data
	public int itemCount = 0; // size of the items below
	/**
	 * Every per-item array here has itemCount entries and stays null when itemCount is zero. Entry
	 * i describes menu item i + 1, because menu item 0 is the header.
	 */
	public String[] ids; // uid of friend
	public String[] labels; // names of friends
	public int[] itemTypes; // types of items, diary/photo/record
	public String[] bodies; // status of friends
	public String[] hints; // additional information
	public String[] extras; // additional information
	public String[] texts; // time strings
	public WrappedText[] itemViews;

	// Avatar images handed to the screen, taken over when painting
	public static Vector pendingImages = null;

	// Paint data
	public int itemLeft;
	public MenuScreen menu;
	public int fontColor = 0;

	// Other helper fields
	public Font font = Theme.mediumFont;
	public int selectedTop;
	public int selectedHeight;


	public ContentScreen()
	{
		loadData();
	}

	public static void startLoading()
	{
		KxMIDlet.mainCanvas.refreshTask = new WapConnectThread(3);
		KxMIDlet.mainCanvas.refreshTask.start();
	}

	/**
	 * Builds the screen contents from the loaded user info and news items.
	 */
	public final void loadData()
	{
		itemCount = KxMIDlet.newsList.items.size();
		userName = null;
		logoUrl = null;

		userName = new String(KxMIDlet.userInfo.realName);
		logoUrl = new String(KxMIDlet.userInfo.logoUrl);
		logo = GraphicsUtil.loadImage("/face.png");

		// Names longer than four characters keep four and gain an ellipsis, e.g. "Alexander"
		// becomes "Alex" followed by the ellipsis.
		if ((userName != null) && (userName.length() > 4))
		{
			userName = new StringBuffer(userName.substring(0, 4)).append(
					GraphicsUtil.ellipsis).toString();
		}

		// Slot 0 is the user header (type 4). Slots 1 to itemCount are news entries (type 5), so
		// code reading the arrays below subtracts one from the menu index.
		MenuItem items[] = new MenuItem[1 + itemCount];
		items[0] = new MenuItem(4, -1, 5, avatar);
		this.status = new String(KxMIDlet.userInfo.status);

		if (itemCount > 0)
		{
			ids = new String[itemCount];
			itemTypes = new int[itemCount];
			labels = new String[itemCount];
			bodies = new String[itemCount];
			extras = new String[itemCount];
			hints = new String[itemCount];
			itemViews = new WrappedText[itemCount];
			texts = new String[itemCount];
			NewsItem item = null;

			for (int i = 0; i < itemCount; i++)
			{
				items[1 + i] = new MenuItem(5, -1, 6, null);
				item = (NewsItem) (KxMIDlet.newsList.items.elementAt(i));
				ids[i] = new String(item.friendUid);
				labels[i] = new String(item.friendName);

				if ((labels[i] != null) && (labels[i].length() > 4))
				{
					labels[i] = new StringBuffer(labels[i]
							.substring(0, 4)).append(
							GraphicsUtil.ellipsis).toString();
				}

				// Identify the type of the item
				itemTypes[i] = item.type;
				// Raw types 1018, 2 and 1 become 2, 1 and 0, and any other value passes through
				// unchanged. The result indexes menuIcons in drawItem and picks the page in
				// handleCommand, so it must be valid for both.
				if (itemTypes[i] == 1018)
				{
					itemTypes[i] = 2;
				}
				else if (itemTypes[i] == 2)
				{
					itemTypes[i] = 1;
				}
				else if (itemTypes[i] == 1)
				{
					itemTypes[i] = 0;
				}

				// createTime must be decimal seconds; non-numeric text throws out of loadData.
				DateFormatter dateFmt = new DateFormatter(item.createTime);
				texts[i] = dateFmt.toString();
				String bodyStr = item.intro;
				bodies[i] = new String(bodyStr);
				extras[i] = "";
				hints[i] = "";
				itemViews[i] = new WrappedText(labels[i] + bodyStr, itemLeft,
						123, MainCanvas.screenWidth - 40, 3,
						2, Theme.smallFont,
						Theme.textColour);
			}
		}

		int softKeys[] =
		{ 32, 33, 34 };
		int commands[] =
		{ 77, 69, 76 };

		menu = new MenuScreen(null, softKeys, items, commands);
		loadImages();
	}

	/**
	 * Each image is loaded only on the first call. The list and its scroll origin both start just
	 * below the tab bar.
	 */
	public final void loadImages()
	{
		if (statusIcon == null)
		{
			statusIcon = GraphicsUtil.loadImage("/status_input.png");
		}
		if (background == null)
		{
			background = GraphicsUtil.loadImage("/background_alpha_5%.png");
		}

		// Calculate some offsets, depending on the cell sizes
		menu.scrollPosition = menu.scrollOffset = MenuScreen.tabBackground
				.getHeight()
				+ MenuScreen.tabUnderline.getHeight();
		// Left x of the news text, passed to drawItem as its left edge.
		itemLeft = 30;
	}

	/**
	 * Draws menu item index with its top at topmost and returns the top for the next item. A part
	 * is drawn only when its y lies between -30 and 300. The y always advances, so items off
	 * screen still keep the layout.
	 */
	private int drawItem(Graphics g, int index, boolean selected, int left,
			int topmost)
	{
		int listTop = topmost;
		Font statusFont = Theme.smallFont;

		// Calculate the height of the item title
		int statusY = statusFont.getHeight() + 2;
		switch (this.menu.items[index].type)
		{
			case 4: // user info header
			{
				if (selected)
				{
					g.setClip(0, topmost, MainCanvas.screenWidth, 70);
					g.drawImage(MenuScreen.selectedBackground, 0, topmost, 0);
					g.setClip(0, 0, MainCanvas.screenWidth,
							MainCanvas.screenHeight);
				}

				if (topmost > -30 && topmost < 300)
				{
					g.drawImage(background, 0, topmost, 0);
				}
				
				// Draw the logo
				topmost += 10;

				if (topmost > -30 && topmost < 300)
				{
					g.drawImage(logo, 6, topmost, 0);
				}

				// Load a new image, if necessary
				if ((pendingImages != null) && (pendingImages.size() > 0))
				{
					// The hand-off happens only while the header is painted. The vector is then
					// dropped so the image is taken once.
					this.avatar = ((Image) pendingImages.elementAt(0));
					pendingImages = null;
				}

				if (topmost > -30 && topmost < 300)
				{
					if (this.avatar != null)
					{
						g.drawImage(this.avatar, 9, topmost + 3, 0);
					}
					else
					{
						g.drawImage(MenuScreen.faceImage, 9, topmost + 3, 0);
					}

					g.setFont(Theme.boldFont);

					// Use the "gradient" title color
					GraphicsUtil.setColorFromArray(g,
							Theme.gradientColors);

					g.drawString(this.userName, 70, topmost, 0);
				}

				// Draw the status icon
				topmost += Theme.boldFont.getHeight() + 2;

				if (topmost > -30 && topmost < 300)
				{
					g.drawImage(statusIcon, 70, topmost, 0);
					g.setFont(Theme.smallFont);
					g.setColor(Theme.textColour);
				}

				// Draw the text
				topmost += 7;
				if (topmost > -30 && topmost < 300)
				{
					if ((status == null) || (status.length() == 0))
					{
						GraphicsUtil.drawStringById(g,
								39, 77,
								topmost + 2, 0);
					}
					else
					{
						GraphicsUtil.drawEllipsizedText(g, status, 77, topmost
								+ 2, 150, Theme.smallFont);
					}
				}

				// Increment the top coord for the next items
				topmost += font.getHeight();
				topmost += 6;
				break;
			}

			case 5: // news item of the user
			{
				// Bottom of the wrapped text below the title line
				int textBottom = topmost + statusY
						+ itemViews[index - 1].getHeight();

				// Highlight the selected item
				if (textBottom > -30 && textBottom < 300 && selected)
				{
					// Clipped to this item's height plus 8, so the selection image does not spill
					// onto the next item.
					g.setClip(0, listTop, MainCanvas.screenWidth,
							textBottom - listTop + 8);
					g.drawImage(MenuScreen.selectedBackground, 0, listTop, 0);
					g.setClip(0, 0, MainCanvas.screenWidth,
							MainCanvas.screenHeight);
				}

				// Draw the icon
				int itemTop = listTop;
				itemTop += 8;
				if (itemTop > -30 && itemTop < 300)
				{
					// The index comes from the type mapping in loadData.
					g.drawImage(MenuScreen.menuIcons[itemTypes[index - 1]],
							6, itemTop, 0);

					// Set appropriate colors and draw the text
					g.setColor(fontColor);
					g.setFont(statusFont);

					if (selected)
					{
						itemViews[index - 1].paintUnderlined(g, left,
								itemTop, true);
					}
					else
					{
						itemViews[index - 1].paintUnderlined(g, left,
								itemTop, false);
					}
				}

				// Draw timestamp
				int timeTop = itemTop + itemViews[index - 1].getHeight();

				if (timeTop > -30 && timeTop < 300)
				{
					GraphicsUtil.setColorFromArray(g,
							Theme.borderColour);
					g.setFont(Theme.smallFont);
					g.drawString(texts[index - 1], left, timeTop, 0);
				}

				// Move the topmost to the item right below
				topmost = timeTop + statusY;

				// Draw the bottom line
				GraphicsUtil.setColorFromArray(g,
						Theme.scrollbarColour);
				g.fillRect(0, topmost, MainCanvas.screenWidth, 1);
				break;
			}

			default:
				break;
		}

		// Return the topmost for the next item
		return topmost;
	}

	/**
	 * Draws every item and records the selected item's top and height. It then moves the list
	 * toward centring that item.
	 */
	public final void drawPage(Graphics g)
	{
		// Create clipping rectangle

		g.setClip(0, menu.scrollPosition, MainCanvas.screenWidth,
				MainCanvas.screenHeight - menu.scrollPosition
						- menu.scrollPosition);

		// Clear clipping rectangle
		g.setColor(0xffffff);
		g.fillRect(0, menu.scrollPosition, MainCanvas.screenWidth,
				MainCanvas.screenHeight - menu.scrollPosition
						- menu.scrollPosition);

		// Draw the items
		int listTop = menu.scrollOffset;
		// Covers the header plus every news entry.
		for (int i = 0; i < itemCount+1; i++)
		{
			if (i == menu.selectedIndex)
			{
				selectedTop = listTop;
			}

			listTop = drawItem(g, i, (i == menu.selectedIndex), itemLeft, listTop);

			if (i == menu.selectedIndex)
			{
				selectedHeight = listTop - selectedTop;
			}
		}

		final int screenBottom = MainCanvas.screenHeight
				- MenuScreen.menuBarHeight;
		
		// Slider bar and scrolling, only when the list does not fit on the screen
		if (menu.scrollOffset < menu.scrollPosition || listTop > screenBottom)
		{
			MenuScreen.paintSlider(g, menu.scrollOffset,
					menu.scrollPosition, screenBottom, listTop);

			int scrollDiff;
			int screenCenterY = (MainCanvas.screenHeight - selectedHeight) / 2;

			// Each repaint moves listTop by at most itemSpacing, so scrolling spreads over several
			// frames. With 50 left to scroll, itemSpacing 20 and the item 35 below centre, the
			// list moves up 20.
			if (selectedTop > screenCenterY && listTop > screenBottom)
			{
				// Calculate the amount that the list should scroll up
				scrollDiff = listTop - screenBottom;
				int menuTopDiff = selectedTop - screenCenterY;
				
				// If the selected item is close to the center, decrease the
				// movement of the list
				if (scrollDiff < menu.itemSpacing)
				{
					// Near the end, the move is the smaller of what remains and the distance to
					// centre.
					menu.scrollOffset -= ((scrollDiff > menuTopDiff) ? menuTopDiff
							: scrollDiff);
				}
				else
				{
					// Move by at most one item spacing
					menu.scrollOffset -= ((menuTopDiff < menu.itemSpacing) ? menuTopDiff
							: menu.itemSpacing); 
				}
			}
			else if (selectedTop < screenCenterY
					&& menu.scrollOffset < menu.scrollPosition)
			{
				// Calculate the amount that the list should scroll down
				scrollDiff = menu.scrollPosition - menu.scrollOffset;
				int menuTopDiff = screenCenterY - selectedTop;
				// If the selected item is close to the center, decrease the
				// movement of the list
				if (scrollDiff < menu.itemSpacing)
				{
					menu.scrollOffset += ((scrollDiff > menuTopDiff) ? menuTopDiff
							: scrollDiff); 
				}
				else
				{
					// Move by at most one item spacing
					menu.scrollOffset += ((menuTopDiff < menu.itemSpacing) ? menuTopDiff
							: menu.itemSpacing); 
				}
			}
		}

		// Reset clip rectangle
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

		// Paint the menu on the top
		MenuScreen.paintTabBar(g);
	}

	/**
	 * Takes over the text entered in the textbox as the new status.
	 */
	public final void applyResult()
	{
		// Acts only when the header is selected and the textbox returned text. The text is cleared
		// so it is applied once.
		if ((this.menu.items[this.menu.selectedIndex].type == 4)
				&& (KxMIDlet.textboxText != null))
		{
			this.status = KxMIDlet.textboxText;
			KxMIDlet.textboxText = null;

			if (KxMIDlet.textboxSubmitted)
			{
				KxMIDlet.textboxSubmitted = false;

				// If a send is still running or a note is showing, the new status stays on screen
				// but is not sent.
				if ((KxMIDlet.mainCanvas.progressTask.finished)	// Wait for the data
					&& !MainCanvas.noteShowing)
				{					

					// Set before the thread is built, because its value is passed to the thread.
					MainCanvas.menuLevel = 7;
					// Connect and send the new state
					KxMIDlet.mainCanvas.progressTask = new WapConnectThread(MainCanvas.menuLevel);
					KxMIDlet.mainCanvas.progressTask.start();
				}
			}
		}
	}

	/**
	 * 0 and 2 move the selection, 1 and 3 switch tabs, 4 opens the selected item, 7 opens the sub
	 * menu and 8 hides the application.
	 */
	public final void handleCommand(int id)
	{
		switch (id)
		{
			case 0:
			case 2:
			{
				// Currently inside the menu
				menu.navigate(id);
				if (menu.selectedIndex == 0)
				{
					// The middle soft key depends on whether the header is selected.
					KxMIDlet.mainCanvas.softKeyIds[1] = 69;
				}
				else
				{
					KxMIDlet.mainCanvas.softKeyIds[1] = 81;
				}
				break;
			}

			case 1:
			{
				KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_MESSAGES);
				MenuScreen.selectTab(0, 1);
				break;
			}

			case 3:
			{
				KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_RECORDS);
				MenuScreen.selectTab(0, 2);
				break;
			}

			case 4:
			{
				switch (menu.items[menu.selectedIndex].type)
				{
					case 4:
					{
						// Open a textbox with the current state
						KxMIDlet.instance.showTextBox(39,
								status, KxMIDlet.textboxOKCMD, 127, TextField.ANY,
								KxMIDlet.mainCanvas);
						break;
					}
					case 5:
					{
						// The menu index minus one gives the data index. Each mapped type from 0
						// to 3 opens a different page.
						switch (this.itemTypes[this.menu.selectedIndex - 1])
						{
							case 0:
								// Open the photo album URL
								KxMIDlet.instance.openWapUrl("http://wap.kaixin001.com/photo/albumlist.php?verify="
										+ GraphicsUtil.buildFriendVerify(
												MainCanvas.wapVerify,
												ids[this.menu.selectedIndex - 1]));
								break;

							case 1:
								// Open the diary URL
								KxMIDlet.instance.openWapUrl("http://wap.kaixin001.com/diary/list.php?verify="
										+ GraphicsUtil.buildFriendVerify(
												MainCanvas.wapVerify,
												ids[this.menu.selectedIndex - 1]));
								break;

							case 2:
								// Open the record URL
								KxMIDlet.instance.openWapUrl("http://wap.kaixin001.com/record/list.php?verify="
										+ GraphicsUtil.buildFriendVerify(
												MainCanvas.wapVerify,
												ids[this.menu.selectedIndex - 1]));
								break;

							case 3:
								// Open the home page of the user
								KxMIDlet.instance.openWapUrl("http://wap.kaixin001.com/home/?uid="
										+ ids[this.menu.selectedIndex - 1]
										+ "&verify="
										+ GraphicsUtil.buildFriendVerify(
												MainCanvas.wapVerify,
												ids[this.menu.selectedIndex - 1]));
								break;
						}
						break;
					}
				}
				break;
			}
			
			case 7:
			{
				// Check if the menu already in
				if (!MenuScreen.subMenuOpen)
				{									
					
					// Go into the menu
					MenuScreen.subMenuOpen = true;
					MenuScreen.subMenuIndex = 0;
					// The current soft keys are saved before being replaced, so they can be
					// restored on leaving the menu.
					MenuScreen.savedSoftKeys = new int[]
					{ 
							KxMIDlet.mainCanvas.softKeyIds[0],
							KxMIDlet.mainCanvas.softKeyIds[1],
							KxMIDlet.mainCanvas.softKeyIds[2] 
					};
					// Set the soft keys used inside the menu
					KxMIDlet.mainCanvas.setSoftKeyIds(new int[]
					{ -1, 71, 76 });
				}

				break;
			}
			
			case 8:
			{
				// In MIDP, a null displayable asks the platform to move the application to the
				// background.
				KxMIDlet.instance.display.setCurrent(null);
				break;
			}
		}
	}
}
