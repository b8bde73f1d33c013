/*
 * Animates and draws one menu or dialog entry on top of a shared sprite sheet. setState picks a
 * frame sequence from frameTable, advance is called once per tick to step the widening-line reveal
 * and the sprite frames, and draw paints the rule, the sprite or coloured panel, the label and one
 * page of body lines. setText wraps the content to the box and derives linesPerPage, lineSpacing
 * and textY from its height, so kind and the box size must be set before it runs. spriteSheet (set
 * by loadAssets) and iconSet must exist before any item is built, because the constructor reads
 * both.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Encapsulates a menu entry with animation and state management.
 *
 * <p>The entry opens with a horizontal line that widens over
 * {@value #STEPS} steps before its sprite frames play, and closes
 * with the same sequence reversed.</p>
 *
 * <p>Two rendering modes are supported:
 * <ul>
 *   <li>Line mode — a single text line on a lozenge sprite</li>
 *   <li>Box mode — wrapped multi-line text inside a filled panel</li>
 * </ul></p>
 */
public final class MenuItem
{
	/** Number of steps of the widening line before the sprite frames play. */
	public static final byte STEPS = 6;

	/** Current animation phase. */
	public byte state = MENU_FINISHED;

	// =======================================================================
	// STATE CONSTANTS
	// =======================================================================

	public static final byte MENU_SHOW_SMALL_BEGIN = 0;
	/**
	 * Each state value is also a row index into frameTable, so MENU_SHOW_ANIM (6) plays frames 0,
	 * 1, 2 and MENU_FINISHED (7) holds frame 0.
	 */
	public static final byte MENU_SHOW_SMALL_ANIM = 1;
	public static final byte MENU_SHOW = 2;
	public static final byte MENU_SELECT = 3;
	public static final byte MENU_SHOW_ANIM = 6;
	public static final byte MENU_FINISHED = 7;

	/**
	 * Kind decides layout: a line item takes the sprite's size and one unwrapped line, while box
	 * and correct items span the view width at a given height.
	 */
	public static final byte ITEM_TYPE_LINE = 0;
	public static final byte ITEM_TYPE_BOX = 1;
	public static final byte ITEM_TYPE_CORRECT = 2;

	// =======================================================================
	// RUNTIME STATE
	// =======================================================================

	private int stepCounter;

	/** One of {@link #ITEM_TYPE_LINE}, {@link #ITEM_TYPE_BOX},
	 *  {@link #ITEM_TYPE_CORRECT}. */
	private byte kind;

	/** Frame sequence for each state. */
	private static byte[][] frameTable =
	{
		{ 0, 1, 2 }, { 2 }, { 5 }, { 4 },
		{ 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2 }, { 3 },
		{ 0, 1, 2 }, { 0 }, { 4, 4, 4, 4, 4, 4, 2, 2, 2, 2, 2, 2 }
	};

	/** Body text colour for each frame. */
	private static int[] bodyColors = { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x000000, 0x000000, 0xFFFFFF };

	/** Label text colour for each frame. */
	private static int[] labelColors = { 0xF2BC0E, 0xF2BC0E, 0xF2BC0E, 0xFFFFFF, 0xFFFFFF, 0xF2BC0E };

	/** Icon frame drawn beside the label, per frame. */
	private static byte[] labelIcons = { 0, 0, 0, 0, 0, 0 };

	// =======================================================================
	// POSITION & APPEARANCE
	// =======================================================================

	public int posX;
	public int posY;
	public String title;
	/**
	 * Title plus a separator; draw shows the label only when this is non-null.
	 */
	private String displayText;
	/**
	 * Body text for draw; null when setText got no content, which skips the body.
	 */
	public String[] lines;

	/**
	 * Shared by every item's animator, so replacing frames here through loadAssets or
	 * setSpriteSlot changes all items at once.
	 */
	public static Sprite spriteSheet;
	public static Sprite iconSet;
	/**
	 * Rule drawn along the panel's edges and, clipped, as the widening line during the reveal.
	 */
	private static ImageFrame lineImage;

	/** Image drawn in the middle of an {@link #ITEM_TYPE_CORRECT} item. */
	public ImageFrame image;

	public int boxWidth;
	public int boxHeight;
	public Sprite animator;
	/**
	 * Gap between wrapped lines, recomputed by setText so the page is spread evenly over the box.
	 */
	private int lineSpacing;

	public int linesPerPage;

	/** 0 = centred in the box, anything else = text follows the label. */
	public int alignment;

	/**
	 * Offset from posX of the label and of left-aligned body text, past the label icon.
	 */
	private int textX;
	/**
	 * Index of the first wrapped line drawn; draw shows at most linesPerPage lines from here.
	 */
	public int scrollIndex;
	/**
	 * Offset from posY of the first body line, chosen by setText to centre the page vertically.
	 */
	private int textY;

	public boolean selected;
	public boolean disabled;
	public boolean rightAligned;
	public boolean hidden;

	/** Current scroll offset of marquee text. */
	public int marqueeOffset;
	/**
	 * Set by setText when a line item's content is wider than the box minus 32 pixels.
	 */
	private boolean marquee;

	// =======================================================================
	// INTERACTION
	// =======================================================================

	/** Draws the box in a fixed, shortened area. */
	public boolean highlighted = false;

	/** Draws only the two border lines around the header instead of a filled box. */
	public boolean bordersOnly = false;

	/**
	 * The item starts at column 0, row y; kind and box size are assigned before setText because it
	 * reads both, and linesPerPage stays 1 for line items.
	 */
	public MenuItem(String label, String content, int x, int y, int align, byte type, int height, GameScreen screen)
	{
		alignment = align;
		kind = type;
		// Needs spriteSheet already loaded, since each item animates its own Sprite over the
		// shared frames.
		animator = new Sprite(spriteSheet);

		if (type == ITEM_TYPE_BOX)
		{
			boxWidth = GameCanvasScreen.viewWidth;
			boxHeight = height;
		}
		else
		{
			linesPerPage = 1;
			boxWidth = animator.getWidth();
			boxHeight = animator.getHeight();
		}

		setText(label, content, 0);
		setPosition(0, y);

		// Label text starts after a 16-pixel margin, the icon width and a 4-pixel gap; a 10-pixel
		// icon gives textX = 30.
		textX = 16 + iconSet.getWidth() + 4;
	}

	/** An {@link #ITEM_TYPE_CORRECT} item: no text, only the image centred on a box across the view. */
	public MenuItem(ImageFrame image, int x, int y, int height)
	{
		this.image = image;
		kind = ITEM_TYPE_CORRECT;
		animator = new Sprite(spriteSheet);
		boxWidth = GameCanvasScreen.viewWidth;
		boxHeight = height;
		setPosition(x, y);
	}

	/**
	 * Only the first call chooses the sheet; later calls return early and keep the frames and
	 * style already set.
	 */
	public static void loadAssets()
	{
		if (spriteSheet != null) return;

		if (MillionaireCanvas.texts == null)
		{
			spriteSheet = new Sprite("lozenge_classic");
			GameEngine.iconStyle = 1;
		}
		else if (MillionaireCanvas.texts[0].equals("0"))
		{
			spriteSheet = new Sprite("lozenge");
			GameEngine.iconStyle = 0;

			// Slots 2 to 6 are rebuilt from resource 48, recoloured with palettes 99, 100, 102 and
			// 103, with slot 4 left in its own colours.
			spriteSheet.frames[2] = null;
			spriteSheet.frames[2] = new ImageFrame(MillionaireCanvas.replacePalette(
				MillionaireCanvas.loadResource(48), MillionaireCanvas.loadResource(99)));

			spriteSheet.frames[3] = null;
			spriteSheet.frames[3] = new ImageFrame(MillionaireCanvas.replacePalette(
				MillionaireCanvas.loadResource(48), MillionaireCanvas.loadResource(100)));

			spriteSheet.frames[4] = new ImageFrame(MillionaireCanvas.loadResource(48));

			spriteSheet.frames[5] = null;
			spriteSheet.frames[5] = new ImageFrame(MillionaireCanvas.replacePalette(
				MillionaireCanvas.loadResource(48), MillionaireCanvas.loadResource(102)));

			spriteSheet.frames[6] = null;
			spriteSheet.frames[6] = new ImageFrame(MillionaireCanvas.replacePalette(
				MillionaireCanvas.loadResource(48), MillionaireCanvas.loadResource(103)));

			GameEngine.iconStyle = 0;
		}
		else
		{
			spriteSheet = new Sprite("lozenge_classic");
			GameEngine.iconStyle = 1;
		}

		// Loaded only on the first call, because of the early return above.
		lineImage = new ImageFrame("line.png");
	}

	/**
	 * Recolours a single animation layer of the shared sprite sheet.
	 * @param layer frame index within the sprite set
	 * @param tintIndex which palette to apply
	 */
	public static void setSpriteSlot(int layer, int tintIndex)
	{
		// Tint 0 uses palette 99, 1 uses 100, 2 keeps resource 48 unchanged, 3 uses 102 and 4 uses
		// 101; any other value leaves the slot as it was.
		switch (tintIndex)
		{
			case 0:
				spriteSheet.frames[layer] = new ImageFrame(MillionaireCanvas.replacePalette(
					MillionaireCanvas.loadResource(48), MillionaireCanvas.loadResource(99)));
				break;
			case 1:
				spriteSheet.frames[layer] = new ImageFrame(MillionaireCanvas.replacePalette(
					MillionaireCanvas.loadResource(48), MillionaireCanvas.loadResource(100)));
				break;
			case 2:
				spriteSheet.frames[layer] = new ImageFrame(MillionaireCanvas.loadResource(48));
				break;
			case 3:
				spriteSheet.frames[layer] = new ImageFrame(MillionaireCanvas.replacePalette(
					MillionaireCanvas.loadResource(48), MillionaireCanvas.loadResource(102)));
				break;
			case 4:
				spriteSheet.frames[layer] = new ImageFrame(MillionaireCanvas.replacePalette(
					MillionaireCanvas.loadResource(48), MillionaireCanvas.loadResource(101)));
			default:
				break;
		}
	}

	public final void setPosition(int x, int y)
	{
		// Keeps animator in step: draw places the panel and text from posX and posY but the sprite
		// from the animator's own position.
		posX = x;
		posY = y;
		animator.setPosition(x, y);
	}

	// =======================================================================
	// TEXT
	// =======================================================================

	public final void setText(String label, String content, int marqueeOffset)
	{
		// title keeps the raw label, while displayText gets ' : ' for the French text set or ':'
		// otherwise; reading texts[102] needs texts loaded whenever label is non-null.
		title = label;
		displayText = label;

		if (displayText != null)
		{
			if (MillionaireCanvas.texts[102].equals("fr"))
			{
				displayText = new StringBuffer().append(displayText).append(" : ").toString();
			}
			else
			{
				displayText = new StringBuffer().append(displayText).append(":").toString();
			}
		}

		if (content == null)
		{
			lines = null;
			return;
		}

		if (kind == ITEM_TYPE_BOX)
		{
			// The third parameter shadows the marqueeOffset field and reserves that many pixels of
			// the box height; the field is left unchanged.
			int availableHeight = boxHeight - marqueeOffset;

			// During a phone call the portrait's height plus 2 pixels is also taken from the text
			// area.
			if (GameEngine.phoneCallActive && MillionaireCanvas.friendPortraits != null)
			{
				availableHeight -= MillionaireCanvas.friendPortraits[0].height + 2;
			}

			lineSpacing = 4;

			// Fits as many lines as possible with 4-pixel gaps, then spreads the spare height over
			// linesPerPage + 1 gaps; with 100 pixels and a 12-pixel baseline that gives (100 - 4)
			// / 16 = 6 lines and (100 - 72) / 7 = 4 pixels.
			linesPerPage = (availableHeight - lineSpacing)
				/ (TextRenderer.getBaseline(4) + lineSpacing);

			lineSpacing = (availableHeight - (linesPerPage * TextRenderer.getBaseline(4)))
				/ (linesPerPage + 1);

			// In state 6 the text is narrowed by the portrait width plus two 20-pixel margins,
			// which matches the x that draw uses for this case.
			if (GameEngine.state == 6
				&& !MillionaireCanvas.gameHandler.mapLifelineActive)
			{
				lines = MillionaireCanvas.wrapText(content, boxWidth - 8
					- MillionaireCanvas.friendPortraits[MillionaireCanvas.gameHandler.friendSelection].width - 20 - 20,
					4);
			}
			else if (MillionaireCanvas.gameHandler.statsDialog != null
				&& MillionaireCanvas.gameHandler.statsDialog.showSideArrows)
			{
				// With side arrows showing, both arrows' widths and 20 more pixels are taken from
				// the wrap width.
				lines = MillionaireCanvas.wrapText(content, boxWidth - 8
					- (MillionaireCanvas.sideArrows[0].width << 1) - 20, 4);
			}
			else
			{
				lines = MillionaireCanvas.wrapText(content, boxWidth - 8, 4);
			}

			// A short text shrinks the page so the centring below counts only real lines.
			if (lines.length < linesPerPage)
			{
				linesPerPage = lines.length;
			}

			// Centres the page: 6 lines of 12 + 4 in 100 pixels give (100 - 96 + 4) / 2 = 4, while
			// 3 lines give (100 - 48 + 4) / 2 = 28.
			textY = (availableHeight - (linesPerPage * (TextRenderer.getBaseline(4) + lineSpacing)) + lineSpacing) / 2;
		}
		else
		{
			// Line items keep their content unwrapped as a single line.
			lines = new String[1];
			lines[0] = content;

			marquee = false;
			if (TextRenderer.stringWidth(0, lines[0]) > boxWidth - 32)
			{
				marquee = true;
			}
		}
	}

	// =======================================================================
	// ANIMATION STATE
	// =======================================================================

	public final void setState(byte newState)
	{
		// A closing request on an item that has already finished is ignored, so it does not play
		// the closing again.
		if ((state == MENU_FINISHED) && (newState == MENU_SHOW_ANIM))
		{
			return;
		}

		state = newState;
		animator.setSequence(frameTable[state]);
		animator.setFrame(0);

		// Opening and finished both reset the counter and hide the sprite, so only the widening
		// line shows until advance reveals the frames.
		if ((state == MENU_SHOW_SMALL_BEGIN) || (state == MENU_FINISHED))
		{
			stepCounter = 0;
			animator.visible = false;
		}
		else if (state == MENU_SHOW_ANIM)
		{
			// Closing starts at STEPS plus the sequence length (9) on the last frame, so advance
			// plays the frames backwards before the line narrows.
			stepCounter = STEPS + frameTable[MENU_SHOW_ANIM].length;
			animator.setFrame(frameTable[MENU_SHOW_ANIM].length - 1);
		}
	}

	public final int getWidth()
	{
		return boxWidth;
	}

	public final int getHeight()
	{
		return boxHeight;
	}

	// =======================================================================
	// FRAME UPDATE
	// =======================================================================

	public final void advance()
	{
		int frameIndex;

		// States other than the opening and closing ones only step through their frame sequence.
		animator.nextFrame();

		switch (state)
		{
			case MENU_SHOW_SMALL_BEGIN:
			{
				// The counter goes from 1 to 5 while the line widens; at 6 the sprite appears on
				// frame 0, at 7 it shows frame 1, and at 8 the item moves to MENU_SHOW_SMALL_ANIM.
				stepCounter++;
				frameIndex = stepCounter - STEPS;

				if (frameIndex == 0)
				{
					animator.visible = true;
				}

				if (frameIndex >= (frameTable[MENU_SHOW_SMALL_BEGIN].length - 1))
				{
					setState(MENU_SHOW_SMALL_ANIM);
				}
				else if (frameIndex >= 0)
				{
					animator.setFrame(frameIndex);
				}
				break;
			}
			case MENU_SHOW_ANIM:
			{
				// Counting down from 9, ticks 8, 7 and 6 show frames 2, 1 and 0, 5 hides the
				// sprite, 5 to 1 narrow the line, and -1 ends in MENU_FINISHED.
				stepCounter--;
				frameIndex = stepCounter - STEPS;

				if (frameIndex == -1)
				{
					animator.visible = false;
				}
				else if (frameIndex >= 0)
				{
					animator.setFrame(frameIndex);
				}

				if (stepCounter < 0)
				{
					setState(MENU_FINISHED);
				}
				break;
			}
		}
	}

	// =======================================================================
	// RENDERING
	// =======================================================================

	public final void draw(Graphics g)
	{
		int centerY = (boxHeight >> 1) + posY;
		// The panel height follows the current sprite frame, so the panel grows and shrinks with
		// the animation.
		int fillHeight = GameCanvasScreen.frameHeights[frameTable[state][animator.frameIndex]];
		int heightCut = 0;

		if ((state == MENU_SHOW_SMALL_BEGIN || state == MENU_SHOW_ANIM)
			&& (stepCounter > 0 && stepCounter <= STEPS))
		{
			// The reveal draws only the rule's top row, clipped to a centred width; a 120-pixel
			// box at step 3 shows 60 pixels starting 30 in.
			int revealW = (boxWidth * stepCounter) / STEPS;
			g.setClip(posX + (boxWidth - revealW) / 2, centerY, revealW, 1);
			lineImage.draw(g, posX, centerY);
			g.setClip(0, 0, GameCanvasScreen.screenWidth, GameCanvasScreen.screenHeight);
		}

		MillionaireCanvas.setColor(g, 0xFFFFFF);

		// Nothing but the reveal line is drawn while the sprite is hidden.
		if (animator.visible)
		{
			// Draw box/line background
			if (kind == ITEM_TYPE_LINE)
			{
				if (!disabled)
				{
					// With icon style 0, a selected line item paints sprite frame 6, the slot
					// loadAssets recolours, instead of its sequence frame.
					if ((selected) && (GameEngine.iconStyle == 0))
					{
						animator.paintFrame(g, 6, 0, 0);
					}
					else
					{
						animator.paint(g, 0, 0);
					}
				}
			}
			else
			{
				// Scales the frame's height so frame 2 fills the whole box: a 20-pixel frame
				// against a 40-pixel frame 2 in a 100-pixel box gives 50, centred from posY + 25.
				fillHeight = fillHeight * boxHeight / GameCanvasScreen.frameHeights[2];
				int fillY = posY + (boxHeight - fillHeight) / 2;
				if (highlighted)
				{
					heightCut = 105;
					fillY = 43;
				}

				if (kind == ITEM_TYPE_CORRECT)
				{
					MillionaireCanvas.setColor(g, 0x000000);
				}
				else if (state == MENU_SHOW)
				{
					MillionaireCanvas.setColor(g, 0x2880B8);
				}
				else if (state == MENU_SELECT)
				{
					MillionaireCanvas.setColor(g, 0xEFA400);
				}
				else
				{
					// The colour scheme comes from text entry 1 parsed as a number, so a
					// non-numeric entry throws NumberFormatException; values outside 0 to 5 keep
					// the white set above.
					switch (Integer.parseInt(MillionaireCanvas.getText(1)))
					{
						case 0:
							MillionaireCanvas.setColor(g, 0);
							break;
						case 1:
							MillionaireCanvas.setColor(g, 0xABCD35);
							break;
						case 2:
							MillionaireCanvas.setColor(g, 0xF8B113);
							break;
						case 3:
							MillionaireCanvas.setColor(g, 0x8FD4);
							break;
						case 4:
							MillionaireCanvas.setColor(g, 0x488B);
							break;
						case 5:
							MillionaireCanvas.setColor(g, 0x3C2966);
					}
				}

				if (!bordersOnly)
				{
					// Fills the panel, draws rules on its top and bottom edges, then clips the
					// text that follows to the panel's height.
					g.fillRect(posX, fillY, boxWidth, fillHeight - heightCut);
					lineImage.draw(g, posX, fillY);
					lineImage.draw(g, posX, fillY + fillHeight - heightCut);
					g.setClip(posX, posY + (boxHeight - fillHeight) / 2, boxWidth, fillHeight);
				}
				else
				{
					lineImage.draw(g, posX, 47);
					lineImage.draw(g, posX, 48 + MillionaireCanvas.gameHandler.mapImage.height);
				}
			}

			// Calculate text position
			int drawX = posX;
			int drawY;

			if (kind == ITEM_TYPE_BOX)
			{
				drawY = posY + textY;
			}
			else
			{
				drawY = centerY - TextRenderer.getBaseline(4) / 2;
			}

			int textDrawX;
			int textFlags;

			// Later rules override earlier ones: the portrait offset in state 6 beats right
			// alignment, which beats the alignment setting.
			if (alignment == 0)
			{
				textDrawX = drawX + boxWidth / 2;
				textFlags = Graphics.HCENTER | Graphics.TOP;
			}
			else
			{
				textDrawX = drawX + textX;
				textFlags = Graphics.LEFT | Graphics.TOP;
			}

			if (rightAligned)
			{
				textDrawX = posX + (boxWidth - 20);
				textFlags = Graphics.RIGHT | Graphics.TOP;
			}

			if ((kind == ITEM_TYPE_BOX)
				&& (GameEngine.state == 6)
				&& (!MillionaireCanvas.gameHandler.mapLifelineActive))
			{
				textDrawX = 20 + MillionaireCanvas.friendPortraits[MillionaireCanvas.gameHandler.friendSelection].width + 20;
				textFlags = Graphics.LEFT | Graphics.TOP;
			}

			if (kind == ITEM_TYPE_CORRECT)
			{
				// The image is centred at textDrawX, which is the box centre under the default
				// alignment 0.
				image.drawAnchored(g, textDrawX, centerY, Graphics.HCENTER | Graphics.VCENTER);
			}

			// Draw label text
			if (displayText != null)
			{
				byte frame = frameTable[state][animator.frameIndex];

				if (!rightAligned)
				{
					// The label always starts at posX + textX, whatever the body alignment; its
					// icon is skipped when right-aligned.
					iconSet.paintFrame(g, labelIcons[frame], posX + 16,
						posY + (boxHeight - iconSet.getHeight()) / 2 + 1);
				}

				MillionaireCanvas.setColor(g, labelColors[frame]);

				int font = resolveFont(frame, true);

				TextRenderer.draw(font, g, displayText, posX + textX, drawY, Graphics.LEFT | Graphics.TOP);

				// With alignment 1 the body starts after the label's width plus a 4-pixel gap.
				if (alignment == 1)
				{
					textDrawX += TextRenderer.stringWidth(4, displayText) + 4;
				}
			}

			// Draw body text lines
			if (lines != null)
			{
				byte frame = frameTable[state][animator.frameIndex];

				MillionaireCanvas.setColor(g, bodyColors[frameTable[state][animator.frameIndex]]);

				if (highlighted && MillionaireCanvas.friendPortraits != null)
				{
					drawY = 61 + MillionaireCanvas.friendPortraits[0].height + 53;
				}

				if ((bordersOnly) && (MillionaireCanvas.gameHandler.mapImage != null))
				{
					drawY = 48 + MillionaireCanvas.gameHandler.mapImage.height + 10;
				}

				// The frame's font is used unless the item is selected, which uses the scheme of
				// frame 6; box items always use font 4.
				int font = resolveFont(frame, false);

				if (selected)
				{
					font = resolveFont(6, false);
				}

				if (kind == ITEM_TYPE_BOX)
				{
					font = 4;
				}

				int i = scrollIndex;
				int end = scrollIndex + linesPerPage;

				// Draws one page from scrollIndex, stopping early at the last line.
				for (; i < end && i < lines.length; i++)
				{
					// While a save-slot dialog is open, a wide line scrolls 3 pixels per draw only
					// when the item is selected and enabled, and is not drawn otherwise.
					if (SaveSlots.currentDialog != null)
					{
						if (selected && !disabled && marquee)
						{
							marqueeOffset += 3;

							// Restarts the scroll once the offset reaches twice the text width
							// minus 5; a 150-pixel line wraps at 295.
							if (marqueeOffset >= (TextRenderer.stringWidth(0, lines[0]) << 1) - 8 + 3)
							{
								marqueeOffset = 0;
							}

							g.setClip(16, drawY - 1, boxWidth - 32, fillHeight);

							TextRenderer.draw(font, g, lines[i],
								224 - marqueeOffset, drawY, Graphics.LEFT | Graphics.TOP);
						}
						else
						{
							if (!marquee)
							{
								TextRenderer.draw(font, g, lines[i], textDrawX, drawY, textFlags);
							}
						}
					}
					else
					{
						TextRenderer.draw(font, g, lines[i], textDrawX, drawY, textFlags);
					}
					drawY += TextRenderer.getBaseline(4) + lineSpacing;
				}
			}

			// Resets the clip left by the panel or the scroll, so later drawing is not cut off.
			g.setClip(0, 0, GameCanvasScreen.screenWidth, GameCanvasScreen.screenHeight);
		}
	}

	/** Returns the active font size constant for the current animation state. */
	public final int getFont()
	{
		// Uses the body-text mapping (forLabel false) for the frame now on screen.
		return resolveFont(frameTable[state][animator.frameIndex], false);
	}

	// =======================================================================
	// PRIVATE HELPERS
	// =======================================================================

	private int resolveFont(int frame, boolean forLabel)
	{
		// Without colour fonts every frame uses font 4.
		if (!GameCanvasScreen.colorFonts) return 4;

		int result = 0;

		// Without loaded texts the frames map to fixed fonts: frames 0 to 2 and 5 use 4, frame 3
		// uses 6 and frame 4 uses 5.
		if (MillionaireCanvas.texts == null)
		{
			switch (frame)
			{
				case 0: case 1: case 2: result = 4; break;
				case 3: result = 6; break;
				case 4: result = 5; break;
				case 5: result = 4;
			}
			return result;
		}

		if (GameEngine.iconStyle == 1) return 4;

		// Frames 0 to 2 read scheme entry 1, and frames 3 to 6 read entries 2 to 5; any other
		// frame gives 0.
		switch (frame)
		{
			case 0: case 1: case 2:
				result = lookupFont(Integer.parseInt(MillionaireCanvas.getText(1)), forLabel);
				break;
			case 3:
				result = lookupFont(Integer.parseInt(MillionaireCanvas.getText(2)), forLabel);
				break;
			case 4:
				result = lookupFont(Integer.parseInt(MillionaireCanvas.getText(3)), forLabel);
				break;
			case 5:
				result = lookupFont(Integer.parseInt(MillionaireCanvas.getText(4)), forLabel);
				break;
			case 6:
				result = lookupFont(Integer.parseInt(MillionaireCanvas.getText(5)), forLabel);
		}
		return result;
	}

	/**
	 * Maps a colour scheme to a font, separately for body and label; scheme 2 gives 5 for body and
	 * 9 for a label, and unknown schemes give 4.
	 */
	private static int lookupFont(int scheme, boolean forLabel)
	{
		if (!GameCanvasScreen.colorFonts) return 4;

		int result = 4;

		if (!forLabel)
		{
			switch (scheme)
			{
				case 0: result = 4; break;
				case 1: result = 6; break;
				case 2: result = 5; break;
				case 3: case 4: result = 7; break;
				case 5: result = 15;
			}
		}
		else
		{
			switch (scheme)
			{
				case 0: result = 8; break;
				case 1: result = 10; break;
				case 2: result = 9; break;
				case 3: case 4: result = 7; break;
				case 5: result = 15;
			}
		}
		return result;
	}
}
