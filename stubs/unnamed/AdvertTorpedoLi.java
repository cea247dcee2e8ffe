/*
 * Stand-in for the advert SDK's start screen: a blank screen shown before the game that hands
 * back to the game on any key press. No advert is fetched or shown.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AdvertTorpedoLi extends Canvas {
    private static AdvertTorpedoLi instance;

    private ExtendTorpedoMidlet midlet;

    /** True while a hand-back thread runs, so repeated key presses start only one. */
    private volatile boolean handingBack;

    private AdvertTorpedoLi() {
    }

    /**
     * The single start screen, bound to the given MIDlet. Called from a field initialiser during
     * MIDlet construction, so it only builds the object and never changes the display.
     */
    public static AdvertTorpedoLi Instance(ExtendTorpedoMidlet midlet) {
        if (instance == null) {
            instance = new AdvertTorpedoLi();
        }
        instance.midlet = midlet;
        return instance;
    }

    /** The start screen is always shown first. */
    public boolean isStartScreen() {
        return true;
    }

    /** An empty screen in one plain colour. */
    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Any key hands back to the game. startOriginApp waits until the display has switched, which
     * happens on this (the event) thread, so it runs on a new thread.
     */
    protected void keyPressed(int keyCode) {
        if (handingBack || midlet == null) {
            return;
        }
        handingBack = true;
        final ExtendTorpedoMidlet target = midlet;
        new Thread(new Runnable() {
            public void run() {
                try {
                    target.startOriginApp();
                } finally {
                    handingBack = false;
                }
            }
        }).start();
    }
}
