import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/**
 * Job 7, the local table: a finished game's score that earns a place is told, entered under the
 * profile's name, kept in the hiscore record store and shown from the main menu's High scores.
 */
public class HighScoresTest {

	@Test
	public void aWalkAwayScoreEntersTheTable() throws Exception {
		Phone.startToMainMenu();
		GameEngine engine = MillionaireCanvas.gameHandler;
		Phone.turnOffOrderRoundFirst();
		Phone.choose(Phone.text(25));
		Phone.answer(Phone.question().questionData.correctIndex);
		Phone.waitFor("level 1", () -> GameEngine.level == 1);
		Phone.question();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.choose(Phone.text(21));
		Phone.menu();
		Phone.press(Phone.FIRE); // walk away

		Phone.waitFor("the new high score", () -> MillionaireCanvas.currentScreen == engine.highScoreDialog);
		MenuScreen told = Phone.menu();
		int score = engine.score;
		assertEquals(Phone.text(37), told.titleItem.lines[0]);
		assertEquals(MillionaireCanvas.formatText(38, new String[] { "1", "" + score }), String.join(" ", told.items[0].lines));
		Phone.press(Phone.FIRE);
		MenuScreen table = Phone.menu();
		assertSame(engine.highScoreList, table);
		assertEquals(Phone.text(15), table.titleItem.lines[0]);
		assertEquals("A", Phone.rows(table)[0]);
		assertEquals("" + score, Phone.rows(table)[1]);
		assertEquals("- - -", Phone.rows(table)[2]);

		DataInputStream record = new DataInputStream(new ByteArrayInputStream(MillionaireCanvas.readStore("hiscore")));
		assertEquals(GameEngine.prizeValues[1], record.readInt());
		assertEquals(score, record.readInt());
		assertEquals("A", record.readUTF());

		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> MillionaireCanvas.currentScreen == GameEngine.mainMenu);
		Phone.choose(Phone.text(15)); // with an online host the local and online tables are offered
		Phone.choose(Phone.text(210));
		table = Phone.menu();
		assertArrayEquals(new String[] { "A", "" + score, "- - -" }, java.util.Arrays.copyOf(Phone.rows(table), 3));
	}
}
