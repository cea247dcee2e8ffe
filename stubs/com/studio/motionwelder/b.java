/*
 * Stand-in for the MotionWelder animation runtime (obfuscated package com.studio.motionwelder),
 * written from its callers in this game only.
 */
package com.studio.motionwelder;

/**
 * The sprite an animation player draws and moves.
 */
public interface b {
    /** Screen x of the anchor every part of a frame is drawn relative to. */
    int c();

    /** Screen y of the anchor. */
    int d();

    /** Orientation: 0 draws as authored, 1 mirrored horizontally. */
    byte e();

    /** Moves the sprite by a frame's move when that frame's ticks run out. */
    void a(int dx, int dy);

    /** Called once when a play-once animation has ended. */
    void b();
}
