package garraDex;

import javax.microedition.lcdui.Graphics;

/**
 * One animation at a fixed screen point, drawn over the map or the battle: the startup clip, the
 * shop frame and the boss entrances. With loop -1 it plays once and is then finished, holding its
 * last frame; with loop 0 it loops. A file that fails to load counts as finished.
 */
public final class DialogAnimation implements com.studio.motionwelder.b {
    public GameScreen game;
    private com.studio.motionwelder.f animPlayer;
    private int x;
    private int y;
    private boolean finished;

    public DialogAnimation(GameScreen game, String anuPath, int animation, int x, int y, boolean flag, int loop) {
        this.game = game;
        this.x = x;
        this.y = y;
        try {
            // Any exception while loading or starting lands in the catch. The player is then null,
            // so update and paint do nothing and isFinished is true at once.
            com.studio.motionwelder.c data = com.studio.motionwelder.d.a(anuPath, flag, ImageLoader.getInstance());
            this.animPlayer = new com.studio.motionwelder.a(data, this);
            this.animPlayer.a(animation);
            this.animPlayer.c(loop);
        } catch (Exception e) {
            e.printStackTrace();
            this.animPlayer = null;
            this.finished = true;
        }
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void update() {
        if (this.animPlayer != null) {
            this.animPlayer.h();
        }
    }

    public final void paint(Graphics graphics) {
        if (this.animPlayer != null) {
            // The clip is reset to the whole screen before drawing, so a narrower clip left by an
            // earlier draw cannot cut the animation.
            graphics.setClip(0, 0, app.common.ScreenConfig.screenWidth, app.common.ScreenConfig.screenHeight);
            this.animPlayer.a(graphics);
        }
    }

    public final int c() {
        return this.x;
    }

    public final int d() {
        return this.y;
    }

    public final byte e() {
        return 0;
    }

    public final void a(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public final void b() {
        // Once set, finished is never cleared in this class.
        this.finished = true;
    }
}
