import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 3: two games from the main menu's Play, each opened by the ordering round (level 15, first by
 * default). The first puts the answers in order and plays the questions of the bundled files to
 * the milestone's cheque and money tree, past a final-answer prompt, to a wrong answer; the second
 * lets the round's clock run out and ends at a wrong answer, back to the main menu. The qqq record
 * store keeps a level's questions from repeating.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	static GameEngine engine;
	/** The level 0 question of each game. */
	static final Set<String> firstQuestions = new HashSet<String>();

	@BeforeClass
	public static void startAtTheMainMenu() throws Exception {
		Phone.startToMainMenu();
		engine = MillionaireCanvas.gameHandler;
	}

	static String text(MenuItem item) {
		return String.join(" ", item.lines);
	}

	static MenuScreen dialog(final String what, final Phone.Condition shown) throws Exception {
		Phone.waitFor(what, shown);
		return Phone.menu();
	}

	@Test
	public void aOrderRoundThenQuestionsToTheMilestone() throws Exception {
		Phone.choose(Phone.text(25));
		QuestionData question = Phone.question().questionData;
		assertEquals(15, GameEngine.level);
		assertEquals(Phone.text(96), text(engine.orderHintLabel));
		// the file order is the right order: pick the label that shows each answer in turn
		for (int k = 0; k < 3; k++) {
			int label = 0;
			while (!text(engine.answerLabels[label]).equals(question.answers[k])) {
				label++;
			}
			Phone.answer(label);
		}
		MenuScreen told = dialog("the order result", () -> MillionaireCanvas.currentScreen == engine.orderResultDialog);
		int banked = engine.score;
		assertTrue(banked > 0);
		assertEquals(MillionaireCanvas.formatText(97, new String[] { "" + banked }), text(told.items[0]));
		assertEquals(banked, engine.safeScore);
		for (Sprite lifeline : engine.lifelines) {
			assertEquals("all four in place keep every lifeline", 0, lifeline.frameIndex);
		}
		Phone.press(Phone.FIRE);

		question = Phone.question().questionData;
		assertEquals(0, GameEngine.level);
		firstQuestions.add(question.question);
		assertEquals(question.question, text(engine.questionLabel));
		assertEquals("A", engine.answerLabels[0].title);
		assertEquals(question.answers[3], text(engine.answerLabels[3]));
		final int right = question.correctIndex;
		Phone.answer(right);
		Phone.waitFor("the right answer shown", () -> engine.answerLabels[right].state == 5);
		Phone.waitFor("the money", () -> GameEngine.state == 8 && engine.labelsShown);
		assertEquals(1, GameEngine.level);
		assertEquals(GameEngine.prizeTexts[1], text(engine.moneyLabels[0]));
		assertEquals("" + engine.score, text(engine.moneyLabels[1]));
		assertTrue(engine.score > banked);
		assertEquals("below the milestone nothing more is banked", banked, engine.safeScore);

		for (int level = 1; level < 5; level++) {
			Phone.answer(Phone.questionAt(level).correctIndex);
		}
		Phone.waitFor("the cheque", () -> GameEngine.state == 13 && engine.chequeStage == 1);
		assertEquals(5, GameEngine.level);
		assertEquals("a milestone banks the score", engine.score, engine.safeScore);
		assertEquals(Phone.text(87), engine.chequeText);
		assertNotNull(engine.penSprite);
		assertNotNull(engine.sparkSprite);
		assertNotNull(engine.chequeNumbers);
		assertNull("the end screen is for the top prize", engine.endScreen);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the money tree", () -> GameEngine.state == 4 && engine.moneyTreeVisible);
		assertEquals(5, GameEngine.level);
	}

	@Test
	public void bFinalAnswerPromptStopsTheClock() throws Exception {
		// from level 5 on, an answer may ask for the final answer; from level 13 on it always does
		for (int level = 5; level < 14; level++) {
			QuestionData question = Phone.questionAt(level);
			Phone.answer(question.correctIndex);
			Phone.waitFor("the prompt or the lock", () -> GameEngine.state == 5 || GameEngine.state == 3);
			if (GameEngine.state == 5) {
				String prompt = text(engine.questionLabel);
				assertTrue(prompt, prompt.equals(Phone.text(44)) || prompt.equals(Phone.text(45)) || prompt.equals(Phone.text(46)));
				int time = engine.timeLeft;
				Thread.sleep(600);
				assertEquals(time, engine.timeLeft);
				Phone.press(Phone.FIRE); // No, the prompt opens on it
				Phone.waitFor("the question again", Phone::asking);
				assertEquals(question.question, text(engine.questionLabel));
				Phone.finalAnswer(question.correctIndex);
				Phone.waitFor("the answer locked", () -> GameEngine.state == 3);
				assertEquals(3, engine.answerLabels[question.correctIndex].state);
				return;
			}
		}
		fail("no final-answer prompt");
	}

	@Test
	public void cWrongAnswerKeepsTheMilestone() throws Exception {
		final int level = GameEngine.level + 1;
		QuestionData question = Phone.questionAt(level);
		int banked = engine.safeScore;
		final int wrong = (question.correctIndex + 1) % 4;
		Phone.finalAnswer(wrong);
		Phone.waitFor("the wrong answer locked", () -> GameEngine.state == 3 && engine.answerLabels[wrong].state == 3);
		Phone.waitFor("the result", () -> GameEngine.state == 10 && engine.resultVisible);
		// the last milestone reached: level 5 (text 91), or 10 (text 92) once it is passed
		int milestone = Integer.parseInt(Phone.text(level >= Integer.parseInt(Phone.text(92)) ? 92 : 91));
		assertEquals(milestone, GameEngine.level);
		assertEquals(GameEngine.prizeTexts[milestone], text(engine.moneyLabels[0]));
		assertEquals(banked, engine.score);
		dialog("the new high score", () -> MillionaireCanvas.currentScreen == engine.highScoreDialog);
		Phone.press(Phone.FIRE);
		dialog("the table", () -> MillionaireCanvas.currentScreen == engine.highScoreList);
		Phone.press(Phone.FIRE);
		MenuScreen over = dialog("game over", () -> MillionaireCanvas.currentScreen == engine.retryDialog);
		assertEquals(Phone.text(224), over.titleItem.lines[0]);
		assertEquals(Phone.text(226), text(over.items[0]));
		try {
			MillionaireCanvas.readStore(Phone.text(102) + "save" + SaveSlots.getCurrentSlotName());
			fail("a lost game leaves no save");
		} catch (Exception expected) {
		}
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE); // Yes: play again
	}

	@Test
	public void dOrderRoundTimeRunsOutThenGameOver() throws Exception {
		Phone.question();
		assertEquals(15, GameEngine.level);
		assertEquals(15000, engine.timeLimit);
		// no pick before the clock runs out: no check, no points and every lifeline lost
		Phone.waitFor("the clock running", () -> engine.timeLeft <= 10000);
		Phone.waitFor("the clock running", () -> engine.timeLeft <= 5000);
		Phone.waitFor("the clock running out", () -> engine.timeLeft <= 1000);
		MenuScreen told = dialog("the order result", () -> MillionaireCanvas.currentScreen == engine.orderResultDialog);
		assertEquals(0, engine.timeLeft);
		assertEquals(0, engine.score);
		assertEquals(Phone.text(98), text(told.items[0]));
		for (Sprite lifeline : engine.lifelines) {
			assertEquals(2, lifeline.frameIndex);
		}
		Phone.press(Phone.FIRE);

		QuestionData question = Phone.question().questionData;
		assertEquals(0, GameEngine.level);
		firstQuestions.add(question.question);
		// two games drew two different first questions, and the store counts the draws
		assertEquals(2, firstQuestions.size());
		DataInputStream drawn = new DataInputStream(new ByteArrayInputStream(MillionaireCanvas.readStoreRecord("qqq", 0)));
		drawn.readInt();
		assertEquals(2, drawn.readByte());

		Phone.answer((question.correctIndex + 1) % 4);
		MenuScreen over = dialog("game over without a high score", () -> MillionaireCanvas.currentScreen == engine.retryDialog);
		assertEquals(0, GameEngine.level);
		assertEquals(Phone.text(226), text(over.items[0]));
		Phone.press(Phone.FIRE); // No
		Phone.waitFor("the main menu", () -> MillionaireCanvas.currentScreen == GameEngine.mainMenu);
		assertEquals(0, GameEngine.state);
	}
}
