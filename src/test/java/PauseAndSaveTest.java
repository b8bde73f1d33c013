/*
 * Plays to the question at level 1 with the 50:50 used, then checks pausing, hiding the canvas,
 * quitting with the game kept in the profile's save record, continuing from that record, and
 * walking away. The tests run in name order on one MIDlet, and each starts where the previous one
 * left off: a and b start on a question, c starts on a question and ends on the main menu, d
 * continues the game, and e pauses it again. engine and store are set once by the setup and shared
 * by all the tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 5 and 6: the pause menu and the hidden canvas stop the game until it is resumed; quitting
 * to the main menu keeps the game saved in the profile's save record, which the next Play offers
 * to continue; walking away ends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseAndSaveTest {
	static GameEngine engine;
	/**
	 * The save record name joins text 102, "save" and the current profile's name, so each profile
	 * has its own record.
	 */
	static String store;

	@BeforeClass
	public static void playToLevel1() throws Exception {
		Phone.startToMainMenu();
		engine = MillionaireCanvas.gameHandler;
		store = Phone.text(102) + "save" + SaveSlots.getCurrentSlotName();
		// With the order round off, the game opens on a level-0 question, so one right answer
		// reaches level 1.
		Phone.turnOffOrderRoundFirst();
		Phone.choose(Phone.text(25));
		Phone.question();
		// 50:50, then the right answer
		while (engine.selectedIndex != 1) {
			Phone.press(Phone.UP);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("50:50 used", () -> engine.lifelines[1].frameIndex == 2);
		Phone.answer(engine.questionData.correctIndex);
		Phone.waitFor("level 1", () -> GameEngine.level == 1);
		Phone.question();
	}

	static void assertClockStopped() throws Exception {
		// Samples timeLeft, sleeps 600 ms and expects no change; a running clock would count down
		// within that time.
		int time = engine.timeLeft;
		Thread.sleep(600);
		assertEquals(time, engine.timeLeft);
	}

	static void assertClockRuns() throws Exception {
		// Waits up to Phone.waitFor's ten seconds for timeLeft to drop below the sample.
		final int time = engine.timeLeft;
		Phone.waitFor("the clock", () -> engine.timeLeft < time);
	}

	@Test
	public void aPauseMenuStopsTheGameUntilResumed() throws Exception {
		Phone.press(Phone.SOFT_RIGHT);
		MenuScreen pause = Phone.menu();
		assertSame(engine.pauseMenu, pause);
		// Exactly five rows in this order; the later tests pick quit and walk-away from this menu
		// by these texts.
		assertArrayEquals(new String[] { Phone.text(24), Phone.text(21), Phone.text(17), Phone.text(18), Phone.text(125) },
				Phone.rows(pause));
		assertClockStopped();
		Phone.choose(Phone.text(24));
		Phone.question();
		// Resuming must restart the countdown, not only show the question again.
		assertClockRuns();
	}

	@Test
	public void bHiddenCanvasWaitsForAKey() throws Exception {
		Display display = Display.getDisplay(Main.instance);
		// Showing another Displayable hides the canvas, which the game marks by setting paused and
		// canvas state 4.
		display.setCurrent(new Form(""));
		Phone.waitFor("the canvas hidden", () -> MillionaireCanvas.paused && MillionaireCanvas.state == 4);
		assertClockStopped();
		display.setCurrent(Main.instance.game);
		Phone.waitFor("the canvas shown", () -> !MillionaireCanvas.paused);
		// Showing the canvas again clears paused, but the clock stays stopped until a key is
		// pressed in state 4.
		assertClockStopped();
		assertEquals("press a key", 4, MillionaireCanvas.state);
		// FIRE leaves state 4 for the game screen in game state 2, and after that the clock runs
		// again.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the game", () -> MillionaireCanvas.state == 100);
		assertSame(engine, MillionaireCanvas.currentScreen);
		assertEquals(2, GameEngine.state);
		assertClockRuns();
	}

	@Test
	public void cQuitKeepsTheSave() throws Exception {
		int score = engine.score;
		Phone.press(Phone.SOFT_RIGHT);
		Phone.choose(Phone.text(125));
		assertEquals(Phone.text(103), String.join(" ", Phone.menu().items[0].lines));
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> MillionaireCanvas.currentScreen == GameEngine.mainMenu);
		// Record layout as read here: level byte, an unchecked byte, the lifeline byte, then the
		// score and the safe score as ints.
		DataInputStream save = new DataInputStream(new ByteArrayInputStream(MillionaireCanvas.readStore(store)));
		assertEquals(1, save.readByte()); // level
		save.readByte();
		assertEquals("50:50 used, the others not", 0x0d, save.readByte());
		assertEquals(score, save.readInt());
		assertEquals(engine.safeScore, save.readInt());
	}

	@Test
	public void dPlayOffersToContinue() throws Exception {
		int score = engine.score;
		// as after the phone was switched off: only the save still holds the game
		GameEngine.level = 0;
		engine.score = 0;
		engine.lifelines[1].setFrame(0);
		Phone.choose(Phone.text(25));
		MenuScreen offer = Phone.menu();
		assertSame(engine.continueDialog, offer);
		assertEquals(Phone.text(170), offer.titleItem.lines[0]);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE); // Yes
		Phone.question();
		assertEquals(1, GameEngine.level);
		assertEquals(score, engine.score);
		// Only lifeline 1 comes back used, with frame 2, matching the lifeline byte checked in
		// cQuitKeepsTheSave.
		assertEquals(0, engine.lifelines[0].frameIndex);
		assertEquals(2, engine.lifelines[1].frameIndex);
		assertEquals(0, engine.lifelines[2].frameIndex);
		assertEquals(0, engine.lifelines[3].frameIndex);
	}

	@Test
	public void eWalkAwayEndsTheSavedGame() throws Exception {
		int score = engine.score;
		Phone.press(Phone.SOFT_RIGHT);
		Phone.choose(Phone.text(21));
		assertEquals(Phone.text(208), String.join(" ", Phone.menu().items[0].lines));
		Phone.press(Phone.FIRE);
		// Walking away first shows the result, whose labels give the level-1 prize text and the
		// current score, and then moves to game state 11.
		Phone.waitFor("the result", () -> GameEngine.state == 10 && engine.resultVisible);
		assertEquals(GameEngine.prizeTexts[1], engine.moneyLabels[0].lines[0]);
		assertEquals("" + score, engine.moneyLabels[1].lines[0]);
		Phone.waitFor("the end of the game", () -> GameEngine.state == 11 && engine.gameOverStep == 1);
		try {
			// readStore must throw once the record is deleted; if it returns normally, the test
			// fails.
			MillionaireCanvas.readStore(store);
			fail("the walked-away game is no longer saved");
		} catch (Exception expected) {
		}
	}
}
