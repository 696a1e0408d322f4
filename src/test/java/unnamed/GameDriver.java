package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.sound.midi.MidiUnavailableException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import src.GameMidlet;

/**
 * Starts the game once per test run in MicroEmulator's headless host and plays it as a player
 * does: key events go through the host's event queue, and the game's own thread paints about
 * every 40 ms. Every wait polls the game's public state with a time-out.
 */
public abstract class GameDriver {
	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;
	/** A key with no game action: it only pages an open dialog. */
	static final int POUND = Canvas.KEY_POUND;
	static int FIRE;
	static int UP;
	static int DOWN;
	static int LEFT;
	static int RIGHT;
	static GameCanvas g;
	static boolean logoAtStart;
	static boolean soundAtStart;
	static byte settingAtStart;
	/**
	 * What the game or its host printed as thrown during a test: a picture that did not load, or a
	 * paint that failed. Left out are the host's own notes: the MIDI error of a machine with no
	 * sound device, and its launcher, which headless cannot always start once the MIDlet has ended.
	 */
	static final StringBuffer thrown = new StringBuffer();

	@BeforeClass
	public static void startOnce() throws Exception {
		if (g != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		System.setOut(watching(System.out));
		System.setErr(watching(System.err));
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"src.GameMidlet" });
		attach();
		logoAtStart = g.state == 6;
		soundAtStart = GameMidlet.soundOn;
		settingAtStart = record("jqjrSet")[0];
		FIRE = g.getKeyCode(Canvas.FIRE);
		UP = g.getKeyCode(Canvas.UP);
		DOWN = g.getKeyCode(Canvas.DOWN);
		LEFT = g.getKeyCode(Canvas.LEFT);
		RIGHT = g.getKeyCode(Canvas.RIGHT);
	}

	private static PrintStream watching(final PrintStream out) {
		return new PrintStream(out, true) {
			@Override
			public void println(final Object x) {
				if (x instanceof Throwable && !(x instanceof MidiUnavailableException)
						&& !Arrays.toString(((Throwable) x).getStackTrace()).contains("startLauncher")) {
					thrown.append(x).append('\n');
				}
				super.println(x);
			}
		};
	}

	@Before
	public void forgetWhatWasThrown() {
		thrown.setLength(0);
	}

	@After
	public void nothingWasThrown() {
		assertEquals("", thrown.toString());
	}

	/** Asks for a paint of the screen as it is now and waits until it is done. */
	static void drawn() {
		g.repaint();
		g.serviceRepaints();
	}

	private static void attach() {
		await("the MIDlet's canvas on the display", () -> GameMidlet.instance != null
				&& GameMidlet.display.getCurrent() == GameMidlet.gameScreen);
		g = GameMidlet.gameScreen;
	}

	/** The host starts the MIDlet again, with the same record stores, as after an exit. */
	static void startAgain() {
		GameMidlet.instance = null;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		attach();
	}

	/** Waits for the game's threads to make the condition true, then for a paint under way. */
	static void await(final String what, final BooleanSupplier condition) {
		poll(what, condition);
		if (MIDletBridge.getCurrentMIDlet() == GameMidlet.instance) {
			onEventThread(() -> {
			});
		}
	}

	private static void poll(final String what, final BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (final InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}

	/** Runs the action on the host's event thread, between key events and paints. */
	static void onEventThread(final Runnable action) {
		final CountDownLatch done = new CountDownLatch(1);
		GameMidlet.display.callSerially(() -> {
			try {
				action.run();
			} finally {
				done.countDown();
			}
		});
		poll("the host's event thread", () -> done.getCount() == 0);
	}

	static void keyDown(final int key) {
		MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyPressed(key);
		onEventThread(() -> {
		});
	}

	static void keyUp(final int key) {
		MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyReleased(key);
		onEventThread(() -> {
		});
	}

	static void press(final int... keys) {
		for (final int key : keys) {
			keyDown(key);
			keyUp(key);
		}
	}

	/** Holds a key until a paint has taken it, which pages an open dialog on. */
	static void page() {
		keyDown(POUND);
		await("a paint to take the key", () -> !g.pageTurnPending);
		keyUp(POUND);
	}

	static void closeDialog() {
		await("the fade to end", () -> !g.busy);
		while (g.dialogOpen) {
			page();
		}
	}

	/** Back to the main menu from wherever the game was left, by the game's own ways out. */
	static void toMenu() {
		if (MIDletBridge.getCurrentMIDlet() != GameMidlet.instance) {
			startAgain();
		}
		if (GameMidlet.display.getCurrent() != g) {
			GameMidlet.display.setCurrent(g);
		}
		await("the logo, loading or fade to end", () -> g.state != 0 && g.state != 6 && !g.busy);
		if (g.state == 7) {
			press(FIRE);
		} else if (g.state == 8) {
			if (!g.inMenu) {
				press(SOFT_RIGHT);
			}
		} else {
			if (g.choiceOpen) {
				// a player closes the choice list before the pause menu can open
				press(SOFT_RIGHT);
			}
			onEventThread(() -> {
				g.state = 5;
				g.subCursor = 4;
			});
			press(FIRE);
		}
		await("the main menu", () -> g.state == 8 && g.inMenu);
		while (g.menuCursor != 0) {
			press(LEFT);
		}
	}

	/** Main-menu entry 0, and the opening dialog paged through to the sleep prompt. */
	static void newGame() {
		toMenu();
		press(FIRE);
		await("home", () -> g.state == 1);
		while (g.talkstep != 10 && g.dialogOpen) {
			page();
		}
	}

	/** In a scene, with no dialog open: the game's values set to reach a spot and stats. */
	static void at(final int place, final int talkstep, final Runnable stats) {
		closeDialog();
		onEventThread(() -> {
			g.place = (byte) place;
			g.talkstep = (byte) talkstep;
			stats.run();
		});
	}

	static void pause() {
		closeDialog();
		press(SOFT_LEFT);
		await("the pause menu", () -> g.state == 5);
	}

	static byte[] record(final String name) throws Exception {
		final RecordStore store = RecordStore.openRecordStore(name, false);
		try {
			return store.getRecord(1);
		} finally {
			store.closeRecordStore();
		}
	}
}
