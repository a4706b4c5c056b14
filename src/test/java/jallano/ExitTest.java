/*
 * Checks that key -1 followed by -5 from the main menu destroys the running MIDlet, by reading its
 * destroyed flag before and after the keys.
 */
package jallano;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** On its own: once the MIDlet has ended, its screen is no longer shown. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        GameRunner game = Phone.fresh();
        // The field is declared on MIDlet itself, so it is looked up there; getDeclaredField on a
        // subclass would not find an inherited private field.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertFalse(destroyed.getBoolean(game.midlet));
        Phone.press(-1, -5);
        assertTrue(destroyed.getBoolean(game.midlet));
    }
}
