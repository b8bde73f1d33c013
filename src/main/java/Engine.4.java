/*
 * Runs the game as a state machine kept in the static field state: tick() advances whichever state
 * is current and paint() draws the same state into the screen or into a 128x160 back buffer.
 * Startup runs through initApp, which loads tooltip images, fonts and saved settings, builds the
 * MainStage and loads the language text before entering GS_INGAME. setBrand shows numbered brand
 * images one after another, then hands over to the splash screen, and a key press there opens the
 * profile menu. Settings persist to a record store through loadRMS and saveRMS, which must read
 * and write the same fields in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Most state lives in static fields so that other classes can read and change it without holding
 * this instance.
 */
public class Engine extends Device implements Runnable, CommandListener {

	private boolean resumeSound;
	public static boolean ignoreEvent;
	private long lastTick;

	/**
	 * The last sound played is kept so that leaving pause can play it again; -1 means there is
	 * nothing to replay.
	 */
	public static int lastSound = -1;
	public static boolean vibrateOn = true;

	public static Engine instance;

	public static int tick;								// incremented once per tick
	private int logicCounter;

	public static DeviceImage[] imgTips;
	public static DeviceImage[] phoneFriendArrows;
	public static DeviceImage[] imgFriends;

	public static int state = GS_UNUSED;
	/**
	 * When a key ends GS_PAUSE, this state is restored.
	 */
	public static int pauseState = 0;

	private static boolean isPainting = false;

	public static boolean frenchLocale = false;
	public static String lang=null;

	public static boolean DOUBLE_BUFFERING = false;
	Image dbuff=null;
	public static GameStage curGameStage;

	/**
	 * While this is above zero, paint returns before drawing anything.
	 */
	public static int skipFrameCounter=0; // used to skip showing first frame(s)
	public static int brandIndex;

	private static DeviceImage
		imgBrand, imgBrand_TF1_1,
		imgBrand_TF1_2;

	boolean celedorLogoDisplayed = true;

 	/**
 	 * Holds milliseconds left; a negative value means the countdown is paused, and its absolute
 	 * value is the time left.
 	 */
 	private static int demoTimer;
	DeviceImage imgLogo, imgSplashGluStrip;
	Lozenge titleLozenge;
	private String[] languageFiles;

	static MainStage newStage;

	public static boolean reverseTooltips;
	private static String defaultName = "";
	private static int runCount;

	public static String[] text;

	public static Vector downloadPackNames = new Vector();
	public static String currQuestionPackBeingPlayed = "";
	public static long billingPPPTime = -1L;
	public static int billingPPPLevels = -1;
	public static byte pppGameType = -1;

	/**
	 * Any value other than InputString_STATE_DEAD means a name is being typed, which makes tick
	 * and paint also drive the text entry.
	 */
	public static int InputString_state = InputString_STATE_DEAD;

	/**
	 * Called once per tick. An exception anywhere in the step is swallowed, and tick is then not
	 * incremented for that step.
	 */
	private void tick() {
		try {
			// Sound resumption is retried on every tick until soundFunction(2) returns 0.
			if (resumeSound)
				resumeSound = (soundFunction(2) == 0);

			switch (state) {
				case GS_INIT_APP:
					initApp();
					break;

				case GS_SPLASH:
					tickSplash();
					break;

				case GS_PAUSE:
					// Any key leaves pause, and the key buffers are cleared so that this press is
					// not also taken as game input.
					if (hasAnyKeyPressed()) {
						state = pauseState;

						if (lastSound != -1)
							soundFunction(3, lastSound);

						resetKeyBuffers();

						if (newStage != null){
							newStage.resetKeyPressTiming();
							newStage.repaintAll = true;
						}
					}
					break;

				case GS_BRAND:
					tickBrand(false);
					break;

				case 30:
					Demo_tick();
					break;

				// Uses fixed demo index 3, and goes to state 100 when demo mode is off.
				case 40:
					int demoIndex = 3;

					if (Demo_isEnabled() && demoIndex != -1) {
						paintLoading();
						Demo_init(demoIndex);
					} else {
						state = 100;
					}
					break;

				case GS_INGAME:
					if (curGameStage != null) {
						curGameStage.tick();
						if(Engine.InputString_state != InputString_STATE_DEAD)
						{
							// A non-null result means the player has confirmed a name, so it is
							// checked and stored at this point.
							Engine.defaultName = Engine.InputString_tickInputString();
							if (defaultName != null)
							{
								// Check for duplicate name before continuing.
								if (PlayerProfile.checkForDuplicateNames(defaultName))
								{
									Engine.newStage.showDuplicateNameInfo();
									// Returning here leaves the entry active so that the player
									// can choose another name, and it also skips the tick
									// increment.
									return;
								}

								switch(Engine.InputString_state)
								{
									case InputString_STATE_ENTER_PROPFILE_NAME: // Create profile
										PlayerProfile.profileName [PlayerProfile.currProfile] = Engine.defaultName;
										PlayerProfile.saveProfilesToRMS();
										setCurrentGameStage( Engine.newStage.rootMenu );
										break;
								}
								// Resets the input state to dead so that later ticks stop calling
								// the entry code.
								Engine.InputString_reset();

							}
						}
					}
					break;
			}

			tick++;
		} catch (Exception e) {}
	}

	/**
	 * The back buffer is created once, on first use, at the fixed screen size of 128x160, and is
	 * blitted to the screen after all drawing is done.
	 */
	public void paint(Graphics screenGraphics) {
		// Local definitions
		Graphics g;

		// If double buffering is turned on then
		// we must assign the double buffer image
		// and graphics object
		if (DOUBLE_BUFFERING) {
			if (dbuff == null)
				dbuff = Image.createImage(128, 160);
			g = dbuff.getGraphics();
		} else
			g = screenGraphics;

		// Do we have to draw the current frame
		if (skipFrameCounter > 0) {
			return;
		}

		// Errors while drawing are ignored
		try {
			switch ( state )
			{
				case GS_SPLASH:
					paintSplash( g );
					if (Demo_isEnabled())
						FontMgr.drawString(0, g, text[123], 64, 149, Graphics.TOP | Graphics.HCENTER);
				break;

				case GS_LOADING:
				case GS_CLOSE_GAMEWORLD:
				case GS_CAMERA:
					cls(g, 0);
					FontMgr.realise(4);
					// Subtraction binds before the shift, so this is (160 - h) >> 1, which centres
					// one line of text vertically; for example, h = 10 gives y = 75.
					FontMgr.drawString( 4, g, (text == null) ? "..." : text[41], 64, 160 - (FontMgr.charHeight[0] ) >> 1, Graphics.TOP | Graphics.HCENTER);
				break;

				case GS_PAUSE:
					cls(g, 0);
					if (!Device.USE_BITMAP_FONTS) {
						g.setColor(0xFFFFFF);
						FontMgr.drawString( 1, g, text[43], 64, 160 - (FontMgr.charHeight[0]) >> 1, Graphics.TOP | Graphics.HCENTER);
					} else
						FontMgr.drawString( 4, g, text[43], 64, 160 - (FontMgr.charHeight[0]) >> 1, Graphics.TOP | Graphics.HCENTER);
				break;

				case GS_BRAND:
					paintBrand( g );
				break;

				case GS_COMMUNICATING:
					cls(g, 0);
					FontMgr.drawString( 4, g, text[124], 64, 160 - (FontMgr.charHeight[0]) >> 1, Graphics.TOP | Graphics.HCENTER);
				break;

				case 30:
					Demo_paint(g);
				break;

				case GS_INGAME:
					if ( curGameStage != null ) {
						// Call the displayed stages paint method
						curGameStage.paintScreen(g);
						// The name-entry menu is flagged for a full repaint so that the typed text
						// stays in step with the stage below it, which is then drawn at 2,89.
						if(Engine.InputString_state != InputString_STATE_DEAD) {
							Engine.newStage.enterNameBgMenu.repaintAll = true;
							Engine.InputString_paintInputString(g, 2, 89);
						}
					}
				break;
			}

		} catch (Exception e) { }

		// The superclass paint runs after the state has drawn, so anything it draws appears on
		// top.
		super.paint(g);

		if (DOUBLE_BUFFERING) {
			// Redraw the backbuffer
			screenGraphics.drawImage(dbuff, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		isPainting = false;
	}

	/**
	 * Runs once from GS_INIT_APP. The tips sheet is split into 9 frames, and font slots 0 to 15
	 * are realised up front.
	 */
	private void initApp() {
		setBackLight(true);
		paintLoading();
		debugLoad("imgTips");
		imgTips = new DeviceImage(ResourceMaster_getResource(Resources_TIPS_PNG)).divide(9);
		for (int i = 0; i < 16; i++)
			FontMgr.realise(i);
		String skPos = getJadValue("ms-skPos");
		if (skPos != null) {
			// The JAD property ms-skPos set to "1" swaps the soft-key tooltips to the opposite
			// sides.
			reverseTooltips = skPos.equals("1");
		}

		debugLoad("RMS");
		loadRMS(RMS_SETTINGS);

		// The run count loaded from settings is raised only in memory; it reaches storage only
		// when saveRMS runs.
		runCount++;

		try {
			debugLoad("MainStage");
			newStage = new MainStage( Main.instance.engine );
			debugLoad("Backgrounds");
			newStage.initBgImage();
			debugLoad("Menu Res");
			newStage.initMenuRes();

			// The state becomes GS_INGAME only if the stage built without throwing;
			// setLanguageSelect then sets it again through setSoundEnable.
			state=GS_INGAME;
			ignoreEvent = false;
		} catch (Exception e) {}

		debugLoad("initApp2 ");
		paintLoading();

		// And do we have any and if so which language file to use?
		setLanguageSelect();

		debugLoad("initApp3 ");

		debugLoad("end init APP");

		// Gives the timing code its starting point once initialisation is done.
		lastTick = System.currentTimeMillis();
	}

	private void initGameWorld() {
		paintLoading();

		System.gc();

		state = GS_INGAME;
	}

	public void setBrand() {
		brandIndex = 0;

		resetKeyBuffers();

		state = GS_BRAND;
		tickBrand(true);
	}

	public void closeBrand() {
		imgBrand = null;
		if (frenchLocale && brandIndex > 0) {
			imgBrand_TF1_1 = null;
			imgBrand_TF1_2 = null;
		}
	}

	/**
	 * Each call after BRAND_DELAY ms loads brand<n>.png and increments n; a missing image, an
	 * exception, or the key with code 64 (when not forced) ends the sequence and opens the splash.
	 */
	public void tickBrand(boolean forceClose) {
		boolean close = false;

		// Only the ordinary per-tick call can be skipped by key 64; the forced call from setBrand
		// always loads brand0.png at once.
		if (!forceClose && key(64))
			close = true;

		//	gets called each tick
		else if ((int) System.currentTimeMillis() - logicCounter > BRAND_DELAY || forceClose ) {
			try {
					// The first image is drawn on white; once one image has already been shown,
					// this flag switches later images to a black background.
					if (imgBrand != null)
						celedorLogoDisplayed = false;
				imgBrand = null;
				byte[] imageData = ResourceMaster_getResourceFromJar("brand" + brandIndex + ".png");

				if (imageData != null)
					imgBrand = new DeviceImage(imageData);

				// In the French locale, brand 0 also loads two extra images that paintBrand stacks
				// around it.
				if ( frenchLocale && brandIndex == 0) {
					imageData = ResourceMaster_getResourceFromJar("tfl.png");
					if (imageData != null )
						imgBrand_TF1_1 =  new DeviceImage(imageData);
					imageData = ResourceMaster_getResourceFromJar("presents.png");
					if (imageData != null )
						imgBrand_TF1_2 =  new DeviceImage(imageData);

				}

				if (imgBrand == null)
					close = true;

				// After this increment, brandIndex is one more than the image now loaded, which is
				// why paintBrand and closeBrand test brandIndex 1 and brandIndex > 0.
				brandIndex++;
				logicCounter = (int) System.currentTimeMillis();
			} catch (Exception e) {
				close = true;
			}
		}

		if (close)
		{
			closeBrand();

			System.gc();

			setSplash();
		}
	}

	private void paintBrand(Graphics g) {
		if (celedorLogoDisplayed )
			cls(g, 0xffffff);
		else{
// Clear screen
			cls(g, 0);
		}
		// brandIndex 1 means brand0.png is on screen, the only image that gets the stacked French
		// layout.
		if ( frenchLocale && brandIndex == 1) {

			if ( ( imgBrand != null) && (imgBrand_TF1_1 != null) && (imgBrand_TF1_2 != null)){
				// With heights 40, 20 and 20 the stack leaves 160-40-20-10-20 = 70 rows, halved to
				// a top margin of 35.
				int ypos = 160 - imgBrand.height - imgBrand_TF1_1.height - ( imgBrand_TF1_2.height >> 1 ) - imgBrand_TF1_2.height;

				{
					// centre the stacked images vertically
					ypos >>= 1;
				}
				imgBrand_TF1_1.drawImage(g, (128 - imgBrand_TF1_1.width) >> 1, ypos );
				ypos += imgBrand_TF1_1.height;
				imgBrand.drawImage(g, (128 - imgBrand.width) >> 1, ypos );
				// The gap below the brand image is half the height of the last image, matching the
				// half height already taken out of the margin.
				ypos += imgBrand.height + ( imgBrand_TF1_2.height >> 1 );
				imgBrand_TF1_2.drawImage(g, (128 - imgBrand_TF1_2.width) >> 1, ypos );
			}
		}
		else{
			if ( imgBrand != null)
				imgBrand.drawImage(g, (128 - imgBrand.width) >> 1, (160 - imgBrand.height) >> 1);
		}
		paintTooltips(g, TOOLTIP_PRESS);
	}


	/**
	 * Every screen fill in this class assumes the fixed 128x160 display.
	 */
	public static void cls(Graphics g, int colour) {
		// Clear screen
		g.setColor(colour);
		g.fillRect(0, 0, 128, 160);
	}

	public static void initDemoTimer(int secs) {
		demoTimer = secs * 1000;
	}

	public static void pauseDemoTimer() {
		if (demoTimer > 0)
			demoTimer = -demoTimer;
	}

	public static void resumeDemoTimer() {
		if (demoTimer < 0)
			demoTimer = -demoTimer;
	}

	/**
	 * Each call takes off 50 ms, which assumes 20 ticks per second; initDemoTimer(3) therefore
	 * expires after 60 calls. It returns true only at exactly zero, so a paused (negative) timer
	 * never reports expiry, but a timer that was never set does.
	 */
	public static boolean tickDemoTimer() {
		if (demoTimer > 0) {
			demoTimer -= 1000 / 20;

			if (demoTimer < 0)
				demoTimer = 0;
		}
		return (demoTimer == 0);
	}

	private void setSoundEnable()
	{
		state = GS_INGAME;
		newStage.setEnableSound();
	}


	/**
	 * GS_LOADING is shown while the splash resources load; the state becomes GS_SPLASH only once
	 * they are ready.
	 */
	private void setSplash() {
		ignoreEvent = false;

		state = GS_LOADING;
		paintLoading();
		soundFunction(3, 0);
		resetKeyBuffers();

		// Load the splash image bottom section
		byte[] imgBuffer;
		if ( frenchLocale)
			imgBuffer = ResourceMaster_getResourceFromJar("splash_glu_strip_fr.png");
		else
			imgBuffer = ResourceMaster_getResourceFromJar("splash_glu_strip.png");
		if ( imgBuffer != null)
			imgSplashGluStrip = new DeviceImage(imgBuffer);


		// Looks for a logo named after the language code in text[102] and falls back to logo.png.
		imgBuffer = ResourceMaster_getResourceFromJar("logo_"+text[102]+".png");
		if (imgBuffer == null)
			imgBuffer = ResourceMaster_getResourceFromJar("logo.png");

		// Set the banner logo
		imgLogo = new DeviceImage(imgBuffer);

		// Set the lozenger version
		titleLozenge = new Lozenge(null, text[164], 0,104, Lozenge.CENTER,Lozenge.NORMAL,0, newStage );

		// When a language is set and text[102] is not "en", the lozenge text moves down 2 pixels.
		if ( lang != null && ( !(text[102].equals("en"))) )
		{
			titleLozenge.lozengeTextYOffset = 2;
		}

        // The lozenge goes through SELECTED and then OPENED; paintSplash shows the blinking prompt
        // only in OPENED.
        titleLozenge.setState(Lozenge.SELECTED);

		titleLozenge.setState(Lozenge.OPENED);
		state = GS_SPLASH;

		resetKeyBuffers();
	}

	private void tickSplash() {


		// Any key ends the splash: its images are freed, the background is reloaded if missing,
		// and the in-game sprites are loaded.
		if (hasAnyKeyPressed()) {
			closeSplash();
			// Reload these
			if ( newStage.bgImage == null )
			{
				try {
					newStage.initBgImage();
				} catch ( Exception e) {}
			}
			resetKeyBuffers();

			// Demo mode wipes the MILLIONAIRE4 store, saves settings record store 0 again, and
			// replaces every profile with a single one named DEMO.
			if (Demo_isEnabled()) {
				deleteRMS("MILLIONAIRE4");
				saveRMS(0);
				// Reset all the player profiles and create a new one called demo
				PlayerProfile.resetAllProfiles();
				PlayerProfile.profileName[ PlayerProfile.currProfile ] = "DEMO";
				PlayerProfile.saveProfilesToRMS();

				setCurrentGameStage( newStage.rootMenu );
			}
			else {
				showSelectProfileMenu( -1, newStage.rootMenu, text[168] );
				state = GS_INGAME;
			}

			// After a demo or the profile menu has been chosen, this sets the state to GS_INGAME.
			initGameWorld();
		}
	}

	private void paintSplash(Graphics g) {
		if ( newStage.bgImage != null )
		{
			// For background styles 1 and 2, a language code other than "en" replaces the
			// background with a plain fill.
			if ((MainStage.bgStyle == 2)|| (MainStage.bgStyle == 1) )
			{
				if ( !(text[102].equals("en")) )
				{
					cls(g, 0x282058);
				}
				else{
					newStage.bgImage.drawImage(g,0,0);
				}
			}
			else
			{
				newStage.bgImage.drawImage(g,0,0);
			}

			if (imgSplashGluStrip != null)
				imgSplashGluStrip.drawImage(g, 0, 160 - imgSplashGluStrip.height);

			imgLogo.drawImage(g, (128 - imgLogo.width) >> 1, 2);

			titleLozenge.paint(g);
		}
		else{
			if ((MainStage.bgStyle == 1) && !(text[102].equals("en")) )
			{
				cls(g, 0x282058);
			}
			else{
				cls(g, 0x42297d);
			}

			if (imgSplashGluStrip != null)
				imgSplashGluStrip.drawImage(g, 0, 160 - imgSplashGluStrip.height);

			imgLogo.drawImage(g, (128 - imgLogo.width) >> 1, 2);

			titleLozenge.paint(g);
		}
		int cHeight = (FontMgr.getCharHeight(0));
		if (titleLozenge.state == Lozenge.OPENED )
		{
			// Bit 2 of the tick counter makes the prompt show for 4 ticks and hide for 4, drawn
			// two text rows plus 8 px above the bottom.
			if ((tick & 4) != 0) {
				FontMgr.drawStringGlow(g, text[43], 64, 160-(cHeight<<1) - 8, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Clears the splash references before loading, so the System.gc() call can reclaim them before
	 * the larger in-game sprites are allocated.
	 */
	public void closeSplash() {

		imgLogo = null;
		titleLozenge = null;
		newStage.freeGlowLozenges();
		imgSplashGluStrip = null;

		System.gc();

		state = GS_LOADING;
		paintLoading();

		// The phone-friend arrow sheet is split into 2 frames.
		phoneFriendArrows = new DeviceImage(ResourceMaster_getResource(Resources_PHONE_ARROWS_PNG)).divide(2);

		newStage.loadInGameSprites();
	}

	/**
	 * The JAD property ms-multiLang chooses the text file: null or "en" gives lang.dat, any other
	 * code c gives c.dat, and "fr" also turns on the French brand and splash images.
	 */
	private void setLanguageSelect() {

debugLoad("En.setLanguageSelect");
		lang = getJadValue("ms-multiLang");
		String fileName = "lang.dat";
		if (lang != null && !lang.equals("en")) {
			fileName = lang + ".dat";
			if ( lang.equals("fr") )
			{
				frenchLocale = true;
			}
		}


		initLanguage(fileName);

		// Edit strings in individual menus
		setLozengerColourWithLanguage();

		setSoundEnable();
	}

	private void closeLanguageSelect()
	{
		languageFiles = null;
		newStage.langSelMenu = null;
	}

	/**
	 * The text file must load before profiles and money-tree data are read, because every value
	 * here comes from the text array.
	 */
	private void initLanguage(String fileName) {
debugLoad("En.initLanguage");
		paintLoading();
		initText("/" + fileName);
		InputString_reset();
		PlayerProfile.resetAllProfiles();
		PlayerProfile.loadProfilesFromRMS();
		try
		{

			// text[90] gives the number of steps, and both arrays get one more slot; for example,
			// "15" gives 16 entries read from text[70] to text[85].
			newStage.NUM_MONEY_TREE_STEPS = Integer.parseInt(text[90]);

			newStage.MONEY_TREE_VALUES = new int[newStage.NUM_MONEY_TREE_STEPS+1];
			newStage.MONEY_TREE_ITEMS = new String[newStage.NUM_MONEY_TREE_STEPS+1];

			// text[91] to text[93] hold the three milestone levels.
			newStage.MILESTONE_LEVELS[0] = Integer.parseInt(text[91]);
			newStage.MILESTONE_LEVELS[1] = Integer.parseInt(text[92]);
			newStage.MILESTONE_LEVELS[2] = Integer.parseInt(text[93]);


			Lozenge.baseLozengeSprite = null;
			newStage.initGame1();

			setCurrentGameStage( newStage );

			// The values are filled in after the stage becomes current; a parse failure anywhere
			// in this block silently abandons the rest of it.
			for ( int i = 0; i < newStage.MONEY_TREE_VALUES.length; i++) {
				newStage.MONEY_TREE_VALUES[i] = Integer.parseInt( text[ 70+i ] );
			}
		}
		catch (Exception e) {
		}

		try
		{
			deviceFunction(1,text[162]);
		}
		catch (Exception e) {
		}

		Demo_init(1);
	}

	/**
	 * keyMap is a set of TOOLTIP_ bit flags. BACK, MENU and DELETE go on the right and OK and
	 * PRESS on the left, and reverseTooltips swaps the two sides.
	 */
	public static void paintTooltips(Graphics g, int keyMap) {
		int leftTipX = 1;
		int rightTipX = 128 - imgTips[0].width - 1;
		// The tip images sit one pixel below the bottom edge; with 20 px wide tips, rightTipX is
		// 107.
		int tipY = 160 - imgTips[0].height + 1;

		// Only PRESS or OK without BACK or DELETE uses a panel on one side; otherwise the panel
		// frame drawn is the one for the BACK or DELETE side.
		if ((keyMap & TOOLTIP_BACK) == 0 && (keyMap & TOOLTIP_DEL) == 0) {
			if ((keyMap & TOOLTIP_PRESS) != 0 || (keyMap & TOOLTIP_OK) != 0) {
				if (reverseTooltips)
					newStage.labelPanelSprite.paint(g,1,128 - newStage.labelPanelSprite.getWidth(),160 - newStage.labelPanelSprite.getHeight());
				else
					newStage.labelPanelSprite.paint(g,0,0,160 - newStage.labelPanelSprite.getHeight());
			}
		} else if (newStage!= null) {
			if (reverseTooltips)
				newStage.labelPanelSprite.paint(g,0,0,160 - newStage.labelPanelSprite.getHeight());
			else
				newStage.labelPanelSprite.paint(g,1,128 - newStage.labelPanelSprite.getWidth(),160 - newStage.labelPanelSprite.getHeight());
		}

		// BACK wins over MENU on that side, and OK wins over PRESS on the other.
		if ((keyMap & TOOLTIP_BACK) != 0)
			imgTips[IMG_BACK].drawImage(g, reverseTooltips ? leftTipX : rightTipX, tipY);
		else if ((keyMap & TOOLTIP_MENU) != 0)
			imgTips[2].drawImage(g, reverseTooltips ? leftTipX : rightTipX, tipY);

		if ((keyMap & TOOLTIP_OK) != 0)
			imgTips[IMG_OK].drawImage(g, reverseTooltips ? rightTipX : leftTipX, tipY);
		else if ((keyMap & TOOLTIP_PRESS) != 0)
			imgTips[IMG_PRESS].drawImage(g, reverseTooltips ? rightTipX : leftTipX, tipY);

		if ((keyMap & TOOLTIP_DEL) != 0)
			imgTips[IMG_DELETE].drawImage(g, reverseTooltips ? leftTipX : rightTipX, tipY);
	}

	/**
	 * Switches to GS_LOADING just for the repaint call so that paint draws the loading text, then
	 * puts back the earlier state straight away.
	 */
	public static void paintLoading() {
		// Store the game state
		int gameState = state;

		// Set the displayed state to loading
		state = GS_LOADING;
		doRepaint();

		// Now reset the state back to what it was
		state = gameState;
	}

	private void initMenus() {
	}

	private void initSettingsMenu() {}

	public void loadFriendImg() {
		debugLoad("friends");
		byte[] imgBuffer = ResourceMaster_getResource(Resources_FRIENDS_PNG);
		if ( imgBuffer != null )
			imgFriends = new DeviceImage(imgBuffer).divide(3);
	}

	public void unloadFriendImg() {
		imgFriends = null;
	}

	public static void setMenu(Menu menu)
	{
	}

	public static void paintMenu(Graphics g) {
	}

	public void tickMenu()
	{
	}

	private static void updateMenuDrawPoints() {
	}

	private void doMenuAction(Menu menu, int index) {}

	/**
	 * Loads the chosen language file by index into languageFiles, then releases the selection menu
	 * and moves on to sound setup, as setLanguageSelect does.
	 */
	public void doMultiLangSelAction(int index)
	{
		initLanguage( languageFiles[index] );

		setLozengerColourWithLanguage();
		closeLanguageSelect();
		setSoundEnable();
	}

	/**
	 * Wraps the form text to the 128 px screen width and links the new menu between prev and next.
	 */
	public static Menu createForm(String title, String form, Menu prev, Menu next) {
		Menu menu = new Menu(title, getStrings(form, 128, 1), 2);

		menu.previous = prev;
		menu.next = next;

		return menu;
	}

	public void commandAction(Command c, Displayable displayable) { }

	private void initMGS() {
	}

	/**
	 * Reads record 1 of store RMS_NAME+recStore. The field order must match saveRMS exactly; if a
	 * read throws part way, the fields read so far keep their new values.
	 */
	public static void loadRMS(int recStore) {
		String recordName = RMS_NAME + recStore;
		int index = 0;

		try {
			RecordStore recordStore = RecordStore.openRecordStore(recordName, true);

			if (recordStore.getNumRecords() > index) {
				byte[] rec = recordStore.getRecord(index + 1);
				ByteArrayInputStream bais = new ByteArrayInputStream(rec);
				DataInputStream dis = new DataInputStream(bais);

				if (recStore == RMS_SETTINGS) {			// really the engine stuff
					runCount = dis.readInt();
					vibrateOn = dis.readBoolean();
					defaultName = dis.readUTF();
					int questionPackNamesSize = dis.readInt();
					// When the saved pack count is zero, the existing downloadPackNames vector is
					// kept rather than replaced.
					if (questionPackNamesSize > 0) {
						downloadPackNames = new Vector();
						for (int jj = 0; jj < questionPackNamesSize; jj++) {
							downloadPackNames.addElement(dis.readUTF());
						}
					}

					pppGameType = dis.readByte();
					billingPPPTime = dis.readLong();
					billingPPPLevels = dis.readInt();
					currQuestionPackBeingPlayed = dis.readUTF();
				}

				dis.close();
				bais.close();
			}

			recordStore.closeRecordStore();
		} catch (Exception e) {}
	}

	/**
	 * Deletes the whole store first, so a fresh store always has no records and the record is
	 * written with addRecord as record 1. Returns false if any step throws.
	 */
	public static boolean saveRMS(int recStore) {
		String recordName = RMS_NAME + recStore;
		int index = 0;

		byte[] bytes;

		deleteRMS(recordName);

		try {
			RecordStore recordStore = RecordStore.openRecordStore(recordName, true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			if (recStore == RMS_SETTINGS) {			// really the engine stuff
				dos.writeInt(runCount);
				dos.writeBoolean(vibrateOn);
				dos.writeUTF(defaultName);
				// The pack count is written before the names so that loadRMS knows how many
				// strings to read.
				dos.writeInt(downloadPackNames.size());
				if (downloadPackNames.size() != 0) {
					for (int ii = 0; ii < downloadPackNames.size(); ii++) {
						dos.writeUTF((String)downloadPackNames.elementAt(ii));
					}
				}
				dos.writeByte(pppGameType);
				dos.writeLong(billingPPPTime);
				dos.writeInt(billingPPPLevels);
				dos.writeUTF(currQuestionPackBeingPlayed);
			}

			bytes = baos.toByteArray();
			dos.close();
			baos.close();

			if (recordStore.getNumRecords() <= index)
				recordStore.addRecord(bytes, 0, bytes.length);
			else
				recordStore.setRecord(index + 1, bytes, 0, bytes.length);

			recordStore.closeRecordStore();

			return true;
		} catch (Exception e) {

			return false;
		}

	}

	private static void deleteRMS(String recordName) {
		try {
			RecordStore.deleteRecordStore(recordName);
		} catch (Exception e) {
		}
	}

	private static Random rand = new Random(System.currentTimeMillis());

	public static void setRandSeed(long seed) {
		rand.setSeed(seed);
	}

	/**
	 * A bound of 0 returns 0. Otherwise the remainder keeps the sign of the raw int, and abs gives
	 * a value from 0 to |bound|-1; for example, -7 % 5 = -2 gives 2.
	 */
	public static int nextRandInt(int bound) {
		if (bound == 0)
			return 0;
		return Math.abs(rand.nextInt() % bound);
	}

	public static int nextRandInt() {
		return rand.nextInt();	// return a random int
	}

}
