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
        // Runs first so soundOn is set before the canvas is built.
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
        // Saved before notifyDestroyed, while the MIDlet can still use its record store.
        saveSettings();
        notifyDestroyed();
        System.gc();
    }

    public static void loadSettings() {
        RecordStore recordStore;
        byte[] temp = new byte[1];
        try {
            recordStore = RecordStore.openRecordStore("jqjrSet", true);
            if (recordStore.getNumRecords() == 0) {
                soundOn = true;
                temp[0] = (byte) 1;
                recordStore.addRecord(temp, 0, temp.length);
            } else {
                // Record ID 1 is the first record added to a new store, so this reads the single
                // byte written above or by saveSettings.
                temp = recordStore.getRecord(1);
                if (temp[0] == (byte) 1) {
                    soundOn = true;
                } else if (temp[0] == (byte) 0) {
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
        byte[] temp = new byte[1];
        try {
            recordStore = RecordStore.openRecordStore("jqjrSet", true);
            temp[0] = (byte) (soundOn ? 1 : 0);
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(temp, 0, temp.length);
            } else {
                // Overwrites the one stored byte rather than adding records.
                recordStore.setRecord(1, temp, 0, temp.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("write set Rms is Error:");
            ex.printStackTrace();
        }
    }

}
