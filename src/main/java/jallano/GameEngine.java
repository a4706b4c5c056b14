/*
 * Loads the shared images, the unitTypes table from /data/types.txt and any saved progress, all at
 * construction. saveProgress writes back the campaign byte, the experience int and 100 booleans in
 * that same order, so the save and the read must change together. readLines and numbers are the
 * text parsers BattleContext.load also uses, and the static flags array is shared by every battle
 * and replaced by each load.
 */
package jallano;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * What lasts across battles: the images every screen uses, the unitTypes table, the unlocked
 * flags and experience, and the save (record store JallaNoSave).
 */
public class GameEngine {
    /** The battle flags, set from the campaign file; computeDamage reads flags[13]. */
    static byte[] flags = new byte[20];
    /** 0..15: campaigns won; 95..99: the five items. */
    boolean[] unlocked = new boolean[100];
    /**
     * Grows by the hero's positive damage in strike, and is saved with the progress.
     */
    int experience = 0;
    /** The campaign in play, as the save names it. */
    byte campaign = 0;
    Image tileImage;
    Image[] itemIcons = new Image[6];
    /** The battle's image (tiles and portraits) while a battle runs. */
    Image cachedImage;
    /**
     * Entries 1..10 are the troop types' plain attacks, the skills follow. Each line of
     * /data/types.txt: name cost skillType stat targetStat baseDamage level power scale terrain
     * reverse.
     */
    DamageCalculator[] unitTypes;

    public GameEngine(GameRunner game) {
        try {
            tileImage = Image.createImage("/image/tile.png");
            for (byte i = 0; i < 6; i++) {
                itemIcons[i] = Image.createImage("/image/item" + i + ".png");
            }
            String[] lines = readLines("/data/types.txt");
            unitTypes = new DamageCalculator[lines.length];
            for (int i = 0; i < lines.length; i++) {
                // The name is the text before the first space; the rest must hold at least ten
                // numbers.
                int space = lines[i].indexOf(' ');
                // The substring keeps its leading space, which numbers skips.
                int[] v = numbers(lines[i].substring(space));
                DamageCalculator type = new DamageCalculator();
                type.text = lines[i].substring(0, space).toCharArray();
                type.cost = v[0];
                type.skillType = (byte)v[1];
                type.stat = (byte)v[2];
                type.targetStat = (byte)v[3];
                type.baseDamage = (byte)v[4];
                type.level = (byte)v[5];
                type.power = (byte)v[6];
                type.scale = (byte)v[7];
                type.terrain = (byte)v[8];
                // Any non-zero value means reverse.
                type.reverse = v[9] != 0;
                unitTypes[i] = type;
            }
            // Only record 1 is read. Without a store, the defaults remain: campaign 0, no
            // experience, nothing unlocked.
            if (game.hasRecordStore("JallaNoSave")) {
                RecordStore store = RecordStore.openRecordStore("JallaNoSave", false);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                campaign = in.readByte();
                experience = in.readInt();
                for (byte i = 0; i < 100; i++) {
                    unlocked[i] = in.readBoolean();
                }
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // A missing resource leaves its field empty; the screens that need it draw nothing.
        }
    }

    /** Percent of the flags that winning can set (campaigns 0..15, items 95..99) that are set. */
    byte getCompletion() {
        int set = 0;
        for (byte i = 0; i < 100; i++) {
            if (unlocked[i] && (i < 16 || i >= 95)) set++;
        }
        // 21 flags can count, 16 campaigns and 5 items; with 2 set the result is 200 / 21 = 9
        // percent.
        return (byte)(set * 100 / 21);
    }

    void saveProgress() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(campaign);
        out.writeInt(experience);
        for (byte i = 0; i < 100; i++) {
            out.writeBoolean(unlocked[i]);
        }
        byte[] data = bytes.toByteArray();
        try {
            RecordStore store = RecordStore.openRecordStore("JallaNoSave", true);
            // The first save adds record 1, and later saves overwrite it.
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
            else store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            // Record store failures are rethrown as an IOException with the same message.
            throw new IOException(e.getMessage());
        }
    }

    /** The lines of a UTF-8 text resource, trimmed; a missing resource throws. */
    String[] readLines(String name) throws IOException {
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) throw new IOException(name);
        // The whole resource is read before decoding, so multi-byte UTF-8 characters are never
        // split.
        String text = new String(GameRunner.readAll(in), "UTF-8");
        in.close();
        Vector lines = new Vector();
        int start = 0;
        // Splits on '\n' only; trim drops a trailing '\r' and blank lines stay as empty strings.
        for (int end; (end = text.indexOf('\n', start)) != -1; start = end + 1) {
            lines.addElement(text.substring(start, end).trim());
        }
        // Keeps a final line that has no newline after it.
        if (start < text.length()) lines.addElement(text.substring(start).trim());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The whole numbers in a line, separated by spaces. */
    static int[] numbers(String line) {
        // A line of n characters holds at most n numbers, so found cannot overflow.
        int[] found = new int[line.length()];
        int count = 0;
        int start = -1;
        // i runs one past the end so that a number ending the line is still parsed. Runs of spaces
        // add nothing, and other text throws NumberFormatException.
        for (int i = 0; i <= line.length(); i++) {
            if (i < line.length() && line.charAt(i) != ' ') {
                if (start < 0) start = i;
            } else if (start >= 0) {
                found[count++] = Integer.parseInt(line.substring(start, i));
                start = -1;
            }
        }
        int[] result = new int[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }
}
