/*
 * Drives a new game through GameDriver's key presses and reflective field access, then checks the
 * hero's map and tile after each step. Every test begins with newGame, which returns to the title
 * and starts over, so no test depends on where another left the hero. Walks are shortened with
 * placeHero, and story gates are opened by writing fields such as hasGreeted and stage directly.
 */
package garraDex;

import static garraDex.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;

import org.junit.Test;

/** Jobs 3 and 4: walking, collisions, scene changes and pickups on 主场景 (map 1). */
public class MapTest {
    private static Object player() throws Exception {
        return get(game, "player");
    }

    /**
     * Integer division turns pixels into tile indexes: x 272 and y 320 give "17,20".
     */
    private static String tile() throws Exception {
        return get(game, "mapName") + " " + getInt(player(), "x") / 16 + "," + getInt(player(), "y") / 16;
    }

    @Test
    public void walksTileByTileIsBlockedByWallsAndPeopleAndChangesScene() throws Exception {
        newGame();
        assertEquals("主场景 17,20", tile());
        step(RIGHT);
        assertEquals("主场景 18,20", tile());
        step(DOWN);
        assertEquals("主场景 18,21", tile());

        // The wall: map 1 row 30, columns 5-10.
        placeHero(7, 28);
        // From row 28 the first step reaches row 29; the second is refused because row 30 is wall,
        // and step swallows its own timeout, so the tile stays 7,29.
        step(DOWN);
        assertEquals("主场景 7,29", tile());
        step(DOWN);
        assertEquals("主场景 7,29", tile());

        // A person: the mother at (15,22) blocks the step and talks.
        placeHero(15, 24);
        // The first step up reaches row 23; the second is refused by the mother on row 22, and the
        // refused try opens her dialog, which readDialog closes before the next walk.
        step(UP);
        assertEquals("主场景 15,23", tile());
        step(UP);
        assertEquals("主场景 15,23", tile());
        assertNotNull(get(game, "popup"));
        readDialog();

        // The top exit, open once the elder has spoken, leads to 低级别场景A and back.
        set(gameClass("garraDex.DialogPanel"), "hasGreeted", Boolean.TRUE);
        placeHero(22, 2);
        step(UP);
        step(UP);
        assertEquals("主场景 22,0", tile());
        step(UP);
        // The third step up leaves the top edge and arrives on map 2 at 21,38.
        assertEquals("低级别场景A 21,38", tile());
        assertEquals(2, getInt(game, "mapId"));
        step(DOWN);
        assertEquals("主场景 22,0", tile());
        assertEquals(1, getInt(game, "mapId"));
    }

    @Test
    public void walkingOntoAPickupPutsItInTheBag() throws Exception {
        newGame();
        assertEquals(0, ((Vector) get(game, "bagItems")).size());
        placeHero(25, 23);
        step(DOWN);
        step(DOWN);
        assertEquals("the hero steps onto the pickup", "主场景 25,25", tile());
        Vector bag = (Vector) get(game, "bagItems");
        assertEquals(1, bag.size());
        Object item = bag.elementAt(0);
        int count = ((Number) call(item, "getCount", new Object[0])).intValue();
        assertEquals("获得" + count + "个" + call(item, "getName", new Object[0]), message());
        // The prop is gone: walking off and back gives nothing more.
        step(UP);
        step(DOWN);
        assertEquals(1, ((Vector) get(game, "bagItems")).size());
        assertEquals(count, ((Number) call(item, "getCount", new Object[0])).intValue());
    }

    /** A pickup merges into a stack of its id; one that would pass 99 is lost. */
    @Test
    public void pickupsStackUpTo99() throws Exception {
        // Sizes the held stack so that held plus the picked count is 99 for room 0 and 100 for
        // room -1; with 3 picked, room -1 holds 97, the pickup is lost and 97 remains, which is 99
        // - 3 + 1.
        int[] room = {0, -1};
        for (int i = 0; i < room.length; i++) {
            newGame();
            Object prop = null;
            // Walks the item list from getFront through getNext to find the prop on tile 25,25,
            // pixels 400,400.
            for (Object p = call(get(game, "itemList"), "getFront", new Object[0]); p != null; p = call(p, "getNext", new Object[0])) {
                if (getInt(p, "x") == 25 * 16 && getInt(p, "y") == 25 * 16) {
                    prop = p;
                }
            }
            Object found = get(prop, "bagItem");
            int picked = ((Number) call(found, "getCount", new Object[0])).intValue();
            // BagItem is built through the game's class loader, with the found item's id so it
            // stacks with the pickup.
            Object held = gameClass("garraDex.BagItem").getConstructor(byte.class, int.class)
                    .newInstance(get(found, "id"), Integer.valueOf(99 - picked - room[i]));
            ((Vector) get(game, "bagItems")).addElement(held);
            placeHero(25, 24);
            step(DOWN);
            assertEquals("主场景 25,25", tile());
            // Still one entry: the pickup merges into the held stack instead of adding a row.
            assertEquals(1, ((Vector) get(game, "bagItems")).size());
            assertEquals(room[i] == 0 ? 99 : 99 - picked + 1, ((Number) call(held, "getCount", new Object[0])).intValue());
        }
    }

    /** Map 1's exits: the top one after the elder's first talk, left, right and bottom from stage 1, 2, 3. */
    @Test
    public void map1ExitsAreGatedByTheStory() throws Exception {
        newGame();
        placeHero(22, 1);
        // The first step reaches row 0; the second tries the closed top exit and is refused with a
        // message.
        step(UP);
        step(UP);
        assertEquals("没有任务", message());
        assertEquals("主场景 22,0", tile());

        // Each row is column, row, key and the stage that opens the exit; the stage is set one
        // below it so the exit must refuse.
        int[][] exits = {{0, 18, LEFT, 1}, {43, 23, RIGHT, 2}, {16, 38, DOWN, 3}};
        for (int i = 0; i < exits.length; i++) {
            set(player(), "stage", Byte.valueOf((byte) (exits[i][3] - 1)));
            placeHero(exits[i][0], exits[i][1]);
            step(exits[i][2]);
            assertEquals("现在还不能出去", message());
            assertEquals(1, getInt(game, "mapId"));
        }

        set(player(), "stage", Byte.valueOf((byte) 1));
        placeHero(1, 18);
        step(LEFT);
        step(LEFT);
        assertEquals("中级别场景A 43,18", tile());
        step(RIGHT);
        assertEquals("主场景 0,18", tile());
    }
}
