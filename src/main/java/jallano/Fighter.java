/*
 * Holds one fighter's battle state: cell, side, troop type and stats, troops and strategy with
 * their maximums, skills, status, and whether it has acted this turn. BattleContext reads and
 * writes these fields directly. getStat combines a base stat with status, and drawPortrait paints
 * the fighter through the engine reached from ScreenRenderer.game.
 */
package jallano;

import javax.microedition.lcdui.Graphics;

/**
 * One fighter of a battle, as its campaign file gives it. BattleContext.units[0] is the empty
 * fighter (side 0) that every cell without a fighter points at.
 */
public class Fighter {
    /** The troop type (the index into unitTypes and damageTable) and the fighter's own stats. */
    static class Type {
        /**
         * Selects both the portrait column and the unitTypes entry used as the plain attack.
         */
        int id;
        int attack;
        int command;
        int intelligence;
    }

    /** 1 own, 2 enemy, 3 ally. */
    int side = 0;
    /** 1: the hero. */
    int kind = 0;
    /** The fighter's column and row. */
    int x = 0;
    int y = 0;
    Type type = new Type();
    int troops = 0;
    int maxTroops = 0;
    int strategy = 0;
    int maxStrategy = 0;
    int level = 0;
    byte skillCount = 0;
    /** 1-based indexes into unitTypes. */
    int[] skills = new int[1];
    /**
     * Added to stats 1..3 by getStat.
     */
    byte status = 0;
    int statBonus = 0;
    /** Set once the fighter has acted this turn. */
    boolean acted = false;

    /** 1 武力, 2 统御, 3 智力, each with status added; 4, 5, 6 the same without status. */
    int getStat(int n, BattleContext battle) {
        // n % 3 picks the stat: 1 and 4 give attack, 2 and 5 command, 3 and 6 (remainder 0)
        // intelligence. The battle argument is not read.
        int stat = n % 3 == 1 ? type.attack : n % 3 == 2 ? type.command : type.intelligence;
        return n <= 3 ? stat + status : stat;
    }

    /**
     * Draws the 18x18 portrait of the troop type from the battle's image, framed in the side's
     * colour (the minimap's), or grey once the fighter has acted.
     */
    void drawPortrait(int px, int py, Graphics g, boolean done) {
        GameEngine engine = ScreenRenderer.game.engine;
        g.drawRegion(engine.cachedImage, type.id * 18, 18, 18, 18, 0, px, py, 20);
        if (done) g.setColor(128, 128, 128);
        else if (side == 1) g.setColor(255, 0, 0);
        else if (side == 2) g.setColor(0, 0, 255);
        else g.setColor(255, 128, 0);
        g.drawRect(px, py, 17, 17);
        g.drawRect(px + 1, py + 1, 15, 15);
        // Anchor 17 (HCENTER|TOP) centres the first character of the type's name at px + 9.
        g.drawString(engine.unitTypes[type.id].getText().substring(0, 1), px + 9, py + 2, 17);
    }
}
