package garraDex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet. The first startApp creates the one GameScreen and the thread that runs its
 * loop; every startApp makes that screen current again.
 */
public class garraDex_midlet extends MIDlet {
    private GameScreen screen;

    public void startApp() {
        // The null check stops a later startApp, after a pause, from creating a second screen and
        // loop thread.
        if (screen == null) {
            screen = new GameScreen(this);
            new Thread(screen).start();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // notifyDestroyed is called whatever the value of unconditional.
        notifyDestroyed();
    }

    public void exitGame() {
        destroyApp(true);
    }
}
