import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameCanvasScreen
  extends GameCanvas
  implements ColorTable
{
  public static boolean running = true;
  /**
   * Sixteen fonts are created up front, one per slot, so code can index this table by a style
   * number from 0 to 15.
   */
  public static final Font[] fonts = {
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
  };
  public static final int[] fontMargins = {
    -1, 0, -1, 0, -1, 0, -1, 0, 
    -1, 0, -1, 0, -1, 0, -1, 0, 
    -1, 0, -1, 0, -1, 0, -1, 0, 
    -1, 0, -1, 0, -1, 0, -1, 0
  };
  public static int[] fontKinds;
  public static int[] fontSlots;
  public static final int[] fontResourceIds;
  public static final int[] slotFonts;
  public static final byte[] frameHeights;
  public static int viewWidth;
  private static int viewHeight;
  public static int screenWidth;
  public static int screenHeight;
  public static boolean[] settingFlags;
  public static String[] settingNames;
  public static Main midlet;
  public static int ignoredKeyCode1;
  public static int ignoredKeyCode2;
  public static boolean enabled;
  /** True when the bitmap fonts are in use. */
  public static boolean colorFonts = true;
  /** The y of the text line while a name is typed. */
  public static int baseY = 170;
  public static int[] pixelBuffer;
  
  static
  {
    // Each table has sixteen entries, one per slot, and is read by that slot's index; only slot 4
    // is a bitmap font (kind 0).
    fontKinds = new int[] { 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    fontSlots = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 11, 11, 11, 4, 4 };
    
    fontResourceIds = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, 51, 52, -1, -1, -1, 
      -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    
    // Even positions hold 0 to 15 in order and odd positions hold -1, so an index n maps to n/2
    // when n is even and to nothing when it is odd.
    slotFonts = new int[] { 0, -1, 1, -1, 2, -1, 3, -1, 4, -1, 5, -1, 6, -1, 7, -1, 8, -1, 9, -1, 10, -1, 11, -1, 12, 
      -1, 13, -1, 14, -1, 15, -1 };
    
    frameHeights = new byte[] { 5, 11, 17, 17, 17, 17 };
    
    settingFlags = new boolean[] { true, true, true, true };
    
    ignoredKeyCode1 = -11;ignoredKeyCode2 = -8;
    enabled = true;
  }
  
  public GameCanvasScreen(Main main)
  {
    // Passing false keeps key events flowing to the key methods instead of suppressing them.
    super(false);
    setFullScreenMode(true);
    midlet = main;
    // The logical screen is fixed at 240 by 320 whatever the device reports, and the view starts
    // out the same size.
    screenWidth = 240;
    screenHeight = 320;
    viewWidth = screenWidth;
    viewHeight = screenHeight;
  }
  
  public final void setScreen(Displayable screen)
  {
    if (screen == null) {
      return;
    }
    // Only switch when the target differs, so an already shown screen is not set current again.
    if (Display.getDisplay(Main.instance).getCurrent() != screen) {
      Display.getDisplay(Main.instance).setCurrent(screen);
    }
  }
  
  public void showNotify()
  {
    MillionaireCanvas.paused = false;
  }
  
  protected void hideNotify()
  {
    // The music is stopped through action 1 as soon as the canvas is hidden, so it does not keep
    // running in the background.
    soundAction(1, 0);
    MillionaireCanvas.interruptPending = true;
    MillionaireCanvas.paused = true;
  }
  
  public void paint(Graphics g) {}

  /**
   * Blends a rectangle of one ARGB colour over what is drawn, through pixelBuffer, which must
   * hold at least w*h pixels.
   */
  public static void fillAlpha(Graphics g, int argb, int x, int y, int w, int h)
  {
    for (int i = w * h - 1; i >= 0; i--) {
      pixelBuffer[i] = argb;
    }
    g.drawRGB(pixelBuffer, 0, w, x, y, w, h, true);
  }
  
  public static void vibrate(int duration)
  {
    // Vibration is best effort; devices that throw here are ignored and the call returns quietly.
    try
    {
      if (settingFlags[1]) {
        Display.getDisplay(Main.instance).vibrate(duration);
      }
      return;
    }
    catch (Exception e) {}
  }
  
  public static int soundAction(int action)
  {
    return soundAction(action, 0);
  }
  
  /**
   * Plays, restarts, stops or releases the music through Haptics. Action 2 is the only one that
   * returns 1, and only when the music needs no restart or restarts; every other action,
   * including unknown ones, returns 0.
   */
  public static int soundAction(int action, int soundId)
  {
    switch (action)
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
      // Flag 0 (sound) gates the music, and flag 1 (vibration) separately gates vibrate.
      if (settingFlags[0]) {
        Haptics.play(soundId);
      }
      break;
    }
    return 0;
  }
  
  public static int openUrl(int type, String url)
  {
    switch (type)
    {
    // Only request type 0 opens anything; other types are ignored and still return 0.
    case 0: 
      try
      {
        MillionaireCanvas.midlet.platformRequest(url);
      }
      catch (Exception e) {}
      break;
    }
    return 0;
  }
  
  // Maps a raw key code to the game's key bit flags
  public final int keyToFlag(int keyCode)
  {
    // Key 5 is checked before the number keys and game actions so that it always yields the fire
    // bit 16.
    if (keyCode == Canvas.KEY_NUM5) {
      return 16;
    }
    if (keyCode == -6) {
      // When the layout is mirrored the two soft keys swap bits, so the left and right soft keys
      // (-6, -7) trade the 64 and 128 flags.
      return MillionaireCanvas.mirrored ? 128 : 64;
    }
    if (keyCode == -7) {
      return MillionaireCanvas.mirrored ? 64 : 128;
    }
    switch (keyCode)
    {
    case Canvas.KEY_NUM2: 
      return 1;
    case Canvas.KEY_NUM8: 
      return 2;
    case Canvas.KEY_NUM4: 
      return 4;
    case Canvas.KEY_NUM6: 
      return 8;
    case Canvas.KEY_NUM1: 
      return 256;
    case Canvas.KEY_NUM3: 
      return 512;
    case Canvas.KEY_NUM7: 
      return 1024;
    case Canvas.KEY_NUM9: 
      return 2048;
    case Canvas.KEY_STAR: 
      return 4096;
    }
    // Keys with no direct mapping fall back to the device's game actions, so arrow keys give the
    // same bits as 2, 8, 4, 6 and 5.
    switch (getGameAction(keyCode))
    {
    case Canvas.UP: 
      return 1;
    case Canvas.DOWN: 
      return 2;
    case Canvas.LEFT: 
      return 4;
    case Canvas.RIGHT: 
      return 8;
    case Canvas.FIRE: 
      return 16;
    }
    // Any unrecognised key yields 8192, which is outside every known bit.
    return 8192;
  }
}
