/*
 * Restores the sound preference from a one-byte record store, builds the game canvas and shows it,
 * and writes the preference back when the MIDlet is destroyed. The static fields give the rest of
 * the program the display, the canvas, the sound flag and the running instance.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.GameCanvas;

public class GameMidlet extends MIDlet {

    public static Display display;
    public static GameCanvas gameScreen;
    public static boolean soundOn;
    public static boolean initialized;
    public static GameMidlet instance;

    public GameMidlet() {
        // Settings load first, so soundOn is already set when the canvas constructor runs.
        loadSettings();
        gameScreen = new GameCanvas(this);
        display = Display.getDisplay(this);
        display.setCurrent(gameScreen);
        instance = this;
    }

    public final void startApp() throws MIDletStateChangeException {
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        saveSettings();
        notifyDestroyed();
        System.gc();
    }

    public static void loadSettings() {
        RecordStore recordStore;
        byte[] data = new byte[1];
        try {
            recordStore = RecordStore.openRecordStore("jqjrSet", true);
            // A new store gets one record holding 1, so sound defaults to on.
            if (recordStore.getNumRecords() == 0) {
                soundOn = true;
                data[0] = 1;
                recordStore.addRecord(data, 0, data.length);
            } else {
                data = recordStore.getRecord(1);
                // Any stored byte other than 0 or 1 leaves soundOn at its current value.
                if (data[0] == 1) {
                    soundOn = true;
                } else if (data[0] == 0) {
                    soundOn = false;
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("open set Rms is Error:");
            ex.printStackTrace();
        }
    }

    public static void saveSettings() {
        RecordStore recordStore;
        byte[] data = new byte[1];
        try {
            recordStore = RecordStore.openRecordStore("jqjrSet", true);
            data[0] = (byte) (soundOn ? 1 : 0);
            // The first record added to a store gets ID 1, so later saves overwrite that same
            // record.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("write set Rms is Error:");
            ex.printStackTrace();
        }
    }

}
