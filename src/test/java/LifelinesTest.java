/*
 * Plays one game with the ordering round turned off and uses each lifeline in turn through key
 * presses. The tests run in name order and share the engine's state, so the 50:50 comes first and
 * the audience poll then sees the removed answers. The phone is declined once and then accepted,
 * and the swap comes after the game moves to level 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 4: the lifelines of one game, chosen with the keys as a player would (focus 0 audience, 1
 * 50:50, 2 phone, 3 the fourth lifeline that texts 6-8 turn on, here the swap).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifelinesTest {
	static GameEngine engine;

	@BeforeClass
	public static void startAGame() throws Exception {
		Phone.startToMainMenu();
		engine = MillionaireCanvas.gameHandler;
		Phone.turnOffOrderRoundFirst();
		Phone.choose(Phone.text(25));
		Phone.question();
		assertEquals(4, engine.lifelines.length);
	}

	/** Moves the focus up (key 2) to lifeline 0-3 and selects it. */
	static void use(int lifeline) throws Exception {
		Phone.question();
		for (int i = 0; engine.selectedIndex != lifeline; i++) {
			// Without this bound, a focus cycle that never reaches the lifeline would press UP
			// forever.
			assertTrue("lifeline " + lifeline + " takes no focus", i < 10);
			Phone.press(Phone.UP);
		}
		Phone.press(Phone.FIRE);
	}

	static String text(MenuItem item) {
		return String.join(" ", item.lines);
	}

	@Test
	public void aFiftyFiftyKeepsTheSecondChoice() throws Exception {
		QuestionData question = engine.questionData;
		use(1);
		Phone.waitFor("two answers removed", () -> engine.lifelines[1].frameIndex == 2);
		for (int i = 0; i < 4; i++) {
			boolean kept = i == question.correctIndex || i == question.secondChoice;
			assertEquals("answer " + i, kept, engine.answerLabels[i].title != null);
		}
		// After the 50:50 the focus moves to the answer labels, whose selection indexes start at
		// 5: with correctIndex 2 and secondChoice 0 the focus lands on 5, answer A.
		assertEquals(Math.min(question.correctIndex, question.secondChoice) + 5, engine.selectedIndex);
	}

	@Test
	public void bAudiencePollsTheAnswersLeft() throws Exception {
		QuestionData question = engine.questionData;
		use(0);
		// State 7 with phase 2 is when the poll has finished growing, which is why each shown
		// value must already equal its target.
		Phone.waitFor("the poll", () -> GameEngine.state == 7 && engine.phase == 2);
		assertNotNull(engine.barImage);
		assertEquals(4, engine.barFrames.length); // art 65536
		assertNotNull(engine.barFill); // art 65543
		assertNotNull(engine.barShadow); // art 65541
		int sum = 0;
		for (int i = 0; i < 4; i++) {
			assertEquals(engine.pollTargets[i], engine.pollValues[i]);
			// A null title marks an answer that the earlier 50:50 removed.
			if (engine.answerLabels[i].title == null) {
				assertEquals("a removed answer gets no votes", 0, engine.pollTargets[i]);
			} else if (i != question.correctIndex) {
				assertTrue("at level 0 the audience knows", engine.pollTargets[i] < engine.pollTargets[question.correctIndex]);
			}
			sum += engine.pollTargets[i];
		}
		assertEquals(100, sum);
		Phone.press(Phone.FIRE);
		Phone.question();
		assertEquals(2, engine.lifelines[0].frameIndex);
		// The bar frames are cleared once the poll closes, so its art is not kept during the
		// question.
		assertNull(engine.barFrames);
	}

	@Test
	public void cPhoneAFriendAnswers() throws Exception {
		QuestionData question = engine.questionData;
		use(2);
		Phone.menu();
		// Declining must leave the lifeline usable and release the portraits, because the second
		// use(2) below selects it again.
		Phone.press(Phone.SOFT_RIGHT); // declined
		Phone.question();
		assertNull("the portraits are released", MillionaireCanvas.friendPortraits);
		use(2);
		MenuScreen call = Phone.menu();
		assertSame(engine.phoneDialog, call);
		assertEquals(Phone.text(190), call.titleItem.lines[0]);
		assertEquals(Phone.text(192 + engine.friendOrder[0]), text(call.items[0]));
		assertTrue(call.showPortrait);
		assertEquals("the portraits of 18.res", 8, MillionaireCanvas.friendPortraits.length);
		// RIGHT replaces the dialog with a new one for the next friend, so the wait compares
		// references.
		Phone.press(Phone.RIGHT); // the next friend
		Phone.waitFor("the next friend", () -> engine.phoneDialog != call);
		assertEquals(1, engine.friendSelection);
		assertEquals(Phone.text(192 + engine.friendOrder[1]), text(Phone.menu().items[0]));
		Phone.press(Phone.FIRE);
		Phone.waitFor("the call", () -> GameEngine.state == 6 && MillionaireCanvas.currentScreen == engine);
		Phone.waitFor("the friend's answer", () -> engine.phase == 2);
		// below the first milestone every friend is sure and right
		String letter = "" + (char) ('A' + question.correctIndex);
		assertEquals(MillionaireCanvas.formatText(115, new String[] { letter }), text(engine.questionLabel));
		Phone.press(Phone.FIRE);
		Phone.question();
		assertEquals(2, engine.lifelines[2].frameIndex);
		assertNull("the portraits are released", MillionaireCanvas.friendPortraits);
		assertEquals(question.question, text(engine.questionLabel));
	}

	@Test
	public void dSwapGivesANewQuestionOfTheLevel() throws Exception {
		Phone.answer(engine.questionData.correctIndex);
		Phone.waitFor("level 1", () -> GameEngine.level == 1);
		QuestionData first = Phone.question().questionData;
		int time = engine.timeLeft;
		// Waiting until the clock has dropped makes the full-time check below prove that the swap
		// reset it.
		Phone.waitFor("the clock running", () -> engine.timeLeft < time);
		use(3);
		Phone.waitFor("a new question with the full time", () -> engine.questionData != first && engine.timeLeft == engine.timeLimit);
		QuestionData swapped = Phone.question().questionData;
		assertEquals(2, engine.lifelines[3].frameIndex);
		assertEquals(1, GameEngine.level);
		assertFalse(swapped.question.equals(first.question));
		assertEquals(swapped.question, text(engine.questionLabel));
		assertEquals(swapped.answers[2], text(engine.answerLabels[2]));
	}
}
