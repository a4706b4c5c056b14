/*
 * Works out what one skill does to a defender. Skill types 6, 7 and 8 only change the defender's
 * status and return 0. Other types turn the attacker/defender stat gap into a factor, then scale
 * it by the attacker's maximum troops, power and scale. A type-versus-type table adjustment is
 * added, the result is floored at 1 and negated when reverse is set. getText joins the skill's
 * char array into a string.
 */
package jallano;

public class DamageCalculator {
    byte baseDamage;
    byte stat;
    byte power;
    /**
     * Read as damageTable[attacker type id][defender type id], so each type id must be a row index
     * from 1 to 11; row 0 is empty.
     */
    static byte[][] damageTable = {
        {},
        {0,0,0,0,0,0,0,0,0,0,0},
        {0,0,0,5,0,0,0,5,0,0,-5},
        {0,5,0,0,0,0,0,5,0,0,-5},
        {0,0,5,0,5,0,0,5,0,0,-5},
        {0,5,0,0,0,0,0,5,0,0,-5},
        {0,0,0,0,0,0,0,5,0,0,-5},
        {0,-3,3,0,0,0,0,5,0,0,-5},
        {0,0,0,0,0,0,0,0,0,0,0},
        {0,-3,-3,-3,-3,-3,0,0,-3,-3,-3},
        {0,0,0,0,0,0,0,5,0,0,-5},
        {0,0,0,0,0,0,0,5,0,0,0}
    };
    byte skillType;
    byte speed;
    byte level;
    byte targetStat;
    byte scale;
    byte terrain;
    boolean flagged;
    byte data[];
    byte extra;
    boolean reverse;
    char[] text;
    /** The strategy a skill costs (耗谋略). */
    int cost;

    int computeDamage(Fighter attacker, Fighter defender, BattleContext ctx) {
        if (skillType == 6) {
            // Type 6 only lifts a negative status back to 0 and leaves a non-negative one as it
            // is.
            if (defender.status < 0) defender.status = 0;
            return 0;
        }
        if (skillType == 7) {
            if (defender.status >= 0) {
                // Uses the stat at index stat + 3, and adds to the status only while it is not
                // negative.
                defender.status = (byte)(defender.status + (attacker.getStat(stat + 3, ctx) + baseDamage) / 23);
            }
            return 0;
        }
        if (skillType == 8) {
            defender.status = (byte)-((attacker.getStat(stat + 3, ctx) + baseDamage) / 23 -
                (defender.getStat(targetStat + 3, ctx) + level) / 30);
            // Any computed value of 0 or more is forced to -1, so type 8 always leaves a negative
            // status.
            if (defender.status >= 0) defender.status = -1;
            return 0;
        }
        int result;
        if (stat == 0) {
            result = baseDamage;
        } else {
            int diff = attacker.getStat(stat, ctx) + baseDamage
                       - defender.getStat(targetStat, ctx) - level;
            int factor;
            // The zero case is split out because the other branch divides by Math.abs(diff). The
            // curve is integer-truncated before the sign is restored: diff 60 gives 60*60*20/3600
            // = 20, so +20; diff -30 gives 18000/3600 = 5, so -5.
            if (diff == 0) {
                factor = 20 + attacker.statBonus / 3;
            } else {
                factor = 20 + attacker.statBonus / 3
                              + diff * diff * 20 / 3600 * diff / Math.abs(diff);
            }
            // Worked example: factor 40, maxTroops 1000, power 10 and scale 20 give 400000 / 20 /
            // 100 = 200.
            result = (factor * attacker.maxTroops * power / scale) / 100;
            // Type 9 is scaled by the attacker's current share of troops, unless the attacker is
            // on side 1 and GameEngine.flags[13] is positive.
            if (skillType == 9 && (attacker.side != 1 || GameEngine.flags[13] <= 0)) {
                result = result * attacker.troops / attacker.maxTroops;
            }
        }
        if (terrain <= 20) {
            result = result + damageTable[attacker.type.id][defender.type.id];
        }
        // The floor is applied before negation, so a reversed result is at most -1.
        if (result < 1) result = 1;
        if (reverse) return -result;
        return result;
    }

    String getText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.text.length; i++) {
            sb.append(this.text[i]);
        }
        return sb.toString();
    }
}
