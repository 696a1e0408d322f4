/*
 * Tests each player-facing job by driving the shared MIDlet with the driver's key helpers and
 * asserting on the canvas's public fields and the record stores. Every test shares one running
 * game, so tests reach a known screen through toMenu or newGame before pressing keys, whatever the
 * previous test left behind. Where a case needs chosen stats, the test writes them on the host's
 * event thread, between key events and paints. Each press is waited on, so an assert right after
 * it sees the key already handled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import src.GameMidlet;

/** One test for each job of ../shared/jobs.md, in its order. */
public class JobsTest extends GameDriver {

	/**
	 * Checks values captured in startOnce before any test ran, so the result does not depend on
	 * test order.
	 */
	@Test
	public void startReadsTheSettingAndShowsTheLogoThenTheMenu() {
		assertTrue("a new store starts with sound on", soundAtStart);
		assertEquals(1, settingAtStart);
		assertTrue(logoAtStart);
		toMenu();
		assertNotNull(g.arrowImage);
		assertNotNull(g.menuLetterImage);
	}

	@Test
	public void mainMenuCyclesItsSixEntriesAndPicksOne() {
		toMenu();
		// toMenu leaves the cursor on 0, so LEFT wraps to 5 (six entries); five RIGHTs then go 5,
		// 0, 1, 2, 3, 4.
		press(LEFT);
		assertEquals(5, g.menuCursor);
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(4, g.menuCursor);
		// Picking an entry leaves the menu with subCursor set to that entry.
		press(SOFT_LEFT);
		assertFalse(g.inMenu);
		assertEquals(4, g.subCursor);
	}

	@Test
	public void newGameStartsAtHomeAndTheOpeningEndsInTheSleepPrompt() {
		// The asserts below are the fresh game's starting stats, after the opening has been paged
		// to the sleep prompt.
		newGame();
		assertEquals(5, g.place);
		assertEquals(200, g.money);
		assertEquals(90, g.day);
		assertEquals(3, g.knowledge);
		assertEquals(2, g.charm);
		assertEquals(5, g.health);
		assertEquals(100, g.Strength);
		assertEquals(10, g.talkstep);
		assertEquals("~睡觉？~", g.dialogText);
	}

	@Test
	public void continueResumesTheSavedGame() {
		newGame();
		// The chosen values differ from the starting ones, so reading them back proves they came
		// from the save.
		at(4, 5, () -> {
			g.money = 345;
			g.day = 42;
			g.zhou = 8;
		});
		pause();
		press(DOWN, DOWN, FIRE);
		assertEquals(1, g.state);
		// Clobbers the in-memory money, so 345 after continuing can only come from the store.
		onEventThread(() -> g.money = 1);
		toMenu();
		// RIGHT from entry 0 reaches entry 1, continue.
		press(RIGHT, FIRE);
		await("the saved scene", () -> g.state == 1);
		assertEquals(4, g.place);
		assertEquals(5, g.talkstep);
		assertEquals(345, g.money);
		assertEquals(42, g.day);
		assertEquals(8, g.zhou);
	}

	@Test
	public void musicSettingIsSwitchedOnItsPage() {
		toMenu();
		final boolean before = GameMidlet.soundOn;
		// Entry 2 opens the music page; the paint before UP lets the page be drawn before it takes
		// keys.
		press(RIGHT, RIGHT, FIRE);
		assertEquals(2, g.subCursor);
		drawn();
		press(UP);
		assertEquals(!before, GameMidlet.soundOn);
		// DOWN presses leave the setting as UP left it.
		press(DOWN, DOWN);
		assertEquals(!before, GameMidlet.soundOn);
		press(SOFT_LEFT);
		assertTrue(g.inMenu);
	}

	@Test
	public void introAndAboutPagesScrollWithinTheirSteps() {
		toMenu();
		press(RIGHT, RIGHT, RIGHT, FIRE);
		assertEquals(3, g.subCursor);
		// Ten presses overshoot both ends, showing that scrollStep stops at 8 going down and at 0
		// going up.
		for (int i = 0; i < 10; i++) {
			press(DOWN);
		}
		drawn();
		assertEquals(8, g.scrollStep);
		for (int i = 0; i < 10; i++) {
			press(UP);
		}
		assertEquals(0, g.scrollStep);
		press(FIRE, RIGHT, RIGHT, RIGHT, RIGHT, SOFT_LEFT);
		assertEquals(4, g.subCursor);
		press(DOWN);
		drawn();
		assertEquals(1, g.scrollStep);
		press(SOFT_RIGHT);
		assertTrue(g.inMenu);
	}

	@Test
	public void exitWritesTheSettingThatTheNextStartReads() throws Exception {
		toMenu();
		final boolean chosen = !GameMidlet.soundOn;
		// Opens the music page, flips the setting, returns to the menu and moves to the entry
		// whose FIRE ends the MIDlet.
		press(RIGHT, RIGHT, FIRE, UP, SOFT_RIGHT, LEFT);
		// The host's event thread ends with the MIDlet, so this press is not waited on.
		MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyPressed(FIRE);
		await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.instance);
		// Byte 0 of the setting store is 1 for sound on and 0 for off.
		assertEquals(chosen ? 1 : 0, record("jqjrSet")[0]);
		// The static outlives the MIDlet in this JVM: only the store can set it back.
		GameMidlet.soundOn = !chosen;
		startAgain();
		assertEquals(chosen, GameMidlet.soundOn);
	}

	@Test
	public void homeSpotsEatSleepGoOnlineAndLeave() {
		newGame();
		// Strength 50 leaves room for eating's +30 (50 to 80) at a cost of 10 (200 to 190).
		onEventThread(() -> g.Strength = 50);
		press(DOWN);
		assertEquals(1, g.talkstep);
		press(FIRE);
		assertEquals(80, g.Strength);
		assertEquals(190, g.money);
		// Waits out the fade each action starts, so the next key lands on the scene.
		await("the fade to end", () -> !g.busy);
		press(UP);
		assertEquals(10, g.talkstep);
		press(FIRE);
		assertEquals(89, g.day);
		assertEquals(100, g.Strength);
		await("the fade to end", () -> !g.busy);
		press(LEFT);
		assertEquals(3, g.talkstep);
		press(FIRE);
		// Going online: knowledge 3 to 6, Strength 100 to 90, health 5 to 4, money 190 to 180.
		assertEquals(6, g.knowledge);
		assertEquals(90, g.Strength);
		assertEquals(4, g.health);
		assertEquals(180, g.money);
		await("the fade to end", () -> !g.busy);
		press(DOWN, FIRE);
		await("the map", () -> g.state == 3 && !g.busy);
		assertEquals(5, g.place);
	}

	@Test
	public void mapMovesBetweenPlacesAndFireEntersOne() {
		newGame();
		// DOWN, LEFT, FIRE leaves home for the map.
		press(DOWN, LEFT, FIRE);
		await("the map", () -> g.state == 3 && !g.busy);
		// From home (5): UP gives 3, LEFT gives 1, DOWN gives 4, then RIGHT and UP come back to 3.
		press(UP);
		assertEquals(3, g.place);
		press(LEFT);
		assertEquals(1, g.place);
		press(DOWN);
		assertEquals(4, g.place);
		press(RIGHT, UP, FIRE);
		await("the cinema", () -> g.state == 1 && !g.busy);
		assertEquals(3, g.place);
		assertEquals(2, g.talkstep);
		assertEquals(151, g.PlayerX);
		assertEquals(130, g.PlayerY);
		assertNotNull(g.sceneImage);
	}

	@Test
	public void activitiesCostAndRaiseStats() {
		newGame();
		// The cinema costs 30 (500 to 470) and 30 Strength (100 to 70) and adds 5 knowledge (3 to
		// 8).
		at(3, 4, () -> g.money = 500);
		press(FIRE);
		assertEquals(470, g.money);
		assertEquals(70, g.Strength);
		assertEquals(8, g.knowledge);
		// Strength is reset to 100 before each activity, so each drop shows that activity's own
		// cost.
		at(4, 5, () -> g.Strength = 100);
		press(FIRE);
		assertEquals(455, g.money);
		assertEquals(60, g.Strength);
		assertEquals(8, g.health);
		assertEquals(3, g.charm);
		at(1, 6, () -> g.Strength = 100);
		press(FIRE);
		assertEquals(415, g.money);
		assertEquals(70, g.Strength);
		assertEquals(9, g.charm);
		// This spot takes 30 Strength (70 to 40), adds 2 health (8 to 10) and opens the power bar.
		at(2, 7, () -> {
		});
		press(FIRE);
		assertEquals(40, g.Strength);
		assertEquals(10, g.health);
		await("the power bar", () -> g.state == 4);
	}

	@Test
	public void powerBarPaysByTheCharge() {
		newGame();
		at(2, 7, () -> {
		});
		press(FIRE);
		await("the power bar", () -> g.state == 4);
		final int money = g.money;
		// Holds the key until the bar has charged, then releases it to stop the charge.
		keyDown(SOFT_RIGHT);
		await("the bar to charge", () -> g.powerCharge > 1);
		keyUp(SOFT_RIGHT);
		await("the result picture", () -> g.resultShown);
		drawn();
		final int charge = g.powerCharge;
		press(SOFT_RIGHT);
		assertEquals(1, g.state);
		// The pay steps by charge: below 20 pays 10, below 40 pays 20, below 60 pays 30, else 40;
		// for example, a charge of 35 pays 20.
		assertEquals(money + (charge < 20 ? 10 : charge < 40 ? 20 : charge < 60 ? 30 : 40), g.money);
	}

	@Test
	public void girlGreetsThenTakesAChoiceFromHerList() {
		newGame();
		// Health 40 and charm 23 pass the thresholds that open her choice list.
		at(4, 2, () -> {
			g.health = 40;
			g.charm = 23;
		});
		press(DOWN);
		assertEquals(9, g.talkstep);
		assertTrue(g.dialogText.startsWith("~南子：~还真有你的"));
		closeDialog();
		assertTrue(g.choiceOpen);
		drawn();
		// The second choice costs 20 Strength (100 to 80) and raises zhou from 0 to 4.
		press(DOWN, SOFT_LEFT);
		assertEquals(4, g.zhou);
		assertEquals(80, g.Strength);
		press(SOFT_RIGHT);
		assertFalse(g.choiceOpen);
	}

	@Test
	public void endingsShowAndANewGameStartsAfresh() {
		for (final int key : new int[] { FIRE, SOFT_LEFT }) {
			newGame();
			at(4, 2, () -> {
				g.health = 40;
				g.charm = 23;
				// zhou 99 makes the chosen item reach an ending (state 7).
				g.zhou = 99;
			});
			press(DOWN);
			closeDialog();
			press(SOFT_LEFT);
			assertEquals(7, g.state);
			drawn();
			press(key);
			assertEquals(8, g.state);
			// A game started after an ending begins at the sleep prompt, like a first game.
			newGame();
			assertEquals(10, g.talkstep);
			press(DOWN);
			assertEquals(1, g.talkstep);
		}
		// With day 0, sleeping (UP to the bed, then FIRE) ends the game too.
		onEventThread(() -> g.day = 0);
		press(UP, FIRE);
		assertEquals(7, g.state);
		press(SOFT_LEFT);
		assertEquals(8, g.state);
	}

	@Test
	public void pauseMenuShowsStatusAndResumes() {
		newGame();
		// The status pages show yi, so the profile text below ends with 12.
		onEventThread(() -> g.yi = 12);
		pause();
		drawn();
		press(FIRE);
		assertEquals(2, g.state);
		// Paints each page before turning it, so every status page is drawn at least once.
		for (int page = 0; page < 4; page++) {
			drawn();
			press(RIGHT);
		}
		press(LEFT, LEFT);
		assertTrue(g.profileText.toString().startsWith("尹妍涵"));
		assertTrue(g.profileText.toString().endsWith("：12"));
		// The pause menu's second entry resumes play.
		press(SOFT_RIGHT, DOWN, FIRE);
		assertEquals(1, g.state);
		pause();
		press(SOFT_RIGHT);
		assertEquals(1, g.state);
	}

	@Test
	public void musicPlaysInPlayAndStopsInPause() {
		toMenu();
		// Turns sound on after toMenu, so the new game's music starts whatever earlier tests left.
		GameMidlet.soundOn = true;
		newGame();
		final Player player = g.player;
		assertEquals(Player.STARTED, player.getState());
		pause();
		assertNull(g.player);
		assertEquals(Player.CLOSED, player.getState());
		press(SOFT_RIGHT);
		assertEquals(Player.STARTED, g.player.getState());
		toMenu();
		assertNull(g.player);
	}

	@Test
	public void hidingTheCanvasOnTheMapPausesAndResumesThere() {
		toMenu();
		GameMidlet.soundOn = true;
		newGame();
		press(DOWN, LEFT, FIRE);
		await("the map", () -> g.state == 3 && !g.busy);
		// Showing another screen hides the canvas, as a phone call would.
		GameMidlet.display.setCurrent(new Form("call"));
		await("the pause menu", () -> g.state == 5);
		assertNull(g.player);
		GameMidlet.display.setCurrent(g);
		press(SOFT_RIGHT);
		assertEquals(3, g.state);
	}
}
