package app.common;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen extends Canvas implements Runnable {
	private Graphics screenGraphics;
	private Image backBuffer;
	private long frameStart, frameEnd;

	public KeyState keys = new KeyState();
	
	public GameScreen() {
		setFullScreenMode(true);
	}
	
	/**
	 * Runs forever. Each pass calls update, then tick, then sleeps so a frame lasts at least 20 ms
	 * (about 50 per second) before it asks for a repaint.
	 */
	public final void run() {
		while ( true ) {
			frameStart = System.currentTimeMillis();
				update();
				tick();
			frameEnd = System.currentTimeMillis();
			if ( frameEnd - frameStart < 20 ) {
				AppUtil.sleep(20 - (frameEnd - frameStart));
			}
			repaint();
		}
	}

	public final void paint(Graphics g) {
		Graphics localGraphics = null;
		
		screenGraphics = g;
		
		// With no back buffer, drawing goes straight to the screen and the final copy is skipped.
		if ( backBuffer != null )
			localGraphics = backBuffer.getGraphics();
		else
			localGraphics = g;
		
		draw(localGraphics);

		if ( localGraphics != screenGraphics ) {
			screenGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	public abstract void update();
	public abstract void tick();
	public abstract void draw(Graphics g);

	public final void keyPressed(int k) {
		keys.press(k);
	}

	public final void keyReleased(int k) {
		keys.release(k);
	}
}
