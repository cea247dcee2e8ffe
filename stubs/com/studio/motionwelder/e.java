/*
 * Stand-in for the MotionWelder animation runtime (obfuscated package com.studio.motionwelder),
 * written from its callers in this game only.
 */
package com.studio.motionwelder;

import javax.microedition.lcdui.Image;

/**
 * Supplies the sheets of an .anu file. The game's ImageLoader implements it.
 */
public interface e {
    /**
     * Sheet index of anuPath: [0] the sheet, [1] a mirrored copy, [2] a vertical flip; size bit 1
     * asks for [1], bit 2 for [2].
     */
    Image[] loadImages(String anuPath, int index, int size);

    /** Part of a sheet; not used by this stand-in. */
    Image[] loadImagesExtended(String anuPath, int index, int size, int startX, int startY, int endX, int endY);
}
