package garraDex;

import static garraDex.GameDriver.ENTER;
import static garraDex.GameDriver.RIGHT;
import static garraDex.GameDriver.game;
import static garraDex.GameDriver.get;
import static garraDex.GameDriver.getInt;
import static garraDex.GameDriver.midlet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 18 from the title: 退出游戏 destroys the MIDlet. The game is gone afterwards, so the class has one test. */
public class ExitTest {
    @Test
    public void titleExitDestroysTheMidlet() throws Exception {
        GameDriver.toTitle();
        // At most six presses; the loop stops as soon as the carousel reaches index 5.
        for (int i = 0; i < 6 && getInt(game, "menuIndex") != 5; i++) {
            GameDriver.press(RIGHT);
            // each carousel move pauses the game loop for 200 ms
            Thread.sleep(250);
        }
        assertEquals(5, getInt(game, "menuIndex"));
        pressAndExpectExit(ENTER);
    }

    static void pressAndExpectExit(int key) throws Exception {
        GameDriver.press(key);
        // The test waits up to 5 s for the MIDlet's destroyed field to turn true.
        GameDriver.waitUntil(() -> ((Boolean) get(midlet, "destroyed")).booleanValue(), 5000);
        assertNotSame("MicroEmulator's launcher replaces the game", midlet, MIDletBridge.getCurrentMIDlet());
    }
}
