/*
 * Models one battle opponent. The constructor picks stats, a display name, a sprite offset and an
 * animation resource from a type code. It then builds a motionwelder animator over that resource,
 * with this object as the animator's callback target. Each frame, update waits for the battle to
 * be active and the turn timer to allow it, starts an attack animation, and reports the attack to
 * game.battle.setAction at a fixed pose. When an animation finishes, b() decides what follows: an
 * attack returns to idle, states 2..5 apply the player's hit through takeDamage, and state 6 pays
 * the reward and advances quest counters. currentState and the animator together hold the combat
 * state that update, b, takeDamage and setState share.
 */
package garraDex;

import app.common.AppUtil;
import app.common.ElapsedTimer;
import app.common.ListNode;
import app.common.ScreenConfig;
import javax.microedition.lcdui.Graphics;

public final class Monster extends ListNode implements com.studio.motionwelder.b
{    

    /**
     * Animation data loaded from the type's resource path in the constructor; it is used only to
     * build the animator.
     */
    private com.studio.motionwelder.c model;
    /**
     * Animation player built over model with this monster as callback target; update advances it,
     * paint draws it, and setState, getState and getPose all go through it.
     */
    public com.studio.motionwelder.f animator;
    /**
     * Last state passed to setState. update and b() switch on it: 0 is idle, 1, 7 and 8 are
     * attacks, 2..5 take a hit from the player in b(), and 6 grants the reward.
     */
    private int currentState;
    /**
     * Gates each step of update by game.battle.turnDelay.
     */
    public ElapsedTimer turnTimer = new ElapsedTimer();    
    /**
     * Current hit points; only takeDamage lowers them, it never lets them go below 0, and reaching
     * 0 moves the monster into state 6.
     */
    public int hp;
    /**
     * Full hit points; update and takeDamage compare hp with maxHp >> 1, so half health rounds
     * down, e.g. 851 would give 425.
     */
    public int maxHp;
    /**
     * Set either by setLevel or by a fixed boss case in the constructor, together with defense.
     */
    public int attack;
    /**
     * Subtracted from the player's hit in each of b()'s damage formulas for states 2..5.
     */
    public int defense;
    /**
     * Experience passed to game.player.addExperience when the reward is granted in state 6.
     */
    public int exp;
    /**
     * Added to game.player.gold in the same reward step.
     */
    public int gold;
    /**
     * Drawn in the constructor for types 30..51 only; types 52..54 leave it at 0.
     */
    public int level;
    public String name;
    /**
     * Owning screen, which supplies the battle state, the player, the equipment lookup, the quest
     * list, sound and the reward bookkeeping fields.
     */
    public GameScreen game;

    /**
     * Types 30..51 draw a level and take their stats from setLevel; types 52..54 set fixed stats.
     * A type outside 30..54 matches no case, leaving stats and offsetX at 0 and src null.
     */
    public Monster(GameScreen gameScreenObj, byte type, int baseX, int posY)
    {
        // Any exception in the body is printed and swallowed, so the object is still returned with
        // whatever fields were set before the failure; if the resource load throws, animator stays
        // null.
        try
        {
            int offsetX = 0;
            String src = null;
            this.game = gameScreenObj;
            // The type code is kept in the inherited layer field; update, takeDamage and
            // updateQuests all branch on it, and ListNode.isBossCode picks which path update and
            // takeDamage take.
            layer = type;               
            switch (layer)
            {
                case 30: 
                    // setLevel overwrites hp, maxHp, attack, defense, exp and gold from its level
                    // table, so these cases only add offsetX, name and src. Example: a drawn level
                    // of 2 gives hp 23, attack 6, defense 3.
                    setLevel(AppUtil.randomInt(1, 3));                  
                    offsetX = 18;    
                    name = "蜜蜂";
                    src = "/anu/monster/Bee.anu"; 
                    break;
                case 31:
                    setLevel(AppUtil.randomInt(1, 3));                        
                    offsetX = 14;    
                    name = "蜘蛛";
                    src = "/anu/monster/Spider.anu"; 
                    break;
                case 32:
                    setLevel(AppUtil.randomInt(3, 7));                  
                    offsetX = 12;  
                    name = "兔子";
                    src = "/anu/monster/Coney.anu";
                    break;
                case 33: 
                    setLevel(AppUtil.randomInt(5, 10));                  
                    offsetX = 14;   
                    name = "野鹿";
                    src = "/anu/monster/Deer.anu";
                    break;
                case 34: 
                    setLevel(AppUtil.randomInt(10, 13));                
                    offsetX = 12; 
                    name = "灰兔";
                    src = "/anu/monster/hui-Coney.anu";
                    break;
                case 35: 
                    setLevel(AppUtil.randomInt(11, 15));                  
                    offsetX = 21; 
                    name = "毒蜘蛛";
                    src = "/anu/monster/ToxinSpider.anu";
                    break;
                case 36:   
                    setLevel(AppUtil.randomInt(15, 20));                  
                    offsetX = 18;  
                    name = "蜂王";
                    src = "/anu/monster/king-Bee.anu";
                    break;
                case 37: 
                    setLevel(AppUtil.randomInt(18, 22));                 
                    offsetX = 16;   
                    name = "灰鹿";
                    src = "/anu/monster/BlackDeer.anu";
                    break;
                case 38: 
                    setLevel(AppUtil.randomInt(20, 25));                 
                    offsetX = 16;        
                    name = "蛇";
                    src = "/anu/monster/Snake.anu";
                    break;
                case 39: 
                    setLevel(AppUtil.randomInt(22, 25));                
                    offsetX = 23;   
                    name = "野狼";
                    src = "/anu/monster/Wolf.anu";
                    break;
                case 40: 
                    setLevel(AppUtil.randomInt(25, 28));                 
                    offsetX = 16;    
                    name = "黑鹿";
                    src = "/anu/monster/HaDeer.anu";
                    break;
                case 41: 
                    setLevel(AppUtil.randomInt(26, 30));                  
                    offsetX = 14;   
                    name = "鹰";
                    src = "/anu/monster/Eagle.anu";
                    break;
                case 42: 
                    setLevel(AppUtil.randomInt(28, 32));                 
                    offsetX = 17;     
                    name = "食人花";
                    src = "/anu/monster/Flower.anu";
                    break;
                case 43:
                    setLevel(AppUtil.randomInt(30, 35));                 
                    offsetX = 29;   
                    name = "穿山甲";
                    src = "/anu/monster/Pangolin.anu";
                    break;
                case 44: 
                    setLevel(AppUtil.randomInt(32, 36));                  
                    offsetX = 19;     
                    name = "树怪";
                    src = "/anu/monster/TreeMonster.anu";
                    break;
                case 45: 
                    setLevel(AppUtil.randomInt(35, 40));                  
                    offsetX = 25;    
                    name = "雕";
                    src = "/anu/monster/Vulture.anu";
                    break;
                case 46: 
                    setLevel(AppUtil.randomInt(38, 40));                  
                    offsetX = 23;  
                    name = "青狼";
                    src = "/anu/monster/Wolf1.anu";
                    break;
                case 47: 
                    setLevel(AppUtil.randomInt(40, 45));                  
                    offsetX = 22;    
                    name = "霸王花";
                    src = "/anu/monster/OverloadFlower.anu";
                    break;
                case 48: 
                    setLevel(AppUtil.randomInt(42, 47));                  
                    offsetX = 21; 
                    name = "眼镜蛇王";
                    src = "/anu/monster/Cobra.anu";
                    break;
                case 49: 
                    setLevel(AppUtil.randomInt(43, 46));                  
                    offsetX = 29;   
                    name = "穿山甲王";
                    src = "/anu/monster/Pangolin1.anu";
                    break;
                case 50:
                    setLevel(AppUtil.randomInt(44, 48));                  
                    offsetX = 19;   
                    name = "千年树妖";
                    src = "/anu/monster/KiloTreeMonster.anu";
                    break;
                case 51: 
                    setLevel(AppUtil.randomInt(45, 50));                  
                    offsetX = 25;    
                    name = "血狼";
                    src = "/anu/monster/BloodWolf.anu";
                    break;
                case 52: 
                    // The chained assignment sets maxHp and copies the same value into hp, so the
                    // boss starts at full health.
                    hp = maxHp = 480;                    
                    attack = 95;
                    defense = 50;
                    exp = 632;
                    gold = 500;                                        
                    offsetX = 27;    
                    name = "人熊";
                    src = "/anu/monster/Bear.anu"; 
                    break;
                case 53:  
                    hp = maxHp = 850;                    
                    attack = 208;
                    defense = 108;
                    exp = 2571;
                    gold = 1280;                  
                    offsetX = 17;   
                    name = "大狼";
                    src = "/anu/monster/BigWolf.anu";
                    break;
                case 54:
                    hp = maxHp = 1120;                    
                    attack = 309;
                    defense = 160;
                    exp = 4720;
                    gold = 2000;                    
                    offsetX = 43;   
                    name = "剑齿虎";
                    src = "/anu/monster/Tiger.anu";
                    break;
            }
            // offsetX offsets the sprite from baseX per type. For example, baseX 100 with type 30
            // gives x 118.
            this.x = offsetX + baseX;
            this.y = posY;                
            // Loads the animation for src through the shared ImageLoader instance; src is still
            // null here when the type matched no case.
            this.model = com.studio.motionwelder.d.a(src, false, ImageLoader.getInstance());        
            // Passing this makes the monster the object whose position methods and b() the
            // animator works with.
            this.animator = new com.studio.motionwelder.a(this.model, this);
            // Starts in state 0, the idle animation, where update waits until the battle becomes
            // active.
            this.setState(0);
            // The inherited state field is the value e() hands back to the animator.
            state = 1;
        }            
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
   
    
    /**
     * Per-frame step. In state 0 it waits for game.battle.active and the turn timer, then starts
     * an attack. In an attack state it waits for the timer again and calls game.battle.setAction
     * once getPose reaches that attack's pose. Bosses pick their attack by a half-health rule;
     * ordinary monsters always use state 1.
     */
    public final void update()
    {         
        // Only layers 52, 53 and 54 have cases inside this branch; any other code that isBossCode
        // accepts gets only animator.h().
        if (ListNode.isBossCode(layer))
        {
            switch (layer)
            {
                case 52:
                case 54:                    
                    switch (currentState)
                    {
                        case 0:                           
                            // A single & evaluates both operands, so turnTimer.hasElapsed is called
                            // even when active is false.
                            if (game.battle.active & turnTimer.hasElapsed(game.battle.turnDelay))
                            {                                
                                // Below half health the boss may switch to its second attack.
                                // Example: with maxHp 480 the limit is 240, so hp 239 picks
                                // between 1 and 7, while hp 240 always gives 1.
                                if (this.hp < this.maxHp >> 1)
                                {
                                    // pickOfTwo returns one of the two given states, and each of
                                    // them has a case below.
                                    setState(AppUtil.pickOfTwo(1, 7));
                                }
                                else
                                {
                                    this.setState(1);
                                }                                   
                            }
                            break;
                        case 1: 
                            // This early return skips animator.h() at the end of update. The
                            // attack animation is held until turnTimer.hasElapsed(turnDelay) holds.
                            if (!turnTimer.hasElapsed(game.battle.turnDelay)) return;
                            if (this.getPose() == 5)
                            {
                                // Nothing here stops setAction(1) from being called again on a later
                                // update while getPose() still returns 5. Only b() moving currentState
                                // back to 0 ends this case.
                                game.battle.setAction(1);
                            }
                            break;
                        // State 7 is reachable only from the half-health branches, here or in
                        // takeDamage.
                        case 7:  
                            if (!turnTimer.hasElapsed(game.battle.turnDelay)) return;
                            // Attack 7 of layers 52 and 54 reports when getPose() returns 6 and
                            // advances by 2. State 1 reports at 5 and advances by 1.
                            if (this.getPose() == 6)
                            {                                
                                game.battle.setAction(2);
                            }
                            break;
                    }                    
                    break;
                case 53:
                    // Layer 53 has three attacks and the same half-health rule. Example: maxHp 850
                    // gives a limit of 425.
                    switch (currentState)
                    {
                        case 0:                           
                            if (game.battle.active & turnTimer.hasElapsed(game.battle.turnDelay))
                            {                                
                                if (this.hp < this.maxHp >> 1)
                                {
                                    // pickOfThree returns one of states 1, 7 and 8, all three
                                    // handled below.
                                    setState(AppUtil.pickOfThree(1, 7,8));
                                }
                                else
                                {
                                    setState(1);
                                }
                            }
                            break;
                        case 1:    
                            if (!turnTimer.hasElapsed(game.battle.turnDelay)) return;
                            if (this.getPose() == 5)
                            {
                                game.battle.setAction(1);
                            }
                            break;
                        case 7:                           
                        case 8:                           
                            if (!turnTimer.hasElapsed(game.battle.turnDelay)) return;
                            // Attacks 7 and 8 both report when getPose() returns 5 and advance
                            // by 2.
                            if (this.getPose() == 5)
                            {                                
                                game.battle.setAction(2);
                            }
                            break;
                    }                    
                    break;
            }            
        }
        else
        {                       
            // Ordinary monsters have one attack, state 1, reported when getPose() returns 4.
            // States 2..6 have no case here, so only animator.h() runs in them.
            switch (currentState)
            {
                // Ordinary monster: when the battle is active and the delay has passed, idle turns
                // straight into attack 1.
                case 0:                    
                    if (game.battle.active & turnTimer.hasElapsed(game.battle.turnDelay))
                    {
                        setState(1);
                    }
                    break;
                case 1: 
                    if (!turnTimer.hasElapsed(game.battle.turnDelay)) return;
                    if (this.getPose() == 4)
                    {
                        game.battle.setAction(1);
                    }
                    break;
            }            
        }
             
        // Runs for every state whenever no case returned early, including states 2..6 and boss
        // codes with no case.
        animator.h();    
    }

    // Called by the animation player when an animation finishes.
    public final void b()
    {
        // States 1, 7 and 8 end an attack. States 2..5 apply a player hit of rising strength, and
        // state 6 is the defeat step. State 0 and any other value do nothing.
        switch (currentState)
        {
            case 1:
            case 7:
            case 8:
                // The attack ends with a return to idle and active cleared, so update starts no new
                // attack until game.battle.active is set again.
                setState(0);
                game.battle.active = false;  
                return;
            case 2:                     
                // The hit is game.player.defense plus the attack of the item in equipment slot 3,
                // if one is found, minus this monster's defense. Example: 20 + 10 - 9 gives 21.
                this.takeDamage(game.player.defense + ((game.findEquipmentBySlot((byte)3)) != null ? ((Item)game.findEquipmentBySlot((byte)3)).getAttack() : 0) - this.defense);
                return;
            case 3:                
                // Multiplies by 1.5 as *15/10 in integer math, dropping the fraction: a player
                // value of 21 gives 315/10 = 31 before the item is added and monster defense
                // subtracted.
                this.takeDamage(game.player.defense * 15 / 10 + ((game.findEquipmentBySlot((byte)3)) != null ? ((Item)game.findEquipmentBySlot((byte)3)).getAttack() : 0)- this.defense);
                return;
            case 4:                
                // Doubles the player value: 21 gives 42, then the item attack is added and the
                // monster's defense subtracted.
                this.takeDamage(game.player.defense * 2 + ((game.findEquipmentBySlot((byte)3)) != null ? ((Item)game.findEquipmentBySlot((byte)3)).getAttack() : 0) - this.defense);
                return;
            case 5:                
                // Multiplies by 2.5 as *25/10: 21 gives 525/10 = 52, again with the fraction
                // dropped.
                this.takeDamage(game.player.defense * 25 / 10 + ((game.findEquipmentBySlot((byte)3)) != null ? ((Item)game.findEquipmentBySlot((byte)3)).getAttack() : 0)- this.defense);
                return;
            case 6:
                // The reward is granted only while game.battleWon is false, and this block sets
                // it to true. A second call in state 6 therefore adds no gold, experience or quest
                // progress.
                if (!game.battleWon)
                {           
                    // Plays the victory sound once, inside the same one-time block as the reward.
                    game.soundPlayer.play("/sound/battlesuccess.mid", 1);
                    // Quest counters move before gold and experience are added.
                    this.updateQuests();
                    game.player.gold = game.player.gold + gold;
                    // leveledUp takes whatever addExperience returns.
                    game.leveledUp = game.player.addExperience(exp);
                    game.battleWon = true;
                    // These three steps reset the reward-timing fields on game to this moment.
                    game.rewardFrame = 0;
                    game.rewardStartMs = System.currentTimeMillis();
                    game.timer.mark();                    
                }                
                return;              
        }
    }

    /**
     * A negative damage counts as 0, so a hit never heals, and hp never drops below 0. If hp
     * stays above 0 the monster strikes back at once; at 0 it enters state 6.
     */
    private void takeDamage(int damage)
    {
        if (damage < 0) damage = 0;       
        hp -= damage; 
        // Example: hp 30 and damage 35 give -5, which is raised to 0 and leads to state 6 below.
        if (hp < 0) hp = 0;
        if (hp > 0)
        {            
            // Bosses choose their counterattack with the same half-health rule that update uses in
            // state 0.
            if (ListNode.isBossCode(layer))
            {
                switch (layer)
                {
                    case 52:
                    case 54:
                        if (this.hp < this.maxHp >> 1)
                        {
                            this.setState(AppUtil.pickOfTwo(1, 7));
                        }
                        else
                        {
                            this.setState(1);
                        }   
                        // beginTurnDelay(500) runs only on the strike-back path, never when the monster
                        // dies.
                        game.beginTurnDelay(500);
                        break;
                    case 53:
                        if (this.hp < this.maxHp >> 1)
                        {
                            this.setState(AppUtil.pickOfThree(1, 7,8));
                        }
                        else
                        {
                            this.setState(1);
                        }   
                        game.beginTurnDelay(500);
                        break;
                }                    
            }
            else
            {
                // Ordinary monsters always counter with attack 1.
                this.setState(1);
                game.beginTurnDelay(500);
            }
        }
        else 
        {
            // When the state-6 animation finishes, b() grants the reward.
            this.setState(6);
        }
    }
    
    public final void paint(Graphics g)
    {
        // Resets the clip to the whole screen, so a smaller clip left by earlier drawing cannot
        // cut off the sprite.
        g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        animator.a(g);        
    }
    
    // Sprite position and orientation read by the animation player.
    public final int c()
    {
        return this.x;
    }

    public final int d()
    {
        return this.y;
    }

    public final byte e()
    {
        return this.state;
    }

    /**
     * Moves x and y by the given deltas; c() and d() then report the new position.
     */
    public final void a(int dx, int dy)
    {
        this.x += dx;
        this.y += dy;
    }

    /**
     * Returns the animator's own e() value, which need not equal currentState.
     */
    public final int getState()
    {
        return this.animator.e();
    }

    /**
     * Value of animator.g(); update compares it with 4, 5 or 6 to decide when to report an attack
     * to the battle.
     */
    public final int getPose()
    {
        return this.animator.g();
    }

    /**
     * currentState always takes newState. State 0 passes 0 to animator.c; any other state passes -1.
     */
    public final void setState(int newState)
    {
        // State numbers double as the values passed to animator.a, so each combat state is also
        // the number of an animation in the loaded model.
        switch (newState)
        {
            case 0:
                this.animator.a(0);
                this.animator.c(0);
                break;
            default:
                this.animator.a(newState);
                this.animator.c(-1);
                break;
        }
        // currentState is written after the animator calls, for every value including ones no
        // switch in this class handles.
        this.currentState = newState;         
    }

    /**
     * Fills the stats for levels 1..50. Any other value stores level but leaves every stat as it
     * was, which in the constructor means 0. In every row hp equals maxHp and defense is attack /
     * 2 rounded down, e.g. attack 11 gives defense 5. The exp and gold ranges step up every five
     * levels.
     */
    public final void setLevel(int lv)
    {       
        level = lv;            
        switch (this.level)
        {
                       
            // Levels 1..5 share exp randomInt(8, 10) and gold randomInt(1, 10).
            case 1:
               this.maxHp = 20;
               this.hp = 20;
               this.attack = 5;
               this.defense = 2;
               this.exp = AppUtil.randomInt(8, 10);
               this.gold = AppUtil.randomInt(1, 10);
               break;
            case 2:
               this.maxHp = 23;
               this.hp = 23;
               this.attack = 6;
               this.defense = 3;
               this.exp = AppUtil.randomInt(8, 10);
               this.gold = AppUtil.randomInt(1, 10);
               break;
            case 3:
               this.maxHp = 26;
               this.hp = 26;
               this.attack = 8;
               this.defense = 4;
               this.exp = AppUtil.randomInt(8, 10);
               this.gold = AppUtil.randomInt(1, 10);
               break; 
            case 4:
               this.maxHp = 30;
               this.hp = 30;
               this.attack = 9;
               this.defense = 4;
               this.exp = AppUtil.randomInt(8, 10);
               this.gold = AppUtil.randomInt(1, 10);
               break; 
            case 5:
               this.maxHp = 34;
               this.hp = 34;
               this.attack = 11;
               this.defense = 5;
               this.exp = AppUtil.randomInt(8, 10);
               this.gold = AppUtil.randomInt(1, 10);
               break; 
            // Levels 6..10 share exp randomInt(34, 40) and gold randomInt(14, 40).
            case 6:
               this.maxHp = 39;
               this.hp = 39;
               this.attack = 13;
               this.defense = 6;
               this.exp = AppUtil.randomInt(34, 40);
               this.gold = AppUtil.randomInt(14, 40);
               break; 
            case 7:
               this.maxHp = 44;
               this.hp = 44;
               this.attack = 15;
               this.defense = 7;
               this.exp = AppUtil.randomInt(34, 40);
               this.gold = AppUtil.randomInt(14, 40);
               break; 
            case 8:
               this.maxHp = 50;
               this.hp = 50;
               this.attack = 18;
               this.defense = 9;
               this.exp = AppUtil.randomInt(34, 40);
               this.gold = AppUtil.randomInt(14, 40);
               break; 
            case 9:
               this.maxHp = 56;
               this.hp = 56;
               this.attack = 20;
               this.defense = 10;
               this.exp = AppUtil.randomInt(34, 40);
               this.gold = AppUtil.randomInt(14, 40);
               break; 
            case 10:
               this.maxHp = 63;
               this.hp = 63;
               this.attack = 23;
               this.defense = 11;
               this.exp = AppUtil.randomInt(34, 40);
               this.gold = AppUtil.randomInt(14, 40);
               break;  
            // Levels 11..15 share exp randomInt(94, 110) and gold randomInt(48, 90).
            case 11:    
               this.maxHp = 70;
               this.hp = 70;
               this.attack = 26;
               this.defense = 13;
               this.exp = AppUtil.randomInt(94, 110);
               this.gold = AppUtil.randomInt(48, 90);
               break; 
            case 12:
               this.maxHp = 78;
               this.hp = 78;
               this.attack = 29;
               this.defense = 14;
               this.exp = AppUtil.randomInt(94, 110);
               this.gold = AppUtil.randomInt(48, 90);
               break; 
            case 13:
               this.maxHp = 86;
               this.hp = 86;
               this.attack = 32;
               this.defense = 16;
               this.exp = AppUtil.randomInt(94, 110);
               this.gold = AppUtil.randomInt(48, 90);
               break; 
            case 14:
               this.maxHp = 95;
               this.hp = 95;
               this.attack = 36;
               this.defense = 18;
               this.exp = AppUtil.randomInt(94, 110);
               this.gold = AppUtil.randomInt(48, 90);
               break; 
            case 15:
               this.maxHp = 104;
               this.hp = 104;
               this.attack = 40;
               this.defense = 20;
               this.exp = AppUtil.randomInt(94, 110);
               this.gold = AppUtil.randomInt(48, 90);
               break; 
            // Levels 16..20 share exp randomInt(171, 200) and gold randomInt(102, 160).
            case 16:
               this.maxHp = 113;
               this.hp = 113;
               this.attack = 44;
               this.defense = 22;
               this.exp = AppUtil.randomInt(171, 200);
               this.gold = AppUtil.randomInt(102, 160);
               break; 
            case 17:
               this.maxHp = 123;
               this.hp = 123;
               this.attack = 48;
               this.defense = 24;
               this.exp = AppUtil.randomInt(171, 200);
               this.gold = AppUtil.randomInt(102, 160);
               break; 
            case 18:
               this.maxHp = 134;
               this.hp = 134;
               this.attack = 52;
               this.defense = 26;
               this.exp = AppUtil.randomInt(171, 200);
               this.gold = AppUtil.randomInt(102, 160);
               break; 
            case 19:
               this.maxHp = 144;
               this.hp = 144;
               this.attack = 57;
               this.defense = 28;
               this.exp = AppUtil.randomInt(171, 200);
               this.gold = AppUtil.randomInt(102, 160);
               break; 
            case 20:
               this.maxHp = 156;
               this.hp = 156;
               this.attack = 62;
               this.defense = 31;
               this.exp = AppUtil.randomInt(171, 200);
               this.gold = AppUtil.randomInt(102, 160);
               break;    
            // Levels 21..25 share exp randomInt(300, 350) and gold randomInt(176, 250).
            case 21:   
               this.maxHp = 168;
               this.hp = 168;
               this.attack = 67;
               this.defense = 33;
               this.exp = AppUtil.randomInt(300, 350);
               this.gold = AppUtil.randomInt(176, 250);
               break; 
            case 22:
               this.maxHp = 180;
               this.hp = 180;
               this.attack = 72;
               this.defense = 36;
               this.exp = AppUtil.randomInt(300, 350);
               this.gold = AppUtil.randomInt(176, 250);
               break; 
            case 23:
               this.maxHp = 193;
               this.hp = 193;
               this.attack = 77;
               this.defense = 38;
               this.exp = AppUtil.randomInt(300, 350);
               this.gold = AppUtil.randomInt(176, 250);
               break; 
            case 24:
               this.maxHp = 206;
               this.hp = 206;
               this.attack = 83;
               this.defense = 41;
               this.exp = AppUtil.randomInt(300, 350);
               this.gold = AppUtil.randomInt(176, 250);
               break; 
            case 25:
               this.maxHp = 220;
               this.hp = 220;
               this.attack = 89;
               this.defense = 44;
               this.exp = AppUtil.randomInt(300, 350);
               this.gold = AppUtil.randomInt(176, 250);
               break; 
            // Levels 26..30 share exp randomInt(462, 540) and gold randomInt(270, 360).
            case 26:
               this.maxHp = 234;
               this.hp = 234;
               this.attack = 95;
               this.defense = 47;
               this.exp = AppUtil.randomInt(462, 540);
               this.gold = AppUtil.randomInt(270, 360);
               break; 
            case 27:
               this.maxHp = 248;
               this.hp = 248;
               this.attack = 101;
               this.defense = 50;
               this.exp = AppUtil.randomInt(462, 540);
               this.gold = AppUtil.randomInt(270, 360);
               break; 
            case 28:
               this.maxHp = 263;
               this.hp = 263; 
               this.attack = 107;
               this.defense = 53;
               this.exp = AppUtil.randomInt(462, 540);
               this.gold = AppUtil.randomInt(270, 360);
               break; 
            case 29:
               this.maxHp = 279;
               this.hp = 279;
               this.attack = 114;
               this.defense = 57;
               this.exp = AppUtil.randomInt(462, 540);
               this.gold = AppUtil.randomInt(270, 360);
               break; 
            case 30:
               this.maxHp = 295;
               this.hp = 295;
               this.attack = 120;
               this.defense = 60;
               this.exp = AppUtil.randomInt(462, 540);
               this.gold = AppUtil.randomInt(270, 360);
               break; 
            // Levels 31..35 share exp randomInt(651, 760) and gold randomInt(384, 490).
            case 31:  
               this.maxHp = 311;
               this.hp = 311; 
               this.attack = 127;
               this.defense = 63;
               this.exp = AppUtil.randomInt(651, 760);
               this.gold = AppUtil.randomInt(384, 490);
               break; 
            case 32:
               this.maxHp = 328;
               this.hp = 328;
               this.attack = 135;
               this.defense = 67;
               this.exp = AppUtil.randomInt(651, 760);
               this.gold = AppUtil.randomInt(384, 490);
               break; 
            case 33:
               this.maxHp = 346;
               this.hp = 346; 
               this.attack = 142;
               this.defense = 71;
               this.exp = AppUtil.randomInt(651, 760);
               this.gold = AppUtil.randomInt(384, 490);
               break; 
            case 34:
               this.maxHp = 363;
               this.hp = 363; 
               this.attack = 149;
               this.defense = 74;
               this.exp = AppUtil.randomInt(651, 760);
               this.gold = AppUtil.randomInt(384, 490);
               break; 
            case 35:
               this.maxHp = 382;
               this.hp = 382;              
               this.attack = 157;
               this.defense = 78;
               this.exp = AppUtil.randomInt(651, 760);
               this.gold = AppUtil.randomInt(384, 490);
               break; 
            // Levels 36..40 share exp randomInt(857, 1000) and gold randomInt(518, 640).
            case 36:
               this.maxHp = 401;
               this.hp = 401;              
               this.attack = 165;
               this.defense = 82;
               this.exp = AppUtil.randomInt(857, 1000); 
               this.gold = AppUtil.randomInt(518, 640);
               break; 
            case 37:
               this.maxHp = 420;
               this.hp = 420;             
               this.attack = 173;
               this.defense = 86;
               this.exp = AppUtil.randomInt(857, 1000);
               this.gold = AppUtil.randomInt(518, 640);
               break; 
            case 38:
               this.maxHp = 440;
               this.hp = 440;               
               this.attack = 182;
               this.defense = 91;
               this.exp = AppUtil.randomInt(857, 1000);
               this.gold = AppUtil.randomInt(518, 640);
               break; 
            case 39:
               this.maxHp = 460;
               this.hp = 460;               
               this.attack = 190;
               this.defense = 95;
               this.exp = AppUtil.randomInt(857, 1000);
               this.gold = AppUtil.randomInt(518, 640);
               break; 
            case 40:
               this.maxHp = 480;
               this.hp = 480;              
               this.attack = 199;
               this.defense = 99;
               this.exp = AppUtil.randomInt(857, 1000);
               this.gold = AppUtil.randomInt(518, 640);
               break; 
            // Levels 41..45 share exp randomInt(1114, 1300) and gold randomInt(672, 810).
            case 41:
               this.maxHp = 501;
               this.hp = 501;                
               this.attack = 208;
               this.defense = 104;
               this.exp = AppUtil.randomInt(1114, 1300);
               this.gold = AppUtil.randomInt(672, 810);
               break; 
            case 42:
               this.maxHp = 523;
               this.hp = 523;              
               this.attack = 217;
               this.defense = 108;
               this.exp = AppUtil.randomInt(1114, 1300);
               this.gold = AppUtil.randomInt(672, 810);
               break; 
            case 43:
               this.maxHp = 545;
               this.hp = 545;                
               this.attack = 227;
               this.defense = 113;
               this.exp = AppUtil.randomInt(1114, 1300);
               this.gold = AppUtil.randomInt(672, 810);
                break; 
            case 44:
               this.maxHp = 567;
               this.hp = 567;                
               this.attack = 236;
               this.defense = 118;
               this.exp = AppUtil.randomInt(1114, 1300);
               this.gold = AppUtil.randomInt(672, 810);
               break; 
            case 45:
               this.maxHp = 590;
               this.hp = 590;                
               this.attack = 246;
               this.defense = 123;
               this.exp = AppUtil.randomInt(1114, 1300);
               this.gold = AppUtil.randomInt(672, 810);
               break; 
            // Levels 46..50 share exp randomInt(1285, 1500) and gold randomInt(846, 1000).
            case 46:
               this.maxHp = 614;
               this.hp = 614;               
               this.attack = 256;
               this.defense = 128;
               this.exp = AppUtil.randomInt(1285, 1500);
               this.gold = AppUtil.randomInt(846, 1000);
               break; 
            case 47:
               this.maxHp = 638;
               this.hp = 638;                
               this.attack = 266;
               this.defense = 133;
               this.exp = AppUtil.randomInt(1285, 1500);
               this.gold = AppUtil.randomInt(846, 1000);
               break; 
            case 48:
               this.maxHp = 662;
               this.hp = 662;                
               this.attack = 276;
               this.defense = 138;
               this.exp = AppUtil.randomInt(1285, 1500);
               this.gold = AppUtil.randomInt(846, 1000);
               break; 
            case 49:
               this.maxHp = 687;
               this.hp = 687;               
               this.attack = 287;
               this.defense = 143;
               this.exp = AppUtil.randomInt(1285, 1500);
               this.gold = AppUtil.randomInt(846, 1000);
               break; 
            case 50:
               this.maxHp = 712;
               this.hp = 712;               
               this.attack = 298;
               this.defense = 149;
               this.exp = AppUtil.randomInt(1285, 1500);
               this.gold = AppUtil.randomInt(846, 1000);
               break;        
       }
    }
    
     /**
      * Walks game.tasks in order and moves at most one kill counter per call. The first quest
      * whose key matches this layer raises its counter, unless the counter is at its cap, and the
      * method returns. If nothing matches, nothing changes.
      */
     public final void updateQuests()
    {
        QuestInfo quest;
        for (int i = 0; i < game.tasks.size(); i++)
        {
            quest = (QuestInfo)game.tasks.elementAt(i);
            // The single & still calls quest.key.equals when the layer differs. A matching bee
            // quest ends the scan for a layer-30 kill even after beeKills reaches 20.
            if (quest.key.equals("寻找蜜蜂") & this.layer == 30)
            {
                if (game.player.beeKills < 20)
                {
                    game.player.beeKills++;
                    return;
                }
                return;
            }
            // Same pattern with a cap of 30 for layer 35.
            if (quest.key.equals("毒蜘蛛") & this.layer == 35)
            {
                if (game.player.spiderKills < 30)
                {
                    game.player.spiderKills++;
                    return;
                }
                return;
            }
            // Every path inside these three ifs returns, so the else branch below runs only when
            // this 食人花 test fails.
            if (quest.key.equals("食人花") & this.layer == 42)
            {
                if (game.player.flowerKills < 30)
                {
                    game.player.flowerKills++;
                    return;
                }
                return;
            }
            else if (quest.key.equals("猎人"))
            {                
                // For the "猎人" quest only layers 47..51 move a counter. Any other layer goes on to
                // the quests later in the list.
                switch (this.layer)
                {
                    case 47:
                        // Each of the layer 47..51 counters stops at 10.
                        if (game.player.flowerKingKills < 10)
                        {
                            game.player.flowerKingKills++;
                        }
                        break;
                    case 48:
                        if (game.player.snakeKingKills < 10)
                        {
                            game.player.snakeKingKills++;
                        }
                        break;
                    case 49:
                        if (game.player.pangolinKingKills < 10)
                        {
                            game.player.pangolinKingKills++;
                        }
                        break;
                    case 50:
                        if (game.player.treeDemonKills < 10)
                        {
                            game.player.treeDemonKills++;
                        }
                        break;
                    case 51:
                        if (game.player.wolfKills < 10)
                        {
                            game.player.wolfKills++;
                        }
                        break;
                    default:
                        // continue goes on to the next quest instead of the return below.
                        continue;
                }
                // Ends the scan after a counted layer, whether its counter moved or was already at
                // its cap.
                return;
            }
        }
    }
}
