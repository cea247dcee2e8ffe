/*
 * Starts a new game, opens the menu with F1, moves to system tab 4 and picks its exit row, then
 * waits until the MIDlet's destroyed field is true.
 */
package garraDex;

import static garraDex.GameDriver.DOWN;
import static garraDex.GameDriver.ENTER;
import static garraDex.GameDriver.F1;
import static garraDex.GameDriver.UP;
import static garraDex.GameDriver.game;
import static garraDex.GameDriver.get;
import static garraDex.GameDriver.getInt;
import static garraDex.GameDriver.midlet;
import static garraDex.GameDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 18 from the menu: system row 4 退出游戏 destroys the MIDlet. The game is gone afterwards, so the class has one test. */
public class MenuExitTest {
    @Test
    public void systemPageExitDestroysTheMidlet() throws Exception {
        GameDriver.newGame();
        press(F1);
        // Bounded to five presses so a tab that never reaches 4 ends the loop instead of hanging.
        for (int i = 0; i < 5 && getInt(game, "menuTab") != 4; i++) {
            press(DOWN);
        }
        press(ENTER);
        press(UP);
        assertEquals("up from 存档 wraps to 退出游戏", 4, getInt(game, "cursor"));
        press(ENTER);
        GameDriver.waitUntil(() -> ((Boolean) get(midlet, "destroyed")).booleanValue(), 5000);
        // Once the game is destroyed, MicroEmulator's current MIDlet is a different object.
        assertNotSame("MicroEmulator's launcher replaces the game", midlet, MIDletBridge.getCurrentMIDlet());
    }
}
