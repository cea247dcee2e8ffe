package app.common;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
	/**
	 * Centers the image and clips to its bounds. The clip is still set after the call, so later
	 * drawing on g is limited to it.
	 */
	public final static void drawCentered(Graphics g, Image i) {
		g.setClip((ScreenConfig.screenWidth >> 1) - (i.getWidth() >> 1), (ScreenConfig.screenHeight >> 1) - (i.getHeight() >> 1), i.getWidth(), i.getHeight());
		g.drawImage(i, (ScreenConfig.screenWidth >> 1) - (i.getWidth()>> 1), (ScreenConfig.screenHeight >> 1) - (i.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Shows the w x h part of the image that starts at (srcX, srcY), placed at (x, y). For
	 * example, x=10 and srcX=32 draw the image at -22, so its column 32 lands at x=10.
	 */
	public final static void drawRegion(Graphics g, Image i, int x, int y, int w, int h, int srcX, int srcY) {
		g.setClip(x, y, w, h);
		g.drawImage(i, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
	}
	
	public final static void drawString(Graphics g, String txt, int x, int y) {
		// The text helpers reset the clip to the full screen first, because the image helpers
		// leave their clip in place.
		g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		g.drawString(txt, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	public final static void drawStringInBox(Graphics g, String txt, int x, int y, int w, int h) {
		g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		// Centers the text in the box (x, y, w, h). For example, w=100 and a text width of 40 put
		// the text at x+30.
		g.drawString(txt, x + (w >> 1) - (g.getFont().stringWidth(txt) >> 1), y + (h >> 1) - (g.getFont().getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
	}
	
	public final static void drawStringInRow(Graphics g, String txt, int x, int y, int h) {
		g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		g.drawString(txt, x, y + (h >> 1) - (g.getFont().getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Here x is the right edge of the text. The text is centered vertically in height h starting
	 * at y.
	 */
	public final static void drawStringRightInRow(Graphics g, String txt, int x, int y, int h) {
		g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		g.drawString(txt, x - (g.getFont().stringWidth(txt)), y + (h >> 1) - (g.getFont().getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
	}
	
	public final static void fillScreen(Graphics g, int color) {
		g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		g.setColor(color);
		g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
	}
	
}
