/*
 * Stand-in for the MotionWelder animation runtime (obfuscated package com.studio.motionwelder),
 * written from its callers in this game only.
 */
package com.studio.motionwelder;

import javax.microedition.lcdui.Image;

/**
 * The data of one loaded .anu file: its sheets and, per animation and frame, the ticks the frame
 * is shown, the move applied when they run out and the parts drawn.
 */
public class c {
    /** The sheets; an entry is null when its image could not be loaded. */
    Image[] sheets;

    /** ticks[animation][frame]. */
    int[][] ticks;

    /** Move of each frame, [animation][frame]. */
    int[][] dx;
    int[][] dy;

    /**
     * parts[animation][frame] holds seven numbers per part: sheet, sx, sy, w, h, ox, oy.
     */
    int[][][] parts;

    c() {
    }

    /** Number of frames of an animation, 0 when the index is out of range. */
    int frameCount(int animation) {
        if (ticks == null || animation < 0 || animation >= ticks.length) {
            return 0;
        }
        return ticks[animation].length;
    }
}
