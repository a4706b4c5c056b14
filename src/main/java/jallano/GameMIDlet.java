/*
 * Starts the game only once. startApp builds a full-screen GameScreen, makes it current, and runs
 * a new GameRunner on its own thread; pausing and destroying do nothing.
 */
package jallano;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game's screen full screen and runs the GameRunner on a thread of its own.
 */
public class GameMIDlet extends MIDlet {
    boolean started = false;

    protected void startApp() {
        // startApp runs again after a pause; the game is started only once.
        if (started) return;
        started = true;
        GameScreen screen = new GameScreen();
        screen.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(screen);
        new Thread(new GameRunner(this, screen)).start();
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional) {}
}
