/*
 * Drives the running game from the test thread through GameDriver's reflective helpers: fields and
 * methods are reached by dotted paths, keys are pressed, and waitUntil polls until a condition
 * holds or the timeout fails the test. Each test begins with newGame, either directly or through
 * toLowMap, so counts and flags start over. It then enters a fight through the encounter timer or
 * startBossBattle. Before any command keys, waitPlayerTurn holds the test until the battle is
 * idle. Rule tests swap the static AppUtil.random for a FixedRandom and put the old one back in
 * finally, since later tests share that field.
 */
package garraDex;

import static garraDex.GameDriver.ENTER;
import static garraDex.GameDriver.F2;
import static garraDex.GameDriver.LEFT;
import static garraDex.GameDriver.RIGHT;
import static garraDex.GameDriver.DOWN;
import static garraDex.GameDriver.UP;
import static garraDex.GameDriver.call;
import static garraDex.GameDriver.game;
import static garraDex.GameDriver.get;
import static garraDex.GameDriver.getInt;
import static garraDex.GameDriver.press;
import static garraDex.GameDriver.set;
import static garraDex.GameDriver.state;
import static garraDex.GameDriver.waitState;
import static garraDex.GameDriver.waitUntil;
import static garraDex.GameDriver.flag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/** Jobs 10 to 14 (random and boss battles, victory, defeat, the revive offer) and the battle rules. */
public class BattleTest {
    /** AppUtil.random stand-in for rule tests: every randomInt(0, 10) roll is {@code roll}. */
    static final class FixedRandom extends Random {
        /**
         * Volatile because the test thread changes the roll between battles while the game thread
         * reads it through nextInt.
         */
        volatile int roll;

        FixedRandom(int roll) {
            this.roll = roll;
        }

        /**
         * Only the no-argument nextInt is overridden, so draws made through any other Random
         * method keep the superclass's behaviour.
         */
        @Override
        public int nextInt() {
            return roll;
        }
    }

    /** A new game, then 低级别场景A (map 2) through the game's warp (state 9, loadMap). */
    private static void toLowMap() throws Exception {
        GameDriver.newGame();
        // Tile 21,36 on map 102. The wait below also checks the map name, because state 10 alone
        // could still be the map that was left.
        call(get(game, "player"), "warpTo", new Object[] {Integer.valueOf(21), Integer.valueOf(36), Byte.valueOf((byte) 102)});
        waitUntil(() -> state() == 10 && "低级别场景A".equals(get(game, "mapName")), 10000);
    }

    /** Walks up (held key) until the encounter timer starts a battle; the threshold is shortened first. */
    private static void walkIntoBattle() throws Exception {
        set(game, "nextEncounterTime", Long.valueOf(300L));
        // UP is pressed without a release, so the hero keeps walking until the encounter timer
        // fires.
        call(game, "keyPressed", new Object[] {Integer.valueOf(UP)});
        try {
            waitUntil(() -> state() != 10, 10000);
        } finally {
            // The release sits in finally so that, even on a timeout, a held UP does not carry
            // into the next test.
            call(game, "keyReleased", new Object[] {Integer.valueOf(UP)});
        }
        // Leaving state 10 may go through other states first, so the wait then targets state 12
        // and after that the player's turn.
        waitState(12, 10000);
        waitPlayerTurn();
        set(game, "messageBox.message", ""); // no message left from an earlier test
    }

    private static int heroAction() throws Exception {
        return ((Number) call(get(game, "battle"), "getAction", new Object[0])).intValue();
    }

    /** The player's turn: no message, no enemy turn pending, hero in a looping pose, enemy idle. */
    private static void waitPlayerTurn() throws Exception {
        waitUntil(() -> {
            // An open message, a pending enemy turn (battle.active) or an enemy state other than 0
            // each mean input would land mid-animation.
            if (state() != 12 || flag(game, "messageBox.visible") || flag(game, "battle.active") || getInt(game, "enemy.currentState") != 0) {
                return false;
            }
            int a = heroAction();
            // Poses the tests drive the hero into elsewhere are rejected, such as 5 after 全力一击 and
            // 4 after a fatal burn.
            return a == 0 || a == 8 || a == 9 || a == 10;
        }, 10000);
    }

    /** Moves the command cursor (攻击 防御 物品 逃跑) with right presses. */
    private static void command(int index) throws Exception {
        // At most four presses, since the four commands wrap. For example, going from 3 to 1 takes
        // two presses, 3→0→1. If the target is never reached, the assert reports the cursor.
        for (int i = 0; i < 4 && getInt(game, "battleCommand") != index; i++) {
            press(RIGHT);
        }
        assertEquals(index, getInt(game, "battleCommand"));
    }

    private static String message() throws Exception {
        return (String) get(game, "messageBox.message");
    }

    private static void waitMessageGone() throws Exception {
        // The purchase thread's busy flag must also drop, so the next key press does not meet a
        // send that is still running.
        waitUntil(() -> !flag(game, "messageBox.visible") && !NetworkSenderBusy(), 10000);
    }

    private static boolean NetworkSenderBusy() throws Exception {
        // Reads the static field of the class as loaded by the game, which is a different class
        // with its own statics from any garraDex.NetworkSender the test would load itself.
        return ((Boolean) get(GameDriver.gameClass("garraDex.NetworkSender"), "busy")).booleanValue();
    }

    /** A BagItem of the game's class loader (constructed through a method handle). */
    private static Object bagItem(int id, int count) throws Exception {
        Class c = GameDriver.gameClass("garraDex.BagItem");
        // The constructor is taken from the game loader's BagItem for the same reason.
        // invokeWithArguments can throw any Throwable, so it is rethrown as an AssertionError that
        // keeps the cause.
        java.lang.reflect.Constructor k = c.getDeclaredConstructor(byte.class, int.class);
        try {
            return MethodHandles.lookup().unreflectConstructor(k).invokeWithArguments(Byte.valueOf((byte) id), Integer.valueOf(count));
        } catch (Throwable t) {
            throw new AssertionError(t);
        }
    }

    private static Vector bag() throws Exception {
        // This is the game's live Vector, so addElement changes the bag the battle menu reads.
        return (Vector) get(game, "bagItems");
    }

    private static int itemId(int index) throws Exception {
        return ((Number) call(bag().elementAt(index), "getId", new Object[0])).intValue();
    }

    private static Random installRandom(Random r) throws Exception {
        Class util = GameDriver.gameClass("app.common.AppUtil");
        // The old Random is returned so the caller can restore it in finally.
        Random old = (Random) get(util, "random");
        set(util, "random", r);
        return old;
    }

    private static void restoreRandom(Random old) throws Exception {
        set(GameDriver.gameClass("app.common.AppUtil"), "random", old);
    }

    // ---- jobs ----

    @Test
    public void walkingOnALowMapStartsARandomBattleAndAnAttackTurnPlaysThrough() throws Exception {
        toLowMap();
        walkIntoBattle();
        int type = getInt(game, "enemy.layer");
        // enemy.layer holds the enemy's type code.
        assertTrue("map 2 spawns bees or spiders, got " + type, type == 30 || type == 31);
        command(0); // the cursor is kept from the last battle
        int enemyHp = getInt(game, "enemy.hp");
        int heroHp = getInt(game, "player.hp");
        // The expected damage each way, floored at 0. For example, hero defense 12 against enemy
        // defense 5 means the enemy loses 7.
        int dealt = Math.max(0, getInt(game, "player.defense") - getInt(game, "enemy.defense"));
        int taken = Math.max(0, getInt(game, "enemy.attack") - getInt(game, "player.attack"));

        // The first ENTER opens the attack menu on 攻击, and the second picks its first entry.
        press(ENTER);
        assertTrue(flag(game, "attackMenuOpen"));
        press(ENTER);
        assertFalse(flag(game, "attackMenuOpen"));
        // attack → enemy reaction → damage → enemy attack → hero hurt → the player's turn again
        waitUntil(() -> getInt(game, "player.hp") != heroHp || taken == 0 && getInt(game, "enemy.hp") != enemyHp, 10000);
        waitPlayerTurn();
        // Checked only after the player's turn returns, when both hits have been applied.
        assertEquals(enemyHp - dealt, getInt(game, "enemy.hp"));
        assertEquals(heroHp - taken, getInt(game, "player.hp"));
        assertEquals(12, state());
    }

    @Test
    public void commandsCycleSkillsNeedLevelAndMpAndAnHpItemHeals() throws Exception {
        toLowMap();
        walkIntoBattle();
        set(game, "enemy.hp", Integer.valueOf(999));
        // left/right wrap through 攻击 防御 物品 逃跑
        command(0);
        press(LEFT);
        // LEFT from 攻击 wraps to 逃跑 (3).
        assertEquals(3, getInt(game, "battleCommand"));
        press(RIGHT);
        assertEquals(0, getInt(game, "battleCommand"));

        // below level 10 only 普通攻击
        press(ENTER);
        // With only one skill, DOWN leaves subCursor at 0, and F2 closes the menu without acting.
        press(DOWN);
        assertEquals(0, getInt(game, "subCursor"));
        press(F2);
        assertFalse(flag(game, "attackMenuOpen"));

        // level 10: 全力一击 needs 13 MP
        call(get(game, "player"), "setLevel", new Object[] {Integer.valueOf(10)});
        set(game, "player.mp", Integer.valueOf(12));
        press(ENTER);
        press(DOWN);
        assertEquals(1, getInt(game, "subCursor"));
        // With 12 MP the skill is refused, and the menu stays open for another choice.
        press(ENTER);
        assertEquals("精力不够", message());
        assertTrue(flag(game, "attackMenuOpen"));
        waitMessageGone();
        set(game, "player.mp", Integer.valueOf(13));
        press(ENTER);
        assertFalse(flag(game, "attackMenuOpen"));
        // Now 13 MP is accepted, the hero plays action 5, and MP falls to 0, so the cost is
        // exactly 13.
        assertEquals(5, heroAction());
        assertEquals(0, getInt(game, "player.mp"));
        waitPlayerTurn();

        // items: row 0 is 回复卜啪, row 1 the 小红果 (+50 HP)
        bag().addElement(bagItem(0, 2));
        set(game, "player.hp", Integer.valueOf(1));
        set(game, "battle.burning", Boolean.FALSE); // a spider's burn would take the turn first
        command(2);
        press(ENTER);
        assertTrue(flag(game, "useMenuOpen"));
        assertEquals(-1, itemId(0));
        // Two DOWN presses bring subCursor to row 1, the 小红果 below the revive row.
        press(DOWN);
        press(DOWN);
        assertEquals(1, getInt(game, "subCursor"));
        press(ENTER);
        assertEquals("服用成功", message());
        assertFalse(flag(game, "useMenuOpen"));
        // 1 + 50 = 51. The stack drops from 2 to 1, and the revive row is gone once the menu
        // closes, leaving one entry with id 0.
        assertEquals(51, getInt(game, "player.hp"));
        assertEquals(1, bag().size());
        assertEquals(0, itemId(0));
        assertEquals(1, ((Number) call(bag().elementAt(0), "getCount", new Object[0])).intValue());
        waitPlayerTurn();
        assertEquals(12, state());
    }

    @Test
    public void victoryGrantsGoldAndExperienceOneLevelThenTheMapReturns() throws Exception {
        toLowMap();
        walkIntoBattle();
        set(game, "enemy.hp", Integer.valueOf(1));
        set(game, "player.exp", Integer.valueOf(100000));
        int gold = getInt(game, "player.gold") + getInt(game, "enemy.gold");
        press(ENTER);
        press(ENTER);
        waitUntil(() -> flag(game, "battleWon"), 10000);
        long shown = System.currentTimeMillis();
        assertEquals(gold, getInt(game, "player.gold"));
        assertEquals("one level per fight", 2, getInt(game, "player.level"));
        assertEquals(0, getInt(game, "player.exp"));
        // commands are refused while the reward shows
        press(ENTER);
        assertFalse(flag(game, "attackMenuOpen"));
        waitState(10, 10000);
        // The reward stays up for at least 2000 ms before the map returns.
        assertTrue(System.currentTimeMillis() - shown >= 2000);
        assertNull(get(game, "battle"));
        long next = ((Number) get(game, "nextEncounterTime")).longValue();
        // The next encounter threshold is redrawn within 5000 to 8000 ms, and the walking time
        // player.time starts again from 0.
        assertTrue(next >= 5000 && next <= 8000);
        assertEquals(0L, ((Number) get(game, "player.time")).longValue());
    }

    @Test
    public void theBearCannotBeRunFromAndBeatingItSetsTheStoryFlags() throws Exception {
        toLowMap();
        // Type 52 is started directly, without walking.
        call(game, "startBossBattle", new Object[] {Byte.valueOf((byte) 52)});
        waitState(12, 10000);
        waitPlayerTurn();
        assertEquals(52, getInt(game, "enemy.layer"));
        set(game, "messageBox.message", "");
        command(3);
        // The first ENTER opens 逃跑 and the second confirms it. The bear refuses with 不能逃跑 and the
        // battle stays in state 12.
        press(ENTER);
        press(ENTER);
        assertEquals("不能逃跑", message());
        assertEquals(12, state());
        waitMessageGone();
        // F2 backs out of the menu left open after the refusal, before moving to 攻击.
        press(F2);
        command(0);
        set(game, "enemy.hp", Integer.valueOf(1));
        set(game, "player.defense", Integer.valueOf(100)); // the hero's hit must pass the bear's 50
        press(ENTER);
        press(ENTER);
        waitState(10, 10000);
        // Beating the bear sets bearDefeated and tokenFound, and returns to the map with the menu
        // open on tab 3.
        assertTrue(flag(game, "bearDefeated"));
        assertTrue("token found", flag(game, "player.tokenFound"));
        assertTrue(flag(game, "menuOpen"));
        assertEquals(3, getInt(game, "menuTab"));
    }

    @Test
    public void defeatOffersARevivePurchaseThatAnswersUnpaidAndBackGivesUp() throws Exception {
        toLowMap();
        walkIntoBattle();
        set(game, "enemy.hp", Integer.valueOf(999));
        set(game, "enemy.attack", Integer.valueOf(100));
        set(game, "player.hp", Integer.valueOf(1));
        press(ENTER);
        press(ENTER);
        // Attack 100 against 1 HP kills the hero, and state 15 is the revive offer, with the
        // battle object already released.
        waitState(15, 10000);
        assertNull(get(game, "battle"));
        press(ENTER);
        // ENTER tries the purchase, and this test expects 购买失败 to come back.
        waitUntil(() -> "购买失败".equals(message()), 10000);
        waitMessageGone();
        assertEquals(15, state());
        press(F2);
        // F2 gives up the offer. The wait is long because the game passes through its defeat
        // screens before reaching state 4.
        waitState(4, 20000);
    }

    @Test
    public void theReviveItemInBattleOpensTheOfferThatAnswersUnpaid() throws Exception {
        toLowMap();
        walkIntoBattle();
        int hp = getInt(game, "player.hp");
        command(2);
        press(ENTER);
        // With the bag otherwise empty, opening 物品 shows the revive entry alone at row 0.
        assertEquals(1, bag().size());
        assertEquals(-1, itemId(0));
        press(ENTER);
        assertTrue(flag(game, "rewardOpen"));
        press(ENTER);
        waitUntil(() -> "购买失败".equals(message()), 10000);
        waitMessageGone();
        // The failed purchase leaves HP as it was.
        assertEquals(hp, getInt(game, "player.hp"));
        press(F2);
        assertFalse(flag(game, "rewardOpen"));
        assertTrue(flag(game, "useMenuOpen"));
        press(F2);
        assertFalse(flag(game, "useMenuOpen"));
        // Closing the item menu removes the revive entry again, so the bag is empty.
        assertEquals(0, bag().size());
        assertEquals(12, state());
    }

    // ---- rules ----

    @Test
    public void guardBurnStunSilenceAndCures() throws Exception {
        toLowMap();
        // Every status roll is 9, which never falls below the 3 in 10 needed for a status to land.
        Random old = installRandom(new FixedRandom(9)); // no status roll hits (30 %)
        try {
            walkIntoBattle();
            set(game, "enemy.hp", Integer.valueOf(999));
            set(game, "enemy.attack", Integer.valueOf(50));
            set(game, "player.attack", Integer.valueOf(30));
            set(game, "player.maxHp", Integer.valueOf(100));
            set(game, "player.hp", Integer.valueOf(100));

            // defend guards one hit: 50 - (30 + 30 / 3), then unguarded 50 - 30
            command(1);
            press(ENTER);
            press(ENTER);
            assertTrue(flag(game, "battle.guarding"));
            waitUntil(() -> getInt(game, "player.hp") != 100, 10000);
            waitPlayerTurn();
            // Guarded hit: 50 − (30 + 30/3) = 10, so HP goes from 100 to 90. The guard then
            // lapses.
            assertEquals(90, getInt(game, "player.hp"));
            assertFalse(flag(game, "battle.guarding"));
            command(0);
            press(ENTER);
            press(ENTER);
            waitUntil(() -> getInt(game, "player.hp") != 90, 10000);
            waitPlayerTurn();
            // Unguarded hit: 50 − 30 = 20, so HP goes from 90 to 70.
            assertEquals(70, getInt(game, "player.hp"));

            // stunned: the attack menu does not open
            set(game, "battle.frozen", Boolean.TRUE);
            press(ENTER);
            assertFalse(flag(game, "attackMenuOpen"));
            set(game, "battle.frozen", Boolean.FALSE);
            // silenced at level 10: only 普通攻击
            set(game, "player.level", Integer.valueOf(10));
            set(game, "battle.charmed", Boolean.TRUE);
            press(ENTER);
            // Silenced at level 10, DOWN still leaves subCursor at 0, and F2 closes the menu.
            press(DOWN);
            assertEquals(0, getInt(game, "subCursor"));
            press(F2);
            set(game, "battle.charmed", Boolean.FALSE);

            // cures: 6 burn, 7 stun, 8 silence, 9 the first of burn, stun, silence
            Vector b = bag();
            // Opening the menu puts the revive entry at row 0, giving rows −1, 6, 7, 8, 9. Each
            // cure's stack is spent and its row disappears, so 7, 8 and 9 are each found at row 2
            // in turn (for example, the rows become −1, 6, 8, 9 after 7), and 6 is left at row 1.
            for (int id = 6; id <= 9; id++) {
                b.addElement(bagItem(id, 1));
            }
            command(2);
            checkCure(7, 2, true, false, true);
            checkCure(8, 2, true, true, false);
            checkCure(9, 2, false, true, true);
            checkCure(6, 1, false, true, true);
            assertEquals(0, bag().size());

            // a burn that kills drops the command: no attack, the defeat follows
            set(game, "battle.burning", Boolean.TRUE);
            set(game, "battle.burnTurns", Byte.valueOf((byte) 3));
            set(game, "player.hp", Integer.valueOf(20));
            command(0);
            press(ENTER);
            press(ENTER);
            assertEquals("the death, not the attack", 4, heroAction());
            waitState(15, 10000);
            assertEquals(0, getInt(game, "player.hp"));
            press(F2);
            waitState(4, 20000);
        } finally {
            restoreRandom(old);
        }
    }

    /**
     * Sets all three statuses, uses the cure at bag row {@code row} (row 0 is 回复卜啪) and checks which
     * status it cleared before the enemy's turn; the burn costs a fifth of max HP first.
     */
    private static void checkCure(int id, int row, boolean burning, boolean frozen, boolean charmed) throws Exception {
        set(game, "player.hp", Integer.valueOf(100));
        // Three turns on each status means none runs out during the single turn this check plays.
        for (String s : new String[] {"burn", "freeze", "charm"}) {
            set(game, "battle." + s + "Turns", Byte.valueOf((byte) 3));
        }
        set(game, "battle.burning", Boolean.TRUE);
        set(game, "battle.frozen", Boolean.TRUE);
        set(game, "battle.charmed", Boolean.TRUE);
        press(ENTER);
        // The row is checked before moving, so a wrong row fails here rather than using the wrong
        // cure.
        assertEquals(id, itemId(row));
        press(DOWN, row);
        press(ENTER);
        assertEquals("item " + id + " burning", burning, flag(game, "battle.burning"));
        assertEquals("item " + id + " frozen", frozen, flag(game, "battle.frozen"));
        assertEquals("item " + id + " charmed", charmed, flag(game, "battle.charmed"));
        // 100 − 100/5 = 80, and it is the same for every cure, including those that clear the
        // burn.
        assertEquals("the burn takes a fifth of max HP", 80, getInt(game, "player.hp"));
        set(game, "battle.burning", Boolean.FALSE);
        set(game, "battle.frozen", Boolean.FALSE);
        set(game, "battle.charmed", Boolean.FALSE);
        waitPlayerTurn();
    }

    @Test
    public void runFailsAtTwentyFiftySeventyPercentByLevelRelation() throws Exception {
        toLowMap();
        FixedRandom random = new FixedRandom(0);
        Random old = installRandom(random);
        try {
            // hero level above, equal to, below the enemy's: rolls below 2, 5, 7 fail
            int[] relation = {1, 0, -1};
            int[] threshold = {2, 5, 7};
            for (int i = 0; i < 3; i++) {
                walkIntoBattle();
                set(game, "player.hp", Integer.valueOf(999));
                set(game, "player.level", Integer.valueOf(getInt(game, "enemy.level") + relation[i]));
                // One below the threshold fails and the threshold itself escapes. For example, at
                // equal levels a roll of 4 gives 逃跑失败, while 5 returns to the map.
                random.roll = threshold[i] - 1;
                command(3);
                press(ENTER);
                press(ENTER);
                assertEquals("逃跑失败", message());
                assertEquals(12, state());
                waitPlayerTurn();
                random.roll = threshold[i];
                press(ENTER);
                press(ENTER);
                waitState(10, 10000);
            }
        } finally {
            restoreRandom(old);
        }
    }

    @Test
    public void experienceGivesAtMostOneLevelPerFightUpToFifty() throws Exception {
        GameDriver.newGame();
        Object hero = get(game, "player");
        int maxMp = getInt(hero, "maxMp");
        set(game, "messageBox.message", "");
        // 49 level-ups from 2 to 50. Each call succeeds, empties exp, raises max MP, and refills
        // both HP and MP.
        for (int level = 2; level <= 50; level++) {
            assertTrue(((Boolean) call(hero, "addExperience", new Object[] {Integer.valueOf(1000000)})).booleanValue());
            assertEquals(level, getInt(hero, "level"));
            assertEquals(0, getInt(hero, "exp"));
            assertTrue("max MP grows at level " + level, getInt(hero, "maxMp") > maxMp);
            maxMp = getInt(hero, "maxMp");
            assertEquals(maxMp, getInt(hero, "mp"));
            assertEquals(getInt(hero, "maxHp"), getInt(hero, "hp"));
            if (level == 10) {
                assertEquals("学会全力一击", message());
            }
        }
        // At level 50, addExperience returns false and the level stays put.
        assertFalse(((Boolean) call(hero, "addExperience", new Object[] {Integer.valueOf(1000000)})).booleanValue());
        assertEquals(50, getInt(hero, "level"));
    }
}
