package app.common;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
	public String[] lines;
	public Font font;
	public int red, green, blue, lineHeight = 18, visibleLines, scrollOffset = 0;
	public final void setColor(int r, int g, int b) { this.red = r; this.green = g; this.blue = b; }
	
	public TextPager(String text, Font font, int windowWidth, int windowHeight) {
		this.font = font;
		java.util.Vector subsections = AppUtil.wrapText(text, this.font, windowWidth, "");
		lines = new String[subsections.size()];
		for ( int i = 0; i < lines.length; i++ )
			lines[i] = (String)subsections.elementAt(i);
		
		// Rows are at least 18 pixels apart, or taller when the font needs it.
		this.lineHeight = Math.max(lineHeight, this.font.getHeight());
		visibleLines = windowHeight / lineHeight;
		// Capped at the line count so a short text never scrolls. An empty text gives 0 visible
		// lines.
		visibleLines = Math.min(visibleLines, lines.length);
	}

	public final void paint(Graphics g, int x, int y) {
		g.setFont(font);
		g.setColor(red, green, blue);
		for ( int i = 0; i < visibleLines; i++ )
			if ( i + scrollOffset < lines.length )
				if ( lines[i + scrollOffset] != null )
					g.drawString(lines[i + scrollOffset], x, y + i * lineHeight, 0);
	}

	public final void scrollDown() {
		scrollOffset++;
		// The bound lines.length - visibleLines keeps the last page full. When every line fits,
		// the bound is 0 and scrolling does nothing.
		scrollOffset = Math.min(scrollOffset, lines.length - visibleLines);
	}
	
	public final void scrollUp() {
		scrollOffset--;
		scrollOffset = Math.max(0, scrollOffset);
	}
}
