/*
 * Draws and drives a five-row screen: a top row with a text-entry field and four link rows below
 * it, with a highlight that moves between them. paint relies on the images and soft keys that load
 * sets up. handleCommand moves the selection, switches screens, or opens the text box or a WAP
 * address. checkInput picks up the text box result and, once it is submitted, starts a connection
 * task. The shared state lives in static fields of KxMIDlet, MainCanvas and MenuScreen.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class RecordsScreen {
    public Image blankImage;
    public Image iconImage;
    public MenuScreen canvas;
    public String inputText;
    public int selected = 0;
    /**
     * Text ids of each row's label; keys[0] also titles the text box opened from row 0. The
     * array's length sets the row count, five.
     */
    public int[] keys = { 48, 50, 51, 52, 53 };
    /**
     * Index into MenuScreen.menuIcons for rows 1 to 3; the last row draws iconImage instead.
     */
    public int[] kinds = { 2, 2, 0, 1, 1 };

    /**
     * Resets the highlight to the top row on every load, while the menu screen and images are made
     * only once and kept. A failed image load leaves its field null, so that load is tried again
     * next time.
     */
    public void load() {
        this.selected = 0;
        if (this.canvas == null)
            this.canvas = new MenuScreen(null, null, null, new int[] { 77, 69, 76 });
        KxMIDlet.mainCanvas.setSoftKeyIds(new int[] { 77, 69, 76 });
        if (this.blankImage == null)
            this.blankImage = GraphicsUtil.loadImage("/record_input_blank.png");
        if (this.iconImage == null)
            this.iconImage = GraphicsUtil.loadImage("/zujianIcon.png");
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        MenuScreen.paintTabBar(g);

        if (this.selected == 0) {
            // Row 0 spans y 26 to 116, the band just above the first separator at 117.
            g.setClip(0, 26, MainCanvas.screenWidth, 91);
            g.drawImage(MenuScreen.selectedBackground, 0, 26, 0);
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        }

        g.drawImage(MenuScreen.menuIcons[2], 29, 37, 0);
        GraphicsUtil.setColorFromArray(g, Theme.gradientColors);
        g.setFont(Theme.boldFont);
        GraphicsUtil.drawStringById(g, this.keys[0], 53, 34, 0);
        g.drawImage(this.blankImage, 9, 59, 0);
        GraphicsUtil.setColorFromArray(g, Theme.borderColour);
        g.setFont(Theme.smallFont);
        GraphicsUtil.drawStringById(g, 49, 25, 81, 0);
        g.setFont(Theme.boldFont);
        GraphicsUtil.setColorFromArray(g, Theme.gradientColors);

        // Row i starts at 117 + 43 * (i - 1), so rows 1 to 4 start at 117, 160, 203 and 246.
        for (int i = 1; i < this.keys.length; i++) {
            GraphicsUtil.setColorFromArray(g, Theme.scrollbarColour);
            g.fillRect(0, 117 + 43 * (i - 1), MainCanvas.screenWidth, 1);
            GraphicsUtil.setColorFromArray(g, Theme.gradientColors);

            if (this.selected == i) {
                // the last row is a little taller than the others
                if (i == this.keys.length - 1)
                    g.setClip(0, 117 + 43 * (i - 1), MainCanvas.screenWidth, 48);
                else
                    g.setClip(0, 117 + 43 * (i - 1), MainCanvas.screenWidth, 43);

                g.drawImage(MenuScreen.selectedBackground, 0, 117 + 43 * (i - 1), 0);
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            }

            // The icon is centred 22 pixels below the row's top. For row 1 that is y 139.
            int iconY = 117 + 43 * i - 21;

            if (i == this.keys.length - 1)
                g.drawImage(this.iconImage, 29, iconY, Graphics.VCENTER | Graphics.LEFT);
            else
                g.drawImage(MenuScreen.menuIcons[this.kinds[i]], 29, iconY, Graphics.VCENTER | Graphics.LEFT);

            // Centres the label vertically in the 43-pixel row, then moves it down 2. With a
            // 15-pixel font, row 1 gives 117 + 14 + 2 = 133.
            int textY = 117 + 43 * (i - 1) + (43 - Theme.boldFont.getHeight()) / 2 + 2;
            GraphicsUtil.drawStringById(g, this.keys[i], 53, textY, 0);

            if (this.selected == i) {
                // Underlines the selected label 3 pixels above the font's bottom, as wide as the
                // drawn text.
                int textWidth = Theme.boldFont.stringWidth(MainCanvas.gameText[this.keys[i]]);
                g.fillRect(53, textY + Theme.boldFont.getHeight() - 3, textWidth, 1);
            }
        }
    }

    public void checkInput() {
        // Clearing the shared field means each text box result is handled once. The text is kept
        // in inputText even when it was not submitted.
        if (KxMIDlet.textboxText != null) {
            this.inputText = KxMIDlet.textboxText;
            KxMIDlet.textboxText = null;

            if (KxMIDlet.textboxSubmitted) {
                KxMIDlet.textboxSubmitted = false;

                // A new task starts only when the previous one has finished and no note is
                // showing. A submit made at any other time is dropped, but its flag is still
                // cleared.
                if (KxMIDlet.mainCanvas.progressTask.finished && !MainCanvas.noteShowing) {
                    MainCanvas.menuLevel = 9;
                    KxMIDlet.mainCanvas.progressTask = new WapConnectThread(MainCanvas.menuLevel);
                    KxMIDlet.mainCanvas.progressTask.start();
                }
            }
        }
    }

    public void handleCommand(int cmd) {
        switch (cmd) {
        case 0:
            if (this.selected > 0)
                this.selected--;

            // The middle soft key reads 69 on the entry row and 81 on the link rows.
            if (this.selected == 0)
                KxMIDlet.mainCanvas.softKeyIds[1] = 69;
            else
                KxMIDlet.mainCanvas.softKeyIds[1] = 81;

            return;

        case 1:
            KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_MAIN_MENU);
            MenuScreen.selectTab(2, 0);
            break;
        case 2:
            // Moving down stops at the last row, index 4, just as moving up stops at 0.
            if (this.selected < this.keys.length - 1)
                this.selected++;

            if (this.selected == 0)
                KxMIDlet.mainCanvas.softKeyIds[1] = 69;
            else {
                KxMIDlet.mainCanvas.softKeyIds[1] = 81;
            }

            return;
        case 3:
            KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_MESSAGES);
            MenuScreen.selectTab(2, 1);
            return;
        case 4:
            if (this.selected == 0) {
                // Row 0 opens a text box titled with text id 48, starting empty and taking at most
                // 70 characters.
                KxMIDlet.instance.showTextBox(48, "", KxMIDlet.textboxYESCMD, 70, TextField.ANY, KxMIDlet.mainCanvas);
            } else if (this.selected == 4) {
                // Rows map to urls[6 + selected - 1]. Rows 1 to 3 take urls 6 to 8 with wapVerify
                // appended, and row 4 takes url 9 with uid and verify parameters.
                String url = UrlConstants.urls[(6 + this.selected - 1)] + "uid=" + MainCanvas.uid + "&verify=" + MainCanvas.wapVerify;
                KxMIDlet.instance.openWapUrl(url);
            } else {
                String url = UrlConstants.urls[(6 + this.selected - 1)] + MainCanvas.wapVerify;
                KxMIDlet.instance.openWapUrl(url);
            }

            return;

        case 7:
            if (!MenuScreen.subMenuOpen) {
                MenuScreen.subMenuOpen = true;
                MenuScreen.subMenuIndex = 0;
                // Copies the three current soft keys before replacing them with the sub menu's
                // set. When the sub menu is already open, command 7 does nothing here.
                MenuScreen.savedSoftKeys = new int[] { KxMIDlet.mainCanvas.softKeyIds[0], KxMIDlet.mainCanvas.softKeyIds[1], KxMIDlet.mainCanvas.softKeyIds[2] };
                KxMIDlet.mainCanvas.setSoftKeyIds(new int[] { -1, 71, 76 });
                return;
            }

            break;

        case 8:
            KxMIDlet.instance.display.setCurrent(null);
            return;
        }
    }
}
