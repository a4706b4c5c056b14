/*
 * Drives the game screen through a numeric state. run() registers this runner with ScreenRenderer
 * and creates the engine. It then shows state 1 for ten 200 ms frames and moves to the main menu,
 * state 2. paint() maps each state to a ScreenRenderer method or a battle draw call. refresh()
 * forces a synchronous repaint and then sleeps. readAll() and hasRecordStore() are stream and
 * RecordStore helpers.
 */
package jallano;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameRunner implements Runnable, CommandListener {
    /**
     * Selects what paint() draws; any state with no case draws nothing.
     */
    byte state = 0;
    byte subState = 0;
    byte campaignEntry = 0;
    public static int frameDelay = 70;
    GameScreen screen;
    BattleContext battle;
    MIDlet midlet;
    GameEngine engine;
    public static int timeout = 2500;
    public static int sleepMs = 1;

    public GameRunner(MIDlet midlet, GameScreen screen) {
        this.midlet = midlet;
        this.screen = screen;
    }

    /**
     * listRecordStores returns null when the MIDlet has no stores, so that case is reported as
     * absent.
     */
    boolean hasRecordStore(String name) {
        String[] stores = RecordStore.listRecordStores();
        if (stores != null) {
            for (byte i = 0; i < stores.length; i++) {
                if (stores[i].equals(name)) return true;
            }
            return false;
        }
        return false;
    }

    public void refresh(int ms) {
        // serviceRepaints blocks until the pending paint has run, so the frame is on screen before
        // the sleep starts. An interrupt just ends the sleep early.
        this.screen.repaint();
        this.screen.serviceRepaints();
        try { Thread.sleep(ms); } catch (InterruptedException e) {}
    }

    public void commandAction(Command command, Displayable displayable) {}

    public void paint(Graphics g) {
        // Any exception while drawing is swallowed, so a failed frame is left partly drawn instead
        // of stopping the caller.
        try {
            switch (this.state) {
                case 1: ScreenRenderer.drawSplash(g, this.battle); return;
                case 2: ScreenRenderer.drawMainMenu(g, this.battle); return;
                case 3: ScreenRenderer.drawLoadMenu(g, this.battle); return;
                case 12: case 14: case 15: ScreenRenderer.drawMapScreen(g, this.battle, this.state); return;
                case 16: case 18: ScreenRenderer.drawDetailPanel(g, this.battle, this.state); return;
                case 20: this.battle.draw(g, 5); return;
                case 21: ScreenRenderer.drawEquipment(g, this.battle); return;
                case 22: case 23: case 24: ScreenRenderer.drawInfoPanel(g, this.battle, this.state); return;
                case 25: ScreenRenderer.drawLoadError(g, this.battle); return;
                case 26: ScreenRenderer.drawLoading(g, this.battle); return;
                case 27: ScreenRenderer.drawNewGameDialog(g); return;
                case 50: this.battle.drawScreen(g); return;
            }
        } catch (Exception e) {
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        int bufSize = 1024;
        byte[] buf = new byte[bufSize];
        int read = 0;
        int n;
        while ((n = in.read(buf, read, buf.length - read)) != -1) {
            read += n;
            // Growing as soon as the buffer is full keeps the next read length above zero. A
            // zero-length read returns 0 rather than -1 and would loop forever.
            if (read == buf.length) {
                // Buffer full: grow it by another block
                byte[] newBuf = new byte[buf.length + bufSize];
                System.arraycopy(buf, 0, newBuf, 0, read);
                buf = newBuf;
                newBuf = null;
            }
        }
        // Trims to the bytes actually read; for example, 2500 bytes grow the buffer to 3072 and
        // return exactly 2500.
        byte[] result = new byte[read];
        System.arraycopy(buf, 0, result, 0, read);
        return result;
    }

    public void run() {
        ScreenRenderer.game = this;
        this.engine = new GameEngine(this);
        this.subState = 0;
        this.state = 1;
        // Ten 200 ms refreshes hold the splash state for about two seconds.
        for (byte i = 0; i < 10; i++) {
            this.refresh(200);
        }
        this.subState = 0;
        this.state = 2;
        this.refresh(sleepMs);
    }
}
