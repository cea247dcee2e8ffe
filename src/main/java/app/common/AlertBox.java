package app.common;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Alert
public final class AlertBox {
	private String message = "";
	public boolean visible;
	private ElapsedTimer timer = new ElapsedTimer();
	private int alertRed, alertGreen, alertBlue;
	private Font font;
	
	public final void setFont(Font f) { font = f; }
	public final void setColor(int r, int g, int b) { alertRed = r; alertGreen = g; alertBlue = b; }
	public final void show(String message) { this.message = message; visible = true; timer.mark(); }
	
	public final void draw(Graphics g) {
		if ( visible ) {
			g.setFont(font);
			
			// Centers the message on the configured screen size. For example, with width 240 and
			// text 60 wide, xPos = 120 - 30 = 90.
			int xPos = (ScreenConfig.screenWidth >> 1) - (g.getFont().stringWidth(message) >> 1);
			int yPos = (ScreenConfig.screenHeight >> 1) - (g.getFont().getHeight() >> 1);	
			
			GraphicsUtil.drawCentered(g, AppUtil.getImage("/game/alert.bin"));
			g.setColor(alertRed, alertGreen, alertBlue);
			GraphicsUtil.drawString(g, message, xPos, yPos);
			
			// Hides itself once more than 900 ms have passed since show. This is checked only
			// while draw keeps being called.
			if ( timer.hasElapsed(900) ) { visible = false; }
		}
	}
}
