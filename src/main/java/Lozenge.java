/*
 * Draws an animated quiz box that shows either a label with text or a centred image. The static
 * init() loads the shared sprite and line image. Each constructor copies that sprite, so init()
 * must run first. setState() chooses a row of the frame table, and tick(), called once per frame,
 * plays the opening or closing effect: a horizontal line grows, then the sprite frames play.
 * paint() draws the line, then the box (sprite or filled rectangle), the label and the visible
 * text lines, and clears doRepaint, which setText, setState and tick set.
 */
import javax.microedition.lcdui.Graphics;

public class Lozenge implements Constants
{
	public static final int LOZENGE_TEXT_COLOUR = 0x00FFFFFF;
	public static final int LABEL_COLOUR = 0x00F2BC0E;

	/**
	 * Number of ticks the centre line grows (or shrinks) before the sprite appears (or after it
	 * vanishes); at step i the line is lozengeWidth*i/6 wide.
	 */
	public static final int NUM_LINE_FRAMES = 6;
	/**
	 * Counts up while OPENING and down while CLOSING; values above NUM_LINE_FRAMES select sprite
	 * frames, values 1 to 6 select line widths.
	 */
	public int lineFrameIndex;
	public static final byte NORMAL = 0;
	public static final byte QUESTION = 1;
	public static final byte IMAGE = 2;

	public byte type;
	/**
	 * One row per state constant, in the order OPENING to WRONG_FASTEST_FINGER_CHOICE; each entry
	 * is a sprite image index.
	 */
	public static final byte[][] LOZENGE_FRAMES =
	{
		{ 0, 1, 2 },  // 0 opening
		{ 2 },	      // 1 open

		{ 5 },    	 // 2 selected
		{ 4 },	      // 3 clicked
		{ 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2 },	 // 4 correct
		{ 3 },			// 5 correct idle
		{ 0, 1, 2 },	// 6 closing
		{ 0 },		 	   // 7 closed
		{ 4, 4, 4, 4, 4, 4, 2, 2, 2, 2, 2, 2 },	// 8 wrong + fastest finger
	};

	/**
	 * The table that setState, tick and paint actually read; its correct and wrong flashes run 4
	 * steps instead of 12.
	 */
	public static final byte[][] LOZENGE_SLOW_DEVICE_FRAMES =
	{
		{ 0, 1, 2 },  // 0 opening
                {2},        // 1 open
		{ 5 },        // 2 selected
		{ 4 },	      // 3 clicked
    	{ 3, 3, 2, 2 },	 // 4 correct
		{ 3 },		// 5 correct idle
		{ 0, 1, 2 },	// 6 closing
		{ 0 },		 	   // 7 closed
		{ 4, 4, 2, 2 },	// 8 wrong + fastest finger
	};
	
	/**
	 * Indexed by the sprite image index (0 to 5) from the frame tables; images 3 and 4 get black
	 * text.
	 */
	public static final int[] TEXT_COLOR_FOR_FRAME =
	{
		LOZENGE_TEXT_COLOUR,
		LOZENGE_TEXT_COLOUR,
		LOZENGE_TEXT_COLOUR,
		0,
		0,
		LOZENGE_TEXT_COLOUR,
	};
	
	/**
	 * Same indexing as TEXT_COLOR_FOR_FRAME; images 3 and 4 show a white label.
	 */
	public static final int[] LABEL_COLOR_FOR_FRAME =
	{
		LABEL_COLOUR,
		LABEL_COLOUR,
		LABEL_COLOUR,
		0x00ffffff,
		0x00ffffff,
		LABEL_COLOUR,
	};

	/**
	 * Frame of ellipseSprite drawn for each image index; every entry is 0, so the marker never
	 * changes.
	 */
	public static final byte[] ELLIPSE_FOR_FRAME =
	{
		0,
		0,
		0,
		0,
		0,
		0,
	};

	public static final byte CENTER = 0;
	public static final byte LEFT = 1;

	public static final byte OPENING = 0;
	public static final byte OPENED = 1;
	public static final byte SELECTED = 2;
	public static final byte CLICKED = 3;
	public static final byte CORRECT = 4;
	public static final byte CORRECT_IDLE = 5;
	public static final byte CLOSING = 6;
	public static final byte CLOSED = 7;
	public static final byte WRONG_FASTEST_FINGER_CHOICE = 8;

	/**
	 * Because a CLOSING request on a closed lozenge is ignored, closing an unopened lozenge does
	 * nothing.
	 */
	public byte state = CLOSED;

	public int x;
	public int y;

	public String label;
	/**
	 * The label plus the language-dependent colon suffix, or null when there is no label.
	 */
	public String labelToDraw;
	/**
	 * Wrapped lines for QUESTION lozenges, a single element for the other types, and null when no
	 * text was given.
	 */
	public String[] texts;

	public static DeviceSprite baseLozengeSprite;
	public static DeviceSprite ellipseSprite;

	public static DeviceImage lineImage;

	public int lozengeWidth;
	public int lozengeHeight;
	public DeviceSprite lozengeSprite;
	public DeviceImage insideImage;
	public int lineSpacing;
	public int linesPerScreen;

	public GameStage listener;
	public int alignment;

	public int textStartX;

	public int imageBgColor;

	/**
	 * First entry of texts that paint draws; paint shows at most linesPerScreen lines from here.
	 */
	public int topLineIndex;
	public int textStartY;
	public boolean doRepaint = true;

	public boolean isSplashLozenge;
        
        public boolean isViewProfile;
        
        public boolean isCompareProfile;
        
	public boolean demoLozenge;
	
	/**
	 * Marquee offset, advanced by one pixel on every paint while a splash lozenge scrolls.
	 */
	public int scrollX;
	/**
	 * Set by setText when the single text line is wider than lozengeWidth - 24, the width paint's
	 * marquee clip uses.
	 */
	public boolean scrollTexts;
	public int lozengeTextYOffset = 0;
        
        public boolean isPhoneLozenge = false;
        public boolean isPeopleSpeakLozenge = false;
        
        
	public Lozenge(String label, String text, int x, int y, int alignment, byte type, int height, GameStage listener)
	{
		this.alignment = alignment;
		this.type = type;
		this.listener = listener;

		// The sprite is copied before the size is chosen, because the non-question branch reads
		// its width and height.
		lozengeSprite = new DeviceSprite(baseLozengeSprite);
		if (type == QUESTION)
		{
			lozengeWidth = Device.viewWidth;
			lozengeHeight = height;
		}
		else
		{
			linesPerScreen = 1;
			lozengeWidth = lozengeSprite.getWidth();
			lozengeHeight = lozengeSprite.getHeight();
		}
		// Must come after the size is set: QUESTION layout in setText reads lozengeHeight and
		// lozengeWidth.
		setText(label, text, 0);
		setPosition(x, y);
		// Label start: a 12 px margin, then the ellipse marker, then a 4 px gap.
		textStartX = 12 + ellipseSprite.getWidth() + 4;
	}

	/**
	 * Image-only lozenge: it has no label and texts stays null, so paint draws just the rectangle
	 * in imageBgColor and the centred image.
	 */
	public Lozenge(DeviceImage insideImage, int x, int y, int height, int imageBgColor)
	{
		this.imageBgColor = imageBgColor;
		this.insideImage = insideImage;
		type = IMAGE;

		lozengeSprite = new DeviceSprite(baseLozengeSprite);
		lozengeWidth = Device.viewWidth;
		lozengeHeight = height;
		setPosition(x, y);
		alignment = CENTER;
	}

	public static void	init() throws Exception
	{
		// Loads resources only once. A null Engine.text, or a first entry other than "0", selects
		// the classic sprite and LozengerStyle 1. A first entry of "0" selects the other sprite
		// and style 0.
		if (baseLozengeSprite == null)
		{

			if (Engine.text == null)
			{
                                
			  baseLozengeSprite = new DeviceSprite("lozenge_classic");
                          
                          Engine.newStage.LozengerStyle  = 1;
                          
			}
			else
			{
                       
				if(Engine.text[0].equals("0"))
				{
				  baseLozengeSprite = new DeviceSprite("lozenge");
                         
                                  Engine.newStage.LozengerStyle  = 0;
                                  
					// Images 2, 3, 5 and 6 are rebuilt from one PNG with a different palette chunk
					// inserted; image 4 uses the PNG unchanged.
					baseLozengeSprite.spriteImages[2] = null;
					baseLozengeSprite.spriteImages[2] = new DeviceImage(Engine.insertPLTE(Engine.ResourceMaster_getResource(Engine.Resources_LOZENGE_2_PNG), Engine.ResourceMaster_getResource(Engine.Resources_PALLETTE_BLACK2_PNG_PLTE)));
					baseLozengeSprite.spriteImages[3] = null;
					baseLozengeSprite.spriteImages[3] = new DeviceImage(Engine.insertPLTE(Engine.ResourceMaster_getResource(Engine.Resources_LOZENGE_2_PNG), Engine.ResourceMaster_getResource(Engine.Resources_PALLETTE_GREEN3_PNG_PLTE)));
					baseLozengeSprite.spriteImages[4] = new DeviceImage(Engine.ResourceMaster_getResource(Engine.Resources_LOZENGE_2_PNG));
					baseLozengeSprite.spriteImages[5]= null;
					baseLozengeSprite.spriteImages[5] = new DeviceImage(Engine.insertPLTE(Engine.ResourceMaster_getResource(Engine.Resources_LOZENGE_2_PNG),
					Engine.ResourceMaster_getResource(Engine.Resources_PALLETTE_INT_LGHT_6_PNG_PLTE)));
					baseLozengeSprite.spriteImages[6] = null;
					baseLozengeSprite.spriteImages[6] = new DeviceImage(Engine.insertPLTE(Engine.ResourceMaster_getResource(Engine.Resources_LOZENGE_2_PNG),
					Engine.ResourceMaster_getResource(Engine.Resources_PALLETTE_PUR_PNG_PLTE)));
					Engine.newStage.LozengerStyle  = 0;
				}
				else
				{
				  baseLozengeSprite = new DeviceSprite("lozenge_classic");
                                  Engine.newStage.LozengerStyle  = 1;
				}
			}
			lineImage = new DeviceImage("line.png");
		}
	}

	/**
	 * Replaces image `lozenge` of the shared base sprite with a palette variant for colour 0 to 4;
	 * any other colour leaves the image as it was.
	 */
	public static void changeLozengerColour(int lozenge, int colour)
	{

		switch(colour)
		{
			case 0:
				baseLozengeSprite.spriteImages[lozenge] = new DeviceImage(Engine.insertPLTE(Engine.ResourceMaster_getResource(Engine.Resources_LOZENGE_2_PNG), Engine.ResourceMaster_getResource(Engine.Resources_PALLETTE_BLACK2_PNG_PLTE)));
			break;

			case 1:
				baseLozengeSprite.spriteImages[lozenge] = new DeviceImage(Engine.insertPLTE(Engine.ResourceMaster_getResource(Engine.Resources_LOZENGE_2_PNG), Engine.ResourceMaster_getResource(Engine.Resources_PALLETTE_GREEN3_PNG_PLTE)));
			break;

			case 2:
				baseLozengeSprite.spriteImages[lozenge] = new DeviceImage(Engine.ResourceMaster_getResource(Engine.Resources_LOZENGE_2_PNG));
			break;

			case 3:
				baseLozengeSprite.spriteImages[lozenge] = new DeviceImage(Engine.insertPLTE(Engine.ResourceMaster_getResource(Engine.Resources_LOZENGE_2_PNG),
				Engine.ResourceMaster_getResource(Engine.Resources_PALLETTE_INT_LGHT_6_PNG_PLTE)));
			break;

			case 4:
				baseLozengeSprite.spriteImages[lozenge] = new DeviceImage(Engine.insertPLTE(Engine.ResourceMaster_getResource(Engine.Resources_LOZENGE_2_PNG),
				Engine.ResourceMaster_getResource(Engine.Resources_PALLETTE_INT_DRK__5_PNG_PLTE)));
			break;
		}
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
		// Keeps the fields and the sprite position in step; paint reads x and y directly.
		lozengeSprite.setPosition(x, y);
	}

	public void setText(String label, String text, int topOffset)
	{
		this.label = label;
		labelToDraw = label;
		if (labelToDraw != null)
		{
			// When text entry 102 is "fr" the label gets " : ", otherwise ":".
			if (Engine.text[102].equals("fr"))
			{
				labelToDraw += " : ";
			}
			else
			{
				labelToDraw += ":";
			}
		}

		if (text == null)
		{
			texts = null;
		}
		else
		{
            if (type == QUESTION)
            {
            
			// Height left for text below topOffset; while phone-a-friend is active, the friend
			// image height plus 2 px is also reserved.
			int yEndOffset = lozengeHeight - topOffset;
                        
                     if( MainStage.phoneFriendActive)
                     {
                        
                           if(   Main.instance.engine.imgFriends != null )  
                              yEndOffset = yEndOffset -  ( Main.instance.engine.imgFriends[0].height + 2 );
                           
                    }
			// lineSpacing ends up 0 here, so the first fit is yEndOffset / baseline. For example,
			// 70 / 12 gives 5 lines.
			lineSpacing = 6;
			lineSpacing -= 6;
			linesPerScreen = ( yEndOffset - lineSpacing) / (FontMgr.getCharBaseLine(4) + lineSpacing);
            // Spreads the leftover height over linesPerScreen + 1 gaps: (70 - 5*12) / 6 = 1 px.
            lineSpacing = ( yEndOffset - linesPerScreen * FontMgr.getCharBaseLine(4)) / (linesPerScreen +1);
            
                if( !Device.USE_BITMAP_FONTS)
                {
                }
                
                // In the compare graph menu the wrap width also leaves room for two arrow images
                // and 20 px.
                if(  Engine.newStage.compareGraphMenu != null && Engine.newStage.compareGraphMenu.isCompareGraphMenu )
                    texts = Engine.getStrings(text, lozengeWidth - 12 - (Engine.phoneFriendArrows[0].width*2) - 20 , 4);
                else
                    texts = Engine.getStrings(text, lozengeWidth - 12 , 4);
                
             // Shrinking to the real line count lets the centring below use only the lines that
             // exist.
             if (texts.length < linesPerScreen)
             {
                  linesPerScreen = texts.length;
             }
			// Centres the text block: with yEndOffset 70, 3 lines, baseline 12 and spacing 1, this
			// gives (70 - 39 + 1) / 2 = 16.
			textStartY = (yEndOffset - linesPerScreen * (FontMgr.getCharBaseLine(4) + lineSpacing) + lineSpacing) / 2;
            }
            else
            {
                // Other types never wrap: the text stays on one line and scrolls when it is too
                // wide.
                texts = new String[1];
                texts[0] = text;
                scrollTexts = false;
                if(FontMgr.stringWidth( 0, texts[0] ) >  lozengeWidth -24)
                {
                      scrollTexts = true;
                }
                

            }
		}
		doRepaint = true;
	}

	public void setState(byte newState)
	{
		// A request to close an already closed lozenge is ignored, so the sprite is not reshown in
		// its closing sequence.
		if (state == CLOSED && newState == CLOSING) return;
		byte oldState = state;
		state = newState;
		// Resets the sprite to the start of the new state's sequence before the per-state
		// adjustments.
		lozengeSprite.setFrameSequence(LOZENGE_SLOW_DEVICE_FRAMES[state]);
		lozengeSprite.setFrame(0);
		switch (state)
		{
			case OPENING:
			case CLOSED:
				// Both states restart the line at zero width with the sprite hidden; tick reveals
				// it as OPENING progresses.
				lineFrameIndex = 0;
				lozengeSprite.setVisible(false);
				break;

			case CLOSING:
				// Starts past the sprite frames so tick counts down through them, then through the
				// line: 6 + 3 = 9.
				lineFrameIndex = NUM_LINE_FRAMES + LOZENGE_SLOW_DEVICE_FRAMES[CLOSING].length;
				lozengeSprite.setFrame(LOZENGE_SLOW_DEVICE_FRAMES[CLOSING].length - 1);
				break;
		}
		doRepaint = true;
	}

	public int getWidth()
	{
		return lozengeWidth;
	}

	public int getHeight()
	{
		return lozengeHeight;
	}

	public void tick()
	{

		// A repaint is flagged only when the sprite frame actually changed.
		short preFrame = lozengeSprite.getFrame();
		lozengeSprite.nextFrame();
		if (preFrame != lozengeSprite.getFrame())
		{
			doRepaint = true;
		}
		switch (state)
		{
		
			case OPENING:
				lineFrameIndex++;
				// Trace: ticks 1 to 6 grow the line, tick 6 gives index 0 and shows the sprite,
				// tick 7 sets frame 1, and tick 8 reaches 2 and switches to OPENED.
				int lozengeFrameIndex = lineFrameIndex - NUM_LINE_FRAMES;
				if (lozengeFrameIndex == 0)
				{
					lozengeSprite.setVisible(true);
				}
				if (lozengeFrameIndex >= LOZENGE_SLOW_DEVICE_FRAMES[OPENING].length - 1)
				{
					setState(OPENED);
				}else if (lozengeFrameIndex >= 0)
				{
					lozengeSprite.setFrame(lozengeFrameIndex);
				}
				break;
				
			case CLOSING:
				lineFrameIndex--;
				// Trace from 9: ticks give sprite frames 2, 1 and 0, the sprite hides at -1
				// (lineFrameIndex 5), the line shrinks to 0, and CLOSED is set once the counter
				// goes below 0.
				lozengeFrameIndex = lineFrameIndex - NUM_LINE_FRAMES;
				if (lozengeFrameIndex == -1)
				{
					lozengeSprite.setVisible(false);
				}else if (lozengeFrameIndex >= 0)
				{
					lozengeSprite.setFrame(lozengeFrameIndex);
				}
				if (lineFrameIndex < 0)
				{
					setState(CLOSED);
				}
				break;
		}
	}

	public void paint(Graphics g)
	{

		// Vertical centre of the lozenge, used for the line, centred text and the image.
		int lozengerOffset = (lozengeHeight >> 1) + y;
		// Maps the sequence position to a sprite image index, which selects the per-frame height,
		// colours and fonts.
		int spriteFrame = LOZENGE_SLOW_DEVICE_FRAMES[state][lozengeSprite.getFrame()];
		int lozHeight = Device.TEXT_HEIGHT_FOR_FRAME[spriteFrame];
		int offsetLen=0;
                if( (state == OPENING || state == CLOSING) && lineFrameIndex > 0 && lineFrameIndex <= NUM_LINE_FRAMES )
                {
			// The clip reveals a centred slice of the line image. With width 240 and step 3, 120
			// px are shown starting at x + 60.
			int lineWidth = (lozengeWidth * lineFrameIndex) / NUM_LINE_FRAMES;
			g.setClip(x + (lozengeWidth - lineWidth) / 2, lozengerOffset, lineWidth, 1);
			lineImage.drawImage(g, x, lozengerOffset);
			g.setClip(0, 0, Device.canvasWidth, Device.canvasHeight);
		}
		Engine.setColor(g, LOZENGE_TEXT_COLOUR);
		if (lozengeSprite.isVisible)
		{
			if (type == NORMAL)
			{
				if( ! isViewProfile )
				{
					if(isSplashLozenge)
					{
					     if(Engine.newStage.LozengerStyle  == 0 )      
					     	  lozengeSprite.paint(g, 6, 0, 0);
						else 
							lozengeSprite.paint(g, 0, 0);
					}
					else
						lozengeSprite.paint(g, 0, 0);
				}
			}
			else
			{
				// QUESTION and IMAGE lozenges draw a filled rectangle instead of the sprite, with
				// the height scaled against frame entry 2 of the height table and centred
				// vertically.
				lozHeight = (lozHeight * lozengeHeight) / Device.TEXT_HEIGHT_FOR_FRAME[IMAGE];
				int rectYOffset = y + (lozengeHeight - lozHeight) / 2;
				
                                // Phone lozenges pin the rectangle at y 30 and make it 60 px
                                // shorter.
                                if( isPhoneLozenge)
                                {
                                  offsetLen = 60;
                                  rectYOffset = 30;
                                }
				if (type == IMAGE)
				{
					Engine.setColor(g, imageBgColor);
				}
				else
				{
					if (state == SELECTED)
					{
						Engine.setColor(g, 0x002880B8);
					}
					else if (state == CLICKED)
					{
						Engine.setColor(g, 0x00EFA400);
					}
					else
					{
						// Unselected question colour comes from text entry 1 (0 to 5); any other
						// value keeps the white set before the sprite branch.
						switch(Integer.parseInt(Engine.getText(1)))
						{
							case 0:
								Engine.setColor(g, 0x000000);
							break;

							case 1:
								Engine.setColor(g, 0x00ABCD35);
							break;

							case 2:
								Engine.setColor(g, 0x00F8B113);
							break;

							case 3:
								Engine.setColor(g, 0x00008FD4);
							break;

							case 4:
								Engine.setColor(g, 0x0000488B);
							break;

							case 5:
								Engine.setColor(g, 0x003C2966);
							break;
						}
					}
				}
				
                                if(!isPeopleSpeakLozenge)
                                {
                                   // The rectangle gets a line image at its top and bottom edges,
                                   // then a clip so text stays inside the band.
                                   g.fillRect(x, rectYOffset, lozengeWidth, lozHeight - offsetLen);
				   lineImage.drawImage(g, x, rectYOffset);
				   lineImage.drawImage(g, x, rectYOffset + lozHeight - offsetLen);
				   g.setClip(x, y + (lozengeHeight - lozHeight) / 2, lozengeWidth, lozHeight);
				}
                                else
                                {
                                     // People-speak lozenges draw only two lines, above and below
                                     // the people-speak image, at fixed rows.
                                     lineImage.drawImage(g, x, 29);
                                     lineImage.drawImage(g, x, 30+Engine.newStage.peopleSpeakImage.height);
                                }
			}
			int textX = x;
			int textY;
			if (type == QUESTION)
			{
                                textY = y + textStartY;
			}
			else
			{
				// Single-line types centre one baseline height on the middle row.
				textY = lozengerOffset - (FontMgr.getCharBaseLine(4) / 2);
			}
			int align;

			if (alignment == CENTER)
			{
				textX += lozengeWidth / 2;
				align = Graphics.TOP | Graphics.HCENTER;
			}
			else
			{
				textX += textStartX;
				align = Graphics.TOP | Graphics.LEFT;
			}
			
                        if(isCompareProfile)
                        {
                            // Compare-profile text is right-aligned 16 px from the right edge,
                            // whatever the alignment.
                            textX = x + (lozengeWidth - 16) ;
                            align = Graphics.TOP | Graphics.RIGHT; 
                        }   
                        
			if (type == IMAGE)
			{
				// For IMAGE lozenges textX is the horizontal centre, because the image constructor
				// sets CENTER.
				insideImage.drawImage(g, textX, lozengerOffset, Graphics.HCENTER | Graphics.VCENTER);
			}
			// label and text are only drawn once the lozenge is fully open
			if (state != OPENING && state != CLOSING)
			{
			if (labelToDraw != null)
			{
				int fontFrame = LOZENGE_SLOW_DEVICE_FRAMES[state][lozengeSprite.getFrame()];
                                
                                
                                    // The ellipse marker sits 12 px from the left, vertically
                                    // centred, and is skipped in compare profiles.
                                    if(! isCompareProfile)
                                        ellipseSprite.paint(g, ELLIPSE_FOR_FRAME[fontFrame], x + 12, y + (lozengeHeight - ellipseSprite.getHeight()) / 2 + 1);
                                
				Engine.setColor(g, LABEL_COLOR_FOR_FRAME[fontFrame]);
				FontMgr.drawString(getFontForLozenger(fontFrame, true), g, labelToDraw, x + textStartX, textY + lozengeTextYOffset ,  Graphics.TOP | Graphics.LEFT);
                                    if (alignment == LEFT)
                                    {
                                            // With LEFT alignment the text follows the label plus
                                            // a 4 px gap; the width is measured in font 4.
                                            textX += FontMgr.stringWidth(4, labelToDraw) + 4;
                                    }
			}
			if (texts != null)
			{

				int topLineIndex = 0;
				int fontFrame = LOZENGE_SLOW_DEVICE_FRAMES[state][lozengeSprite.getFrame()];
				Engine.setColor(g, TEXT_COLOR_FOR_FRAME[LOZENGE_SLOW_DEVICE_FRAMES[state][lozengeSprite.getFrame()]]);

				 // Phone and people-speak lozenges start their text below their picture rather
				 // than at the computed textY.
				 if( isPhoneLozenge)
                {
                      if(   Main.instance.engine.imgFriends != null )    
                        textY = 30 + 1 + Main.instance.engine.imgFriends[0].height + 6;
                }
                                
                if(isPeopleSpeakLozenge)
                {
                      if(   Engine.newStage.peopleSpeakImage != null )    
                        textY = 30 + Engine.newStage.peopleSpeakImage.height +  3;
                }
                                
	
				// Font follows the current image frame; splash lozenges use the frame-6 entry, and
				// questions always use font 4.
				int fontToUse = getFontForLozenger(fontFrame, false);
				if (isSplashLozenge)
				{
					fontToUse = getFontForLozenger(6, false);
				}
				if (type == QUESTION) fontToUse = 4;
				topLineIndex = this.topLineIndex;
				// Draws at most linesPerScreen lines starting at topLineIndex, stopping early when
				// texts runs out.
				for (int lineIndex = topLineIndex; lineIndex < topLineIndex + linesPerScreen; lineIndex++)
				{
					if (lineIndex >= texts.length) break;
					if(PlayerProfile.profileForm != null)
					{
						if ( isSplashLozenge && !isViewProfile && scrollTexts)
						{
							scrollX++;
							// Wraps the marquee offset at twice the text width minus 5. A 100 px
							// text restarts after offset 195.
							if(scrollX >= (FontMgr.stringWidth(0 , texts[0]) <<1 ) - 6 + 1)
						    {
						       scrollX = 0;
						    }
							// Clips the marquee to the area 12 px in from each side, matching the
							// width test in setText.
							g.setClip(12,textY - 1 ,lozengeWidth - 24, lozHeight ) ;
                            FontMgr.drawString(fontToUse, g, texts[lineIndex], 116 - (scrollX), textY + lozengeTextYOffset, Graphics.TOP | Graphics.LEFT);
						 }
						else if( ! scrollTexts)
						{
							FontMgr.drawString(fontToUse, g, texts[lineIndex], textX, textY + lozengeTextYOffset, align);
						}
					}
					else
					{
						FontMgr.drawString(fontToUse, g, texts[lineIndex], textX, textY + lozengeTextYOffset, align);
					}
                   // Same step as the layout in setText, so lines land where textStartY assumed.
                   textY += FontMgr.getCharBaseLine(4) + lineSpacing;
				}
			}
			}
			// Restores the full-canvas clip so later drawing is not cut by the text band.
			g.setClip(0, 0, Device.canvasWidth, Device.canvasHeight);
		}
		doRepaint = false;
	}

	public int getLozengeFont()
	{
		// Font for the text, not the label, at the current frame.
		return getFontForLozenger(LOZENGE_SLOW_DEVICE_FRAMES[state][lozengeSprite.getFrame()], false);
	}

	public int  getFontForLozenger(int fontFrame, boolean label)
	{
		int result = 0;
		// Without loaded text, fonts come from a fixed table by image index; frames outside 0 to 5
		// give 0.
		if (Engine.text == null)
		{
			switch (fontFrame)
			{
				case 0:
				case 1:
				case 2:
					result = 4;
					break;

				case 3:
					result =  6;
					break;

				case 4:
					result = 5;
					break;
				case 5:
					result =  4;
					break;
			}
		}
		else
		{
			// The classic style always uses font 4. Otherwise text entries 1 to 5, chosen by frame
			// 0–2, 3, 4, 5 and 6, pick the colour through getFontColour.
			if (Engine.newStage.LozengerStyle  == 1 )
				return 4;

			switch (fontFrame)
			{
				case 0:
				case 1:
				case 2:
					result =  getFontColour(Integer.parseInt(Engine.getText(1)), label);
					break;

				case 3:
					result =  getFontColour(Integer.parseInt(Engine.getText(2)), label);
					break;

				case 4:
					result =  getFontColour(Integer.parseInt(Engine.getText(3)), label);
					break;

				case 5:
					result =  getFontColour(Integer.parseInt(Engine.getText(4)), label);
					break;

				case 6:
					result =  getFontColour(Integer.parseInt(Engine.getText(5)), label);
					break;
			}
		}
		return result;
	}

	 /**
	  * Maps a theme colour number to a font id, with separate label fonts for 0 to 2; unknown
	  * numbers give font 4.
	  */
	 public int getFontColour(int fontType, boolean label)
	{
		int result = 4;
		if (!label)
		{
			switch (fontType)
			{
				case 0:
					result =  4; //white
					break;

				case 1:
					result = 6; //green
					break;

				case 2:
					result = 5; //red
					break;

				case 3:
				case 4:
					result = 7; //blue
					break;

				case 5:
					result = 15; //Granny smith apple
					break;
			}
		}
		else
		{
			switch (fontType)
			{
				case 0:
					result =  8;   //white
					break;

				case 1:
					result =  10; //green
					break;

				case 2:
					result =  9; //red
					break;

				case 3:
				case 4:
					result = 7; //blue
					break;

				case 5:
					result = 15; //Granny smith apple
					break;
			}
		}
		return result;
	}


}
