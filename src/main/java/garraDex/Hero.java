/*
 * Runs the player's battle sprite, keeping its animation action and handling enemy hits, skill MP
 * costs and the burn, freeze and charm counters on the shared GameScreen's player and enemy.
 * setAction records currentAction, which update() uses to push the enemy into its reaction state
 * at a given pose, and which b() uses to choose what comes next. For enemy attacks (actions 1 and
 * 2), b() computes the damage and passes it to applyDamage, which may start or count down a status
 * and then picks the next action. A hero at 0 hp goes to action 4, whose b() branch calls
 * onBattleLost.
 */
package garraDex;

import javax.microedition.lcdui.Graphics;

public final class Hero extends app.common.ListNode implements com.studio.motionwelder.b {
    public GameScreen screen;
    public com.studio.motionwelder.f animPlayer;
    private com.studio.motionwelder.c spriteData;
    /**
     * Last value given to setAction; update() and b() branch on this rather than asking the
     * animation player.
     */
    private int currentAction;
    public boolean active;
    public long turnDelay;
    public boolean guarding;
    /**
     * Each status is a flag plus a turn counter; every check needs both the flag and a positive
     * count, and the counter is set to 3 when the status starts.
     */
    public boolean burning;
    public byte burnTurns;
    public boolean frozen;
    public byte freezeTurns;
    public boolean charmed;
    public byte charmTurns;

    public Hero(GameScreen gameScreen, byte layer, int offsetX, int y) {
        try {
            this.screen = gameScreen;
            this.layer = layer;
            // Stored x carries a fixed offset of 14; c() and d() return x and y as they are, with
            // no camera offset.
            this.x = 14 + offsetX;
            this.y = y;
            this.spriteData = com.studio.motionwelder.d.a("/anu/hero/PuPa.anu", false, ImageLoader.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.animPlayer = new com.studio.motionwelder.a(this.spriteData, this);
        setAction(0);
        this.state = 0;
    }

    // Switches the enemy to its reaction state once the attack animation reaches the matching frame.
    public final void update() {
        switch (this.currentAction) {
            case 3:
                // Each skill pairs a pose with an enemy state: skill 3 uses pose 8 and state 2, 5
                // uses 16 and 3, 6 uses 19 and 4, and 7 uses 14 and 5. The enemy state test skips
                // the switch while the enemy is already in that state.
                if (((getPose() == 8 ? 1 : 0) & (this.screen.enemy.getState() != 2 ? 1 : 0)) != 0) {
                    this.screen.enemy.setState(2);
                    break;
                }
                break;
            case 5:
                if (((getPose() == 16 ? 1 : 0) & (this.screen.enemy.getState() != 3 ? 1 : 0)) != 0) {
                    this.screen.enemy.setState(3);
                    break;
                }
                break;
            case 6:
                if (((getPose() == 19 ? 1 : 0) & (this.screen.enemy.getState() != 4 ? 1 : 0)) != 0) {
                    this.screen.enemy.setState(4);
                    break;
                }
                break;
            case 7:
                if (((getPose() == 14 ? 1 : 0) & (this.screen.enemy.getState() != 5 ? 1 : 0)) != 0) {
                    this.screen.enemy.setState(5);
                    break;
                }
                break;
        }
        this.animPlayer.h();
    }

    public final void b() {
        switch (this.currentAction) {
            case 1:
                // The guard value is the player's attack plus the defense of the item in equipment
                // slot 1, or plus 0 when that slot is empty.
                int attack = this.screen.player.attack + (this.screen.findEquipmentBySlot((byte) 1) != null ? ((Item) this.screen.findEquipmentBySlot((byte) 1)).getDefense() : 0);
                // Damage is enemy attack minus the guard value, and guarding adds a third of that
                // value (at least 1). Example: attack 10 and item defense 5 give 15; guarding
                // makes it 20; enemy attack 30 then deals 10. applyDamage raises a negative result
                // to 0.
                applyDamage(1 * (this.screen.enemy.attack - (this.guarding ? (attack / 3 < 1 ? 1 : attack / 3) + attack : attack)));
                return;
            case 2:
                int attack2 = this.screen.player.attack + (this.screen.findEquipmentBySlot((byte) 1) != null ? ((Item) this.screen.findEquipmentBySlot((byte) 1)).getDefense() : 0);
                // Same formula doubled, so the example above deals 20.
                applyDamage(2 * (this.screen.enemy.attack - (this.guarding ? (attack2 / 3 < 1 ? 1 : attack2 / 3) + attack2 : attack2)));
                return;
            case 3:
            case 5:
            case 6:
            case 7:
                // After a skill animation, an active status wins in the order burn, freeze, charm;
                // otherwise the hero goes back to action 0.
                if (this.burning & (this.burnTurns > 0)) {
                    setAction(8);
                    return;
                } else if (this.frozen & (this.freezeTurns > 0)) {
                    setAction(10);
                    return;
                } else if (this.charmed & (this.charmTurns > 0)) {
                    setAction(9);
                    return;
                } else {
                    setAction(0);
                    return;
                }
            case 4:
                this.screen.onBattleLost();
                return;
            default:
                return;
        }
    }

    /**
     * Charges MP only for skills 5, 6 and 7 and floors the result at 0 instead of refusing the
     * skill: mp 30 with skill 6 gives -11, which is stored as 0. setAction calls this every time
     * one of these skills starts.
     */
    public final void applyCost(int skillId) {
        if (skillId == 5) {
            this.screen.player.mp -= 13;
        } else if (skillId == 6) {
            this.screen.player.mp -= 41;
        } else if (skillId == 7) {
            this.screen.player.mp -= 160;
        }
        if (this.screen.player.mp < 0) {
            this.screen.player.mp = 0;
        }
    }

    // Certain enemy types have a 30% chance to apply a three-turn status effect unless the matching equipment is worn.
    private void applyDamage(int amount) {
        if (amount < 0) {
            amount = 0;
        }
        this.screen.player.hp -= amount;
        if (this.screen.player.hp < 0) {
            this.screen.player.hp = 0;
        }
        // Guarding lasts for a single hit and is cleared even when no damage got through.
        if (this.guarding) {
            this.guarding = false;
        }
        if (this.screen.player.hp <= 0) {
            setAction(4);
        } else if (((this.screen.enemy.layer == 31 ? 1 : 0) | (this.screen.enemy.layer == 35 ? 1 : 0) | (this.screen.enemy.layer == 38 ? 1 : 0) | (this.screen.enemy.layer == 48 ? 1 : 0) | (this.screen.enemy.layer == 53 ? 1 : 0)) != 0) {
            if (((app.common.AppUtil.randomInt(0, 10) < 3 ? 1 : 0) & (!this.burning ? 1 : 0) & (!this.screen.hasEquip((byte) 16) ? 1 : 0)) != 0) {
                setAction(8);
                this.burning = true;
                this.burnTurns = 3;
            } else {
                // With no new burn, an existing one loses a turn on each hit from these enemies. A
                // fresh burn (3) shows action 8 on the next two hits (2, then 1) and is cleared on
                // the third, after which it can be rolled again.
                if (this.burning) {
                    this.burnTurns = (byte) (this.burnTurns - 1);
                    if (this.burnTurns == 0) {
                        this.burning = false;
                    }
                }
                if (this.burning & (this.burnTurns > 0)) {
                    setAction(8);
                } else {
                    setAction(0);
                }
            }
        } else if (((this.screen.enemy.layer == 42 ? 1 : 0) | (this.screen.enemy.layer == 46 ? 1 : 0) | (this.screen.enemy.layer == 51 ? 1 : 0) | (this.screen.enemy.layer == 47 ? 1 : 0) | (this.screen.enemy.layer == 52 ? 1 : 0)) != 0) {
            if (((app.common.AppUtil.randomInt(0, 10) < 3 ? 1 : 0) & (!this.frozen ? 1 : 0) & (!this.screen.hasEquip((byte) 17) ? 1 : 0)) != 0) {
                setAction(10);
                this.frozen = true;
                this.freezeTurns = 3;
            } else {
                if (this.frozen) {
                    this.freezeTurns = (byte) (this.freezeTurns - 1);
                    if (this.freezeTurns == 0) {
                        this.frozen = false;
                    }
                }
                if (this.frozen & (this.freezeTurns > 0)) {
                    setAction(10);
                } else {
                    setAction(0);
                }
            }
        } else if (((this.screen.enemy.layer == 30 ? 1 : 0) | (this.screen.enemy.layer == 36 ? 1 : 0) | (this.screen.enemy.layer == 44 ? 1 : 0) | (this.screen.enemy.layer == 50 ? 1 : 0) | (this.screen.enemy.layer == 54 ? 1 : 0)) != 0) {
            if (((app.common.AppUtil.randomInt(0, 10) < 3 ? 1 : 0) & (!this.charmed ? 1 : 0) & (!this.screen.hasEquip((byte) 18) ? 1 : 0)) != 0) {
                setAction(9);
                this.charmed = true;
                this.charmTurns = 3;
                return;
            }
            if (this.charmed) {
                this.charmTurns = (byte) (this.charmTurns - 1);
                if (this.charmTurns == 0) {
                    this.charmed = false;
                }
            }
            if (this.charmed & (this.charmTurns > 0)) {
                setAction(9);
            } else {
                setAction(0);
            }
        } else {
            // Other enemy layers apply no status, and no counter is lowered here.
            setAction(0);
        }
    }

    /**
     * While a burn is active, takes a fifth of max HP by integer division (maxHp 100 loses 20;
     * maxHp under 5 loses nothing) and leaves burnTurns unchanged. Returns true only when this
     * brings hp to 0, after starting action 4 and flooring hp at 0.
     */
    public final boolean tickBurn() {
        if (this.burning & (this.burnTurns > 0)) {
            this.screen.player.hp -= this.screen.player.maxHp / 5;
            if (this.screen.player.hp <= 0) {
                setAction(4);
                this.screen.player.hp = 0;
            }
            return this.screen.player.hp <= 0;
        }
        return false;
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, app.common.ScreenConfig.screenWidth, app.common.ScreenConfig.screenHeight);
        this.animPlayer.a(graphics);
    }

    public final int c() {
        return this.x;
    }

    public final int d() {
        return this.y;
    }

    public final byte e() {
        return this.state;
    }

    public final void a(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public final int getAction() {
        return this.animPlayer.e();
    }

    public final int getPose() {
        return this.animPlayer.g();
    }

    /**
     * Actions 0, 8, 9 and 10 pass 0 to c() and all others pass -1; skills 5 to 7 also charge MP
     * first. currentAction is written last.
     */
    public final void setAction(int action) {
        switch (action) {
            case 0:
            case 8:
            case 9:
            case 10:
                this.animPlayer.a(action);
                this.animPlayer.c(0);
                break;
            case 5:
            case 6:
            case 7:
                applyCost(action);
                this.animPlayer.a(action);
                this.animPlayer.c(-1);
                break;
            default:
                this.animPlayer.a(action);
                this.animPlayer.c(-1);
                break;
        }
        this.currentAction = action;
    }
}
