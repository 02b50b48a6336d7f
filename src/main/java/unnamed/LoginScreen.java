package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Login form plus four full-screen pages chosen by screenState: 0 is the form, 1 the checkbox
 * page, 2 the error banner over the form, and 3 and 4 the info pages. An active overlay takes over
 * both painting and keys.
 */
public final class LoginScreen
{
    public int screenState = 0;
    public static int loadingTextId = 0;
    public MenuScreen menu;
    public int menuTop;
    public int formLeft;
    public Image backgroundImage;
    public Image logoImage;
    public Image headerImage;
    public Image bodyImage;
    public Image footerImage;
    /**
     * Width in pixels of the banner reveal window. setState(2) restarts it at 20, and every banner
     * frame adds 20.
     */
    public int scrollOffset = 1;
    /**
     * Chooses the banner text: -3 gives string 19, -2 gives 18, -1 or 100 give 17, and any other
     * value gives 15. handleLogin sets 100.
     */
    public int alertCode = 0;
    public static LoginScreen instance;
    /**
     * While true, paint draws only the overlay and handleKey sends every key to handleOverlayKey.
     */
    public boolean overlayActive = false;
    public int overlayType = 0;
    public int titleIndex;
    public WrappedText overlayWidget;
    public boolean hasBody = false;
    public int bodyTop = 0;
    public int bodyBottom = 0;
    /**
     * Left x of the overlay text. openOverlay resets it to 30 each time, and type 4 lowers it to
     * 14.
     */
    public int margin = 30;

    public LoginScreen()
    {
        // Set before initMenu so the static reset() can reach this screen.
        instance = this;
        initMenu();
        loadImages();
        screenState = 0;
    }

    /**
     * Rebuilds the six form items. Their order matters: drawMenu takes row spacing from
     * Theme.rowSpacings by position, and keys 1 and 3 step selectedIndex by one on the assumption
     * that label 5 comes right after label 8.
     */
    private void initMenu()
    {
        MenuItem headerItem = new MenuItem(0, 1, 0, null);
        MenuItem nameItem = new MenuItem(1, 2, 1, MainCanvas.accountName);
        MenuItem passwordItem = new MenuItem(1, 3, 1, MainCanvas.password);
        // The checkbox array always starts false. The drawn tick follows MainCanvas.rememberPassword,
        // while this array only decides soft key 1 when it is toggled.
        boolean[] checkState = new boolean[1];
        MenuItem checkboxItem = new MenuItem(2, 4, 2, checkState);
        MenuItem[] items = new MenuItem[] {headerItem, nameItem, passwordItem, checkboxItem, new MenuItem(3, 8, 4, null), new MenuItem(3, 5, 4, null)};
        // Held by the menu. The checkbox toggle rewrites index 1, and drawMenu pushes the array to
        // the canvas every frame while screenState is 0.
        int[] softKeys = new int[] {67, 69, 68};
        this.menu = new MenuScreen(null, new int[1], items, softKeys);
        this.loadImages();
    }

    /**
     * Does nothing before the first LoginScreen exists or when rememberPassword is set. Otherwise it
     * clears the password and rebuilds the form from the current account fields, which drops the
     * checkbox array.
     */
    public static void reset()
    {
        if (!MainCanvas.rememberPassword && instance != null)
        {
            MainCanvas.password = "";
            instance.initMenu();
        }
    }

    /**
     * On the first failing image the rest are skipped and keep their earlier value, which is null
     * on first load. The error is only printed, and menuTop and formLeft are still set.
     */
    private void loadImages()
    {
        try
        {
            backgroundImage = Image.createImage("/login_forget_passwd_background.png");
            headerImage = Image.createImage("/login_alert_background_header.png");
            bodyImage = Image.createImage("/login_alert_background_main.png");
            footerImage = Image.createImage("/login_alert_background_footer.png");
            logoImage = Image.createImage("/login_register_logo.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        menuTop = MenuScreen.topBarHeight;
        // The form's left column and the left edge of the input-field text clip.
        formLeft = Theme.loginFormLeft;
    }

    /**
     * Applies the soft keys for the new state, then stores it. States 2 to 4 write softKeyIds
     * entries in place instead of calling setSoftKeyIds. Values outside 0 to 4 only change
     * screenState.
     */
    public final void setState(int state)
    {
        switch (state)
        {
            case 0:
                KxMIDlet.mainCanvas.setSoftKeyIds(menu.softKeys);
                break;

            case 1:
                // Middle key 72 while isFirstLaunch is true and 73 otherwise. This is the same
                // mapping the checkbox toggle in handleKey uses.
                int[] softKeys = new int[] {74, 72, 76};

                if (!MainCanvas.isFirstLaunch)
                {
                    softKeys = new int[] {74, 73, 76};
                }

                KxMIDlet.mainCanvas.setSoftKeyIds(softKeys);
                break;

            case 2:
                // Restarts the banner reveal from a narrow window so it opens from the dialog
                // centre.
                scrollOffset = 20;
                KxMIDlet.mainCanvas.softKeyIds[0] = -1;
                KxMIDlet.mainCanvas.softKeyIds[1] = 74;
                KxMIDlet.mainCanvas.softKeyIds[2] = -1;
                break;

            case 3:
            case 4:
                KxMIDlet.mainCanvas.softKeyIds[0] = -1;
                KxMIDlet.mainCanvas.softKeyIds[1] = 74;
                KxMIDlet.mainCanvas.softKeyIds[2] = 76;
                System.out.println(menu.softKeys);
        }

        // Stored last. drawMenu re-applies menu.softKeys only when this is 0.
        screenState = state;
    }

    /**
     * Exceptions from the state pages are printed and swallowed, so a frame may be left half
     * drawn. drawOverlay runs outside that try. A state outside 0 to 4 draws nothing.
     */
    public final void paint(Graphics g)
    {
        if (overlayActive)
        {
            drawOverlay(g);
        }
        else
        {
            try
            {
                switch (screenState)
                {
                    case 0:
                        drawMenu(g);
                        return;

                    case 1:
                        // Only state 1 paints the top bar here; drawPage itself starts its
                        // background at topBarHeight.
                        g.drawImage(MenuScreen.headerImage, 0, 0, 0);
                        drawPage(g, 11, 12, true);
                        return;

                    case 2:
                        drawMenu(g);
                        drawScrollBanner(g);
                        return;

                    case 3:
                        drawPage(g, 9, 10, false);
                        return;

                    case 4:
                        drawPage(g, 6, 7, false);
                }
            }
            catch (Exception e)
            {
                System.out.println(new StringBuffer("error:").append(e.toString()).toString());
            }
        }
    }

    /**
     * Reveal animation. The clip is a window scrollOffset+4 wide and scrollOffset/2 tall, centred
     * on the dialog drawn at (21,107). For example, with a 200x100 dialog and offset 40 the clip
     * is x 99, y 147, 44x20. The logo and text are clipped by the same window.
     */
    private void drawScrollBanner(Graphics g)
    {
        g.drawImage(MainCanvas.shadowImage, 0, MenuScreen.topBarHeight, 0);
        int width = MenuScreen.errorDialog.getWidth();
        int height = MenuScreen.errorDialog.getHeight();
        g.setClip(21 + width / 2 - scrollOffset / 2 - 2, 107 + height / 2 - scrollOffset / 4, scrollOffset + 4, scrollOffset / 2);
        g.drawImage(MenuScreen.errorDialog, 21, 107, 0);
        g.drawImage(MenuScreen.logoSmallImage, 12, 118, 0);

        // Text appears only once the window is at least as wide as the dialog. With width 200 that
        // happens on the tenth frame, at offset 200.
        if (scrollOffset >= width)
        {
            g.setFont(Theme.titleFont);
            g.setColor(Theme.textColour);
            int textIndex = 15;

            switch (alertCode)
            {
                case -3:
                    textIndex = 19;
                    break;

                case -2:
                    textIndex = 18;
                    break;

                case -1:
                case 100:
                    textIndex = 17;
            }

            GraphicsUtil.drawWrappedText(g, MainCanvas.gameText[textIndex], 47, 124, 146, 0, Theme.smallFont);
        }

        // After full width the offset settles at width+15 (200 becomes 220, then is pinned to
        // 215), so it stays at or above width and the text keeps showing.
        scrollOffset += 20;

        if (scrollOffset > width)
        {
            scrollOffset = width + 15;
        }
    }

    /**
     * Draws an information card for the given page state. In state 1 the card
     * also shows a checkbox row.
     *
     * <p>Layout: page background, header image, tiled body strips, footer, logo,
     * title text, wrapped body text, and optionally the checkbox row.</p>
     *
     * @param g            graphics context
     * @param titleStrIdx  string index of the page title
     * @param bodyStrIdx   string index of the page body text
     * @param showCheckbox true to reserve room for the checkbox row
     */
    private void drawPage(Graphics g, int titleStrIdx, int bodyStrIdx, boolean showCheckbox)
    {
        // Both indexes must be inside gameText. A null body counts as zero wrapped lines.
        String title = MainCanvas.gameText[titleStrIdx];
        String body  = MainCanvas.gameText[bodyStrIdx];

        // ── compute total content height of the card ─────────────────────────
        // Starting height: top padding + title + gap
        int contentHeight = 8 + Theme.boldFont.getHeight() + 6;

        // Measure how many lines the body text wraps into
        int bodyLen = (body != null) ? body.length() : 0;
        // Estimates wraps one character at a time with smallFont widths over x 32 to 211 (179 px),
        // adding a boldFont line height per wrap.
        if (bodyLen > 0)
        {
            int penX = 32;   // left text margin
            for (int ci = 0; ci < bodyLen; ci++)
            {
                String ch = body.substring(ci, ci + 1);
                int   cw = Theme.smallFont.stringWidth(ch);
                if (penX + cw > 211)   // right text limit
                {
                    penX = 32;
                    contentHeight += Theme.boldFont.getHeight();  // next line
                }
                penX += cw;
            }
        }
        contentHeight += 5;   // extra gap

        // showCheckbox only reserves 31 px of height. The checkbox row itself is drawn when
        // screenState is 1.
        if (showCheckbox)
        {
            contentHeight += 5;   // gap
            contentHeight += 26;  // checkbox row height
        }

        // For example, with a boldFont height of 16 and two wraps: 30+32+5+31+15 = 113.
        contentHeight += 15;   // bottom padding

        // Place the card so that it ends above the bottom area of the screen
        int footerH      = 89;
        // The card bottom always sits 126 px above the screen bottom, so longer text moves the top
        // upward with no lower bound. With a screen height of 320 and a height of 113, boxTop is
        // 81.
        int boxTop       = MainCanvas.screenHeight - 30 - footerH - 7 - contentHeight;
        int boxHeight    = contentHeight;

        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // Background (full screen below screen header)
        g.drawImage(backgroundImage, 0, MenuScreen.topBarHeight, 0);

        // ── card: drawn from top to bottom using strip tiles ─────────────────
        // The middle strip tiles vertically to handle variable card heights.
        int cardTop      = boxTop;
        int cardBottom   = boxTop + boxHeight;
        int footerTop    = cardBottom - footerImage.getHeight();

        // Card header strip
        g.drawImage(headerImage, 16, cardTop, 0);

        // Card middle strips — tile from after header to before footer
        int stripY    = cardTop + headerImage.getHeight();
        int stripStep = bodyImage.getHeight();
        // Needs bodyImage height above 0, or this loop never ends. The last strip may pass
        // footerTop, and the footer follows it. For example, with header 10, strip 8, footer 12
        // and cardTop 81, strips run from 91 to 179 and the footer sits at 187, ending 5 px past
        // cardBottom.
        while (stripY < footerTop)
        {
            g.drawImage(bodyImage, 16, stripY, 0);
            stripY += stripStep;
        }

        // Card footer strip
        g.drawImage(footerImage, 16, stripY, 0);

        // ── logo ──────────────────────────────────────────────────────────────
        g.drawImage(logoImage, 16, 200, 0);

        // ── title ─────────────────────────────────────────────────────────────
        int textLeft = 32;   // inner text margin
        g.setColor(0);
        g.setFont(Theme.boldFont);
        g.setColor(0x666666);                                 // grey title colour
        g.drawString(title, textLeft, boxTop + 10, 0);

        // ── body text ─────────────────────────────────────────────────────────
        g.setFont(Theme.smallFont);
        // Wraps at 176 px, while the height estimate wraps at 179 px. Keep the two in step when
        // changing either.
        GraphicsUtil.drawWrappedText(g, body, textLeft,
                                     boxTop + 10 + Theme.boldFont.getHeight() + 6,
                                     176, 0x666666, Theme.smallFont);

        // ── checkbox row (only on page 1) ─────────────────────────────────────
        if (screenState == 1)
        {
            int checkboxX = 74;
            // The checkbox's bottom edge sits 10 px above the card bottom.
            int checkboxY = boxTop + boxHeight - 10;

            g.drawImage(MenuScreen.checkboxBlank,   checkboxX, checkboxY, Graphics.BOTTOM | Graphics.LEFT);
            // Ticked when isFirstLaunch is false, matching soft key 73.
            if (!MainCanvas.isFirstLaunch)
            {
                // checkbox is checked
                g.drawImage(MenuScreen.checkboxChecked, checkboxX, checkboxY, Graphics.BOTTOM | Graphics.LEFT);
            }

            g.setFont(Theme.labelFont);
            GraphicsUtil.setColorFromArray(g, Theme.gradientColors);
            GraphicsUtil.drawStringById(g, 13, checkboxX + 24, checkboxY + 2, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Draws the login form menu.
     *
     * <p>Items are drawn top to bottom; item 5 is drawn in the right half of
     * the screen on the same row as item 8.</p>
     *
     * <p>Each item's {@code type} controls how it is rendered:
     * <ul>
     *   <li>0 — label</li>
     *   <li>1 — text input field (label above, focus border, value)</li>
     *   <li>2 — checkbox row (blank/checked image + gradient label)</li>
     *   <li>3 — gradient text link (underlined when selected)</li>
     * </ul>
     * </p>
     */
    private void drawMenu(Graphics g)
    {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // Initial background fill
        g.setColor(MenuScreen.whiteColor);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.drawImage(backgroundImage, 0, MenuScreen.topBarHeight, 0);
        g.drawImage(MenuScreen.headerImage, 0, 0, 0);
        g.drawImage(MenuScreen.menuBarBackground, 0, MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);

        // colLeftEntry keeps the incoming y of item 8's row. colRightEntry is the x for every item
        // and changes only at label 5.
        int colLeftEntry  = 0;
        int rowY         = menuTop;
        int colRightEntry  = formLeft;

        if (menu.itemCount > 0)
        {
            for (int i = 0; i < menu.itemCount; i++)
            {
                // Remember the row where item 8 starts
                if (menu.items[i].label == 8) colLeftEntry  =  rowY;

                // Select the x-origin for this row and advance rowY
                if (menu.items[i].label == 5) // drawn in the right half, on item 8's row
                {
                    // Label 5 skips the rowSpacings step and sits 12 px below item 8's incoming
                    // y, so the two share a row only while item 8's rowSpacings entry is 12. On a
                    // 240 px screen its x is 158.
                    rowY        = colLeftEntry  + 12;
                    colRightEntry = MainCanvas.screenWidth / 2 + 38;
                }
                else
                {
                    // rowSpacings needs at least itemCount entries and is indexed by position,
                    // not label.
                    rowY        = rowY + Theme.rowSpacings[i];
                }

                rowY = drawMenuItem(g, menu.items[i],
                                    i == menu.selectedIndex,
                                    colRightEntry, rowY);
            }
        }

        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // Keep soft-key labels in sync with the current screen state
        if (screenState == 0)
        {
            // Pushed every frame so that a changed menu.softKeys[1] from the checkbox toggle shows
            // without a setState call.
            KxMIDlet.mainCanvas.setSoftKeyIds(menu.softKeys);
        }
    }

    /**
     * Renders a single menu item row and returns the updated y position.
     *
     * @param g        graphics context
     * @param item     the menu item to render
     * @param selected true if this item is currently focused
     * @param x        left x-origin for this item
     * @param y        top y-origin for this item
     * @return y after this item (caller uses this to compute the next row)
     */
    private int drawMenuItem(Graphics g, MenuItem item, boolean selected, int x, int y)
    {
        // Types other than 0 to 3 draw nothing and return y unchanged. Type 0 draws in labelFont
        // but advances by the titleFont height.
        switch (item.type)
        {
            case 0:  // label
                g.setFont(Theme.labelFont);
                g.setColor(Theme.textColour);
                GraphicsUtil.drawStringById(g, item.label, x, y, 0);
                y += Theme.titleFont.getHeight();
                break;

            case 1:  // text input field
            {
                g.setFont(Theme.labelFont);
                g.setColor(Theme.textColour);
                GraphicsUtil.drawStringById(g, item.label, x, y, 0);
                // Advance past the label text
                y += Theme.labelFont.getHeight();
                y += 1; // 1 px gap below label
                // Draw input field border (focused vs blank)
                if (selected)
                    g.drawImage(MenuScreen.inputFocus, x, y, 0);
                else
                    g.drawImage(MenuScreen.inputBlank,  x, y, 0);
                // A null value draws no text, but the field still takes its 30 px.
                if (item.value != null)
                {
                    String text = (String) item.value;
                    // Mask the password field
                    if (text != null && text.length() > 0 && item.label == 3)
                    {
                        StringBuffer masked = new StringBuffer();
                        for (int j = 0; j < text.length(); j++)
                            masked.append('*');
                        text = masked.toString();
                    }
                    // Scroll text if it is wider than the field
                    int textX = formLeft + 2;
                    int textW = Theme.captionFont.stringWidth(text);
                    if (textW > 160)
                        textX = formLeft - (textW - 160);
                    g.setFont(Theme.smallFont);
                    // The clip uses formLeft instead of x. The two are equal for input items because
                    // only label 5 moves x.
                    g.setClip(formLeft + 2, y,
                              MenuScreen.inputFocus.getWidth()  - 4,
                              MenuScreen.inputFocus.getHeight());
                    if (!selected)
                    {
                        g.setColor(Theme.textColour);
                    }
                    else
                    {
                        // Selected: fill behind the text and draw it in the highlight colour
                        g.setColor(Theme.textColour);
                        g.fillRect(textX, y + 3,
                                   Theme.smallFont.stringWidth(text),
                                   Theme.smallFont.getHeight());
                        g.setColor(MenuScreen.whiteColor);
                    }
                    g.drawString(text, textX, y + 3, 0);
                    // Restored so the following items are not clipped to the field.
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                }
                y += 30;
                break;
            }

            case 2:  // checkbox row
                g.drawImage(MenuScreen.checkboxBlank, x, y, 0);
                // The tick follows MainCanvas.rememberPassword, not item.value.
                if (MainCanvas.rememberPassword)
                    g.drawImage(MenuScreen.checkboxChecked, x, y, 0);
                g.setFont(Theme.labelFont);
                GraphicsUtil.setColorFromArray(g, Theme.gradientColors);
                GraphicsUtil.drawStringById(g, item.label, x + 24, y, 0);
                // Underline the label when selected
                y += Theme.labelFont.getHeight();
                if (selected)
                {
                    GraphicsUtil.setColorFromArray(g, Theme.gradientColors);
                    // The underline lies 3 px above the advanced y and spans the label's width, so
                    // gameText[item.label] must exist.
                    g.fillRect(x + 24, y - 3,
                               Theme.labelFont.stringWidth(MainCanvas.gameText[item.label]), 1);
                }
                break;

            case 3:  // gradient text link
                g.setFont(Theme.labelFont);
                GraphicsUtil.setColorFromArray(g, Theme.gradientColors);
                GraphicsUtil.drawStringById(g, item.label, x, y, 0);
                y += Theme.labelFont.getHeight();
                // Underline the link when selected
                if (selected)
                {
                    GraphicsUtil.setColorFromArray(g, Theme.gradientColors);
                    g.fillRect(x, y - 3,
                               Theme.labelFont.stringWidth(MainCanvas.gameText[item.label]), 1);
                }
                break;
        }
        return y;
    }

    // -------------------------------------------------------------------------
    // Key handling — dispatched by screenState
    // -------------------------------------------------------------------------

    public final void handleKey(int keyCode)
    {
        // Overlay intercepts all keys while it is active
        if (overlayActive)
        {
            handleOverlayKey(keyCode);
            return;
        }

        // Key codes as used here: 0 and 2 move up and down, 1 and 3 move sideways, 4 is centre
        // select, and 7 and 8 are the soft keys. Keys not listed for a state are ignored.
        if (screenState == 1)           // ── page with checkbox ─────────────
        {
            switch (keyCode)
            {
                case 4:     // toggle the checkbox
                    MainCanvas.isFirstLaunch = !MainCanvas.isFirstLaunch;
                    // Update the soft-key label to match state
                    if (!MainCanvas.isFirstLaunch)
                        KxMIDlet.mainCanvas.softKeyIds[1] = 73;
                    else
                        KxMIDlet.mainCanvas.softKeyIds[1] = 72;
                    return;

                case 7:     // continue to the main screen
                    LoginHelper.save();
                    // With the box unticked, the current account is remembered. handleLogin then
                    // goes straight to the main screen while accountName still equals cachedText.
                    if (!MainCanvas.isFirstLaunch)
                        MainCanvas.cachedText = MainCanvas.accountName;
                    setState(0);
                    MainCanvas.menuLevel = 0;
                    KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_LOADING);
                    return;

                case 8:     // back to the login form
                    // Re-ticks the page-1 flag, so the next successful login shows page 1 again.
                    MainCanvas.isFirstLaunch = true;
                    setState(0);
                    return;
            }
        }
        else if (screenState == 2)      // ── error banner ───────────────────
        {
            switch (keyCode)
            {
                case 4:     // dismiss
                    setState(0);
                    return;
            }
        }
        else if (screenState == 3 || screenState == 4)  // ── info page ────
        {
            switch (keyCode)
            {
                case 4:
                case 8:     // either dismiss key
                    setState(0);
                    return;
            }
        }
        else if (screenState == 0)      // ── login form ─────────────────────
        {
            switch (keyCode)
            {
                case 0: // up — navigate to previous selectable item
                case 2: // down — navigate to next selectable item
                    menu.navigate(keyCode);
                    return;

                case 1: // step from item 8 to item 5 beside it
                    // Relies on initMenu placing label 5 right after label 8.
                    if (menu.items[menu.selectedIndex].label == 8)
                        menu.selectedIndex++;
                    break;

                case 3: // step from item 5 back to item 8
                    if (menu.items[menu.selectedIndex].label == 5)
                    {
                        menu.selectedIndex--;
                        return;
                    }
                    break;

                case 4: // center-select: act on the highlighted item
                    switch (menu.items[menu.selectedIndex].type)
                    {
                        case 1:  // text input field — open native TextBox
                            // The password field (label 3) opens with an empty string and passes
                            // 16 where the others pass 100, so its value is replaced rather than
                            // edited. The entered text comes back through applyPendingInput.
                            if (menu.items[menu.selectedIndex].label == 2)
                                KxMIDlet.instance.showTextBox(
                                    menu.items[menu.selectedIndex].label,
                                    (String) menu.items[menu.selectedIndex].value,
                                    KxMIDlet.textboxOKCMD, 100, TextField.EMAILADDR,
                                    KxMIDlet.mainCanvas);
                            else if (menu.items[menu.selectedIndex].label == 3)
                                KxMIDlet.instance.showTextBox(
                                    menu.items[menu.selectedIndex].label, "",
                                    KxMIDlet.textboxOKCMD, 16, TextField.EMAILADDR,
                                    KxMIDlet.mainCanvas);
                            else
                                KxMIDlet.instance.showTextBox(
                                    menu.items[menu.selectedIndex].label,
                                    (String) menu.items[menu.selectedIndex].value,
                                    KxMIDlet.textboxOKCMD, 100, TextField.ANY,
                                    KxMIDlet.mainCanvas);
                            return;

                        case 2:  // checkbox — toggle stored config flag
                            // rememberPassword and the array are flipped separately: the tick follows
                            // rememberPassword and soft key 1 follows the array. The new soft key shows
                            // on the next drawMenu.
                            MainCanvas.rememberPassword = !MainCanvas.rememberPassword;
                            menu.items[menu.selectedIndex].value =
                                new boolean[] {!((boolean[]) menu.items[menu.selectedIndex].value)[0]};
                            if (((boolean[]) menu.items[menu.selectedIndex].value)[0])
                                menu.softKeys[1] = 73;
                            else
                                menu.softKeys[1] = 72;
                            return;

                        case 3:  // gradient link — show sub-page
                            // Label 8 opens state 3, and any other link opens state 4.
                            if (menu.items[menu.selectedIndex].label == 8)
                                setState(3);
                            else
                                setState(4);
                            return;
                    }
                    return;

                case 7: // check network, then log in
                    // The radio check runs before the network check, and either one stops the
                    // login here. Overlay 2 can still continue into handleLogin.
                    if (KxMIDlet.isRatAbsent())
                    {
                        openOverlay(1);
                        return;
                    }
                    if (KxMIDlet.isNonCmccNetwork())
                    {
                        openOverlay(2);
                        return;
                    }
                    handleLogin();
                    return;

                case 8: // clear stored session and exit
                    // Order: clear the session, rebuild the form, flush, send STOP, then exit.
                    LoginHelper.clearSession();
                    reset();
                    LoginHelper.save();
                    KxMIDlet.instance.invokeHandler(false, "STOP", null);
                    KxMIDlet.mainCanvas.exit();
                    return;
            }
        }
    }

    /**
     * Stores the login config and moves on from the login form.
     *
     * Flow:
     * <ol>
     *   <li>Flush pending data and store the current config.</li>
     *   <li>If the password has at least 6 chars — show the page with the
     *       checkbox, or go straight to the main screen.</li>
     *   <li>Otherwise show the error banner.</li>
     * </ol>
     */
    private void handleLogin()
    {
        // The config is stored before the password check, so it is saved even when the banner is
        // shown.
        LoginHelper.save();

        // Persist the current login config
        KxMIDlet.instance.invokeHandler(
            false, "CONFIG",
            ConfigCodec.encodeConfig(
                MainCanvas.accountName, MainCanvas.password,
                MainCanvas.rememberPassword, MainCanvas.refreshInterval, true));

        // Validate password length
        if (MainCanvas.password != null && MainCanvas.password.length() >= 6)
        {
            // Show the checkbox page when flagged or when the account changed; otherwise navigate directly
            if (MainCanvas.isFirstLaunch)
            {
                setState(1);
                return;
            }
            // isFirstLaunch is always false here because the branch above returned, so only the
            // cachedText match decides.
            if (MainCanvas.isFirstLaunch || MainCanvas.accountName.equals(MainCanvas.cachedText))
            {
                LoginHelper.save();
                setState(0);
                MainCanvas.menuLevel = 0;
                KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_LOADING);
                return;
            }
            // A different account forces the checkbox page with the flag set, which gives middle
            // key 72.
            MainCanvas.isFirstLaunch = true;
            setState(1);
            return;
        }

        // Password missing or too short — show error banner
        setState(2);
        // Written after setState(2), which is fine because the banner reads it only while
        // painting.
        alertCode = 100;
    }

    /**
     * Opens one of the four overlays, keyed by type (1 to 4). Types 1 to 3
     * draw their text on a card; type 4 draws it over the plain background.
     */
    public final void openOverlay(int type)
    {
        // Types 1 to 3 use a card from y 76 to 192. Type 4 has no card, spans 40 to 280 and uses
        // margin 14. Any other type shows gameText[0] and keeps the previous title and bounds.
        KxMIDlet.mainCanvas.screenState = MainCanvas.STATE_LOGIN;
        overlayType = type;
        overlayActive = true;
        margin = 30;

        int msgIdx = 0;

        // ── Choose content by overlay type ───────────────────────
        switch (overlayType)
        {
            case 1:
                msgIdx     = 23;
                titleIndex = 22;
                hasBody    = true;
                bodyTop    = 76;
                bodyBottom = 192;
                KxMIDlet.mainCanvas.setSoftKeys(-1, 74, 76);
                break;

            case 2:
                msgIdx     = 25;
                titleIndex = 24;
                hasBody    = true;
                bodyTop    = 76;
                bodyBottom = 192;
                KxMIDlet.mainCanvas.setSoftKeys(-1, 74, 76);
                break;

            case 3:
                msgIdx     = 27;
                titleIndex = 26;
                hasBody    = true;
                bodyTop    = 76;
                bodyBottom = 192;
                KxMIDlet.mainCanvas.setSoftKeys(-1, 74, 76);
                break;

            case 4:
                margin      = 14;
                msgIdx      = 29;
                titleIndex  = 28;
                hasBody     = false;
                bodyTop     = 40;
                bodyBottom  = 280;
                KxMIDlet.mainCanvas.setSoftKeys(-1, 82, -1);
                break;
        }

        // ── Build scrollable text widget ──────────────────────────
        int textMarginL = margin;
        // On a 240 px screen with margin 30 it is 180.
        int textWidth = MainCanvas.screenWidth - margin * 2;
        int textY       = 1;
        int textH       = 50;

        overlayWidget = new WrappedText(MainCanvas.gameText[msgIdx],
                                            textMarginL, textY, textWidth, textH,
                                            2, Theme.smallFont, 6710886);
        overlayActive = true;
    }

    /**
     * Key 7 is ignored for every type. Type 1 just closes. Type 4 scrolls on 0 and 2, closes only
     * on 4, and ignores 8.
     */
    private void handleOverlayKey(int keyCode)
    {
        switch (overlayType)
        {
            case 1:
                switch (keyCode)
                {
                    case 4:
                        overlayActive = false;
                        break;

                    case 8:
                        overlayActive = false;
                        return;

                    case 7:
                        return;
                }
                return;

            case 2:
                switch (keyCode)
                {
                    case 4: // confirm — then attempt login
                        overlayActive = false;
                        // Calls handleLogin directly, skipping both network checks in handleKey,
                        // so confirming continues the login.
                        handleLogin();
                        return;

                    case 8:
                        overlayActive = false;
                        return;

                    case 7:
                        return;
                }
                return;

            case 3:
                switch (keyCode)
                {
                    case 4:
                        // overlayActive stays true on this path; only the canvas screen and soft
                        // keys change.
                        KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_LOGIN);
                        setState(0);
                        MainCanvas.upgradeConfirmed = true;
                        KxMIDlet.mainCanvas.screenState = MainCanvas.STATE_LOADING;
                        KxMIDlet.mainCanvas.setSoftKeys(78, -1, 79);
                        return;

                    case 8:
                        overlayActive = false;
                        MainCanvas.upgradeAnswered = true;
                        KxMIDlet.mainCanvas.screenState = MainCanvas.STATE_LOADING;
                        KxMIDlet.mainCanvas.setSoftKeys(78, -1, 79);
                        return;

                    case 7:
                        return;
                }
                return;

            case 4:
                switch (keyCode)
                {
                    case 0:
                    case 2:
                        // Forward up/down navigation to the scrollable widget
                        overlayWidget.scroll(keyCode);
                        return;

                    case 4: // dismiss
                        overlayActive = false;
                        MainCanvas.simChanged = false;
                        LoginHelper.save();
                        return;

                    case 7:
                        return;

                    case 8:
                        return;
                }
                return;

            default:
                break;
        }
    }

    private void drawOverlay(Graphics g)
    {
        int left = margin;
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // Header strip (ensure image is loaded)
        if (MenuScreen.headerImage == null)
        {
            System.out.println("RenderNotifyInfo: menu.topBarImg == null");
            MenuScreen.headerImage = GraphicsUtil.loadImage("/public_header.png");
        }

        g.drawImage(MenuScreen.headerImage, 0, 0, 0);

        // Full-screen background
        g.drawImage(backgroundImage, 0, MenuScreen.topBarHeight, 0);
        int top    = bodyTop;
        int bottom = bodyBottom;
        // Read even when hasBody is false, so footerImage must be loaded for type 4 too.
        int footerTop = bottom - footerImage.getHeight();

        // ── card image (only when hasBody is true) ────────────────
        if (hasBody)
        {
            g.drawImage(headerImage, 16, top, 0);
            top += headerImage.getHeight();
            int rowH = bodyImage.getHeight();
            while (top < footerTop)
            {
                g.drawImage(bodyImage, 16, top, 0);
                top += rowH;
            }
            g.drawImage(footerImage, 16, top, 0);
            // The logo sits 8 px below the card bounds, not inside them.
            g.drawImage(logoImage, 16, bodyBottom + 8, 0);
        }

        // Title text
        g.setColor(0);
        g.setFont(Theme.boldFont);
        if (hasBody)
            GraphicsUtil.drawStringById(g, titleIndex, left, bodyTop + 10, 0);
        else
            GraphicsUtil.drawStringById(g, titleIndex, MainCanvas.screenWidth / 2, bodyTop + 10, Graphics.HCENTER | Graphics.TOP);

        // Scrollable body text (smaller font, grey colour)
        g.setFont(Theme.smallFont);
        // Reserves 10 px plus the title height plus 30 px. For example, with bold 16 and small 14,
        // types 1 to 3 show 60/14 = 4 lines and type 4 shows 184/14 = 13 lines.
        int availH = bodyBottom - bodyTop - (10 + Theme.boldFont.getHeight() + 30);
        int maxLines = availH / Theme.smallFont.getHeight();
        overlayWidget.paintScrollable(g, left, bodyTop + 10 + Theme.boldFont.getHeight() + 10, maxLines, 0);
    }

    /**
     * Applies text returned by the TextBox to the selected item. It must run while the same input
     * item is still selected, and it consumes the text by nulling it.
     */
    public final void applyPendingInput()
    {
        if (menu.items[menu.selectedIndex].type != 1)
            return;

        if (KxMIDlet.textboxText == null)
            return;

        menu.items[menu.selectedIndex].value = KxMIDlet.textboxText;

        if (menu.items[menu.selectedIndex].label == 2)
            MainCanvas.accountName = KxMIDlet.textboxText;

        if (menu.items[menu.selectedIndex].label == 3)
            MainCanvas.password = KxMIDlet.textboxText;

        KxMIDlet.textboxText = null;
    }
}
