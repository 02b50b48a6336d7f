/*
 * Breaks a string into lines that fit a pixel width for a given font, and caps them at a line
 * count with a trailing "...". It can draw them at the stored position, at a given position with
 * optional underlines, or as a scrolled window with a slider. paintScrollable records
 * visibleLines, and scroll uses that value to limit how far scrollOffset can grow.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 包装文本组件
 */
public final class WrappedText {

    private String[] lines;
    private Font font;


    private int color;


    public int scrollOffset = 0;


    public int visibleLines;


    private int left;


    private int top;


    private int maxLines;


    private int maxWidth;


    private int lineHeight;


    public WrappedText(String s, int left, int top, int w, int n, int lineSpacing, Font font, int color) {
	this.left = left;
	this.top = top;
	maxWidth = w;
	maxLines = n;
	this.font = font;
	this.color = color;
	// Rows are spaced by font height plus spacing, for example 16 + 2 = 18 pixels.
	lineHeight = font.getHeight() + lineSpacing;
	layout(s);
	scrollOffset = 0;
    }

    /**
     * 获取占用高度
     * @return int
     */
    public final int getHeight() {
	if (lines != null) {
	    // For example, 3 lines at 18 pixels give 54. The result is 0 when layout left lines null
	    // because the text was null or maxLines was not positive.
	    return lines.length * lineHeight;
	}
	return 0;
    }

    /**
     * 绘制
     * @param g Graphics
     */
    public final void paint(Graphics g) {
	if (lines == null) {
	    return;
	}
	g.setColor(color);
	g.setFont(font);
	if (lines != null && lines.length > 0) {
	    int n = lines.length;
	    for (int i = 0; i < n; i++) {
		g.drawString(lines[i], left, top + i * lineHeight, 0);
	    }
	}
    }


    /**
     * When lined is set, the colour comes from Theme.gradientColors, and a 1-pixel underline as
     * wide as the line is drawn 4 pixels above each row's bottom; with an 18-pixel row that is y +
     * 14.
     */
    public final void paintUnderlined(Graphics g, int x, int y, boolean lined) {
	if (lines == null) {
	    return;
	}
	g.setColor(color);
	if (lined) {
	    GraphicsUtil.setColorFromArray(g, Theme.gradientColors);
	}
	g.setFont(font);
	if (lines != null && lines.length > 0) {
	    int n = lines.length;
	    for (int i = 0; i < n; i++) {
		g.drawString(lines[i], x, y + i * lineHeight, 0);
		if (lined) {
		    g.fillRect(x, y + i * lineHeight + lineHeight - 4,
			    font.stringWidth(lines[i]), 1);
		}
	    }
	}
    }

    /**
     * 绘制带滚动条
     * @param g Graphics
     * @param x int
     * @param y int
     * @param n int
     * @param color int
     */
    public final void paintScrollable(Graphics g, int x, int y, int n, int color) {
	// Stored before the null check, so scroll sees the window size even when there is no text.
	visibleLines = n;
	if (lines == null) {
	    return;
	}
	g.setColor(color);
	g.setFont(font);
	if (lines != null && lines.length > 0) {
	    int m = lines.length;
	    if (scrollOffset + visibleLines < m) {
		m = scrollOffset + visibleLines;
	    }
	    for (int i = scrollOffset; i < m; i++) {
		g.drawString(lines[i], x, y + (i - scrollOffset) * lineHeight, 0);
	    }
	}
	if (visibleLines < lines.length) {
	    MenuScreen.paintSlider(g, y + (0 - scrollOffset) * lineHeight, y,
				    270, y + (lines.length - scrollOffset) * lineHeight);

	    g.drawImage(MenuScreen.sliderBackground, MainCanvas.screenWidth, MenuScreen.topBarHeight, Graphics.RIGHT | Graphics.TOP);
	    // The slider position scales scrollOffset against the scrollable pixel range. For example,
	    // a 200-pixel track with a 20-pixel slider gives 180; with 10 lines, 4 visible and offset
	    // 3 that gives 180 * 3 / 6 = 90.
	    int sliderHeightMax = MainCanvas.screenHeight - MenuScreen.topBarHeight - MenuScreen.menuBarHeight;
	    int sliderHeightPixle = (lines.length - visibleLines) * lineHeight;
	    int y1 = sliderHeightMax - MenuScreen.slider.getHeight();
	    int y2 = y1 * (scrollOffset * lineHeight) / sliderHeightPixle;

	    g.drawImage(MenuScreen.slider, MainCanvas.screenWidth, MenuScreen.topBarHeight + y2, Graphics.RIGHT | Graphics.TOP);
	}
    }

    /**
     * 滚动
     * @param pointerPosition int
     */
    public final void scroll(int pointerPosition) {
	// 0 moves the window one line earlier and 2 moves it one line later; any other value is
	// ignored.
	switch (pointerPosition) {
	case 0:
	    if (scrollOffset > 0) {
		scrollOffset--;
	    }
	    break;
	case 2:
	    if (lines == null || lines.length == 0) {
		return;
	    }
	    // For example, 10 lines with 4 visible stops scrollOffset at 6.
	    if (scrollOffset + visibleLines < lines.length) {
		scrollOffset++;
	    }
	    break;
	}
    }

    private void layout(String s) {
	if (s == null || maxLines <= 0) {
	    return;
	}
	String[] lines = splitLines(s, font, maxWidth);
	// For example, maxLines 3 with 5 wrapped lines keeps the first two, turns the third into the
	// "..." line, and drops the rest.
	if (lines == null || lines.length <= maxLines) {
	    this.lines = lines;
	} else {
	    this.lines = new String[maxLines];
	    if (maxLines > 1) {
		for (int i = 0; i < maxLines - 1; i++) {
		    this.lines[i] = lines[i];
		}
	    }
	    // When text exceeds maxLines, the last kept line ends in "...". If it would then come
	    // within 25 pixels of maxWidth, its last two characters (as many as it has) are dropped first.
	    if (font.stringWidth(lines[maxLines - 1]) + font.stringWidth("...") >
		maxWidth - 25) {
		this.lines[(maxLines - 1)] = new StringBuffer()
				   .append(lines[(maxLines - 1)]
					   .substring(0, Math.max(0, lines[(maxLines - 1)].length() - 2)))
				   .append("...").toString();
	    } else {
		this.lines[(maxLines - 1)] = new StringBuffer()
				   .append(lines[(maxLines - 1)])
				   .append("...").toString();
	    }
	}
    }

    /**
     * Delegates to breakLines.
     */
    private static String[] splitLines(String s, Font font, int maxWidth) {
	return breakLines(s, font, maxWidth);
    }



    /**
     * Builds lines greedily, one character at a time. '\n' and '|' each end the current line and
     * are dropped, so two in a row produce an empty line. A trailing partial line is added only if
     * it is non-empty, so a final '\n' adds no blank line.
     */
    private static final String[] breakLines(String s0, Font font, int maxWidth) {
	int width = 0;
	Vector v = new Vector();
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < s0.length(); i++) {
	    char c = s0.charAt(i);
	    int w = font.charWidth(c);
	    if (((c == '\n') || (c == '|'))) {
		w = 0;
	    }
	    if (((c == '\n') || (c == '|'))) {
		v.addElement(sb.toString());
		sb = new StringBuffer();
		width = 0;
	    } else {
		width += w;
		// canBreakHere always returns false, so a break depends only on width. With maxWidth 30
		// and 8-pixel characters, the sums 8, 16 and 24 stay on the line, and the fourth character
		// starts a new one with width 8.
		if (width < maxWidth || canBreakHere()) {
		    sb.append(c);
		}
	        else {
		    v.addElement(sb.toString());
		    sb = new StringBuffer();
		    width = w;
		    sb.append(c);
		}
	    }
	}
	if (sb.length() > 0) {
	    v.addElement(sb.toString());

	}
	String[] s = new String[v.size()];
	for (int i = 0; i < s.length; i++) {
	    s[i] = (String) v.elementAt(i);
	}
	return s;
    }



    private static final boolean canBreakHere() {
	return false;

    }
}
