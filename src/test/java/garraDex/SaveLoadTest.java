/*
 * Drives the game through its key handler and reflection to check saving and loading. Each test
 * edits hero, bag and map object state, saves from the menu's system page, then disturbs or
 * replaces the game, loads from the title carousel or from the same page, and compares what comes
 * back. The helpers all work on the shared game object that GameDriver exposes. Storage is the
 * emulator's record store named "garraDex"; one test deletes it, and another swaps in a manager
 * with no room and restores the old one afterwards.
 */
package garraDex;

import static garraDex.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** System page 存档/读取, 读档 on the title, and what a save carries. */
public class SaveLoadTest {

    /** Opens the menu's system page list with the cursor on the given row. */
    static void systemRow(int row) throws Exception {
        press(F1);
        // The menu opens on whatever page it last showed, so Down is pressed until page 4 shows.
        // The bound of five presses covers the five pages, which wrap.
        for (int i = 0; i < 5 && getInt(game, "menuTab") != 4; i++) {
            press(DOWN);
        }
        press(ENTER);
        // The list cursor is taken to start at row 0, so row Down presses land on that row; the
        // assertion catches any other start.
        press(DOWN, row);
        assertEquals(row, getInt(game, "cursor"));
    }

    static String alertAfter(int key) throws Exception {
        // Returns the alert text that this key press raised, read through GameDriver.message.
        press(key);
        return message();
    }

    static Object object(int code) throws Exception {
        // findObjectByType is called with a Byte argument, so the int code is narrowed first.
        return call(game, "findObjectByType", new Object[] {Byte.valueOf((byte) code)});
    }

    static void assertObjectsAtHome() throws Exception {
        // Walks the whole object list from getFront through getNext until null. Every object must
        // report 主场景, even while the hero stands on another map, and the failure text names the
        // object's layer.
        for (Object o = call(get(game, "objectList"), "getFront", new Object[0]); o != null; o = call(o, "getNext", new Object[0])) {
            assertEquals("object " + get(o, "layer"), "主场景", get(o, "mapName"));
        }
    }

    static Object newInstance(String cls, Class[] types, Object[] args) throws Exception {
        // The constructor is matched on exact parameter types, so primitive parameters must be
        // passed as byte.class or int.class.
        return gameClass(cls).getConstructor(types).newInstance(args);
    }

    @Test
    public void saveOnAnotherMapThenLoadFromTitle() throws Exception {
        GameDriver.newGame();
        // the elder gives 寻找信物1 and opens the top exit
        steps(UP, 3);
        steps(RIGHT, 3);
        step(UP);
        // Reading this dialog opens the task page, which F2 then closes, as StoryTest's
        // readAndCloseTaskPage also does.
        GameDriver.readDialog();
        press(GameDriver.F2);
        steps(RIGHT, 2);
        steps(UP, 17);
        step(UP);
        // Waiting for state 10 as well as the new map name makes sure the map switch has finished
        // before any values are set.
        waitUntil(() -> "低级别场景A".equals(get(game, "mapName")) && state() == 10, 10000);
        set(game, "player.gold", Integer.valueOf(1234));
        ((Vector) get(game, "bagItems")).addElement(newInstance("garraDex.BagItem", new Class[] {byte.class, int.class},
                new Object[] {Byte.valueOf((byte) 1), Integer.valueOf(3)}));
        // Gold 1234 and one bag stack of item 1 with count 3 are put in place just before the
        // save, so the load can be checked against them.
        systemRow(0);
        assertEquals("存档成功", alertAfter(ENTER));
        set(game, "player.gold", Integer.valueOf(0));
        ((Vector) get(game, "bagItems")).removeAllElements();
        // Gold is zeroed and the bag emptied after the save, so the later checks can only pass if
        // the load restores them. Row 3 of the system list leads back to the title, state 4.
        press(DOWN, 3);
        press(ENTER);
        waitState(4, 20000);
        // The title carousel starts on entry 1; with a save present, Left reaches entry 0, where
        // 读档 sits.
        assertEquals(1, getInt(game, "menuIndex"));
        press(LEFT);
        assertEquals("with a save, 读档 is on the carousel", 0, getInt(game, "menuIndex"));
        // Each carousel move pauses the game loop twice for 100 ms, so 250 ms lets that finish
        // before Enter is read.
        Thread.sleep(250);
        press(ENTER);
        waitState(10, 20000);
        assertEquals(1234, getInt(game, "player.gold"));
        assertEquals("低级别场景A", get(game, "mapName"));
        // The hero comes back at tile (21, 38), which at 16 pixels a tile is (336, 608).
        assertEquals(21 * 16, getInt(game, "player.x"));
        assertEquals(38 * 16, getInt(game, "player.y"));
        Vector bag = (Vector) get(game, "bagItems");
        assertEquals(1, bag.size());
        assertEquals(3, ((Number) call(bag.elementAt(0), "getCount", new Object[0])).intValue());
        assertEquals("寻找信物1", get(((Vector) get(game, "tasks")).elementAt(0), "key"));
        // Object type 16 carries the follow-up quest 寻找信物2, so quests held by objects are part of
        // the save too.
        assertEquals("寻找信物2", get(object(16), "quest.key"));
        assertObjectsAtHome();
        // back down to 主场景: the objects block the hero and talk
        step(DOWN);
        waitUntil(() -> "主场景".equals(get(game, "mapName")) && state() == 10, 10000);
        steps(LEFT, 2);
        step(DOWN);
        step(DOWN);
        // A y of 16 pixels is tile row 1, which shows the second Down did not move the hero; the
        // bump opened script 38 instead.
        assertEquals("the guard above blocks the step", 16, getInt(game, "player.y"));
        assertEquals("the guard's dialog opens", 38, getInt(game, "popup.scriptId"));
        GameDriver.readDialog();
    }

    @Test
    public void roundTripKeepsProgressBagEquipmentAndObjects() throws Exception {
        GameDriver.newGame();
        Object hero = get(game, "player");
        // The twelve counters get distinct values 100 to 111, so a swapped or dropped field fails
        // under its own name.
        String[] counters = {"level", "exp", "expNeeded", "gold", "beeKills", "spiderKills", "flowerKills", "flowerKingKills",
            "snakeKingKills", "pangolinKingKills", "treeDemonKills", "wolfKills"};
        for (int i = 0; i < counters.length; i++) {
            set(hero, counters[i], Integer.valueOf(100 + i));
        }
        set(hero, "stage", Byte.valueOf((byte) 2));
        set(hero, "tokenFound", Boolean.TRUE);
        // The bag gets two stacks, item 4 with count 7 and item 9 with count 99, and the equipment
        // list gets one item of type 5. The 99 checks that a stack at the cap survives the save.
        Vector bag = (Vector) get(game, "bagItems");
        bag.addElement(newInstance("garraDex.BagItem", new Class[] {byte.class, int.class}, new Object[] {Byte.valueOf((byte) 4), Integer.valueOf(7)}));
        bag.addElement(newInstance("garraDex.BagItem", new Class[] {byte.class, int.class}, new Object[] {Byte.valueOf((byte) 9), Integer.valueOf(99)}));
        ((Vector) get(game, "equipItems")).addElement(newInstance("garraDex.Item", new Class[] {byte.class}, new Object[] {Byte.valueOf((byte) 5)}));
        set(object(5), "quest", null);
        set(object(16), "quest", newInstance("garraDex.QuestInfo", new Class[] {String.class, String.class}, new Object[] {"主线任务", "寻找信物3"}));
        // Object 5's quest is cleared, type 16 gets 寻找信物3, and type 15 is set to state 5. The load
        // must restore each of these from the save, not from the new game's defaults.
        call(object(15), "setState", new Object[] {Integer.valueOf(5)});
        // a second object with the mother's id keeps its own record; it is set up before it joins
        // the list that the game thread draws
        Object twin = get(game, "objectList.head");
        call(twin, "init", new Object[] {game, Byte.valueOf((byte) 15), Integer.valueOf(2 * 16), Integer.valueOf(30 * 16)});
        call(twin, "setState", new Object[] {Integer.valueOf(4)});
        assertSame(twin, call(game, "obtainMapObject", new Object[0]));
        set(gameClass("garraDex.MapObject"), "count", Integer.valueOf(getInt(gameClass("garraDex.MapObject"), "count") + 1));
        // one step right: the saved position is a tile
        step(RIGHT);
        systemRow(0);
        assertEquals("存档成功", alertAfter(ENTER));
        // Two F2 presses close the open menu layers before newGame.
        press(GameDriver.F2);
        press(GameDriver.F2);

        GameDriver.newGame();
        systemRow(1);
        press(ENTER);
        waitState(10, 20000);
        // The player is fetched again because the load may have put a different player object in
        // place.
        hero = get(game, "player");
        for (int i = 0; i < counters.length; i++) {
            assertEquals(counters[i], 100 + i, getInt(hero, counters[i]));
        }
        assertEquals(2, getInt(hero, "stage"));
        assertTrue("token found", ((Boolean) get(hero, "tokenFound")).booleanValue());
        assertEquals(18 * 16, getInt(hero, "x"));
        assertEquals(20 * 16, getInt(hero, "y"));
        assertEquals("主场景", get(game, "mapName"));
        bag = (Vector) get(game, "bagItems");
        assertEquals(2, bag.size());
        assertEquals(4, ((Number) call(bag.elementAt(0), "getId", new Object[0])).intValue());
        assertEquals(7, ((Number) call(bag.elementAt(0), "getCount", new Object[0])).intValue());
        assertEquals(99, ((Number) call(bag.elementAt(1), "getCount", new Object[0])).intValue());
        Vector equipment = (Vector) get(game, "equipItems");
        assertEquals(1, equipment.size());
        assertEquals(5, ((Number) call(equipment.elementAt(0), "getType", new Object[0])).intValue());
        // A null quest on type 5 must stay null after loading, while type 6 keeps its own 毒蜘蛛
        // quest.
        assertNull("an accepted side quest stays taken", get(object(5), "quest"));
        assertEquals("寻找信物3", get(object(16), "quest.key"));
        assertEquals("毒蜘蛛", get(object(6), "quest.key"));
        assertEquals("the mother's facing", 5, ((Number) call(object(15), "getState", new Object[0])).intValue());
        // The twin is found by walking on from type 15 until another object with layer 15 appears;
        // its y of 480 is tile row 30, as set up.
        twin = call(object(15), "getNext", new Object[0]);
        while (getInt(twin, "layer") != 15) {
            twin = call(twin, "getNext", new Object[0]);
        }
        assertEquals("the twin's facing", 4, ((Number) call(twin, "getState", new Object[0])).intValue());
        assertEquals(30 * 16, getInt(twin, "y"));
        assertObjectsAtHome();
    }

    @Test
    public void loadWithoutSaveAndSaveOnFullStorageSaySo() throws Exception {
        GameDriver.newGame();
        try {
            // Deleting the store clears any save left by an earlier test; the exception only means
            // there was none.
            RecordStore.deleteRecordStore("garraDex");
        } catch (RecordStoreNotFoundException e) {
            // no save yet
        }
        systemRow(1);
        // A failed load shows 没有存档 and leaves the game in state 10 with the menu still open.
        assertEquals("没有存档", alertAfter(ENTER));
        assertEquals(10, state());
        assertTrue(((Boolean) get(game, "menuOpen")).booleanValue());

        // storage with no room left: the record write throws
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager stores = emulator.getRecordStoreManager();
        // The manager reports zero bytes free for every store, so the save's record write fails
        // and the game shows 存档失败.
        emulator.setRecordStoreManager(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return 0;
            }
        });
        try {
            // Up moves from row 1 back to row 0, the save entry.
            press(UP);
            assertEquals("存档失败", alertAfter(ENTER));
        } finally {
            // The original manager is put back even if the assertion fails, so later tests get
            // normal storage.
            emulator.setRecordStoreManager(stores);
        }
    }
}
