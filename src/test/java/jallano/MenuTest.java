/*
 * Drives the one shared game through its screens before battle and checks state, subState and
 * campaignEntry after each key sequence. Every test goes through Phone, which reuses a single
 * running MIDlet. Anything a test changes that fresh does not reset stays for later tests. The
 * engine replaced in startingCampaignSavesAndSaveAsksFirst is one example.
 */
package jallano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The jobs before the battle, key by key from the main menu. */
public class MenuTest {
    @Test
    public void startShowsSplashThenMenu() throws Exception {
        GameRunner game = Phone.start();
        assertEquals(2, game.state);
        assertTrue(game.engine.unitTypes.length > 10);
        // Painting alone moves subState while state is 1, so twelve frames with no keys must leave
        // it at 10.
        game.state = 1;
        game.subState = 0;
        for (int i = 0; i < 12; i++) game.paint(Phone.frame.getGraphics());
        assertEquals(10, game.subState);
    }

    @Test
    public void menuWrapsAndFlipsToCompletion() throws Exception {
        GameRunner game = Phone.fresh();
        // From entry 0, key -1 wraps to entry 2 and -2 wraps back to 0.
        Phone.press(-1);
        assertEquals(2, game.subState);
        Phone.press(-2);
        assertEquals(0, game.subState);
        // A negative subState is the completion view; -7 leaves it for entry 0 of the menu.
        Phone.press(-4);
        assertTrue(game.subState < 0);
        assertEquals(0, game.engine.getCompletion());
        Phone.press(-7);
        assertEquals(0, game.subState);
        assertEquals(2, game.state);
    }

    @Test
    public void helpTabsSwitchScrollAndReturn() throws Exception {
        GameRunner game = Phone.fresh();
        Phone.press(-2, -5);
        assertEquals(22, game.state);
        Phone.press(-4, -4);
        assertEquals(24, game.state);
        // Five -2 presses are more than the tab can scroll, so the check below proves the scroll
        // is clamped.
        Phone.press(-3, -2, -2, -2, -2, -2);
        assertEquals(23, game.state);
        // The controls tab has 8 lines, so its five-line window stops at line 4.
        assertEquals(4, game.subState);
        Phone.press(-6);
        assertEquals(2, game.state);
    }

    @Test
    public void campaignListLocksAndScrolls() throws Exception {
        GameRunner game = Phone.fresh();
        Phone.press(-5);
        assertEquals(3, game.state);
        // With nothing unlocked, -6 on entry 2 starts nothing and the list stays open.
        Phone.press(-2, -2, -6);
        assertEquals(3, game.state);
        // Twenty presses past the end stop at entry 15, so the list clamps rather than wraps.
        for (int i = 0; i < 20; i++) Phone.press(-2);
        assertEquals(15, game.campaignEntry);
        game.engine.unlocked[0] = true;
        Phone.press(-6);
        assertEquals(3, game.state);
        Phone.press(-4);
        assertEquals(21, game.state);
        Phone.press(-3, -7);
        assertEquals(2, game.state);
    }

    @Test
    public void startingCampaignSavesAndSaveAsksFirst() throws Exception {
        GameRunner game = Phone.fresh();
        BattleContext battle = Phone.campaign(1);
        assertEquals(50, game.state);
        assertEquals(battle.units[1].x, battle.cursorX);
        assertTrue(game.hasRecordStore("JallaNoSave"));
        // 退出战役 from the field menu, then 读取存档 (entry -1) heads the list and loads campaign 1.
        Phone.press(-1, -7, -2, -6);
        assertEquals(3, game.state);
        Phone.press(-1, -1);
        assertEquals(-1, game.campaignEntry);
        // A new engine holds no campaign in memory, so reaching campaign 1 below proves it came
        // from the record store.
        game.engine = new GameEngine(game);
        Phone.press(-6);
        assertEquals(50, game.state);
        assertEquals(1, game.engine.campaign);
        // Another campaign asks first: 返回 goes back, 继续 starts it.
        Phone.press(-1, -7, -2, -6, -2, -6);
        assertEquals(27, game.state);
        Phone.press(-6);
        assertEquals(3, game.state);
        // -6 reopens the prompt for the same campaign, -3 moves to the other choice, and -6 starts
        // campaign 0.
        Phone.press(-6, -3, -6);
        assertEquals(50, game.state);
        assertEquals(0, game.engine.campaign);
    }

    @Test
    public void unreadableCampaignShowsErrorThenList() throws Exception {
        // Resolving the resource to a File only works while resources sit in a directory; the
        // finally block renames it back so other tests still find it.
        File file = new File(getClass().getResource("/data/c1.txt").toURI());
        File away = new File(file.getPath() + ".away");
        assertTrue(file.renameTo(away));
        try {
            GameRunner game = Phone.fresh();
            Phone.campaign(1);
            assertEquals(25, game.state);
            Phone.press(-2);
            assertEquals(3, game.state);
        } finally {
            away.renameTo(file);
        }
    }
}
