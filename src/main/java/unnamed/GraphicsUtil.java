package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    public static String ellipsis = "...";

    // Scales an image to the given size, first column by column, then row by row.
    public static Image scaleImage(Image img, int newWidth, int newHeight) {
        int oldWidth = img.getWidth();
        int oldHeight = img.getHeight();
        // newWidth and newHeight must be positive, or Image.createImage throws
        // IllegalArgumentException.
        Image img1 = Image.createImage(newWidth, oldHeight);

        Graphics g = img1.getGraphics();

        for (int i = 0; i < newWidth; i++) {
            g.setClip(i, 0, 1, oldHeight);
            // Column i takes source column i * oldWidth / newWidth. The whole image is shifted so
            // that column lands under the 1-pixel clip. With oldWidth 10, newWidth 20 and i = 5,
            // that is source column 2, drawn at x = 3.
            g.drawImage(img, i - i * oldWidth / newWidth, 0, Graphics.TOP | Graphics.LEFT);
        }

        // The second pass stretches the rows of the width-scaled image in the same way.
        Image img2 = Image.createImage(newWidth, newHeight);
        g = img2.getGraphics();

        for (int i = 0; i < newHeight; i++) {
            g.setClip(0, i, newWidth, 1);
            g.drawImage(img1, 0, i - i * oldHeight / newHeight, Graphics.TOP | Graphics.LEFT);
        }

        return img2;
    }

    public static void drawStringById(Graphics g, int id, int x, int y, int anchor) {
        g.drawString(MainCanvas.gameText[id], x, y, anchor);
    }

    /**
     * Text wraps at any character rather than at word breaks, with no height limit. The colour
     * comes from the color argument.
     */
    public static void drawWrappedText(Graphics g, String str, int x, int y, int lineWidth, int color, Font font) {
        g.setFont(font);

        int h = font.getHeight();
        int curX = x;
        int curY = y;
        int rightEdge = x + lineWidth;
        int len = str.length();
        g.setColor(color);

        for (int i = 0; i < len; i++) {
            String ch = str.substring(i, i + 1);
            int charWidth = font.stringWidth(ch);

            if (curX + charWidth > rightEdge) {
                curX = x;
                curY += h;
            }

            g.drawString(ch, curX, curY, 0);
            curX += charWidth;
        }
    }

    public static void drawEllipsizedText(Graphics g, String str, int x, int y, int lineWidth, Font font) {
        int ellipsisWidth = font.stringWidth(ellipsis);
        // Room for the ellipsis is reserved so that it still fits inside lineWidth.
        int availWidth = lineWidth - ellipsisWidth;
        g.setFont(font);

        int h = font.getHeight();
        int curX = x;
        int curY = y;
        int rightEdge = x + availWidth;
        int len = str.length();

        for (int i = 0; i < len; i++) {
            String ch = str.substring(i, i + 1);
            int charWidth = font.stringWidth(ch);

            // At the first character that would not fit, the ellipsis is drawn in its place. Text
            // that fits entirely gets no ellipsis. Drawing uses the current colour.
            if (curX + charWidth > rightEdge) {
                g.drawString(ellipsis, curX, curY, 0);
                return;
            }

            g.drawString(ch, curX, curY, 0);
            curX += charWidth;
        }
    }

    /**
     * colors needs at least three entries, red, green and blue, each from 0 to 255.
     */
    public static void setColorFromArray(Graphics g, int[] colors) {
        g.setColor(colors[0], colors[1], colors[2]);
    }

    // Returns null when the image cannot be loaded.
    public static Image loadImage(String path) {
        Image img = null;

        try {
            img = Image.createImage(path);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return img;
    }

    public static String defaultPhotoName() {
        return "DSC00001.JPG";
    }

    /**
     * Returns friendUid followed by wapVerify from its first underscore on, so "a_b" and "c" give
     * "c_b". Returns null when wapVerify is null or has no underscore.
     */
    public static String buildFriendVerify(String wapVerify, String friendUid) {
        String result = null;
        int idx = -1;

        if ((wapVerify != null) && ((idx = wapVerify.indexOf("_")) > -1)) {
            result = friendUid + wapVerify.substring(idx);
        }

        System.out.println("createFriendVerify start..........");
        System.out.println(new StringBuffer("frienduid:").append(friendUid).toString());

        return result;
    }
}
