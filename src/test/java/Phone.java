import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet on MicroEmulator's headless device with the project's JAD and drives its
 * canvas with key presses, as the phone's keypad would.
 */
public final class Phone {
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	public static final int UP = Canvas.KEY_NUM2;
	public static final int DOWN = Canvas.KEY_NUM8;
	public static final int LEFT = Canvas.KEY_NUM4;
	public static final int RIGHT = Canvas.KEY_NUM6;
	public static final int FIRE = Canvas.KEY_NUM5;

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the MIDlet; each extra "key: value" line is added to the JAD. */
	public static MillionaireCanvas start(String... jadLines) throws Exception {
		StringBuilder jad = new StringBuilder(new String(Files.readAllBytes(Paths.get("quiz.jad")), "UTF-8"));
		for (String line : jadLines) {
			jad.append(line).append('\n');
		}
		File file = File.createTempFile("quiz", ".jad");
		file.deleteOnExit();
		try (FileWriter out = new FileWriter(file)) {
			out.write(jad.toString());
		}
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "--propertiesjad", file.getPath(), "Main" });
		waitFor("the canvas", new Condition() {
			public boolean holds() {
				return Main.instance != null && Main.instance.game != null;
			}
		});
		return Main.instance.game;
	}

	/** Starts the MIDlet, answers the sound prompt and the title, and chooses (or names) the first profile. */
	public static MillionaireCanvas startToMainMenu(String... jadLines) throws Exception {
		MillionaireCanvas canvas = start(jadLines);
		waitFor("the sound prompt", new Condition() {
			public boolean holds() {
				return MillionaireCanvas.currentScreen instanceof MenuScreen && MillionaireCanvas.state == 100;
			}
		});
		press(SOFT_LEFT);
		waitFor("the title", new Condition() {
			public boolean holds() {
				return MillionaireCanvas.state == 2;
			}
		});
		press(FIRE);
		waitFor("the profile list", new Condition() {
			public boolean holds() {
				return MillionaireCanvas.currentScreen == MillionaireCanvas.gameHandler.profileListDialog;
			}
		});
		press(FIRE);
		waitFor("the name entry or the main menu", new Condition() {
			public boolean holds() {
				return MillionaireCanvas.inputState != -1 || MillionaireCanvas.currentScreen == GameEngine.mainMenu;
			}
		});
		if (MillionaireCanvas.inputState != -1) {
			// the first slot is empty: name it "A" (key 2 once) and confirm with the left soft key
			press(UP);
			press(SOFT_LEFT);
		}
		waitFor("the main menu", new Condition() {
			public boolean holds() {
				return MillionaireCanvas.currentScreen == GameEngine.mainMenu;
			}
		});
		return canvas;
	}

	public static void press(int key) throws InterruptedException {
		Main.instance.game.keyPressed(key);
		Thread.sleep(150);
		Main.instance.game.keyReleased(key);
		Thread.sleep(150);
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (canvas state " + MillionaireCanvas.state + ")");
			}
			Thread.sleep(50);
		}
	}

	/** The texts of a menu's rows. */
	public static String[] rows(MenuScreen menu) {
		String[] rows = new String[menu.items.length];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = menu.items[i].lines == null ? null : menu.items[i].lines[0];
		}
		return rows;
	}

	/** Waits until the canvas shows a menu or dialog that takes keys, and returns it. */
	public static MenuScreen menu() throws Exception {
		waitFor("a menu", new Condition() {
			public boolean holds() {
				return MillionaireCanvas.currentScreen instanceof MenuScreen && ((MenuScreen) MillionaireCanvas.currentScreen).itemStatus == 1;
			}
		});
		return (MenuScreen) MillionaireCanvas.currentScreen;
	}

	/** Moves the shown menu's highlight down to the first row that starts with the text and selects it. */
	public static void choose(String row) throws Exception {
		MenuScreen menu = menu();
		for (int i = 0; !rows(menu)[menu.selectedIndex].startsWith(row); i++) {
			if (i > menu.items.length) {
				throw new AssertionError("no row " + row + " in " + String.join(", ", rows(menu)));
			}
			press(DOWN);
		}
		press(FIRE);
	}

	/** From the main menu, turns off "Order round first" in Settings, so that a game starts at level 0, and goes back. */
	public static void turnOffOrderRoundFirst() throws Exception {
		choose(text(17));
		choose(text(33));
		press(SOFT_RIGHT);
	}

	/** Whether the game shows a question whose answers take keys. */
	public static boolean asking() {
		GameEngine engine = MillionaireCanvas.gameHandler;
		return MillionaireCanvas.currentScreen == engine && GameEngine.state == 2 && engine.labelsShown && engine.confirmVisible;
	}

	/** Waits until the game shows a question whose answers take keys. */
	public static GameEngine question() throws Exception {
		waitFor("a question", Phone::asking);
		return MillionaireCanvas.gameHandler;
	}

	/** Waits for the question of the level; select cuts the money display and the cheque short and closes the money tree. */
	public static QuestionData questionAt(final int level) throws Exception {
		final GameEngine engine = MillionaireCanvas.gameHandler;
		waitFor("the reveal", () -> GameEngine.level == level || GameEngine.state == 3 && engine.phase >= 1);
		waitFor("level " + level, () -> GameEngine.level == level);
		while (true) {
			waitFor("level " + level, () -> GameEngine.level == level && (asking() || GameEngine.state == 13
					|| GameEngine.state == 8 && engine.labelsShown || GameEngine.state == 4 && engine.moneyTreeVisible));
			if (asking()) {
				return engine.questionData;
			}
			press(FIRE);
		}
	}

	/** Moves the focus to answer 0-3 of the shown question and selects it, as a player would. */
	public static void answer(int choice) throws Exception {
		GameEngine engine = question();
		for (int i = 0; engine.selectedIndex != choice + 5; i++) {
			if (i > 20) {
				throw new AssertionError("answer " + choice + " takes no focus");
			}
			press(DOWN);
		}
		press(FIRE);
	}

	/** Answers 0-3 and, where the game asks for the final answer, says Yes. */
	public static void finalAnswer(int choice) throws Exception {
		answer(choice);
		waitFor("the prompt or the lock", () -> GameEngine.state == 5 || GameEngine.state == 3);
		if (GameEngine.state == 5) {
			press(LEFT);
			press(FIRE); // Yes
		}
	}

	public static String text(int index) {
		return MillionaireCanvas.texts[index];
	}
}
