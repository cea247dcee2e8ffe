/*
 * Stand-in for the MotionWelder animation runtime (obfuscated package com.studio.motionwelder),
 * written from its callers in this game only.
 */
package com.studio.motionwelder;

import javax.microedition.lcdui.Graphics;

/**
 * An animation player bound to one sprite.
 */
public interface f {
    /** Draws the current frame at the sprite's anchor. */
    void a(Graphics g);

    /** Selects an animation and restarts it at frame 0. */
    void a(int animation);

    /** Loop mode: below 0 plays once and then calls the sprite's b(); 0 or more loops back to that frame. */
    void c(int loop);

    /** Index of the current animation. */
    int e();

    /** Index of the current frame within the current animation. */
    int g();

    /** Advances one tick. */
    void h();
}
