/*
 * Moves a hero around a map of 16-pixel tiles, keeps its fighting stats, and handles what happens
 * on the tile it tries to enter. update reads the keys while the hero is standing and asks tryStep
 * whether the next tile can be entered. tryStep checks the map bounds, the tile flags, pickups,
 * dialog items, map objects and exit codes, and it hands off-map targets to handleTileEvent and
 * exits inside the map to checkSpecialTile. Both of those may call warpTo, which sets
 * GameScreen.mapId and the hero's position and then puts the screen into state 9. b() turns a
 * walking state into its standing state and calls accumTime, which can start a battle through
 * mainCanvas. setLevel fills level, HP, MP, attack, defense and the experience threshold from a
 * fixed table, then applies the boost counts kept in GameScreen.
 */
package garraDex;

import app.common.AppUtil;
import app.common.GraphicsUtil;
import app.common.ListNode;
import app.common.ScreenConfig;
import javax.microedition.lcdui.Graphics;

/**
 * Takes x, y, width, height and layer from ListNode. The constructor passes this object to
 * com.studio.motionwelder.a together with the loaded model.
 */
public final class Hero2 extends ListNode implements com.studio.motionwelder.b {

    /**
     * The screen this hero acts on: keys, item and object lists, bag, popup, message box, camera
     * and battle start all come from it.
     */
    public GameScreen mainCanvas;
    /**
     * setLevel has table rows for levels 1 to 50, and addExperience does not raise it past 50.
     */
    public int level;
    /**
     * addHp keeps it at or below maxHp but sets no lower bound.
     */
    public int hp; // Health Points
    public int maxHp;
    public int mp; // Magic Points
    public int maxMp;
    public int defense;
    public int attack;
    // Experience
    public int exp;
    /**
     * The exp total that addExperience compares against. setLevel sets it for each level and
     * lowers it once for every expBoostCount.
     */
    public int expNeeded;
    /**
     * Milliseconds spent walking, summed across steps. accumTime compares it against
     * mainCanvas.nextEncounterTime to start a battle, and nothing in this class resets it.
     */
    public long time;
    /**
     * update sets this when a step starts, and accumTime subtracts it from the current time when
     * the step ends.
     */
    public long stepStartTime;
    /**
     * tryStep's object scan sets this to true when an object on the current map sits exactly at
     * the target pixel, and to false for each object it passes over that does not match.
     */
    boolean collided;
    /**
     * update advances it, paint draws it and setState picks its animation. It stays null if the
     * model fails to load in the constructor.
     */
    public com.studio.motionwelder.f animatedHero;
    boolean drawAboveObjects;
    /**
     * Story progress. Map 1 exits 105, 111 and 114 need stage 1, 2 and 3, and tryStep picks dialog
     * 20 or 54 from it for layer 61 items.
     */
    public byte stage = 0;

    /**
     * Model loaded from the .anu resource in the constructor and handed to animatedHero.
     */
    private com.studio.motionwelder.c heroModel;


    /**
     * 0 to 3 while a step is under way (up, right, down, left) and 4 to 7 while standing, facing
     * the same way. b() turns state n into n + 4.
     */
    private int facingState;
    public int gold;
    public int beeKills;
    public int spiderKills;
    public int flowerKills;
    public int flowerKingKills;
    public int snakeKingKills;
    public int pangolinKingKills;
    public int treeDemonKills;
    public int wolfKills;



    public boolean tokenFound;


    /**
     * The last FlagTable entry tryStep found. A tile with no flag (a negative mapData entry)
     * leaves it unchanged, so it can still point to a tile visited earlier.
     */
    Switch currentTerrain = null;

    /**
     * -1 draws no emote. Any other value picks a frame of face.bin in paint, and the strip has
     * five frames, 0 to 4.
     */
    public int emoteIndex = -1;


    /**
     * layer, x and y are stored as given, with no scaling. Exceptions are only printed, so if
     * loading the model throws, animatedHero stays null while the level 1 stats are already set.
     */
    public Hero2(GameScreen game, byte layer, int x, int y) {
        try {
            this.mainCanvas = game;
            this.layer = layer;
            this.width = 20;
            this.height = 41;
            this.x = x;
            this.y = y;

            // setLevel only acts when the level changes. level starts at 0 here, so this call
            // fills in the level 1 row and applies both boost counts.
            setLevel(1);
            
            // The model is read through the shared ImageLoader instance. The false argument is
            // passed on unchanged.
            heroModel = com.studio.motionwelder.d.a("/anu/hero/Common_Hero.anu", false, ImageLoader.getInstance());
            animatedHero =
                    new com.studio.motionwelder.a(heroModel, this);
            // State 5 is standing and facing right, so the hero starts idle.
            setState(5);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Per-frame input. Keys are read only in states 4 to 7, so during a step they are ignored
     * until b() brings the hero back to standing. Right, left, up and down are tested in that
     * order, so one direction wins when several are held.
     */
    public final void update() {
        switch (facingState) {
            case 7:
            case 6:
            case 5:
            case 4:
                // Each direction is tested with two key codes. The | operator calls isPressed for
                // both of them. A right step targets x + 16, one tile over.
                if (mainCanvas.keys.isPressed(13) | mainCanvas.keys.isPressed(6)) {
                    // tryStep returns false for a disabled tile, a map object, an exit inside the
                    // map or a target off the map. The hero then stays standing, possibly turned
                    // to face a new way.
                    if (tryStep(x + 16, y, 13)) {
                        // State 1 is walking right. stepStartTime is taken only for a step that
                        // was accepted, so accumTime measures only real steps.
                        setState(1);
                        stepStartTime = System.currentTimeMillis();
                    }
                } else if (mainCanvas.keys.isPressed(12) | mainCanvas.keys.isPressed(4)) {
                    if (tryStep(x - 16, y, 12)) {
                        setState(3);
                        stepStartTime = System.currentTimeMillis();
                    }
                } else if (mainCanvas.keys.isPressed(10) | mainCanvas.keys.isPressed(2)) {
                    // Up lowers y by one tile, and a successful step gives walking state 0.
                    if (tryStep(x, y - 16, 10)) {
                        setState(0);
                        stepStartTime = System.currentTimeMillis();
                    }
                } else if (mainCanvas.keys.isPressed(11) | mainCanvas.keys.isPressed(8)) {
                    // Down raises y by one tile, and a successful step gives walking state 2.
                    if (tryStep(x, y + 16, 11)) {
                        setState(2);
                        stepStartTime = System.currentTimeMillis();
                    }
                }
                break;
        }
        // The animation advances every frame, whether the hero is walking or standing.
        animatedHero.h();
        // The camera is updated after the animation step every frame.
        mainCanvas.updateCamera();
    }

    /**
     * Adds the finished step's duration to time. While boughtMapGuard is set, that duration is
     * never counted.
     */
    public final void accumTime() {
        if (GameScreen.boughtMapGuard) return;
        // Example: a step that started at 1000 ms and ended at 1250 ms adds 250 to time.
        time += System.currentTimeMillis() - stepStartTime;
        // A battle needs four things at once: time past nextEncounterTime, a map name other than
        // the fixed one written here, no open menu and no popup. The & operators evaluate every
        // test.
        if ((time > mainCanvas.nextEncounterTime) & !mainCanvas.mapName.equals("\u4e3b\u573a\u666f") & !mainCanvas.menuOpen & (mainCanvas.popup == null))
            mainCanvas.startBattle();
    }

    /**
     * Ends a step. Walking states 0 to 3 become the standing state that faces the same way, and
     * the step's time is counted. For states 4 to 7 nothing happens, so calling it again while
     * standing has no effect.
     */
    public final void b() {
        switch (facingState) {
            case 0:
                // setState runs before accumTime, so if a battle starts the hero is already in the
                // standing state.
                setState(4);
                accumTime();
                break;
            case 1:
                setState(5);
                accumTime();
                break;
            case 2:
                setState(6);
                accumTime();
                break;
            case 3:
                setState(7);
                accumTime();
                break;
        }
    }

    /**
     * Decides whether the hero may enter pixel (px, py) and handles whatever is there. dir is 10
     * for up, 11 for down, 12 for left and 13 for right, matching the offsets update passes. True
     * means update starts the walking animation. Checks run in this order: bounds, tile flag,
     * layer 60 and 61 items, map objects, then exit codes inside the map.
     */
    public final boolean tryStep(int px, int py, int dir) {
        // The bounds are in pixels, mapCols * 16 wide and mapRows * 16 tall. A target such as px =
        // -16 at the left edge goes to handleTileEvent and never moves the hero by itself.
        if (px < 0 || px >= GameScreen.mapCols * 16 || py < 0 || py >= GameScreen.mapRows * 16) {
            handleTileEvent(px, py, dir);
            return false;
        } else {
            // Shifting right by 4 divides by 16 to give the tile index: pixel 40 is tile 2. The
            // row comes first when indexing mapData.
            int gy = py >> 4;
            int gx = px >> 4;
            int flagIndex;
            // A negative entry means the tile has no flag. Only a flag whose enabled is false
            // blocks the step.
            if ((flagIndex = GameScreen.mapData[gy][gx]) > -1) {
                // currentTerrain is assigned before enabled is tested, so it holds the flag even
                // when the step is refused.
                currentTerrain = FlagTable.flags[flagIndex];
                if (!currentTerrain.enabled) return false;
            }

            // Every node in itemList is cast to PropSprite and checked against the current map
            // name and the target tile.
            for (PropSprite item = (PropSprite) mainCanvas.itemList.getFront(); item != null; item = (PropSprite) item.getNext()) {
                switch (item.layer) {
                    case 60:
                        // Matches by tile, not pixel: the item's pixel x and y are shifted by 4,
                        // so any position inside the same 16-pixel cell counts.
                        if (item.mapName.equals(mainCanvas.mapName) & item.x >> 4 == gx & item.y >> 4 == gy) {
                            boolean found = false;
                            // Looks for a bag stack with the same id, and the first match decides
                            // the outcome.
                            for (int i = 0; i < mainCanvas.bagItems.size(); i++) {
                                BagItem stack;
                                if ((stack = (BagItem) mainCanvas.bagItems.elementAt(i)).getId() == item.bagItem.getId()) {
                                    // Stacks are limited to 99. For example, a stack of 95 plus a
                                    // pickup of 10 makes 105, so the stack is left as it is while
                                    // the message still shows and the item is still released.
                                    if (stack.getCount() + item.bagItem.getCount() > 99) {
                                        mainCanvas.messageBox.show("\u83b7\u5f97" + item.bagItem.getCount()
                                                + "\u4e2a" + item.bagItem.getName());
                                        mainCanvas.releaseItem(item);
                                        return true;
                                    } else {
                                        // Example: a stack of 40 plus a pickup of 3 gives 43.
                                        stack.setCount(stack.getCount() + item.bagItem.getCount());
                                        found = true;
                                    }
                                    break;
                                }
                            }
                            // For a new id, the item's own BagItem goes into the bag.
                            if (!found) mainCanvas.bagItems.addElement(item.bagItem);
                            // The same message shows whether the item was merged into a stack or
                            // added as a new entry.
                            mainCanvas.messageBox.show("\u83b7\u5f97" + item.bagItem.getCount()
                                    + "\u4e2a" + item.bagItem.getName());
                            // The item is passed to releaseItem, and returning true lets the hero
                            // walk onto its tile.
                            mainCanvas.releaseItem(item);
                            return true;
                        }
                        break;
                    case 61:
                        // Layer 61 items open a dialog and are then released. The dialog id is 20
                        // before stage 3 and 54 from stage 3 on.
                        if (item.mapName.equals(mainCanvas.mapName) & item.x >> 4 == gx & item.y >> 4 == gy) {
                            // The panel is 20 pixels narrower than the screen and 50 pixels tall.
                            mainCanvas.popup = new DialogPanel(mainCanvas, (byte) (stage < 3 ? 20 : 54),
                                    ScreenConfig.screenWidth - 20, 50, GameScreen.font);
                            mainCanvas.popup.textColor = 0;
                            mainCanvas.releaseItem(item);
                            return true;
                        }
                        break;
                }
            }
            // Objects match by exact pixel position, unlike items, which match by tile.
            for (MapObject obj = (MapObject) mainCanvas.objectList.getFront(); obj != null; obj = (MapObject) obj.getNext()) {
                // The | operators evaluate all three tests for every object.
                if ((!obj.mapName.equals(mainCanvas.mapName)) | px != obj.x | py != obj.y) {
                    obj.touched = false;
                    // The loop returns at the first match, so collided keeps true only when a
                    // match was found.
                    collided = false;
                    continue;
                }
                obj.touched = true;
                collided = true;
                // The hero turns toward the object: up gives state 4, down 6, left 7, right 5. An
                // object whose layer passes hasFacing turns to face back; for example, a hero
                // facing up (4) sets the object to 6.
                switch (dir) {
                    case 10:
                        setState(4);
                        if (ListNode.hasFacing(obj.layer)) obj.setState(6);
                        break;
                    case 11:
                        setState(6);
                        if (ListNode.hasFacing(obj.layer)) obj.setState(4);
                        break;
                    case 12:
                        setState(7);
                        if (ListNode.hasFacing(obj.layer)) obj.setState(5);
                        break;
                    case 13:
                        setState(5);
                        if (ListNode.hasFacing(obj.layer)) obj.setState(7);
                        break;
                }
                // The object's layer is used as the dialog id.
                mainCanvas.popup = new DialogPanel(mainCanvas, obj.layer, ScreenConfig.screenWidth - 20, 50, GameScreen.font);
                mainCanvas.popup.textColor = 0;
                // The hero does not move and stays standing, turned toward the object.
                return false;
            }
            // Reached only when no object sits at the target pixel. An exit tile inside the map
            // blocks the step even when it warps.
            if (checkSpecialTile(gx, gy, dir)) return false;
            return true;
        }
    }


    // Exit tiles on the map edge: warp to the linked map and face the way the hero tried to walk.
    public final void handleTileEvent(int worldX, int worldY, int dir) {
        // The target is off the map, so the tile is clamped to the nearest edge. worldX = -16
        // gives gx = -1, which becomes 0, and worldX = mapCols * 16 becomes mapCols - 1.
        int gy = worldY >> 4;
        int gx;
        if ((gx = worldX >> 4) < 0) gx = 0;

        if (gx >= GameScreen.mapCols) gx = GameScreen.mapCols - 1;

        if (gy < 0) gy = 0;
        if (gy >= GameScreen.mapRows) gy = GameScreen.mapRows - 1;
        // Exit codes from 101 up name the target map as the code minus 100, which warpTo uses.
        int tile = GameScreen.mapCodeData[gy][gx];
        // An edge tile without an exit code does nothing: the hero neither warps nor turns.
        if (ListNode.isExitCode(tile)) {
            // Most exits here are two tiles wide, and each tile of a pair has its own landing
            // tile. An exit code on any other tile falls through without a warp but still turns
            // the hero.
            switch (GameScreen.mapId) {
                case 1:
                    switch (tile) {
                        case 102:
                            // Exit 102 on map 1 needs DialogPanel.hasGreeted. Without it a message
                            // shows instead of a warp.
                            if (DialogPanel.hasGreeted) {
                                if ((gx == 22) & (gy == 0))
                                    warpTo(21, 38, (byte) 102);
                                else if ((gx == 23) & (gy == 0))
                                    warpTo(22, 38, (byte) 102);
                            } else {
                                mainCanvas.messageBox.show("\u6ca1\u6709\u4efb\u52a1");
                            }
                            break;
                        case 105:
                            // Map 1 exit 105 needs stage 1 or higher, exit 111 needs 2 and exit
                            // 114 needs 3. At a lower stage the same message shows for each.
                            if (stage >= 1) {
                                if ((gx == 0) & (gy == 18))
                                    warpTo(43, 18, (byte) 105);
                                else if ((gx == 0) & (gy == 19))
                                    warpTo(43, 19, (byte) 105);
                            } else {
                                mainCanvas.messageBox.show("\u73b0\u5728\u8fd8\u4e0d\u80fd\u51fa\u53bb");
                            }
                            break;
                        case 111:
                            if (stage >= 2) {
                                if ((gx == 43) & (gy == 23))
                                    warpTo(0, 43, (byte) 111);
                                else if ((gx == 43) & (gy == 24))
                                    warpTo(0, 44, (byte) 111);
                            } else {
                                mainCanvas.messageBox.show("\u73b0\u5728\u8fd8\u4e0d\u80fd\u51fa\u53bb");
                            }
                            break;
                        case 114:
                            if (stage >= 3) {
                                if ((gx == 16) & (gy == 38))
                                    warpTo(7, 0, (byte) 114);
                                else if ((gx == 17) & (gy == 38))
                                    warpTo(8, 0, (byte) 114);
                            } else {
                                mainCanvas.messageBox.show("\u73b0\u5728\u8fd8\u4e0d\u80fd\u51fa\u53bb");
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (tile) {
                        case 103:
                            // The other maps have no conditions. Example: map 1 tile (22, 0) on
                            // code 102 leads to map 2 at tile (21, 38), and map 2 code 101 at (21,
                            // 38) leads back to map 1 at (22, 0).
                            if ((gx == 22) & (gy == 0))
                                warpTo(19, 38, (byte) 103);
                            else if ((gx == 23) & (gy == 0))
                                warpTo(20, 38, (byte) 103);
                            break;
                        case 101:
                            if ((gx == 21) & (gy == 38))
                                warpTo(22, 0, (byte) 101);
                            else if ((gx == 22) & (gy == 38))
                                warpTo(23, 0, (byte) 101);
                            break;
                    }
                    break;
                case 3:
                    switch (tile) {
                        case 102:
                            if ((gx == 19) & (gy == 38))
                                warpTo(22, 0, (byte) 102);
                            else if ((gx == 20) & (gy == 38))
                                warpTo(23, 0, (byte) 102);
                            break;
                        case 104:
                            if ((gx == 13) & (gy == 0))
                                warpTo(18, 38, (byte) 104);
                            else if ((gx == 14) & (gy == 0))
                                warpTo(19, 38, (byte) 104);
                            break;
                    }
                    break;
                case 4:
                    switch (tile) {
                        case 103:
                            if ((gx == 18) & (gy == 38))
                                warpTo(13, 0, (byte) 103);
                            else if ((gx == 19) & (gy == 38))
                                warpTo(14, 0, (byte) 103);
                            break;
                    }
                    break;
                case 5:
                    switch (tile) {
                        case 106:
                            if ((gx == 0) & (gy == 23))
                                warpTo(43, 30, (byte) 106);
                            else if ((gx == 0) & (gy == 24))
                                warpTo(43, 31, (byte) 106);
                            break;
                        case 101:
                            if ((gx == 43) & (gy == 18))
                                warpTo(0, 18, (byte) 101);
                            else if ((gx == 43) & (gy == 19))
                                warpTo(0, 19, (byte) 101);
                            break;
                    }
                    break;
                case 6:
                    switch (tile) {
                        case 105:
                            if ((gx == 43) & (gy == 30))
                                warpTo(0, 23, (byte) 105);
                            else if ((gx == 43) & (gy == 31))
                                warpTo(0, 24, (byte) 105);
                            break;
                    }
                    break;
                case 11:
                    switch (tile) {
                        case 101:
                            if ((gx == 0) & (gy == 43))
                                warpTo(43, 23, (byte) 101);
                            else if ((gx == 0) & (gy == 44))
                                warpTo(43, 24, (byte) 101);
                            break;
                        case 112:
                            // Map 11 has a wider map: its exit 112 sits on column 87 and leads to
                            // column 0 of map 12.
                            if ((gx == 87) & (gy == 13))
                                warpTo(0, 8, (byte) 112);
                            else if ((gx == 87) & (gy == 14))
                                warpTo(0, 9, (byte) 112);
                            break;
                    }
                    break;
                case 12:
                    switch (tile) {
                        case 111:
                            if ((gx == 0) & (gy == 8))
                                warpTo(87, 13, (byte) 111);
                            else if ((gx == 0) & (gy == 9))
                                warpTo(87, 14, (byte) 111);
                            break;
                        case 113:
                            if ((gx == 54) & (gy == 14))
                                warpTo(0, 10, (byte) 113);
                            else if ((gx == 54) & (gy == 15))
                                warpTo(0, 11, (byte) 113);
                            break;
                    }
                    break;
                case 13:
                    switch (tile) {
                        case 112:
                            if ((gx == 0) & (gy == 10))
                                warpTo(54, 14, (byte) 112);
                            else if ((gx == 0) & (gy == 11))
                                warpTo(54, 15, (byte) 112);
                            break;
                    }
                    break;
                case 14:
                    switch (tile) {
                        case 101:
                            if ((gx == 7) & (gy == 0))
                                warpTo(16, 38, (byte) 101);
                            else if ((gx == 8) & (gy == 0))
                                warpTo(17, 38, (byte) 101);
                            break;
                    }
                    break;
            }
            // The hero turns toward dir whenever the edge tile holds an exit code, whether or not
            // a warp happened.
            switch (dir) {
                case 10:
                    setState(4);
                    break;
                case 11:
                    setState(6);
                    break;
                case 12:
                    setState(7);
                    break;
                case 13:
                    setState(5);
            }
        }
    }

    // Door tiles inside the map; returns true when the step is taken by the door.
    public final boolean checkSpecialTile(int gx, int gy, int dir) {
        // Tiles that are not exit codes let tryStep carry on and the step go ahead.
        int tile;
        if (!ListNode.isExitCode(tile = GameScreen.mapCodeData[gy][gx])) return false;
        // An exit code on the outer row or column lets the hero step onto that tile. The warp
        // comes from handleTileEvent when the hero then walks off the map.
        if ((gx == 0) | (gx == GameScreen.mapCols - 1))
            return false;
        if ((gy == 0) | (gy == GameScreen.mapRows - 1))
            return false;
        // Each door is a single tile. An exit code at any tile not listed here still blocks the
        // step and turns the hero.
        switch (GameScreen.mapId) {
            case 5:
                switch (tile) {
                    // A door that depends on bearDefeated shows a message or dialog instead of
                    // warping while the flag is clear. Either way the step is blocked.
                    case 110:
                        if ((gx == 9) & (gy == 30))
                            if (mainCanvas.bearDefeated)
                                warpTo(22, 3, (byte) 110);
                            else
                                mainCanvas.messageBox.show("\u91cc\u9762\u597d\u9ed1\u554a\uff0c\u5148\u4e0d\u8fdb\u53bb\u4e86");
                        break;
                }
                break;
            case 6:
                switch (tile) {
                    // Map 6's door at (5, 3) leads to map 10 at (40, 18) only once bearDefeated is
                    // set.
                    case 110:
                        if ((gx == 5) & (gy == 3)) {
                            if (mainCanvas.bearDefeated) {
                                warpTo(40, 18, (byte) 110);
                            } else
                                mainCanvas.messageBox.show("\u91cc\u9762\u597d\u9ed1\u554a\uff0c\u5148\u4e0d\u8fdb\u53bb\u4e86");
                        }
                        break;
                }
                break;
            case 7:
                switch (tile) {
                    // Map 7 has two doors with no condition: 108 leads to map 8 and 110 leads to
                    // map 10.
                    case 108:
                        if ((gx == 5) & (gy == 3))
                            warpTo(40, 3, (byte) 108);
                        break;
                    case 110:
                        if ((gx == 27) & (gy == 5))
                            warpTo(34, 35, (byte) 110);
                        break;
                }
                break;
            case 8:
                switch (tile) {
                    // Maps 8 and 9 link in pairs: each door's landing tile is the door tile on the
                    // other side. For example, map 8 (40, 3) goes to map 7 (5, 3) and back.
                    case 107:
                        if ((gx == 40) & (gy == 3))
                            warpTo(5, 3, (byte) 107);
                        break;
                    case 109:
                        if ((gx == 5) & (gy == 3))
                            warpTo(38, 6, (byte) 109);
                        break;
                }
                break;
            case 9:
                switch (tile) {
                    case 108:
                        if ((gx == 38) & (gy == 6))
                            warpTo(5, 3, (byte) 108);
                        break;
                    case 110:
                        if ((gx == 4) & (gy == 4))
                            warpTo(3, 18, (byte) 110);
                        break;
                }
                break;
            case 10:
                switch (tile) {
                    case 107:
                        if ((gx == 34) & (gy == 35))
                            warpTo(27, 5, (byte) 107);
                        break;
                    case 109:
                        if ((gx == 3) & (gy == 18))
                            warpTo(4, 4, (byte) 109);
                        break;
                    // Both ways out of map 10, back to map 6 and to map 5, need bearDefeated. The
                    // door to map 5 opens dialog -8 instead of a message.
                    case 106:
                        if ((gx == 40) & (gy == 18))
                            if (mainCanvas.bearDefeated)
                                warpTo(5, 3, (byte) 106);
                            else
                                mainCanvas.messageBox.show("\u5916\u9762\u592a\u5371\u9669\u4e86\uff0c\u4e0d\u80fd\u51fa\u53bb");
                        break;
                    case 105:
                        if ((gx == 22) & (gy == 3))
                            if (mainCanvas.bearDefeated)
                                warpTo(9, 30, (byte) 105);
                            else {
                                // The -8 id is cast to a byte like the other dialog ids.
                                mainCanvas.popup = new DialogPanel(mainCanvas, (byte) -8,
                                        ScreenConfig.screenWidth - 20, 50, GameScreen.font);
                                mainCanvas.popup.textColor = 0;
                            }
                        break;
                }
                break;
            case 14:
                switch (tile) {
                    // Maps 14 to 17 form a chain: each door lands on the tile of the matching door
                    // on the next or previous map.
                    case 115:
                        if ((gx == 13) & (gy == 71))
                            warpTo(12, 4, (byte) 115);
                        break;
                }
                break;
            case 15:
                switch (tile) {
                    case 114:
                        if ((gx == 12) & (gy == 4))
                            warpTo(13, 71, (byte) 114);
                        break;
                    case 116:
                        if ((gx == 34) & (gy == 46))
                            warpTo(7, 2, (byte) 116);
                        break;
                }
                break;
            case 16:
                switch (tile) {
                    case 115:
                        if ((gx == 7) & (gy == 2))
                            warpTo(34, 46, (byte) 115);
                        break;
                    case 117:
                        if ((gx == 29) & (gy == 62))
                            warpTo(49, 4, (byte) 117);
                        break;
                }
                break;
            case 17:
                switch (tile) {
                    case 116:
                        if ((gx == 49) & (gy == 4))
                            warpTo(29, 62, (byte) 116);
                        break;
                }
                break;
        }
        // The hero faces the door tile, because this path always blocks the step.
        switch (dir) {
            case 10:
                setState(4);
                break;
            case 11:
                setState(6);
                break;
            case 12:
                setState(7);
                break;
            case 13:
                setState(5);
        }
        // true makes tryStep return false, so the hero never walks onto a door tile inside the
        // map.
        return true;
    }

    // The target map id is the tile code minus 100.
    public final void warpTo(int destTileX, int destTileY, byte zoneIndex) {
        // destTileX and destTileY are tile coordinates. For example, (21, 38) puts the hero at
        // pixel (336, 608).
        GameScreen.clearMapData();
        // Map data is cleared before the id changes.
        GameScreen.mapId =
                zoneIndex - 100;
        this.x =
                destTileX * 16;
        this.y =
                destTileY * 16;
        // x, y and mapId are already set when the screen is put into state 9, so whatever runs in
        // that state sees the new map and position.
        mainCanvas.setState((byte) 9);
    }

    /**
     * Resets the clip to the whole screen before drawing, so a clip left by earlier drawing cannot
     * cut off the hero or the emote.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        this.animatedHero.a(g);
        if (emoteIndex > -1) {
            // face.bin is a strip of five equal frames. Frame emoteIndex is drawn with its left
            // edge at the sprite's horizontal centre and its bottom at the sprite's top. For
            // example, a 100-pixel strip gives 20-pixel frames, and emoteIndex 2 starts at x 40.
            GraphicsUtil.drawRegion(g, AppUtil.getImage("/game/face.bin"), c() + (width >> 1),
                    d() - AppUtil.getImage("/game/face.bin").getHeight(),
                    AppUtil.getImage("/game/face.bin").getWidth() / 5, AppUtil.getImage("/game/face.bin").getHeight(),
                    emoteIndex * (AppUtil.getImage("/game/face.bin").getWidth() / 5), 0);
        }
    }

    /**
     * Screen x of the sprite's left edge: the 20-pixel-wide sprite is centred over its 16-pixel
     * tile and the camera offset is removed. Example: x 160 with cameraX 100 gives 160 - 2 - 100 =
     * 58.
     */
    public final int c() {
        return this.x - (this.width - 16) / 2 - GameScreen.cameraX;
    }

    /**
     * Screen y of the sprite's top: the 41-pixel-tall sprite has its bottom on the bottom of the
     * tile. Example: y 160 with cameraY 100 gives 160 - 25 - 100 = 35.
     */
    public final int d() {
        return this.y - (this.height - 16) - GameScreen.cameraY;
    }

    public final byte e() {
        return 0;
    }

    /**
     * Moves the hero by a pixel offset directly, with no bounds, flag or collision checks.
     */
    public final void a(int addx, int addy) {
        this.x += addx;
        this.y += addy;
    }

    /**
     * Returns the value last passed to setState, which the facingState field describes.
     */
    public final int getState() {
        return this.facingState;
    }


    /**
     * The state is also kept in facingState, which update and b() switch on.
     */
    public final void setState(int s) {
        this.animatedHero.a(s);
        this.animatedHero.c(-1);
        this.facingState = s;
    }

    /**
     * Returns true when a level is gained and false otherwise. The amount is added to
     * mainCanvas.player's exp, while the level test reads this hero's exp and expNeeded.
     */
    public final boolean addExperience(int amount) {
        mainCanvas.player.exp += amount;
        // Level 50 is the cap: no level-up happens there, however large exp gets.
        if (exp >= expNeeded & level < 50) {
            // setLevel sets exp to 0, so any exp past the threshold is dropped and one call gains
            // at most one level. Example: if this hero's exp reaches 25 against 18 at level 1, it
            // becomes level 2 with exp 0 and expNeeded 20.
            setLevel(level + 1);
            // The messages for levels 10, 25 and 40 show after the new stats are in place.
            if (level == 10) {
                mainCanvas.messageBox.show("\u5b66\u4f1a\u5168\u529b\u4e00\u51fb");
            } else if (level == 25) {
                mainCanvas.messageBox.show("\u5b66\u4f1a\u535c\u535c\u6124\u6012");
            } else if (level == 40) {
                mainCanvas.messageBox.show("\u5b66\u4f1a\u90e8\u843d\u795e\u8ff9");
            }

            return true;
        }

        return false;
    }

    /**
     * Example: hp 15, maxHp 17 and an amount of 5 gives 17. A negative amount is added as it is.
     */
    public final void addHp(int hp) {
        this.hp += hp;
        if (this.hp > this.maxHp)
            this.hp =
                    this.maxHp;
    }

    /**
     * Works like addHp for MP: it caps at maxMp and sets no lower bound.
     */
    public final void addMp(int mp) {
        this.mp += mp;
        if (this.mp > this.maxMp)
            this.mp =
                    this.maxMp;
    }

    /**
     * Sets every stat from one fixed row per level. exp goes to 0, and hp and mp are refilled to
     * their new maximum. A call with the current level does nothing, so it neither heals nor
     * applies the boosts again. A level outside 1 to 50 changes only level, keeps the other stats
     * and then applies both boosts on top of them.
     */
    public final void setLevel(int level) {
        if (this.level != level) {
            // level is assigned inside the switch expression, before any case runs, so the boost
            // loops below see the new level.
            switch ((this.level = level)) {
                // Every row writes the same eight fields and sets the current HP and MP equal to
                // their maximum, so each level-up fully heals.
                case 1:
                    // Exp
                    this.exp = 0;
                    this.expNeeded = 18;
                    // HP
                    this.maxHp = 17;
                    this.hp = 17;
                    // MP
                    this.maxMp = 11;
                    this.mp = 11;
                    // Defense & Attack
                    this.defense = 5;
                    this.attack = 2;
                    break;
                // From level 2 on, expNeeded, maxHp, maxMp and defense grow with each row. Attack
                // sometimes stays the same, as it does from level 2 to 3.
                case 2:
                    this.exp = 0;
                    this.expNeeded = 20;
                    this.maxHp = 20;
                    this.hp = 20;

                    this.maxMp = 13;
                    this.mp = 13;

                    this.defense = 6;
                    this.attack = 3;
                    break;
                case 3:
                    this.exp = 0;
                    this.expNeeded = 26;
                    this.maxHp = 23;
                    this.hp = 23;
                    this.maxMp = 15;
                    this.mp = 15;
                    this.defense = 7;
                    this.attack = 3;
                    break;
                case 4:
                    this.exp = 0;
                    this.expNeeded = 38;
                    this.maxHp = 27;
                    this.hp = 27;
                    this.maxMp = 18;
                    this.mp = 18;
                    this.defense = 9;
                    this.attack = 4;
                    break;
                case 5:
                    this.exp = 0;
                    this.expNeeded = 58;
                    this.maxHp = 32;
                    this.hp = 32;
                    this.maxMp = 21;
                    this.mp = 21;
                    this.defense = 10;
                    this.attack = 5;
                    break;
                case 6:
                    this.exp = 0;
                    this.expNeeded = 88;
                    this.maxHp = 36;
                    this.hp = 36;
                    this.maxMp = 24;
                    this.mp = 24;
                    this.defense = 12;
                    this.attack = 6;
                    break;
                case 7:
                    this.exp = 0;
                    this.expNeeded = 130;
                    this.maxHp = 41;
                    this.hp = 41;
                    this.maxMp = 27;
                    this.mp = 27;
                    this.defense = 13;
                    this.attack = 6;
                    break;
                case 8:
                    this.exp = 0;
                    this.expNeeded = 186;
                    this.maxHp = 47;
                    this.hp = 47;
                    this.maxMp = 31;
                    this.mp = 31;
                    this.defense = 15;
                    this.attack = 7;
                    break;
                case 9:
                    this.exp = 0;
                    this.expNeeded = 258;
                    this.maxHp = 53;
                    this.hp = 53;
                    this.maxMp = 35;
                    this.mp = 35;
                    this.defense = 17;
                    this.attack = 8;
                    break;
                // First of the three levels addExperience announces with a message.
                case 10:
                    this.exp = 0;
                    this.expNeeded = 347;
                    this.maxHp = 59;
                    this.hp = 59;
                    this.maxMp = 39;
                    this.mp = 39;
                    this.defense = 19;
                    this.attack = 9;
                    break;
                case 11:
                    this.exp = 0;
                    this.expNeeded = 456;
                    this.maxHp = 66;
                    this.hp = 66;
                    this.maxMp = 44;
                    this.mp = 44;
                    this.defense = 22;
                    this.attack = 11;
                    break;
                case 12:
                    this.exp = 0;
                    this.expNeeded = 587;
                    this.maxHp = 73;
                    this.hp = 73;
                    this.maxMp = 48;
                    this.mp = 48;
                    this.defense = 24;
                    this.attack = 12;
                    break;
                case 13:
                    this.exp = 0;
                    this.expNeeded = 742;
                    this.maxHp = 80;
                    this.hp = 80;
                    this.maxMp = 53;
                    this.mp = 53;
                    this.defense = 26;
                    this.attack = 13;
                    break;
                case 14:
                    this.exp = 0;
                    this.expNeeded = 923;
                    this.maxHp = 88;
                    this.hp = 88;
                    this.maxMp = 58;
                    this.mp = 58;
                    this.defense = 29;
                    this.attack = 14;
                    break;
                case 15:
                    this.exp = 0;
                    this.expNeeded = 1131;
                    this.maxHp = 96;
                    this.hp = 96;
                    this.maxMp = 64;
                    this.mp = 64;
                    this.defense = 32;
                    this.attack = 16;
                    break;
                case 16:
                    this.exp = 0;
                    this.expNeeded = 1369;
                    this.maxHp = 105;
                    this.hp = 105;
                    this.maxMp = 70;
                    this.mp = 70;
                    this.defense = 35;
                    this.attack = 17;
                    break;
                case 17:
                    this.exp = 0;
                    this.expNeeded = 1638;
                    this.maxHp = 114;
                    this.hp = 114;
                    this.maxMp = 76;
                    this.mp = 76;
                    this.defense = 38;
                    this.attack = 19;
                    break;
                case 18:
                    this.exp = 0;
                    this.expNeeded = 1942;
                    this.maxHp = 123;
                    this.hp = 123;
                    this.maxMp = 82;
                    this.mp = 82;
                    this.defense = 41;
                    this.attack = 20;
                    break;
                case 19:
                    this.exp = 0;
                    this.expNeeded = 2281;
                    this.maxHp = 133;
                    this.hp = 133;
                    this.maxMp = 88;
                    this.mp = 88;
                    this.defense = 44;
                    this.attack = 22;
                    break;
                case 20:
                    this.exp = 0;
                    this.expNeeded = 2657;
                    this.maxHp = 143;
                    this.hp = 143;
                    this.maxMp = 95;
                    this.mp = 95;
                    this.defense = 47;
                    this.attack = 23;
                    break;
                case 21:
                    this.exp = 0;
                    this.expNeeded = 3073;
                    this.maxHp = 153;
                    this.hp = 153;
                    this.maxMp = 102;
                    this.mp = 102;
                    this.defense = 51;
                    this.attack = 25;
                    break;
                case 22:
                    this.exp = 0;
                    this.expNeeded = 3531;
                    this.maxHp = 164;
                    this.hp = 164;
                    this.maxMp = 109;
                    this.mp = 109;
                    this.defense = 54;
                    this.attack = 27;
                    break;
                case 23:
                    this.exp = 0;
                    this.expNeeded = 4032;
                    this.maxHp = 175;
                    this.hp = 175;
                    this.maxMp = 116;
                    this.mp = 116;
                    this.defense = 58;
                    this.attack = 29;
                    break;
                case 24:
                    this.exp = 0;
                    this.expNeeded = 4579;
                    this.maxHp = 187;
                    this.hp = 187;
                    this.maxMp = 124;
                    this.mp = 124;
                    this.defense = 62;
                    this.attack = 31;
                    break;
                // Second of the three levels addExperience announces with a message.
                case 25:
                    this.exp = 0;
                    this.expNeeded = 5173;
                    this.maxHp = 199;
                    this.hp = 199;
                    this.maxMp = 132;
                    this.mp = 132;
                    this.defense = 66;
                    this.attack = 33;
                    break;
                case 26:
                    this.exp = 0;
                    this.expNeeded = 5817;
                    this.maxHp = 212;
                    this.hp = 212;
                    this.maxMp = 141;
                    this.mp = 141;
                    this.defense = 70;
                    this.attack = 35;
                    break;
                case 27:
                    this.exp = 0;
                    this.expNeeded = 6513;
                    this.maxHp = 224;
                    this.hp = 224;
                    this.maxMp = 149;
                    this.mp = 149;
                    this.defense = 74;
                    this.attack = 37;
                    break;
                case 28:
                    this.exp = 0;
                    this.expNeeded = 7261;
                    this.maxHp = 237;
                    this.hp = 237;
                    this.maxMp = 158;
                    this.mp = 158;
                    this.defense = 79;
                    this.attack = 39;
                    break;
                case 29:
                    this.exp = 0;
                    this.expNeeded = 8066;
                    this.maxHp = 251;
                    this.hp = 251;
                    this.maxMp = 167;
                    this.mp = 167;
                    this.defense = 83;
                    this.attack = 41;
                    break;
                case 30:
                    this.exp = 0;
                    this.expNeeded = 8927;
                    this.maxHp = 265;
                    this.hp = 265;
                    this.maxMp = 176;
                    this.mp = 176;
                    this.defense = 88;
                    this.attack = 44;
                    break;
                case 31:
                    this.exp = 0;
                    this.expNeeded = 9848;
                    this.maxHp = 279;
                    this.hp = 279;
                    this.maxMp = 186;
                    this.mp = 186;
                    this.defense = 93;
                    this.attack = 46;
                    break;
                case 32:
                    this.exp = 0;
                    this.expNeeded = 10831;
                    this.maxHp = 294;
                    this.hp = 294;
                    this.maxMp = 196;
                    this.mp = 196;
                    this.defense = 98;
                    this.attack = 49;
                    break;
                case 33:
                    this.exp = 0;
                    this.expNeeded = 11876;
                    this.maxHp = 309;
                    this.hp = 309;
                    this.maxMp = 206;
                    this.mp = 206;
                    this.defense = 103;
                    this.attack = 51;
                    break;
                case 34:
                    this.exp = 0;
                    this.expNeeded = 12987;
                    this.maxHp = 325;
                    this.hp = 325;
                    this.maxMp = 216;
                    this.mp = 216;
                    this.defense = 108;
                    this.attack = 54;
                    break;
                case 35:
                    this.exp = 0;
                    this.expNeeded = 14166;
                    this.maxHp = 340;
                    this.hp = 340;
                    this.maxMp = 226;
                    this.mp = 226;
                    this.defense = 113;
                    this.attack = 56;
                    break;
                case 36:
                    this.exp = 0;
                    this.expNeeded = 15414;
                    this.maxHp = 356;
                    this.hp = 356;
                    this.maxMp = 238;
                    this.mp = 238;
                    this.defense = 119;
                    this.attack = 59;
                    break;
                case 37:
                    this.exp = 0;
                    this.expNeeded = 16733;
                    this.maxHp = 373;
                    this.hp = 373;
                    this.maxMp = 248;
                    this.mp = 248;
                    this.defense = 124;
                    this.attack = 62;
                    break;
                case 38:
                    this.exp = 0;
                    this.expNeeded = 18125;
                    this.maxHp = 390;
                    this.hp = 390;
                    this.maxMp = 260;
                    this.mp = 260;
                    this.defense = 130;
                    this.attack = 65;
                    break;
                case 39:
                    this.exp = 0;
                    this.expNeeded = 19592;
                    this.maxHp = 408;
                    this.hp = 408;
                    this.maxMp = 272;
                    this.mp = 272;
                    this.defense = 136;
                    this.attack = 68;
                    break;
                // Third of the three levels addExperience announces with a message.
                case 40:
                    this.exp = 0;
                    this.expNeeded = 21137;
                    this.maxHp = 426;
                    this.hp = 426;
                    this.maxMp = 284;
                    this.mp = 284;
                    this.defense = 142;
                    this.attack = 71;
                    break;
                case 41:
                    this.exp = 0;
                    this.expNeeded = 22761;
                    this.maxHp = 444;
                    this.hp = 444;
                    this.maxMp = 296;
                    this.mp = 296;
                    this.defense = 148;
                    this.attack = 74;
                    break;
                case 42:
                    this.exp = 0;
                    this.expNeeded = 24466;
                    this.maxHp = 462;
                    this.hp = 462;
                    this.maxMp = 308;
                    this.mp = 308;
                    this.defense = 154;
                    this.attack = 77;
                    break;
                case 43:
                    this.exp = 0;
                    this.expNeeded = 26254;
                    this.maxHp = 481;
                    this.hp = 481;
                    this.maxMp = 320;
                    this.mp = 320;
                    this.defense = 160;
                    this.attack = 80;
                    break;
                case 44:
                    this.exp = 0;
                    this.expNeeded = 28128;
                    this.maxHp = 501;
                    this.hp = 501;
                    this.maxMp = 334;
                    this.mp = 334;
                    this.defense = 167;
                    this.attack = 83;
                    break;
                case 45:
                    this.exp = 0;
                    this.expNeeded = 30088;
                    this.maxHp = 520;
                    this.hp = 520;
                    this.maxMp = 346;
                    this.mp = 346;
                    this.defense = 173;
                    this.attack = 86;
                    break;
                case 46:
                    this.exp = 0;
                    this.expNeeded = 32138;
                    this.maxHp = 540;
                    this.hp = 540;
                    this.maxMp = 360;
                    this.mp = 360;
                    this.defense = 180;
                    this.attack = 90;
                    break;
                case 47:
                    this.exp = 0;
                    this.expNeeded = 34279;
                    this.maxHp = 561;
                    this.hp = 561;
                    this.maxMp = 374;
                    this.mp = 374;
                    this.defense = 187;
                    this.attack = 93;
                    break;
                case 48:
                    this.exp = 0;
                    this.expNeeded = 36513;
                    this.maxHp = 582;
                    this.hp = 582;
                    this.maxMp = 388;
                    this.mp = 388;
                    this.defense = 194;
                    this.attack = 97;
                    break;
                case 49:
                    this.exp = 0;
                    this.expNeeded = 38841;
                    this.maxHp = 603;
                    this.hp = 603;
                    this.maxMp = 402;
                    this.mp = 402;
                    this.defense = 201;
                    this.attack = 100;
                    break;
                // Last row. addExperience never raises the level past 50, so this row's expNeeded
                // is never used for a level-up.
                case 50:
                    this.exp = 0;
                    this.expNeeded = 10000;
                    this.maxHp = 624;
                    this.hp = 624;
                    this.maxMp = 416;
                    this.mp = 416;
                    this.defense = 208;
                    this.attack = 104;
                    break;
            }
            // Each count of GameScreen.statBoostCount adds 5 defense and 8 attack on top of the table.
            // For example, 2 at level 1 gives defense 15 and attack 18.
            for (int i = 0; i < (GameScreen.statBoostCount); ++i) {
                this.defense += 5;
                this.attack += 8;
            }
            // Each count of GameScreen.expBoostCount removes (expNeeded / 10) * 3, about 30%, with the
            // ones digit ignored. For example, 100 becomes 70 and then 49, and 18 becomes 15 and
            // then 12. Below 10 the requirement stops shrinking.
            for (int i = 0; i < (GameScreen.expBoostCount); ++i)
                this.expNeeded -= expNeeded / 10 * 3;
        }
    }
}
