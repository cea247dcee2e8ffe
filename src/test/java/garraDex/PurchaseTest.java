package garraDex;

import static garraDex.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The SMS shop, teleport home and return, and the paid revives (jobs 15, 16 and the paths that need
 * a paid purchase). In MicroEmulator every request answers unpaid (no sms: protocol). A paid answer
 * is given by the test itself: the worker thread fails within the frame that sends the request, so
 * a paid flag set after a real send always races with the failure it sets. The paid tests therefore
 * open the confirm page by keys and answer paid in place of the request, by setting NetworkSender's
 * success flag while no request runs; the game's own polling (handleShopResult, handleReviveResult,
 * handleResurrectResult) applies it.
 */
public class PurchaseTest {
    private static final String FAILED = "购买失败", BOUGHT = "购买成功";

    @Test
    public void smsShopListAndUnpaidPurchase() throws Exception {
        newGame();
        int gold = getInt(game, "player.gold");
        press(F2);
        assertTrue(flag(game, "shopOpen"));
        set(game, "shopCursor", 0);
        press(UP);
        assertEquals(6, getInt(game, "shopCursor"));
        press(DOWN, 3);
        assertEquals(2, getInt(game, "shopCursor"));
        press(ENTER);
        assertTrue(flag(game, "shopConfirmOpen"));
        assertFalse(flag(game, "shopOpen"));
        assertNotNull(get(game, "textBox"));
        press(RIGHT);
        assertEquals(1, getInt(game, "shopConfirmCursor"));
        press(LEFT);
        assertEquals(0, getInt(game, "shopConfirmCursor"));

        // While a request is being sent no key is read and the shop shows the waiting text.
        set(ns(), "busy", true);
        try {
            assertTrue(drawnTexts().contains("信息发送中..."));
            press(LEFT);
            assertEquals(0, getInt(game, "shopConfirmCursor"));
        } finally {
            set(ns(), "busy", false);
        }
        // Puts the cursor back on 确定 in case the LEFT was read after all.
        while (getInt(game, "shopConfirmCursor") != 0) {
            press(LEFT);
        }

        press(ENTER);
        // In MicroEmulator the request always answers unpaid.
        assertEquals(FAILED, alert());
        assertFalse(flag(ns(), "busy"));
        assertFalse(flag(ns(), "failure"));
        assertEquals(gold, getInt(game, "player.gold"));
        // The keys work again: 取消 goes back to the list on the same row, back closes the shop.
        waitAlertGone();
        // RIGHT moves to 取消, cursor 1.
        press(RIGHT);
        press(ENTER);
        assertTrue(flag(game, "shopOpen"));
        assertEquals(2, getInt(game, "shopCursor"));
        press(F2);
        assertFalse(flag(game, "shopOpen"));
        assertFalse(flag(game, "shopConfirmOpen"));
    }

    @Test
    public void teleportAndSmokeAreRefusedAtHome() throws Exception {
        newGame();
        Object loader = get(game, "loader");
        openRow(4);
        press(ENTER);
        assertEquals("你已经在部落!", alert());
        waitAlertGone();
        press(F2);
        openRow(6);
        press(ENTER);
        assertEquals("部落是安全的!", alert());
        waitAlertGone();
        // No request was sent for either.
        assertTrue(get(game, "loader") == loader);
        assertEquals(10, state());
        assertFalse(flag(game, "boughtMapGuard"));
    }

    @Test
    public void paidShopRowsApplyOnceEach() throws Exception {
        toLowMap();
        int exp = getInt(game, "player.exp"), need = getInt(game, "player.expNeeded");
        int expBoostCount = getInt(game, "expBoostCount"), statBoostCount = getInt(game, "statBoostCount");
        int gold = getInt(game, "player.gold"), attack = getInt(game, "player.attack"), defense = getInt(game, "player.defense");

        buyPaid(0);
        buyPaid(1);
        buyPaid(2);
        buyPaid(3);
        buyPaid(5);
        Thread.sleep(200);
        // The exp row moves exp halfway to the next level: exp 40 with 100 needed becomes 70.
        assertEquals(exp + (need - exp) / 2, getInt(game, "player.exp"));
        assertEquals(expBoostCount + 1, getInt(game, "expBoostCount"));
        assertEquals(gold + 1000, getInt(game, "player.gold"));
        assertEquals(statBoostCount + 1, getInt(game, "statBoostCount"));
        assertEquals(attack + 5, getInt(game, "player.attack"));
        assertEquals(defense + 8, getInt(game, "player.defense"));
        assertTrue(flag(game, "boughtRoute"));
        assertFalse(flag(ns(), "success"));
        assertFalse(flag(ns(), "busy"));

        waitAlertGone();
        // 确定 again on the still-open row 5 page; each row applies only once.
        press(ENTER);
        assertEquals("你已经购买过!", alert());
        waitAlertGone();
        press(F2);
        press(F2);

        // 逃跑卜啪: with the hero far below the enemy's level an escape fails 70 % of the time,
        // yet every escape works at the first try.
        for (int i = 0; i < 3; i++) {
            encounter();
            set(game, "player.level", 1);
            set(game, "enemy.level", 99);
            while (getInt(game, "battleCommand") != 3) {
                press(RIGHT);
            }
            press(ENTER);
            press(ENTER);
            waitState(10, 5000);
        }
    }

    @Test
    public void smokeStopsEncountersUntilTheNextMap() throws Exception {
        toLowMap();
        buyPaid(6);
        assertTrue(flag(game, "boughtMapGuard"));
        waitAlertGone();
        press(ENTER);
        assertEquals("本张地图安全!", alert());
        waitAlertGone();
        press(F2);
        press(F2);
        set(game, "nextEncounterTime", Long.valueOf(0));
        walk(UP, 2);
        assertEquals(10, state());
        walk(DOWN, 2);
        // Leaving the map clears boughtMapGuard.
        leave(DOWN);
        assertEquals("主场景", get(game, "mapName"));
        assertFalse(flag(game, "boughtMapGuard"));
    }

    @Test
    public void teleportHomeAndReturnThroughAGuard() throws Exception {
        toLowMap();
        walk(UP, 3);
        walk(RIGHT, 1);
        int x = getInt(game, "player.x"), y = getInt(game, "player.y");
        buyPaid(4);
        waitState(10, 5000);
        assertEquals("主场景", get(game, "mapName"));
        // Home is tile (17,20), which is x 272, y 320.
        assertEquals(17 * 16, getInt(game, "player.x"));
        assertEquals(20 * 16, getInt(game, "player.y"));
        // The map left behind is kept in savedMapId and reset to 0 on return.
        assertEquals(2, getInt(game, "savedMapId"));
        assertFalse(flag(game, "shopConfirmOpen"));

        // Guard 11 stands at (20,2).
        walk(UP, 18);
        walk(RIGHT, 2);
        press(RIGHT);
        assertEquals(38, getInt(game, "popup.scriptId"));
        readDialog();
        waitUntil(() -> "低级别场景A".equals(get(game, "mapName")) && state() == 10, 5000);
        assertEquals(2, getInt(game, "mapId"));
        assertEquals(x, getInt(game, "player.x"));
        assertEquals(y, getInt(game, "player.y"));
        assertEquals(5, getInt(game, "player.facingState"));
        assertEquals(0, getInt(game, "savedMapId"));
    }

    @Test
    public void battleRevivePaidRestoresHpAndMp() throws Exception {
        toLowMap();
        encounter();
        // The paid revive must not use a bag item, so the size must stay the same.
        int bag = bagSize();
        while (getInt(game, "battleCommand") != 2) {
            press(RIGHT);
        }
        press(ENTER);
        assertTrue(flag(game, "useMenuOpen"));
        press(ENTER);
        assertTrue(flag(game, "rewardOpen"));
        press(ENTER);
        assertEquals(FAILED, alert());
        assertFalse(flag(ns(), "busy"));
        assertTrue(flag(game, "rewardOpen"));

        set(game, "player.hp", 1);
        set(game, "player.mp", 0);
        answerPaid();
        assertEquals(BOUGHT, alert());
        assertEquals(getInt(game, "player.maxHp"), getInt(game, "player.hp"));
        assertEquals(getInt(game, "player.maxMp"), getInt(game, "player.mp"));
        assertFalse(flag(game, "rewardOpen"));
        assertFalse(flag(game, "useMenuOpen"));
        assertEquals(bag, bagSize());
    }

    @Test
    public void defeatRevivePaidRevivesInPlace() throws Exception {
        toLowMap();
        walk(UP, 2);
        int x = getInt(game, "player.x");
        encounter();
        int y = getInt(game, "player.y");
        // The enemy's next hit kills: guard, and let it strike.
        set(game, "enemy.attack", 999);
        while (getInt(game, "battleCommand") != 1) {
            press(LEFT);
        }
        press(ENTER);
        press(ENTER);
        // State 15 is the defeat page, which offers the paid revive.
        waitState(15, 8000);
        press(ENTER);
        assertEquals(FAILED, alert());
        assertFalse(flag(ns(), "busy"));
        assertEquals(15, state());
        waitAlertGone();

        answerPaid();
        waitState(10, 5000);
        assertEquals("低级别场景A", get(game, "mapName"));
        assertEquals(x, getInt(game, "player.x"));
        assertEquals(y, getInt(game, "player.y"));
        assertEquals(getInt(game, "player.maxHp"), getInt(game, "player.hp"));
    }

    /** Leaves no shop page open for the next test, even after a failure. */
    @After
    public void closeShop() throws Exception {
        // At most three rounds, so a stuck page cannot hang the teardown.
        for (int i = 0; i < 3 && (flag(game, "shopOpen") || flag(game, "shopConfirmOpen")); i++) {
            waitAlertGone();
            press(F2);
        }
    }

    // ---- helpers ----

    private static int bagSize() throws Exception {
        return ((Number) call(get(game, "bagItems"), "size", new Object[0])).intValue();
    }

    private static Class ns() throws Exception {
        return gameClass("garraDex.NetworkSender");
    }

    /** Waits for the alert and returns its text. */
    private static String alert() throws Exception {
        waitUntil(() -> flag(game, "messageBox.visible"), 3000);
        return (String) get(game, "messageBox.message");
    }

    /** Opens the shop if needed, moves to the row and opens its confirm page on 确定. */
    private static void openRow(int row) throws Exception {
        if (!flag(game, "shopOpen")) {
            press(F2);
        }
        while (getInt(game, "shopCursor") != row) {
            press(DOWN);
        }
        press(ENTER);
        assertTrue(flag(game, "shopConfirmOpen"));
        assertEquals(0, getInt(game, "shopConfirmCursor"));
    }

    /** The billing answer "paid", given while no request runs; the game polls it in tick. */
    private static void answerPaid() throws Exception {
        // Setting success while a request runs would race with the worker's failure.
        waitUntil(() -> !flag(ns(), "busy"), 3000);
        // Sending a request sets loader (see the home test), so one is created here when none is
        // held.
        if (get(game, "loader") == null) {
            set(game, "loader", call(ns(), "create", new Object[0]));
        }
        set(ns(), "success", Boolean.TRUE);
        // success is cleared once the game's polling has applied it.
        waitUntil(() -> !flag(ns(), "success"), 3000);
    }

    private static void buyPaid(int row) throws Exception {
        waitAlertGone();
        openRow(row);
        answerPaid();
        assertEquals(BOUGHT, alert());
    }

    /** Holds a walking key until the hero has walked the given number of tiles. */
    private static void walk(int key, int tiles) throws Exception {
        final String axis = key == LEFT || key == RIGHT ? "player.x" : "player.y";
        final int sign = key == RIGHT || key == DOWN ? 1 : -1;
        final int target = getInt(game, axis) + sign * 16 * tiles;
        call(game, "keyPressed", new Object[] {Integer.valueOf(key)});
        try {
            // The key is released once the hero is within one tile of target, so the step already
            // under way ends on target. Example: y 608, UP 3 gives target 560; release comes once
            // y drops below 576.
            waitUntil(() -> sign > 0 ? getInt(game, axis) > target - 16 : getInt(game, axis) < target + 16, 10000);
        } finally {
            call(game, "keyReleased", new Object[] {Integer.valueOf(key)});
        }
        // Waits until the hero stands, so the next action starts from rest.
        waitUntil(() -> getInt(game, "player.facingState") >= 4, 2000);
        Thread.sleep(40);
    }

    /** New game, the elder's first talk, then out through map 1's top exit to 低级别场景A (21,38). */
    private static void toLowMap() throws Exception {
        newGame();
        // These walks lead to the elder; the RIGHT press faces him and starts the talk.
        walk(UP, 4);
        walk(RIGHT, 2);
        press(RIGHT);
        readDialog();
        // The talk can leave the menu open; F2 closes it.
        if (flag(game, "menuOpen")) {
            press(F2);
        }
        walk(UP, 2);
        walk(RIGHT, 3);
        walk(UP, 14);
        leave(UP);
        assertEquals("低级别场景A", get(game, "mapName"));
    }

    /** Holds the key until the map changes, then waits for the new map. */
    private static void leave(int key) throws Exception {
        call(game, "keyPressed", new Object[] {Integer.valueOf(key)});
        try {
            waitUntil(() -> state() != 10, 5000);
        } finally {
            call(game, "keyReleased", new Object[] {Integer.valueOf(key)});
        }
        waitState(10, 10000);
        waitUntil(() -> getInt(game, "player.facingState") >= 4, 2000);
    }

    /** A random battle on the next step up: the encounter time is made due. */
    private static void encounter() throws Exception {
        set(game, "nextEncounterTime", Long.valueOf(0));
        walk(UP, 1);
        waitState(12, 10000);
        // Gives the battle screen time to settle before keys are sent.
        Thread.sleep(300);
    }

    /** Draws one frame into a recording Graphics and returns the texts drawn. */
    private static List<String> drawnTexts() throws Exception {
        final List<String> texts = new ArrayList<String>();
        // A real 240x320 Graphics backs clip, translate, color and font, so the drawing code sees
        // normal values.
        final Graphics real = Image.createImage(240, 320).getGraphics();
        Graphics rec = new Graphics() {
            public void drawString(String s, int x, int y, int a) { texts.add(s); real.drawString(s, x, y, a); }
            public void drawSubstring(String s, int o, int l, int x, int y, int a) { texts.add(s.substring(o, o + l)); }
            // Only text is recorded; images, shapes and single characters are dropped.
            public void drawChar(char c, int x, int y, int a) { }
            public void drawChars(char[] c, int o, int l, int x, int y, int a) { }
            public void clipRect(int x, int y, int w, int h) { real.clipRect(x, y, w, h); }
            public void setClip(int x, int y, int w, int h) { real.setClip(x, y, w, h); }
            public int getClipX() { return real.getClipX(); }
            public int getClipY() { return real.getClipY(); }
            public int getClipWidth() { return real.getClipWidth(); }
            public int getClipHeight() { return real.getClipHeight(); }
            public void translate(int x, int y) { real.translate(x, y); }
            public int getTranslateX() { return real.getTranslateX(); }
            public int getTranslateY() { return real.getTranslateY(); }
            public void setColor(int c) { real.setColor(c); }
            public void setColor(int r, int g, int b) { real.setColor(r, g, b); }
            public int getColor() { return real.getColor(); }
            public Font getFont() { return real.getFont(); }
            public void setFont(Font f) { real.setFont(f); }
            public void drawImage(Image i, int x, int y, int a) { }
            public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) { }
            public void drawRGB(int[] d, int o, int s, int x, int y, int w, int h, boolean p) { }
            public void drawLine(int a, int b, int c, int d) { }
            public void drawRect(int a, int b, int c, int d) { }
            public void fillRect(int a, int b, int c, int d) { }
            public void drawRoundRect(int a, int b, int c, int d, int e, int f) { }
            public void fillRoundRect(int a, int b, int c, int d, int e, int f) { }
            public void drawArc(int a, int b, int c, int d, int e, int f) { }
            public void fillArc(int a, int b, int c, int d, int e, int f) { }
            public void fillTriangle(int a, int b, int c, int d, int e, int f) { }
            public int getDisplayColor(int c) { return c; }
        };
        // draw is called directly, so one frame is rendered on the test thread.
        call(game, "draw", new Object[] {rec});
        return texts;
    }
}
