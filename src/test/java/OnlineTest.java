import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online jobs through the stand-in server (stubs/server.py on port 80 of Glu-Host localhost):
 * profile and score upload, the online profile list and download, the online score table.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
	/**
	 * Kept for the whole class so stopServer can destroy it, because the tests rely on data the
	 * server holds between them.
	 */
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Standard error is merged into the output, so all of the server's messages land in one
		// log file under target.
		server = new ProcessBuilder("python3", "stubs/server.py", "--port", "80")
				.redirectErrorStream(true).redirectOutput(new File("target/online-stub.log")).start();
		// Process.start returns before the server listens, so setup polls until a connection is
		// accepted, within Phone.waitFor's ten-second limit.
		Phone.waitFor("the stand-in server", new Phone.Condition() {
			public boolean holds() {
				try {
					// The probe socket is closed at once; only whether connecting throws matters.
					new Socket("127.0.0.1", 80).close();
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		});
		// the main menu, with the first profile named "A"
		Phone.startToMainMenu();
		waitForMenu(GameEngine.mainMenu);
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/**
	 * A menu counts as ready when the canvas state is 100, it is the current screen and its
	 * itemStatus is 1, the same itemStatus check Phone.menu uses.
	 */
	static void waitForMenu(final GameScreen menu) throws Exception {
		Phone.waitFor("the menu", new Phone.Condition() {
			public boolean holds() {
				return MillionaireCanvas.state == 100 && MillionaireCanvas.currentScreen == menu
						&& ((MenuScreen) menu).itemStatus == 1;
			}
		});
	}

	/** Waits for a menu with a row of this text, moves down to it and selects it. */
	static void choose(final String text) throws Exception {
		// Matches the row text exactly, unlike Phone.choose, which only needs a row to start with
		// the text.
		Phone.waitFor(text, new Phone.Condition() {
			public boolean holds() {
				return MillionaireCanvas.state == 100 && MillionaireCanvas.currentScreen instanceof MenuScreen
						&& ((MenuScreen) MillionaireCanvas.currentScreen).itemStatus == 1
						&& java.util.Arrays.asList(Phone.rows((MenuScreen) MillionaireCanvas.currentScreen)).contains(text);
			}
		});
		MenuScreen menu = (MenuScreen) MillionaireCanvas.currentScreen;
		// selectedIndex is read again after each DOWN, and press waits 300 ms in all so the canvas
		// can react.
		while (!text.equals(Phone.rows(menu)[menu.selectedIndex])) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	/**
	 * Finds a screen by the first line of its title item instead of by identity; the null check
	 * passes over menus that have no title.
	 */
	static MenuScreen waitForTitle(final String title) throws Exception {
		Phone.waitFor(title, new Phone.Condition() {
			public boolean holds() {
				return MillionaireCanvas.state == 100 && MillionaireCanvas.currentScreen instanceof MenuScreen
						&& ((MenuScreen) MillionaireCanvas.currentScreen).titleItem != null
						&& title.equals(((MenuScreen) MillionaireCanvas.currentScreen).titleItem.lines[0]);
			}
		});
		return (MenuScreen) MillionaireCanvas.currentScreen;
	}

	@Test
	public void a0_anEmptyServerListOffersOnlyBack() throws Exception {
		// Starts from the main menu left by setup, before any upload, so the server's list has
		// zero rows.
		choose(Phone.text(166));
		choose(Phone.text(173));
		MenuScreen list = waitForTitle(Phone.text(173));
		assertEquals(list, Phone.menu());
		assertEquals(0, list.items.length);
		// FIRE on the empty list must leave the same screen shown.
		Phone.press(Phone.FIRE);
		assertEquals(list, MillionaireCanvas.currentScreen);
		// The two SOFT_RIGHT presses back out first to the profile menu, then to the main menu
		// that the next test starts from.
		Phone.press(Phone.SOFT_RIGHT);
		waitForMenu(MillionaireCanvas.gameHandler.profileMenu);
		Phone.press(Phone.SOFT_RIGHT);
		waitForMenu(GameEngine.mainMenu);
	}

	@Test
	public void a_uploadsTheProfileAndScoreAndDownloadsItBack() throws Exception {
		// the profile's best score, as a finished game leaves it
		SaveSlots.slotBestScore[SaveSlots.currentSlot] = 4321;
		SaveSlots.save();
		choose(Phone.text(166));
		choose(Phone.text(172));
		MenuScreen uploaded = waitForTitle(Phone.text(172));
		// the stand-in keeps the profile under data id 2 (id 1 is its question pack)
		assertEquals(MillionaireCanvas.formatText(177, new String[] { "2" }), Phone.rows(uploaded)[0]);
		// After an upload the slot records the score it sent, here the 4321 saved above.
		assertEquals(4321, SaveSlots.slotUploadedScore[SaveSlots.currentSlot]);
		// SOFT_RIGHT returns to the profile menu, where the list entry is chosen by its text.
		Phone.press(Phone.SOFT_RIGHT);
		choose(Phone.text(173));
		MenuScreen list = waitForTitle(Phone.text(173));
		// List rows are numbered from 1 and followed by the name, so the single uploaded profile
		// reads "1. A".
		assertEquals("1. A", Phone.rows(list)[0]);
		choose("1. A");
		// SaveSlots.load(byte[]) shows the downloaded profile's statistics
		MenuScreen stats = waitForTitle("A");
		// Row 7 shows the downloaded best score, the same 4321 that went up.
		assertEquals("4321", Phone.rows(stats)[7]);
		Phone.press(Phone.SOFT_RIGHT);
		waitForMenu(MillionaireCanvas.gameHandler.profileMenu);
	}

	@Test
	public void b_showsTheOnlineScoreTable() throws Exception {
		// Starts on the profile menu where test a stopped.
		Phone.press(Phone.SOFT_RIGHT);
		waitForMenu(GameEngine.mainMenu);
		choose(Phone.text(15));
		choose(Phone.text(16));
		MenuScreen table = waitForTitle(Phone.text(16));
		// Name and score are separate rows: row 0 holds A and row 1 holds the 4321 uploaded in
		// test a.
		assertEquals("A", Phone.rows(table)[0]);
		assertEquals("4321", Phone.rows(table)[1]);
		assertTrue(!MillionaireCanvas.clientStarted);
	}
}
