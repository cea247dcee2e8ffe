package garraDex;

import static garraDex.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The story props' cut-scenes: the walking NPC, the bear's entrance animation and the fight it leads to. */
public class CutsceneTest {
    private static int script() throws Exception {
        // Returns -1 once the battle state is reached, and otherwise the script id of the open
        // popup.
        waitUntil(() -> get(game, "popup") != null || state() == 12, 30000);
        return state() == 12 ? -1 : getInt(game, "popup.scriptId");
    }

    /** Reads the open dialog to its end, stopping before a dialog that follows it at once. */
    private static void read() throws Exception {
        Object popup = get(game, "popup");
        // The popup is compared by identity, so a new popup ends the loop even when it opens with
        // no gap.
        while (get(game, "popup") == popup) {
            press(ENTER);
        }
    }

    @Test
    public void stageOnePropLeadsThroughTheBearsEntranceToTheBearFight() throws Exception {
        newGame();
        set(game, "player.stage", Byte.valueOf((byte) 1));
        // The hero lands below the story prop of 中级别场景B (15,6) and walks into it.
        call(get(game, "player"), "warpTo", new Object[] {15, 7, Byte.valueOf((byte) 106)});
        waitState(10, 10000);
        // Holding UP for 100 ms walks the hero into the prop one tile above.
        hold(UP, 100);
        assertEquals(32, script());
        read();
        assertNotNull("the story NPC walks up", get(game, "chat"));
        assertEquals(44, script());
        read();
        Object bear = get(game, "startupAnim");
        assertNotNull("Bear-Come plays", bear);
        assertEquals(45, script());
        // Dialog 45 opens only after the bear's entrance animation has finished.
        assertTrue(((Boolean) call(bear, "isFinished", new Object[0])).booleanValue());
        read();
        assertEquals(46, script());
        read();
        // Dialog 46 ends in a map change, so state 10 is awaited before the new map's name is
        // checked.
        waitState(10, 10000);
        assertEquals("中级别场景F", get(game, "mapName"));
        assertEquals(47, script());
        read();
        // The door (22,3) leads to the bear while it is not beaten.
        set(game, "player.y", Integer.valueOf(4 * 16));
        set(game, "player.x", Integer.valueOf(22 * 16));
        hold(UP, 100);
        assertEquals(48, script());
        read();
        waitState(12, 10000);
        // The door's dialog leads straight into the bear fight.
        assertEquals(52, getInt(game, "enemy.layer"));
    }
}
