/*
 * Drives the title carousel, the sound, story and credits pages, the new-game intro and the
 * in-game menu by key presses, reading the game's fields by reflection after each one. The
 * carousel helpers wait for the move animation flags to clear, and the page helper presses Down
 * until the wanted tab shows. Each helper's loop is bounded, so a wrong layout fails the assertion
 * instead of hanging. The test that depends on having no save deletes the "garraDex" record store
 * first; the menu tests start from newGame.
 */
package garraDex;

import static garraDex.GameDriver.*;
import static garraDex.GameDriver.F2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** Jobs 2 (title menu), the new-game intro, 9 (menu) and the music switch, driven by keys. */
public class TitleMenuTest {

    /** A carousel move pauses the game loop twice for 100 ms; the next press waits for that. */
    static void move(int key) throws Exception {
        press(key);
        waitUntil(() -> !flag(game, "showPressedFrame") && !flag(game, "showBarFrame"), 2000);
    }

    static void toEntry(int index) throws Exception {
        // At most six Right moves go once around the carousel's entries 0 to 5.
        for (int i = 0; i < 6 && getInt(game, "menuIndex") != index; i++) {
            move(RIGHT);
        }
        assertEquals(index, getInt(game, "menuIndex"));
    }

    static void toPage(int tab) throws Exception {
        // The five pages, 0 to 4, wrap, so at most five Down presses reach any of them.
        for (int i = 0; i < 5 && getInt(game, "menuTab") != tab; i++) {
            press(DOWN);
        }
        assertEquals(tab, getInt(game, "menuTab"));
    }

    @Test
    public void carouselWrapsAndSkipsLoadWithoutSave() throws Exception {
        GameDriver.toTitle();
        try {
            // With the save deleted before the first move, Left from entry 1 skips 读档 at entry 0.
            RecordStore.deleteRecordStore("garraDex");
        } catch (RecordStoreNotFoundException e) {
            // no save yet
        }
        assertEquals(1, getInt(game, "menuIndex"));
        move(LEFT);
        assertEquals("without a save, left from 新游戏 wraps past 读档", 5, getInt(game, "menuIndex"));
        move(RIGHT);
        assertEquals(1, getInt(game, "menuIndex"));
        // Right from 1 goes to 2 without leaving state 4.
        move(RIGHT);
        assertEquals(2, getInt(game, "menuIndex"));
        assertEquals(4, state());
    }

    @Test
    public void soundPageTogglesMusicAndBackReturns() throws Exception {
        GameDriver.toTitle();
        toEntry(2);
        press(ENTER);
        // Entry 2 opens the sound page, state 6, where each Enter flips the music on or off.
        assertEquals(6, state());
        boolean was = flag(game, "soundPlayer.enabled");
        press(ENTER);
        assertEquals(!was, flag(game, "soundPlayer.enabled"));
        press(ENTER);
        assertEquals(was, flag(game, "soundPlayer.enabled"));
        // When music started off, one more Enter turns it on, so the next two presses always go
        // off and then on.
        if (!was) {
            press(ENTER);
        }
        press(ENTER);
        assertFalse(flag(game, "soundPlayer.enabled"));
        assertNull("music off stops the player", get(game, "soundPlayer.player"));
        press(ENTER);
        assertTrue(flag(game, "soundPlayer.enabled"));
        assertNotNull("music on plays again", get(game, "soundPlayer.player"));
        assertEquals("/sound/title.mid", get(game, "soundPlayer.currentFile"));
        press(F2);
        assertEquals(4, state());
    }

    @Test
    public void storyAndCreditsPagesScrollAndBackReturns() throws Exception {
        GameDriver.toTitle();
        toEntry(3);
        press(ENTER);
        assertEquals(7, state());
        // The story text must be longer than the box so scrolling shows: Down twice gives offset
        // 2, and Up brings it back to 1.
        assertTrue(((String[]) get(game, "textBox.lines")).length > getInt(game, "textBox.visibleLines"));
        press(DOWN, 2);
        assertEquals(2, getInt(game, "textBox.scrollOffset"));
        press(UP);
        assertEquals(1, getInt(game, "textBox.scrollOffset"));
        press(F2);
        assertEquals(4, state());
        // Entry 4 opens the credits, state 8, whose joined lines start with 版权所有.
        toEntry(4);
        press(ENTER);
        assertEquals(8, state());
        assertTrue(String.join("", (String[]) get(game, "textBox.lines")).startsWith("版权所有"));
        press(DOWN);
        press(F2);
        assertEquals(4, state());
    }

    @Test
    public void newGamePlaysIntroThenMotherDialogToItsEnd() throws Exception {
        GameDriver.toTitle();
        toEntry(1);
        press(ENTER);
        // State 10 is reached before the intro ends; the mother's dialog, script 1, opens only
        // once introActive is false.
        waitState(10, 20000);
        assertTrue("the intro bars run first", flag(game, "introActive"));
        waitUntil(() -> !flag(game, "introActive") && get(game, "popup") != null, 20000);
        assertEquals("the mother's dialog opens by itself", 1, getInt(game, "popup.scriptId"));
        GameDriver.readDialog();
        assertNull(get(game, "popup"));
        assertEquals("主场景", get(game, "mapName"));
        // A fresh hero stands at (272, 320), tile (17, 20) at 16 pixels a tile, with no gold.
        assertEquals(272, getInt(game, "player.x"));
        assertEquals(320, getInt(game, "player.y"));
        assertEquals(0, getInt(game, "player.gold"));
    }

    @Test
    public void menuPagesWrapWithUpAndDown() throws Exception {
        GameDriver.newGame();
        press(F1);
        assertTrue(flag(game, "menuOpen"));
        toPage(0);
        // Up from page 0 wraps to page 4, and Down from 4 returns to 0.
        press(UP);
        assertEquals("up from 状态 wraps to 系统", 4, getInt(game, "menuTab"));
        press(DOWN);
        assertEquals(0, getInt(game, "menuTab"));
        press(DOWN);
        assertEquals(1, getInt(game, "menuTab"));
        // Enter on the equipment page, and on the bag page while the bag is empty, opens no list.
        press(ENTER);
        assertFalse("the equipment page has no list", flag(game, "pageListOpen"));
        press(DOWN);
        press(ENTER);
        assertFalse("an empty bag opens no list", flag(game, "pageListOpen"));
        press(F2);
        assertFalse(flag(game, "menuOpen"));
    }

    @Test
    public void bagUsesHealingItemsAndRefusesCures() throws Exception {
        GameDriver.newGame();
        Class bagItem = gameClass("garraDex.BagItem");
        Vector bag = (Vector) get(game, "bagItems");
        // Two of item 0 and one of item 6 are added; maxHp 500 with hp 10 keeps the healing below
        // the cap.
        bag.addElement(bagItem.getConstructor(byte.class, int.class).newInstance(Byte.valueOf((byte) 0), Integer.valueOf(2)));
        bag.addElement(bagItem.getConstructor(byte.class, int.class).newInstance(Byte.valueOf((byte) 6), Integer.valueOf(1)));
        GameDriver.set(game, "player.maxHp", Integer.valueOf(500));
        GameDriver.set(game, "player.hp", Integer.valueOf(10));
        press(F1);
        toPage(2);
        press(ENTER);
        assertTrue(flag(game, "pageListOpen"));
        press(ENTER);
        assertTrue(flag(game, "useConfirmOpen"));
        press(ENTER);
        assertEquals("服用成功", get(game, "messageBox.message"));
        // Each use of item 0 adds 50 hp, so 10 becomes 60 and then 110, and its count goes from 2
        // to 1 before the stack is removed.
        assertEquals(60, getInt(game, "player.hp"));
        assertEquals(1, ((Number) call(bag.elementAt(0), "getCount", new Object[0])).intValue());
        waitAlertGone();
        // The first Enter opens the use prompt for row 0 and the second confirms it.
        press(ENTER);
        press(ENTER);
        assertEquals(110, getInt(game, "player.hp"));
        assertEquals("the last one removes the stack", 1, bag.size());
        waitAlertGone();
        // Item 6 now sits at row 0; Enter on it shows 不能使用 without opening the prompt, and the
        // item stays in the bag.
        press(ENTER);
        assertEquals("不能使用", get(game, "messageBox.message"));
        assertFalse(flag(game, "useConfirmOpen"));
        assertEquals(1, bag.size());
        waitAlertGone();
        press(F2);
        press(F2);
        assertFalse(flag(game, "menuOpen"));
    }

    @Test
    public void taskPageShowsTheElderQuest() throws Exception {
        GameDriver.newGame();
        step(UP);
        step(UP);
        step(UP);
        step(RIGHT);
        step(RIGHT);
        step(RIGHT);
        step(UP);
        // Script 7 opens the task page once its dialog has been read.
        assertEquals("the elder talks", 7, getInt(game, "popup.scriptId"));
        GameDriver.readDialog();
        assertTrue("the task page opens", flag(game, "menuOpen"));
        assertEquals(3, getInt(game, "menuTab"));
        // The first Enter opens the task list and the second opens the selected task's details.
        press(ENTER);
        press(ENTER);
        assertTrue(flag(game, "taskDetailOpen"));
        String text = String.join("", (String[]) get(game, "textBox.lines"));
        assertTrue(text, text.contains("任务名称:寻找信物1"));
        press(DOWN);
        // Down scrolls the details by one line.
        assertEquals(1, getInt(game, "textBox.scrollOffset"));
        press(F2);
        assertFalse(flag(game, "taskDetailOpen"));
        // Two more F2 presses close the task list and the menu.
        press(F2);
        press(F2);
        assertFalse(flag(game, "menuOpen"));
    }

    @Test
    public void systemPageTogglesMusicAndReturnsToTitle() throws Exception {
        GameDriver.newGame();
        press(F1);
        toPage(4);
        press(ENTER);
        // Row 2 of the system list opens the sound settings, where Left and Right each flip the
        // music.
        press(DOWN, 2);
        press(ENTER);
        assertTrue(flag(game, "soundSettingsOpen"));
        boolean was = flag(game, "soundPlayer.enabled");
        press(LEFT);
        assertEquals(!was, flag(game, "soundPlayer.enabled"));
        press(RIGHT);
        assertEquals(was, flag(game, "soundPlayer.enabled"));
        // The player object is present exactly when the music is enabled.
        assertEquals(was, get(game, "soundPlayer.player") != null);
        press(F2);
        assertFalse(flag(game, "soundSettingsOpen"));
        // Row 3 returns to the title, state 4, with the menu closed and the carousel on entry 1.
        press(DOWN);
        press(ENTER);
        waitState(4, 20000);
        assertEquals("返回主菜单 starts on 新游戏", 1, getInt(game, "menuIndex"));
        assertFalse(flag(game, "menuOpen"));
    }
}
