/*
 * Tests the rules the jobs rest on: stats capped at 100, refusals that change nothing, the choice
 * list's thresholds, the bowling girl's two spots, the save's byte layout, continuing with no
 * save, and which screen a resume returns to. Like the jobs tests, each case starts a new game,
 * sets place, spot and stats through at, then presses keys and asserts on canvas fields or the
 * record store. Stats set in one step carry into the next unless they are set again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import src.GameMidlet;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends GameDriver {

	@Test
	public void statsStopAt100() {
		newGame();
		// Eating adds 30, so 80 would reach 110 but stops at 100.
		at(5, 1, () -> g.Strength = 80);
		press(FIRE);
		assertEquals(100, g.Strength);
		at(5, 3, () -> g.knowledge = 98);
		press(FIRE);
		assertEquals(100, g.knowledge);
		assertEquals("~知识已满！~", g.dialogText);
		// Health 97 plus 3 stops at 100 and charm is already full, so both full notes are shown
		// together.
		at(4, 5, () -> {
			g.Strength = 100;
			g.health = 97;
			g.charm = 100;
		});
		press(FIRE);
		assertEquals(100, g.health);
		assertEquals(100, g.charm);
		assertEquals("~健康已满！~魅力已满！~", g.dialogText);
		at(1, 6, () -> g.charm = 95);
		press(FIRE);
		assertEquals(100, g.charm);
	}

	@Test
	public void refusalsForMoneyStrengthOrHealthChangeNothing() {
		newGame();
		// Each case sets a value just below what the spot needs; eating costs 10, so money 9 is
		// refused.
		refused(5, 1, () -> g.money = 9, "~您的金钱不足！~");
		refused(5, 3, () -> {
			g.money = 100;
			g.health = 0;
		}, "~您的健康值不足！~");
		refused(5, 3, () -> {
			g.health = 5;
			g.Strength = 10;
		}, "~体力值不足！~");
		// The cinema costs 30, so 29 is refused.
		refused(3, 4, () -> g.money = 29, "~您的金钱不足！~");
		refused(4, 5, () -> {
			g.money = 100;
			g.Strength = 40;
		}, "~体力值不足！~");
		refused(1, 6, () -> g.money = 39, "~您的金钱不足！~");
		refused(2, 7, () -> g.Strength = 30, "~体力值不足！~");
	}

	private static void refused(final int place, final int spot, final Runnable stats,
			final String message) {
		at(place, spot, stats);
		// Joins six stats into one string, so one assert proves that none of them changed.
		final String before = g.money + " " + g.Strength + " " + g.health + " " + g.knowledge + " "
				+ g.charm + " " + g.day;
		press(FIRE);
		assertEquals(message, g.dialogText);
		// A refusal starts no fade.
		assertFalse(g.busy);
		assertEquals(before, g.money + " " + g.Strength + " " + g.health + " " + g.knowledge + " "
				+ g.charm + " " + g.day);
	}

	/** Walks from the pool's entrance to 南子 and lets her greeting close. */
	private static void meetPoolGirl(final int health, final int charm) {
		at(4, 2, () -> {
			g.health = (byte) health;
			g.charm = (byte) charm;
		});
		press(DOWN);
		closeDialog();
	}

	@Test
	public void choiceListOpensShortOrFullByTheThresholds() {
		newGame();
		// Charm 23 with health 38 keeps the list shut; health 39 opens it.
		meetPoolGirl(38, 23);
		assertFalse(g.choiceOpen);
		meetPoolGirl(39, 23);
		assertTrue(g.choiceOpen);
		// UP wraps from entry 0 to 3, so the short list has four entries.
		press(UP);
		assertEquals(3, g.subCursor);
		press(DOWN);
		assertEquals(0, g.subCursor);
		// Closes the list before walking to her again.
		press(SOFT_RIGHT);
		meetPoolGirl(66, 46);
		press(UP);
		drawn();
		// At 66 and 46, UP wraps to 9, so the full list has ten entries.
		assertEquals(9, g.subCursor);
	}

	@Test
	public void talksNeedStrengthAndGiftsMoneyAbovePrice() {
		newGame();
		meetPoolGirl(66, 46);
		onEventThread(() -> {
			g.Strength = 20;
			g.money = 20;
		});
		press(SOFT_LEFT);
		assertEquals("~体力值不足！~", g.dialogText);
		assertEquals(20, g.Strength);
		assertEquals(0, g.zhou);
		// Four DOWNs reach a gift, which is refused at money 20 and accepted at 21.
		press(DOWN, DOWN, DOWN, DOWN, SOFT_LEFT);
		assertEquals("~您的金钱不足！~", g.dialogText);
		assertEquals(20, g.money);
		onEventThread(() -> g.money = 21);
		press(SOFT_LEFT);
		// The gift costs 20 money (21 to 1) and 20 Strength (20 to 0) and raises zhou to 3.
		assertEquals(1, g.money);
		assertEquals(0, g.Strength);
		assertEquals(3, g.zhou);
	}

	@Test
	public void bowlingGirlIsAtTheAlleyOrAtTheCinema() {
		newGame();
		// atCinema picks where she stands: at the alley UP reaches her (9), otherwise the step
		// stops at 7.
		at(2, 2, () -> g.atCinema = false);
		press(UP);
		assertEquals(9, g.talkstep);
		at(2, 2, () -> g.atCinema = true);
		press(UP);
		assertEquals(7, g.talkstep);
		press(LEFT);
		assertEquals(7, g.talkstep);
		at(3, 2, () -> {
		});
		// With atCinema still true, she is met in the cinema instead.
		press(DOWN);
		assertEquals(9, g.talkstep);
		assertTrue(g.dialogText.startsWith("~楚文君："));
	}

	@Test
	public void saveSplitsMoneyAndCoordinatesInHundredsAndResumesOnTheMap() throws Exception {
		newGame();
		press(DOWN, LEFT, FIRE);
		await("the map", () -> g.state == 3 && !g.busy);
		onEventThread(() -> g.money = 1234);
		// The pause menu's third entry saves from the map.
		press(SOFT_LEFT, DOWN, DOWN, FIRE);
		final byte[] saved = record("jqjrGame");
		// Byte 0 holds the place; money 1234 is split into 12 and 34, byte 8 holds the state (3,
		// the map), and PlayerX 132 and PlayerY 133 are split into 1, 32 and 1, 33.
		assertEquals(5, saved[0]);
		assertEquals(12, saved[1]);
		assertEquals(34, saved[2]);
		assertEquals(3, saved[8]);
		assertEquals(1, saved[13]);
		assertEquals(32, saved[14]);
		assertEquals(1, saved[15]);
		assertEquals(33, saved[16]);
		onEventThread(() -> g.money = 0);
		toMenu();
		press(RIGHT, FIRE);
		await("the saved map", () -> g.state == 3);
		assertEquals(1234, g.money);
		assertEquals(132, g.PlayerX);
		assertEquals(133, g.PlayerY);
	}

	@Test
	public void continueWithNoSaveStartsANewGame() throws Exception {
		toMenu();
		// Creating the store first lets the delete succeed even when no save exists.
		RecordStore.openRecordStore("jqjrGame", true).closeRecordStore();
		RecordStore.deleteRecordStore("jqjrGame");
		// Money 7 shows that 200 comes from a new game rather than from memory.
		onEventThread(() -> g.money = 7);
		press(RIGHT, FIRE);
		await("home", () -> g.state == 1);
		assertEquals(5, g.place);
		assertEquals(200, g.money);
		assertEquals(90, g.day);
	}

	@Test
	public void resumeReturnsToTheScreenThePauseCameFrom() throws Exception {
		newGame();
		press(SOFT_LEFT);
		assertEquals("an open dialog is paged, not paused", 1, g.state);
		press(DOWN, LEFT, FIRE);
		await("the map", () -> g.state == 3 && !g.busy);
		press(SOFT_LEFT, SOFT_RIGHT);
		assertEquals(3, g.state);
		press(FIRE);
		await("home", () -> g.state == 1 && !g.busy);
		GameMidlet.display.setCurrent(new Form("call"));
		await("the pause menu", () -> g.state == 5);
		GameMidlet.display.setCurrent(g);
		// After the hidden canvas paused the scene, resuming returns to the scene, and byte 8 of
		// the save records state 1.
		press(DOWN, DOWN, FIRE);
		assertEquals("a call in a scene after a pause on the map", 1, g.state);
		assertEquals(1, record("jqjrGame")[8]);
		at(2, 7, () -> {
		});
		press(FIRE);
		await("the power bar", () -> g.state == 4);
		// A pause taken on the power bar resumes to the power bar (4), both from the menu and
		// after a hidden canvas.
		press(SOFT_LEFT, DOWN, FIRE);
		assertEquals(4, g.state);
		GameMidlet.display.setCurrent(new Form("call"));
		await("the pause menu", () -> g.state == 5);
		GameMidlet.display.setCurrent(g);
		press(SOFT_RIGHT);
		assertEquals(4, g.state);
	}
}
