/*
 * Drives the main menu's Exit entry twice: first it declines the confirmation and checks that the
 * MIDlet still runs and the MILLIONAIRE4 store holds no record, then it confirms and waits until
 * the MIDlet stops and one record appears, whose leading fields it reads in order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 13: Exit asks first; confirmed, destroyApp saves the MILLIONAIRE4 record and the MIDlet ends. */
public class ExitTest {

	@Test
	public void exitAsksThenSavesAndEnds() throws Exception {
		Phone.startToMainMenu();
		Phone.choose(Phone.text(20));
		MenuScreen ask = Phone.menu();
		assertEquals(Phone.text(20), ask.titleItem.lines[0]);
		assertEquals(Phone.text(99), String.join(" ", ask.items[0].lines));
		Phone.press(Phone.SOFT_RIGHT); // not now
		Phone.waitFor("the main menu", () -> MillionaireCanvas.currentScreen == GameEngine.mainMenu);
		assertTrue(MillionaireCanvas.running);
		// Opening with true creates the store if it is absent, so on a fresh device the zero count
		// is checked instead of an exception being thrown.
		RecordStore store = RecordStore.openRecordStore("MILLIONAIRE4", true);
		assertEquals("nothing saved it yet", 0, store.getNumRecords());
		store.closeRecordStore();

		Phone.choose(Phone.text(20));
		Phone.menu();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the MIDlet to end", () -> !MillionaireCanvas.running);
		Phone.waitFor("the record", () -> RecordStore.openRecordStore("MILLIONAIRE4", false).getNumRecords() == 1);
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(MillionaireCanvas.readStore("MILLIONAIRE4")));
		assertEquals("the first run", 1, record.readInt());
		// The boolean between the run count and the name is read only to reach the name, and its
		// value is not checked.
		record.readBoolean();
		assertEquals("the player's name", "A", record.readUTF());
	}
}
