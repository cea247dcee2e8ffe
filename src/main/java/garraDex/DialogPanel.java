/*
 * Runs one in-game conversation. The constructor picks a script file and a portrait from the kind
 * code, using static progress flags, quest state or player stage to choose. It then wraps the
 * first page of the script to the panel width, and paint draws the faces, the ground strip and the
 * visible lines. Each advance call first scrolls through the wrapped lines one block at a time,
 * then moves to the next script entry. After the last entry it runs the end-of-script hooks in a
 * fixed order and sets finished. The quest handlers and hooks read and change shared GameScreen
 * state: the task list, the quest giver's quest, player counters, gold, stage and menus.
 */
package garraDex;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogPanel {
   public GameScreen game;
   /**
    * These static flags are shared by every DialogPanel, so they carry progress from one
    * conversation to the next. hasGreeted is set only by seekTokens when it picks script 7. Kinds
    * 15 and 18 read it to choose between their scripts.
    */
   public static boolean hasGreeted;
   /**
    * Set the first time kind 15 is opened, so script 1 plays only once while the flag stays set.
    */
   public static boolean hasIntro;
   /**
    * Set when kind 15 picks script 3, so the 100 gold that rewardCoins pays for script 3 comes
    * only once while the flag stays set.
    */
   public static boolean hasFarewell;
   /**
    * Set when kind 18 picks script 12. seekTokens keeps repeating script 5 until this flag is
    * true.
    */
   public static boolean hasReturned;
   /**
    * Drawn on the left when speakerSide is 0. portraitImage is drawn on the right for any other
    * side, and only if a portrait was loaded for the kind.
    */
   public Image faceImage;
   public Image groundImage;
   public Image portraitImage;
   /**
    * 0 means the left face and 1 means the right portrait. layoutText recomputes it on every page
    * from that page's first wrapped line.
    */
   public int speakerSide;
   /**
    * Holds one entry per page, read from the chosen txt file. pageIndex indexes into it.
    */
   public String[] scriptLines;
   public int pageIndex;
   /**
    * Holds the number of the loaded txt file. Every page and end-of-script hook branches on this
    * value rather than on kind, because one kind can map to several scripts.
    */
   public int scriptId;
   /**
    * Holds the current page split to fit the panel width. lineOffset is the first visible line and
    * moves forward by linesPerPage.
    */
   public String[] wrappedLines;
   public int lineOffset;
   /**
    * Not assigned in this class, so it keeps the int default of 0 unless set from outside. paint
    * uses it as the text colour.
    */
   public int textColor;
   public int linesPerPage;
   public int lineHeight;
   public int width;
   public int height;
   /**
    * Selects the script in the constructor. Negative kinds map directly to one script. Positive
    * kinds may depend on flags, quests or stage.
    */
   public byte kind;
   public Font font;
   public boolean finished;
   /**
    * Set by the seek methods to the map object of the matching type. applyOutcome moves that
    * object's quest into game.tasks and replaces it.
    */
   public MapObject questGiver;

   /**
    * Loads the images and the script for the kind, then lays out page 0. Any exception thrown
    * while loading or laying out is caught and printed, and the panel keeps whatever fields were
    * set before it.
    */
   public DialogPanel(GameScreen game, byte kind, int width, int height, Font font) {
      this.game = game;
      this.kind = kind;
      this.width = width;
      this.height = height;
      this.lineHeight = 18;
      this.font = font;
      // lineHeight is 18 px, or the font height if that is larger. For example, a 14 px font gives
      // 18 and a 20 px font gives 20. linesPerPage uses integer division, so a 60 px panel at 18
      // px fits 3 lines.
      this.lineHeight = Math.max(this.lineHeight, this.font.getHeight());
      this.linesPerPage = this.height / this.lineHeight;

      try {
         this.groundImage = app.common.AppUtil.loadImage("/game/dialog-ground.bin");
         this.faceImage = app.common.AppUtil.loadImage("/game/PuPa-face.bin");
         // Several negative kinds also load the same right-hand portrait. Kind -13 uses the
         // portrait that kind 15 uses.
         switch(this.kind) {
         case -13:
            this.scriptLines = app.common.AppUtil.readLines("/txt/52.txt", "UTF-8");
            this.scriptId = 52;
            this.portraitImage = app.common.AppUtil.loadImage("/game/pupa-mon-face.bin");
            break;
         case -12:
            this.scriptLines = app.common.AppUtil.readLines("/txt/51.txt", "UTF-8");
            this.scriptId = 51;
            break;
         case -11:
            this.scriptLines = app.common.AppUtil.readLines("/txt/50.txt", "UTF-8");
            this.scriptId = 50;
            break;
         case -10:
            this.scriptLines = app.common.AppUtil.readLines("/txt/49.txt", "UTF-8");
            this.scriptId = 49;
            break;
         case -9:
            this.scriptLines = app.common.AppUtil.readLines("/txt/47.txt", "UTF-8");
            this.scriptId = 47;
            break;
         case -8:
            this.scriptLines = app.common.AppUtil.readLines("/txt/48.txt", "UTF-8");
            this.scriptId = 48;
            break;
         case -7:
            this.scriptLines = app.common.AppUtil.readLines("/txt/46.txt", "UTF-8");
            this.scriptId = 46;
            break;
         case -6:
            this.scriptLines = app.common.AppUtil.readLines("/txt/45.txt", "UTF-8");
            this.scriptId = 45;
            this.portraitImage = app.common.AppUtil.loadImage("/game/dalong-face.bin");
            break;
         case -5:
            this.scriptLines = app.common.AppUtil.readLines("/txt/44.txt", "UTF-8");
            this.scriptId = 44;
            this.portraitImage = app.common.AppUtil.loadImage("/game/dalong-face.bin");
            break;
         case -4:
            this.scriptLines = app.common.AppUtil.readLines("/txt/43.txt", "UTF-8");
            this.scriptId = 43;
            break;
         case -3:
            this.scriptLines = app.common.AppUtil.readLines("/txt/42.txt", "UTF-8");
            this.scriptId = 42;
            this.portraitImage = app.common.AppUtil.loadImage("/game/dalong-face.bin");
            break;
         case -2:
            this.scriptLines = app.common.AppUtil.readLines("/txt/36.txt", "UTF-8");
            this.scriptId = 36;
            break;
         case -1:
            this.scriptLines = app.common.AppUtil.readLines("/txt/34.txt", "UTF-8");
            this.scriptId = 34;
            this.portraitImage = app.common.AppUtil.loadImage("/game/dalong-face.bin");
            break;
         // An unlisted kind loads no script here.
         default:
            break;
         case 54:
            this.scriptLines = app.common.AppUtil.readLines("/txt/35.txt", "UTF-8");
            this.scriptId = 35;
            break;
         // Kind 15 plays script 1 on the first visit. After that it plays script 2 until
         // hasGreeted is set, then script 3 once, and then script 4 on every visit. At the end of
         // script 4, openStock opens the equipment list.
         case 15:
            if (!hasIntro) {
               this.scriptLines = app.common.AppUtil.readLines("/txt/1.txt", "UTF-8");
               this.scriptId = 1;
               hasIntro = true;
            } else if (!hasGreeted) {
               this.scriptLines = app.common.AppUtil.readLines("/txt/2.txt", "UTF-8");
               this.scriptId = 2;
            } else if (!hasFarewell) {
               this.scriptLines = app.common.AppUtil.readLines("/txt/3.txt", "UTF-8");
               this.scriptId = 3;
               hasFarewell = true;
            } else {
               this.scriptLines = app.common.AppUtil.readLines("/txt/4.txt", "UTF-8");
               this.scriptId = 4;
            }

            this.portraitImage = app.common.AppUtil.loadImage("/game/pupa-mon-face.bin");
            break;
         // Kinds 5 to 8 delegate to quest handlers. Besides choosing the script, these handlers
         // may complete a quest and pay its reward right away.
         case 5:
            this.seekBees();
            break;
         case 6:
            this.seekPoisonSpider();
            break;
         case 7:
            this.seekManEatingFlower();
            break;
         case 8:
            this.seekHunter();
            break;
         // Kinds 11 to 14 share script 38. After script 38, triggerExit may switch the game state.
         case 11:
         case 12:
         case 13:
         case 14:
            this.scriptLines = app.common.AppUtil.readLines("/txt/38.txt", "UTF-8");
            this.scriptId = 38;
            break;
         // Kind 16 runs the token chain in seekTokens and then sets the portrait for that speaker.
         case 16:
            this.seekTokens();
            this.portraitImage = app.common.AppUtil.loadImage("/game/older-face.bin");
            break;
         case 17:
            this.scriptLines = app.common.AppUtil.readLines("/txt/37.txt", "UTF-8");
            this.scriptId = 37;
            break;
         // Kind 18 plays script 13 before the first token meeting, script 12 once after it, and
         // then script 14. At the end of script 14, openStock fills and opens the item list.
         case 18:
            if (!hasGreeted) {
               this.scriptLines = app.common.AppUtil.readLines("/txt/13.txt", "UTF-8");
               this.scriptId = 13;
            } else if (!hasReturned) {
               this.scriptLines = app.common.AppUtil.readLines("/txt/12.txt", "UTF-8");
               this.scriptId = 12;
               hasReturned = true;
            } else {
               this.scriptLines = app.common.AppUtil.readLines("/txt/14.txt", "UTF-8");
               this.scriptId = 14;
            }

            this.portraitImage = app.common.AppUtil.loadImage("/game/nini-face.bin");
            break;
         // The script depends on player.stage. A stage of 0 or below gives script 31, stage 1
         // gives script 32 and stage 2 gives script 33. Each of these scripts spawns game.chat in
         // runStageEvents.
         case 20:
            if (game.player.stage <= 0) {
               this.scriptLines = app.common.AppUtil.readLines("/txt/31.txt", "UTF-8");
               this.scriptId = 31;
            } else if (game.player.stage <= 1) {
               this.scriptLines = app.common.AppUtil.readLines("/txt/32.txt", "UTF-8");
               this.scriptId = 32;
            } else if (game.player.stage <= 2) {
               this.scriptLines = app.common.AppUtil.readLines("/txt/33.txt", "UTF-8");
               this.scriptId = 33;
            }

            this.portraitImage = app.common.AppUtil.loadImage("/game/dalong-face.bin");
         }

         // Every kind restarts at the first page. layoutText also runs that page's applyPageEffects
         // hooks.
         this.pageIndex = 0;
         this.layoutText();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Shows script 15 when the bee giver holds no quest. If the giver's quest is already in
    * game.tasks, it shows script 17 or script 18 depending on beeKills. Otherwise it shows script
    * 16, and applyOutcome then adds the quest to the tasks. Nothing is loaded when no object of
    * type 5 exists.
    */
   public final void seekBees() {
      this.questGiver = this.game.findObjectByType((byte)5);
      if (this.questGiver != null) {
         if (this.questGiver.quest == null) {
            this.scriptLines = app.common.AppUtil.readLines("/txt/15.txt", "UTF-8");
            this.scriptId = 15;
         } else {
            // Searches the active tasks by quest key. The first match decides the script and
            // returns.
            for(int index = 0; index < this.game.tasks.size(); ++index) {
               if (((QuestInfo)this.game.tasks.elementAt(index)).key.equals("寻找蜜蜂")) {
                  // The quest stays open while beeKills is below 20.
                  if (this.game.player.beeKills < 20) {
                     this.scriptLines = app.common.AppUtil.readLines("/txt/17.txt", "UTF-8");
                     this.scriptId = 17;
                     return;
                  }

                  this.scriptLines = app.common.AppUtil.readLines("/txt/18.txt", "UTF-8");
                  this.scriptId = 18;
                  // The reward is paid, the giver's quest is cleared and the task is removed in
                  // the same call. Later visits therefore reach script 15.
                  this.game.player.addExperience(200);
                  this.questGiver.quest = null;
                  this.game.tasks.removeElementAt(index);
                  return;
               }
            }

            this.scriptLines = app.common.AppUtil.readLines("/txt/16.txt", "UTF-8");
            this.scriptId = 16;
         }

      }
   }

   /**
    * Follows the same pattern as seekBees. It needs stage 1 or higher, treating a lower stage like
    * an absent quest, and needs 30 spider kills. The reward is 800 experience plus equipment item
    * 16.
    */
   public final void seekPoisonSpider() {
      this.questGiver = this.game.findObjectByType((byte)6);
      if (this.questGiver != null) {
         if (this.questGiver.quest == null | this.game.player.stage < 1) {
            this.scriptLines = app.common.AppUtil.readLines("/txt/19.txt", "UTF-8");
            this.scriptId = 19;
         } else {
            for(int index = 0; index < this.game.tasks.size(); ++index) {
               if (((QuestInfo)this.game.tasks.elementAt(index)).key.equals("毒蜘蛛")) {
                  if (this.game.player.spiderKills < 30) {
                     this.scriptLines = app.common.AppUtil.readLines("/txt/21.txt", "UTF-8");
                     this.scriptId = 21;
                     return;
                  }

                  this.scriptLines = app.common.AppUtil.readLines("/txt/22.txt", "UTF-8");
                  this.scriptId = 22;
                  this.game.player.addExperience(800);
                  // The hasEquip check means equipItems gains item 16 only if it does not already
                  // hold one.
                  if (!this.game.hasEquip((byte)16)) {
                     this.game.equipItems.addElement(new Item((byte)16));
                  }

                  this.questGiver.quest = null;
                  this.game.tasks.removeElementAt(index);
                  return;
               }
            }

            this.scriptLines = app.common.AppUtil.readLines("/txt/20.txt", "UTF-8");
            this.scriptId = 20;
         }
      }

   }

   /**
    * Available from stage 2. Completion needs flowerKills of at least 30 and adds 3000 to
    * gold.
    */
   public final void seekManEatingFlower() {
      this.questGiver = this.game.findObjectByType((byte)7);
      if (this.questGiver != null) {
         // A stage below 2 shows the same script 23 as a giver with no quest, so the quest cannot
         // be offered early.
         if (this.questGiver.quest == null | this.game.player.stage < 2) {
            this.scriptLines = app.common.AppUtil.readLines("/txt/23.txt", "UTF-8");
            this.scriptId = 23;
         } else {
            for(int index = 0; index < this.game.tasks.size(); ++index) {
               if (((QuestInfo)this.game.tasks.elementAt(index)).key.equals("食人花")) {
                  if (this.game.player.flowerKills < 30) {
                     this.scriptLines = app.common.AppUtil.readLines("/txt/25.txt", "UTF-8");
                     this.scriptId = 25;
                     return;
                  }

                  this.scriptLines = app.common.AppUtil.readLines("/txt/26.txt", "UTF-8");
                  this.scriptId = 26;
                  // Gold rises by exactly 3000 on completion. For example, 1200 gold becomes 4200.
                  this.game.player.gold = this.game.player.gold + 3000;
                  this.questGiver.quest = null;
                  this.game.tasks.removeElementAt(index);
                  return;
               }
            }

            // The giver holds a quest that is not yet in the tasks. Script 24 offers it, and
            // applyOutcome appends it after the last page.
            this.scriptLines = app.common.AppUtil.readLines("/txt/24.txt", "UTF-8");
            this.scriptId = 24;
         }
      }

   }

   /**
    * Acts only at the end of script 38, and only when GameScreen.savedMapId is non-zero. It then
    * sets the game state to 20.
    */
   private void triggerExit() {
      if (this.scriptId == 38 && GameScreen.savedMapId != 0) {
         this.game.setState((byte)20);
      }

   }

   /**
    * Available from stage 3. All five player values below must reach 10 before the reward of 10000
    * experience plus 5000 gold is paid.
    */
   public final void seekHunter() {
      this.questGiver = this.game.findObjectByType((byte)8);
      if (this.questGiver != null) {
         if (this.questGiver.quest == null | this.game.player.stage < 3) {
            this.scriptLines = app.common.AppUtil.readLines("/txt/27.txt", "UTF-8");
            this.scriptId = 27;
         } else {
            for(int index = 0; index < this.game.tasks.size(); ++index) {
               if (((QuestInfo)this.game.tasks.elementAt(index)).key.equals("猎人")) {
                  // A single count below 10 keeps the quest open. For example, four counts at 10
                  // with wolfKills at 9 still gives script 29.
                  if (this.game.player.snakeKingKills < 10 | this.game.player.pangolinKingKills < 10 | this.game.player.treeDemonKills < 10 | this.game.player.wolfKills < 10 | this.game.player.flowerKingKills < 10) {
                     this.scriptLines = app.common.AppUtil.readLines("/txt/29.txt", "UTF-8");
                     this.scriptId = 29;
                     return;
                  }

                  this.scriptLines = app.common.AppUtil.readLines("/txt/30.txt", "UTF-8");
                  this.scriptId = 30;
                  this.game.player.addExperience(10000);
                  this.game.player.gold = this.game.player.gold + 5000;
                  this.questGiver.quest = null;
                  this.game.tasks.removeElementAt(index);
                  return;
               }
            }

            // Script 28 offers the hunter quest, which applyOutcome then appends to game.tasks.
            this.scriptLines = app.common.AppUtil.readLines("/txt/28.txt", "UTF-8");
            this.scriptId = 28;
         }
      }

   }

   /**
    * Token chain. Script 7 is the first meeting. Script 5 repeats until hasReturned is set by
    * script 12. After that, each token quest in game.tasks completes once player.tokenFound is true.
    */
   public final void seekTokens() {
      this.questGiver = this.game.findObjectByType((byte)16);
      if (this.questGiver != null) {
         if (!hasGreeted) {
            this.scriptLines = app.common.AppUtil.readLines("/txt/7.txt", "UTF-8");
            this.scriptId = 7;
            hasGreeted = true;
         } else if (!hasReturned) {
            this.scriptLines = app.common.AppUtil.readLines("/txt/5.txt", "UTF-8");
            this.scriptId = 5;
         } else if (this.questGiver.quest == null) {
            this.scriptLines = app.common.AppUtil.readLines("/txt/6.txt", "UTF-8");
            this.scriptId = 6;
         } else {
            // The first task carrying a token key decides the script. Script 6 plays while that
            // token is not yet found. A found token plays scripts 8 to 11 in order and removes
            // that task.
            for(int index = 0; index < this.game.tasks.size(); ++index) {
               QuestInfo quest;
               if ((quest = (QuestInfo)this.game.tasks.elementAt(index)).key.equals("寻找信物1")) {
                  // player.tokenFound is set false by applyOutcome at each hand-off, so each token
                  // must be earned again before the next script plays.
                  if (this.game.player.tokenFound) {
                     this.scriptLines = app.common.AppUtil.readLines("/txt/8.txt", "UTF-8");
                     this.scriptId = 8;
                     this.game.tasks.removeElementAt(index);
                     return;
                  }

                  this.scriptLines = app.common.AppUtil.readLines("/txt/6.txt", "UTF-8");
                  this.scriptId = 6;
                  return;
               }

               if (quest.key.equals("寻找信物2")) {
                  if (this.game.player.tokenFound) {
                     this.scriptLines = app.common.AppUtil.readLines("/txt/9.txt", "UTF-8");
                     this.scriptId = 9;
                     this.game.tasks.removeElementAt(index);
                     return;
                  }

                  this.scriptLines = app.common.AppUtil.readLines("/txt/6.txt", "UTF-8");
                  this.scriptId = 6;
                  return;
               }

               if (quest.key.equals("寻找信物3")) {
                  if (this.game.player.tokenFound) {
                     this.scriptLines = app.common.AppUtil.readLines("/txt/10.txt", "UTF-8");
                     this.scriptId = 10;
                     this.game.tasks.removeElementAt(index);
                     return;
                  }

                  this.scriptLines = app.common.AppUtil.readLines("/txt/6.txt", "UTF-8");
                  this.scriptId = 6;
                  return;
               }

               if (quest.key.equals("寻找信物4")) {
                  if (this.game.player.tokenFound) {
                     this.scriptLines = app.common.AppUtil.readLines("/txt/11.txt", "UTF-8");
                     this.scriptId = 11;
                     this.game.tasks.removeElementAt(index);
                     return;
                  }

                  this.scriptLines = app.common.AppUtil.readLines("/txt/6.txt", "UTF-8");
                  this.scriptId = 6;
                  return;
               }
            }
         }

      }
   }

   /**
    * Runs once after the last page. For the offer scripts 16, 20, 24 and 28 and the token scripts
    * 7 to 10, it appends the giver's current quest to game.tasks and opens the menu on tab 3 with
    * the cursor at 0. The token scripts then reset tokenFound, raise the stage to 1, 2 or 3 for
    * scripts 8, 9 and 10, and give the giver the next token quest.
    */
   private void applyOutcome() {
      if (this.scriptId == 16 | this.scriptId == 20 | this.scriptId == 24 | this.scriptId == 28 | this.scriptId == 7 | this.scriptId == 8 | this.scriptId == 9 | this.scriptId == 10) {
         // The append runs before the token branch replaces the giver's quest, so the quest just
         // described is the one added. For example, after script 8 the tasks gain the quest keyed
         // 寻找信物2, and the giver then holds 寻找信物3 for the next visit.
         if (this.questGiver != null && this.questGiver.quest != null) {
            this.game.tasks.addElement(this.questGiver.quest);
         }

         this.game.menuOpen = true;
         this.game.cursor = 0;
         this.game.menuTab = 3;
         if (this.scriptId == 7) {
            this.game.player.tokenFound = false;
            if (this.questGiver != null) {
               this.questGiver.quest = new QuestInfo("主线任务", "寻找信物2");
            }
         } else if (this.scriptId == 8) {
            this.game.player.stage = 1;
            this.game.player.tokenFound = false;
            if (this.questGiver != null) {
               this.questGiver.quest = new QuestInfo("主线任务", "寻找信物3");
            }
         } else if (this.scriptId == 9) {
            this.game.player.stage = 2;
            this.game.player.tokenFound = false;
            if (this.questGiver != null) {
               this.questGiver.quest = new QuestInfo("主线任务", "寻找信物4");
            }
         } else if (this.scriptId == 10) {
            this.game.player.stage = 3;
            this.game.player.tokenFound = false;
         }
      } else if (this.scriptId == 11 & this.questGiver != null && this.questGiver.quest != null) {
         this.questGiver.quest = null;
      }

   }

   /**
    * Fills game.listItems for the two shop scripts, opens the matching list and starts its text
    * pager on the description of the list's first entry. New entries are appended to whatever the
    * list already holds.
    */
   private void openStock() {
      // Script 14 adds ten BagItems of types 0 to 9, each with a count of 1, and opens the
      // inventory view.
      if (this.scriptId == 14) {
         this.game.listItems.addElement(new BagItem((byte)0, 1));
         this.game.listItems.addElement(new BagItem((byte)1, 1));
         this.game.listItems.addElement(new BagItem((byte)2, 1));
         this.game.listItems.addElement(new BagItem((byte)3, 1));
         this.game.listItems.addElement(new BagItem((byte)4, 1));
         this.game.listItems.addElement(new BagItem((byte)5, 1));
         this.game.listItems.addElement(new BagItem((byte)6, 1));
         this.game.listItems.addElement(new BagItem((byte)7, 1));
         this.game.listItems.addElement(new BagItem((byte)8, 1));
         this.game.listItems.addElement(new BagItem((byte)9, 1));
         this.game.inventoryOpen = true;
         this.game.menuIndex = 0;
         this.game.textBox = new app.common.TextPager(((BagItem)this.game.listItems.elementAt(0)).getDescription(), GameScreen.font, 150, 70);
      } else if (this.scriptId == 4) {
         // Each stage tier adds four items. The last three items are added at every stage. For
         // example, stage 2 adds the items of tiers 0, 1 and 2 plus items 16 to 18, which is 15
         // entries. A negative stage adds only the last three.
         if (this.game.player.stage >= 0) {
            this.game.listItems.addElement(new Item((byte)4));
            this.game.listItems.addElement(new Item((byte)5));
            this.game.listItems.addElement(new Item((byte)6));
            this.game.listItems.addElement(new Item((byte)0));
         }

         if (this.game.player.stage >= 1) {
            this.game.listItems.addElement(new Item((byte)7));
            this.game.listItems.addElement(new Item((byte)8));
            this.game.listItems.addElement(new Item((byte)9));
            this.game.listItems.addElement(new Item((byte)1));
         }

         if (this.game.player.stage >= 2) {
            this.game.listItems.addElement(new Item((byte)10));
            this.game.listItems.addElement(new Item((byte)11));
            this.game.listItems.addElement(new Item((byte)12));
            this.game.listItems.addElement(new Item((byte)2));
         }

         if (this.game.player.stage >= 3) {
            this.game.listItems.addElement(new Item((byte)13));
            this.game.listItems.addElement(new Item((byte)14));
            this.game.listItems.addElement(new Item((byte)15));
            this.game.listItems.addElement(new Item((byte)3));
         }

         this.game.listItems.addElement(new Item((byte)16));
         this.game.listItems.addElement(new Item((byte)17));
         this.game.listItems.addElement(new Item((byte)18));
         this.game.equipOpen = true;
         this.game.menuIndex = 0;
         this.game.textBox = new app.common.TextPager(((Item)this.game.listItems.elementAt(0)).getDescription(), GameScreen.font, 150, 70);
      }

   }

   private void rewardCoins() {
      // Only script 3 pays. The reward is 100 gold together with a message box.
      if (this.scriptId == 3) {
         this.game.player.gold = this.game.player.gold + 100;
         this.game.messageBox.show("获得100金币");
      }

   }

   /**
    * Stage encounters. Scripts 31, 32 and 33 spawn game.chat, and later scripts (42, 45, 34) set
    * walkingBack on it. Those scripts therefore need the npc to exist.
    */
   private void runStageEvents() {
      if (this.scriptId == 31) {
         // The npc snaps to the 16 px grid one tile below the player. For example, x 37, y
         // 37 gives 32, 48.
         this.game.chat = new Npc(this.game, (byte)1, (byte)5, 224, 80, this.game.player.x / 16 * 16, (this.game.player.y / 16 + 1) * 16);
      } else if (this.scriptId == 42) {
         this.game.chat.walkingBack = true;
      } else if (this.scriptId == 43) {
         this.game.chat = null;
         System.gc();
         this.game.player.tokenFound = true;
         this.game.menuOpen = true;
         this.game.cursor = 0;
         this.game.menuTab = 3;
      } else if (this.scriptId == 32) {
         // Script 32 spawns its npc with the same grid snap as script 31, one tile below the
         // player.
         this.game.chat = new Npc(this.game, (byte)2, (byte)5, 144, 176, this.game.player.x / 16 * 16, (this.game.player.y / 16 + 1) * 16);
      } else if (this.scriptId == 44) {
         this.game.startupAnim = new DialogAnimation(this.game, "/anu/monster/Bear-Come.anu", 0, 128, 20, false, -1);
      } else if (this.scriptId == 45) {
         this.game.chat.walkingBack = true;
      } else if (this.scriptId == 46) {
         this.game.chat = null;
         // The npc and the startup animation are both released before the player is switched to
         // state 4 and warped.
         this.game.startupAnim = null;
         System.gc();
         this.game.warpDialogPending = true;
         this.game.player.setState(4);
         this.game.player.warpTo(40, 18, (byte)110);
      } else if (this.scriptId == 48) {
         // Scripts 48, 49 and 51 each start a boss battle with their own id: 52, 53 and 54.
         this.game.startBossBattle((byte)52);
      } else if (this.scriptId == 33) {
         // This npc appears one tile left of the player instead of below. For example, x 37 and y
         // 37 give 16 and 32.
         this.game.chat = new Npc(this.game, (byte)3, (byte)6, 480, 240, (this.game.player.x / 16 - 1) * 16, this.game.player.y / 16 * 16);
      } else if (this.scriptId == 49) {
         this.game.startBossBattle((byte)53);
      } else if (this.scriptId == 34) {
         this.game.chat.walkingBack = true;
      } else if (this.scriptId == 50) {
         this.game.chat = null;
         System.gc();
         // Script 50 ends stage 2 in the same way that script 43 ends stage 1.
         this.game.player.tokenFound = true;
         this.game.menuOpen = true;
         this.game.cursor = 0;
         this.game.menuTab = 3;
      } else if (this.scriptId == 35) {
         this.game.startupAnim = new DialogAnimation(this.game, "/anu/monster/Tiger-Come.anu", 0, 88, 110, false, -1);
      } else if (this.scriptId == 51) {
         this.game.startupAnim = null;
         System.gc();
         this.game.startBossBattle((byte)54);
      } else if (this.scriptId == 36) {
         // Unlike scripts 43 and 50, script 36 leaves game.chat untouched.
         this.game.player.tokenFound = true;
         this.game.menuOpen = true;
         this.game.cursor = 0;
         this.game.menuTab = 3;
      }

   }

   /**
    * Wraps the current page into wrappedLines and scrolls back to its top. Page effects run first,
    * so a face or emote change appears together with that page's text.
    */
   public final void layoutText() {
      this.applyPageEffects();
      Vector lines = app.common.AppUtil.wrapText(this.scriptLines[this.pageIndex], this.font, this.width, "");
      this.wrappedLines = new String[lines.size()];

      for(int index = 0; index < this.wrappedLines.length; ++index) {
         this.wrappedLines[index] = (String)lines.elementAt(index);
      }

      this.lineOffset = 0;
      // lines spoken by the player's character show the left-hand face
      this.speakerSide = this.wrappedLines[this.lineOffset].startsWith("卜卜：") ? 0 : 1;
   }

   /**
    * Applies face and emote changes on particular pages of particular scripts, making at most one
    * change per call because each match returns. A value of -1 clears a face or emote. A change
    * stays in place until a later page resets it or clearPageEffects runs. For example, in script
    * 1, page 5 sets emote 3 and page 6 clears it.
    */
   private void applyPageEffects() {
      if (this.scriptId == 1) {
         if (this.pageIndex == 2) {
            this.game.findObjectByType((byte)15).faceIndex = 1;
            return;
         }

         if (this.pageIndex == 3) {
            this.game.findObjectByType((byte)15).faceIndex = -1;
            return;
         }

         if (this.pageIndex == 5) {
            this.game.player.emoteIndex = 3;
            return;
         }

         if (this.pageIndex == 6) {
            this.game.player.emoteIndex = -1;
            return;
         }

         if (this.pageIndex == 7) {
            this.game.player.emoteIndex = 2;
            return;
         }

         if (this.pageIndex == 8) {
            this.game.player.emoteIndex = -1;
            return;
         }
      } else if (this.scriptId == 7) {
         if (this.pageIndex == 3) {
            this.game.player.emoteIndex = 3;
            return;
         }

         if (this.pageIndex == 4) {
            this.game.player.emoteIndex = -1;
            return;
         }

         if (this.pageIndex == 9) {
            this.game.player.emoteIndex = 1;
            return;
         }

         if (this.pageIndex == 10) {
            this.game.player.emoteIndex = -1;
            return;
         }

         if (this.pageIndex == 13) {
            this.game.player.emoteIndex = 4;
            return;
         }

         if (this.pageIndex == 14) {
            this.game.player.emoteIndex = -1;
            return;
         }
      } else if (this.scriptId == 12) {
         if (this.pageIndex == 3) {
            this.game.player.emoteIndex = 4;
            return;
         }

         if (this.pageIndex == 4) {
            this.game.player.emoteIndex = -1;
            this.game.findObjectByType((byte)18).faceIndex = 0;
            return;
         }
      } else if (this.scriptId == 8) {
         if (this.pageIndex == 1) {
            this.game.findObjectByType((byte)16).faceIndex = 0;
            return;
         }

         if (this.pageIndex == 2) {
            this.game.findObjectByType((byte)16).faceIndex = -1;
            return;
         }

         if (this.pageIndex == 3) {
            this.game.findObjectByType((byte)16).faceIndex = 2;
            return;
         }

         if (this.pageIndex == 4) {
            this.game.findObjectByType((byte)16).faceIndex = -1;
            return;
         }
      } else if (this.scriptId == 9) {
         if (this.pageIndex == 3) {
            this.game.findObjectByType((byte)16).faceIndex = 0;
            return;
         }
      } else if (this.scriptId == 32) {
         if (this.pageIndex == 1) {
            this.game.player.emoteIndex = 1;
            return;
         }
      } else if (this.scriptId == 33) {
         if (this.pageIndex == 2) {
            this.game.player.emoteIndex = 4;
            return;
         }

         if (this.pageIndex == 3) {
            this.game.player.emoteIndex = -1;
            return;
         }
      } else if (this.scriptId == 45) {
         if (this.pageIndex == 0) {
            // Script 45 changes the face of game.chat rather than of a map object, so it relies on
            // the npc spawned earlier in the stage.
            this.game.chat.faceIndex = 3;
            return;
         }

         if (this.pageIndex == 1) {
            this.game.chat.faceIndex = -1;
            return;
         }

         if (this.pageIndex == 2) {
            this.game.chat.faceIndex = 1;
            return;
         }
      } else if (this.scriptId == 49) {
         if (this.pageIndex == 1) {
            this.game.player.emoteIndex = 4;
            return;
         }

         if (this.pageIndex == 2) {
            this.game.player.emoteIndex = -1;
            return;
         }
      } else if (this.scriptId == 10) {
         if (this.pageIndex == 1) {
            this.game.findObjectByType((byte)16).faceIndex = 1;
            return;
         }

         if (this.pageIndex == 2) {
            this.game.findObjectByType((byte)16).faceIndex = -1;
            return;
         }

         if (this.pageIndex == 4) {
            this.game.player.emoteIndex = 3;
            return;
         }
      } else if (this.scriptId == 11) {
         if (this.pageIndex == 2) {
            this.game.player.emoteIndex = 0;
            return;
         }

         if (this.pageIndex == 3) {
            this.game.player.emoteIndex = -1;
            this.game.findObjectByType((byte)16).faceIndex = 2;
         }
      }

   }

   /**
    * Runs first among the end hooks. It clears effects that a script leaves set on its final
    * pages. For example, script 9 sets the giver's face to 0 on page 3 and never resets it in
    * applyPageEffects.
    */
   private void clearPageEffects() {
      if (this.scriptId == 9) {
         this.game.findObjectByType((byte)16).faceIndex = -1;
      } else if (this.scriptId == 10) {
         this.game.player.emoteIndex = -1;
      } else if (this.scriptId == 11) {
         this.game.findObjectByType((byte)16).faceIndex = -1;
      } else if (this.scriptId == 12) {
         this.game.findObjectByType((byte)18).faceIndex = -1;
      } else if (this.scriptId == 32) {
         this.game.player.emoteIndex = -1;
      } else if (this.scriptId == 45) {
         this.game.chat.faceIndex = -1;
      }

   }

   /**
    * The caller invokes this once for each confirm step. It scrolls while lines remain below the
    * visible block. For example, with 7 lines and 3 per page, the offset goes 0 to 3 to 6, because
    * 6 is not below 7 minus 3. The blocks therefore show 3, 3 and 1 lines before the next page.
    */
   public final void advance() {
      if (this.lineOffset < this.wrappedLines.length - this.linesPerPage) {
         this.lineOffset += this.linesPerPage;
      } else {
         if (this.pageIndex < this.scriptLines.length - 1) {
            ++this.pageIndex;
            this.layoutText();
            return;
         }

         // After clearPageEffects, the other five hooks act on separate sets of script ids, so at
         // most one of them does anything. finished is set last, so the caller sees it only after
         // every effect has been applied.
         this.clearPageEffects();
         this.applyOutcome();
         this.openStock();
         this.rewardCoins();
         this.runStageEvents();
         this.triggerExit();
         this.finished = true;
      }

   }

   /**
    * Draws the speaker face first, then the ground strip, then up to linesPerPage lines starting
    * at lineOffset. Each face's bottom edge sits 5 px below the strip's top, so the strip covers
    * that edge. For example, a 320 px screen with an 80 px strip gives a top of 240, and with
    * lineHeight 18 the lines sit at 254, 272 and 290.
    */
   public final void paint(Graphics graphics) {
      graphics.setFont(this.font);
      graphics.setColor(this.textColor);
      int top = app.common.ScreenConfig.screenHeight - this.groundImage.getHeight();
      if (this.speakerSide == 0) {
         if (this.faceImage != null) {
            app.common.GraphicsUtil.drawRegion(graphics, this.faceImage, 0, top + 5 - this.faceImage.getHeight(), this.faceImage.getWidth(), this.faceImage.getHeight(), 0, 0);
         }
      } else if (this.portraitImage != null) {
         // Script 52 hides the right-hand portrait on pages 0 and 5 only.
         if (this.scriptId != 52) {
            app.common.GraphicsUtil.drawRegion(graphics, this.portraitImage, app.common.ScreenConfig.screenWidth - this.portraitImage.getWidth(), top + 5 - this.portraitImage.getHeight(), this.portraitImage.getWidth(), this.portraitImage.getHeight(), 0, 0);
         } else if (this.pageIndex != 0 & this.pageIndex != 5) {
            app.common.GraphicsUtil.drawRegion(graphics, this.portraitImage, app.common.ScreenConfig.screenWidth - this.portraitImage.getWidth(), top + 5 - this.portraitImage.getHeight(), this.portraitImage.getWidth(), this.portraitImage.getHeight(), 0, 0);
         }
      }

      app.common.GraphicsUtil.drawRegion(graphics, this.groundImage, 0, top, this.groundImage.getWidth(), this.groundImage.getHeight(), 0, 0);

      // Stops after linesPerPage lines or at the end of the page, whichever comes first.
      for(int line = this.lineOffset; line < this.wrappedLines.length; ++line) {
         if (line - this.lineOffset >= this.linesPerPage) {
            break;
         }

         app.common.GraphicsUtil.drawString(graphics, this.wrappedLines[line], 8, top + 14 + (line - this.lineOffset) * this.lineHeight);
      }

   }
}
