/*
 * Checks both shops by key presses. A helper places the hero next to a seller, sets the static
 * DialogPanel flags that skip earlier talks, and talks so the shop opens. The tests then read
 * gold, the bag and the equipment list after each purchase. Amounts are typed with key codes 48 to
 * 57, which are MIDP's KEY_NUM0 to KEY_NUM9.
 */
package garraDex;

import static garraDex.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Jobs 7 and 8: nini's item shop (script 14) and the mother's equipment shop (script 4). */
public class ShopTest {
    private static Object player() throws Exception {
        return get(game, "player");
    }

    /** Places the hero two tiles from a person, walks up to it and talks; returns the script. */
    private static int talk(int col, int row, int key) throws Exception {
        set(player(), "x", Integer.valueOf(col * 16));
        set(player(), "y", Integer.valueOf(row * 16));
        Thread.sleep(60);
        // The first step covers the gap tile and the second bumps into the person, which opens the
        // dialog whose script id is returned.
        step(key);
        step(key);
        return getInt(game, "popup.scriptId");
    }

    private static void setGold(int gold) throws Exception {
        set(player(), "gold", Integer.valueOf(gold));
    }

    private static int gold() throws Exception {
        return getInt(player(), "gold");
    }

    private static int count(Object bagItem) throws Exception {
        return ((Number) call(bagItem, "getCount", new Object[0])).intValue();
    }

    private static Vector vector(String name) throws Exception {
        return (Vector) get(game, name);
    }

    /** Nini after the elder's first talk and her own: the item shop list is open. */
    private static void openItemShop() throws Exception {
        newGame();
        set(gameClass("garraDex.DialogPanel"), "hasGreeted", Boolean.TRUE);
        set(gameClass("garraDex.DialogPanel"), "hasReturned", Boolean.TRUE);
        // With both flags set, talking to nini gives script 14, and reading it leaves the item
        // shop open with ten entries.
        assertEquals(14, talk(22, 22, RIGHT));
        readDialog();
        assertTrue(flag(game, "inventoryOpen"));
        assertEquals(10, vector("listItems").size());
    }

    @Test
    public void itemShopSellsTheTypedAmount() throws Exception {
        openItemShop();
        setGold(1000);
        press(UP);
        assertEquals("the list stops at the top", 0, getInt(game, "menuIndex"));
        // Row 1 is 红果; Enter opens the amount prompt with a count of 1.
        press(DOWN);
        press(ENTER);
        assertTrue(flag(game, "buyAmountOpen"));
        assertEquals(1, getInt(game, "buyCount"));
        // Each digit is appended to the count, so 1 becomes 12.
        press(50); // digit 2
        assertEquals(12, getInt(game, "buyCount"));
        press(ENTER);
        assertEquals("购买成功", message());
        assertFalse(flag(game, "buyAmountOpen"));
        // Twelve at 80 each cost 960, leaving 40 of the 1000.
        assertEquals("12 红果 at 80", 1000 - 12 * 80, gold());
        Object held = vector("bagItems").elementAt(0);
        assertEquals("红果", call(held, "getName", new Object[0]));
        assertEquals(12, count(held));
        press(F2);
        assertFalse(flag(game, "inventoryOpen"));
    }

    @Test
    public void itemShopRefusesZeroMissingGoldAndStacksOver99() throws Exception {
        openItemShop();
        setGold(100);
        // Back deletes a digit; at 0 Enter refuses, and back again closes the prompt.
        press(ENTER);
        // Enter opens the prompt at 1, and F2 deletes that digit, leaving 0.
        press(F2);
        assertEquals(0, getInt(game, "buyCount"));
        press(ENTER);
        assertEquals("输入数为0", message());
        press(F2);
        assertFalse(flag(game, "buyAmountOpen"));

        // 6 小红果 at 20 cost 120.
        press(ENTER);
        press(F2);
        // Key 54 types 6 into the emptied count, so 6 at 20 costs 120. That is more than the 100
        // held, so nothing is charged or added.
        press(54);
        press(ENTER);
        assertEquals("金币不足", message());
        assertEquals(100, gold());
        assertEquals(0, vector("bagItems").size());

        // 5 fit, then 4 merge into the same stack; the amount is capped at 99 and 9 + 99 is refused.
        setGold(10000);
        press(ENTER);
        press(F2);
        // Five and then four of 小红果 cost 100 and 80, so 9820 of the 10000 remain and both buys
        // merge into one stack of 9.
        press(53);
        press(ENTER);
        assertEquals("购买成功", message());
        press(ENTER);
        press(F2);
        press(52);
        press(ENTER);
        assertEquals("购买成功", message());
        assertEquals(1, vector("bagItems").size());
        assertEquals(9, count(vector("bagItems").elementAt(0)));
        assertEquals(10000 - 9 * 20, gold());
        press(ENTER);
        // Three presses of key 57 after the starting 1 would give 1999, but the count is held at
        // 99.
        press(57, 3);
        assertEquals(99, getInt(game, "buyCount"));
        // The stack of 9 plus 99 would be 108, over the limit, so the buy is refused and gold and
        // count stay as they were.
        press(ENTER);
        assertEquals("超过最大携带数", message());
        assertEquals(9, count(vector("bagItems").elementAt(0)));
        assertEquals(10000 - 9 * 20, gold());
    }

    @Test
    public void equipmentShopSellsOnePieceAndReplacesTheSlot() throws Exception {
        newGame();
        Class dialogs = gameClass("garraDex.DialogPanel");
        set(dialogs, "hasGreeted", Boolean.TRUE);
        set(dialogs, "hasFarewell", Boolean.TRUE);
        // With hasGreeted and hasFarewell set, the mother gives script 4, which opens the
        // equipment shop.
        assertEquals(4, talk(17, 22, LEFT));
        readDialog();
        assertTrue(flag(game, "equipOpen"));
        assertEquals("stage 0: four pieces and 16-18", 7, vector("listItems").size());
        setGold(1000);

        // Row 0 is 石斧 at 50. Buying it a second time is refused with no charge.
        press(ENTER);
        assertEquals("购买成功", message());
        assertEquals("石斧 costs 50", 950, gold());
        press(ENTER);
        assertEquals("已有相同装备", message());
        assertEquals(950, gold());

        press(DOWN);
        // Row 1, 狼牙棒 at 127, leaves 823 gold and takes the weapon slot in place of 石斧.
        press(ENTER);
        assertEquals("购买成功", message());
        assertEquals(950 - 127, gold());
        Vector held = vector("equipItems");
        assertEquals("the new weapon replaces 石斧", 1, held.size());
        assertEquals("狼牙棒", call(held.elementAt(0), "getName", new Object[0]));

        // Two more Down presses reach row 3, an armour piece, which is added beside the weapon.
        press(DOWN, 2);
        press(ENTER);
        assertEquals("购买成功", message());
        assertEquals("armour goes beside the weapon", 2, vector("equipItems").size());

        setGold(100);
        // Up moves to row 2, 长矛 at 302, which 100 gold cannot pay; gold and equipment stay
        // unchanged.
        press(UP);
        press(ENTER);
        assertEquals("长矛 costs 302", "金币不足", message());
        assertEquals(100, gold());
        assertEquals(2, vector("equipItems").size());
        press(F2);
        assertFalse(flag(game, "equipOpen"));
    }
}
