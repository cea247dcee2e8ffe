/*
 * Follows the story through talks and kills. Helpers place the hero under a person, step into
 * them, and read the script id of the dialog that opens; another helper closes the task page that
 * quest scripts open. Tests set the hero's stage, static DialogPanel flags and kill counters by
 * reflection to reach each branch, then check the task list, rewards and the quests people hold.
 * Monsters are built directly so their quest counting runs without a battle, while one test fights
 * real battles. The last test follows the ending through state 17 back to state 4.
 */
package garraDex;

import static garraDex.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Jobs 5, 6 and 17: talking, the main quest, the side quests with their kill counters, the ending. */
public class StoryTest {
    private static Object player() throws Exception {
        return get(game, "player");
    }

    /** Walks up to (col,row) and into the person above it; returns the dialog's script. */
    private static int talkUp(int col, int row) throws Exception {
        placeHero(col, row + 1);
        step(UP);
        step(UP);
        assertNotNull("a dialog opens", get(game, "popup"));
        return getInt(game, "popup.scriptId");
    }

    private static Object person(int code) throws Exception {
        return call(game, "findObjectByType", new Object[] {Byte.valueOf((byte) code)});
    }

    private static Vector tasks() throws Exception {
        return (Vector) get(game, "tasks");
    }

    private static boolean hasTask(String key) throws Exception {
        // The list is read again on each pass, so it reflects the game's current vector.
        for (int i = 0; i < tasks().size(); i++) {
            if (key.equals(get(tasks().elementAt(i), "key"))) {
                return true;
            }
        }
        return false;
    }

    /** Reads the dialog; the quest scripts then open the menu on the task page, which back closes. */
    private static void readAndCloseTaskPage() throws Exception {
        readDialog();
        assertTrue("the task page opens", ((Boolean) get(game, "menuOpen")).booleanValue());
        assertEquals(3, getInt(game, "menuTab"));
        press(F2);
        assertFalse(((Boolean) get(game, "menuOpen")).booleanValue());
    }

    private static Object monster(int type) throws Exception {
        // Uses the first public constructor, called with the game, the monster type and pixel
        // position (160, 228).
        return gameClass("garraDex.Monster").getConstructors()[0].newInstance(game, Byte.valueOf((byte) type), Integer.valueOf(160), Integer.valueOf(228));
    }

    @Test
    public void elderNiniAndMotherMoveTheMainQuestOn() throws Exception {
        newGame();
        steps(RIGHT, 3);
        steps(UP, 3);
        step(UP);
        // Script 7 gives 寻找信物1 and sets the static hasGreeted flag.
        assertEquals("the elder's first talk", 7, getInt(game, "popup.scriptId"));
        readAndCloseTaskPage();
        assertTrue(hasTask("寻找信物1"));
        assertTrue(((Boolean) get(gameClass("garraDex.DialogPanel"), "hasGreeted")).booleanValue());

        steps(RIGHT, 3);
        steps(DOWN, 5);
        Object nini = person(18);
        // Person type 18 is nini; her state goes from 6 to 7 when the hero walks into her from the
        // left.
        assertEquals("standing, facing down", 6, call(nini, "getState", new Object[0]));
        step(RIGHT);
        assertEquals(12, getInt(game, "popup.scriptId"));
        assertEquals("nini turns to face the hero", 7, call(nini, "getState", new Object[0]));
        readDialog();
        assertTrue(((Boolean) get(gameClass("garraDex.DialogPanel"), "hasReturned")).booleanValue());

        // Eight steps left lead to the mother, who turns to state 5. Reading script 3 pays 100
        // gold and shows the message.
        steps(LEFT, 8);
        assertEquals(3, getInt(game, "popup.scriptId"));
        assertEquals("the mother turns to face the hero", 5, call(person(15), "getState", new Object[0]));
        readDialog();
        assertEquals(100, getInt(player(), "gold"));
        assertEquals("获得100金币", get(game, "messageBox.message"));
    }

    @Test
    public void beeQuestCountsBeeKillsAndPaysOnHandIn() throws Exception {
        newGame();
        // The person above (6, 11) offers the bee quest with script 16; its later scripts 17 and
        // 18 answer not yet done and done.
        assertEquals("offer", 16, talkUp(6, 11));
        readAndCloseTaskPage();
        assertTrue(hasTask("寻找蜜蜂"));

        // Up to 低级别场景A (bees 30 and spiders 31) and fight until a bee has been beaten.
        set(gameClass("garraDex.DialogPanel"), "hasGreeted", Boolean.TRUE);
        // With hasGreeted set, two Up steps from (22, 1) leave through the top exit to 低级别场景A.
        placeHero(22, 1);
        step(UP);
        step(UP);
        assertEquals("低级别场景A", get(game, "mapName"));
        int bees = 0;
        // Battles are started directly, up to twelve, until the enemy is a bee (layer 30). Setting
        // the enemy's hp to 1 lets the two Enter presses end each fight.
        for (int fight = 0; fight < 12 && bees == 0; fight++) {
            call(game, "startBattle", new Object[0]);
            waitState(12, 10000);
            if (getInt(game, "enemy.layer") == 30) {
                bees++;
            }
            set(game, "enemy.hp", Integer.valueOf(1));
            Thread.sleep(200);
            press(ENTER);
            press(ENTER);
            waitUntil(() -> ((Boolean) get(game, "battleWon")).booleanValue(), 10000);
            waitState(10, 10000);
            // After every fight the bee counter must equal the bees beaten so far, so a spider win
            // leaves it unchanged.
            assertEquals("only bees count", bees, getInt(player(), "beeKills"));
        }
        assertEquals(1, bees);

        step(DOWN);
        assertEquals("主场景", get(game, "mapName"));
        set(player(), "beeKills", Integer.valueOf(19));
        // Nineteen kills give script 17 and twenty give script 18, so the hand-in needs 20.
        assertEquals("not done", 17, talkUp(6, 11));
        readDialog();
        set(player(), "beeKills", Integer.valueOf(20));
        int level = getInt(player(), "level");
        int exp = getInt(player(), "exp");
        int needed = getInt(player(), "expNeeded");
        assertEquals("done", 18, talkUp(6, 11));
        // The reward is 200 experience. If that reaches expNeeded the level rises by one,
        // otherwise exp grows by 200; for example, exp 50 with 100 needed gives a level.
        if (exp + 200 >= needed) {
            assertEquals(level + 1, getInt(player(), "level"));
        } else {
            assertEquals(exp + 200, getInt(player(), "exp"));
        }
        readDialog();
        assertFalse(hasTask("寻找蜜蜂"));
        // After the hand-in the bee task is gone and person type 5 no longer holds a quest.
        assertNull(get(person(5), "quest"));
    }

    /**
     * The spider (35) and flower (42) kills move their own counters, also behind the hunter's quest
     * in the task list, and each hand-in reads its own.
     */
    @Test
    public void spiderAndFlowerQuestsReadTheirOwnCounters() throws Exception {
        newGame();
        set(player(), "stage", Byte.valueOf((byte) 3));
        // With stage 3 set, the hunter, spider and flower people give scripts 28, 20 and 24; each
        // is read and its task page closed.
        assertEquals("hunter offer", 28, talkUp(15, 11));
        readAndCloseTaskPage();
        assertEquals("spider offer", 20, talkUp(9, 11));
        readAndCloseTaskPage();
        assertEquals("flower offer", 24, talkUp(12, 11));
        readAndCloseTaskPage();
        assertTrue(hasTask("毒蜘蛛") && hasTask("食人花"));

        // updateQuests on a type 35 monster raises only spiderKills, and on type 42 only
        // flowerKills.
        call(monster(35), "updateQuests", new Object[0]);
        assertEquals(1, getInt(player(), "spiderKills"));
        assertEquals(0, getInt(player(), "flowerKills"));
        call(monster(42), "updateQuests", new Object[0]);
        assertEquals(1, getInt(player(), "spiderKills"));
        assertEquals(1, getInt(player(), "flowerKills"));

        set(player(), "spiderKills", Integer.valueOf(29));
        set(player(), "flowerKills", Integer.valueOf(30));
        // Spider kills of 29 give script 21 and 30 give 22, even while flowerKills is 29, so each
        // hand-in reads its own counter.
        assertEquals("spider not done", 21, talkUp(9, 11));
        readDialog();
        set(player(), "spiderKills", Integer.valueOf(30));
        set(player(), "flowerKills", Integer.valueOf(29));
        assertEquals("spider done", 22, talkUp(9, 11));
        readDialog();
        assertFalse(hasTask("毒蜘蛛"));
        // The spider reward is the 珍珠 equipment item.
        assertEquals("珍珠", call(((Vector) get(game, "equipItems")).elementAt(0), "getName", new Object[0]));

        // flowerKills is still 29 here, so the flower person answers with 25; at 30 it gives 26
        // and 3000 gold.
        assertEquals("flower not done", 25, talkUp(12, 11));
        readDialog();
        set(player(), "flowerKills", Integer.valueOf(30));
        int gold = getInt(player(), "gold");
        assertEquals("flower done", 26, talkUp(12, 11));
        readDialog();
        assertEquals(gold + 3000, getInt(player(), "gold"));
        assertFalse(hasTask("食人花"));
    }

    @Test
    public void theFourthTokenEndsTheGameAndTheTitleReturns() throws Exception {
        newGame();
        // Stage 3, the fourth token quest taken and its token found.
        Class dialogs = gameClass("garraDex.DialogPanel");
        set(dialogs, "hasGreeted", Boolean.TRUE);
        set(dialogs, "hasReturned", Boolean.TRUE);
        // The fourth token quest is put on type 16 and in the task list by hand, with stage 3 and
        // tokenFound true, which script 11 then acts on.
        Object quest = gameClass("garraDex.QuestInfo").getConstructor(String.class, String.class).newInstance("主线任务", "寻找信物4");
        set(person(16), "quest", quest);
        tasks().addElement(quest);
        set(player(), "stage", Byte.valueOf((byte) 3));
        set(player(), "tokenFound", Boolean.TRUE);

        assertEquals(11, talkUp(20, 17));
        // Enter is pressed until the state leaves 10; the bound of 100 keeps the loop finite.
        for (int i = 0; i < 100 && state() == 10; i++) {
            press(ENTER);
        }
        waitState(17, 20000);
        assertNotNull(get(game, "successImg"));
        // In state 17 successImg is set and script 52 is open; F1 leaves it on page 0, while Enter
        // turns to page 1.
        assertEquals(52, getInt(game, "popup.scriptId"));
        press(F1);
        assertEquals("F1 does not advance the ending", 0, getInt(game, "popup.pageIndex"));
        press(ENTER);
        assertEquals(1, getInt(game, "popup.pageIndex"));
        // Enter pages through the ending until the state leaves 17. The title, state 4, follows
        // and successImg is cleared.
        for (int i = 0; i < 100 && state() == 17; i++) {
            press(ENTER);
        }
        waitState(4, 20000);
        assertNull(get(game, "successImg"));
    }
}
