/*
 * Pairs a quest type with a key and fills in a fixed hint for eight known keys, telling where to
 * look for a token or which monsters to defeat and the reward.
 */
package garraDex;

public final class QuestInfo {
    public String type;
    public String key;
    public String hint;

    /**
     * Keys must match exactly; any other key leaves hint null, and a null key throws
     * NullPointerException at the first equals.
     */
    public QuestInfo(String type, String key) {
        this.type = type;
        this.key = key;
        if (this.key.equals("寻找信物1")) {
            this.hint = "从部落上面行走，在那可以找到信物";
        } else if (this.key.equals("寻找信物2")) {
            this.hint = "从部落左面行走，在那可以找到信物";
        } else if (this.key.equals("寻找信物3")) {
            this.hint = "从部落右面行走，在那可以找到信物";
        } else if (this.key.equals("寻找信物4")) {
            this.hint = "从部落下面行走，在那可以找到信物";
        } else if (this.key.equals("寻找蜜蜂")) {
            this.hint = "打败20只蜜蜂,任务奖励：获得200点经验";
        } else if (this.key.equals("毒蜘蛛")) {
            this.hint = "打败30只毒蜘蛛,任务奖励：获得800点经验，1粒珍珠";
        } else if (this.key.equals("食人花")) {
            this.hint = "打败30只食人花,任务奖励：获得3000金币";
        } else if (this.key.equals("猎人")) {
            this.hint = "打败霸王花、眼睛蛇王、穿山甲王、千年树妖、血狼各10只,任务奖励：获得10000经验、5000金币";
        }
    }
}
