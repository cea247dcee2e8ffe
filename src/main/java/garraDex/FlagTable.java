/*
 * Holds one shared array of Switch objects for the current level and fills it with that level's
 * pattern of disabled entries. Each initLevel method discards the previous array, allocates a new
 * one of a level-specific length and puts a fresh Switch in every slot. It then sets enabled to
 * false on a fixed set of indices. Slots it does not touch keep the value a new Switch starts
 * with. One init must run before any code indexes flags, and after clearFlags any read of flags
 * throws a NullPointerException until the next init.
 */
package garraDex;

public final class FlagTable {
    /**
     * Its length depends on which init ran last: 279, 83, 72 or 246.
     */
    public static Switch[] flags;

    public static final void initLevelOne() {
        // Indices run from 0 to 278, and the last loop below ends exactly at 278.
        flags = new Switch[279];
        for (int i = 0; i < flags.length; i++) {
            // Every slot gets its own Switch, so the writes below never meet a null element.
            flags[i] = new Switch();
        }

        flags[0].enabled = false;
        flags[4].enabled = false;
        flags[5].enabled = false;
        flags[9].enabled = false;
        for (int i = 11; i <= 19; i++) {
            flags[i].enabled = false;
        }
        flags[22].enabled = false;
        flags[23].enabled = false;
        flags[25].enabled = false;
        flags[26].enabled = false;
        flags[31].enabled = false;
        flags[32].enabled = false;
        flags[33].enabled = false;
        flags[34].enabled = false;
        flags[36].enabled = false;
        flags[37].enabled = false;
        flags[38].enabled = false;
        flags[49].enabled = false;
        flags[50].enabled = false;
        flags[51].enabled = false;
        flags[59].enabled = false;
        flags[63].enabled = false;
        flags[64].enabled = false;
        flags[65].enabled = false;
        flags[73].enabled = false;
        flags[87].enabled = false;
        flags[88].enabled = false;
        flags[99].enabled = false;
        flags[102].enabled = false;
        flags[103].enabled = false;
        flags[113].enabled = false;
        flags[114].enabled = false;
        // Together with the next loop, this disables every index from 117 through 244 except 198.
        for (int i = 117; i <= 187; i++) {
            flags[i].enabled = false;
        }
        for (int i = 188; i <= 244; i++) {
            if (i != 198) {
                flags[i].enabled = false;
            }
        }
        for (int i = 245; i <= 274; i++) {
            // The non-short-circuit | gives the same result as || here because the operands are
            // plain comparisons. Indices 259, 264, 269 and 274 are skipped and keep their initial
            // state.
            if (i == 269 | i == 274 | i == 259 | i == 264) {
                continue;
            }
            flags[i].enabled = false;
        }
        for (int i = 275; i <= 278; i++) {
            flags[i].enabled = false;
        }
    }

    public static final void initLevelTwo() {
        // Indices run from 0 to 82, and the highest one written is 78.
        flags = new Switch[83];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = new Switch();
        }

        for (int i = 6; i <= 14; i++) {
            flags[i].enabled = false;
        }
        for (int i = 18; i <= 30; i++) {
            flags[i].enabled = false;
        }

        for (int i = 33; i <= 43; i++) {
            flags[i].enabled = false;
        }
        for (int i = 46; i <= 49; i++) {
            flags[i].enabled = false;
        }
        for (int i = 51; i <= 56; i++) {
            flags[i].enabled = false;
        }
        for (int i = 59; i <= 64; i++) {
            flags[i].enabled = false;
        }
        flags[71].enabled = false;
        flags[78].enabled = false;
    }

    public static final void initLevelThree() {
        // Indices run from 0 to 71, and the final loop reaches 71.
        flags = new Switch[72];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = new Switch();
        }
        for (int i = 0; i <= 15; i++) {
            flags[i].enabled = false;
        }

        for (int i = 18; i <= 27; i++) {
            flags[i].enabled = false;
        }
        flags[35].enabled = false;
        flags[41].enabled = false;
        flags[47].enabled = false;
        flags[53].enabled = false;
        for (int i = 60; i <= 71; i++) {
            flags[i].enabled = false;
        }
    }

    public static final void initLevelFour() {
        // Indices run from 0 to 245, and the highest one written is 242.
        flags = new Switch[246];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = new Switch();
        }

        for (int i = 0; i <= 8; i++) {
            flags[i].enabled = false;
        }
        flags[15].enabled = false;
        flags[16].enabled = false;

        for (int i = 18; i <= 25; i++) {
            // This loop disables only 18 and 21 through 25.
            if (i == 19 | i == 20) {
                continue;
            }
            flags[i].enabled = false;
        }

        flags[27].enabled = false;
        flags[28].enabled = false;

        for (int i = 33; i <= 35; i++) {
            flags[i].enabled = false;
        }
        for (int i = 41; i <= 43; i++) {
            flags[i].enabled = false;
        }

        for (int i = 48; i <= 49; i++) {
            flags[i].enabled = false;
        }
        flags[59].enabled = false;
        flags[61].enabled = false;
        for (int i = 63; i <= 70; i++) {
            flags[i].enabled = false;
        }

        flags[76].enabled = false;

        flags[95].enabled = false;

        for (int i = 111; i <= 130; i++) {
            flags[i].enabled = false;
        }
        for (int i = 140; i <= 142; i++) {
            flags[i].enabled = false;
        }
        for (int i = 144; i <= 149; i++) {
            flags[i].enabled = false;
        }
        flags[151].enabled = false;
        flags[152].enabled = false;
        flags[154].enabled = false;
        flags[158].enabled = false;

        for (int i = 163; i <= 169; i++) {
            flags[i].enabled = false;
        }
        for (int i = 171; i <= 184; i++) {
            flags[i].enabled = false;
        }
        for (int i = 189; i <= 192; i++) {
            flags[i].enabled = false;
        }
        flags[196].enabled = false;
        for (int i = 198; i <= 206; i++) {
            flags[i].enabled = false;
        }

        for (int i = 209; i <= 219; i++) {
            // This loop disables 209 through 213, 218 and 219.
            if (i == 214 | i == 215 | i == 216 | i == 217) {
                continue;
            }
            flags[i].enabled = false;
        }

        for (int i = 225; i <= 238; i++) {
            // This loop disables 225 through 238 except 235.
            if (i == 235) {
                continue;
            }
            flags[i].enabled = false;
        }

        flags[241].enabled = false;
        flags[242].enabled = false;
    }

    public static final void clearFlags() {
        // Nothing is reset in place; the Switch objects become unreachable together with the
        // array.
        flags = null;
    }
}
