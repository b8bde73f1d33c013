import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class GameCanvasScreen
  extends GameCanvas
  implements ColorTable
{
  public static boolean running = true;
  public static final Font[] fonts = {
    Font.getFont(0, 0, 8), Font.getFont(0, 0, 8), Font.getFont(0, 0, 8), Font.getFont(0, 0, 8),
    Font.getFont(0, 0, 8), Font.getFont(0, 0, 8), Font.getFont(0, 0, 8), Font.getFont(0, 0, 8),
    Font.getFont(0, 0, 8), Font.getFont(0, 0, 8), Font.getFont(0, 0, 8), Font.getFont(0, 0, 8),
    Font.getFont(0, 0, 8), Font.getFont(0, 0, 8), Font.getFont(0, 0, 8), Font.getFont(0, 0, 8)
  };
  /**
   * Sixteen fonts are created up front, one per slot, so code can index this table by a style
   * number from 0 to 15.
   */
  public static final int[] alternatingFlags = {
    -1, 0, -1, 0, -1, 0, -1, 0, 
    -1, 0, -1, 0, -1, 0, -1, 0, 
    -1, 0, -1, 0, -1, 0, -1, 0, 
    -1, 0, -1, 0, -1, 0, -1, 0
  };
  public static int[] frameDelays;
  public static int[] frameCounts;
  public static final int[] keyCodeMap;
  public static final int[] indexMap;
  public static final byte[] sizes;
  public static int viewWidth;
  private static int viewHeight;
  public static int screenWidth;
  public static int screenHeight;
  public static boolean[] enabledFlags;
  public static String[] labels;
  public static Main midlet;
  public static int offsetX;
  public static int offsetY;
  public static boolean enabled;
  /** True when the bitmap fonts are in use. */
  public static boolean colorFonts = true;
  /** The y of the text line while a name is typed. */
  public static int baseY = 170;
  public static int[] pixelBuffer;
  
  static
  {
    String[] keyLabels = { "2", "8", "4", "6", "1", "3", "7", "9" };
    
    // Each table has sixteen entries, one per slot, and is read by that slot's index; only slot 4
    // has a delay of 0.
    frameDelays = new int[] { 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    frameCounts = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 11, 11, 11, 4, 4 };
    
    keyCodeMap = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, 51, 52, -1, -1, -1, 
      -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    
    // Even positions hold 0 to 15 in order and odd positions hold -1, so an index n maps to n/2
    // when n is even and to nothing when it is odd.
    indexMap = new int[] { 0, -1, 1, -1, 2, -1, 3, -1, 4, -1, 5, -1, 6, -1, 7, -1, 8, -1, 9, -1, 10, -1, 11, -1, 12, 
      -1, 13, -1, 14, -1, 15, -1 };
    
    sizes = new byte[] { 5, 11, 17, 17, 17, 17 };
    
    enabledFlags = new boolean[] { true, true, true, true };
    
    offsetX = -11;offsetY = -8;
    enabled = true;
  }
  
  public GameCanvasScreen(Main paramMain)
  {
    // Passing false keeps key events flowing to the key methods instead of suppressing them.
    super(false);
    setFullScreenMode(true);
    midlet = paramMain;
    // The logical screen is fixed at 240 by 320 whatever the device reports, and the view starts
    // out the same size.
    screenWidth = 240;
    screenHeight = 320;
    viewWidth = screenWidth;
    viewHeight = screenHeight;
  }
  
  public final void setScreen(Displayable paramDisplayable)
  {
    if (paramDisplayable == null) {
      return;
    }
    Displayable localDisplayable;
    // Only switch when the target differs, so an already shown screen is not set current again.
    if ((localDisplayable = Display.getDisplay(Main.instance).getCurrent()) != paramDisplayable) {
      Display.getDisplay(Main.instance).setCurrent(paramDisplayable);
    }
  }
  
  public void showNotify()
  {
    MillionaireCanvas.paused = false;
  }
  
  protected void hideNotify()
  {
    // Vibration is stopped through action 1 as soon as the canvas is hidden, so it does not keep
    // running in the background.
    dispatch(1, 0);
    MillionaireCanvas.reloadRequested = true;
    MillionaireCanvas.paused = true;
  }
  
  public void paint(Graphics paramGraphics) {}

  /**
   * Blends a rectangle of one ARGB colour over what is drawn, through pixelBuffer, which must
   * hold at least w*h pixels.
   */
  public static void fillAlpha(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    for (int i = paramInt4 * paramInt5 - 1; i >= 0; i--) {
      pixelBuffer[i] = paramInt1;
    }
    paramGraphics.drawRGB(pixelBuffer, 0, paramInt4, paramInt2, paramInt3, paramInt4, paramInt5, true);
  }
  
  public static void vibrate2(int paramInt)
  {
    // Vibration is best effort; devices that throw here are ignored and the call returns quietly.
    try
    {
      if (enabledFlags[1]) {
        Display.getDisplay(Main.instance).vibrate(paramInt);
      }
      return;
    }
    catch (Exception localException) {}
  }
  
  public static int performAction(int paramInt)
  {
    return dispatch(paramInt, 0);
  }
  
  /**
   * Action 2 is the only one that returns 1, and only when haptics are available; every other
   * action, including unknown ones, returns 0.
   */
  public static int dispatch(int paramInt1, int paramInt2)
  {
    switch (paramInt1)
    {
    case 0: 
      Haptics.releaseBuffers();
      break;
    case 1: 
      Haptics.stop();
      break;
    case 2: 
      if (Haptics.ensurePlaying()) {
        return 1;
      }
      break;
    case 3: 
      // Flag 0 gates the haptics path, and flag 1 separately gates vibrate2.
      if (enabledFlags[0]) {
        Haptics.play(paramInt2);
      }
      break;
    }
    return 0;
  }
  
  public static int openUrl(int paramInt, String paramString)
  {
    switch (paramInt)
    {
    // Only request type 0 opens anything; other types are ignored and still return 0.
    case 0: 
      try
      {
        ((MIDlet)MillionaireCanvas.midlet).platformRequest(paramString);
      }
      catch (Exception localException) {}
      break;
    }
    return 0;
  }
  
  // Maps a raw key code to the game's key bit flags
  public final int keyToFlag(int paramInt)
  {
    // Key 5 is checked before the number keys and game actions so that it always yields the fire
    // bit 16.
    if (paramInt == 53) {
      return 16;
    }
    if (paramInt == -6) {
      // When the layout is mirrored the two soft keys swap bits, so the left and right soft keys
      // (-6, -7) trade the 64 and 128 flags.
      return MillionaireCanvas.mirrored ? 128 : 64;
    }
    if (paramInt == -7) {
      return MillionaireCanvas.mirrored ? 64 : 128;
    }
    switch (paramInt)
    {
    case 50: 
      return 1;
    case 56: 
      return 2;
    case 52: 
      return 4;
    case 54: 
      return 8;
    case 49: 
      return 256;
    case 51: 
      return 512;
    case 55: 
      return 1024;
    case 57: 
      return 2048;
    case 42: 
      return 4096;
    }
    // Keys with no direct mapping fall back to the device's game actions, so arrow keys give the
    // same bits as 2, 8, 4, 6 and 5.
    switch (((Canvas)this).getGameAction(paramInt))
    {
    case 1: 
      return 1;
    case 6: 
      return 2;
    case 2: 
      return 4;
    case 5: 
      return 8;
    case 8: 
      return 16;
    }
    // Any unrecognised key yields 8192, which is outside every known bit.
    return 8192;
  }
}
