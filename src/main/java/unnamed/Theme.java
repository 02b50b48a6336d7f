/*
 * Gathers drawing settings as public static fields that any class can read or reassign. All fonts
 * use the monospace face. Colours come in two forms: single ints and three-element component
 * arrays.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Theme {

	public static Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static Font mediumFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static Font boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static Font italicFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);

	public static Font largeBoldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);

	public static int textColour = 0;

    // Colours as RGB components
    public static int[] gradientColors = new int[]{51, 102, 155};
    /**
     * This colour is one packed 0xRRGGBB int, unlike the array colours around it.
     */
    public static int backgroundColour = 0xFFFFFF;
    public static int[] borderColour = new int[]{153, 153, 153};
    
    public static int[] feedbackColour = new int[]{253, 104, 1};
    
    public static int[] scrollbarColour = new int[]{232, 232, 232};

    // Fonts
    public static Font titleFont = largeBoldFont;
    /**
     * These aliases share the same Font objects as boldFont and smallFont, so reassigning boldFont
     * later does not change labelFont.
     */
    public static Font labelFont = boldFont;
    public static Font captionFont = smallFont;
    
    public static int loginFormLeft = 33;
    
    public static int[] rowSpacings = new int[] {19, 14, 9, 12, 12}; 
}
