/*
 * Stand-in for the MotionWelder animation runtime (obfuscated package com.studio.motionwelder),
 * written from its callers in this game only.
 */
package com.studio.motionwelder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads an .anu file. Format (big-endian): "ANU1", sheetCount u1, animCount u1; per animation
 * frameCount u1; per frame ticks u1, dx s1, dy s1, partCount u1; per part sheet u1 and sx, sy,
 * w, h, ox, oy as s2.
 */
public class d {

    /**
     * Reads the file at anuPath and then asks the loader for each of its sheets. The flag is
     * accepted and ignored. Throws IOException when the file is missing, truncated or not an
     * .anu file.
     */
    public static c a(String anuPath, boolean flag, e loader) throws IOException {
        InputStream in = "".getClass().getResourceAsStream(anuPath);
        if (in == null) {
            throw new IOException("missing " + anuPath);
        }
        c data = new c();
        int sheetCount;
        DataInputStream din = new DataInputStream(in);
        try {
            if (din.readUnsignedByte() != 'A' || din.readUnsignedByte() != 'N'
                    || din.readUnsignedByte() != 'U' || din.readUnsignedByte() != '1') {
                throw new IOException("not an .anu file: " + anuPath);
            }
            sheetCount = din.readUnsignedByte();
            int animCount = din.readUnsignedByte();
            data.ticks = new int[animCount][];
            data.dx = new int[animCount][];
            data.dy = new int[animCount][];
            data.parts = new int[animCount][][];
            for (int an = 0; an < animCount; an++) {
                int frameCount = din.readUnsignedByte();
                data.ticks[an] = new int[frameCount];
                data.dx[an] = new int[frameCount];
                data.dy[an] = new int[frameCount];
                data.parts[an] = new int[frameCount][];
                for (int fr = 0; fr < frameCount; fr++) {
                    data.ticks[an][fr] = din.readUnsignedByte();
                    data.dx[an][fr] = din.readByte();
                    data.dy[an][fr] = din.readByte();
                    int partCount = din.readUnsignedByte();
                    int[] p = new int[partCount * 7];
                    for (int i = 0; i < p.length; i += 7) {
                        p[i] = din.readUnsignedByte();
                        for (int j = 1; j < 7; j++) {
                            p[i + j] = din.readShort();
                        }
                    }
                    data.parts[an][fr] = p;
                }
            }
        } finally {
            din.close();
        }

        data.sheets = new Image[sheetCount];
        for (int i = 0; i < sheetCount; i++) {
            try {
                Image[] images = loader == null ? null : loader.loadImages(anuPath, i, 0);
                if (images != null && images.length > 0) {
                    data.sheets[i] = images[0];
                }
            } catch (RuntimeException ex) {
                // A sheet that fails to load stays null and is not drawn.
                data.sheets[i] = null;
            }
        }
        return data;
    }
}
