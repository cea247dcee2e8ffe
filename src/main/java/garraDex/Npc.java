/*
 * Runs a scripted villager that walks an L-shaped path from its home point to a target and back,
 * opening a dialog on the shared GameScreen at each end. update() chooses one of three routes by
 * layer (1, 2 or 3; any other layer only animates). A route issues a walking action only when
 * isIdle() reports a standing action, and b() turns each walking action 0 to 3 into standing
 * action 4 to 7, which lets the route take its next step. c() and d() give camera-relative drawing
 * coordinates, which paint also uses for the face icon.
 */
package garraDex;

import javax.microedition.lcdui.Graphics;

public final class Npc extends app.common.ListNode implements com.studio.motionwelder.b {
    public GameScreen screen;
    public com.studio.motionwelder.f animPlayer;
    private com.studio.motionwelder.c spriteData;
    private int currentAction;
    public int homeX;
    public int homeY;
    public int targetX;
    public int targetY;
    /**
     * The outward leg runs first and is cleared on arrival; walkingBack starts false, so the
     * return leg runs only once it is set true.
     */
    public boolean walkingOut = true;
    public boolean walkingBack = false;
    /**
     * -1 hides the face icon; values 0 to 4 choose one of five equal-width frames in face.bin.
     */
    public int faceIndex = -1;

    /**
     * The box is fixed at 22 by 46. The start point becomes home; the target is kept as given.
     */
    public Npc(GameScreen gameScreen, byte layer, byte direction, int startX, int startY, int targetX, int targetY) {
        try {
            this.screen = gameScreen;
            this.layer = layer;
            this.x = startX;
            this.y = startY;
            this.homeX = startX;
            this.homeY = startY;
            this.targetX = targetX;
            this.targetY = targetY;
            this.width = 22;
            this.height = 46;
            this.spriteData = com.studio.motionwelder.d.a("/anu/npc/npc13.anu", false, ImageLoader.getInstance());
            this.animPlayer = new com.studio.motionwelder.a(this.spriteData, this);
            // The direction byte becomes the first action: a standing value 4 to 7 lets the route
            // move on the next update, while a walking value 0 to 3 waits for b().
            setAction(direction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, app.common.ScreenConfig.screenWidth, app.common.ScreenConfig.screenHeight);
        this.animPlayer.a(graphics);
        if (this.faceIndex > -1) {
            // Each frame is a fifth of face.bin's width, read from x = faceIndex times that width,
            // and drawn at the sprite's horizontal centre just above its top. For example, a
            // 100-pixel-wide image gives 20-pixel frames, and faceIndex 2 reads from x 40.
            app.common.GraphicsUtil.drawRegion(graphics, app.common.AppUtil.getImage("/game/face.bin"), c() + (this.width >> 1), d() - app.common.AppUtil.getImage("/game/face.bin").getHeight(), app.common.AppUtil.getImage("/game/face.bin").getWidth() / 5, app.common.AppUtil.getImage("/game/face.bin").getHeight(), this.faceIndex * (app.common.AppUtil.getImage("/game/face.bin").getWidth() / 5), 0);
        }
    }

    public final boolean isIdle() {
        if (((this.currentAction == 4 ? 1 : 0) | (this.currentAction == 6 ? 1 : 0) | (this.currentAction == 7 ? 1 : 0) | (this.currentAction == 5 ? 1 : 0)) != 0) {
            return true;
        }
        return false;
    }

    public final void update() {
        if (this.layer == 1) {
            followFirstRoute();
        } else if (this.layer == 2) {
            followSecondRoute();
        } else if (this.layer == 3) {
            followThirdRoute();
        }
        this.animPlayer.h();
    }

    // Walks out to the target point and back home, opening a dialog at each stop.
    private void followFirstRoute() {
        if (isIdle()) {
            if (this.walkingOut) {
                // One axis at a time: x rises to targetX with action 1 before y falls with action
                // 0, so x at or past targetX and y at or above targetY count as arrived.
                if (this.x < this.targetX) {
                    setAction(1);
                } else if (this.y > this.targetY) {
                    setAction(0);
                } else {
                    // On arrival the player is put in state 6 and dialog -3 opens; clearing
                    // walkingOut stops it from opening again.
                    this.screen.player.setState(6);
                    this.screen.popup = new DialogPanel(this.screen, (byte) -3, app.common.ScreenConfig.screenWidth - 20, 40, GameScreen.font);
                    this.screen.popup.textColor = 0;
                    this.walkingOut = false;
                }
            } else if (this.walkingBack) {
                // The return runs in reverse order, y down to homeY with action 2 and then x back
                // to homeX with action 3, ending with dialog -4.
                if (this.y < this.homeY) {
                    setAction(2);
                } else if (this.x > this.homeX) {
                    setAction(3);
                } else {
                    this.screen.popup = new DialogPanel(this.screen, (byte) -4, app.common.ScreenConfig.screenWidth - 20, 40, GameScreen.font);
                    this.screen.popup.textColor = 0;
                    this.walkingBack = false;
                }
            }
        }
    }

    /**
     * Same path and player state as the first route; only the dialog ids differ, -5 going out and
     * -7 coming back.
     */
    private void followSecondRoute() {
        if (isIdle()) {
            if (this.walkingOut) {
                if (this.x < this.targetX) {
                    setAction(1);
                } else if (this.y > this.targetY) {
                    setAction(0);
                } else {
                    this.screen.player.setState(6);
                    this.screen.popup = new DialogPanel(this.screen, (byte) -5, app.common.ScreenConfig.screenWidth - 20, 40, GameScreen.font);
                    this.screen.popup.textColor = 0;
                    this.walkingOut = false;
                }
            } else if (this.walkingBack) {
                if (this.y < this.homeY) {
                    setAction(2);
                } else if (this.x > this.homeX) {
                    setAction(3);
                } else {
                    this.screen.popup = new DialogPanel(this.screen, (byte) -7, app.common.ScreenConfig.screenWidth - 20, 40, GameScreen.font);
                    this.screen.popup.textColor = 0;
                    this.walkingBack = false;
                }
            }
        }
    }

    private void followThirdRoute() {
        if (isIdle()) {
            if (this.walkingOut) {
                // This route swaps the axis order: y rises to targetY with action 2 before x moves
                // right, and the player gets state 7 with dialog -10. The return goes left first,
                // then up with action 0, ending with dialog -11.
                if (this.y < this.targetY) {
                    setAction(2);
                } else if (this.x < this.targetX) {
                    setAction(1);
                } else {
                    this.screen.player.setState(7);
                    this.screen.popup = new DialogPanel(this.screen, (byte) -10, app.common.ScreenConfig.screenWidth - 20, 40, GameScreen.font);
                    this.screen.popup.textColor = 0;
                    this.walkingOut = false;
                }
            } else if (this.walkingBack) {
                if (this.x > this.homeX) {
                    setAction(3);
                } else if (this.y > this.homeY) {
                    setAction(0);
                } else {
                    this.screen.popup = new DialogPanel(this.screen, (byte) -11, app.common.ScreenConfig.screenWidth - 20, 40, GameScreen.font);
                    this.screen.popup.textColor = 0;
                    this.walkingBack = false;
                }
            }
        }
    }

    public final int c() {
        // With width 22, (22 - 16) / 2 = 3, so the screen x is x - 3 - cameraX.
        return (this.x - ((this.width - 16) / 2)) - GameScreen.cameraX;
    }

    public final int d() {
        // With height 46, 46 - 16 = 30, so the sprite is drawn 30 pixels above y, minus cameraY.
        return (this.y - (this.height - 16)) - GameScreen.cameraY;
    }

    public final byte e() {
        return 0;
    }

    public final void a(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    // Each walking action is followed by the standing action for the same direction.
    public final void b() {
        switch (this.currentAction) {
            case 0:
                setAction(4);
                return;
            case 1:
                setAction(5);
                return;
            case 2:
                setAction(6);
                return;
            case 3:
                setAction(7);
                return;
            default:
                return;
        }
    }

    /**
     * Every action, walking or standing, passes -1 to c(); unlike Hero, nothing is special-cased.
     */
    public final void setAction(int action) {
        this.animPlayer.a(action);
        this.animPlayer.c(-1);
        this.currentAction = action;
    }
}
