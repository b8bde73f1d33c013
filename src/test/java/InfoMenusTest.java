import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Job 9: the help pages, About with the JAD's MIDlet-Version, and the upsell entry that
 * ms-upSell and ms-upSellUrl add, which hands its URL to platformRequest and ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InfoMenusTest {
	static final List<String> messages = new ArrayList<String>();

	@BeforeClass
	public static void startAtTheMainMenu() throws Exception {
		Phone.startToMainMenu();
		// the headless device tells of a platformRequest through its messages
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.add(text);
			}
		});
	}

	/** The page's text as shown: its wrapped lines joined again. */
	static String page(int title) throws Exception {
		Phone.choose(Phone.text(title));
		MenuScreen page = Phone.menu();
		assertEquals(Phone.text(title), page.titleItem.lines[0]);
		String text = String.join(" ", page.items[0].lines);
		Phone.press(Phone.SOFT_RIGHT);
		return text;
	}

	static String shown(int text, String... args) {
		return MillionaireCanvas.formatText(text, args).replace('\n', ' ');
	}

	@Test
	public void a_helpPages() throws Exception {
		Phone.choose(Phone.text(18));
		MenuScreen help = Phone.menu();
		assertArrayEquals(new String[] { Phone.text(26), Phone.text(27), Phone.text(28), Phone.text(29) }, Phone.rows(help));
		// texts 6 and 7 give a fourth lifeline, the swap; key 5 selects
		assertEquals(shown(107, "4"), page(26));
		assertEquals(shown(108, Phone.text(100), Phone.text(100), Phone.text(100)), page(27));
		assertEquals(shown(110, "4"), page(28));
		assertEquals(shown(112), page(29));
		Phone.menu();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the main menu", () -> MillionaireCanvas.currentScreen == GameEngine.mainMenu);
	}

	@Test
	public void b_aboutShowsTheVersion() throws Exception {
		String version = Main.instance.getAppProperty("MIDlet-Version");
		assertEquals("1.0.0", version);
		String about = page(19);
		assertEquals(shown(106, version), about);
		assertTrue(about.contains("Version 1.0.0"));
	}

	@Test
	public void c_upsellOpensItsUrlAndEnds() throws Exception {
		Phone.choose(Phone.text(104));
		Phone.waitFor("the MIDlet to end", () -> !MillionaireCanvas.running);
		Phone.waitFor("the platform request", () -> messages.toString().contains("http://localhost/upsell"));
	}
}
