/*
 * Runs a MIDP game canvas as one state machine. The byte field state decides three things: what
 * update() does with the last key, what tick() advances each frame, and what drawState() paints.
 * The loading states (5, 9, 11, 13, 14, 16, 18–21) do all their blocking work inside a single tick
 * and call addLoadProgress to repaint a progress bar; they then move on through setState, which
 * zeroes progress whenever one of them is left. The map state 10 stacks modal panels (popup, shop,
 * menu and its sub-panels) that update() tests in a fixed order, while the battle state 12 keeps
 * its own submenu flags. Paid purchases run through startNetworkRequest on a worker thread, and
 * tick() polls the result with handleShopResult, handleReviveResult or handleResurrectResult
 * according to the state; saveGame and loadGame write and read one shared field sequence in a
 * record store.
 */
package garraDex;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import app.common.AlertBox;
import app.common.AppUtil;
import app.common.ElapsedTimer;
import app.common.FixedMath;
import app.common.GraphicsUtil;
import app.common.LineReader;
import app.common.ListNode;
import app.common.MidiPlayer;
import app.common.NodeQueue;
import app.common.RecordStoreStream;
import app.common.ScreenConfig;
import app.common.TextPager;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends app.common.GameScreen 
{

    /**
     * Owning MIDlet. In this class it is used only to call exitGame, from the title menu's last
     * entry and from the system tab's last entry.
     */
    public garraDex_midlet midlet;

	/**
	 * Current screen state. The constructor starts it at 2 (the third logo), and tick walks 2 → 3
	 * → 4 from there. Inside this class every later change goes through setState, so the progress
	 * bar is reset whenever a loading state is left.
	 */
	public byte state;
	
	/**
	 * Shared font for the message box, every text pager and the menus, and used to measure label
	 * widths. drawState sets it on the Graphics at the start of every frame.
	 */
	public static Font font = ScreenConfig.defaultFont;
	
    /**
     * Cache for the three splash logos. drawLogo loads each one on its first draw, and
     * clearLogoCache releases them all before the startup animation takes over.
     */
    private Image logoImages[] = new Image[3];

	/**
	 * Screen images, loaded and freed in groups. The title images come from loadTitleAssets or
	 * state 5, mapImg and thingImg from loadMapAssets, the four battle images from
	 * loadBattleAssets, and failImg and successImg from their own loaders. drawMenu loads uiImg
	 * when it is first needed. Each draw method returns early while its images are null.
	 */
	private Image titleGroundImg, groundImg, titleImg, musicImg, mapImg, uiImg, thingImg, battleGroundImg, heroUiImg, monsterUiImg, updateImg, failImg, successImg;

	/**
	 * Last key read by update(). It is public and static and is overwritten on the next update()
	 * call.
	 */
	public static int keyCode;
	
    /**
     * Number of the current map. loadMap, teleportHome, returnFromHome, reviveInPlace and loadGame
     * build /secondMap/dataN.bin and /mapCode/dataN.bin from it.
     */
    public static int mapId;

    /**
     * Left edge of the visible map area in pixels. updateCamera sets it, and drawTiles subtracts
     * it from each tile's x.
     */
    public static int cameraX;

    /**
     * Top edge of the visible map area in pixels. It pairs with cameraX.
     */
    public static int cameraY;

    /**
     * Map height in tiles, taken from the header of the last file opened by openMapFile.
     */
    public static int mapRows;

	/**
	 * Map width in tiles, read from the same header just after mapRows.
	 */
	public static int mapCols;

	/**
	 * Tile grid indexed [row][col]. Each value is a column in the single-row tileset mapImg, and
	 * drawTiles skips values below 0. clearMapData nulls the grid so that loadMap reads it again
	 * from the file.
	 */
	public static int[][] mapData;

	/**
	 * Spawn codes per cell. loadMap turns code 1 into the hero. Codes that ListNode reports as
	 * prop or object codes become pooled sprites at that cell.
	 */
	public static int[][] mapCodeData;

	/**
	 * Cursor with several uses: the title entry (0 load … 5 exit), the row in the inventory or
	 * equipment stock pages, and the confirm/cancel button (0/1) of the use-item box. Each use
	 * applies its own range rules to it.
	 */
	public byte menuIndex;

	/**
	 * inventoryOpen shows listItems as BagItem stock that can be bought with gold. buyAmountOpen
	 * is the amount prompt drawn over that page.
	 */
	public	 boolean inventoryOpen, buyAmountOpen;
	/**
	 * Amount typed into the prompt, kept in the range 0–99. Digit keys append a digit and key 16
	 * removes the last one.
	 */
	public int buyCount;

	/**
	 * Equipment stock page over listItems, which holds Item objects here. Items are bought one at
	 * a time with gold.
	 */
	public	 boolean equipOpen;

	/**
	 * Panels of the map state. menuOpen is the five-tab menu. pageListOpen means the cursor is
	 * inside the current tab's list. useConfirmOpen is the use-item confirm box, and
	 * soundSettingsOpen is the on/off box of the system tab.
	 */
	public	  boolean menuOpen, pageListOpen, useConfirmOpen, soundSettingsOpen;

	/**
	 * Task detail pager opened from the task tab. While it is set, update() only scrolls textBox
	 * or closes the pager.
	 */
	public	 boolean taskDetailOpen;

	/**
	 * menuTab is the menu page (2 items, 3 tasks, 4 system). cursor is the row in that page's list
	 * once pageListOpen is set.
	 */
	public	byte menuTab, cursor;

	/**
	 * Request worker created by startNetworkRequest. Every result handler calls reset() on it
	 * after it reads a success or a failure.
	 */
	public	  NetworkSender loader;

	/**
	 * Panel animation shared by the map shop and the in-battle purchase panel. drawShop paints the
	 * shop panel only while this is non-null.
	 */
	public	  DialogAnimation dialog;

	/**
	 * The seven shop entries. shopCursor indexes them, and four places depend on this order:
	 * shopItemDescs, the precondition switch in update() (entries 4–6) and the result switch in
	 * handleShopResult.
	 */
	public final String[] shopItemNames = {"\u7ecf\u9a8c\u5c0f\u535c\u556a", "\u7ecf\u9a8c\u5927\u535c\u556a",
            "\u91d1\u5e01\u535c\u556a", "\u653b\u9632\u535c\u556a", "\u4f20\u9001\u535c\u556a",
            "\u9003\u8dd1\u535c\u556a", "\u70df\u96fe\u535c\u556a"};

	/**
	 * Confirm-box texts, one per entry of shopItemNames at the same index. Each is paged in a
	 * 126×185 pager.
	 */
	public final String[] shopItemDescs = {"\u70b9\u51fb\u786e\u5b9a\uff0c\u83b7\u8d60\u7ecf\u9a8c\u5c0f\u535c\u556a\uff0c\u8d44\u8d392\u5143\uff0c\u9700\u8981\u53d1\u9001\u77ed\u4fe11\u6761\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09,\u53ef\u4f7f\u4f60\u5f53\u524d\u5347\u7ea7\u5269\u4f59\u7ecf\u9a8c\u503c\u51cf\u5c1150%\uff0c\u8fd8\u53ef\u53e0\u52a0\u6548\u679c\u54e6.",
            "\u70b9\u51fb\u786e\u5b9a\uff0c\u83b7\u8d60\u7ecf\u9a8c\u5927\u535c\u556a\uff0c\u8d44\u8d392\u5143\uff0c\u9700\u8981\u53d1\u9001\u77ed\u4fe11\u6761\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09,\u6c38\u4e45\u51cf\u5c11\u4f60\u4ee5\u540e\u5347\u7ea7\u6240\u9700\u7ecf\u9a8c\u503c30%\uff0c\u8fd8\u53ef\u53e0\u52a0\u6548\u679c\u54e6.",
            "\u70b9\u51fb\u786e\u5b9a\uff0c\u83b7\u8d60\u91d1\u5e01\u535c\u556a\uff0c\u8d44\u8d392\u5143\uff0c\u9700\u8981\u53d1\u9001\u77ed\u4fe11\u6761\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09,\u94b1\u662f\u591a\u591a\u76ca\u5584\u7684\uff0c\u9a6c\u4e0a\u83b7\u5f971000\u91d1\u5e01.",
            "\u70b9\u51fb\u786e\u5b9a\uff0c\u83b7\u8d60\u653b\u9632\u535c\u556a\uff0c\u8d44\u8d392\u5143\uff0c\u9700\u8981\u53d1\u9001\u77ed\u4fe11\u6761\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09,\u602a\u7269\u662f\u8d8a\u6765\u8d8a\u5389\u5bb3\uff0c\u6253\u4e0d\u8fc7\u7684\u8bdd\u53ef\u8ba9\u4f60\u589e\u52a05\u70b9\u653b\u51fb\u529b8\u70b9\u9632\u5fa1\u529b.",
            "\u70b9\u51fb\u786e\u5b9a\uff0c\u83b7\u8d60\u4f20\u9001\u535c\u556a\uff0c\u8d44\u8d392\u5143\uff0c\u9700\u8981\u53d1\u9001\u77ed\u4fe11\u6761\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09,\u662f\u4e0d\u662f\u8ff7\u8def\u5566\uff0c\u8fd9\u53ef\u8ba9\u4f60\u76f4\u63a5\u8fd4\u56de\u90e8\u843d\u4f11\u6574\uff0c\u518d\u4e0e\u4efb\u4f55\u536b\u5175\u4ea4\u8c08\u53ef\u8fd4\u56de\u5f53\u524d\u70b9.",
            "\u70b9\u51fb\u786e\u5b9a\uff0c\u83b7\u8d60\u9003\u8dd1\u535c\u556a\uff0c\u8d44\u8d392\u5143\uff0c\u9700\u8981\u53d1\u9001\u77ed\u4fe11\u6761\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09,\u4e0d\u60f3\u6218\u6597\u6216\u6253\u4e0d\u8fc7\u65f6\uff0c\u5c31\u7528\u8fd9\u4e2a\u5427\uff0c\u5b83\u80fd\u8ba9\u4f60\u5728\u4eca\u540e\u7684\u6240\u6709\u6218\u6597\u4e2d\u90fd\u80fd\u987a\u5229\u9003\u8dd1.",
            "\u70b9\u51fb\u786e\u5b9a\uff0c\u83b7\u8d60\u70df\u96fe\u535c\u556a\uff0c\u8d44\u8d392\u5143\uff0c\u9700\u8981\u53d1\u9001\u77ed\u4fe11\u6761\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09,\u4e0d\u60f3\u88ab\u602a\u7269\u6253\u6270\uff0c\u5c31\u7528\u70df\u96fe\u535c\u556a\uff0c\u5b83\u80fd\u8ba9\u4f60\u5728\u672c\u5f20\u5730\u56fe\u5185\u4e0d\u9047\u654c."};

    /**
     * Shop list is open. Up and down wrap over the seven names.
     */
    public boolean shopOpen;
    public int shopCursor;
    /**
     * Confirm box shown after an entry is picked. Cursor 0 is the confirm button and 1 is cancel,
     * matching the positions drawShop uses.
     */
    public boolean shopConfirmOpen;
    public int shopConfirmCursor;
	/**
	 * Counts of two stacking purchases, both saved with the game. statBoostCount rises with each
	 * +5 attack / +8 defence purchase. expBoostCount is only counted and saved in this class.
	 */
	public static int expBoostCount, statBoostCount;
    /**
     * Return point for the home teleport: map number, direction code in the 4–7 form, and tile
     * coordinates. teleportHome writes them; returnFromHome reads them and then sets them to 0.
     */
    public static int savedMapId, savedDirection, savedMapX, savedMapY;
    /**
     * boughtRoute makes running always succeed against non-boss enemies and blocks buying it
     * again. boughtMapGuard is cleared by every loadMap, so it lasts for one map only.
     */
    public static boolean boughtRoute, boughtMapGuard;
    /**
     * Revive point recorded by onBattleLost and used by reviveInPlace: map number, direction code,
     * and returnX/returnY in tiles.
     */
    public static int returnMapId, returnState;
    public static int returnX, returnY;
    /**
     * Purchase panel opened from the id -1 entry of the battle item list. rewardCursor 0 confirms
     * and 1 cancels.
     */
    public boolean rewardOpen;
    public int rewardCursor;

    /**
     * Tab titles. menuTab indexes this array and wraps over its length in both directions.
     */
    public final String[] menuTabNames = {"状态", "装备", "物品", "任务", "系统"};

    /**
     * System tab entries. The cursor cases 0–4 in update() follow this order: save, load, sound,
     * back to title, exit.
     */
    public final String[] subMenuNames = {"存档", "读取", "声音设置", "返回主菜单", "退出游戏"};

    /**
     * Map hero. loadMap creates it from spawn code 1, or loadGame creates it. It also holds the
     * stats, gold and kill counters that saveGame writes.
     */
    public Hero2 player;

    /**
     * Hero shown in battle. States 13 and 14 create it and unloadBattleAssets nulls it. Its flags
     * (active, frozen, burning, charmed, guarding) decide which battle inputs are accepted.
     */
    public Hero battle;

    /**
     * Current opponent, built by spawnRandomEnemy or spawnEnemy. Its layer value is the enemy type
     * that onBattleWon and the escape check test.
     */
    public Monster enemy;

    /**
     * Object pool. objectList hands objects out through obtainMapObject and is walked to update,
     * draw, search and save them.
     */
    public MapObject[] mapObjects;

    public NodeQueue objectList;

    /**
     * Prop pool sized by PropSprite.poolSize. itemList hands the props out and is walked for
     * drawing and saving.
     */
    public PropSprite[] itemPool;

    public NodeQueue itemList;

	//----------- 音频与提示、存档 -----------
	MidiPlayer soundPlayer = new MidiPlayer();

	/**
	 * Popup message. While it is visible, update() reads no keys, and drawState paints it last so
	 * it sits above every screen.
	 */
	AlertBox messageBox = new AlertBox();			 

	/**
	 * Shared timer. It paces the splash states, the title arrows, the title reload and the wait
	 * before a won battle is left. Any mark() therefore restarts the count for every other user.
	 */
	ElapsedTimer timer = new ElapsedTimer();

	/**
	 * Record store for the single save slot. exists() also decides whether the title menu can
	 * highlight the load entry and whether the system tab's load works.
	 */
	RecordStoreStream storage = new RecordStoreStream("garraDex");

	//----------- 对话与任务 -----------
	DialogPanel popup;

	/**
	 * Accepted tasks as QuestInfo objects (type, key). The task tab lists them and builds each
	 * detail text from the key.
	 */
	Vector tasks;

	/**
	 * Bag contents as BagItem objects. While the battle item menu is open, element 0 is an extra BagItem
	 * with id -1; the paths that close the menu remove it again.
	 */
	Vector bagItems;

	/**
	 * Owned equipment as Item objects. A purchase is refused if an item of the same type is
	 * already owned. The status tab reads the attack bonus from category 3 and the defence bonus
	 * from category 1.
	 */
	Vector equipItems;

	/**
	 * Scene names already entered. loadMap spawns props and objects only on a scene's first visit,
	 * and creates the hero from code 1 only while 主场景 is not yet in the list.
	 */
	Vector visitedMaps;

    /**
     * Stock shown by the inventory and equipment pages. Closing either page with key 16 empties
     * it.
     */
    Vector listItems;

    /**
     * Single pager reused by the story and credits pages, the shop confirm box, the task detail,
     * the stock descriptions, the purchase panel and the defeat screen. Each opener replaces it
     * with its own.
     */
    TextPager textBox;

    /**
     * Animation slot. In state 3 it holds the startup animation. In the map state, while it is
     * set, the menu and shop keys are ignored, and when it finishes it can open the first-visit
     * dialogs.
     */
    public DialogAnimation startupAnim;

    /**
     * NPC conversation in progress. While it is set, the hero is not updated and the menu and shop
     * keys are ignored.
     */
    public Npc chat;

    /**
     * Scene name taken from the map file header. The tileset, music, battle background, enemy pick
     * and first-visit dialogs all compare against it.
     */
    public String mapName;

    /**
     * Set once the battle is won. drawBattle then shows the reward screen and leaves the battle
     * once 2500 ms have passed since the timer's last mark.
     */
    boolean battleWon;

    /**
     * Selects the level-up version of the reward screen in drawReward.
     */
    boolean leveledUp;

    /**
     * Battle command that is highlighted: 0 attack, 1 defend, 2 item, 3 run. Left and right wrap
     * it over 0–3.
     */
    byte battleCommand;

    /**
     * Row in the open battle submenu: the skill index in the attack list, or the item index in the
     * item list, where index 0 is the id -1 entry.
     */
    byte subCursor;

    /**
     * The four battle submenu flags. The confirm key opens one at a time, and states 13 and 14
     * clear all four before each battle.
     */
    boolean attackMenuOpen;

    boolean defendMenuOpen;

    boolean useMenuOpen;

    boolean runMenuOpen;

    /**
     * Random encounter delay drawn by resetEncounterTimer and saved with the game.
     */
    long nextEncounterTime;

	// /index.txt 的各行
    public static String[] mapNames = readLinesFromResource("/index.txt", "UTF-8");
    /**
     * One-shot flags for the dialogs that open when an animation ends in the mid scene and in the
     * high scene. Both are saved, so the dialogs do not repeat after a load.
     */
    public boolean visitedMid;
	public boolean visitedHigh;
    /**
     * Set when enemy layer 52 is beaten. It is saved and loaded with the game.
     */
    public boolean bearDefeated;
    /**
     * When set, state 9 opens dialog -9 right after the map loads and then clears the flag. The
     * flag is saved with the game.
     */
    public boolean warpDialogPending;
	/**
	 * Loading bar percentage, 0–100. addLoadProgress raises it and setState sets it back to 0.
	 */
	int progress;
       
	/**
	 * Enemy type for the next fixed battle. startBossBattle stores it and state 14 reads it.
	 */
	byte bossType;
	
	/**
	 * Frame counter for the title arrows. Only its value modulo 3 is used, as a 0–2 pixel swing.
	 */
	int titleAnimFrame;	

	/**
	 * Two-step press feedback on the title menu. update() sets both flags; tick clears one per
	 * frame after a 100 ms sleep; drawTitleMenu shows the pressed image, then the bar, then the
	 * normal entry.
	 */
	boolean showPressedFrame, showBarFrame;

    /**
     * Opening slide-in of a new game. introOffset pushes the map down and introBarHeight sizes the
     * black bars. drawMap shrinks both once per paint and clears introActive at the end; until
     * then update and tick ignore the map state.
     */
    public boolean introActive;
    public int introOffset;
    public int introBarHeight;

    /**
     * Lift of the level-up icon, 0–5 pixels, raised by one each frame.
     */
    byte rewardFrame;
    /**
     * Start time of the reward screen. drawReward times every phase from this value, and
     * rewardNowMs holds the time of the current frame.
     */
    public long rewardStartMs;
    public long rewardNowMs;

	/**
	 * 读取文本文件的所有行
	 */
    public static final String[] readLinesFromResource(String path, String encoding) {
		// Stays an empty array unless the whole file is read. Any exception, a missing resource
		// included, leaves result unchanged, because it is only replaced after the loop ends.
		String[] result = new String[0];
		try {
		// The resource is looked up through String's class, so the path has to be absolute, as
		// "/index.txt" is. A relative path would resolve inside java.lang.
		LineReader reader = new LineReader("".getClass().getResourceAsStream(path), encoding);
		Vector lines = new Vector();
        String line;
			while ((line = reader.readLine()) != null) {
				lines.addElement(line);
			}
			reader.close();
			// copyInto needs an array of exactly the collected size.
			result = new String[lines.size()];
			lines.copyInto(result);
		} catch (Exception ignored) {
		}
		return result;
	}


    /**
     * Sets the message style and the player volume. Starting at state 2 makes the third logo the
     * first screen, and timer.mark() starts its 1000 ms.
     */
    public GameScreen(garraDex_midlet midlet) 
    {
        super();
        this.midlet = midlet;
		soundPlayer.volume = 100;
        messageBox.setFont(font);
        messageBox.setColor(195, 105, 18);
		state = 2;
		timer.mark();
	}

	/**
	 * A call with the state already current does nothing, so progress is kept. The old state is
	 * tested, not the new one: leaving any loading state zeroes progress, so the next loading
	 * state starts its bar empty.
	 */
	public final void setState(byte newState) 
	{
		if (state != newState) 
		{
            // 重置进度（标题加载、新游戏、地图加载、存读、战斗等）
            if (state == 9 | state == 16 | state == 13 | state == 14 | state == 11 | state == 18 | state == 5 | state == 19 | state == 20 | state == 21) 
            {
				progress = 0;
			}
			state = newState;
		}
	}

	/**
	 * Allows one request at a time; while NetworkSender.busy is set, the call does nothing. The
	 * request runs on its own thread, and the result handler polled in tick() for the current
	 * state reads the outcome.
	 */
	public final void startNetworkRequest() 
	{
		if (!NetworkSender.busy) 
		{
			loader = NetworkSender.create();
			// The second argument is the second line of /index.txt with its first character
			// dropped.
			loader.send(ScreenConfig.encodedKeyString, mapNames[1].substring(1));
			Thread worker;
			(worker = new Thread(loader)).start();
        }
	}
	
	/**
	 * 执行应用程序逻辑以处理按键事件和更新状态。
	 */
    public final void update() {
        // Keys are ignored entirely while a message box is up or a request is in flight. This also
        // keeps shopCursor fixed until handleShopResult reads it. Only the last key since the
        // previous call is used; clearHistory discards the rest.
        if ((!messageBox.visible ) & (!NetworkSender.busy )) 
		{
			keyCode = keys.lastKey(); 
            keys.clearHistory();

            switch (state) {
				case 4:
                    // Confirm keys 15, 14 and 5 run the highlighted title entry.
                    if (keyCode == 15 | keyCode == 14 | keyCode == 5 ) 
					{
						switch (menuIndex) 
						{
							// Load: the title images are freed first, and state 16 then runs
							// loadGame within one tick.
							case 0: // 读档
                                try {
									unloadTitleAssets();
									setState((byte) 16);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // New game: initNewGame resets all run state and nulls the map grids,
                            // then state 9 loads map 1.
                            case 1: // 新游戏
                                unloadTitleAssets();
                                initNewGame();
                                setState((byte) 9);
								break;
                            case 2: // 声音设置
								setState((byte) 6);
								break;
                            // The story and credits pages are sized to the screen less margins and
                            // are drawn over groundImg. That image is still loaded, because this
                            // path does not call unloadTitleAssets.
                            case 3: // 背景介绍
								textBox = new TextPager("\u6e38\u620f\u6545\u4e8b\uff1a\n\u5728\u539f\u59cb\u68ee\u6797\u7684\u6df1\u5904\uff0c\u6709\u4e00\u4e2a\u5c0f\u5c0f\u7684\u90e8\u843d\uff0c\u91cc\u9762\u4f4f\u7740\u4e00\u7fa4\u53ef\u7231\u7684\u539f\u59cb\u4eba\u3002\u4ed6\u4eec\u4ee5\u6253\u730e\uff0c\u79cd\u7530\uff0c\u755c\u517b\uff0c\u6293\u9c7c\u4e3a\u751f\u3002\u8fc7\u7740\u4e16\u5916\u6843\u6e90\uff0c\u8212\u670d\u60a0\u54c9\u7684\u65e5\u5b50\u3002\n\u90e8\u843d\u4e2d\u6709\u4e2a\u89c4\u5b9a\uff0c\u6bcf5\u5e74\u5c31\u8981\u4e3e\u884c\u4e00\u6b21\u90e8\u843d\u9996\u9886\u9009\u4e3e\uff0c\u53ea\u8981\u90e8\u843d\u4e2d\u5e74\u6ee1\u4e00\u5b9a\u5c81\u6570\u7684\u4eba\u90fd\u53ef\u62a5\u540d\u53c2\u52a0\u3002\u5185\u5bb9\u4e3a\u901a\u8fc7\u90e8\u843d\u957f\u8001\u8bbe\u7acb\u7684\u8003\u9a8c\uff0c\u7b2c\u4e00\u4e2a\u5b8c\u6210\u7684\u4eba\u5c31\u53ef\u5f53\u4e0a\u90e8\u843d\u9996\u9886\uff0c\u4eab\u53d7\u90e8\u843d\u4eba\u7684\u4f9b\u5949\u3002\n\u6211\u4eec\u7684\u4e3b\u89d2\u535c\u535c\u662f\u4e00\u4e2a\u61d2\u61d2\u6563\u6563\u7684\u4eba\uff0c\u6bcf\u5929\u4e0d\u662f\u6293\u9c7c\uff0c\u5403\u996d\uff0c\u7761\u89c9\u5c31\u662f\u6363\u4e71\u3002\u4eca\u5e74\u662f\u9996\u9886\u9009\u4e3e\u7684\u4e00\u5e74\uff0c\u535c\u535c\u7684\u5988\u5988\u5b9e\u5728\u770b\u4e0d\u60ef\u4ed6\u7684\u6837\u5b50\u4e86\uff0c\u903c\u7740\u4ed6\u53c2\u52a0\u3002\u65e0\u5948\uff0c\u535c\u535c\u53ea\u80fd\u62ff\u8d77\u5e73\u65f6\u6363\u4e71\u7684\u552f\u4e00\u6b66\u5668\uff0c\u53bb\u957f\u8001\u5904\u62a5\u540d\u4e86\u3002\n\u64cd\u4f5c\u65b9\u6cd5\uff1a\n2\u952e\uff1a\u5f80\u4e0a\u79fb\u52a8\n4\u952e\uff1a\u5f80\u5de6\u79fb\u52a8\n5\u952e\uff1a\u786e\u5b9a\n6\u952e\uff1a\u5f80\u53f3\u79fb\u52a8\n8\u952e\uff1a\u5f80\u4e0b\u79fb\u52a8\n\u5de6\u8f6f\u952e\uff1a\u5f39\u51fa\u83dc\u5355\n\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\n", font, ScreenConfig.screenWidth - 16, ScreenConfig.screenHeight - 10);
								textBox.setColor(0, 0, 0);
                                setState((byte) 7);
								break;
                            case 4: // 版权信息
								textBox = new TextPager("\u7248\u6743\u6240\u6709\nExample Studio\n\u4e2d\u56fd\u5730\u533a\u603b\u53d1\u884c\uff1a\nExample Publisher\n", font, ScreenConfig.screenWidth - 16, ScreenConfig.screenHeight - 10);
								textBox.setColor(0, 0, 0);
                                setState((byte) 8);
								break;
                            case 5: // 退出游戏
                                midlet.exitGame();
                                break;
                            default:
                                break;
                        }
                    } else if (keyCode == 12 | keyCode == 4) 
                    {
                        // Left steps back with wrap. With a save the range is 0–5; without one it
                        // is 1–5, so the load entry cannot be highlighted. Example: no save and
                        // index 1 → 0 → wraps to 5. storage.exists() may throw, so the step is
                        // guarded.
                        try {
							menuIndex--;
                            if (storage.exists()) {
								if (menuIndex < 0) menuIndex = 5;
                            } else if (menuIndex < 1) {
								menuIndex = 5;
							}
							showPressedFrame = true;
							showBarFrame = true;
                        } catch (Exception ignored) {
                        }
                    } else if (keyCode == 13 | keyCode == 6) 
                    {
                        // Right wraps 5 → 0 when a save exists and 5 → 1 when none does. Both
                        // directions set the two press-frame flags.
                        try {
							menuIndex++;
                            if (storage.exists()) {
								if (menuIndex > 5) menuIndex = 0;
                            } else if (menuIndex > 5) {
								menuIndex = 1;
							}
							showPressedFrame = true;
							showBarFrame = true;
                        } catch (Exception ignored) {
                        }
                    }
                    break;

                case 6: // 声音开关
                    if (keyCode == 15 | keyCode == 14 | keyCode == 5 ) 
					{
						// Flips music using the file already loaded in the player, so the title
						// music is the one that resumes.
						toggleMusic(soundPlayer.currentFile);
						return;
                    }
					if (keyCode == 16) 
					{
						setState((byte) 4);
						return;
                    }
                    break;

                case 7:
                case 8:
                    // Keys 10/2 scroll up and 11/8 scroll down. Key 16 returns to the title menu,
                    // whose images are still loaded.
                    if (keyCode == 10 | keyCode == 2) 
					{
						textBox.scrollUp();
						return;
                    }
                    if (keyCode == 11 | keyCode == 8) 
					{
						textBox.scrollDown();
						return;
					}
					if (keyCode == 16) 
					{
						setState((byte) 4);
						return;
					}
                    break;

                case 10:
                    // No input is taken until the intro slide-in in drawMap finishes.
                    if (introActive) return;
                    // The panels below are tested from the innermost to the outermost, and each
                    // returns after handling a key, so only the top panel reacts. Keys 14 and 5
                    // page a popup; when it finishes it is dropped.
                    if (popup != null) 
                    {
                        if (keyCode == 14 | keyCode == 5 ) 
                        {
                            popup.advance();
                        }
                        if (popup.finished) 
                        {
                            // Script 11 ends the game: showEnding switches to state 18, which
                            // loads the ending screen.
                            if (popup.scriptId == 11) 
                            {
                                showEnding();
                            }
                            popup = null;
                        }
                        return;
                    }
                    if (shopConfirmOpen) 
                    {
                        // Confirm on button 0 first checks the preconditions of entries 4–6. A
                        // refused purchase only shows a message and sends nothing. Otherwise the
                        // request is sent, and handleShopResult applies the entry when the answer
                        // arrives.
                        if (keyCode == 15 | keyCode == 14 | keyCode == 5) 
                        {
                            if (shopConfirmCursor == 0) 
                            {
                                switch (shopCursor) 
                                {
                                    case 4:
                                        // Entry 4 moves to map 1 and is refused while mapName is
                                        // 主场景.
                                        if (mapName.equals("主场景")) 
                                        {
                                            messageBox.show("你已经在部落!");
                                            return;
                                        }
                                        break;
                                    // Entry 5 sets a flag that only a new game clears, so a second
                                    // purchase is refused.
                                    case 5:
                                        if (boughtRoute) 
                                        {
                                            messageBox.show("你已经购买过!");
                                            return;
                                        }
                                        break;
                                    // Entry 6 is refused in 主场景, and also while the flag is
                                    // already set for this map. loadMap clears that flag.
                                    case 6:
                                        if (mapName.equals("主场景")) 
                                        {
                                            messageBox.show("部落是安全的!");
                                            return;
                                        }
                                        if (boughtMapGuard) 
                                        {
                                            messageBox.show("本张地图安全!");
                                            return;
                                        }
                                        break;
                                }
                                startNetworkRequest();
                            } else 
                            {
                                shopConfirmOpen = false;
                                shopOpen = true;
                            }
                            return;
                        }
                        if (keyCode == 16) 
                        {
                            shopConfirmOpen = false;
                            shopOpen = true;
                            return;
                        }
                        // Left and right toggle between the two buttons; up and down scroll the
                        // description.
                        if (keyCode == 12 | keyCode == 13 | keyCode == 4 | keyCode == 6) 
                        {
                            if (shopConfirmCursor == 0) 
                            {
                                shopConfirmCursor = 1;
                            } else 
                            {
                                shopConfirmCursor = 0;
                            }
                            return;
                        }
                        if (keyCode == 10 | keyCode == 2) 
                        {
                            textBox.scrollUp();
                            return;
                        }
                        if (keyCode == 11 | keyCode == 8) 
                        {
                            textBox.scrollDown();
                            return;
                        }
                        return;
                    }
                    // Shop list: up and down wrap over the seven entries. Confirm swaps the list
                    // for the confirm box on button 0. Key 16 closes the shop and drops the panel
                    // animation.
                    if (shopOpen) 
                    {
                        if (keyCode == 10 | keyCode == 2) 
                        {
                            shopCursor--;
                            if (shopCursor < 0) 
                            {
                                shopCursor = shopItemNames.length - 1;
                            }
                            return;
                        }
                        if (keyCode == 11 | keyCode == 8) 
                        {
                            shopCursor++;
                            if (shopCursor > shopItemNames.length - 1) 
                            {
                                shopCursor = 0;
                            }
                            return;
                        }
                        if (keyCode == 15 | keyCode == 14 | keyCode == 5) 
                        {
                            shopConfirmOpen = true;
                            shopConfirmCursor = 0;
                            shopOpen = false;
                            // The 126×185 pager fits inside the panel, which drawShop paints
                            // starting at (57, 54).
                            textBox = new TextPager(shopItemDescs[shopCursor], font, 126, 185);
                            textBox.setColor(195, 105, 18);
                            return;
                        }
                        if (keyCode == 16) 
                        {
                            shopOpen = false;
                            dialog = null;
                            System.gc();
                            return;
                        }
                        return;
                    }
                    // Left and right both flip the music, because there are only two choices.
                    if (soundSettingsOpen) 
                    {
                        if (keyCode == 16) 
                        {
                            soundSettingsOpen = false;
                            return;
                        }
                        if (keyCode == 12 | keyCode == 4) 
                        {
                            toggleMusic(soundPlayer.currentFile);
                            return;
                        }
                        if (keyCode == 13 | keyCode == 6) 
                        {
                            toggleMusic(soundPlayer.currentFile);
                            return;
                        }
                        return;
                    }
                    if (taskDetailOpen) 
                    {
                        if (keyCode == 16) 
                        {
                            taskDetailOpen = false;
                            return;
                        }
                        if (keyCode == 10 | keyCode == 2) 
                        {
                            textBox.scrollUp();
                            return;
                        }
                        if (keyCode == 11 | keyCode == 8) 
                        {
                            textBox.scrollDown();
                            return;
                        }
                        return;
                    }
                    // Amount prompt. Key 5 is not a confirm key here because digits 0–9 are typed
                    // into buyCount.
                    if (buyAmountOpen) 
                    {
                        if (keyCode == 15 | keyCode == 14) 
                        {
                            if (menuIndex < listItems.size()) 
                            {
                                // A zero amount is refused. Key 16 can reduce the amount to 0.
                                if (buyCount <= 0) 
                                {
                                    messageBox.show("\u8f93\u5165\u6570\u4e3a0");
                                    return;
                                }
                                BagItem item = (BagItem) listItems.elementAt(menuIndex);
                                // Total cost is price × amount. Example: price 30 and amount 4
                                // need 120 gold.
                                if (player.gold >= item.getPrice() * buyCount) 
                                {
                                    boolean merged = false;
                                    int index = 0;
                                    // Looks for an owned stack with the same id. A stack holds at
                                    // most 99, and going over that refuses the whole purchase.
                                    while (index < bagItems.size()) 
                                    {
                                        BagItem owned;
                                        if ((owned = (BagItem) bagItems.elementAt(index)).getId() != item.getId()) 
                                        {
                                            index++;
                                            continue;
                                        }
                                        // Example: owning 95 and buying 5 makes 100, which is over
                                        // the limit, so nothing is bought and the prompt closes.
                                        if (owned.getCount() + buyCount > 99) 
                                        {
                                            messageBox.show("\u8d85\u8fc7\u6700\u5927\u643a\u5e26\u6570");
                                            buyAmountOpen = false;
                                            return;
                                        }
                                        owned.setCount(owned.getCount() + buyCount);
                                        merged = true;
                                        break;
                                    }
                                    if (!merged) 
                                    {
                                        // A new stack stores the list's own BagItem object, with its
                                        // count set to the amount.
                                        item.setCount(buyCount);
                                        bagItems.addElement(item);
                                    }
                                    // Gold is deducted only after the stack is updated, on both
                                    // the merge path and the new-stack path.
                                    player.gold = player.gold - item.getPrice() * buyCount;
                                    messageBox.show("\u8d2d\u4e70\u6210\u529f");
                                    buyAmountOpen = false;
                                    return;
                                }
                                messageBox.show("\u91d1\u5e01\u4e0d\u8db3");
                                buyAmountOpen = false;
                                return;
                            }
                            return;
                        }
                        if (keyCode == 16) 
                        {
                            // Key 16 acts as backspace: 12 → 1 → 0, and one more press at 0 closes
                            // the prompt.
                            if (buyCount <= 0) 
                            {
                                buyAmountOpen = false;
                                return;
                            }
                            buyCount /= 10;
                            return;
                        }
                        // Digits append to the amount. The prompt opens at 1, so typing 2 gives
                        // 12. Anything above 99 is capped: 12 followed by 5 gives 125, which
                        // becomes 99.
                        if (keyCode >= 0 & keyCode <= 9) 
                        {
                            buyCount = buyCount * 10 + keyCode;
                            if (buyCount > 99) 
                            {
                                buyCount = 99;
                            }
                        }
                        return;
                    }
                    // Stock page: confirm opens the amount prompt at 1. Key 16 empties listItems,
                    // closes the page and frees uiImg, which drawMenu loads again when it is next
                    // needed.
                    if (inventoryOpen) 
                    {
                        if (keyCode == 15 | keyCode == 14 | keyCode == 5) 
                        {
                            buyAmountOpen = true;
                            buyCount = 1;
                            return;
                        }
                        if (keyCode == 16) 
                        {
                            if (listItems.size() > 0) 
                            {
                                listItems.removeAllElements();
                            }
                            inventoryOpen = false;
                            if (uiImg != null) 
                            {
                                uiImg = null;
                                System.gc();
                            }
                            return;
                        }
                        if (keyCode == 10 | keyCode == 2) 
                        {
                            if (!buyAmountOpen) 
                            {
                                // Up and down clamp at the ends without wrapping, and each move
                                // rebuilds the 150×70 description pager for the new row.
                                menuIndex--;
                                if (menuIndex < 0) 
                                {
                                    menuIndex = 0;
                                }
                                textBox = new TextPager(((BagItem) listItems.elementAt(menuIndex)).getDescription(), font, 150, 70);
                            }
                            return;
                        }
                        if ((keyCode == 11 | keyCode == 8) && !buyAmountOpen) 
                        {
                            menuIndex++;
                            if (menuIndex > listItems.size() - 1) 
                            {
                                menuIndex = (byte) (listItems.size() - 1);
                            }
                            textBox = new TextPager(((BagItem) listItems.elementAt(menuIndex)).getDescription(), font, 150, 70);
                        }
                        return;
                    }
                    if (equipOpen) 
                    {
                        if (keyCode == 15 | keyCode == 14 | keyCode == 5) 
                        {
                            // Equipment costs getValue() gold and is bought one at a time, with no
                            // amount prompt.
                            if (menuIndex < listItems.size()) 
                            {
                                Item equipment = (Item) listItems.elementAt(menuIndex);
                                if (player.gold >= equipment.getValue()) 
                                {
                                    // An owned item of the same type refuses the purchase. For
                                    // categories 3 and 1, an owned item of the same category is
                                    // removed so the new one takes its place.
                                    for (int i = 0; i < equipItems.size(); i++) 
                                    {
                                        Item owned;
                                        if ((owned = (Item) equipItems.elementAt(i)).getType() == equipment.getType()) 
                                        {
                                            messageBox.show("\u5df2\u6709\u76f8\u540c\u88c5\u5907");
                                            return;
                                        }
                                        if ((equipment.getCategory() == 3 | equipment.getCategory() == 1) && equipment.getCategory() == owned.getCategory()) 
                                        {
                                            equipItems.removeElementAt(i);
                                        }
                                    }
                                    player.gold = player.gold - equipment.getValue();
                                    equipItems.addElement(equipment);
                                    messageBox.show("\u8d2d\u4e70\u6210\u529f");
                                } else 
                                {
                                    messageBox.show("\u91d1\u5e01\u4e0d\u8db3");
                                }
                            }
                            return;
                        }
                        if (keyCode == 16) 
                        {
                            if (listItems.size() > 0) 
                            {
                                listItems.removeAllElements();
                            }
                            equipOpen = false;
                            if (uiImg != null) 
                            {
                                uiImg = null;
                                System.gc();
                            }
                            return;
                        }
                        if (keyCode == 10 | keyCode == 2) 
                        {
                            menuIndex--;
                            if (menuIndex < 0) 
                            {
                                menuIndex = 0;
                            }
                            textBox = new TextPager(((Item) listItems.elementAt(menuIndex)).getDescription(), font, 150, 70);
                            return;
                        }
                        if (keyCode == 11 | keyCode == 8) 
                        {
                            menuIndex++;
                            if (menuIndex > listItems.size() - 1) 
                            {
                                menuIndex = (byte) (listItems.size() - 1);
                            }
                            textBox = new TextPager(((Item) listItems.elementAt(menuIndex)).getDescription(), font, 150, 70);
                        }
                        return;
                    }
                    // Use-item confirm box: menuIndex 0 is confirm and 1 is cancel. Left and right
                    // move between them, clamped to 0–1.
                    if (useConfirmOpen) 
                    {
                        if (keyCode == 15 | keyCode == 14 | keyCode == 5) 
                        {
                            switch (menuIndex) 
                            {
                                case 0: 
                                {
                                    BagItem item;
                                    // Takes one from the stack at cursor; the last one removes the
                                    // entry. If the bag becomes empty the list closes; otherwise
                                    // the cursor moves up one row, clamped at 0.
                                    if ((item = (BagItem) bagItems.elementAt(cursor)).getCount() > 1) 
                                    {
                                        item.setCount(item.getCount() - 1);
                                    } else 
                                    {
                                        bagItems.removeElementAt(cursor);
                                        if (bagItems.size() == 0) 
                                        {
                                            pageListOpen = false;
                                        } else 
                                        {
                                            cursor--;
                                            if (cursor < 0) 
                                            {
                                                cursor = 0;
                                            }
                                        }
                                    }
                                    // The effect is applied from the object read before removal,
                                    // so using the last item of a stack still works. An item that
                                    // restores HP does not also restore MP.
                                    if (item.restoresHp()) 
                                    {
                                        player.addHp(item.getHpAmount());
                                    } else if (item.restoresMp()) 
                                    {
                                        player.addMp(item.getMpAmount());
                                    }
                                    useConfirmOpen = false;
                                    messageBox.show("\u670d\u7528\u6210\u529f");
                                    break;
                                }
                                case 1:
                                    useConfirmOpen = false;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        if (keyCode == 16) 
                        {
                            useConfirmOpen = false;
                            return;
                        }
                        if (keyCode == 12 | keyCode == 4) 
                        {
                            menuIndex--;
                            if (menuIndex < 0) 
                            {
                                menuIndex = 0;
                            }
                            return;
                        }
                        if (keyCode == 13 | keyCode == 6) 
                        {
                            menuIndex++;
                            if (menuIndex > 1) 
                            {
                                menuIndex = 1;
                            }
                        }
                        return;
                    }
                    // Inside a tab's list. Confirm depends on the tab, key 16 returns to the tab
                    // row, and up and down move the cursor.
                    if (pageListOpen) 
                    {
                        if (keyCode == 15 | keyCode == 14 | keyCode == 5) 
                        {
                            switch (menuTab) 
                            {
                                case 2:
                                    // Only items of type 0 can be used from the menu; any other
                                    // type shows a message instead.
                                    if (((BagItem) bagItems.elementAt(cursor)).getType() == 0) 
                                    {
                                        if (!useConfirmOpen) 
                                        {
                                            menuIndex = 0;
                                            useConfirmOpen = true;
                                        }
                                        break;
                                    }
                                    messageBox.show("\u4e0d\u80fd\u4f7f\u7528");
                                    break;
                                case 3:
                                    if (!taskDetailOpen) 
                                    {
                                        QuestInfo task;
                                        String text;
                                        // The detail text is built from the task key. The three
                                        // kill-count tasks show their counter and add a completion
                                        // hint at 20, 30 or 30 kills. The fourth key shows five
                                        // counters and adds the hint once all five are at least
                                        // 10. Any other key adds the hint once player.tokenFound
                                        // is set.
                                        if ((task = (QuestInfo) tasks.elementAt(cursor)).key.equals("\u5bfb\u627e\u871c\u8702")) 
                                        {
                                            text = new StringBuffer().append("\u4efb\u52a1\u7c7b\u578b:").append(task.type)
                                                    .append("\n").append("\u4efb\u52a1\u540d\u79f0:").append(task.key)
                                                    .append("\n").append("\u4efb\u52a1\u63cf\u8ff0:\n").append(task.hint)
                                                    .append("\n").append("\u4efb\u52a1\u72b6\u6001:").append("\n")
                                                    .append("\u6740\u6b7b\u871c\u8702\u6570\u91cf:").append(player.beeKills)
                                                    .append(player.beeKills >= 20
                                                    ? "\n\u63d0\u793a:\u606d\u559c\u4efb\u52a1\u5b8c\u6210,\u8bf7\u53bb\u84c9\u84c9\u5904\u4ea4\u7ed3\u4efb\u52a1!"
                                                    : "").toString();
                                        } else if (task.key.equals("\u6bd2\u8718\u86db")) 
                                        {
                                            text = new StringBuffer().append("\u4efb\u52a1\u7c7b\u578b:").append(task.type)
                                                    .append("\n").append("\u4efb\u52a1\u540d\u79f0:").append(task.key)
                                                    .append("\n").append("\u4efb\u52a1\u63cf\u8ff0:\n").append(task.hint)
                                                    .append("\n").append("\u4efb\u52a1\u72b6\u6001:").append("\n")
                                                    .append("\u6740\u6b7b\u6bd2\u8718\u86db\u6570\u91cf:").append(player.spiderKills)
                                                    .append(player.spiderKills >= 30
                                                    ? "\n\u63d0\u793a:\u606d\u559c\u4efb\u52a1\u5b8c\u6210,\u8bf7\u53bb\u5f3a\u5f3a\u5904\u4ea4\u7ed3\u4efb\u52a1!"
                                                    : "").toString();
                                        } else if (task.key.equals("\u98df\u4eba\u82b1")) 
                                        {
                                            text = new StringBuffer().append("\u4efb\u52a1\u7c7b\u578b:").append(task.type)
                                                    .append("\n").append("\u4efb\u52a1\u540d\u79f0:").append(task.key)
                                                    .append("\n").append("\u4efb\u52a1\u63cf\u8ff0:\n").append(task.hint)
                                                    .append("\n").append("\u4efb\u52a1\u72b6\u6001:").append("\n")
                                                    .append("\u6740\u6b7b\u98df\u4eba\u82b1\u6570\u91cf:").append(player.flowerKills)
                                                    .append(player.flowerKills >= 30
                                                    ? "\n\u63d0\u793a:\u606d\u559c\u4efb\u52a1\u5b8c\u6210,\u8bf7\u53bb\u6770\u6770\u5904\u4ea4\u7ed3\u4efb\u52a1!"
                                                    : "").toString();
                                        } else if (task.key.equals("\u730e\u4eba")) 
                                        {
                                            text = new StringBuffer().append("\u4efb\u52a1\u7c7b\u578b:").append(task.type)
                                                    .append("\n").append("\u4efb\u52a1\u540d\u79f0:").append(task.key)
                                                    .append("\n").append("\u4efb\u52a1\u63cf\u8ff0:\n").append(task.hint)
                                                    .append("\n").append("\u4efb\u52a1\u72b6\u6001:").append("\n")
                                                    .append("\u6740\u6b7b\u9738\u738b\u82b1\u6570\u91cf:").append(player.flowerKingKills)
                                                    .append("\n")
                                                    .append("\u6740\u6b7b\u773c\u775b\u86c7\u738b\u6570\u91cf:")
                                                    .append(player.snakeKingKills).append("\n")
                                                    .append("\u6740\u6b7b\u7a7f\u5c71\u7532\u738b\u6570\u91cf:")
                                                    .append(player.pangolinKingKills).append("\n")
                                                    .append("\u6740\u6b7b\u5343\u5e74\u6811\u5996\u6570\u91cf:")
                                                    .append(player.treeDemonKills).append("\n")
                                                    .append("\u6740\u6b7b\u8840\u72fc\u6570\u91cf:").append(player.wolfKills)
                                                    .append((player.flowerKingKills >= 10 & player.snakeKingKills >= 10
                                                    & player.pangolinKingKills >= 10 & player.treeDemonKills >= 10 & player.wolfKills >= 10)
                                                    ? "\n\u63d0\u793a:\u606d\u559c\u4efb\u52a1\u5b8c\u6210,\u8bf7\u53bb\u5927\u7237\u5904\u4ea4\u7ed3\u4efb\u52a1!"
                                                    : "").toString();
                                        } else 
                                        {
                                            text = new StringBuffer().append("\u4efb\u52a1\u7c7b\u578b:").append(task.type)
                                                    .append("\n").append("\u4efb\u52a1\u540d\u79f0:").append(task.key)
                                                    .append("\n").append("\u4efb\u52a1\u63cf\u8ff0:\n").append(task.hint)
                                                    .append(player.tokenFound
                                                    ? "\n\u63d0\u793a:\u606d\u559c\u4efb\u52a1\u5b8c\u6210,\u8bf7\u53bb\u957f\u8001\u5904\u4ea4\u7ed3\u4efb\u52a1!"
                                                    : "").toString();
                                        }
                                        // The 111×80 pager fits the detail box that drawMenu
                                        // paints on the task tab.
                                        textBox = new TextPager(text, font, 111, 80);
                                        taskDetailOpen = true;
                                    }
                                    break;
                                case 4:
                                    switch (cursor) 
                                    {
                                        case 0:
                                            // Save: any exception thrown by saveGame becomes the
                                            // failure message.
                                            try {
                                                saveGame();
                                                messageBox.show("\u5b58\u6863\u6210\u529f");
                                            } catch (Exception e) {
                                                messageBox.show("\u5b58\u6863\u5931\u8d25");
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 1:
                                            try {
                                                // Load works only if a save exists. The menus close
                                                // and uiImg is freed before state 16 reloads
                                                // everything. The break leaves the cursor switch, so
                                                // the no-save message is skipped.
                                                if (storage.exists()) 
                                                {
                                                    unloadMapAssets();
                                                    menuOpen = false;
                                                    pageListOpen = false;
                                                    if (uiImg != null) 
                                                    {
                                                        uiImg = null;
                                                        System.gc();
                                                    }
                                                    setState((byte) 16);
                                                    break;
                                                }
                                                messageBox.show("\u6ca1\u6709\u5b58\u6863");
                                            } catch (Exception ignored) {
                                            }
                                            break;
                                        case 2:
                                            if (!soundSettingsOpen) 
                                            {
                                                soundSettingsOpen = true;
                                            }
                                            break;
                                        // Back to title: the map tileset and flags are freed, and
                                        // state 5 reloads the title images and music.
                                        case 3:
                                            unloadMapAssets();
                                            menuOpen = false;
                                            pageListOpen = false;
                                            if (uiImg != null) 
                                            {
                                                uiImg = null;
                                                System.gc();
                                            }
                                            setState((byte) 5);
                                            break;
                                        case 4:
                                            midlet.exitGame();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        // Key 16 leaves the list but keeps the menu open on the same tab.
                        if (keyCode == 16) 
                        {
                            cursor = 0;
                            pageListOpen = false;
                            return;
                        }
                        // Up: the item tab clamps at row 0, while the task and system tabs wrap to
                        // their last row.
                        if (keyCode == 10 | keyCode == 2) 
                        {
                            switch (menuTab) 
                            {
                                case 2:
                                    cursor--;
                                    if (cursor < 0) 
                                    {
                                        cursor = 0;
                                    }
                                    break;
                                case 3:
                                    cursor--;
                                    if (cursor < 0) 
                                    {
                                        cursor = (byte) (tasks.size() - 1);
                                    }
                                    break;
                                case 4:
                                    cursor--;
                                    if (cursor < 0) 
                                    {
                                        cursor = (byte) (subMenuNames.length - 1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        // Down: the item tab clamps at the last item, while the task and system
                        // tabs wrap back to row 0.
                        if (keyCode == 11 | keyCode == 8) 
                        {
                            switch (menuTab) 
                            {
                                case 2:
                                    cursor++;
                                    if (cursor > bagItems.size() - 1) 
                                    {
                                        cursor = (byte) (bagItems.size() - 1);
                                    }
                                    break;
                                case 3:
                                    cursor++;
                                    if (cursor > tasks.size() - 1) 
                                    {
                                        cursor = 0;
                                    }
                                    break;
                                case 4:
                                    cursor++;
                                    if (cursor > subMenuNames.length - 1) 
                                    {
                                        cursor = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        return;
                    }
                    // No panel, NPC talk or animation is open: key 15 opens the menu at row 0 and
                    // key 16 opens the shop. Every other key is ignored here.
                    if (!menuOpen & chat == null & startupAnim == null) 
                    {
                        if (keyCode == 15 & !shopOpen) 
                        {
                            menuOpen = true;
                            cursor = 0;
                            return;
                        }
                        if (!shopOpen && keyCode == 16) 
                        {
                            if (dialog == null) 
                            {
                                // The panel animation is created only once and kept until the shop
                                // or the purchase panel closes.
                                dialog = new DialogAnimation(this, "/anu/Shop.anu", 2, 98, 135, false, 0);
                            }
                            shopOpen = true;
                        }
                        return;
                    }
                    // Menu open with no list: key 16 closes it and frees uiImg, and up and down
                    // wrap over the tabs. Confirm enters the tab's list; for items and tasks only
                    // when there is at least one entry, and for the system tab always.
                    if (menuOpen) 
                    {
                        if (keyCode == 16) 
                        {
                            menuOpen = false;
                            if (uiImg != null) 
                            {
                                uiImg = null;
                                System.gc();
                            }
                            return;
                        }
                        if (keyCode == 10 | keyCode == 2) 
                        {
                            menuTab--;
                            if (menuTab < 0) 
                            {
                                menuTab = (byte) (menuTabNames.length - 1);
                            }
                            return;
                        }
                        if (keyCode == 11 | keyCode == 8) 
                        {
                            menuTab++;
                            if (menuTab > menuTabNames.length - 1) 
                            {
                                menuTab = 0;
                            }
                            return;
                        }
                        if (keyCode == 15 | keyCode == 14 | keyCode == 5) 
                        {
                            switch (menuTab) 
                            {
                                case 2:
                                    if (bagItems.size() > 0) 
                                    {
                                        pageListOpen = true;
                                        cursor = 0;
                                    }
                                    break;
                                case 3:
                                    if (tasks.size() > 0) 
                                    {
                                        pageListOpen = true;
                                        cursor = 0;
                                    }
                                    break;
                                case 4:
                                    pageListOpen = true;
                                    cursor = 0;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                    }
                    break;

                case 12: // 战斗
                    // Key 16 closes whichever submenu is open. In the item list with the purchase
                    // panel open, it closes only the panel; otherwise it also removes the id -1
                    // entry that was added at index 0 when the list opened.
                    if (keyCode == 16) 
                    {
                        if (attackMenuOpen) 
                        {
                            attackMenuOpen = false;
                            return;
                        }
                        if (defendMenuOpen) 
                        {
                            defendMenuOpen = false;
                            return;
                        }
                        if (useMenuOpen) 
                        {
                            if (rewardOpen) 
                            {
                                rewardOpen = false;
                                dialog = null;
                                System.gc();
                                return;
                            }
                            bagItems.removeElementAt(0);
                            useMenuOpen = false;
                            return;
                        }
                        if (runMenuOpen) 
                        {
                            runMenuOpen = false;
                            return;
                        }
                        break;
                    }
                    // Left and right: with no submenu open, they move the command highlight with
                    // wrap over 0–3. Inside the item list with the purchase panel open, they flip
                    // its two buttons.
                    if (keyCode == 12 | keyCode == 4) 
                    {
                        if (!attackMenuOpen & !defendMenuOpen & !useMenuOpen & !runMenuOpen) 
                        {
                            battleCommand--;
                            if (battleCommand < 0) 
                            {
                                battleCommand = 3;
                            }
                            return;
                        }
                        if (rewardOpen) 
                        {
                            if (rewardCursor != 0) 
                            {
                                rewardCursor = 0;
                                return;
                            }
                            rewardCursor = 1;
                            return;
                        }
                        break;
                    }
                    if (keyCode == 13 | keyCode == 6) 
                    {
                        if (!attackMenuOpen & !defendMenuOpen & !useMenuOpen & !runMenuOpen) 
                        {
                            battleCommand++;
                            if (battleCommand > 3) 
                            {
                                battleCommand = 0;
                            }
                            return;
                        }
                        if (rewardOpen) 
                        {
                            if (rewardCursor != 0) 
                            {
                                rewardCursor = 0;
                                return;
                            }
                            rewardCursor = 1;
                            return;
                        }
                        break;
                    }
                    // Up in the attack or item list moves subCursor up, clamped at 0. With the
                    // purchase panel open, up scrolls its text instead.
                    if (keyCode == 10 | keyCode == 2) 
                    {
                        if (attackMenuOpen) 
                        {
                            subCursor--;
                            if (subCursor < 0) 
                            {
                                subCursor = 0;
                            }
                            return;
                        }
                        if (useMenuOpen) 
                        {
                            if (rewardOpen) 
                            {
                                textBox.scrollUp();
                                return;
                            }
                            subCursor--;
                            if (subCursor < 0) 
                            {
                                subCursor = 0;
                            }
                        }
                        break;
                    }
                    if (keyCode == 11 | keyCode == 8) 
                    {
                        if (attackMenuOpen) 
                        {
                            // Down in the attack list is limited by level: below 10 only skill 0,
                            // from 10 up to 1, from 25 up to 2, from 40 up to 3. Example: at level
                            // 30 the cursor stops at 2. A charmed hero is held at skill 0.
                            subCursor++;
                            // 可选的技能数随等级增加
                            if (player.level >= 40) 
                            {
                                if (subCursor > 3) 
                                {
                                    subCursor = 3;
                                }
                            } else if (player.level >= 25) 
                            {
                                if (subCursor > 2) 
                                {
                                    subCursor = 2;
                                }
                            } else if (player.level >= 10) 
                            {
                                if (subCursor > 1) 
                                {
                                    subCursor = 1;
                                }
                            } else if (subCursor > 0) 
                            {
                                subCursor = 0;
                            }
                            if (battle.charmed) 
                            {
                                subCursor = 0;
                            }
                            return;
                        }
                        if (useMenuOpen) 
                        {
                            if (rewardOpen) 
                            {
                                textBox.scrollDown();
                                return;
                            }
                            subCursor++;
                            if (subCursor > bagItems.size() - 1) 
                            {
                                subCursor = (byte) (bagItems.size() - 1);
                            }
                        }
                        break;
                    }
                    if (keyCode == 15 | keyCode == 14 | keyCode == 5) 
                    {
                        // A submenu can be opened only when the battle is not won, no submenu is
                        // open, and the hero is not in a turn (battle.active).
                        if (!battleWon & !attackMenuOpen & !defendMenuOpen & !useMenuOpen & !runMenuOpen & !battle.active) 
                        {
                            switch (battleCommand) 
                            {
                                case 0:
                                    // A frozen hero cannot open the attack list. Otherwise it
                                    // opens only while the hero's action is 0, 8 or 9.
                                    if (battle.frozen) 
                                    {
                                        return;
                                    }
                                    if (battle.getAction() == 0 | battle.getAction() == 8 | battle.getAction() == 9) 
                                    {
                                        subCursor = 0;
                                        attackMenuOpen = true;
                                    }
                                    break;
                                case 1:
                                    defendMenuOpen = true;
                                    break;
                                case 2:
                                    // 首项为购买回复卜啪的入口
                                    if (bagItems.size() > 0) 
                                    {
                                        // Either branch puts the extra entry at index 0, ahead of
                                        // the real items, and subCursor starts on it. Every path
                                        // that closes the list removes it from index 0.
                                        bagItems.insertElementAt(new BagItem((byte) -1, 1), 0);
                                    } else 
                                    {
                                        bagItems.addElement(new BagItem((byte) -1, 1));
                                    }
                                    subCursor = 0;
                                    useMenuOpen = true;
                                    break;
                                case 3:
                                    runMenuOpen = true;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        if (attackMenuOpen) 
                        {
                            // When tickBurn() returns true, the press ends here and no skill is
                            // set.
                            if (battle.tickBurn()) 
                            {
                                return;
                            }
                            // Skills 1–3 need 13, 41 and 160 MP. The check only compares, and no
                            // MP is taken here. A valid choice sets the hero's action to 3, 5, 6
                            // or 7 and closes the list; otherwise a message is shown and the list
                            // stays open.
                            switch (subCursor) 
                            {
                                case 0:
                                    battle.setAction(3);
                                    attackMenuOpen = false;
                                    break;
                                case 1:
                                    if (player.mp >= 13) 
                                    {
                                        battle.setAction(5);
                                        attackMenuOpen = false;
                                        break;
                                    }
                                    messageBox.show("\u7cbe\u529b\u4e0d\u591f");
                                    break;
                                case 2:
                                    if (player.mp >= 41) 
                                    {
                                        battle.setAction(6);
                                        attackMenuOpen = false;
                                        break;
                                    }
                                    messageBox.show("\u7cbe\u529b\u4e0d\u591f");
                                    break;
                                case 3:
                                    if (player.mp >= 160) 
                                    {
                                        battle.setAction(7);
                                        attackMenuOpen = false;
                                        break;
                                    }
                                    messageBox.show("\u7cbe\u529b\u4e0d\u591f");
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        if (defendMenuOpen) 
                        {
                            if (battle.tickBurn()) 
                            {
                                return;
                            }
                            // Defending sets guarding and starts a 500 ms turn delay through
                            // beginTurnDelay.
                            battle.guarding = true;
                            beginTurnDelay(500L);
                            defendMenuOpen = false;
                            return;
                        }
                        if (rewardOpen) 
                        {
                            // Purchase panel: button 0 sends the request, which handleReviveResult
                            // polls in state 12; button 1 closes the panel and drops its
                            // animation.
                            switch (rewardCursor) 
                            {
                                case 0:
                                    startNetworkRequest();
                                    break;
                                case 1:
                                    rewardOpen = false;
                                    dialog = null;
                                    System.gc();
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        if (useMenuOpen) 
                        {
                            if (battle.tickBurn()) 
                            {
                                return;
                            }
                            BagItem item;
                            // Item effect: an HP or MP restore comes first, otherwise the id
                            // decides. Id -1 opens the purchase panel and returns before anything
                            // is consumed. Ids 6, 7 and 8 clear burn, freeze or charm if present.
                            // Id 9 clears the first of the three it finds, checking burn first.
                            if ((item = (BagItem) bagItems.elementAt(subCursor)).restoresHp()) 
                            {
                                player.addHp(item.getHpAmount());
                            } else if (item.restoresMp()) 
                            {
                                player.addMp(item.getMpAmount());
                            } else 
                            {
                                switch (item.getId()) 
                                {
                                    case -1:
                                        rewardOpen = true;
                                        rewardCursor = 0;
                                        if (dialog == null) 
                                        {
                                            dialog = new DialogAnimation(this, "/anu/Shop.anu", 2, 98, 135, false, 0);
                                        }
                                        textBox = new TextPager("\u70b9\u51fb\u786e\u5b9a\uff0c\u83b7\u8d60\u56de\u590d\u535c\u556a\uff0c\u8d44\u8d392\u5143\uff0c\u9700\u8981\u53d1\u9001\u77ed\u4fe11\u6761\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09,\u795d\u798f\u4f60\u535c\u535c\uff0c\u8ba9\u4f60\u7684\u751f\u547d\u3001\u7cbe\u529b\u5168\u6ee1.",
                                                font, 126, 185);
                                        textBox.setColor(195, 105, 18);
                                        return;
                                    case 6:
                                        if (battle.burning) 
                                        {
                                            battle.burning = false;
                                            battle.burnTurns = 0;
                                            battle.setAction(0);
                                        }
                                        break;
                                    case 7:
                                        if (battle.frozen) 
                                        {
                                            battle.frozen = false;
                                            battle.freezeTurns = 0;
                                            battle.setAction(0);
                                        }
                                        break;
                                    case 8:
                                        if (battle.charmed) 
                                        {
                                            battle.charmed = false;
                                            battle.charmTurns = 0;
                                            battle.setAction(0);
                                        }
                                        break;
                                    case 9:
                                        if (battle.burning) 
                                        {
                                            battle.burning = false;
                                            battle.burnTurns = 0;
                                            battle.setAction(0);
                                            break;
                                        }
                                        if (battle.frozen) 
                                        {
                                            battle.frozen = false;
                                            battle.freezeTurns = 0;
                                            battle.setAction(0);
                                            break;
                                        }
                                        if (battle.charmed) 
                                        {
                                            battle.charmed = false;
                                            battle.charmTurns = 0;
                                            battle.setAction(0);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Using an item costs the turn: a 1000 ms delay starts and the list
                            // closes.
                            beginTurnDelay(1000L);
                            useMenuOpen = false;
                            messageBox.show("\u670d\u7528\u6210\u529f");
                            // The used item is taken first, then the extra entry at index 0. Real
                            // items sit at index 1 or later, so removing one never moves index 0.
                            // Example: [-1, A×1, B×2] with subCursor 1 → [-1, B×2] → [B×2].
                            if (item.getCount() > 1) 
                            {
                                item.setCount(item.getCount() - 1);
                            } else 
                            {
                                bagItems.removeElementAt(subCursor);
                            }
                            bagItems.removeElementAt(0);
                            return;
                        }
                        if (runMenuOpen) 
                        {
                            // Escape is refused for enemies listed by ListNode.isBossCode. With
                            // boughtRoute, the battle ends at once without waiting for the hero.
                            if (!ListNode.isBossCode(enemy.layer)) 
                            {
                                // With boughtRoute the battle ends at once, with no burn tick and
                                // no roll.
                                if (boughtRoute) 
                                {
                                    runMenuOpen = false;
                                    endBattle();
                                    return;
                                }
                                if (battle.tickBurn()) 
                                {
                                    return;
                                }
                                // Escape fails when randomInt(0,10) is below 2 if the hero's level
                                // is higher, below 5 if equal, below 7 if lower. & binds tighter
                                // than |, and neither operator short-circuits, so all three random
                                // numbers are drawn on each attempt.
                                runMenuOpen = false;
                                // 等级差决定逃跑失败的几率
                                if ((player.level > enemy.level) & (AppUtil.randomInt(0, 10) < 2)
                                        | (player.level == enemy.level) & (AppUtil.randomInt(0, 10) < 5)
                                        | (player.level < enemy.level) & (AppUtil.randomInt(0, 10) < 7)) 
                                {
                                    // A failed escape still costs the turn, with a 1000 ms delay.
                                    messageBox.show("\u9003\u8dd1\u5931\u8d25");
                                    beginTurnDelay(1000L);
                                    return;
                                }
                                endBattle();
                                return;
                            }
                            messageBox.show("\u4e0d\u80fd\u9003\u8dd1");
                        }
                    }
                    break;

                case 15: // 战败
                    // Defeat screen: confirm sends the revive purchase, whose result
                    // handleResurrectResult reads. Up and down scroll the text. Key 16 frees the
                    // image and goes to state 5, the title loader.
                    if (keyCode == 15 | keyCode == 14 | keyCode == 5) 
                    {
                        startNetworkRequest();
                        return;
                    }
                    if (keyCode == 10 | keyCode == 2) 
                    {
                        textBox.scrollUp();
                        return;
                    }
                    if (keyCode == 11 | keyCode == 8) 
                    {
                        textBox.scrollDown();
                        return;
                    }
                    if (keyCode == 16) 
                    {
                        unloadFailAssets();
                        setState((byte) 5);
                        return;
                    }
                    break;

                case 17: // 通关
                    // Ending: keys 14 and 5 page the dialog. After the last page the success image
                    // is freed and the game returns to the title loader.
                    if (popup != null) 
                    {
                        if (keyCode == 14 | keyCode == 5) 
                        {
                            popup.advance();
                        }
                        if (popup.finished) 
                        {
                            popup = null;
                            unloadSuccessAssets();
                            setState((byte) 5);
                            return;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

	// 切换背景音乐开关
	private void toggleMusic(String id) 
	{
		// Turning music on plays id with a loop count of -1, as every map and title track here
		// does; only the defeat and success jingles pass 1.
		soundPlayer.enabled = !soundPlayer.enabled;
        if (soundPlayer.enabled) 
		{
			soundPlayer.play(id, -1);
            return;
        }
		soundPlayer.stop();
    }
	
	/**
	 * Per-frame work for the current state. The splash states move on when the timer runs out. The
	 * loading states do all their work in one call and leave through setState, so their bar is
	 * only seen through the repaints that addLoadProgress forces.
	 */
	public final void tick() 
	{
        switch (state) 
		{
            case 0:
                // The first two logos last 2000 ms and 1000 ms, each remarking the timer for the
                // next.
                if (timer.hasElapsed(2000L)) 
				{
					setState((byte) 1);
                    timer.mark();
                }
                break;

            case 1:
                if (timer.hasElapsed(1000L)) 
				{
					setState((byte) 2);
                    timer.mark();
                }
                break;

            case 2:
                // The third logo ends after 1000 ms: the startup animation is created and the logo
                // images are released before state 3.
                if (timer.hasElapsed(1000L)) 
				{
					startupAnim = new DialogAnimation(this, "/anu/startup/pupastartup.anu", 0, 88, 105, false, -1);                
                    clearLogoCache();
					setState((byte) 3);
					timer.mark();
                }
                break;

            case 3: // 动画过渡
                try {
					// When the animation ends, the title assets load. The load entry is
					// preselected only if a save exists. Exceptions are swallowed, leaving the
					// state as it was.
					if (!startupAnim.isFinished()) 
					{
						startupAnim.update();
                    } else 
					{
						startupAnim = null;
						System.gc();
						loadTitleAssets();	
						if (storage.exists()) {
							menuIndex = 0;
                        } else {
							menuIndex = 1;
						}
						setState((byte) 4);
					}
                } catch (Exception ignored) 
				{}
                break;

			case 4:
				// Each flag costs one frame with a 100 ms sleep: first the pressed image is shown,
				// then the bar, then normal drawing.
				if (showPressedFrame) 
				{
					AppUtil.sleep(100L);
                    showPressedFrame = false;
                    break;
                }
				if (showBarFrame) 
				{
					AppUtil.sleep(100L);			
					showBarFrame = false;	
					break;
                }
				break;
				
			case 5: // 加载资源
                // Title reload after a game: the steps add up to 100 (20+15+15+20+10+10+10). The
                // new-game entry is preselected.
                if (titleImg == null) {
					titleImg = AppUtil.loadImage("/title/title.bin");
                }
                addLoadProgress(20);
                if (titleGroundImg == null) {
					titleGroundImg = AppUtil.loadImage("/title/title_ground.bin");
                }
                addLoadProgress(15);
                if (groundImg == null) {
					groundImg = AppUtil.loadImage("/title/ground.bin");
                }
                addLoadProgress(15);
                if (musicImg == null) {
					musicImg = AppUtil.loadImage("/title/yinyue.bin");
                }
                addLoadProgress(20);
                timer.mark();
                addLoadProgress(10);
				soundPlayer.play("/sound/title.mid", -1);		
                addLoadProgress(10);
				menuIndex = 1;	
                addLoadProgress(10);
				setState((byte) 4);
				break;												

			case 9: // 初始化新游戏
				// Loads mapId (1 for a new game; initNewGame set it) before entering the map
				// state.
				loadMap(mapId);
                setState((byte) 10);
                // The pending warp dialog is created after state 10 is set; from then on it takes the
                // keys in state 10.
                if (warpDialogPending) 
                {
                    popup = new DialogPanel(this, (byte) -9, ScreenConfig.screenWidth - 20, 50, font);
                    popup.textColor = 0;
                    warpDialogPending = false;
                }
				break;
				
            case 10: 
                if (introActive) return;
                // The hero is updated only when no menu, shop panel, stock page, popup, NPC talk
                // or animation is open.
                if ((!menuOpen) & (!shopOpen) & (!shopConfirmOpen) & (!inventoryOpen) & (!equipOpen) & (popup == null) & (chat == null) & (startupAnim == null)) 
                {
                    player.update();
                }
                if (mapData != null) 
                {
                    updateObjects();
                }
				// Shop results are polled on every map frame.
				handleShopResult();
                if (chat != null) 
                {
					chat.update();
                }
                if (startupAnim != null) 
                {
                    if (!startupAnim.isFinished()) 
                    {
						startupAnim.update();
                    } else 
                    {   
                        // First-visit dialogs after an animation ends: -6 in the mid scene, and
                        // -12 in the high scene, which also puts the hero in state 4. The flags
                        // stop each dialog from repeating.
                        if (!visitedMid & mapName.equals("中级别场景B")) 
                        {        
							popup = new DialogPanel(this, (byte) -6, ScreenConfig.screenWidth - 20, 50, font);
                            popup.textColor = 0;
                            visitedMid = true;
                        } else if (!visitedHigh & mapName.equals("高级别场景D")) 
                        {    
							player.setState(4);
							popup = new DialogPanel(this, (byte) -12, ScreenConfig.screenWidth - 20, 50, font);
                            popup.textColor = 0;
                            visitedHigh = true;
						}
					}
				}
				break;

            case 11: // 战斗结束，回到地图
                // Back to the map: the battle images and fighters are freed, the map images and
                // music return, and a new encounter delay is drawn. Progress is 15+40+25+20 = 100.
                unloadBattleAssets();
                addLoadProgress(15);
                loadMapAssets();
                addLoadProgress(40);
                resetEncounterTimer();
                addLoadProgress(25);
                // Same music choice as loadMapAssets makes, so the scene's track restarts after
                // the battle track.
                if (mapName.equals("\u4e2d\u9ad8\u7ea7\u522b\u573a\u666fA")
                        | mapName.equals("\u4e2d\u9ad8\u7ea7\u522b\u573a\u666fB")
                        | mapName.equals("\u4e2d\u9ad8\u7ea7\u522b\u573a\u666fC")) 
                {
                    soundPlayer.play("/sound/title.mid", -1);
                } else if (mapName.equals("\u4e3b\u573a\u666f") | mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fA")
                        | mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fB") | mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fC")) 
                {
                    soundPlayer.play("/sound/game1.mid", -1);
                } else 
                {
                    soundPlayer.play("/sound/game2.mid", -1);
                }
                addLoadProgress(20);
                setState((byte) 10);
                break;

            case 12:
                // Battle frame: both fighters update, then the in-battle purchase result is
                // polled.
                if (battle != null) 
                {
                    battle.update();
                }
                if (enemy != null) 
                {
                    enemy.update();
                }
                handleReviveResult();
                break;

            case 13: // 随机遇敌
                // Random battle setup: the map tileset is freed, the battle images are loaded, the
                // battle hero is placed at (20, 238), the enemy is picked from the scene, and all
                // submenu flags are cleared. Progress is 15+35+25+25 = 100.
                unloadMapAssets();
                addLoadProgress(15);
                loadBattleAssets();
                addLoadProgress(35);
                battle = new Hero(this, (byte) 2, 20, 238);
                addLoadProgress(25);
                spawnRandomEnemy();
                addLoadProgress(25);
                battleWon = false;
                attackMenuOpen = false;
                defendMenuOpen = false;
                useMenuOpen = false;
                runMenuOpen = false;
                setState((byte) 12);
                break;

            case 14: // 指定敌人
                // Same as state 13, but the enemy is the type stored by startBossBattle.
                unloadMapAssets();
                addLoadProgress(15);
                loadBattleAssets();
                addLoadProgress(35);
                battle = new Hero(this, (byte) 2, 20, 238);
                addLoadProgress(25);
                spawnEnemy(bossType);
                addLoadProgress(25);
                battleWon = false;
                attackMenuOpen = false;
                defendMenuOpen = false;
                useMenuOpen = false;
                runMenuOpen = false;
                setState((byte) 12);
                break;

            case 15:
                // Defeat screen frame: only the revive purchase result is polled.
                handleResurrectResult();
                break;

            case 16:
                // Restores from the record store, then enters the map state.
                loadGame();
                setState((byte) 10);
                break;

            case 18:
                // Ending setup: frees the map tileset, loads the success image and music, and
                // opens dialog -13 for state 17. Progress is 25+35+20+20 = 100.
                unloadMapAssets();
                addLoadProgress(25);
                loadSuccessAssets();
                addLoadProgress(35);
                popup = new DialogPanel(this, (byte) -13, ScreenConfig.screenWidth - 20, 50, font);
                addLoadProgress(20);
                popup.textColor = 0;
                addLoadProgress(20);
                setState((byte) 17);
                break;

            case 19:
                // States 19–21 reload a map at a stored position; each called method adds its own
                // progress up to 100.
                teleportHome();
                setState((byte) 10);
                break;

            case 20:
                returnFromHome();
                setState((byte) 10);
                break;

            case 21:
                reviveInPlace();
                setState((byte) 10);
                break;

            default:
                break;
        }
    }

    // 战斗中购买回复卜啪的结果
    public final void handleReviveResult() 
    {
        // Success fills HP and MP, removes the id -1 entry, closes the item list and panel, and
        // uses up the turn with a 1000 ms delay. loader.reset() follows on both outcomes.
        if (NetworkSender.isSuccess()) 
        {
            player.addHp(player.maxHp);
            player.addMp(player.maxMp);
            bagItems.removeElementAt(0);
            beginTurnDelay(1000L);
            useMenuOpen = false;
            rewardOpen = false;
            dialog = null;
            System.gc();
            messageBox.show("\u8d2d\u4e70\u6210\u529f");
            loader.reset();
            return;
        }
        if (NetworkSender.isFailure()) 
        {
            loader.reset();
            messageBox.show("\u8d2d\u4e70\u5931\u8d25");
        }
    }

    // 战败后购买原地复活的结果
    public final void handleResurrectResult() 
    {
        // Success frees the defeat image and moves to state 21, which reloads the recorded map and
        // refills HP and MP.
        if (NetworkSender.isSuccess()) 
        {
            unloadFailAssets();
            setState((byte) 21);
            loader.reset();
            return;
        }
        if (NetworkSender.isFailure()) 
        {
            loader.reset();
            messageBox.show("\u8d2d\u4e70\u5931\u8d25");
        }
    }

    // 商店购买的结果
    public final void handleShopResult() 
    {
        // Which purchase succeeded is known only from shopCursor, which cannot change while the
        // request is busy because update() reads no keys then.
        if (NetworkSender.isSuccess()) 
        {
            switch (shopCursor) 
            {
                case 0:
                    // Half of the experience still needed, because - binds before >>. Example:
                    // expNeeded 300 and exp 100 give 100.
                    player.addExperience(player.expNeeded - player.exp >> 1);
                    break;
                case 1:
                    // Only counted and saved; no experience change is applied in this method.
                    expBoostCount++;
                    break;
                case 2:
                    player.gold = player.gold + 1000;
                    break;
                case 3:
                    statBoostCount++;
                    // Each purchase adds +5 attack and +8 defence to the base stats.
                    player.attack = player.attack + 5;
                    player.defense = player.defense + 8;
                    break;
                case 4:
                    // Entry 4 switches to state 19, whose tick calls teleportHome and closes the
                    // confirm box.
                    setState((byte) 19);
                    break;
                case 5:
                    // Escape flag. In this class only a new game clears it again.
                    boughtRoute = true;
                    break;
                case 6:
                    // Map guard flag, cleared by the next loadMap.
                    boughtMapGuard = true;
                    break;
                default:
                    break;
            }
            loader.reset();
            messageBox.show("\u8d2d\u4e70\u6210\u529f");
            return;
        }
        if (NetworkSender.isFailure()) 
        {
            loader.reset();
            messageBox.show("\u8d2d\u4e70\u5931\u8d25");
        }
    }

    /**
     * Calls update on every node in objectList, front to back.
     */
    private void updateObjects() 
    {
        for (ListNode node = objectList.getFront(); node != null; node = node.getNext()) 
        {
            node.update();
        }
    }

    /**
     * Centres the camera on the hero, then clamps it to the map, which is 16 px per tile. X is
     * clamped low then high; Y is clamped high then low. Example: screen 240, hero x 300, map 20
     * columns (320 px): 300 − 120 = 180, and 180 + 240 > 320, so cameraX = 80.
     */
    public final void updateCamera() 
    {
        cameraX = player.x - (ScreenConfig.screenWidth >> 1);
        if (cameraX < 0) 
        {
            cameraX = 0;
        }
        if (cameraX + ScreenConfig.screenWidth > mapCols * 16) 
        {
            cameraX = (short) (mapCols * 16 - ScreenConfig.screenWidth);
        }
        cameraY = player.y - (ScreenConfig.screenHeight >> 1);
        if (cameraY + ScreenConfig.screenHeight > mapRows * 16) 
        {
            cameraY = (short) (mapRows * 16 - ScreenConfig.screenHeight);
        }
        if (cameraY < 0) 
        {
            cameraY = 0;
        }
    }

    public final void draw(Graphics graphics) 
    {
        drawState(graphics, state);
    }

    /**
     * Loads /logo/logoN.bin on first use and draws it centred on the screen.
     */
    private void drawLogo(Graphics graphics, byte index) 
    {
        // White background. The logo is centred on both axes.
        GraphicsUtil.fillScreen(graphics, 16777215);
        if (logoImages[index] == null) 
        {
            logoImages[index] = AppUtil.loadImage(new StringBuffer().append("/logo/logo").append(index).append(".bin").toString());
        }
        graphics.drawImage(logoImages[index], ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Paints the screen for a state. All loading states share the progress bar, and the message
     * box is painted last so it sits above every screen.
     */
    public final void drawState(Graphics graphics, byte currentState) 
    {
        graphics.setFont(font);
        switch (currentState) 
        {
            case 0:
                drawLogo(graphics, (byte) 0);
                break;
            case 1:
                drawLogo(graphics, (byte) 1);
                break;
            case 2:
                drawLogo(graphics, (byte) 2);
                break;
            case 3:
                if (startupAnim == null) 
                {
                    return;
                }
                startupAnim.paint(graphics);
                break;
            case 4:
                drawTitleMenu(graphics, menuIndex);
                break;
            case 5:
            case 9:
            case 11:
            case 13:
            case 14:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
                drawProgress(graphics);
                break;
            case 6:
                drawSoundSetting(graphics);
                break;
            case 7:
            case 8:
                // Story and credits: background first, then the clip is reset to the whole screen
                // before the pager draws at (8, 5).
                GraphicsUtil.drawRegion(graphics, groundImg, 0, 0, groundImg.getWidth(), groundImg.getHeight(), 0, 0);
                graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
                textBox.paint(graphics, 8, 5);
                break;
            case 10:
                drawMap(graphics);
                break;
            case 12:
                drawBattle(graphics);
                break;
            case 15:
                drawFail(graphics);
                break;
            case 17:
                drawSuccess(graphics);
                break;
            default:
                break;
        }
        messageBox.draw(graphics);
    }

    /**
     * Nulls every cached logo and requests collection before the startup animation runs.
     */
    private void clearLogoCache() 
    {
        for (int i = 0; i < logoImages.length; i++) 
        {
            if (logoImages[i] != null) 
            {
                logoImages[i] = null;
            }
        }
        System.gc();
    }

    private void loadTitleAssets() 
    {
        // timer.mark() starts the clock for the title arrows. Images already loaded are kept, then
        // the looping title music starts.
        timer.mark();
        if (titleImg == null) 
        {
            titleImg = AppUtil.loadImage("/title/title.bin");
        }
        if (titleGroundImg == null) 
        {
            titleGroundImg = AppUtil.loadImage("/title/title_ground.bin");
        }
        if (groundImg == null) 
        {
            groundImg = AppUtil.loadImage("/title/ground.bin");
        }
        if (musicImg == null) 
        {
            musicImg = AppUtil.loadImage("/title/yinyue.bin");
        }
        soundPlayer.play("/sound/title.mid", -1);
    }

    /**
     * Frees the four title images; the story and sound screens need groundImg and musicImg, so
     * they must not be open afterwards.
     */
    private void unloadTitleAssets() 
    {
        titleImg = null;
        titleGroundImg = null;
        groundImg = null;
        musicImg = null;
        System.gc();
    }

    private void loadMapAssets() 
    {
        // mapImg is nulled first, so the tileset is always reloaded for the current scene and the
        // null checks below always pass. Four name groups pick the tileset and the matching
        // FlagTable setup; a separate grouping picks the music. thingImg is loaded once and kept.
        mapImg = null;
        FlagTable.clearFlags();
        if (mapName.equals("\u4e3b\u573a\u666f") | mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fA")
                | mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fB") | mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fC")
                | mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fA") | mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fB")) 
        {
            if (mapImg == null) 
            {
                mapImg = AppUtil.loadImage("/game/map/1.bin");
            }
            FlagTable.initLevelOne();
        } else if (mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fC") | mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fE")
                | mapName.equals("\u9ad8\u7ea7\u522b\u573a\u666fB")) 
        {
            if (mapImg == null) 
            {
                mapImg = AppUtil.loadImage("/game/map/2-1d.bin");
            }
            FlagTable.initLevelTwo();
        } else if (mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fD") | mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fF")
                | mapName.equals("\u9ad8\u7ea7\u522b\u573a\u666fC")) 
        {
            if (mapImg == null) 
            {
                mapImg = AppUtil.loadImage("/game/map/2d.bin");
            }
            FlagTable.initLevelThree();
        } else 
        {
            if (mapImg == null) 
            {
                mapImg = AppUtil.loadImage("/game/map/3.bin");
            }
            FlagTable.initLevelFour();
        }
        if (thingImg == null) 
        {
            thingImg = AppUtil.loadImage("/game/thing.bin");
        }
        if (mapName.equals("\u4e2d\u9ad8\u7ea7\u522b\u573a\u666fA") | mapName.equals("\u4e2d\u9ad8\u7ea7\u522b\u573a\u666fB")
                | mapName.equals("\u4e2d\u9ad8\u7ea7\u522b\u573a\u666fC")) 
        {
            soundPlayer.play("/sound/title.mid", -1);
            return;
        }
        if (mapName.equals("\u4e3b\u573a\u666f") | mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fA")
                | mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fB") | mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fC")) 
        {
            soundPlayer.play("/sound/game1.mid", -1);
            return;
        }
        soundPlayer.play("/sound/game2.mid", -1);
    }

    /**
     * Frees the tileset and the flag table; thingImg stays loaded.
     */
    private void unloadMapAssets() 
    {
        mapImg = null;
        FlagTable.clearFlags();
        System.gc();
    }

    private void loadBattleAssets() 
    {
        // Battle background by scene group, with ground3 for every scene not listed.
        // unloadBattleAssets nulls it after each battle, so the next battle picks again for its
        // own scene.
        if (mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fA") | mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fB")
                | mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fC")) 
        {
            if (battleGroundImg == null) 
            {
                battleGroundImg = AppUtil.loadImage("/battle/ground/ground1.bin");
            }
        } else if (mapName.equals("\u4e2d\u9ad8\u7ea7\u522b\u573a\u666fA")
                | mapName.equals("\u4e2d\u9ad8\u7ea7\u522b\u573a\u666fB")
                | mapName.equals("\u4e2d\u9ad8\u7ea7\u522b\u573a\u666fC")) 
        {
            if (battleGroundImg == null) 
            {
                battleGroundImg = AppUtil.loadImage("/battle/ground/ground2.bin");
            }
        } else if (mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fC") | mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fD")
                | mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fE") | mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fF")
                | mapName.equals("\u9ad8\u7ea7\u522b\u573a\u666fB") | mapName.equals("\u9ad8\u7ea7\u522b\u573a\u666fC")) 
        {
            if (battleGroundImg == null) 
            {
                battleGroundImg = AppUtil.loadImage("/battle/ground/ground4.bin");
            }
        } else if (battleGroundImg == null) 
        {
            battleGroundImg = AppUtil.loadImage("/battle/ground/ground3.bin");
        }
        if (updateImg == null) 
        {
            updateImg = AppUtil.loadImage("/battle/update.bin");
        }
        if (heroUiImg == null) 
        {
            heroUiImg = AppUtil.loadImage("/battle/hero-ui.bin");
        }
        if (monsterUiImg == null) 
        {
            monsterUiImg = AppUtil.loadImage("/battle/monster-ui.bin");
        }
        soundPlayer.play("/sound/battle.mid", -1);
    }

    /**
     * Also drops the battle hero and the enemy, so both fields are null outside battle.
     */
    private void unloadBattleAssets() 
    {
        battleGroundImg = null;
        updateImg = null;
        heroUiImg = null;
        monsterUiImg = null;
        battle = null;
        enemy = null;
        System.gc();
    }

    private void loadFailAssets() 
    {
        // timer.mark() is set here. The defeat jingle plays once (loop count 1).
        timer.mark();
        if (failImg == null) 
        {
            failImg = AppUtil.loadImage("/fail/gameover.bin");
        }
        soundPlayer.play("/sound/battlefail.mid", 1);
    }

    private void unloadFailAssets() 
    {
        failImg = null;
        System.gc();
    }

    private void loadSuccessAssets() 
    {
        if (successImg == null) 
        {
            successImg = AppUtil.loadImage("/success/success.bin");
        }
        soundPlayer.play("/sound/success.mid", 1);
    }

    private void unloadSuccessAssets() 
    {
        successImg = null;
        System.gc();
    }

    // 按当前场景随机选择敌人
    private void spawnRandomEnemy() 
    {
        // The enemy type comes from a two-way or three-way pick per scene; an unlisted scene keeps
        // type 30. Types 41 and 45 stand 10 px higher, at y 218 instead of 228.
        int enemyY = 228;
        byte type = 30;
        if (mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fA")) 
        {
            type = (byte) AppUtil.pickOfTwo(30, 31);
        } else if (mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fB")) 
        {
            type = (byte) AppUtil.pickOfThree(30, 31, 32);
        } else if (mapName.equals("\u4f4e\u7ea7\u522b\u573a\u666fC")) 
        {
            type = (byte) AppUtil.pickOfTwo(32, 33);
        } else if (mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fA")) 
        {
            type = (byte) AppUtil.pickOfThree(34, 35, 36);
        } else if (mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fB")) 
        {
            type = (byte) AppUtil.pickOfThree(35, 36, 37);
        } else if (mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fC")) 
        {
            type = (byte) AppUtil.pickOfThree(37, 38, 39);
        } else if (mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fD")) 
        {
            type = (byte) AppUtil.pickOfThree(35, 38, 39);
        } else if (mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fE")) 
        {
            type = (byte) AppUtil.pickOfThree(35, 38, 39);
        } else if (mapName.equals("\u4e2d\u7ea7\u522b\u573a\u666fF")) 
        {
            type = (byte) AppUtil.pickOfThree(35, 38, 39);
        } else if (mapName.equals("\u4e2d\u9ad8\u7ea7\u522b\u573a\u666fA")) 
        {
            type = (byte) AppUtil.pickOfThree(40, 41, 42);
        } else if (mapName.equals("\u4e2d\u9ad8\u7ea7\u522b\u573a\u666fB")) 
        {
            type = (byte) AppUtil.pickOfThree(42, 43, 44);
        } else if (mapName.equals("\u4e2d\u9ad8\u7ea7\u522b\u573a\u666fC")) 
        {
            type = (byte) AppUtil.pickOfThree(44, 45, 46);
        } else if (mapName.equals("\u9ad8\u7ea7\u522b\u573a\u666fA")) 
        {
            type = (byte) AppUtil.pickOfThree(47, 48, 49);
        } else if (mapName.equals("\u9ad8\u7ea7\u522b\u573a\u666fB")) 
        {
            type = (byte) AppUtil.pickOfThree(48, 49, 50);
        } else if (mapName.equals("\u9ad8\u7ea7\u522b\u573a\u666fC")) 
        {
            type = (byte) AppUtil.pickOfThree(48, 49, 51);
        } else if (mapName.equals("\u9ad8\u7ea7\u522b\u573a\u666fD")) 
        {
            type = (byte) AppUtil.pickOfThree(49, 50, 51);
        }
        if (type == 41 | type == 45) 
        {
            enemyY = 218;
        }
        enemy = new Monster(this, type, 160, enemyY);
    }

    /**
     * Fixed enemy placement: type 53 at (160, 233), type 54 at (140, 238), any other at (160,
     * 228).
     */
    private void spawnEnemy(byte type) 
    {
        int enemyX = 160;
        int enemyY = 228;
        if (type == 53) 
        {
            enemyX = 160;
            enemyY = 233;
        } else if (type == 54) 
        {
            enemyX = 140;
            enemyY = 238;
        }
        enemy = new Monster(this, type, enemyX, enemyY);
    }

    /**
     * Resets run state before state 9 loads map 1. The hero is not created here: the empty
     * visitedMaps lets loadMap create it from code 1.
     */
    private void initNewGame() 
    {
        // 36 prop slots. releaseItem lowers poolSize and saveGame writes it, so a loaded game
        // allocates only the slots left.
        PropSprite.poolSize = 36;
        itemPool = new PropSprite[PropSprite.poolSize];
        for (int i = 0; i < itemPool.length; i++) 
        {
            itemPool[i] = new PropSprite();
        }
        itemList = new NodeQueue(itemPool);
        // The object pool size comes from ListNode.objectPoolSize(). Both spawn counters restart
        // at 0 because saveGame writes them as record counts.
        mapObjects = new MapObject[ListNode.objectPoolSize()];
        for (int i = 0; i < mapObjects.length; i++) 
        {
            mapObjects[i] = new MapObject();
        }
        objectList = new NodeQueue(mapObjects);
        MapObject.count = 0;
        PropSprite.activeCount = 0;
        expBoostCount = 0;
        statBoostCount = 0;
        boughtRoute = false;
        boughtMapGuard = false;
        savedMapId = 0;
        savedDirection = 0;
        savedMapX = 0;
        savedMapY = 0;
        mapId = 1;
        // The intro starts with the map 140 px down and 60 px black bars; drawMap animates both
        // away.
        introActive = true;
        introOffset = 140;
        introBarHeight = 60;
        visitedMid = false;
        visitedHigh = false;
        bearDefeated = false;
        warpDialogPending = false;
        inventoryOpen = false;
        buyAmountOpen = false;
        equipOpen = false;
        menuOpen = false;
        pageListOpen = false;
        soundSettingsOpen = false;
        useConfirmOpen = false;
        menuTab = 0;
        cursor = 0;
        tasks = new Vector();
        bagItems = new Vector();
        equipItems = new Vector();
        listItems = new Vector();
        visitedMaps = new Vector();
        // DialogPanel's one-shot flags are cleared, so their dialogs play again in the new run.
        DialogPanel.hasGreeted = false;
        DialogPanel.hasIntro = false;
        DialogPanel.hasFarewell = false;
        DialogPanel.hasReturned = false;
        // Nulling the grids makes loadMap read the files rather than reuse the previous game's
        // map.
        clearMapData();
    }

    /**
     * Nulls both grids, which forces the next loadMap to read them from the files.
     */
    public static final void clearMapData() 
    {
        mapData = null;
        mapCodeData = null;
    }

    /**
     * Battle lost: drops NPC talk and animation, swaps the battle images for the defeat image,
     * records the revive point and opens the defeat text in state 15.
     */
    public final void onBattleLost() 
    {
        if (chat != null) 
        {
            chat = null;
        }
        if (startupAnim != null) 
        {
            startupAnim = null;
        }
        unloadBattleAssets();
        loadFailAssets();
        returnMapId = mapId;
        int direction;
        // getState values 0–3 are stored as 4–7 (0→4, 1→5, 2→6, 3→7), the form later given to
        // setState. Other values are stored unchanged.
        if ((direction = player.getState()) == 0) 
        {
            direction = 4;
        } else if (direction == 2) 
        {
            direction = 6;
        } else if (direction == 3) 
        {
            direction = 7;
        } else if (direction == 1) 
        {
            direction = 5;
        }
        returnState = direction;
        // The position is stored in whole tiles. reviveInPlace multiplies it back by 16, so a hero
        // between tiles snaps to the tile edge. Example: x 37 → 2 → 32.
        returnX = player.x / 16;
        returnY = player.y / 16;
        // Pager height is half the screen minus the confirm bar. drawFail starts the text at the
        // screen's middle, so it ends above the bar.
        textBox = new TextPager("\u70b9\u51fb\u786e\u5b9a\uff0c\u83b7\u8d60\u539f\u5730\u590d\u6d3b\uff0c\u8d44\u8d392\u5143\uff0c\u9700\u8981\u53d1\u9001\u77ed\u4fe11\u6761\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09,\u771f\u662f\u4e0d\u5e78\uff0c\u88ab\u602a\u7269\u6253\u8d25\u4e86\uff0c\u535c\u535c\u7ad9\u8d77\u6765\uff0c\u7ee7\u7eed\u4f60\u7684\u65c5\u7a0b.",
                font, ScreenConfig.screenWidth - 16, (ScreenConfig.screenHeight >> 1) - AppUtil.getImage("/game/confirm.bin").getHeight());
        textBox.setColor(195, 105, 18);
        setState((byte) 15);
    }

    public final void showEnding() 
    {
        // State 18 loads the success screen and opens the ending dialog.
        setState((byte) 18);
    }

    // 打开地图数据文件并读取场景名和尺寸
    private DataInputStream openMapFile(String path) throws IOException 
    {
        // Both map files start with this header: scene name, rows, cols. The stream is returned
        // positioned at the first cell, and the caller closes it. mapName ends up as the name from
        // the last file opened.
        DataInputStream stream = AppUtil.openDataStream(path);
        mapName = stream.readUTF();
        mapRows = stream.readInt();
        mapCols = stream.readInt();
        return stream;
    }

	private void addLoadProgress(int amount) 
	{
		// Clamps at 100 and forces an immediate repaint with serviceRepaints. The loading work
		// blocks this thread until the state ends, so no other paint would happen in between.
		progress = progress + amount;
        if (progress > 100) 
		{
			progress = 100;
		}
        repaint();
        serviceRepaints();
	}

    private void loadMap(int id) 
    {
        // Reads each grid only when it is null, then spawns from the code grid, loads the tileset
        // and music, and updates the camera. Progress is 25+20+15+25+15 = 100 when both grids are
        // read. Any exception is printed and the load stops where it failed.
        try {
            if (mapData == null) 
            {
                DataInputStream stream = openMapFile(new StringBuffer().append("/secondMap/data").append(id).append(".bin")
                        .toString());
                mapData = new int[mapRows][mapCols];
                for (int row = 0; row < mapRows; row++) 
                {
                    for (int col = 0; col < mapCols; col++) 
                    {
                        mapData[row][col] = stream.readInt();
                    }
                }
                stream.close();
                addLoadProgress(25);
            }
            if (mapCodeData == null) 
            {
                DataInputStream stream = openMapFile(new StringBuffer().append("/mapCode/data").append(id).append(".bin")
                        .toString());
                mapCodeData = new int[mapRows][mapCols];
                for (int row = 0; row < mapRows; row++) 
                {
                    for (int col = 0; col < mapCols; col++) 
                    {
                        mapCodeData[row][col] = stream.readInt();
                    }
                }
                stream.close();
                addLoadProgress(20);
            }
            for (int row = 0; row < mapRows; row++) 
            {
                for (int col = 0; col < mapCols; col++) 
                {
                    // Code 1 creates the hero only while 主场景 is not in visitedMaps. Props and
                    // objects are spawned only on this scene's first visit, so later visits keep
                    // the ones already in the pools.
                    if ((mapCodeData[row][col] == 1) & (!visitedMaps.contains("\u4e3b\u573a\u666f"))) 
                    {
                        player = new Hero2(this, (byte) 1, col * 16, row * 16);
                    } else if (ListNode.isPropCode(mapCodeData[row][col]) & !visitedMaps.contains(mapName)) 
                    {
                        // Each spawn raises its counter, because saveGame writes these counts
                        // ahead of the records.
                        PropSprite.activeCount++;
                        obtainProp().init(this, (byte) mapCodeData[row][col], col * 16, row * 16, mapName);
                    } else if (ListNode.isObjectCode(mapCodeData[row][col]) & !visitedMaps.contains(mapName)) 
                    {
                        MapObject.count++;
                        obtainMapObject().init(this, (byte) mapCodeData[row][col], col * 16, row * 16);
                        // These object codes get a task. findObjectByType returns the first object
                        // with the id, so the task goes to the first object carrying that code.
                        switch (mapCodeData[row][col]) 
                        {
                            case 5:
                                findObjectByType((byte) 5).quest = new QuestInfo("\u652f\u7ebf\u4efb\u52a1", "\u5bfb\u627e\u871c\u8702");
                                break;
                            case 6:
                                findObjectByType((byte) 6).quest = new QuestInfo("\u652f\u7ebf\u4efb\u52a1", "\u6bd2\u8718\u86db");
                                break;
                            case 7:
                                findObjectByType((byte) 7).quest = new QuestInfo("\u652f\u7ebf\u4efb\u52a1", "\u98df\u4eba\u82b1");
                                break;
                            case 8:
                                findObjectByType((byte) 8).quest = new QuestInfo("\u652f\u7ebf\u4efb\u52a1", "\u730e\u4eba");
                                break;
                            case 16:
                                findObjectByType((byte) 16).quest = new QuestInfo("\u4e3b\u7ebf\u4efb\u52a1", "\u5bfb\u627e\u4fe1\u72691");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            addLoadProgress(15);
            loadMapAssets();
            addLoadProgress(25);
            resetEncounterTimer();
            // The scene is marked visited only after spawning, so the checks above still saw a
            // first visit.
            if (!visitedMaps.contains(mapName)) 
            {
                visitedMaps.addElement(mapName);
            }
            // Entering 主场景 refills HP and MP.
            if (mapName.equals("\u4e3b\u573a\u666f")) 
            {
                player.addHp(player.maxHp);
                player.addMp(player.maxMp);
            }
            // The map guard lasts only until the next map load.
            boughtMapGuard = false;
            addLoadProgress(15);
            // The camera needs the new mapRows/mapCols and the hero's position.
            updateCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetEncounterTimer() 
    {
        // nextEncounterTime gets a value from AppUtil.randomLong(5000L, 8000L), and player.time
        // restarts at 0.
        nextEncounterTime = AppUtil.randomLong(5000L, 8000L);
        player.time = 0L;
    }

    public final void startBattle() 
    {
        // State 13 builds a random battle on the next tick.
        setState((byte) 13);
    }

    public final void startBossBattle(byte type) 
    {
        // bossType has to be stored before state 14 reads it.
        this.bossType = type;
        setState((byte) 14);
    }

    private void endBattle() 
    {
        // State 11 frees the battle and restores the map.
        setState((byte) 11);
    }

    private void drawTitleMenu(Graphics graphics, byte index) 
    {
        // Title menu: background, the 86×23 frame near the bottom, and two arrows that swing by
        // titleAnimFrame % 3 pixels, stepped every 100 ms. Entry images are 16 px rows from source
        // y 58, so index 3 uses y 106; the pressed image is the same row at source x 68.
        if (titleImg == null) 
        {
            return;
        }
        GraphicsUtil.drawRegion(graphics, titleGroundImg, 0, 0, titleGroundImg.getWidth(), titleGroundImg.getHeight(), 0, 0);
        int left = (ScreenConfig.screenWidth >> 1) - 43;
        int top = ScreenConfig.screenHeight - 60;
        GraphicsUtil.drawRegion(graphics, titleImg, left, top, 86, 23, 0, 0);
        if (timer.hasElapsed(100L)) 
        {
            titleAnimFrame++;
            timer.mark();
        }
        GraphicsUtil.drawRegion(graphics, titleImg, left - 15 - titleAnimFrame % 3, top + 5, 10, 15, 86, 0);
        GraphicsUtil.drawRegion(graphics, titleImg, left + 86 + 5 + titleAnimFrame % 3, top + 5, 10, 15, 96, 0);
        if (showPressedFrame) 
        {
            GraphicsUtil.drawRegion(graphics, titleImg, left + 9, top + 2, 68, 16, 68, 58 + 16 * index);
            return;
        }
        if (showBarFrame) 
        {
            GraphicsUtil.drawRegion(graphics, titleImg, left + 9, top + 7, 63, 6, 0, 157);
            return;
        }
        GraphicsUtil.drawRegion(graphics, titleImg, left + 9, top + 2, 68, 16, 0, 58 + 16 * index);
    }

    private void drawNumber(Graphics graphics, int x, int y, int value) 
    {
        // Draws the value one digit at a time from the 5×8 cells of number.bin. The source x is
        // the digit × 5; for example '7' − 48 = 7 → x 35.
        StringBuffer buffer = new StringBuffer(new StringBuffer().append(value).append("").toString());
        for (int i = 0; i < buffer.length(); i++) 
        {
            int digit = buffer.charAt(i) - 48;
            GraphicsUtil.drawRegion(graphics, AppUtil.getImage("/game/number.bin"), x + i * 5, y, 5, 8, digit * 5, 0);
        }
    }

    public final int numberWidth(int value) 
    {
        // Width at 5 px per character. Example: 1250 → 20 px.
        return new StringBuffer(new StringBuffer().append(value).append("").toString()).length() * 5;
    }

    private void drawBigDigit(Graphics graphics, int x, int y, int digit) 
    {
        // Each digit is its own image.
        graphics.drawImage(AppUtil.getImage(new StringBuffer().append("/battle/bigNumber").append(digit).append(".bin")
                .toString()), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int bigNumberWidth(int value) 
    {
        // Width at 30 px per character of the decimal value. Example: 27 → 60 px.
        return new StringBuffer(new StringBuffer().append(value).append("").toString()).length() * 30;
    }

    private void drawBattleNumber(Graphics graphics, int x, int y, int value, int style) 
    {
        // Style picks the digit cell size and row in ziti.bin: 0/1 are 7×8 at rows 0/8, 2/3 are
        // 11×10 at rows 16/26, 4 is 12×14 at row 36, and 5 and 6 are 9×10 at rows 50 and 60.
        int digitWidth = 0;
        int digitHeight = 0;
        int rowY = 0;
        switch (style) 
        {
            case 0:
            case 1:
                digitWidth = 7;
                digitHeight = 8;
                rowY = style * 8;
                break;
            case 2:
            case 3:
                digitWidth = 11;
                digitHeight = 10;
                rowY = 16 + (style - 2) * 10;
                break;
            case 4:
                digitWidth = 12;
                digitHeight = 14;
                rowY = 36;
                break;
            case 5:
                digitWidth = 9;
                digitHeight = 10;
                rowY = 50;
                break;
            case 6:
                digitWidth = 9;
                digitHeight = 10;
                rowY = 60;
                break;
            default:
                break;
        }
        StringBuffer buffer = new StringBuffer(new StringBuffer().append(value).append("").toString());
        for (int i = 0; i < buffer.length(); i++) 
        {
            int digit = buffer.charAt(i) - 48;
            GraphicsUtil.drawRegion(graphics, AppUtil.getImage("/battle/ziti.bin"), x + i * digitWidth, y, digitWidth, digitHeight, digit * digitWidth, rowY);
        }
    }

    public final int battleNumberWidth(int value, int style) 
    {
        // Styles 5 and 6 are missing from this switch and give width 0. In this file it is called
        // only with styles 0, 1 and 4.
        StringBuffer buffer = new StringBuffer(new StringBuffer().append(value).append("").toString());
        int digitWidth = 0;
        switch (style) 
        {
            case 0:
            case 1:
                digitWidth = 7;
                break;
            case 2:
            case 3:
                digitWidth = 11;
                break;
            case 4:
                digitWidth = 12;
                break;
            default:
                break;
        }
        return buffer.length() * digitWidth;
    }

    private void drawProgress(Graphics graphics) 
    {
        // Bar width is progress percent of the bar image's width. Example: progress 40 and a 200
        // px image draw 80 px.
        GraphicsUtil.fillScreen(graphics, 0);
        GraphicsUtil.drawCentered(graphics, AppUtil.getImage("/game/progress-ground.bin"));
        GraphicsUtil.drawRegion(graphics, AppUtil.getImage("/game/progress.bin"),
                (ScreenConfig.screenWidth >> 1) - (AppUtil.getImage("/game/progress.bin").getWidth() >> 1) + 5,
                (ScreenConfig.screenHeight >> 1) - (AppUtil.getImage("/game/progress.bin").getHeight() >> 1),
                progress * AppUtil.getImage("/game/progress.bin").getWidth() / 100,
                AppUtil.getImage("/game/progress.bin").getHeight(), 0, 0);
    }

    private void drawMap(Graphics graphics) 
    {
        // Draw order: tiles, props, then hero and objects in an order chosen per frame, then NPC
        // talk, animation, popup, menu and shop. During the intro everything is shifted down by
        // introOffset; the black bars are drawn after shifting back.
        try {
            if (mapImg == null) 
            {
                return;
            }
            if (introActive) 
            {
                graphics.translate(0, introOffset);
            }
            if (mapData != null) 
            {
                drawTiles(graphics, mapData);
            }
            drawItems(graphics);
            // With collided, direction 4 decides which is drawn first. Otherwise updateHeroLayer
            // checks the tile above the hero.
            if (player.collided) 
            {
                if (player.getState() == 4) 
                {
                    drawObjects(graphics);
                    player.paint(graphics);
                } else 
                {
                    player.paint(graphics);
                    drawObjects(graphics);
                }
            } else 
            {
                updateHeroLayer();
                if (player.drawAboveObjects) 
                {
                    drawObjects(graphics);
                    player.paint(graphics);
                } else 
                {
                    player.paint(graphics);
                    drawObjects(graphics);
                }
            }
            if (chat != null) 
            {
                chat.paint(graphics);
            }
            if (startupAnim != null) 
            {
                startupAnim.paint(graphics);
            }
            if (popup != null) 
            {
                popup.paint(graphics);
            }
            drawMenu(graphics);
            drawShop(graphics);
            if (introActive) 
            {
                // 开场黑边逐渐收起
                graphics.translate(0, -introOffset);
                graphics.setColor(0, 0, 0);
                graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
                graphics.fillRect(0, 0, ScreenConfig.screenWidth, introBarHeight);
                graphics.fillRect(0, ScreenConfig.screenHeight - introBarHeight, ScreenConfig.screenWidth, introBarHeight);
                // The intro advances once per paint. The offset falls 3 px per frame (140 → −1 in
                // 47 frames, then it is set to 0). Then the bars fall 10 px per frame (60 → −10 in
                // 7 frames). Going below 0 opens dialog 15 and ends the intro.
                if (introOffset > 0) 
                {
                    introOffset -= 3;
                } else 
                {
                    introOffset = 0;
                    introBarHeight -= 10;
                    if (introBarHeight < 0) 
                    {
                        introBarHeight = 0;
                        popup = new DialogPanel(this, (byte) 15, ScreenConfig.screenWidth - 20, 50, font);
                        popup.textColor = 0;
                        introActive = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawShop(Graphics graphics) 
    {
        // The shop sign in the lower right corner is always drawn. The panel is drawn only while
        // dialog exists. While a request is busy, the panel shows only the sending notice.
        GraphicsUtil.drawRegion(graphics, AppUtil.getImage("/game/shop-sign.bin"),
                ScreenConfig.screenWidth - AppUtil.getImage("/game/shop-sign.bin").getWidth(),
                ScreenConfig.screenHeight - AppUtil.getImage("/game/shop-sign.bin").getHeight(),
                AppUtil.getImage("/game/shop-sign.bin").getWidth(), AppUtil.getImage("/game/shop-sign.bin").getHeight(), 0,
                0);
        if (dialog != null) 
        {
            dialog.paint(graphics);
            graphics.setColor(195, 105, 18);
            if (NetworkSender.busy) 
            {
                GraphicsUtil.drawStringInBox(graphics, "\u4fe1\u606f\u53d1\u9001\u4e2d...", 57, 54, 126, 27);
                GraphicsUtil.drawStringInBox(graphics, "\u8bf7\u7a0d\u7b49", 57, 54 + graphics.getFont().getHeight(), 126, 27);
                return;
            }
            if (shopOpen) 
            {
                // Shows up to seven rows. With seven entries the window always starts at 0 and the
                // cursor row equals shopCursor. The cursor image sits right of the centred name,
                // at x 120 plus half the name's width.
                int index = shopCursor < 7 ? 0 : shopCursor - 6;
                int row = 0;
                for (; index < shopItemNames.length && row < 7; index++, row++) 
                {
                    GraphicsUtil.drawStringInBox(graphics, shopItemNames[index], 57, 54 + row * 27, 126, 27);
                }
                int cursorRow = shopCursor < 7 ? shopCursor : 6;
                GraphicsUtil.drawRegion(graphics, AppUtil.getImage("/game/shop-cursor.bin"),
                        120 + (graphics.getFont().stringWidth(shopItemNames[shopCursor]) >> 1), 54 + cursorRow * 27,
                        AppUtil.getImage("/game/shop-cursor.bin").getWidth(),
                        AppUtil.getImage("/game/shop-cursor.bin").getHeight(), 0, 0);
                return;
            }
            // Confirm box: the description at (57, 54) and the two labels at y 239. The cursor
            // sits right after the first label for button 0, or at x 183 for button 1.
            if (shopConfirmOpen) 
            {
                if (textBox != null) 
                {
                    textBox.paint(graphics, 57, 54);
                }
                GraphicsUtil.drawString(graphics, "\u786e\u5b9a", 57, 239);
                GraphicsUtil.drawString(graphics, "\u53d6\u6d88", 183 - graphics.getFont().stringWidth("\u53d6\u6d88"), 239);
                if (shopConfirmCursor == 0) 
                {
                    GraphicsUtil.drawRegion(graphics, AppUtil.getImage("/game/shop-cursor.bin"),
                            57 + graphics.getFont().stringWidth("\u786e\u5b9a"), 239,
                            AppUtil.getImage("/game/shop-cursor.bin").getWidth(),
                            AppUtil.getImage("/game/shop-cursor.bin").getHeight(), 0, 0);
                    return;
                }
                GraphicsUtil.drawRegion(graphics, AppUtil.getImage("/game/shop-cursor.bin"), 183, 239,
                        AppUtil.getImage("/game/shop-cursor.bin").getWidth(),
                        AppUtil.getImage("/game/shop-cursor.bin").getHeight(), 0, 0);
            }
        }
    }

    // 主角正上方一格有物体时，先画物体再画主角
    private void updateHeroLayer() 
    {
        // Walks objects in list order and skips those belonging to another scene.
        player.drawAboveObjects = false;
        for (MapObject object = (MapObject) objectList.getFront(); object != null; object = (MapObject) object.getNext()) 
        {
            if (!object.mapName.equals(mapName)) 
            {
                continue;
            }
            // Compares tiles by integer division. An object on the tile row directly above the
            // hero, in the same column, puts the hero on top.
            if ((object.x / 16 == player.x / 16) & (object.y / 16 == player.y / 16 - 1)) 
            {
                player.drawAboveObjects = true;
                return;
            }
        }
    }

    private void drawSoundSetting(Graphics graphics) 
    {
        // musicImg is cut into five equal slices. The first three are the label, slice 3 is the
        // enabled switch and slice 4 the disabled one. The drawn width is four slices and is
        // centred: left = centre − 2 slices.
        GraphicsUtil.drawRegion(graphics, groundImg, 0, 0, groundImg.getWidth(), groundImg.getHeight(), 0, 0);
        int left = (ScreenConfig.screenWidth >> 1) - (musicImg.getWidth() / 5 << 1);
        int top = (ScreenConfig.screenHeight >> 1) - (musicImg.getHeight() >> 1);
        GraphicsUtil.drawRegion(graphics, musicImg, left, top, musicImg.getWidth() / 5 * 3, musicImg.getHeight(), 0, 0);
        GraphicsUtil.drawRegion(graphics, musicImg, left + musicImg.getWidth() / 5 * 3, top, musicImg.getWidth() / 5, musicImg.getHeight(),
                musicImg.getWidth() / 5 * (soundPlayer.enabled ? 3 : 4), 0);
    }

    private void drawObjects(Graphics graphics) 
    {
        for (ListNode node = objectList.getFront(); node != null; node = node.getNext()) 
        {
            node.paint(graphics);
        }
    }

    private void drawItems(Graphics graphics) 
    {
        for (ListNode node = itemList.getFront(); node != null; node = node.getNext()) 
        {
            node.paint(graphics);
        }
    }

    private void drawBattleHud(Graphics graphics) 
    {
        // The screen shakes 5 px down during action 7 in poses 14 and 16. The background is drawn
        // twice side by side. HP and MP are right-aligned at x 47 with the maximum at x 55. Bars
        // are hp/maxHp through FixedMath, scaled to 78 px for the hero and 198 px for the enemy.
        int shake = 0;
        if (battle.getAction() == 7 && (battle.getPose() == 14 | battle.getPose() == 16)) 
        {
            shake = 5;
        }
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        graphics.drawImage(battleGroundImg, 0, shake, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(battleGroundImg, battleGroundImg.getWidth(), shake, Graphics.TOP | Graphics.LEFT);
        GraphicsUtil.drawRegion(graphics, heroUiImg, 0, ScreenConfig.screenHeight - 56, heroUiImg.getWidth(), 56, 0, 0);
        drawBattleNumber(graphics, 47 - battleNumberWidth(player.hp, 1), 267, player.hp, 1);
        drawBattleNumber(graphics, 55, 267, player.maxHp, 1);
        drawBattleNumber(graphics, 47 - battleNumberWidth(player.mp, 0), 283, player.mp, 0);
        drawBattleNumber(graphics, 55, 283, player.maxMp, 0);
        drawBattleNumber(graphics, 35 + (22 - (battleNumberWidth(player.level, 4) >> 1)), 300, player.level, 4);
        int hpBar = FixedMath.multiply(FixedMath.divide(player.hp, player.maxHp), 78);
        GraphicsUtil.drawRegion(graphics, heroUiImg, 2, 277, hpBar, 3, 0, 56);
        int mpBar = FixedMath.multiply(FixedMath.divide(player.mp, player.maxMp), 78);
        GraphicsUtil.drawRegion(graphics, heroUiImg, 2, 293, mpBar, 3, 0, 60);
        int panelX = (ScreenConfig.screenWidth >> 1) - (monsterUiImg.getWidth() >> 1);
        GraphicsUtil.drawRegion(graphics, monsterUiImg, panelX, 0, monsterUiImg.getWidth(), 43, 0, 0);
        int enemyBar = FixedMath.multiply(FixedMath.divide(enemy.hp, enemy.maxHp), 198);
        GraphicsUtil.drawRegion(graphics, monsterUiImg, panelX + 3, 17, enemyBar, 5, 4, 43);
        // Enemy name centred on x 190 (147 + 43).
        GraphicsUtil.drawString(graphics, enemy.name, 147 + (43 - (font.stringWidth(enemy.name) >> 1)), 22);
        drawBattleNumber(graphics, 131 - battleNumberWidth(enemy.hp, 1), 6, enemy.hp, 1);
        drawBattleNumber(graphics, 141, 6, enemy.maxHp, 1);
    }

    private void drawBattleMenu(Graphics graphics) 
    {
        // While a request is busy, only the sending notice is drawn. Command icons are 20×17 from
        // heroUiImg with source x = command × 22: row 63 normally, row 81 while attack or defend
        // is open.
        if (NetworkSender.busy) 
        {
            int textX = (ScreenConfig.screenWidth >> 1) - (graphics.getFont().stringWidth("\u4fe1\u606f\u53d1\u9001\u4e2d...") >> 1);
            int textY = (ScreenConfig.screenHeight >> 1) - (graphics.getFont().getHeight() >> 1);
            GraphicsUtil.drawCentered(graphics, AppUtil.getImage("/game/alert.bin"));
            graphics.setColor(195, 105, 18);
            GraphicsUtil.drawString(graphics, "\u4fe1\u606f\u53d1\u9001\u4e2d...", textX, textY);
            return;
        }
        switch (battleCommand) 
        {
            case 0:
                GraphicsUtil.drawRegion(graphics, heroUiImg, 99 + battleCommand * 33, 282, 20, 17, battleCommand * 22, 63);
                break;
            case 1:
                GraphicsUtil.drawRegion(graphics, heroUiImg, 132, 282, 20, 17, battleCommand * 22, 63);
                break;
            case 2:
                GraphicsUtil.drawRegion(graphics, heroUiImg, 164, 282, 20, 17, battleCommand * 22, 63);
                break;
            case 3:
                GraphicsUtil.drawRegion(graphics, heroUiImg, 198, 282, 20, 17, battleCommand * 22, 63);
                break;
            default:
                break;
        }
        graphics.setColor(0, 0, 0);
        if (attackMenuOpen) 
        {
            drawAttackPanel(graphics);
            GraphicsUtil.drawString(graphics, "\u666e\u901a\u653b\u51fb", 85, 190);
            // Skill names turn grey below the same levels that limit subCursor: 10, 25 and 40.
            if (player.level < 10) 
            {
                graphics.setColor(103, 103, 109);
            } else 
            {
                graphics.setColor(0, 0, 0);
            }
            GraphicsUtil.drawString(graphics, "\u5168\u529b\u4e00\u51fb", 85, 210);
            if (player.level < 25) 
            {
                graphics.setColor(103, 103, 109);
            } else 
            {
                graphics.setColor(0, 0, 0);
            }
            GraphicsUtil.drawString(graphics, "\u535c\u535c\u6124\u6012", 85, 230);
            if (player.level < 40) 
            {
                graphics.setColor(103, 103, 109);
            } else 
            {
                graphics.setColor(0, 0, 0);
            }
            GraphicsUtil.drawString(graphics, "\u90e8\u843d\u795e\u8ff9", 85, 250);
            GraphicsUtil.drawRegion(graphics, heroUiImg, 60, 190 + this.subCursor * 20, 20, 13, 172, 57);
        } else if (defendMenuOpen) 
        {
            drawDefendPanel(graphics);
            GraphicsUtil.drawString(graphics, "\u9632\u5fa1", 82 + (46 - (font.stringWidth("\u9632\u5fa1") >> 1)), 250);
            GraphicsUtil.drawRegion(graphics, heroUiImg, 75, 250, 20, 13, 172, 57);
        } else if (useMenuOpen) 
        {
            drawItemPanel(graphics);
            int index = this.subCursor;
            int row = 0;
            // Shows four rows starting at subCursor, so the selected item is always the top row,
            // where the pointer is drawn. The id -1 entry is shown without a count.
            for (; index < bagItems.size() && row <= 3; index++, row++) 
            {
                BagItem item;
                if ((item = (BagItem) bagItems.elementAt(index)).getId() == -1) 
                {
                    GraphicsUtil.drawString(graphics, item.getName(), 110, 190 + row * 20);
                } else 
                {
                    GraphicsUtil.drawString(graphics, new StringBuffer().append(item.getName()).append("*").append(item.getCount()).toString(),
                            110, 190 + row * 20);
                }
            }
            GraphicsUtil.drawRegion(graphics, heroUiImg, 85, 190, 20, 13, 172, 57);
            GraphicsUtil.drawRegion(graphics, heroUiImg, 101, 273, 93, 6, 86, 100);
            GraphicsUtil.drawRegion(graphics, heroUiImg, 125 + battleCommand * 22, 274, 9, 5, 79, 56);
            // The purchase panel is drawn over the item list with the same layout as the shop
            // confirm box.
            if (rewardOpen) 
            {
                if (dialog != null) 
                {
                    dialog.paint(graphics);
                }
                if (textBox != null) 
                {
                    textBox.paint(graphics, 57, 54);
                }
                GraphicsUtil.drawString(graphics, "\u786e\u5b9a", 57, 239);
                GraphicsUtil.drawString(graphics, "\u53d6\u6d88", 183 - graphics.getFont().stringWidth("\u53d6\u6d88"), 239);
                if (rewardCursor == 0) 
                {
                    GraphicsUtil.drawRegion(graphics, AppUtil.getImage("/game/shop-cursor.bin"),
                            57 + graphics.getFont().stringWidth("\u786e\u5b9a"), 239,
                            AppUtil.getImage("/game/shop-cursor.bin").getWidth(),
                            AppUtil.getImage("/game/shop-cursor.bin").getHeight(), 0, 0);
                } else 
                {
                    GraphicsUtil.drawRegion(graphics, AppUtil.getImage("/game/shop-cursor.bin"), 183, 239,
                            AppUtil.getImage("/game/shop-cursor.bin").getWidth(),
                            AppUtil.getImage("/game/shop-cursor.bin").getHeight(), 0, 0);
                }
            }
        } else if (runMenuOpen) 
        {
            drawRunPanel(graphics);
            GraphicsUtil.drawString(graphics, "\u9003\u8dd1", 130 + (46 - (font.stringWidth("\u9003\u8dd1") >> 1)), 250);
            GraphicsUtil.drawRegion(graphics, heroUiImg, 120, 250, 20, 13, 172, 57);
            GraphicsUtil.drawRegion(graphics, heroUiImg, 128, 273, 93, 6, 86, 100);
            GraphicsUtil.drawRegion(graphics, heroUiImg, 138 + battleCommand * 22, 274, 9, 5, 79, 56);
        }
        if (attackMenuOpen | defendMenuOpen) 
        {
            switch (battleCommand) 
            {
                case 0:
                    GraphicsUtil.drawRegion(graphics, heroUiImg, 99 + battleCommand * 33, 282, 20, 17, battleCommand * 22, 81);
                    break;
                case 1:
                    GraphicsUtil.drawRegion(graphics, heroUiImg, 132, 282, 20, 17, battleCommand * 22, 81);
                    break;
                case 2:
                    GraphicsUtil.drawRegion(graphics, heroUiImg, 164, 282, 20, 17, battleCommand * 22, 81);
                    break;
                case 3:
                    GraphicsUtil.drawRegion(graphics, heroUiImg, 198, 282, 20, 17, battleCommand * 22, 81);
                    break;
                default:
                    break;
            }
            GraphicsUtil.drawRegion(graphics, heroUiImg, 81, 273, 93, 6, 86, 100);
            if (attackMenuOpen) 
            {
                GraphicsUtil.drawRegion(graphics, heroUiImg, 105, 274, 9, 5, 79, 56);
                return;
            }
            if (defendMenuOpen) 
            {
                GraphicsUtil.drawRegion(graphics, heroUiImg, 135, 274, 9, 5, 79, 56);
            }
        }
    }

    private void drawAttackPanel(Graphics graphics) 
    {
        // Attack and item panels: a 5 px top, seven 12 px middle strips placed every 11 px, and a
        // 4 px bottom. The defend and run panels use two strips and no bottom.
        GraphicsUtil.drawRegion(graphics, heroUiImg, 82, 190, 92, 5, 88, 80);
        for (int i = 0; i < 7; i++) 
        {
            GraphicsUtil.drawRegion(graphics, heroUiImg, 82, 194 + i * 11, 92, 12, 88, 85);
        }
        GraphicsUtil.drawRegion(graphics, heroUiImg, 82, 269, 92, 4, 88, 96);
    }

    private void drawDefendPanel(Graphics graphics) 
    {
        GraphicsUtil.drawRegion(graphics, heroUiImg, 82, 250, 92, 5, 88, 80);
        for (int i = 0; i < 2; i++) 
        {
            GraphicsUtil.drawRegion(graphics, heroUiImg, 82, 254 + i * 11, 92, 12, 88, 85);
        }
    }

    private void drawItemPanel(Graphics graphics) 
    {
        GraphicsUtil.drawRegion(graphics, heroUiImg, 102, 190, 92, 5, 88, 80);
        for (int i = 0; i < 7; i++) 
        {
            GraphicsUtil.drawRegion(graphics, heroUiImg, 102, 194 + i * 11, 92, 12, 88, 85);
        }
        GraphicsUtil.drawRegion(graphics, heroUiImg, 102, 269, 92, 4, 88, 96);
    }

    private void drawRunPanel(Graphics graphics) 
    {
        GraphicsUtil.drawRegion(graphics, heroUiImg, 130, 250, 92, 5, 88, 80);
        for (int i = 0; i < 2; i++) 
        {
            GraphicsUtil.drawRegion(graphics, heroUiImg, 130, 254 + i * 11, 92, 12, 88, 85);
        }
    }

    // 战斗胜利的奖励画面，升级时显示等级滚动
    private void drawReward(Graphics graphics) 
    {
        // Timeline from rewardStartMs: frame at 200 ms, level-up banner at 500 ms, content at 1000
        // ms. With a level-up, the old level shows from 1100 ms, old and new are drawn 45 px apart
        // inside the clip from 1400 ms, and the new level alone from 1700 ms.
        rewardNowMs = System.currentTimeMillis();
        int left = (ScreenConfig.screenWidth >> 1) - 65;
        int top = (ScreenConfig.screenHeight >> 1) - 54;
        GraphicsUtil.drawRegion(graphics, updateImg, left, top + 25, 131, 9, 0, 0);
        GraphicsUtil.drawRegion(graphics, updateImg, left, top + 25 + 9, 131, 30, 0, 26);
        GraphicsUtil.drawRegion(graphics, updateImg, left, top + 25 + 9 + 30, 131, 19, 0, 99);
        if (rewardNowMs - rewardStartMs > 200L) 
        {
            GraphicsUtil.drawRegion(graphics, updateImg, left, top, 131, 109, 0, 0);
        }
        if (rewardNowMs - rewardStartMs > 500L & leveledUp) 
        {
            for (int i = 0; i < 5; i++) 
            {
                // Banner tiles 82 px wide repeat across the screen, up to five of them.
                if (i * 82 <= ScreenConfig.screenWidth) 
                {
                    GraphicsUtil.drawRegion(graphics, updateImg, i * 82, (ScreenConfig.screenHeight >> 1) - 25, 82, 50, 131, 0);
                }
            }
        }
        if (rewardNowMs - rewardStartMs > 1000L) 
        {
            if (leveledUp) 
            {
                GraphicsUtil.drawRegion(graphics, updateImg, left + 10, top + 32, 63, 38, 131, 50);
                if (rewardNowMs - rewardStartMs > 1700L) 
                {
                    // The clip limits the digits to a 50 px high slot at top + 30, the window for
                    // the step from the old level to the new one.
                    graphics.setClip(left + 10 + 70, top + 30, bigNumberWidth(player.level), 50);
                    if (player.level > 9) 
                    {
                        // Two-digit levels are split into tens and ones from the decimal string.
                        // Example: 27 → 2 and 7, with the 7 drawn 30 px to the right.
                        int tens = Integer.parseInt(String.valueOf(player.level).substring(0, 1));
                        int ones = Integer.parseInt(String.valueOf(player.level).substring(1, 2));
                        drawBigDigit(graphics, left + 10 + 70, top + 30, tens);
                        drawBigDigit(graphics, left + 10 + 70 + bigNumberWidth(tens), top + 30, ones);
                    } else 
                    {
                        drawBigDigit(graphics, left + 10 + 70, top + 30, player.level);
                    }
                } else if (rewardNowMs - rewardStartMs > 1400L) 
                {
                    graphics.setClip(left + 10 + 70, top + 30, bigNumberWidth(player.level), 50);
                    if (player.level - 1 > 9) 
                    {
                        int tens = Integer.parseInt(String.valueOf(player.level - 1).substring(0, 1));
                        int ones = Integer.parseInt(String.valueOf(player.level - 1).substring(1, 2));
                        drawBigDigit(graphics, left + 10 + 70, top + 10, tens);
                        drawBigDigit(graphics, left + 10 + 70 + bigNumberWidth(tens), top + 10, ones);
                    } else 
                    {
                        drawBigDigit(graphics, left + 10 + 70, top + 10, player.level - 1);
                    }
                    if (player.level > 9) 
                    {
                        int tens = Integer.parseInt(String.valueOf(player.level).substring(0, 1));
                        int ones = Integer.parseInt(String.valueOf(player.level).substring(1, 2));
                        drawBigDigit(graphics, left + 10 + 70, top + 10 + 45, tens);
                        drawBigDigit(graphics, left + 10 + 70 + bigNumberWidth(tens), top + 10 + 45, ones);
                    } else 
                    {
                        drawBigDigit(graphics, left + 10 + 70, top + 10 + 45, player.level);
                    }
                } else if (rewardNowMs - rewardStartMs > 1100L) 
                {
                    graphics.setClip(left + 10 + 70, top + 30, bigNumberWidth(player.level - 1), 50);
                    if (player.level - 1 > 9) 
                    {
                        int tens = Integer.parseInt(String.valueOf(player.level - 1).substring(0, 1));
                        int ones = Integer.parseInt(String.valueOf(player.level - 1).substring(1, 2));
                        drawBigDigit(graphics, left + 10 + 70, top + 30, tens);
                        drawBigDigit(graphics, left + 10 + 70 + bigNumberWidth(tens), top + 30, ones);
                    } else 
                    {
                        drawBigDigit(graphics, left + 10 + 70, top + 30, player.level - 1);
                    }
                }
                GraphicsUtil.drawString(graphics, "\u83b7\u5f97\u91d1\u5e01", left + 10, top + 76);
                drawBattleNumber(graphics, left + 10 + font.stringWidth("\u83b7\u5f97\u91d1\u5e01:"), top + 81, enemy.gold, 5);
                GraphicsUtil.drawString(graphics, "\u83b7\u5f97\u7ecf\u9a8c", left + 30, top + 90);
                drawBattleNumber(graphics, left + 30 + font.stringWidth("\u83b7\u5f97\u7ecf\u9a8c:"), top + 95, enemy.exp, 6);
                // The icon rises one pixel per frame until rewardFrame reaches 5.
                GraphicsUtil.drawRegion(graphics, updateImg, left + 112, top + 82 - rewardFrame, 14, 24, 193, 49);
                if (rewardFrame < 5) 
                {
                    rewardFrame++;
                }
            } else 
            {
                GraphicsUtil.drawString(graphics, "\u83b7\u5f97\u91d1\u5e01:", left + 20, top + 30);
                drawBattleNumber(graphics, left + 20 + font.stringWidth("\u83b7\u5f97\u91d1\u5e01:"), top + 35, enemy.gold, 5);
                GraphicsUtil.drawString(graphics, "\u83b7\u5f97\u7ecf\u9a8c:", left + 20, top + 60);
                drawBattleNumber(graphics, left + 20 + font.stringWidth("\u83b7\u5f97\u7ecf\u9a8c:"), top + 65, enemy.exp, 6);
            }
        }
    }

    private void drawBattle(Graphics graphics) 
    {
        // Nothing is drawn until all four battle images are loaded. After a win the reward screen
        // shows, and once 2500 ms have passed since the timer's last mark, the win effects run and
        // the battle ends.
        if (battleGroundImg == null | updateImg == null | heroUiImg == null | monsterUiImg == null) 
        {
            return;
        }
        GraphicsUtil.fillScreen(graphics, 0);
        drawBattleHud(graphics);
        if (enemy != null) 
        {
            enemy.paint(graphics);
        }
        if (battle != null) 
        {
            battle.paint(graphics);
        }
        drawBattleMenu(graphics);
        if (battleWon) 
        {
            drawReward(graphics);
            if (timer.hasElapsed(2500L)) 
            {
                onBattleWon();
                endBattle();
            }
        }
    }

    private void onBattleWon() 
    {
        // Special enemies: 52 marks the token found and opens the menu on the task tab; 53 and 54
        // open dialogs -1 and -2. Other enemies have no extra effect here.
        if (enemy.layer == 52) 
        {
            bearDefeated = true;
            player.tokenFound = true;
            menuOpen = true;
            cursor = 0;
            menuTab = 3;
            return;
        }
        if (enemy.layer == 53) 
        {
            popup = new DialogPanel(this, (byte) -1, ScreenConfig.screenWidth - 20, 50, font);
            popup.textColor = 0;
            return;
        }
        if (enemy.layer == 54) 
        {
            popup = new DialogPanel(this, (byte) -2, ScreenConfig.screenWidth - 20, 50, font);
            popup.textColor = 0;
        }
    }

    private void drawMenu(Graphics graphics) 
    {
        // Draws only while the menu or a stock page is open, and loads uiImg on first use. The 184
        // px menu panel is centred, and the tab highlight uses source x 30 × menuTab.
        if (!menuOpen & !inventoryOpen & !equipOpen) 
        {
            return;
        }
        if (uiImg == null) 
        {
            uiImg = AppUtil.loadImage("/game/ui.bin");
        }
        if (menuOpen) 
        {
            int left = (ScreenConfig.screenWidth >> 1) - (uiImg.getWidth() >> 1);
            int top = (ScreenConfig.screenHeight >> 1) - 92;
            GraphicsUtil.drawRegion(graphics, uiImg, left, top, uiImg.getWidth(), 184, 0, 0);
            graphics.setColor(195, 105, 18);
            drawNumber(graphics, left + 120, top + 151, player.gold);
            // Experience bar is exp/expNeeded, scaled to 73 px.
            int expBar = FixedMath.multiply(FixedMath.divide(player.exp, player.expNeeded), 73);
            GraphicsUtil.drawRegion(graphics, uiImg, left + 79, top + 171, expBar, 1, 0, 279);
            GraphicsUtil.drawRegion(graphics, uiImg, left + 137, top + 12 + menuTab * 24, 30, 22, 30 * menuTab, 183);
            GraphicsUtil.drawString(graphics, menuTabNames[menuTab], left + 10 + (63 - (font.stringWidth(menuTabNames[menuTab]) >> 1)), top + 10);
            switch (menuTab) 
            {
                case 0:
                    GraphicsUtil.drawString(graphics, "\u535c\u535c", left + 20, top + 30);
                    GraphicsUtil.drawString(graphics, new StringBuffer().append("\u7b49\u7ea7:").append(player.level).toString(),
                            left + 60, top + 30);
                    graphics.drawLine(left + 8, top + 47, 166, top + 47);
                    GraphicsUtil.drawString(graphics, "\u751f\u547d:", left + 20, top + 48);
                    GraphicsUtil.drawRegion(graphics, uiImg, left + 60, top + 50, 70, 13, 0, uiImg.getHeight() - 14);
                    drawNumber(graphics, left + 63, top + 52, player.hp);
                    GraphicsUtil.drawRegion(graphics, uiImg, left + 63 + numberWidth(player.hp), top + 52, 4, 8, 162, 214);
                    drawNumber(graphics, left + 63 + numberWidth(player.hp) + 4, top + 52, player.maxHp);
                    GraphicsUtil.drawString(graphics, "\u7cbe\u529b:", left + 20, top + 68);
                    GraphicsUtil.drawRegion(graphics, uiImg, left + 60, top + 70, 70, 13, 0, uiImg.getHeight() - 14);
                    drawNumber(graphics, left + 63, top + 72, player.mp);
                    GraphicsUtil.drawRegion(graphics, uiImg, left + 63 + numberWidth(player.mp), top + 72, 4, 8, 162, 214);
                    drawNumber(graphics, left + 63 + numberWidth(player.mp) + 4, top + 72, player.maxMp);
                    GraphicsUtil.drawString(graphics, "\u653b\u51fb:", left + 20, top + 88);
                    GraphicsUtil.drawRegion(graphics, uiImg, left + 60, top + 90, 70, 13, 0, uiImg.getHeight() - 14);
                    drawNumber(graphics, left + 63, top + 92, player.attack);
                    // A category 3 item adds its attack, and a category 1 item its defence, after
                    // the base value.
                    if (findEquipmentBySlot((byte) 3) != null) 
                    {
                        GraphicsUtil.drawString(graphics, "+", left + 63 + numberWidth(player.attack), top + 88);
                        drawNumber(graphics, left + 63 + numberWidth(player.attack) + font.stringWidth("+"), top + 92, ((Item) findEquipmentBySlot((byte) 3)).getAttack());
                    }
                    GraphicsUtil.drawString(graphics, "\u9632\u5fa1:", left + 20, top + 108);
                    GraphicsUtil.drawRegion(graphics, uiImg, left + 60, top + 110, 70, 13, 0, uiImg.getHeight() - 14);
                    drawNumber(graphics, left + 63, top + 112, player.defense);
                    if (findEquipmentBySlot((byte) 1) != null) 
                    {
                        GraphicsUtil.drawString(graphics, "+", left + 63 + numberWidth(player.defense), top + 108);
                        drawNumber(graphics, left + 63 + numberWidth(player.defense) + font.stringWidth("+"), top + 112, ((Item) findEquipmentBySlot((byte) 1)).getDefense());
                    }
                    break;
                case 1:
                    if (equipItems.size() > 0) 
                    {
                        for (int i = 0; i < equipItems.size(); i++) 
                        {
                            Item equipment = (Item) equipItems.elementAt(i);
                            GraphicsUtil.drawRegion(graphics, thingImg, left + 25, top + 30 + i * 20, thingImg.getWidth() >> 2, thingImg.getHeight(),
                                    equipment.getCategory() * (thingImg.getWidth() >> 2), 0);
                            GraphicsUtil.drawString(graphics, equipment.getName(), left + 45, top + 30 + i * 20);
                        }
                    }
                    break;
                case 2:
                    if (bagItems.size() > 0) 
                    {
                        // Four rows starting at the cursor, so the selection is always the top row
                        // and the pointer is drawn in a fixed place.
                        int index = this.cursor;
                        int row = 0;
                        for (; index < bagItems.size() && row <= 3; index++, row++) 
                        {
                            BagItem item = (BagItem) bagItems.elementAt(index);
                            GraphicsUtil.drawRegion(graphics, thingImg, left + 23, top + 32 + row * 24, thingImg.getWidth() >> 2, thingImg.getHeight(),
                                    item.getType() * (thingImg.getWidth() >> 2), 0);
                            GraphicsUtil.drawString(graphics, item.getName(), left + 40, top + 30 + row * 24);
                            GraphicsUtil.drawString(graphics, "*", left + 40 + font.stringWidth(item.getName()), top + 28 + row * 24);
                            drawNumber(graphics,
                                    left + 40 + font.stringWidth(new StringBuffer().append(item.getName()).append("*").toString()),
                                    top + 32 + row * 24, item.getCount());
                        }
                        if (useConfirmOpen) 
                        {
                            GraphicsUtil.drawRegion(graphics, uiImg, left + 15, top + 44, 112, 7, 0, 205);
                            GraphicsUtil.drawRegion(graphics, uiImg, left + 15, top + 51, 112, 14, 0, 213);
                            GraphicsUtil.drawRegion(graphics, uiImg, left + 15, top + 64, 112, 18, 0, 213);
                            GraphicsUtil.drawString(graphics, "\u786e\u5b9a", left + 30, top + 54);
                            GraphicsUtil.drawString(graphics, "\u53d6\u6d88", left + 80, top + 54);
                            // The button pointer moves 50 px between confirm (menuIndex 0) and
                            // cancel (1).
                            GraphicsUtil.drawRegion(graphics, uiImg, left + 55 + menuIndex * 50, top + 54, 18, 13, 125, 266);
                            break;
                        }
                        if (pageListOpen) 
                        {
                            GraphicsUtil.drawRegion(graphics, uiImg, left + 112, top + 30, 18, 13, 125, 266);
                        }
                    }
                    break;
                case 3:
                    // Tasks are spaced 21 px apart, and the pointer uses the same spacing.
                    for (int i = 0; i < tasks.size(); i++) 
                    {
                        QuestInfo task = (QuestInfo) tasks.elementAt(i);
                        GraphicsUtil.drawString(graphics, task.key, left + 10 + (64 - (font.stringWidth(task.key) >> 1)), top + 26 + i * 21);
                    }
                    if (taskDetailOpen) 
                    {
                        int boxX = left + 17;
                        int boxY = top + 30;
                        GraphicsUtil.drawRegion(graphics, uiImg, boxX, boxY, 112, 21, 0, 205);
                        for (int i = 0; i < 5; i++) 
                        {
                            GraphicsUtil.drawRegion(graphics, uiImg, boxX, boxY + 21 + 12 * i, 112, 12, 0, 212);
                        }
                        GraphicsUtil.drawRegion(graphics, uiImg, boxX, boxY + 21 + 60, 112, 6, 0, 224);
                        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
                        textBox.paint(graphics, boxX + 1, boxY + 2);
                        break;
                    }
                    if (pageListOpen) 
                    {
                        GraphicsUtil.drawRegion(graphics, uiImg, left + 110, top + 25 + this.cursor * 21, 18, 13, 125, 266);
                    }
                    break;
                case 4:
                    for (int i = 0; i < subMenuNames.length; i++) 
                    {
                        GraphicsUtil.drawString(graphics, subMenuNames[i], left + 10 + (63 - (font.stringWidth(subMenuNames[i]) >> 1)), top + 25 + i * 21);
                    }
                    if (soundSettingsOpen) 
                    {
                        GraphicsUtil.drawRegion(graphics, uiImg, left + 15, top + 55, 112, 26, 0, 205);
                        GraphicsUtil.drawString(graphics, "\u5f00", left + 40, top + 60);
                        GraphicsUtil.drawString(graphics, "\u5173", left + 90, top + 60);
                        GraphicsUtil.drawRegion(graphics, uiImg, left + 55 + (soundPlayer.enabled ? 0 : 50), top + 60, 18, 13, 125, 266);
                        break;
                    }
                    if (pageListOpen) 
                    {
                        GraphicsUtil.drawRegion(graphics, uiImg, left + 110, top + 25 + this.cursor * 21, 18, 13, 125, 266);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (inventoryOpen & listItems.size() > 0) 
        {
            // (screenWidth − 142) >> 1, because − binds before >>; this centres the 142 px panel.
            // The window shows four rows from menuIndex, each price with a $ sign, with the
            // description pager below.
            int left = ScreenConfig.screenWidth - 142 >> 1;
            GraphicsUtil.drawRegion(graphics, uiImg, left, 21, 142, 143, 0, 0);
            GraphicsUtil.drawRegion(graphics, uiImg, left + 142, 21, 3, 143, 0, 0);
            GraphicsUtil.drawRegion(graphics, uiImg, left - 2, 162, 150, 30, 0, 231);
            GraphicsUtil.drawRegion(graphics, uiImg, left - 2, 192, 150, 10, 0, 235);
            GraphicsUtil.drawRegion(graphics, uiImg, left - 2, 202, 150, 10, 0, 235);
            GraphicsUtil.drawRegion(graphics, uiImg, left - 2, 212, 150, 10, 0, 235);
            GraphicsUtil.drawRegion(graphics, uiImg, left - 2, 222, 150, 10, 0, 235);
            GraphicsUtil.drawRegion(graphics, uiImg, left - 2, 232, 150, 3, 0, 264);
            graphics.setColor(195, 105, 18);
            GraphicsUtil.drawRegion(graphics, uiImg, left + 10, 52, 123, 12, 0, 266);
            GraphicsUtil.drawString(graphics, "\u7269\u54c1", left + 10 + (63 - (font.stringWidth("\u7269\u54c1") >> 1)), 31);
            int index = menuIndex;
            int row = 0;
            for (; index < listItems.size() && row <= 3; index++, row++) 
            {
                BagItem item = (BagItem) listItems.elementAt(index);
                GraphicsUtil.drawRegion(graphics, thingImg, left + 10, 53 + 25 * row, thingImg.getWidth() >> 2, thingImg.getHeight(),
                        item.getType() * (thingImg.getWidth() >> 2), 0);
                GraphicsUtil.drawString(graphics, item.getName(), left + 25, 51 + 25 * row);
                GraphicsUtil.drawStringRightInRow(graphics, new StringBuffer().append(item.getPrice()).append("$").toString(), left + 134,
                        51 + 25 * row, 16);
            }
            textBox.paint(graphics, left, 166);
            if (buyAmountOpen) 
            {
                // The amount prompt is the alert image centred at y 71, with the label and the
                // typed number in one row.
                int alertX = (ScreenConfig.screenWidth >> 1) - (AppUtil.getImage("/game/alert.bin").getWidth() >> 1);
                GraphicsUtil.drawRegion(graphics, AppUtil.getImage("/game/alert.bin"), alertX, 71,
                        AppUtil.getImage("/game/alert.bin").getWidth(), AppUtil.getImage("/game/alert.bin").getHeight(), 0,
                        0);
                GraphicsUtil.drawStringInRow(graphics, "\u8d2d\u4e70\u6570\u91cf:", alertX + 5, 71,
                        AppUtil.getImage("/game/alert.bin").getHeight());
                GraphicsUtil.drawStringInRow(graphics, new StringBuffer().append(buyCount).append("").toString(),
                        alertX + 5 + font.stringWidth("\u8d2d\u4e70\u6570\u91cf:"), 71,
                        AppUtil.getImage("/game/alert.bin").getHeight());
            }
            return;
        }
        if (equipOpen & listItems.size() > 0) 
        {
            int left = ScreenConfig.screenWidth - 142 >> 1;
            GraphicsUtil.drawRegion(graphics, uiImg, left, 21, 142, 143, 0, 0);
            GraphicsUtil.drawRegion(graphics, uiImg, left + 142, 21, 3, 143, 0, 0);
            GraphicsUtil.drawRegion(graphics, uiImg, left - 2, 162, 150, 30, 0, 231);
            GraphicsUtil.drawRegion(graphics, uiImg, left - 2, 192, 150, 10, 0, 235);
            GraphicsUtil.drawRegion(graphics, uiImg, left - 2, 202, 150, 10, 0, 235);
            GraphicsUtil.drawRegion(graphics, uiImg, left - 2, 212, 150, 10, 0, 235);
            GraphicsUtil.drawRegion(graphics, uiImg, left - 2, 222, 150, 10, 0, 235);
            GraphicsUtil.drawRegion(graphics, uiImg, left - 2, 232, 150, 3, 0, 264);
            graphics.setColor(195, 105, 18);
            GraphicsUtil.drawRegion(graphics, uiImg, left + 10, 52, 123, 12, 0, 266);
            GraphicsUtil.drawString(graphics, "\u88c5\u5907", left + 10 + (63 - (font.stringWidth("\u88c5\u5907") >> 1)), 31);
            int index = menuIndex;
            int row = 0;
            for (; index < listItems.size() && row <= 3; index++, row++) 
            {
                Item equipment = (Item) listItems.elementAt(index);
                GraphicsUtil.drawRegion(graphics, thingImg, left + 10, 53 + 25 * row, thingImg.getWidth() >> 2, thingImg.getHeight(),
                        equipment.getCategory() * (thingImg.getWidth() >> 2), 0);
                GraphicsUtil.drawString(graphics, equipment.getName(), left + 25, 51 + 25 * row);
                GraphicsUtil.drawStringRightInRow(graphics, new StringBuffer().append(equipment.getValue()).append("$").toString(), left + 134,
                        51 + 25 * row, 16);
            }
            textBox.paint(graphics, left, 166);
        }
    }

    public final Object findEquipmentBySlot(byte slot) 
    {
        // Returns the first owned item of that category, or null.
        for (int i = 0; i < equipItems.size(); i++) 
        {
            Item equipment;
            if ((equipment = (Item) equipItems.elementAt(i)).getCategory() == slot) 
            {
                return equipment;
            }
        }
        return null;
    }

    private void drawFail(Graphics graphics) 
    {
        // While busy, only the sending notice. Otherwise the image sits above the middle and the
        // text below it, with the two halves of the confirm image in the bottom corners.
        if (failImg == null) 
        {
            return;
        }
        GraphicsUtil.fillScreen(graphics, 0);
        if (NetworkSender.busy) 
        {
            graphics.setColor(195, 105, 18);
            GraphicsUtil.drawStringInBox(graphics, "\u4fe1\u606f\u53d1\u9001\u4e2d...", 0,
                    (ScreenConfig.screenHeight >> 1) - graphics.getFont().getHeight(), ScreenConfig.screenWidth,
                    graphics.getFont().getHeight());
            GraphicsUtil.drawStringInBox(graphics, "\u8bf7\u7a0d\u7b49", 0, ScreenConfig.screenHeight >> 1, ScreenConfig.screenWidth,
                    graphics.getFont().getHeight());
            return;
        }
        GraphicsUtil.drawRegion(graphics, failImg, (ScreenConfig.screenWidth >> 1) - (failImg.getWidth() >> 1),
                (ScreenConfig.screenHeight >> 1) - failImg.getHeight(), failImg.getWidth(), failImg.getHeight(), 0, 0);
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        if (textBox != null) 
        {
            textBox.paint(graphics, 0, ScreenConfig.screenHeight >> 1);
        }
        GraphicsUtil.drawRegion(graphics, AppUtil.getImage("/game/confirm.bin"), 0,
                ScreenConfig.screenHeight - AppUtil.getImage("/game/confirm.bin").getHeight(),
                AppUtil.getImage("/game/confirm.bin").getWidth() >> 1, AppUtil.getImage("/game/confirm.bin").getHeight(), 0,
                0);
        GraphicsUtil.drawRegion(graphics, AppUtil.getImage("/game/confirm.bin"),
                ScreenConfig.screenWidth - (AppUtil.getImage("/game/confirm.bin").getWidth() >> 1),
                ScreenConfig.screenHeight - AppUtil.getImage("/game/confirm.bin").getHeight(),
                AppUtil.getImage("/game/confirm.bin").getWidth() >> 1, AppUtil.getImage("/game/confirm.bin").getHeight(),
                AppUtil.getImage("/game/confirm.bin").getWidth() >> 1, 0);
    }

    private void drawSuccess(Graphics graphics) 
    {
        if (successImg == null) 
        {
            return;
        }
        GraphicsUtil.drawRegion(graphics, successImg, (ScreenConfig.screenWidth >> 1) - (successImg.getWidth() >> 1),
                (ScreenConfig.screenHeight >> 1) - (successImg.getHeight() >> 1), successImg.getWidth(), successImg.getHeight(), 0, 0);
        if (popup != null) 
        {
            popup.paint(graphics);
        }
    }

    private void drawTiles(Graphics graphics, int[][] tiles) 
    {
        // Cells below 0 are skipped. Cells off screen by more than the 20 px margin are skipped
        // unless the intro is running, whose shift brings other rows onto the screen.
        for (byte row = 0; row < mapRows; row++) 
        {
            int tileY = row * 16 - cameraY;
            for (byte col = 0; col < mapCols; col++) 
            {
                int tileX = col * 16 - cameraX;
                boolean onScreen = tileX >= -20 && tileX <= ScreenConfig.screenWidth && tileY >= -20 && tileY <= ScreenConfig.screenHeight;
                int tile;
                // 开场动画期间绘制全部图块
                if (!(!introActive & !onScreen) && (tile = tiles[row][col]) > -1) 
                {
                    // The tileset is one row of 16×16 tiles, and the value picks the column.
                    // Example: tile 5 → source x 80.
                    GraphicsUtil.drawRegion(graphics, mapImg, tileX, tileY, 16, 16, tile * 16, 0);
                }
            }
        }
    }

    public final MapObject obtainMapObject() 
    {
        // Takes the next free object from the pool queue.
        return (MapObject) objectList.obtain();
    }

    public final MapObject findObjectByType(byte id) 
    {
        // Returns the first object whose layer matches the id, or null.
        for (MapObject object = (MapObject) objectList.getFront(); object != null; object = (MapObject) object.getNext()) 
        {
            if (object.layer == id) 
            {
                return object;
            }
        }
        return null;
    }

    public final PropSprite obtainProp() 
    {
        // Takes the next free prop from the pool queue.
        return (PropSprite) itemList.obtain();
    }

    public final void releaseItem(ListNode node) 
    {
        // Returning a prop lowers both activeCount and poolSize, so a later save makes loadGame
        // allocate one slot fewer.
        PropSprite.activeCount--;
        PropSprite.poolSize--;
        itemList.append(node);
    }

    public final boolean hasEquip(byte id) 
    {
        // True when an owned item has this type.
        for (int i = 0; i < equipItems.size(); i++) 
        {
            if (((Item) equipItems.elementAt(i)).getType() == id) 
            {
                return true;
            }
        }
        return false;
    }

    public final void beginTurnDelay(long delay) 
    {
        // Starts the hero's turn delay and restarts the enemy's turn timer. Both fighters must
        // exist, which holds only in battle.
        battle.active = true;
        battle.turnDelay = delay;
        enemy.turnTimer.mark();
    }

    // 传送回部落，并记住当前位置
    public final void teleportHome() 
    {
        // Records the current map, direction code and tile position, then closes the shop. It then
        // reloads map 1 directly with the hero at (272, 320) in state 6. Unlike loadMap it spawns
        // nothing, leaves visitedMaps and boughtMapGuard alone and does not refill HP. Progress
        // totals 100.
        try {
            savedMapId = mapId;
            int direction;
            // Direction 0–3 becomes 4–7, the same mapping as in onBattleLost.
            if ((direction = player.getState()) == 0) 
            {
                direction = 4;
            } else if (direction == 2) 
            {
                direction = 6;
            } else if (direction == 3) 
            {
                direction = 7;
            } else if (direction == 1) 
            {
                direction = 5;
            }
            addLoadProgress(10);
            savedDirection = direction;
            savedMapX = player.x / 16;
            savedMapY = player.y / 16;
            unloadMapAssets();
            shopConfirmOpen = false;
            dialog = null;
            System.gc();
            addLoadProgress(10);
            mapId = 1;
            player.x = 272;
            player.y = 320;
            player.setState(6);
            addLoadProgress(10);
            DataInputStream stream = openMapFile(new StringBuffer().append("/secondMap/data").append(mapId).append(".bin").toString());
            mapData = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) 
            {
                for (int col = 0; col < mapCols; col++) 
                {
                    mapData[row][col] = stream.readInt();
                }
            }
            stream.close();
            addLoadProgress(20);
            DataInputStream codeStream = openMapFile(new StringBuffer().append("/mapCode/data").append(mapId).append(".bin").toString());
            mapCodeData = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) 
            {
                for (int col = 0; col < mapCols; col++) 
                {
                    mapCodeData[row][col] = codeStream.readInt();
                }
            }
            codeStream.close();
            addLoadProgress(20);
            loadMapAssets();
            addLoadProgress(20);
            updateCamera();
            addLoadProgress(10);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void returnFromHome() 
    {
        // Goes back to the recorded map and tile position, then zeroes the record. Progress is
        // 10+10+10+10+20+30+10 = 100.
        try {
            unloadMapAssets();
            addLoadProgress(10);
            mapId = savedMapId;
            player.x = savedMapX * 16;
            player.y = savedMapY * 16;
            player.setState(savedDirection);
            addLoadProgress(10);
            savedMapId = 0;
            savedDirection = 0;
            savedMapX = 0;
            savedMapY = 0;
            addLoadProgress(10);
            DataInputStream stream = openMapFile(new StringBuffer().append("/secondMap/data").append(mapId).append(".bin").toString());
            mapData = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) 
            {
                for (int col = 0; col < mapCols; col++) 
                {
                    mapData[row][col] = stream.readInt();
                }
            }
            stream.close();
            addLoadProgress(10);
            DataInputStream codeStream = openMapFile(new StringBuffer().append("/mapCode/data").append(mapId).append(".bin").toString());
            mapCodeData = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) 
            {
                for (int col = 0; col < mapCols; col++) 
                {
                    mapCodeData[row][col] = codeStream.readInt();
                }
            }
            codeStream.close();
            addLoadProgress(20);
            loadMapAssets();
            addLoadProgress(30);
            updateCamera();
            addLoadProgress(10);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 战败后原地复活
    public final void reviveInPlace() 
    {
        // Reloads the map recorded by onBattleLost at the recorded tile and direction, and refills
        // HP and MP. Like teleportHome, it bypasses loadMap's spawning.
        try {
            unloadMapAssets();
            addLoadProgress(10);
            mapId = returnMapId;
            player.x = returnX * 16;
            player.y = returnY * 16;
            player.setState(returnState);
            addLoadProgress(20);
            DataInputStream stream = openMapFile(new StringBuffer().append("/secondMap/data").append(mapId).append(".bin").toString());
            mapData = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) 
            {
                for (int col = 0; col < mapCols; col++) 
                {
                    mapData[row][col] = stream.readInt();
                }
            }
            stream.close();
            addLoadProgress(20);
            DataInputStream codeStream = openMapFile(new StringBuffer().append("/mapCode/data").append(mapId).append(".bin").toString());
            mapCodeData = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) 
            {
                for (int col = 0; col < mapCols; col++) 
                {
                    mapCodeData[row][col] = codeStream.readInt();
                }
            }
            codeStream.close();
            addLoadProgress(20);
            loadMapAssets();
            addLoadProgress(20);
            updateCamera();
            player.addHp(player.maxHp);
            player.addMp(player.maxMp);
            addLoadProgress(10);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadGame() 
    {
        // Reads the fields in exactly the order saveGame writes them; changing one without the
        // other misreads every field after the change. Progress steps sum to 100. Any exception is
        // printed and leaves the game partly restored.
        try {
            storage.open();
            expBoostCount = storage.readInt();
            statBoostCount = storage.readInt();
            boughtRoute = storage.readBoolean();
            boughtMapGuard = storage.readBoolean();
            savedMapId = storage.readInt();
            savedDirection = storage.readInt();
            savedMapX = storage.readInt();
            savedMapY = storage.readInt();
            mapId = storage.readInt();
            soundPlayer.enabled = storage.readBoolean();
            DialogPanel.hasGreeted = storage.readBoolean();
            DialogPanel.hasIntro = storage.readBoolean();
            DialogPanel.hasFarewell = storage.readBoolean();
            DialogPanel.hasReturned = storage.readBoolean();
            nextEncounterTime = storage.readLong();
            visitedMid = storage.readBoolean();
            visitedHigh = storage.readBoolean();
            bearDefeated = storage.readBoolean();
            warpDialogPending = storage.readBoolean();
            addLoadProgress(5);
            // Each list is stored as a count followed by that many entries.
            tasks = new Vector();
            for (int remaining = storage.readInt(); remaining > 0; remaining--) 
            {
                tasks.addElement(new QuestInfo(storage.readUTF(), storage.readUTF()));
            }
            addLoadProgress(5);
            bagItems = new Vector();
            for (int remaining = storage.readInt(); remaining > 0; remaining--) 
            {
                bagItems.addElement(new BagItem(storage.readByte(), storage.readInt()));
            }
            addLoadProgress(5);
            equipItems = new Vector();
            for (int remaining = storage.readInt(); remaining > 0; remaining--) 
            {
                equipItems.addElement(new Item(storage.readByte()));
            }
            addLoadProgress(5);
            visitedMaps = new Vector();
            for (int remaining = storage.readInt(); remaining > 0; remaining--) 
            {
                visitedMaps.addElement(storage.readUTF());
            }
            listItems = new Vector();
            addLoadProgress(5);
            // The hero's position is stored in tiles.
            int heroX = storage.readInt() * 16;
            int heroY = storage.readInt() * 16;
            player = new Hero2(this, (byte) 1, heroX, heroY);
            player.level = storage.readInt();
            player.hp = storage.readInt();
            player.maxHp = storage.readInt();
            player.mp = storage.readInt();
            player.maxMp = storage.readInt();
            player.attack = storage.readInt();
            player.defense = storage.readInt();
            player.exp = storage.readInt();
            player.expNeeded = storage.readInt();
            player.gold = storage.readInt();
            player.beeKills = storage.readInt();
            player.spiderKills = storage.readInt();
            player.flowerKills = storage.readInt();
            player.flowerKingKills = storage.readInt();
            player.snakeKingKills = storage.readInt();
            player.pangolinKingKills = storage.readInt();
            player.treeDemonKills = storage.readInt();
            player.wolfKills = storage.readInt();
            // The saved direction is already in the 4–7 form.
            player.setState(storage.readInt());
            player.stage = storage.readByte();
            player.tokenFound = storage.readBoolean();
            player.collided = storage.readBoolean();
            player.drawAboveObjects = storage.readBoolean();
            player.time = storage.readLong();
            addLoadProgress(10);
            // The prop pool is rebuilt at the saved size. Then exactly activeCount records are
            // read, each with an id, pixel x and y, and a scene name.
            PropSprite.poolSize = storage.readInt();
            itemPool = new PropSprite[PropSprite.poolSize];
            for (int i = 0; i < itemPool.length; i++) 
            {
                itemPool[i] = new PropSprite();
            }
            itemList = new NodeQueue(itemPool);
            PropSprite.activeCount = storage.readInt();
            for (int i = 0; i < PropSprite.activeCount; i++) 
            {
                byte id = storage.readByte();
                obtainProp().init(this, id, storage.readInt(), storage.readInt(), storage.readUTF());
            }
            addLoadProgress(10);
            mapObjects = new MapObject[ListNode.objectPoolSize()];
            for (int i = 0; i < mapObjects.length; i++) 
            {
                mapObjects[i] = new MapObject();
            }
            objectList = new NodeQueue(mapObjects);
            // Map objects are stored in tiles. Each record goes to the object just obtained for it.
            MapObject.count = storage.readInt();
            mapName = "主场景";
            for (int i = 0; i < MapObject.count; i++) 
            {
                // Each object record holds its position in tiles (×16 here), movement step, time
                // and range, a moving flag and state, then a flag and an optional task.
                byte id = storage.readByte();
                MapObject object;
                (object = obtainMapObject()).init(this, id, storage.readInt() * 16, storage.readInt() * 16);
                object.moveStep = storage.readInt();
                object.moveTime = storage.readLong();
                object.moveMinX = storage.readInt();
                object.moveMinY = storage.readInt();
                object.moveMaxX = storage.readInt();
                object.moveMaxY = storage.readInt();
                object.moving = storage.readBoolean();
                object.setState(storage.readInt());
                if (storage.readBoolean()) 
                {
                    object.quest = new QuestInfo(storage.readUTF(), storage.readUTF());
                }
            }
            addLoadProgress(15);
            // The grids are read straight from the files with no spawning, because the restored
            // pools already hold the sprites. openMapFile replaces mapName with the file's scene
            // name.
            DataInputStream stream = openMapFile(new StringBuffer().append("/secondMap/data").append(mapId).append(".bin").toString());
            mapData = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) 
            {
                for (int col = 0; col < mapCols; col++) 
                {
                    mapData[row][col] = stream.readInt();
                }
            }
            stream.close();
            addLoadProgress(10);
            DataInputStream codeStream = openMapFile(new StringBuffer().append("/mapCode/data").append(mapId).append(".bin").toString());
            mapCodeData = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) 
            {
                for (int col = 0; col < mapCols; col++) 
                {
                    mapCodeData[row][col] = codeStream.readInt();
                }
            }
            codeStream.close();
            addLoadProgress(5);
            loadMapAssets();
            addLoadProgress(20);
            updateCamera();
            addLoadProgress(5);
            // The store is closed only after every read has succeeded.
            storage.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A failure is thrown on: the system menu shows 存档失败 for it.
    public final void saveGame() throws Exception
    {
        // The write order here is the read order of loadGame.
        storage.beginWrite();
        storage.writeInt(expBoostCount);
        storage.writeInt(statBoostCount);
        storage.writeBoolean(boughtRoute);
        storage.writeBoolean(boughtMapGuard);
        storage.writeInt(savedMapId);
        storage.writeInt(savedDirection);
        storage.writeInt(savedMapX);
        storage.writeInt(savedMapY);
        storage.writeInt(mapId);
        storage.writeBoolean(soundPlayer.enabled);
        storage.writeBoolean(DialogPanel.hasGreeted);
        storage.writeBoolean(DialogPanel.hasIntro);
        storage.writeBoolean(DialogPanel.hasFarewell);
        storage.writeBoolean(DialogPanel.hasReturned);
        storage.writeLong(nextEncounterTime);
        storage.writeBoolean(visitedMid);
        storage.writeBoolean(visitedHigh);
        storage.writeBoolean(bearDefeated);
        storage.writeBoolean(warpDialogPending);
        // Tasks, bag, equipment and visited scenes are each written as a count and then the
        // entries. Bag items keep only id and count; equipment keeps only its type.
        storage.writeInt(tasks.size());
        for (int i = 0; i < tasks.size(); i++) 
        {
            QuestInfo task = (QuestInfo) tasks.elementAt(i);
            storage.writeUTF(task.type);
            storage.writeUTF(task.key);
        }
        storage.writeInt(bagItems.size());
        for (int i = 0; i < bagItems.size(); i++) 
        {
            BagItem item = (BagItem) bagItems.elementAt(i);
            storage.writeByte(item.getId());
            storage.writeInt(item.getCount());
        }
        storage.writeInt(equipItems.size());
        for (int i = 0; i < equipItems.size(); i++) 
        {
            Item equipment = (Item) equipItems.elementAt(i);
            storage.writeByte(equipment.getType());
        }
        storage.writeInt(visitedMaps.size());
        for (int i = 0; i < visitedMaps.size(); i++) 
        {
            String name = (String) visitedMaps.elementAt(i);
            storage.writeUTF(name);
        }
        // The hero's position is written in tiles, so loadGame puts the hero on a tile edge.
        storage.writeInt(player.x / 16);
        storage.writeInt(player.y / 16);
        storage.writeInt(player.level);
        storage.writeInt(player.hp);
        storage.writeInt(player.maxHp);
        storage.writeInt(player.mp);
        storage.writeInt(player.maxMp);
        storage.writeInt(player.attack);
        storage.writeInt(player.defense);
        storage.writeInt(player.exp);
        storage.writeInt(player.expNeeded);
        storage.writeInt(player.gold);
        storage.writeInt(player.beeKills);
        storage.writeInt(player.spiderKills);
        storage.writeInt(player.flowerKills);
        storage.writeInt(player.flowerKingKills);
        storage.writeInt(player.snakeKingKills);
        storage.writeInt(player.pangolinKingKills);
        storage.writeInt(player.treeDemonKills);
        storage.writeInt(player.wolfKills);
        int direction;
        // Same 0–3 to 4–7 mapping as in onBattleLost, so setState gets a 4–7 value on
        // load.
        if ((direction = player.getState()) == 0) 
        {
            direction = 4;
        } else if (direction == 2) 
        {
            direction = 6;
        } else if (direction == 3) 
        {
            direction = 7;
        } else if (direction == 1) 
        {
            direction = 5;
        }
        storage.writeInt(direction);
        storage.writeByte(player.stage);
        storage.writeBoolean(player.tokenFound);
        storage.writeBoolean(player.collided);
        storage.writeBoolean(player.drawAboveObjects);
        storage.writeLong(player.time);
        // loadGame reads exactly activeCount prop records, so the nodes walked here must match
        // that count or every later field is misread.
        storage.writeInt(PropSprite.poolSize);
        storage.writeInt(PropSprite.activeCount);
        for (PropSprite prop = (PropSprite) itemList.getFront(); prop != null; prop = (PropSprite) prop.getNext()) 
        {
            storage.writeByte(prop.layer);
            storage.writeInt(prop.x);
            storage.writeInt(prop.y);
            storage.writeUTF(prop.mapName);
        }
        // The same rule holds for MapObject.count and the object records that follow.
        storage.writeInt(MapObject.count);
        for (MapObject object = (MapObject) objectList.getFront(); object != null; object = (MapObject) object.getNext()) 
        {
            storage.writeByte(object.layer);
            storage.writeInt(object.x / 16);
            storage.writeInt(object.y / 16);
            storage.writeInt(object.moveStep);
            storage.writeLong(object.moveTime);
            storage.writeInt(object.moveMinX);
            storage.writeInt(object.moveMinY);
            storage.writeInt(object.moveMaxX);
            storage.writeInt(object.moveMaxY);
            storage.writeBoolean(object.moving);
            int objectDirection = object.getState();
            // Only objects whose type ListNode.hasFacing reports get the 0–3 to 4–7 mapping; the
            // others keep their state as it is.
            if (ListNode.hasFacing(object.layer)) 
            {
                if (objectDirection == 0) 
                {
                    objectDirection = 4;
                } else if (objectDirection == 2) 
                {
                    objectDirection = 6;
                } else if (objectDirection == 3) 
                {
                    objectDirection = 7;
                } else if (objectDirection == 1) 
                {
                    objectDirection = 5;
                }
            }
            storage.writeInt(objectDirection);
            // A flag comes before the optional task so loadGame knows whether to read a type
            // and key.
            storage.writeBoolean(object.quest != null);
            if (object.quest != null) 
            {
                storage.writeUTF(object.quest.type);
                storage.writeUTF(object.quest.key);
            }
        }
        storage.save();
        storage.close();
        System.gc();
    }
}
