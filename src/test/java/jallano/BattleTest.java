/*
 * Drives battles through Phone, where campaign loads a battle and press sends keys in order, then
 * checks BattleContext's fields and the runner's state. -6 and -5 confirm and -7 cancels, while
 * -1, -2, -3 and -4 move up, down, left and right.
 */
package jallano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The battle's jobs, key by key. Campaign 0: the hero (骑兵) at (1,4), a 步兵 at (1,5), and
 * two enemy 民兵 of 20 troops at (4,4) and (5,5).
 */
public class BattleTest {
    @Test
    public void cursorMovesAndViewFollows() throws Exception {
        BattleContext battle = Phone.campaign(1);
        // Twelve steps exceed the map, so the cursor stops at the edge and the view at width - 5.
        for (int i = 0; i < 12; i++) Phone.press(-4);
        assertEquals(battle.width, battle.cursorX);
        assertEquals(battle.width - 5, battle.viewX);
        for (int i = 0; i < 12; i++) Phone.press(-2);
        assertEquals(battle.height, battle.cursorY);
        assertEquals(battle.height - 5, battle.viewY);
        // Each pair of keys moves one step left and one step up.
        for (int i = 0; i < 12; i++) Phone.press(-3, -1);
        assertEquals(1, battle.viewX);
        assertEquals(1, battle.viewY);
    }

    @Test
    public void moveWithinThreeStepsOnly() throws Exception {
        BattleContext battle = Phone.campaign(0);
        Fighter hero = battle.units[1];
        // Selects the hero at (1,4), then moves the cursor to (5,4), four steps away, so confirm
        // is ignored and mode stays 1.
        Phone.press(-6, -4, -4, -4, -4, -6);
        assertEquals(1, battle.mode);
        assertEquals(1, hero.x);
        // Two steps back to (3,4), two steps from the hero, so it moves there and its menu opens.
        Phone.press(-3, -3, -6);
        assertEquals(2, battle.mode);
        assertEquals(3, hero.x);
        assertEquals(1, battle.unitIndex[3][4]);
        // Back out of the menu: the hero returns to where it stood.
        Phone.press(-7);
        assertEquals(1, hero.x);
        assertEquals(1, battle.unitIndex[1][4]);
    }

    @Test
    public void attackTakesComputedTroopsAndFallenLeave() throws Exception {
        BattleContext battle = Phone.campaign(0);
        Fighter hero = battle.units[1];
        Fighter enemy = battle.units[3];
        int experience = battle.engine.experience;
        // Hero to (3,4), menu row 0, then the cursor goes right onto the enemy at (4,4).
        Phone.press(-6, -4, -4, -6, -6, -4);
        // Computed before the strike, from the same state the strike will see.
        int damage = battle.engine.unitTypes[hero.type.id].computeDamage(hero, enemy, battle);
        Phone.press(-6);
        assertEquals(20, battle.game.state);
        // The message names the enemy routed, so the hero's damage reached its 20 troops.
        assertTrue(battle.message.startsWith("敌军民兵兵力-" + damage + "敌军民兵溃败"));
        assertEquals(0, enemy.troops);
        assertEquals(0, battle.unitIndex[4][4]);
        assertEquals(experience + damage, battle.engine.experience);
        Phone.press(-5);
        assertEquals(50, battle.game.state);
    }

    @Test
    public void skillCostsStrategyAndTooDearIsRefused() throws Exception {
        BattleContext battle = Phone.campaign(0);
        Fighter soldier = battle.units[2];
        Fighter enemy = battle.units[4];
        // The 步兵 moves next to the enemy at (5,5) and uses 扰乱 (skill 8, cost 6) on it.
        Phone.press(-2, -6, -4, -4, -4, -6, -2, -2, -2, -6, -4, -6);
        // Strategy was 20, less the cost of 6.
        assertEquals(14, soldier.strategy);
        // A status skill does no damage: troops stay at 20 and only status drops.
        assertTrue(enemy.status < 0);
        assertEquals(20, enemy.troops);
        Phone.press(-5);
        Fighter hero = battle.units[1];
        // One below the cost of 6.
        hero.strategy = 5;
        // 火计 costs 6: the hero's menu stays open.
        Phone.press(-1, -3, -3, -3, -3, -6, -6, -2, -6);
        assertEquals(2, battle.mode);
        assertEquals(5, hero.strategy);
    }

    @Test
    public void enemyTurnClosesInAttacksAndStartsNewTurn() throws Exception {
        BattleContext battle = Phone.campaign(0);
        // 待机 for both own fighters.
        Phone.press(-6, -6, -1, -6, -2, -6, -6, -1, -6);
        // The enemy from (4,4) stepped left twice toward the hero and stopped next to it, while
        // the other enemy came up beside the 步兵.
        assertEquals(2, battle.units[3].x);
        assertTrue(battle.units[1].troops < 100);
        assertTrue(battle.units[2].troops < 80);
        // acted is cleared once the enemies and allies have moved.
        assertFalse(battle.units[1].acted);
        assertEquals(50, battle.game.state);
    }

    @Test
    public void winningUnlocksAndLosingReturnsToList() throws Exception {
        BattleContext battle = Phone.campaign(0);
        // The hero routs the enemy at (4,4) as in the attack test, and the message is closed.
        Phone.press(-6, -4, -4, -6, -6, -4, -6, -5);
        // The 步兵 moves to (4,5) and attacks the last enemy at (5,5).
        Phone.press(-3, -3, -3, -2, -6, -4, -4, -4, -6, -6, -4, -6);
        assertEquals(1, battle.result);
        assertTrue(battle.message.endsWith("战役胜利"));
        assertTrue(battle.engine.unlocked[0]);
        assertTrue(battle.engine.unlocked[95]);
        // Two of the 21 counted flags are set: 200 / 21 = 9.
        assertEquals(9, battle.engine.getCompletion());
        Phone.press(-5);
        assertEquals(3, battle.game.state);

        battle = Phone.campaign(0);
        // With 1 troop the hero falls during the enemy turn.
        battle.units[1].troops = 1;
        Phone.press(-6, -6, -1, -6, -2, -6, -6, -1, -6);
        assertEquals(2, battle.result);
        assertEquals(20, battle.game.state);
        assertFalse(battle.engine.unlocked[0]);
        Phone.press(-5);
        assertEquals(3, battle.game.state);
    }

    @Test
    public void infoTabsAndQuit() throws Exception {
        BattleContext battle = Phone.campaign(0);
        GameRunner game = battle.game;
        // Cancel on the hero opens its stats; right goes to the skills tab, and left then cancel
        // return to the battle.
        Phone.press(-7);
        assertEquals(16, game.state);
        assertEquals(1, battle.selected);
        Phone.press(-4);
        assertEquals(18, game.state);
        Phone.press(-3, -7);
        assertEquals(50, game.state);
        // Up onto an empty cell, cancel opens the field menu, and row 0 leads to state 14.
        Phone.press(-1, -7, -6);
        assertEquals(14, game.state);
        Phone.press(-3);
        assertEquals(12, game.state);
        Phone.press(-4, -4, -2);
        assertEquals(15, game.state);
        Phone.press(-6, -7, -2, -6);
        assertEquals(3, game.state);
    }
}
