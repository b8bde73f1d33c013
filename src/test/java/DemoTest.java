import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Job 12: with ms-demoMode and ms-demoUrl in the JAD the demo main menu is shown, the profile and
 * score entries are locked, each level offers only its first three questions, play starts from
 * the demo screen (canvas state 30), the end of a game (state 40) and quitting one show the full
 * game offer, and "Get full game" opens ms-demoUrl and ends the MIDlet.
 */
public class DemoTest {
	static final List<String> messages = new ArrayList<String>();

	static void locked(int entry, int row) throws Exception {
		Phone.choose(Phone.text(entry));
		Phone.choose(Phone.text(row));
		MenuScreen limit = Phone.menu();
		assertEquals(Phone.text(220), limit.titleItem.lines[0]);
		assertEquals(Phone.text(221), String.join(" ", limit.items[0].lines));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.menu();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the main menu", () -> MillionaireCanvas.currentScreen == GameEngine.mainMenu);
	}

	@Test
	public void theDemoLimitsHold() throws Exception {
		Phone.start("ms-demoMode: 1", "ms-demoUrl: http://localhost/demo");
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.add(text);
			}
		});
		Phone.menu();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the title", () -> MillionaireCanvas.state == 2);
		Phone.press(Phone.FIRE);
		MenuScreen main = Phone.menu();
		assertSame(GameEngine.mainMenu, main);
		assertEquals("DEMO", SaveSlots.getCurrentSlotName());
		assertArrayEquals(new String[] { Phone.text(230), Phone.text(232), Phone.text(104), Phone.text(166), Phone.text(15),
				Phone.text(17), Phone.text(18), Phone.text(19), Phone.text(20) }, Phone.rows(main));
		assertEquals(Phone.text(232).toUpperCase(), Phone.text(232));
		locked(166, 171);
		locked(15, 210);
		Phone.turnOffOrderRoundFirst();

		// the fourth game draws again from the first three questions, as no level has more in the demo
		List<Integer> asked = new ArrayList<Integer>();
		for (int game = 0; game < 4; game++) {
			Phone.choose(Phone.text(232));
			Phone.waitFor("the demo screen", () -> MillionaireCanvas.state == 30);
			Phone.press(Phone.SOFT_LEFT);
			GameEngine engine = Phone.question();
			asked.add(engine.questionIndex);
			if (game > 0) {
				Phone.press(Phone.SOFT_RIGHT);
				Phone.choose(Phone.text(125));
				Phone.menu();
				Phone.press(Phone.FIRE); // quit the game
			} else {
				Phone.answer((engine.questionData.correctIndex + 1) % 4); // a wrong answer ends it
			}
			Phone.waitFor("the full game offer", () -> MillionaireCanvas.currentScreen == MillionaireCanvas.answerMenu);
			MenuScreen offer = Phone.menu();
			assertEquals(Phone.text(205), offer.titleItem.lines[0]);
			assertArrayEquals(new String[] { Phone.text(132), Phone.text(203), Phone.text(204), Phone.text(133) }, Phone.rows(offer));
			Phone.choose(Phone.text(133));
			Phone.waitFor("the main menu", () -> MillionaireCanvas.currentScreen == GameEngine.mainMenu);
		}
		assertEquals("[0, 1, 2]", new TreeSet<Integer>(asked.subList(0, 3)).toString());
		assertTrue(asked.get(3) < 3);

		Phone.choose(Phone.text(230));
		Phone.waitFor("the MIDlet to end", () -> !MillionaireCanvas.running);
		Phone.waitFor("the platform request", () -> messages.toString().contains("http://localhost/demo"));
	}
}
