/*
 * Stand-in for the MotionWelder animation runtime (obfuscated package com.studio.motionwelder),
 * written from its callers in this game only.
 */
package com.studio.motionwelder;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Plays the animations of one loaded .anu on one sprite. Time is counted in h() calls (ticks):
 * a frame is shown for its ticks calls, then its move is applied to the sprite and the next frame
 * follows. After the last frame a looping run (loop mode 0 or more) continues at that frame, and
 * a play-once run (loop mode below 0) holds its last frame and calls the sprite's b() once.
 * Null data or an unknown animation counts as an empty animation.
 */
public final class a implements f {
    private final c data;
    private final b sprite;
    /** Current animation, -1 until one is selected. */
    private int animation = -1;
    private int frame;
    /** h() calls the current frame has been shown for. */
    private int tick;
    private int loop;
    /** True when no run is going: before the first selection and after a play-once run ends. */
    private boolean ended = true;

    public a(c data, b sprite) {
        this.data = data;
        this.sprite = sprite;
    }

    public void a(int animation) {
        this.animation = animation;
        this.frame = 0;
        this.tick = 0;
        this.ended = false;
    }

    public void c(int loop) {
        this.loop = loop;
    }

    public int e() {
        return animation;
    }

    public int g() {
        return frame;
    }

    public void h() {
        if (ended) {
            return;
        }
        int count = data == null ? 0 : data.frameCount(animation);
        if (count == 0) {
            if (loop < 0) {
                ended = true;
                if (sprite != null) {
                    sprite.b();
                }
            }
            return;
        }
        if (frame >= count) {
            frame = count - 1;
        }
        tick++;
        if (tick < data.ticks[animation][frame]) {
            return;
        }
        tick = 0;
        int mx = data.dx[animation][frame];
        int my = data.dy[animation][frame];
        if ((mx != 0 || my != 0) && sprite != null) {
            if (sprite.e() == 1) {
                mx = -mx;
            }
            sprite.a(mx, my);
        }
        if (frame + 1 < count) {
            frame++;
        } else if (loop >= 0) {
            frame = loop < count ? loop : count - 1;
        } else {
            // Last step: b() may select a new animation, which then takes effect.
            ended = true;
            if (sprite != null) {
                sprite.b();
            }
        }
    }

    public void a(Graphics g) {
        if (g == null || sprite == null || data == null || data.frameCount(animation) == 0) {
            return;
        }
        int shown = frame < data.ticks[animation].length ? frame : data.ticks[animation].length - 1;
        int[] p = data.parts[animation][shown];
        int x = sprite.c();
        int y = sprite.d();
        boolean mirror = sprite.e() == 1;
        for (int i = 0; i + 6 < p.length; i += 7) {
            int s = p[i];
            Image img = (data.sheets != null && s < data.sheets.length) ? data.sheets[s] : null;
            if (img == null) {
                continue;
            }
            int sx = p[i + 1];
            int sy = p[i + 2];
            int w = p[i + 3];
            int h = p[i + 4];
            int ox = p[i + 5];
            int oy = p[i + 6];
            // Clamp the source rectangle to the image; the visible rest keeps its place.
            int cutLeft = sx < 0 ? -sx : 0;
            int cutTop = sy < 0 ? -sy : 0;
            int cutRight = sx + w > img.getWidth() ? sx + w - img.getWidth() : 0;
            int cutBottom = sy + h > img.getHeight() ? sy + h - img.getHeight() : 0;
            int cw = w - cutLeft - cutRight;
            int ch = h - cutTop - cutBottom;
            if (cw <= 0 || ch <= 0) {
                continue;
            }
            int dy = y + oy + cutTop;
            if (mirror) {
                g.drawRegion(img, sx + cutLeft, sy + cutTop, cw, ch, Sprite.TRANS_MIRROR,
                        x - ox - w + cutRight, dy, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawRegion(img, sx + cutLeft, sy + cutTop, cw, ch, Sprite.TRANS_NONE,
                        x + ox + cutLeft, dy, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
