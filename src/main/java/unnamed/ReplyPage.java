/*
 * Runs a two-mode message screen: a home menu of six rows with per-category counts, and a list of
 * conversation threads followed by a footer entry. The constructor reads counters from
 * KxMIDlet.messageCounts and threads from KxMIDlet.itemList into parallel arrays indexed by list
 * position, then enterMode sets soft keys and scroll limits for the current state. paint branches
 * on state, and paintReplies also records where the selected thread sits and nudges
 * listPanel.scrollOffset each frame to bring it toward mid-screen. handleKey moves the selection,
 * switches modes or opens pages and the text box, and handlePending takes the text box result and
 * may start a WapConnectThread with level 8.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class ReplyPage {
    /**
     * state holds one of these two values; enterMode, paint, handleKey and handlePending all
     * branch on it.
     */
    private static final int MODE_HOME = 0;
    private static final int MODE_REPLIES = 1;

    /**
     * Shared by all instances; loadThreads replaces it with an empty vector, and paintReplies
     * copies element i into photos[i] once the vector holds more than i entries, so images are
     * matched to threads by position.
     */
    public static Vector photoCache;
    /**
     * At most one background refresh is referenced here; restartRefresh cancels the old thread
     * before storing and starting a new one built with level 5.
     */
    public static WapConnectThread refreshThread;

    /**
     * Six counters indexed by home menu row, filled by loadCounts and drawn at the right of each
     * row.
     */
    public int[] counts;
    /**
     * Text ids into MainCanvas.gameText, one per home row; paintMenu loops over its length, and
     * handleKey caps selectedRow at 5 to match the six entries.
     */
    public int[] menuIds = {40, 41, 42, 43, 44, 45};
    /**
     * selectedIndex runs from 0 to replyCount inclusive, where the value replyCount selects the
     * footer entry below the last thread.
     */
    public int replyCount = 0;
    public int selectedIndex = 0;
    /**
     * In replies mode, true means the selected thread's body is highlighted and fire opens that
     * thread's page; false means its reply input is highlighted and fire opens the text box.
     */
    public boolean inputFocused;

    public int state = MODE_HOME;
    public int selectedRow = 0;
    /**
     * selectedY and selectedHeight are written by paintReplies while it draws the selected thread
     * and read later in the same pass for scrolling; they keep older values while that thread lies
     * outside the drawn window.
     */
    public int selectedY;
    public int selectedHeight;

    public Image replyInputImage;
    public Image replyInputFocusImage;

    public Hashtable cache = new Hashtable();
    public Hashtable lookupTable = new Hashtable();

    /**
     * These arrays share length replyCount and are filled by loadThreads, so index i in each
     * refers to the same thread.
     */
    public String[] threadIds;
    public String[] shortTitles;
    public String[] authors;
    public String[] titles;
    public String[] times;
    public WrappedText[] bodies;
    public int[] levels;
    public int[] lineCounts;
    public String pendingText;
    public String pendingName;
    /**
     * Taken from each thread's friendUids; handlePending hands the selected one over as
     * pendingReplies.
     */
    public Vector[] replyLists;
    public Vector pendingReplies;
    public Image[] photos;
    public MenuScreen listPanel;
    public Image avatarImage;

    public ReplyPage() {
        loadCounts();
        loadThreads();
    }

    public static void restartRefresh() {
        // Cancelling before the reference is replaced leaves no earlier refresh thread running
        // unreferenced.
        if (refreshThread != null) {
            refreshThread.cancel();
        }
        refreshThread = null;
        refreshThread = new WapConnectThread(5);
        refreshThread.start();
    }

    public final void enterMode() {
        selectedRow = 0;
        selectedIndex = 0;
        inputFocused = false;

        // Each image is loaded only on the first call; paintReplies reads replyInputImage's
        // height, so enterMode must have run before the replies view is painted.
        if (avatarImage == null) {
            avatarImage = GraphicsUtil.loadImage("/face_small.png");
        }
        if (replyInputImage == null) {
            replyInputImage = GraphicsUtil.loadImage("/my_reply_input.png");
        }
        if (replyInputFocusImage == null) {
            replyInputFocusImage = GraphicsUtil.loadImage("/my_reply_input_focus.png");
        }

        switch (state) {
            case MODE_HOME -> KxMIDlet.mainCanvas.setSoftKeyIds(new int[]{77, 70, 76});
            case MODE_REPLIES -> {
                // Entering the replies view starts with the first thread's body highlighted.
                inputFocused = true;
                if (replyCount > 0) {
                    KxMIDlet.mainCanvas.setSoftKeyIds(new int[]{77, 81, 76});
                } else {
                    KxMIDlet.mainCanvas.setSoftKeyIds(new int[]{77, 81, 76});
                }
                // Both the offset and its top limit are set to the tab background plus underline
                // height, so the list starts just below the tab strip and cannot scroll above it.
                int scrollTarget = MenuScreen.tabBackground.getHeight() + MenuScreen.tabUnderline.getHeight();
                listPanel.scrollOffset = scrollTarget;
                listPanel.scrollPosition = scrollTarget;
            }
            default -> {
            }
        }
    }

    // True when a counter entry of type 1 is present.
    public static boolean hasUnread() {
        // A null or empty counter vector means no unread entries.
        if (KxMIDlet.messageCounts.items == null || KxMIDlet.messageCounts.items.size() <= 0) {
            return false;
        }

        int size = KxMIDlet.messageCounts.items.size();
        for (int i = 0; i < size; i++) {
            IntPair pair = (IntPair) KxMIDlet.messageCounts.items.elementAt(i);
            if (pair.type == 1) {
                return true;
            }
        }
        return false;
    }

    public final void loadCounts() {
        // A fresh zeroed array on each call, so rows with no matching entry show 0 and the array
        // exists even when the early return below is taken.
        counts = new int[6];

        if (KxMIDlet.messageCounts.items == null || KxMIDlet.messageCounts.items.size() <= 0) {
            return;
        }

        int size = KxMIDlet.messageCounts.items.size();
        for (int i = 0; i < size; i++) {
            IntPair pair = (IntPair) KxMIDlet.messageCounts.items.elementAt(i);
            // Entries outside types 1 to 6 are ignored, and a later entry of a type overwrites an
            // earlier one's count.
            if (pair.type < 1 || pair.type > 6) {
                continue;
            }

            // Map the entry type onto its row in the menu.
            switch (pair.type) {
                case 1 -> counts[0] = pair.count;
                case 2 -> counts[1] = pair.count;
                case 3 -> counts[3] = pair.count;
                case 4 -> counts[5] = pair.count;
                case 5 -> counts[2] = pair.count;
                case 6 -> counts[4] = pair.count;
                default -> {
                }
            }
        }
    }

    /**
     * replyCount becomes the thread count minus the threads whose friendNames vector has more than
     * one element. The arrays are then filled from the other threads, in order. Example: 5 threads,
     * 2 of them with two names, gives replyCount 3, which uses the remaining 3 threads.
     */
    public final void loadThreads() {
        MenuItem[] menuItems = null;
        replyCount = KxMIDlet.itemList.items.size();

        int skipped = 0;
        if (replyCount > 0) {
            for (int i = 0; i < replyCount; i++) {
                FeedItem item = (FeedItem) KxMIDlet.itemList.items.elementAt(i);
                if (item.friendNames.size() > 1) {
                    skipped++;
                }
            }
        }
        replyCount -= skipped;

        photos = null;
        replyLists = null;
        threadIds = null;
        shortTitles = null;
        authors = null;
        titles = null;
        photoCache = null;

        // Always a new empty vector, so photos gathered for an earlier list are not reused for the
        // new indexes.
        photoCache = new Vector();

        // With no threads the arrays stay null and menuItems stays null; paintReplies only indexes
        // them inside a loop that is skipped when replyCount is 0.
        if (replyCount > 0) {
            menuItems = new MenuItem[replyCount];
            photos = new Image[replyCount];
            replyLists = new Vector[replyCount];
            threadIds = new String[replyCount];
            shortTitles = new String[replyCount];
            titles = new String[replyCount];
            authors = new String[replyCount];
            bodies = new WrappedText[replyCount];
            times = new String[replyCount];
            levels = new int[replyCount];
            lineCounts = new int[replyCount];

            // next walks the source vector while i walks the output; exactly replyCount items pass
            // the name-count test, so the inner loop finds one for each i without reading past the
            // end.
            int next = 0;
            for (int i = 0; i < replyCount; i++) {
                FeedItem item;
                do {
                    item = (FeedItem) KxMIDlet.itemList.items.elementAt(next++);
                } while (item.friendNames.size() > 1);

                replyLists[i] = item.friendUids;
                threadIds[i] = item.messageId;
                // The friendNames vector must not be empty, because element 0 is read. Titles longer
                // than 4 characters are cut: "abcdef" becomes "abcd" plus the ellipsis.
                shortTitles[i] = (String) item.friendNames.elementAt(0);
                if (shortTitles[i] != null && shortTitles[i].length() > 4) {
                    shortTitles[i] = shortTitles[i].substring(0, 4) + GraphicsUtil.ellipsis;
                }

                titles[i] = item.excerpt;
                authors[i] = item.messageId;
                // The excerpt wraps between x 48, where paintReplies draws thread text, and a 10
                // pixel right margin.
                bodies[i] = new WrappedText(titles[i], 48, 123, MainCanvas.screenWidth - 48 - 10, 2, 2, Theme.smallFont, Theme.textColour);
                times[i] = new DateFormatter(item.createTime).toString();
                levels[i] = item.messageType;
                lineCounts[i] = 1;

                // An excerpt wider than 179 pixels in the medium font counts as two lines;
                // anything narrower stays at one.
                if (Theme.mediumFont.stringWidth(titles[i]) > 179) {
                    lineCounts[i] = 2;
                }

                // listPanel receives one MenuItem per thread.
                menuItems[i] = new MenuItem(5, -1, -1, null);
            }
        }

        // listPanel must be rebuilt before enterMode runs, because in replies mode enterMode
        // writes the new panel's scroll fields.
        listPanel = new MenuScreen(null, null, menuItems, new int[]{77, 70, 76});
        selectedRow = MODE_HOME;
        enterMode();
    }

    public final void paint(Graphics g) {
        // The whole screen is cleared first; the tab bar is painted last so it stays above
        // whichever view was drawn.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(Theme.backgroundColour);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        switch (state) {
            case MODE_HOME -> paintMenu(g);
            case MODE_REPLIES -> paintReplies(g);
            default -> {
            }
        }

        MenuScreen.paintTabBar(g);
    }

    private void paintMenu(Graphics g) {
        g.setFont(Theme.mediumFont);
        // Rows are 44 pixels tall from y 25, and this inset centres the medium font vertically: a
        // 16 pixel font gives (44 - 16) / 2 = 14.
        int textInset = (44 - Theme.mediumFont.getHeight()) / 2;

        for (int i = 0; i < menuIds.length; i++) {
            if (i == menuIds.length - 1) {
                // The last row's clip is 49 pixels high instead of 44, leaving 5 more pixels below
                // it.
                g.setClip(0, 25 + 44 * i, MainCanvas.screenWidth, 49);
            } else {
                g.setClip(0, 25 + 44 * i, MainCanvas.screenWidth, 44);
            }

            if (i == selectedRow) {
                if (i == menuIds.length - 1) {
                    g.drawImage(MenuScreen.selectedBackground, 0, 25 + 44 * i, 0);
                } else {
                    g.drawImage(MenuScreen.selectedBackground, 0, 25 + 44 * i, 0);
                }
                g.drawImage(MenuScreen.arrowSelected, 15, 25 + 44 * i + 22, Graphics.VCENTER | Graphics.LEFT);
            } else {
                g.drawImage(MenuScreen.arrowUnselected, 15, 25 + 44 * i + 22, Graphics.VCENTER | Graphics.LEFT);
            }

            if (i == selectedRow) {
                GraphicsUtil.setColorFromArray(g, Theme.gradientColors);
            } else {
                g.setColor(Theme.textColour);
            }

            g.drawString(MainCanvas.gameText[menuIds[i]], 30, 25 + 44 * i + textInset, 0);

            if (i == selectedRow) {
                // Underlines the selected label 3 pixels above the font's bottom, 21 pixels
                // shorter than the label's width.
                g.fillRect(30, 25 + 44 * i + textInset + Theme.mediumFont.getHeight() - 3, Theme.mediumFont.stringWidth(MainCanvas.gameText[menuIds[i]]) - 21, 1);
            }

            // Zero counts use the border colour and nonzero counts the feedback colour; the number
            // is followed by text id 46 and right-aligned 36 pixels from the edge.
            if (counts[i] == 0) {
                GraphicsUtil.setColorFromArray(g, Theme.borderColour);
            } else {
                GraphicsUtil.setColorFromArray(g, Theme.feedbackColour);
            }

            g.drawString(counts[i] + MainCanvas.gameText[46], MainCanvas.screenWidth - 36, 25 + 44 * i + textInset, Graphics.TOP | Graphics.RIGHT);

            // A 1 pixel separator fills the bottom pixel of every row but the last.
            if (i != menuIds.length - 1) {
                GraphicsUtil.setColorFromArray(g, Theme.scrollbarColour);
                g.fillRect(0, 25 + 44 * i + 44 - 1, MainCanvas.screenWidth, 1);
            }
        }

        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * Each thread takes 3 pixels, the heading row, 3 pixels, its body, then 3 pixels; the selected
     * one adds the input image height plus 3. Example: heading 14, body 30, input 20 gives
     * selectedHeight 3 + 14 + 3 + 30 + 3 + 20 = 73.
     */
    private void paintReplies(Graphics g) {
        int yPos = 0;
        int itemSpacing = 3;
        int avatarInset = 6;
        int ACTIONS = 48;

        Font headingFont = Theme.boldFont;
        Font bodyFont = Theme.smallFont;

        g.setClip(0, 26, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(Theme.backgroundColour);
        g.fillRect(0, 26, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // Layout starts at the current scroll offset, which the code at the end of this method
        // moves between frames.
        yPos = listPanel.scrollOffset;
        int headingHeight = headingFont.getHeight();

        int inputFieldHeight = replyInputImage.getHeight();
        if (replyCount > 0) {
            for (int i = 0; i < replyCount; i++) {
                // Only content whose y lies strictly between -30 and 300 is drawn, but yPos still
                // advances for every thread so positions below stay right.
                if (yPos > -30 && yPos < 300 && i == selectedIndex) {
                    selectedY = yPos;
                    selectedHeight = 3 + headingHeight + 3 + bodies[i].getHeight() + 3 + inputFieldHeight;
                    // The highlight is drawn before the thread's text so the text lands on top; it
                    // starts 3 pixels above the thread and is 6 pixels taller than selectedHeight.
                    MenuScreen.paintSelectedBackground(g, 0, yPos - 3, selectedHeight + 6);

                    if (inputFocused) {
                        GraphicsUtil.setColorFromArray(g, Theme.borderColour);
                        // The input image is bottom-aligned 3 pixels above the end of the thread's
                        // block, with text id 47 drawn inside it.
                        g.drawImage(replyInputImage, ACTIONS, yPos + selectedHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        GraphicsUtil.setColorFromArray(g, Theme.gradientColors);
                        g.drawImage(replyInputFocusImage, ACTIONS, yPos + selectedHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
                    }

                    g.setFont(Theme.smallFont);
                    GraphicsUtil.drawStringById(g, 47, ACTIONS + 2, yPos + selectedHeight - 3 - 4, Graphics.BOTTOM | Graphics.LEFT);
                }

                yPos += itemSpacing;
                if (yPos > -30 && yPos < 300) {
                    g.drawImage(avatarImage, avatarInset, yPos, 0);

                    // A photo is copied from photoCache the first time it is present and then kept
                    // in photos, so later frames skip the lookup.
                    if (photos[i] == null && photoCache != null && photoCache.size() > i) {
                        photos[i] = (Image) photoCache.elementAt(i);
                    }

                    if (photos[i] != null) {
                        g.drawImage(photos[i], avatarInset + 2, yPos + 2, 0);
                    } else {
                        g.drawImage(MenuScreen.scaledFaceImage, avatarInset + 2, yPos + 2, 0);
                    }

                    GraphicsUtil.setColorFromArray(g, Theme.gradientColors);
                    g.setFont(headingFont);
                    g.drawString(shortTitles[i], ACTIONS, yPos, 0);

                    g.setFont(bodyFont);
                    GraphicsUtil.setColorFromArray(g, Theme.borderColour);
                    // The time sits right-aligned, its baseline area aligned with the bottom of
                    // the heading font.
                    g.drawString(times[i], MainCanvas.screenWidth - 10, yPos + headingFont.getHeight() - bodyFont.getHeight(), Graphics.TOP | Graphics.RIGHT);
                }

                yPos += itemSpacing + headingHeight;
                if (yPos > -30 && yPos < 300) {
                    if (i == selectedIndex && inputFocused) {
                        bodies[i].paintUnderlined(g, ACTIONS, yPos, true);
                    } else {
                        bodies[i].paintUnderlined(g, ACTIONS, yPos, false);
                    }
                }

                yPos += bodies[i].getHeight();
                yPos += 3;

                // Room for the input image is reserved only under the selected thread, so moving
                // the selection changes the layout of every thread below it.
                if (i == selectedIndex) {
                    yPos += inputFieldHeight + 3;
                }

                if (yPos > -30 && yPos < 300) {
                    GraphicsUtil.setColorFromArray(g, Theme.scrollbarColour);
                    g.fillRect(0, yPos, MainCanvas.screenWidth, 1);
                }
            }
        }

        // p lays out the footer; when the footer is selected, its highlight and layout add FOOT_H
        // + 3 of space above the text, and footMid ends as the bottom of all drawn content.
        yPos += 3;
        int p = yPos;
        int FOOT_H = replyInputImage.getHeight();
        int footTextH = 0;

        GraphicsUtil.setColorFromArray(g, Theme.gradientColors);
        g.setFont(Theme.boldFont);
        String contentStr = MainCanvas.gameText[60];
        footTextH = Theme.boldFont.getHeight() + 2;
        int textWidth = Theme.boldFont.stringWidth(contentStr);

        if (selectedIndex == replyCount) {
            MenuScreen.paintSelectedBackground(g, 0, p - 3, 3 + (FOOT_H + 3) + footTextH + 3 + (FOOT_H + 3));
            p += FOOT_H + 3;
            p += 3;
            g.drawString(contentStr, MainCanvas.screenWidth / 2, p, Graphics.TOP | Graphics.HCENTER);
            g.fillRect((MainCanvas.screenWidth - textWidth) / 2, p + footTextH - 4, textWidth - 10, 1);
        } else {
            p += 3;
            g.drawString(contentStr, MainCanvas.screenWidth / 2, p, Graphics.TOP | Graphics.HCENTER);
        }

        p += FOOT_H + 3;
        int footMid = p;

        // startY is the top of the bottom menu bar; scrolling applies when the list has been moved
        // up from its start or content runs past startY.
        int startY = MainCanvas.screenHeight - MenuScreen.menuBarHeight;
        if (listPanel.scrollOffset < listPanel.scrollPosition || footMid > startY) {
            MenuScreen.paintSlider(g, listPanel.scrollOffset, listPanel.scrollPosition, startY, footMid);
            // Example: screen height 320 and selectedHeight 73 give a target of (320 - 73) / 2 =
            // 123.
            int center = (MainCanvas.screenHeight - selectedHeight) / 2;

            // Scroll step by step so that the selected item moves toward the middle of the screen.
            if (selectedY > center && footMid > startY) {
                // Each frame moves by at most listPanel.itemSpacing, and never by more than the
                // remaining overflow diffB or the distance still needed need2. Example: diffB 50,
                // need2 20, step 15 moves 15, and the next frame moves the last 5.
                int diffB = footMid - startY;
                int need2 = selectedY - center;
                int step = listPanel.itemSpacing;
                if (diffB < step) {
                    if (diffB > need2) {
                        listPanel.scrollOffset -= need2;
                        return;
                    }

                    listPanel.scrollOffset -= diffB;
                } else if (need2 < step) {
                    listPanel.scrollOffset -= need2;
                } else {
                    listPanel.scrollOffset -= step;
                }
            } else if (selectedY < center && listPanel.scrollOffset < listPanel.scrollPosition) {
                // The mirror case for moving down, limited by diffT, the gap between the offset
                // and its top limit, so the list never moves past its start.
                int diffT = listPanel.scrollPosition - listPanel.scrollOffset;
                int need2 = center - selectedY;
                int step = listPanel.itemSpacing;
                if (diffT < step) {
                    if (diffT > need2) {
                        listPanel.scrollOffset += need2;
                        return;
                    }

                    listPanel.scrollOffset += diffT;
                } else if (need2 < step) {
                    listPanel.scrollOffset += need2;
                } else {
                    listPanel.scrollOffset += step;
                }
            }
        }
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            // In replies mode each thread has two stops, body then input; this code goes back from
            // the input to the body, or from a body or the footer to the previous thread's input.
            // Slot 1 of softKeyIds is set to match the new stop.
            case 0 -> {
                if (state == MODE_REPLIES) {
                    if (!inputFocused && selectedIndex < replyCount) {
                        inputFocused = true;
                        KxMIDlet.mainCanvas.softKeyIds[1] = 81;
                    } else if (selectedIndex > 0) {
                        selectedIndex = selectedIndex - 1;
                        inputFocused = false;
                        KxMIDlet.mainCanvas.softKeyIds[1] = 80;
                    }
                } else if (state == MODE_HOME && selectedRow > 0) {
                    selectedRow = selectedRow - 1;
                }
                if (state == MODE_HOME) {
                    if (selectedRow == 0) {
                        KxMIDlet.mainCanvas.softKeyIds[1] = 70;
                    } else {
                        KxMIDlet.mainCanvas.softKeyIds[1] = 81;
                    }
                }
            }

            case 2 -> {
                if (state == MODE_REPLIES) {
                    // Going forward moves from a body to its input, otherwise to the next thread's
                    // body; at the footer inputFocused stays false and selectedIndex stops at
                    // replyCount.
                    if (inputFocused && selectedIndex < replyCount) {
                        inputFocused = false;
                        KxMIDlet.mainCanvas.softKeyIds[1] = 80;
                    } else {
                        if (selectedIndex < replyCount) {
                            selectedIndex++;
                        }
                        if (selectedIndex == replyCount) {
                            KxMIDlet.mainCanvas.softKeyIds[1] = 81;
                        } else {
                            KxMIDlet.mainCanvas.softKeyIds[1] = 80;
                        }
                        if (selectedIndex < replyCount) {
                            inputFocused = true;
                            KxMIDlet.mainCanvas.softKeyIds[1] = 81;
                        }
                    }
                } else if (state == MODE_HOME && selectedRow < 5) {
                    selectedRow++;
                }
                if (state == MODE_HOME) {
                    if (selectedRow == 0) {
                        KxMIDlet.mainCanvas.softKeyIds[1] = 70;
                    } else {
                        KxMIDlet.mainCanvas.softKeyIds[1] = 81;
                    }
                }
            }

            case 4 -> {
                if (state == MODE_HOME) {
                    // Row 0 opens the replies view; other rows clear their count and open urls
                    // entry selectedRow - 1 with MainCanvas.wapVerify appended, so rows 1 to 5 use
                    // entries 0 to 4.
                    if (selectedRow == 0) {
                        state = MODE_REPLIES;
                        enterMode();
                    } else {
                        counts[selectedRow] = 0;
                        KxMIDlet.instance.openWapUrl(UrlConstants.urls[0 + selectedRow - 1] + MainCanvas.wapVerify);
                    }
                } else if (state == MODE_REPLIES) {
                    // The footer opens urls entry 5, a highlighted body opens the selected
                    // thread's page by its thread id, and a highlighted input opens a text box
                    // with title id 47 and a 100 character limit.
                    if (selectedIndex == replyCount) {
                        KxMIDlet.instance.openWapUrl(UrlConstants.urls[5] + MainCanvas.wapVerify);
                    } else if (inputFocused) {
                        KxMIDlet.instance.openWapUrl("http://wap.kaixin001.com/msg/view.php?thread_mid=" + threadIds[selectedIndex] + "&pos=0&verify=" + MainCanvas.wapVerify);
                    } else {
                        KxMIDlet.instance.showTextBox(47, "", KxMIDlet.textboxOKCMD, 100, TextField.ANY, KxMIDlet.mainCanvas);
                    }
                }
            }

            case 8 -> {
                // Back returns from replies to the home menu; from the home menu it calls
                // display.setCurrent(null).
                if (state == MODE_REPLIES) {
                    state = MODE_HOME;
                    enterMode();
                } else {
                    KxMIDlet.instance.display.setCurrent(null);
                }
            }
            case 3 -> {
                KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_MAIN_MENU);
                MenuScreen.selectTab(1, 0);
            }
            case 1 -> {
                KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_RECORDS);
                MenuScreen.selectTab(1, 2);
            }
            case 7 -> listPanel.navigate(keyCode);
            default -> {
            }
        }
    }

    /**
     * Runs each time the text box result may be ready; in replies mode it also clears counter row
     * 0.
     */
    public final void handlePending() {
        switch (state) {
            case MODE_HOME -> {
            }
            case MODE_REPLIES -> {
                counts[0] = 0;
                if (KxMIDlet.textboxText != null) {
                    pendingText = KxMIDlet.textboxText;
                    // Indexes by selectedIndex, so it relies on a thread rather than the footer
                    // being selected while text is pending.
                    pendingReplies = replyLists[selectedIndex];
                    pendingName = threadIds[selectedIndex];
                    KxMIDlet.textboxText = null;
                    if (KxMIDlet.textboxSubmitted) {
                        KxMIDlet.textboxSubmitted = false;
                        // A new send task starts only when the previous progressTask has finished
                        // and no note is showing; otherwise the text stays in the pending fields
                        // with textboxSubmitted cleared.
                        if (KxMIDlet.mainCanvas.progressTask.finished && !MainCanvas.noteShowing) {
                            MainCanvas.menuLevel = 8;
                            KxMIDlet.mainCanvas.progressTask = new WapConnectThread(MainCanvas.menuLevel);
                            KxMIDlet.mainCanvas.progressTask.start();
                        }
                    }
                }
            }
            default -> {
            }
        }
    }
}
