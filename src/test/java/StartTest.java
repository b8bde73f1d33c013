import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 1: the MIDlet starts, asks about sound, shows the splash and the title, and reaches the main menu. */
public class StartTest {

	@Test
	public void startReachesTheMainMenu() throws Exception {
		Phone.start();
		Phone.waitFor("the sound prompt", () -> MillionaireCanvas.currentScreen != null && MillionaireCanvas.currentScreen == MillionaireCanvas.gameHandler.soundPrompt
				&& MillionaireCanvas.gameHandler.soundPrompt.itemStatus == 1);
		MenuScreen prompt = MillionaireCanvas.gameHandler.soundPrompt;
		assertEquals(Phone.text(127), prompt.titleItem.lines[0]);
		assertArrayEquals(new String[] { Phone.text(132), Phone.text(133) }, Phone.rows(prompt));
		assertEquals("a yes/no list starts on No", 1, prompt.selectedIndex);

		// the left soft key answers with the highlighted row: Yes turns the sound on
		Phone.press(Phone.UP);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the splash", () -> MillionaireCanvas.state == 5);
		assertTrue(GameCanvasScreen.settingFlags[0]);
		Phone.waitFor("the title", () -> MillionaireCanvas.state == 2);

		Phone.press(Phone.FIRE);
		Phone.waitFor("the profile list", () -> MillionaireCanvas.currentScreen == MillionaireCanvas.gameHandler.profileListDialog);
		MenuScreen list = MillionaireCanvas.gameHandler.profileListDialog;
		assertEquals(Phone.text(168), list.titleItem.lines[0]);
		assertArrayEquals(new String[] { Phone.text(167), Phone.text(167), Phone.text(167) }, Phone.rows(list));

		Phone.press(Phone.FIRE);
		Phone.waitFor("the name entry", () -> MillionaireCanvas.currentScreen == MillionaireCanvas.gameHandler.profileNameDialog);
		Phone.press(Canvas.KEY_NUM2);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the main menu", () -> MillionaireCanvas.currentScreen == GameEngine.mainMenu);
		// quiz.jad turns on the upsell entry (ms-upSell with ms-upSellUrl); no online table is set up
		assertArrayEquals(new String[] { Phone.text(25), Phone.text(104), Phone.text(166), Phone.text(15), Phone.text(17),
				Phone.text(18), Phone.text(19), Phone.text(20) }, Phone.rows(GameEngine.mainMenu));
	}
}
