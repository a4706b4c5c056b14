/*
 * Starts the game once per JVM in a headless MicroEmulator and hands tests the running GameRunner.
 * fresh, press and campaign build on that cached instance, so start must run before any key is
 * pressed.
 */
package jallano;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/** Starts the game once in MicroEmulator without a window, then presses keys as a player would. */
class Phone {
    static GameRunner game;
    static Image frame;

    static GameRunner start() throws Exception {
        if (game == null) {
            Headless.main(new String[] {"--appclassloader", "system", "jallano.GameMIDlet"});
            // Polls for at most 200 × 50 ms, ten seconds, until the renderer's game exists and
            // reaches state 2.
            for (int i = 0; i < 200 && (ScreenRenderer.game == null || ScreenRenderer.game.state != 2); i++) {
                Thread.sleep(50);
            }
            game = ScreenRenderer.game;
            // Every paint from the tests goes to this 128 × 128 off-screen image instead of the
            // emulator display.
            frame = Image.createImage(128, 128);
        }
        return game;
    }

    /** Back to the main menu with no save and nothing unlocked. */
    static GameRunner fresh() throws Exception {
        start();
        if (game.hasRecordStore("JallaNoSave")) RecordStore.deleteRecordStore("JallaNoSave");
        // All 100 flags start false, so no campaign is unlocked.
        game.engine.unlocked = new boolean[100];
        game.state = 2;
        game.subState = 0;
        return game;
    }

    /** Each key goes to the screen, and the frame is drawn after it as the Canvas would. */
    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            game.screen.keyPressed(keys[i]);
            game.paint(frame.getGraphics());
        }
    }

    /** From the main menu into campaign n of the list (entry n, no save). */
    static BattleContext campaign(int n) throws Exception {
        fresh();
        press(-5);
        // Starting at entry 0, n presses of -2 land on entry n.
        for (int i = 0; i < n; i++) press(-2);
        press(-6);
        // This can be an older or null battle when the campaign fails to load.
        return game.battle;
    }
}
