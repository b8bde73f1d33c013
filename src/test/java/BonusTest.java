import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 14: a game won at the top prize offers the bonus game; it plays five rounds on a short clock
 * with every lifeline used, and five right answers end it with the completion. A wrong bonus
 * answer ends it with the game-over dialog, whose Yes plays a game of the money levels. Both wins continue a game saved at level 14.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BonusTest {
	static GameEngine engine;
	static String store;
	static byte[] savedAtLevel14;

	@BeforeClass
	public static void playToLevel14AndQuit() throws Exception {
		Phone.startToMainMenu();
		engine = MillionaireCanvas.gameHandler;
		store = Phone.text(102) + "save" + SaveSlots.getCurrentSlotName();
		Phone.turnOffOrderRoundFirst();
		Phone.choose(Phone.text(25));
		for (int level = 0; level < 14; level++) {
			Phone.finalAnswer(Phone.questionAt(level).correctIndex);
		}
		Phone.questionAt(14);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.choose(Phone.text(125));
		Phone.menu();
		Phone.press(Phone.FIRE); // Yes
		Phone.waitFor("the main menu", () -> MillionaireCanvas.currentScreen == GameEngine.mainMenu);
		savedAtLevel14 = MillionaireCanvas.readStore(store);
	}

	/** Continues the saved game, wins the top prize and takes the bonus offer. */
	static void winAndTakeTheOffer() throws Exception {
		MillionaireCanvas.writeStore(store, savedAtLevel14);
		Phone.choose(Phone.text(25));
		MenuScreen offer = Phone.menu();
		assertSame(engine.continueDialog, offer);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE); // Yes
		Phone.finalAnswer(Phone.questionAt(14).correctIndex);
		while (true) {
			Phone.waitFor("the bonus offer", () -> MillionaireCanvas.currentScreen == engine.bonusOfferDialog
					|| MillionaireCanvas.currentScreen instanceof MenuScreen && ((MenuScreen) MillionaireCanvas.currentScreen).itemStatus == 1
					|| GameEngine.state == 13 || GameEngine.state == 17);
			if (MillionaireCanvas.currentScreen == engine.bonusOfferDialog) {
				break;
			}
			Phone.press(Phone.FIRE); // the cheque, the win, the new high score and the table
		}
		assertEquals(Phone.text(215), String.join(" ", Phone.menu().items[0].lines));
		Phone.press(Phone.FIRE); // Yes
	}

	static void bonusRound(int round) throws Exception {
		Phone.question();
		assertEquals(Phone.text(218) + " " + (round + 1), engine.bonusLabel.lines[0]);
		assertEquals(round, GameEngine.level);
		assertEquals(10000, engine.timeLimit);
		for (Sprite lifeline : engine.lifelines) {
			assertEquals(2, lifeline.frameIndex);
		}
	}

	@Test
	public void aWrongBonusAnswerEndsTheGame() throws Exception {
		winAndTakeTheOffer();
		bonusRound(0);
		Phone.answer((engine.questionData.correctIndex + 1) % 4);
		MenuScreen over = GameTest.dialog("game over", () -> MillionaireCanvas.currentScreen == engine.retryDialog);
		assertEquals(Phone.text(226), String.join(" ", over.items[0].lines));
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE); // Yes: play again, a game of the money levels
		Phone.question();
		assertEquals(0, GameEngine.level);
		assertFalse(GameEngine.bonusMode);
		assertEquals(40000, engine.timeLimit);
		assertEquals(0, engine.lifelines[0].frameIndex);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.choose(Phone.text(125));
		Phone.menu();
		Phone.press(Phone.FIRE); // Yes
		Phone.waitFor("the main menu", () -> MillionaireCanvas.currentScreen == GameEngine.mainMenu);
	}

	@Test
	public void bFiveRightBonusAnswersCompleteTheBonusGame() throws Exception {
		winAndTakeTheOffer();
		for (int round = 0; round < 5; round++) {
			bonusRound(round);
			Phone.answer(engine.questionData.correctIndex);
			final int next = round + 1;
			Phone.waitFor("the next round", () -> engine.bonusRound == next);
		}
		MenuScreen done = Phone.menu();
		assertSame(engine.bonusCompleteDialog, done);
		assertEquals(Phone.text(217), String.join(" ", done.items[0].lines));
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> MillionaireCanvas.currentScreen == GameEngine.mainMenu);
	}

}
