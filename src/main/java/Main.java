/*
 * MIDlet entry point: the constructor records the singleton and builds the game canvas, pausing
 * flags a pending interrupt, and destroying calls saveGame(0) and clears the running flag.
 */
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet class for the application.
 */
public class Main extends MIDlet
{
	public static Main instance;
	public MillionaireCanvas game;

	public Main()
	{
		instance = this;
		game = new MillionaireCanvas(this);
	}

	protected void startApp()
	{
	}

	protected void pauseApp()
	{
		if (game != null) MillionaireCanvas.interruptPending = true;
	}

	protected void destroyApp(boolean unconditional)
	{
		MillionaireCanvas.saveGame(0);
		MillionaireCanvas.running = false;
	}

}
