/*
 * Runs one battle. load reads a campaign file into the 1-based grids and the units array.
 * keyPressed then drives the mode machine through confirm and cancel: move the cursor, pick an own
 * fighter, move it, choose an action, pick a target. strike resolves an action through its
 * DamageCalculator entry and over checks for a win or a loss. endTurnIfDone lets the enemies and
 * then the allies act through advance once every own fighter has acted. unitIndex and each
 * fighter's x and y must stay in step, which place keeps, and a 0 cell always leads to the empty
 * fighter units[0].
 */
package jallano;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One battle: the map, the fighters, the cursor and the 6x6-cell view, and the battle's keys.
 * Maps are 1-based, [1..width][1..height].
 */
public class BattleContext {
    GameEngine engine;
    GameRunner game;
    /**
     * Index 0 is the empty fighter and 1 the hero; fallen fighters keep their slot with troops 0,
     * and the loops skip them by that test.
     */
    Fighter[] units;
    /** The fighter that is acting, or the one the stats and skills tabs show. */
    int selected = 0;
    /**
     * Per cell, the units index of the fighter standing there; 0 leads to units[0], whose side 0
     * lets lookups skip empty cells without a null check.
     */
    byte[][] unitIndex;
    /**
     * Per-cell terrain code from the file's triples, 0 where none is given.
     */
    byte[][] terrain;
    /**
     * Per-cell tile number, one hex digit (0..15), selecting the 18 px column of cachedImage that
     * drawScreen draws.
     */
    byte[][] ground;
    int width = 0;
    int height = 0;
    /**
     * Top-left cell of the view; drawScreen reads up to viewX+5 and viewY+5, so a map needs at
     * least 6 columns and 6 rows.
     */
    int viewX = 1;
    int viewY = 1;
    /**
     * Kept within 1..width and 1..height by keyPressed.
     */
    int cursorX = 1;
    int cursorY = 1;
    /** 2 victory, 3 defeat, 4 story. */
    String[] texts = new String[5];
    /** The flags that winning sets in unlocked[]. */
    int[] wins;
    /** 0 the cursor, 1 a fighter selected, 2 its menu, 3 picking a target, 4 the field menu. */
    byte mode = 0;
    /**
     * The highlighted row in modes 2 and 4; in mode 3 it still tells confirm whether the plain
     * attack (0) or a skill was chosen.
     */
    int menuIndex = 0;
    /** Where the selected fighter stood before it moved. */
    int fromX = 0;
    int fromY = 0;
    /** The unitTypes entry of the chosen attack or skill. */
    DamageCalculator action;
    /** What state 20 shows. */
    String message = "";
    /** 1 won, 2 lost. */
    byte result = 0;

    /**
     * Only stores the links; the map and fighters exist once load has run.
     */
    public BattleContext(GameEngine engine, GameRunner game) {
        this.engine = engine;
        this.game = game;
    }

    /**
     * Slots 2..4 are filled by load; the other slots stay null.
     */
    String condition(int n) {
        return texts[n];
    }

    /**
     * Reads /data/c{campaign}.txt (100: the campaign the save names): the map size; a line of
     * ground digits (hex) a row; the terrain as "x y code" triples; the battle flags as "index
     * value" pairs; the flags that winning sets; the fighter count, then a line a fighter: x y
     * side kind typeId attack command intelligence troops strategy level statBonus skills...;
     * the victory, defeat and story texts. The hero is fighter 1.
     */
    void load(byte campaign) throws IOException {
        if (campaign == 100) campaign = engine.campaign;
        String[] lines = engine.readLines("/data/c" + campaign + ".txt");
        int[] v = GameEngine.numbers(lines[0]);
        width = v[0];
        height = v[1];
        // One larger than the map in each direction, so map coordinates index the arrays directly
        // and row and column 0 stay unused.
        unitIndex = new byte[width + 1][height + 1];
        terrain = new byte[width + 1][height + 1];
        ground = new byte[width + 1][height + 1];
        for (int y = 1; y <= height; y++) {
            for (int x = 1; x <= width; x++) {
                // Line y is map row y, and character x-1 is the hex digit for column x, so 'b'
                // gives tile 11.
                ground[x][y] = (byte)Character.digit(lines[y].charAt(x - 1), 16);
            }
        }
        // The sections after the map are read in a fixed order, each advancing the line counter.
        int line = height + 1;
        v = GameEngine.numbers(lines[line++]);
        // Only whole triples are applied; one or two trailing numbers are ignored.
        for (int i = 0; i + 2 < v.length; i += 3) {
            terrain[v[i]][v[i + 1]] = (byte)v[i + 2];
        }
        v = GameEngine.numbers(lines[line++]);
        // The flags are reset for each battle before the pairs are applied, so no value carries
        // over from an earlier campaign.
        GameEngine.flags = new byte[20];
        for (int i = 0; i + 1 < v.length; i += 2) {
            GameEngine.flags[v[i]] = (byte)v[i + 1];
        }
        // An empty line gives no wins, and over then unlocks nothing.
        wins = GameEngine.numbers(lines[line++]);
        // One slot more than the fighter count, so slot 0 can hold a fresh Fighter whose side
        // stays 0.
        units = new Fighter[GameEngine.numbers(lines[line++])[0] + 1];
        units[0] = new Fighter();
        for (int i = 1; i < units.length; i++) {
            v = GameEngine.numbers(lines[line++]);
            Fighter f = new Fighter();
            f.x = v[0];
            f.y = v[1];
            f.side = v[2];
            f.kind = v[3];
            f.type.id = v[4];
            f.type.attack = v[5];
            f.type.command = v[6];
            f.type.intelligence = v[7];
            f.troops = f.maxTroops = v[8];
            f.strategy = f.maxStrategy = v[9];
            f.level = v[10];
            f.statBonus = v[11];
            // Everything after the twelve fixed fields is a skill id, so a line of exactly 12
            // numbers gives skillCount 0.
            f.skillCount = (byte)(v.length - 12);
            // Slot 0 stays unused, so menu row k reads skills[k] directly.
            f.skills = new int[f.skillCount + 1];
            System.arraycopy(v, 12, f.skills, 1, f.skillCount);
            units[i] = f;
            // Stored as a byte, so at most 127 fighters can be addressed.
            unitIndex[f.x][f.y] = (byte)i;
        }
        for (int n = 2; n <= 4; n++) {
            texts[n] = lines[line++];
        }
        // A missing image throws from here, before state 50 is set.
        engine.cachedImage = Image.createImage("/image/battle.png");
        // The resolved number is stored, so a later save records the actual campaign and not 100.
        engine.campaign = campaign;
        cursorX = units[1].x;
        cursorY = units[1].y;
        follow();
        game.state = 50;
    }

    /** Keys of states 50 (the battle) and 20 (a message over it). */
    void keyPressed(int key) {
        // In state 20 a key only closes the message; no cursor or menu handling happens.
        if (game.state == 20) {
            // After a win or a loss any key goes to the campaign list.
            if (result != 0) {
                game.state = 3;
                return;
            }
            game.state = 50;
            // Closing the message can end the turn, because the strike that opened it has already
            // marked its fighter as acted.
            endTurnIfDone();
            return;
        }
        int dx = 0;
        int dy = 0;
        switch (key) {
            // Each direction has two codes; 50, 56, 52 and 54 are the characters '2', '8', '4' and
            // '6', and 53 ('5') confirms.
            case -1: case 50: dy = -1; break;
            case -2: case 56: dy = 1; break;
            case -3: case 52: dx = -1; break;
            case -4: case 54: dx = 1; break;
            case -6: case -5: case 53: confirm(); return;
            case -7: cancel(); return;
            default: return;
        }
        // In a menu only up and down matter, since left and right leave dy 0. Adding size before %
        // keeps the index non-negative: with 3 rows, up from row 0 gives (0 - 1 + 3) % 3 = 2, the
        // last row.
        if (mode == 2 || mode == 4) {
            int size = menuItems().length;
            menuIndex = (menuIndex + dy + size) % size;
            return;
        }
        // Clamping keeps the cursor on the map; right at x = width leaves it there.
        cursorX = Math.max(1, Math.min(width, cursorX + dx));
        cursorY = Math.max(1, Math.min(height, cursorY + dy));
        follow();
    }

    /** Keeps the cursor inside the view. */
    void follow() {
        // Scrolls by the least amount: with viewX 2 (columns 2..7), moving the cursor to column 8
        // sets viewX to 3.
        if (cursorX < viewX) viewX = cursorX;
        if (cursorX > viewX + 5) viewX = cursorX - 5;
        if (cursorY < viewY) viewY = cursorY;
        if (cursorY > viewY + 5) viewY = cursorY - 5;
    }

    /** The left soft key. */
    void confirm() {
        // On an empty cell here is 0, and units[0] has side 0, so mode 0 ignores empty cells and
        // other sides alike.
        int here = unitIndex[cursorX][cursorY];
        Fighter f = units[selected];
        switch (mode) {
            case 0:
                if (units[here].side == 1 && !units[here].acted) {
                    selected = here;
                    // The starting cell is kept so that cancel in mode 2 can undo the move.
                    fromX = cursorX;
                    fromY = cursorY;
                    mode = 1;
                }
                return;
            case 1:
                // Its own cell, or an empty cell within 3 steps.
                if (here == selected || here == 0 && distance(f, cursorX, cursorY) <= 3) {
                    // Staying put calls place with the same cell, which clears it and writes it
                    // again, leaving it as it was.
                    place(selected, cursorX, cursorY);
                    menuIndex = 0;
                    mode = 2;
                }
                return;
            case 2:
                // The menu has skillCount + 2 rows, so any row past the last skill is the final
                // one.
                if (menuIndex > f.skillCount) {
                    // 待机
                    f.acted = true;
                    mode = 0;
                    endTurnIfDone();
                    return;
                }
                // Row 0 uses the troop type's own entry as the plain attack; rows 1..skillCount
                // use skills[menuIndex].
                action = engine.unitTypes[menuIndex == 0 ? f.type.id : f.skills[menuIndex]];
                // A skill dearer than the fighter's strategy is refused silently and the menu
                // stays open; the plain attack is never checked against cost.
                if (menuIndex > 0 && action.cost > f.strategy) return;
                mode = 3;
                return;
            case 3:
                // Skills 6 and 7 and the reverse ones take a fighter of its own side or an ally.
                boolean friendly = action.skillType == 6 || action.skillType == 7 || action.reverse;
                // The target must be an adjacent fighter. A friendly action needs side 1 or 3 and
                // a hostile one side 2; any other cell leaves mode 3 open.
                if (here == 0 || distance(f, cursorX, cursorY) != 1 || friendly == (units[here].side == 2)) return;
                // Strategy is paid only once a target is accepted, and only for skills.
                if (menuIndex > 0) f.strategy -= action.cost;
                message = strike(f, units[here], action);
                f.acted = true;
                mode = 0;
                // over appends any win or loss text to the message and sets result, which
                // keyPressed uses to decide where closing the message leads.
                over();
                game.state = 20;
                return;
            case 4:
                // Row 0 opens state 14 at subState 0; row 1 returns to the campaign list without
                // saving.
                if (menuIndex == 0) {
                    game.subState = 0;
                    game.state = 14;
                } else {
                    game.state = 3;
                }
                mode = 0;
                return;
        }
    }

    /** The right soft key: one step back, else the fighter's stats or the field menu. */
    void cancel() {
        Fighter f = units[selected];
        switch (mode) {
            case 0:
                // Any fighter, of any side, becomes selected for the stats screen; an empty cell
                // opens the field menu at row 0.
                if (unitIndex[cursorX][cursorY] != 0) {
                    selected = unitIndex[cursorX][cursorY];
                    game.subState = 0;
                    game.state = 16;
                } else {
                    menuIndex = 0;
                    mode = 4;
                }
                return;
            case 2:
                // Undoes the move: the fighter returns to fromX,fromY and mode 1 lets another cell
                // be chosen.
                place(selected, fromX, fromY);
                cursorX = fromX;
                cursorY = fromY;
                follow();
                mode = 1;
                return;
            case 3:
                // The fighter may have moved, so the cursor goes back to its present cell.
                cursorX = f.x;
                cursorY = f.y;
                follow();
                mode = 2;
                return;
            default:
                // Modes 1 and 4 drop back to the free cursor; in mode 1 the fighter has not moved
                // yet, so there is nothing to undo.
                mode = 0;
        }
    }

    /** 攻击, the skills by name, 待机; or the field menu. */
    String[] menuItems() {
        // Any mode other than 4 builds the fighter's menu, whose length of skillCount + 2 confirm
        // relies on.
        if (mode == 4) return new String[] {"战场信息", "退出战役"};
        Fighter f = units[selected];
        String[] items = new String[f.skillCount + 2];
        items[0] = "攻击";
        for (int k = 1; k <= f.skillCount; k++) {
            items[k] = engine.unitTypes[f.skills[k]].getText();
        }
        items[f.skillCount + 1] = "待机";
        return items;
    }

    /**
     * Manhattan distance: from (1,4) to (3,5) is 2 + 1 = 3.
     */
    static int distance(Fighter f, int x, int y) {
        return Math.abs(f.x - x) + Math.abs(f.y - y);
    }

    /**
     * Clears the old cell before writing the new one, so placing a fighter on its own cell keeps
     * it there; whether the new cell is empty is not checked.
     */
    void place(int i, int x, int y) {
        unitIndex[units[i].x][units[i].y] = 0;
        units[i].x = x;
        units[i].y = y;
        unitIndex[x][y] = (byte)i;
    }

    /** Applies one attack or skill and tells what happened; a fighter with no troops leaves. */
    String strike(Fighter attacker, Fighter target, DamageCalculator calc) {
        // Negative damage heals, and the cap below keeps a heal from passing maxTroops.
        int damage = calc.computeDamage(attacker, target, this);
        target.troops -= damage;
        if (target.troops > target.maxTroops) target.troops = target.maxTroops;
        // Only the hero's positive damage adds experience; heals and status changes never subtract
        // it.
        if (attacker.kind == 1 && damage > 0) engine.experience += damage;
        String name = label(target);
        // Zero damage is reported as a status change showing the new status; damage 12 reads 兵力-12
        // and damage -30 reads 兵力+30.
        String text = name + (damage == 0 ? "状态" + target.status
            : damage > 0 ? "兵力-" + damage : "兵力+" + -damage);
        // A fallen fighter keeps its slot and coordinates, but its cell is cleared, so it is no
        // longer drawn, blocks nothing and cannot be targeted.
        if (target.troops <= 0) {
            target.troops = 0;
            unitIndex[target.x][target.y] = 0;
            text += name + "溃败";
        }
        return text;
    }

    String label(Fighter f) {
        // Sides 1 and 2 get their prefixes, any other side the ally one, followed by the troop
        // type's name.
        return (f.side == 1 ? "己军" : f.side == 2 ? "敌军" : "友军") + engine.unitTypes[f.type.id].getText();
    }

    /** Won when no enemy is left (its flags are set and saved), lost when the hero falls. */
    boolean over() {
        // Only living enemies count; allies never have to fall.
        boolean enemyLeft = false;
        for (int i = 1; i < units.length; i++) {
            if (units[i].side == 2 && units[i].troops > 0) enemyLeft = true;
        }
        // The hero's fall is tested first, so a strike that ends both sides counts as a defeat.
        if (units[1].troops <= 0) {
            result = 2;
            message += "战役失败";
        } else if (!enemyLeft) {
            result = 1;
            message += "战役胜利";
            // Each number in wins is an index into unlocked.
            for (int i = 0; i < wins.length; i++) {
                engine.unlocked[wins[i]] = true;
            }
            // A failed save is ignored, and the flags stay set in memory.
            try {
                engine.saveProgress();
            } catch (IOException e) {}
        }
        // This method never clears result, so once set it stays set.
        return result != 0;
    }

    /** When every own fighter has acted, the enemies and then the allies move, and a new turn begins. */
    void endTurnIfDone() {
        // Returns while any living own fighter has not acted.
        for (int i = 1; i < units.length; i++) {
            if (units[i].side == 1 && units[i].troops > 0 && !units[i].acted) return;
        }
        // Side 2 moves before side 3, each in units order, and message is cleared for each fighter
        // so it holds only the latest action.
        for (int side = 2; side <= 3; side++) {
            for (int i = 1; i < units.length; i++) {
                if (units[i].side != side || units[i].troops <= 0) continue;
                message = "";
                advance(i);
                game.refresh(GameRunner.frameDelay);
                // A win or a loss stops the turn at once, leaving the acted flags as they are.
                if (over()) {
                    game.state = 20;
                    return;
                }
            }
        }
        // Clears every acted flag, fallen fighters included, which starts the next turn.
        for (int i = 1; i < units.length; i++) {
            units[i].acted = false;
        }
    }

    /** Moves up to 3 steps toward the nearest foe, then attacks a foe next to it. */
    void advance(int i) {
        Fighter f = units[i];
        Fighter foe = null;
        int best = 999;
        for (int j = 1; j < units.length; j++) {
            Fighter other = units[j];
            // A foe is a living fighter on the other side of the enemy line, so both own and ally
            // fighters oppose side 2; on a tie the lower index is kept.
            if (other.troops > 0 && (other.side == 2) != (f.side == 2) && distance(other, f.x, f.y) < best) {
                foe = other;
                best = distance(other, f.x, f.y);
            }
        }
        if (foe == null) return;
        // Directions dir 0..3 are (-1,0), (0,-1), (1,0), (0,1).
        for (int step = 0; step < 3 && best > 1; step++) {
            for (int dir = 0; dir < 4; dir++) {
                // Java's % keeps the sign: dir 0 gives (-1, 0), dir 1 gives (0, -1), dir 2 gives
                // (1, 0) and dir 3 gives (2 % 2, 1) = (0, 1).
                int x = f.x + (dir - 1) % 2;
                int y = f.y + (dir - 2) % 2;
                if (x >= 1 && x <= width && y >= 1 && y <= height && unitIndex[x][y] == 0 && distance(foe, x, y) < best) {
                    place(i, x, y);
                    best--;
                    break;
                }
            }
        }
        // Attacks the first adjacent opponent in direction order, which need not be the foe it
        // walked toward.
        for (int dir = 0; dir < 4; dir++) {
            int x = f.x + (dir - 1) % 2;
            int y = f.y + (dir - 2) % 2;
            if (x < 1 || x > width || y < 1 || y > height) continue;
            // An empty cell gives units[0], and side 0 fails the test below.
            Fighter target = units[unitIndex[x][y]];
            if (target.side != 0 && (target.side == 2) != (f.side == 2)) {
                // advance uses only the plain attack of the fighter's troop type.
                message = strike(f, target, engine.unitTypes[f.type.id]);
                return;
            }
        }
    }

    /** The 6x6-cell view of 18 px cells, the fighters, the cursor, the open menu, and a line for the fighter under the cursor. */
    void drawScreen(Graphics g) {
        g.setColor(0, 0, 0);
        // The screen is painted as 128x128, with the grid 10 px from the left edge.
        g.fillRect(0, 0, 128, 128);
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 6; row++) {
                int x = viewX + col;
                int y = viewY + row;
                // The tile comes from row 0 of cachedImage, with anchor 20 being TOP|LEFT.
                g.drawRegion(engine.cachedImage, ground[x][y] * 18, 0, 18, 18, 0, 10 + col * 18, row * 18, 20);
                Fighter f = units[unitIndex[x][y]];
                if (f.side != 0) f.drawPortrait(10 + col * 18, row * 18, g, f.acted);
                else if (mode == 1 && distance(units[selected], x, y) <= 3) {
                    g.setColor(255, 255, 255);
                    g.drawRect(10 + col * 18 + 6, row * 18 + 6, 5, 5);
                }
            }
        }
        // The cursor is red while a target is picked and yellow otherwise; two nested rectangles
        // make it 2 px thick.
        if (mode == 3) g.setColor(255, 0, 0);
        else g.setColor(255, 255, 0);
        g.drawRect(10 + (cursorX - viewX) * 18, (cursorY - viewY) * 18, 17, 17);
        g.drawRect(11 + (cursorX - viewX) * 18, (cursorY - viewY) * 18 + 1, 15, 15);
        g.setFont(GameScreen.font);
        // units[0] has side 0, so an empty cell shows no troop line.
        Fighter here = units[unitIndex[cursorX][cursorY]];
        if (here.side != 0) {
            g.setColor(255, 255, 255);
            g.drawString("兵力" + here.troops + "/" + here.maxTroops, 10, 110, 20);
        }
        if (mode == 2 || mode == 4) {
            String[] items = menuItems();
            // The menu opens on the side away from the cursor.
            int left = cursorX - viewX < 3 ? 60 : 4;
            g.setColor(0, 0, 128);
            // The box grows by 16 px a row, plus 4.
            g.fillRect(left, 4, 64, items.length * 16 + 4);
            g.setColor(0, 0, 255);
            g.drawRect(left, 4, 64, items.length * 16 + 4);
            for (int i = 0; i < items.length; i++) {
                if (i == menuIndex) g.setColor(255, 255, 0);
                else g.setColor(255, 255, 255);
                g.drawString(items[i], left + 4, 6 + i * 16, 20);
            }
        }
    }

    /** The battle with a message over it, in lines of eight characters, at most lines of them. */
    void draw(Graphics g, int lines) {
        drawScreen(g);
        // The line count rounds up: a 19-character message needs (19 + 7) / 8 = 3 lines, capped by
        // lines.
        int count = Math.min(lines, (message.length() + 7) / 8);
        g.setColor(255, 255, 255);
        g.fillRect(14, 20, 100, count * 17 + 8);
        g.setColor(0, 0, 255);
        g.drawRect(14, 20, 100, count * 17 + 8);
        g.setColor(0, 0, 0);
        for (int i = 0; i < count; i++) {
            // Line i shows characters i*8 to i*8+7, with the last line shorter.
            g.drawString(message.substring(i * 8, Math.min(message.length(), i * 8 + 8)), 18, 24 + 17 * i, 20);
        }
    }
}
