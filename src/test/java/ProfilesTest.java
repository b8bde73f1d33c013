/*
 * Checks profile handling from the profile list: names that are refused, creating AMY in the
 * second slot, statistics for one profile and for all of them, deleting after a confirmation, and
 * choosing an existing profile. Setup writes BEN into slot 0 through SaveSlots.save while the
 * sound prompt is shown, so the list opens with one named slot and two placeholder slots. The
 * tests run in name order on one MIDlet, each on the screen the previous one ended on. Names are
 * typed as multi-tap key codes and confirmed with the left soft key.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 2: profiles are named with the multi-tap entry (empty, placeholder and duplicate names are
 * refused), chosen, shown with their statistics and deleted, and kept in the profiles record store.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfilesTest {
	static GameEngine engine;

	@BeforeClass
	public static void startAtTheProfileList() throws Exception {
		Phone.start();
		Phone.waitFor("the sound prompt", () -> MillionaireCanvas.currentScreen != null
				&& MillionaireCanvas.currentScreen == MillionaireCanvas.gameHandler.soundPrompt);
		engine = MillionaireCanvas.gameHandler;
		// a profile kept from an earlier session, written by the program's own save
		SaveSlots.slotNames[0] = "BEN";
		SaveSlots.save();
		// FIRE answers the sound prompt with its highlighted row, and the next FIRE leaves the
		// title.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the title", () -> MillionaireCanvas.state == 2);
		Phone.press(Phone.FIRE);
		idle(() -> engine.profileListDialog);
	}

	/**
	 * Supplies the menu again on every poll, because dialog fields may still be null when a wait
	 * starts.
	 */
	interface Menu {
		MenuScreen get();
	}

	/** Waits until the menu is the current screen and takes keys. */
	static MenuScreen idle(Menu menu) throws Exception {
		Phone.waitFor("a menu", () -> menu.get() != null && MillionaireCanvas.currentScreen == menu.get() && menu.get().itemStatus == 1);
		return menu.get();
	}

	static void choose(Menu menu, int text) throws Exception {
		// Each step goes through idle, so a key is sent only while the menu takes keys; the row
		// must equal the resource text exactly.
		while (!Phone.rows(idle(menu))[menu.get().selectedIndex].equals(Phone.text(text))) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	/**
	 * Presses each code in order, 300 ms apiece through Phone.press, before the settling pause.
	 */
	static void keys(int... codes) throws Exception {
		for (int code : codes) {
			Phone.press(code);
		}
		Thread.sleep(700); // the multi-tap letter settles
	}

	static String store() throws Exception {
		// ISO-8859-1 maps each byte to one char, so a name can be found in the raw record whatever
		// its binary layout.
		return new String(MillionaireCanvas.readStore(Phone.text(102) + "profiles"), "ISO-8859-1");
	}

	@Test
	public void a_emptyPlaceholderAndDuplicateNamesAreRefused() throws Exception {
		assertArrayEquals(new String[] { "BEN", Phone.text(167), Phone.text(167) }, Phone.rows(engine.profileListDialog));
		// DOWN moves from BEN to the first placeholder slot.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		idle(() -> engine.profileNameDialog);
		assertEquals(Phone.text(169), engine.profileNameDialog.titleItem.lines[0]);
		keys(Phone.SOFT_RIGHT); // nothing typed: back to the list
		idle(() -> engine.profileListDialog);
		// saveGame(0) must still report success after the entry was left with no name.
		assertTrue("the settings record still saves after the name entry", MillionaireCanvas.saveGame(0));
		Phone.press(Phone.FIRE);
		idle(() -> engine.profileNameDialog);

		keys(Phone.SOFT_LEFT); // nothing typed
		// Keys 3,3,6,7,8,9,9,9 spell the placeholder EMPTY; the entry stays open with inputState
		// 0, so the name is refused just like the empty one.
		keys(51, 51, 54, 55, 56, 57, 57, 57, Phone.SOFT_LEFT); // E M P T Y, the placeholder
		assertSame(engine.profileNameDialog, MillionaireCanvas.currentScreen);
		assertEquals(0, MillionaireCanvas.inputState);

		// Five SOFT_RIGHT presses, one for each typed letter, empty the field while the entry
		// stays open.
		keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		keys(50, 50, 51, 51, 54, 54, Phone.SOFT_LEFT); // B E N, already used
		// A duplicate name leads to the notice with text 222, and slot 1 keeps the placeholder, so
		// nothing was created.
		MenuScreen notice = idle(() -> engine.profileCreatedDialog);
		assertEquals(Phone.text(222), String.join(" ", notice.items[0].lines));
		assertEquals(Phone.text(167), SaveSlots.slotNames[1]);

		Phone.press(Phone.FIRE);
		idle(() -> engine.profileListDialog);
		assertArrayEquals(new String[] { "BEN", Phone.text(167), Phone.text(167) }, Phone.rows(engine.profileListDialog));
	}

	@Test
	public void b_aNewProfileIsNamedAndKept() throws Exception {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		idle(() -> engine.profileNameDialog);
		keys(50, 54, 57, 57, 57, Phone.SOFT_LEFT); // A M Y
		idle(() -> GameEngine.mainMenu);
		assertEquals("AMY", SaveSlots.getCurrentSlotName());
		// Naming a slot also selects it and opens the main menu, and the name is already in the
		// profiles record.
		assertEquals(1, SaveSlots.currentSlot);
		assertTrue(store().contains("AMY"));
	}

	@Test
	public void c_statistics() throws Exception {
		choose(() -> GameEngine.mainMenu, 166);
		choose(() -> engine.profileMenu, 171);
		// The single-profile view is SaveSlots.currentDialog; a fresh profile shows text 179 with
		// the value 0.
		MenuScreen info = idle(() -> SaveSlots.currentDialog);
		assertEquals("AMY", info.titleItem.lines[0]);
		assertEquals(Phone.text(179), Phone.rows(info)[0]);
		assertEquals("0", Phone.rows(info)[1]);
		Phone.press(Phone.SOFT_RIGHT);

		choose(() -> engine.profileMenu, 209);
		MenuScreen stats = idle(() -> engine.statsDialog);
		assertEquals(Phone.text(209), stats.titleItem.lines[0]);
		assertEquals(Phone.text(179), stats.items[0].lines[0]);
		// The all-profile statistics keep the names in a sub-menu, which must list both AMY and
		// BEN.
		String names = String.join(",", Phone.rows(stats.subMenu));
		assertTrue(names, names.contains("AMY") && names.contains("BEN"));
		// RIGHT switches the header from text 179 to 180; after a second one more RIGHT is sent if
		// the first key was lost in an automatic flip.
		Phone.press(Phone.RIGHT);
		Thread.sleep(1000);
		if (stats.items[0].lines[0].equals(Phone.text(179))) {
			Phone.press(Phone.RIGHT); // a key that falls on a flip between names and values is cleared with it
		}
		assertEquals(Phone.text(180), stats.items[0].lines[0]);
		Phone.press(Phone.SOFT_RIGHT);
		idle(() -> engine.profileMenu);
	}

	@Test
	public void d_deleteAsksFirst() throws Exception {
		choose(() -> engine.profileMenu, 174);
		MenuScreen ask = idle(() -> engine.deleteProfileDialog);
		assertEquals(Phone.text(175), ask.titleItem.lines[0]);
		// The dialog starts on No, so FIRE alone cancels and AMY stays in slot 1.
		Phone.press(Phone.FIRE); // No
		idle(() -> engine.profileMenu);
		assertEquals("AMY", SaveSlots.slotNames[1]);
		// the time AMY spent on questions, as a played game leaves it
		SaveSlots.slotTimeUsed[1] = 5000;

		choose(() -> engine.profileMenu, 174);
		idle(() -> engine.deleteProfileDialog);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE); // Yes
		idle(() -> engine.profileListDialog);
		assertArrayEquals(new String[] { "BEN", Phone.text(167), Phone.text(167) }, Phone.rows(engine.profileListDialog));
		// After the delete, slot 1 shows the placeholder again and the stored record no longer
		// holds AMY.
		assertFalse(store().contains("AMY"));
		assertEquals("the emptied slot keeps no time", 0, SaveSlots.slotTimeUsed[1]);
	}

	@Test
	public void e_choosingAProfileOpensTheMainMenu() throws Exception {
		// FIRE takes the highlighted row, which the asserts require to be BEN in slot 0; a named
		// slot opens the main menu with no name entry.
		Phone.press(Phone.FIRE);
		idle(() -> GameEngine.mainMenu);
		assertEquals(0, SaveSlots.currentSlot);
		assertEquals("BEN", SaveSlots.getCurrentSlotName());
	}
}
