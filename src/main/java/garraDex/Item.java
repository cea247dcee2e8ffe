/*
 * Item turns a byte type code into a fixed item record. The constructor's switch fills in the
 * name, description, value and category, plus either attack or defense. The getters then expose
 * these fields read-only, and no setter exists, so an item never changes after construction. Codes
 * 0 to 3 give armor, 4 to 15 give weapons and 16 to 18 give special items.
 */
package garraDex;

public final class Item {

    // The type of this item
    private byte type;
    // The category of the item
    // 1 - armor
    // 2 - special effect
    // 3 - weapon
    private byte category;
    // The name of this item
    private String name;
    // The power of the attack
    private int attack;
    // The strength of the defense
    private int defense;
    // The value of this item
    private int value;

    // The description of this item
    private String description;

    /**
     * The code is stored before the switch reads it. The switch has no default, so a code outside
     * 0 to 18, including a negative byte, matches no case: name and description stay null, and
     * value, attack, defense and category all stay 0.
     */
    public Item(byte type) {
        this.type = type;
        switch (this.type) {
        // 0-3 armor 4-15 weapon
        case 0:
            name = "兽衣";
            // Armor cases set only defense, so attack keeps its default of 0. Value climbs faster
            // than defense, e.g. type 0 gives defense 1 for 30, while type 3 gives defense 62 for
            // 2182.
            defense = 1;
            description = "用小型野兽的皮毛制成的衣服。防御+1";
            value = 30;
            category = 1;
            break;

        case 1:
            name = "厚兽衣";
            defense = 11;
            description = "用中型野兽皮毛做成的衣服。防御+11";
            value = 263;
            category = 1;
            break;

        case 2:
            name = "皮衣";
            defense = 30;
            description = "用大型野兽的皮毛做成的衣服。防御+30";
            value = 982;
            category = 1;
            break;

        case 3:
            name = "厚重皮衣";
            defense = 62;
            description = "用晒干后野兽脂肪特制的衣服。防御+62";
            value = 2182;
            category = 1;
            break;

        case 4:
            name = "石斧";
            // Weapon cases set only attack, leaving defense at 0. Attack and value rise together
            // across types 4 to 15, from attack 3 worth 50 up to attack 53 worth 6377.
            attack = 3;
            description = "普通的武器，也会用来砍柴。攻击+3";
            value = 50;
            category = 3;
            break;

        case 5:
            name = "狼牙棒";
            attack = 5;
            description = "用狼的牙齿装在上面的棒子。攻击+5";
            value = 127;
            category = 3;
            break;

        case 6:
            name = "长矛";
            attack = 8;
            description = "硬石矛头，长距离攻击的利器。攻击+8";
            value = 302;
            category = 3;
            break;

        case 7:
            name = "力量之矛";
            attack = 12;
            description = "硬木制矛身，让人有沉重感。攻击+12";
            value = 577;
            category = 3;
            break;

        case 8:
            name = "沉重斧头";
            attack = 16;
            description = "打大型猎物的帮手。攻击+16";
            value = 750;
            category = 3;
            break;

        case 9:
            name = "鹰爪";
            attack = 21;
            description = "用锋利的鹰爪制成的。攻击+21";
            value = 1427;
            category = 3;
            break;

        case 10:
            name = "重锤";
            attack = 26;
            description = "集狼牙棒与矛的优点于一体。攻击+26";
            value = 2002;
            category = 3;
            break;

        case 11:
            name = "战斧";
            attack = 32;
            description = "格斗用斧，只有战士才能使用。攻击+32";
            value = 2677;
            category = 3;
            break;

        case 12:
            name = "雕之利爪";
            attack = 37;
            description = "比鹰还锋利的雕爪，非常难得。攻击+37";
            value = 3452;
            category = 3;
            break;

        case 13:
            name = "蛮力锤";
            attack = 42;
            description = "需要用蛮力才能挥动的大锤。攻击+42";
            value = 4327;
            category = 3;
            break;

        case 14:
            name = "开山斧";
            attack = 47;
            description = "威力强大，能震动大地。攻击+47";
            value = 5302;
            category = 3;
            break;

        case 15:
            name = "鱼骨矛";
            attack = 53;
            description = "坚硬无比的食人鱼骨头制成。攻击+53";
            value = 6377;
            category = 3;
            break;

        // 特殊身上带着了能防止状态的道具16-18
        case 16:
            // Special items set neither attack nor defense, so both read as 0, and all three share
            // the value 2000.
            name = "珍珠";
            description = "含在嘴里可防止中毒状态";
            value = 2000;
            category = 2;
            break;

        case 17:
            name = "尖刺带";
            description = "绑在腿上，防止混沌状态";
            value = 2000;
            category = 2;
            break;

        case 18:
            name = "珍果";
            description = "防止麻痹状态";
            value = 2000;
            category = 2;
            break;

        }
    }

    /**
     * Returns the code exactly as given to the constructor, even one that matched no case.
     */
    public final byte getType() {
        return type;
    }

    /**
     * Returns 0 when the type code matched no case, a value outside the documented categories.
     */
    public final byte getCategory() {
        return category;
    }

    public final String getName() {
        return name;
    }

    public final int getValue() {
        return value;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * Returns 0 for every armor and special item, since only weapon cases assign attack.
     */
    public final int getAttack() {
        return attack;
    }

    /**
     * Returns 0 for every weapon and special item, since only armor cases assign defense.
     */
    public final int getDefense() {
        return defense;
    }

}
