import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen the canvas shows: the game screen and each menu or dialog. The canvas
 * calls update and paint once a frame on the current screen, and setActive/activate when it
 * switches screens.
 */
public abstract class GameScreen
{
	/** The canvas the screens are shown on. */
	public static MillionaireCanvas current;
	public int screenWidth;
	public int screenHeight;
	public int centerX;
	/** Height of the upper area in which a menu centres its header block. */
	public int contentHeight;

	public GameScreen(MillionaireCanvas canvas)
	{
		current = canvas;
		screenWidth = GameCanvasScreen.screenWidth;
		screenHeight = GameCanvasScreen.screenHeight;
		centerX = screenWidth / 2;
		contentHeight = screenHeight / 2;
	}

	public abstract void update() throws Exception;

	public abstract void paint(Graphics g);

	/** Called when the screen is left, or with true when the application is interrupted. */
	public void setActive(boolean interrupted) {}

	/** Called when the screen becomes the current one. */
	public void activate() {}

	/** Receives the result of a menu: action 0 select, 1 back, 2 and 3 left and right. */
	public void onAction(MenuScreen menu, int index, String item, byte action) throws Exception {}
}
