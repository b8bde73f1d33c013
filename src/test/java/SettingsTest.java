import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Job 8 with the music and vibration calls of job 13: sound, vibration and the order round first
 * toggle in the main and the pause menu, are kept as bit i of the settings record, and reach the
 * theme's MMAPI player, Display.vibrate and the next game's first level; the pause menu's quit
 * goes back to the main menu.
 */
public class SettingsTest {
	static final List<Integer> vibrations = new ArrayList<Integer>();

	static boolean themePlays() throws Exception {
		Field player = Haptics.class.getDeclaredField("currentPlayer");
		player.setAccessible(true);
		return player.get(null) != null && ((Player) player.get(null)).getState() == Player.STARTED;
	}

	static byte record() throws Exception {
		byte[] record = MillionaireCanvas.readStore("settings");
		assertEquals(1, record.length);
		return record[0];
	}

	@Test
	public void settingsToggleAndAreKept() throws Exception {
		Phone.startToMainMenu(); // the sound prompt answered No
		final Device device = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("vibrate")) {
							vibrations.add((Integer) args[0]);
						}
						return method.invoke(device, args);
					}
				}));
		Phone.choose(Phone.text(17));
		MenuScreen settings = Phone.menu();
		assertEquals(Phone.text(17), settings.titleItem.lines[0]);
		assertArrayEquals(new String[] { Phone.text(30) + " " + Phone.text(35), Phone.text(32) + " " + Phone.text(34),
				Phone.text(33) + " " + Phone.text(34) }, Phone.rows(settings));
		Phone.choose(Phone.text(30));
		Phone.choose(Phone.text(32)); // off: no vibration
		assertTrue(vibrations.isEmpty());
		Phone.choose(Phone.text(32)); // on again: a 500 ms sample
		assertEquals("[500]", vibrations.toString());
		Phone.choose(Phone.text(33));
		assertArrayEquals(new String[] { Phone.text(30) + " " + Phone.text(34), Phone.text(32) + " " + Phone.text(34),
				Phone.text(33) + " " + Phone.text(35) }, Phone.rows(settings));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the main menu", () -> MillionaireCanvas.currentScreen == GameEngine.mainMenu);
		assertEquals(3, record());
		Phone.waitFor("sound on to play the theme", SettingsTest::themePlays);

		// without the order round first the game starts at level 0; its pause menu has the settings
		Phone.choose(Phone.text(25));
		Phone.question();
		assertEquals(0, GameEngine.level);
		Phone.press(Phone.SOFT_RIGHT);
		MenuScreen pause = Phone.menu();
		assertSame(MillionaireCanvas.gameHandler.pauseMenu, pause);
		Phone.choose(Phone.text(17));
		Phone.choose(Phone.text(33));
		Phone.choose(Phone.text(30));
		Phone.press(Phone.SOFT_RIGHT);
		assertSame(pause, Phone.menu());
		assertEquals(6, record());

		Phone.choose(Phone.text(125));
		MenuScreen quit = Phone.menu();
		assertEquals(Phone.text(125), quit.titleItem.lines[0]);
		assertEquals(Phone.text(103), String.join(" ", quit.items[0].lines));
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> MillionaireCanvas.currentScreen == GameEngine.mainMenu);
		assertEquals(0, GameEngine.state);
		assertTrue("sound off keeps the menu music silent", !themePlays());
	}
}
