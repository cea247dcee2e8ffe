package garraDex;

/**
 * A stack of one consumable in the bag or a shop list: the id fixes every property, the count is
 * the only thing that changes.
 */
public final class BagItem {

    // The id of this consumable
    private byte id;
    // How many are in this stack
    private int count;
    // The name of this consumable
    private String name;
    // The description of this consumable
    private String description;
    // 0 - usable from the menu and in battle
    // 2 - battle cure
    private int type;
    // The price of one piece
    private int price;
    // HP restored, 0 for none
    private int hpAmount;
    // MP restored, 0 for none
    private int mpAmount;

    /**
     * Ids 0-5 restore HP or MP, 6-9 cure a battle status, -1 is the paid revive entry of the
     * battle item menu, which has only a name.
     */
    public BagItem(byte id, int count) {
        this.id = id;
        this.count = count;
        // An id outside -1 to 9 matches no case, so name and description stay null and price, type
        // and both amounts stay 0.
        switch (this.id) {
        case -1:
            // Because only the name is set, this entry's price is 0 and restoresHp and restoresMp
            // are both false.
            name = "回复卜啪";
            break;

        case 0:
            name = "小红果";
            hpAmount = 50;
            description = "恢复50点生命";
            price = 20;
            break;

        case 1:
            name = "红果";
            hpAmount = 200;
            description = "恢复200点生命";
            price = 80;
            break;

        case 2:
            name = "大红果";
            hpAmount = 600;
            description = "恢复600点生命";
            price = 240;
            break;

        case 3:
            name = "小蓝果";
            mpAmount = 30;
            description = "恢复30点精力";
            price = 30;
            break;

        case 4:
            name = "蓝果";
            mpAmount = 120;
            description = "恢复120点精力";
            price = 120;
            break;

        case 5:
            name = "大蓝果";
            mpAmount = 400;
            description = "恢复400点精力";
            price = 400;
            break;

        case 6:
            name = "解毒草";
            description = "战斗中解除中毒状态";
            price = 50;
            // Cures set type 2 and no restore amount, so restoresHp and restoresMp stay false for
            // ids 6 to 9.
            type = 2;
            break;

        case 7:
            name = "醒神草";
            description = "战斗中解除麻痹状态";
            price = 50;
            type = 2;
            break;

        case 8:
            name = "清心草";
            description = "战斗中解除混沌状态";
            price = 50;
            type = 2;
            break;

        case 9:
            name = "万灵草";
            description = "战斗中解除一种异常状态";
            price = 150;
            type = 2;
            break;

        }
    }

    public final byte getId() {
        return id;
    }

    public final int getCount() {
        return count;
    }

    /**
     * The value is stored as given; zero and negative counts are not refused here.
     */
    public final void setCount(int count) {
        this.count = count;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public final int getType() {
        return type;
    }

    public final int getPrice() {
        return price;
    }

    public final boolean restoresHp() {
        // This is true only for ids 0 to 2, the only cases that set hpAmount.
        return hpAmount > 0;
    }

    public final int getHpAmount() {
        return hpAmount;
    }

    public final boolean restoresMp() {
        // This is true only for ids 3 to 5, the only cases that set mpAmount.
        return mpAmount > 0;
    }

    public final int getMpAmount() {
        return mpAmount;
    }
}
