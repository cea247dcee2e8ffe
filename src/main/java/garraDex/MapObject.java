package garraDex;

import javax.microedition.lcdui.Graphics;

/**
 * A person standing on the map, spawned from map codes 5 to 20. The code is kept in layer and is
 * also the dialog kind. It stands where the map puts it and only turns; the move fields are kept
 * for the save record.
 */
public final class MapObject extends app.common.ListNode implements com.studio.motionwelder.b {
    // Active objects; only reset, never decremented.
    public static int count;
    public GameScreen game;
    public com.studio.motionwelder.f animPlayer;
    private com.studio.motionwelder.c spriteData;
    private int currentAction;
    // The scene the object was spawned on
    public String mapName;
    public QuestInfo quest;
    // Face bubble column, -1 hides it
    public int faceIndex = -1;
    public boolean touched;
    public int moveStep;
    public long moveTime;
    public int moveMinX;
    public int moveMinY;
    public int moveMaxX;
    public int moveMaxY;
    public boolean moving;

    /**
     * x and y are pixels on the 16-pixel grid. The box is 22 by 46, as for Npc, and the object
     * starts standing, facing down.
     */
    public final void init(GameScreen game, byte code, int x, int y) {
        this.game = game;
        // The map code goes into layer, and the sprite file below is chosen from it.
        this.layer = code;
        this.x = x;
        this.y = y;
        this.width = 22;
        this.height = 46;
        this.mapName = game.mapName;
        this.quest = null;
        this.faceIndex = -1;
        this.touched = false;
        this.moveStep = 0;
        this.moveTime = 0L;
        this.moveMinX = x;
        this.moveMinY = y;
        this.moveMaxX = x;
        this.moveMaxY = y;
        this.moving = false;
        try {
            // Codes 5 to 20 load npc1.anu to npc16.anu; for example, code 9 loads
            // /anu/npc/npc5.anu.
            this.spriteData = com.studio.motionwelder.d.a("/anu/npc/npc" + (code - 4) + ".anu", false, ImageLoader.getInstance());
            this.animPlayer = new com.studio.motionwelder.a(this.spriteData, this);
            setState(6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setState(int action) {
        this.animPlayer.a(action);
        // Every action gets loop -1, the value that DialogAnimation's comment describes as playing
        // once.
        this.animPlayer.c(-1);
        this.currentAction = action;
    }

    public final int getState() {
        return this.currentAction;
    }

    public final void update() {
        this.animPlayer.h();
    }

    public final void paint(Graphics graphics) {
        // An object spawned on another scene stays in the list but is not drawn while a different
        // map is shown.
        if (!this.mapName.equals(this.game.mapName)) {
            return;
        }
        graphics.setClip(0, 0, app.common.ScreenConfig.screenWidth, app.common.ScreenConfig.screenHeight);
        this.animPlayer.a(graphics);
        if (this.faceIndex > -1) {
            // face.bin is a strip of five equal frames, drawn above the sprite from its middle.
            javax.microedition.lcdui.Image face = app.common.AppUtil.getImage("/game/face.bin");
            // The frame width is the strip width divided by five. For example, a 100-pixel strip
            // gives 20-pixel frames, and faceIndex 2 draws the frame starting at x 40. The
            // bubble's left edge is at the sprite's middle and its bottom at the sprite's top.
            app.common.GraphicsUtil.drawRegion(graphics, face, c() + (this.width >> 1), d() - face.getHeight(), face.getWidth() / 5, face.getHeight(), this.faceIndex * (face.getWidth() / 5), 0);
        }
    }

    public final int c() {
        // The 22-pixel box is centred on the 16-pixel tile, 3 pixels to the left, then shifted by
        // the camera. For example, x 160 with cameraX 32 gives 125.
        return (this.x - ((this.width - 16) / 2)) - GameScreen.cameraX;
    }

    public final int d() {
        // The box's bottom lines up with the tile's bottom, so it starts 30 pixels above y. For
        // example, y 96 with cameraY 16 gives 50.
        return (this.y - (this.height - 16)) - GameScreen.cameraY;
    }

    public final byte e() {
        return 0;
    }

    public final void a(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    // Only standing actions are played, so the end of one needs nothing.
    public final void b() {
    }
}
