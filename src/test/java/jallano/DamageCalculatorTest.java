/*
 * Checks DamageCalculator.computeDamage directly, passing a null battle. fighter builds fighters
 * with all three stats equal, and entry builds entries whose stat serves both sides, with power
 * and scale 1. The expected numbers pin down the status skills 6 to 8, how skill 9 scales with
 * troops under flags[13], the statBonus, the floor of 1 and negated heals, and the damageTable
 * bonus that applies only up to terrain 20.
 */
package jallano;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** computeDamage's rules, on fighters and entries built here. */
public class DamageCalculatorTest {
    /**
     * Attack, command and intelligence share one value, and troops start at their maximum.
     */
    static Fighter fighter(int side, int id, int stat, int troops) {
        Fighter f = new Fighter();
        f.side = side;
        f.type.id = id;
        f.type.attack = f.type.command = f.type.intelligence = stat;
        f.troops = f.maxTroops = troops;
        return f;
    }

    /**
     * targetStat equals stat, so both sides are compared on the same stat.
     */
    static DamageCalculator entry(int skillType, int stat, int baseDamage, int terrain) {
        DamageCalculator calc = new DamageCalculator();
        calc.skillType = (byte)skillType;
        calc.stat = (byte)stat;
        calc.targetStat = (byte)stat;
        calc.baseDamage = (byte)baseDamage;
        calc.power = 1;
        calc.scale = 1;
        calc.terrain = (byte)terrain;
        return calc;
    }

    @Test
    public void statusSkills() {
        Fighter attacker = fighter(1, 1, 92, 100);
        Fighter defender = fighter(2, 1, 60, 100);
        defender.status = -2;
        // Skill 6 does no damage and brings the negative status back to 0.
        assertEquals(0, entry(6, 0, 0, 21).computeDamage(attacker, defender, null));
        assertEquals(0, defender.status);
        // Skill 7 adds (stat + baseDamage) / 23 to a status that is not negative.
        entry(7, 1, 0, 21).computeDamage(attacker, defender, null);
        // (92 + 0) / 23 = 4, starting from status 0.
        assertEquals(4, defender.status);
        // Skill 8: -(92/23 - 60/30) = -2; a stronger defender would reach 1, which becomes -1.
        entry(8, 1, 0, 21).computeDamage(attacker, defender, null);
        assertEquals(-2, defender.status);
        entry(7, 1, 0, 21).computeDamage(attacker, defender, null);
        assertEquals(-2, defender.status);
        defender.type.attack = 150;
        entry(8, 1, 0, 21).computeDamage(attacker, defender, null);
        assertEquals(-1, defender.status);
    }

    @Test
    public void skill9ScalesByTroopsUnlessOwnSideWithFlag13() {
        Fighter attacker = fighter(1, 1, 50, 100);
        attacker.troops = 50;
        Fighter defender = fighter(2, 1, 50, 100);
        // flags is static, so it is reset to keep other tests' values out.
        GameEngine.flags = new byte[20];
        // Half the troops give 10. With flags[13] set, an own-side attacker gets the full 20,
        // while an enemy attacker is still scaled.
        assertEquals(10, entry(9, 1, 0, 21).computeDamage(attacker, defender, null));
        GameEngine.flags[13] = 1;
        assertEquals(20, entry(9, 1, 0, 21).computeDamage(attacker, defender, null));
        attacker.side = 2;
        assertEquals(10, entry(9, 1, 0, 21).computeDamage(attacker, defender, null));
    }

    @Test
    public void zeroDifferenceKeepsStatBonus() {
        Fighter attacker = fighter(1, 1, 50, 100);
        attacker.statBonus = 30;
        Fighter even = fighter(2, 1, 50, 100);
        Fighter weaker = fighter(2, 1, 49, 100);
        // Both the even and the weaker defender give exactly the statBonus of 30.
        assertEquals(30, entry(0, 1, 0, 21).computeDamage(attacker, even, null));
        assertEquals(30, entry(0, 1, 0, 21).computeDamage(attacker, weaker, null));
    }

    @Test
    public void floorOfOneAndReverse() {
        Fighter attacker = fighter(1, 1, 50, 100);
        Fighter defender = fighter(2, 1, 50, 100);
        // Stat 0 with base 0 still yields the floor of 1.
        assertEquals(1, entry(0, 0, 0, 21).computeDamage(attacker, defender, null));
        DamageCalculator heal = entry(0, 0, 30, 21);
        heal.reverse = true;
        // reverse negates the result: base 30 heals 30, and base 0 gives -1, the floor negated.
        assertEquals(-30, heal.computeDamage(attacker, defender, null));
        heal.baseDamage = 0;
        assertEquals(-1, heal.computeDamage(attacker, defender, null));
    }

    @Test
    public void typeTableAppliesUpToTerrain20() {
        Fighter attacker = fighter(1, 2, 50, 100);
        Fighter defender = fighter(2, 3, 50, 100);
        // damageTable[2][3] is 5.
        assertEquals(25, entry(0, 1, 0, 20).computeDamage(attacker, defender, null));
        assertEquals(20, entry(0, 1, 0, 21).computeDamage(attacker, defender, null));
    }
}
