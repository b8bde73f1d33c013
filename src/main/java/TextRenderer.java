/*
 * Measures and draws text in one of 16 font slots, each either a bitmap font cut from a glyph
 * strip image or a device Font. Callers pass a runtime font id, which fontIndex maps to a slot
 * through GameCanvasScreen.fontSlots, and fontKinds[slot] then picks the path: 0 for bitmap, 1 for
 * device font, -1 for a slot that is measured with the default font but never drawn. The static
 * block caches metrics for device-font slots when the class loads, while load must run for a
 * bitmap slot before drawInColor can draw it. Both fill the shared static arrays that charWidth,
 * stringWidth and drawInColor read. Bitmap glyphs are used only while GameCanvasScreen.enabled is
 * true; otherwise bitmap slots are measured and drawn with their device font.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer implements ColorTable
{
	/**
	 * Per slot, one frame per glyph, in the same order as charList[slot]; it stays null until load
	 * succeeds for that slot.
	 */
	private static ImageFrame glyphs[][] = new ImageFrame[ 16 ][];
	private static char charList[][] = new char[ 16 ][];

	/**
	 * Extra pixels added after each bitmap glyph; only load sets it.
	 */
	private static int spacing[] = new int[ 16 ];
	/**
	 * For bitmap slots this is read from the resource, and for device slots it is the width of
	 * 'W'. Half of it is the advance used for spaces and missing glyphs.
	 */
	public static int nominalCharWidth[] = new int[ 16 ];
	public static int height[] = new int[ 16 ];
	public static int baselines[] = new int[ 16 ];

	/**
	 * When true, load copies each glyph into its own RGB image with alpha and drawInColor skips
	 * clipping, so it must be set before load runs.
	 */
	public static boolean rgbMode = false;

	// cache charWidth and height for TT
	static {
		for (int i=0; i < 16; i++) {
			if ( GameCanvasScreen.fontKinds[i] == 1) {
				int font = GameCanvasScreen.slotFonts[i*2+0];
				// Both margins add to the line height, but only the bottom one shifts the
				// baseline; for example, a font height of 14 with margins 1 and 2 gives a height
				// of 17.
				int marginTop = GameCanvasScreen.fontMargins[font*2+0];
				int marginBottom = GameCanvasScreen.fontMargins[font*2+1];

				height[i] = GameCanvasScreen.fonts[ font ].getHeight() + marginBottom + marginTop;
				baselines[i] = GameCanvasScreen.fonts[ font ].getBaselinePosition() + marginBottom;
				nominalCharWidth[i] = GameCanvasScreen.fonts[ font ].charWidth('W');
			}
		}
	}

	/**
	 * Only bitmap slots are loaded, and a slot that already has frames is never read again. Any
	 * read failure is swallowed, leaving glyphs[slot] null, so drawInColor draws nothing for that
	 * slot.
	 */
	public static void load( int slot )
	{
		if ( GameCanvasScreen.fontKinds[slot] != 0 )
			return;

		// already loaded
		if ( glyphs[slot] != null )
			return;

		try {
			int font = GameCanvasScreen.slotFonts[slot*2+0];
			int resourceId = GameCanvasScreen.fontResourceIds[font*2+1];
			byte[] data = MillionaireCanvas.loadResource( resourceId );
			DataInputStream in = new DataInputStream( new ByteArrayInputStream( data ) );

			// The resource holds four signed bytes, an unsigned glyph count, a UTF character set,
			// one advance byte per glyph, then an x,y short pair per glyph.
			spacing[slot] = in.readByte();
			nominalCharWidth[slot] = in.readByte();
			height[slot] = in.readByte();

			int baselineFromBottom = in.readByte();
			// The stored baseline counts from the bottom and is turned into an offset from the
			// top; for example, a height of 12 with 3 from the bottom gives 9.
			baselines[slot] = (height[slot]-baselineFromBottom);

			// Masking reads the count as 0 to 255 instead of a negative byte.
			int glyphCount = in.readByte() & 0xFF;
			String charSet = in.readUTF();
			charList[slot] = charSet.toCharArray();

			byte advances[] = new byte[ glyphCount ];
			short coords[] = new short[ glyphCount*2 ];

			for (int j=0; j < glyphCount; j++)
				advances[j] = in.readByte();
			for (int j=0; j < glyphCount*2; j++)
				coords[j] = in.readShort();

			/** load image frame */

			resourceId = GameCanvasScreen.fontResourceIds[font*2];
			data = MillionaireCanvas.loadResource( resourceId );

			ImageFrame strip;

			// The second entry of the slot pair is an overlay resource id whose palette replaces
			// the strip's, or -1 for none. The local variable font is reused to hold it.
			if ( (font=GameCanvasScreen.slotFonts[slot*2+1]) == -1) {
				/** no overlay layer */
				strip = new ImageFrame( data );
			} else {
				/** overlay layer found */
				byte[] overlay = MillionaireCanvas.loadResource( font );
				strip = new ImageFrame( MillionaireCanvas.replacePalette( data, overlay ) );
			}

			ImageFrame glyphFrames[] = new ImageFrame[glyphCount];

			// Each glyph box is its advance wide and the line height tall, with its top-left
			// corner taken from coords in the strip.
			for (int j=0; j < glyphFrames.length; j++) {
				int glyphWidth = advances[j];
				int srcX = coords[ j << 1 ];
				int srcY = coords[ (j << 1) + 1 ];

				if ( rgbMode ) {
					int[] pixels = new int[glyphWidth * height[slot]];
					strip.image.getRGB( pixels,0, glyphWidth, srcX,srcY, glyphWidth, height[slot] );
					Image img = Image.createRGBImage( pixels, glyphWidth, height[slot], true );
					glyphFrames[j] = new ImageFrame( img );

				} else {
					// These frames share the strip image, so drawInColor clips to the glyph box to
					// keep neighbouring glyphs from showing.
					glyphFrames[j] = new ImageFrame( strip, srcX,srcY, glyphWidth,height[slot] );
				}
			}

			glyphs[slot] = glyphFrames;
			in.close();
		} catch (Exception ex) {}
	}

	/**
	 * slot is already mapped through fontIndex. Returns -1 whenever GameCanvasScreen.enabled is off, even
	 * if the glyph exists.
	 */
	private static int indexOfChar( int slot, char ch )
	{
		// The euro sign is looked up under '{' in the font's character set.
		if ( ch == '\u20AC' )  // euro
			ch = '{';

		if ( GameCanvasScreen.enabled )
		for (int j=0; j < charList[slot].length; j++)
			if ( ch == charList[slot][j] )
				return j;
		return -1;
	}

	public static int charWidth(int fontId, char ch )
	{
		int slot = fontIndex(fontId);
		if ( GameCanvasScreen.fontKinds[slot] == -1 )
			return Font.getDefaultFont().charWidth(ch);

		// Unlike stringWidth, a space here is measured with its own glyph if the character set has
		// one, and the trailing spacing is kept.
		if ( GameCanvasScreen.enabled && GameCanvasScreen.fontKinds[slot] == 0) {
			int charIdx = indexOfChar(slot,ch);
			// Falls back to the uppercase glyph, as drawInColor does.
			if (charIdx == -1)
				charIdx = indexOfChar(slot,Character.toUpperCase(ch));
			if (charIdx != -1)
				return glyphs[slot][charIdx].width + spacing[slot];
			// For example, a nominal width of 10 gives 5.
			return nominalCharWidth[slot]>>1;	// unknown char: half width

		} else {
			Font f = GameCanvasScreen.fonts[ GameCanvasScreen.slotFonts[slot*2+0] ];
			return f.charWidth(ch);
		}
	}

	public static int stringWidth(int fontId, String txt )
	{
		int slot = fontIndex(fontId);
		if ( GameCanvasScreen.fontKinds[slot] == -1 )
			return Font.getDefaultFont().stringWidth(txt);

		if ( GameCanvasScreen.enabled && GameCanvasScreen.fontKinds[slot] == 0) {

			int w = 0;

			char chars[] = txt.toCharArray();
			for (int j=0; j < chars.length; j++) {
				char ch = chars[j];
				int charIdx;

				// Spaces and unknown glyphs each add half the nominal width; a character with no
				// glyph of its own is measured with its uppercase glyph, as drawInColor draws it.
				if ( ch == ' ' || (charIdx = indexOfChar(slot,ch)) == -1
						&& (charIdx = indexOfChar(slot,Character.toUpperCase(ch))) == -1)
					w += nominalCharWidth[slot]>>1;	// half-width space
				else
					w += glyphs[slot][charIdx].width + spacing[slot];
			}

			// The spacing after the last character is removed; for example, "AB" with glyph widths
			// 6 and 7 and spacing 1 gives 7 + 8 - 1 = 14. An empty string gives -spacing[slot].
			return w-spacing[slot];

		} else {
			Font f = GameCanvasScreen.fonts[ GameCanvasScreen.slotFonts[slot*2+0] ];
			return f.stringWidth(txt);
		}
	}

	/**
	 * end is an exclusive end index, as the substring call takes it, not a length.
	 */
	public static int substringWidth( int fontId, String str, int start, int end )
	{
		return stringWidth( fontId,str.substring(start, end) );
	}

	/** converts runtime index to font index */
	private static int fontIndex( int fontId ) 
	{
		return GameCanvasScreen.fontSlots[fontId];
	}

	public static void draw( int fontId, Graphics g, String str, int x, int y, int alignment ) {
		drawInColor( fontId, g,str, x,y, alignment, -1 );
	}

	public static int getLineHeight( int fontId ) {
		return height[ fontIndex(fontId) ];
	}

	public static int getBaseline( int fontId ) {
		return baselines[ fontIndex(fontId) ];
	}

	/**
	 * A color of -1 uses fontColors[slot] for device fonts; bitmap glyphs ignore color.
	 */
	public static void drawInColor( int fontId, Graphics g, String str, int x, int y, int alignment, int color )
	{
		int slot = fontIndex(fontId);

		if ( GameCanvasScreen.fontKinds[slot] == -1 )
			return;

		if ( GameCanvasScreen.enabled && GameCanvasScreen.fontKinds[slot] == 0)
		{
			if ( glyphs[slot] == null )
				return;

			int strLen = str.length();

			char chars[] = str.toCharArray();

			// horizontal align
			if ((alignment & Graphics.HCENTER) > 0)
				x -= stringWidth(fontId, str)>>1;
			else if ((alignment & Graphics.RIGHT) > 0)
				x -= stringWidth(fontId, str);

			// vertical align
			if ((alignment & Graphics.BOTTOM) > 0)
				y -= height[slot];
			// BOTTOM and BASELINE can both apply, since BASELINE is tested separately from BOTTOM.
			if ((alignment & Graphics.BASELINE) > 0)
				y -= baselines[slot];
			else if ((alignment & Graphics.VCENTER) > 0)
				y -= height[slot]>>1;

			// The clip is saved so it can be restored after each glyph narrows it with clipRect.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();

			for (int j=0; j < strLen; j++)
			{
				char ch = chars[j];
				if ( ch == ' ' ) {
					x += nominalCharWidth[slot]>>1;

				} else if ( ch == '\u00A0' ) {	// nbsp
					x += nominalCharWidth[slot]>>1;

				} else if ( ch == (char)0xFFFD ) {
					// skip

				} else {

					int charIdx = indexOfChar(slot,ch);
					if (charIdx == -1) {
						char upperCase = Character.toUpperCase( ch );
						// A character missing from the set is retried as its uppercase form,
						// except when that form is char 191.
						if (upperCase != (char)191)
							ch = upperCase;
						charIdx=indexOfChar(slot,ch);
					}

					if (charIdx == -1) {
						// draw white empty box
						g.setColor( 0xFFFFFF );
						// A missing glyph is drawn as a box inset by one pixel and advances half
						// the nominal width. The white color stays set on g afterwards.
						g.fillRect(x+1,y+1,(nominalCharWidth[slot]>>1)-1,height[slot]-1);

						x += nominalCharWidth[slot]>>1;

					} else {

						ImageFrame glyph = glyphs[slot][ charIdx ];
						if (!rgbMode)
							g.clipRect( x,y, glyph.width,height[slot] );

						glyph.draw( g, x,y );

						if (!rgbMode)
							g.setClip( clipX, clipY, clipW, clipH );

						x += glyph.width + spacing[slot];
					}
				}
			}

		} else {   // TRUE-TYPE FONT
			
			int font = GameCanvasScreen.slotFonts[slot*2+0];
			Font deviceFont = GameCanvasScreen.fonts[ font ];

			// horizontal align
			if ((alignment & Graphics.HCENTER) > 0)
				x -= deviceFont.stringWidth(str)>>1;
			else if ((alignment & Graphics.RIGHT) > 0)
				x -= deviceFont.stringWidth(str);

			// vertical align
			if ((alignment & Graphics.BOTTOM) > 0)
				y -= height[slot];
			if ((alignment & Graphics.BASELINE) > 0)
				y -= baselines[slot];
			else if ((alignment & Graphics.VCENTER) > 0)
				y -= height[slot]>>1;

			// A color of -1 selects the slot's entry in fontColors.
			if ( color == -1 )
				g.setColor( fontColors[slot] );
			else
				g.setColor( color );

			g.setFont( deviceFont );
			// Alignment is already applied to x and y, so the text is drawn from the top-left,
			// lowered by the font's bottom margin.
			g.drawString( str, x, y + GameCanvasScreen.fontMargins[font*2+1], Graphics.LEFT|Graphics.TOP );
		}
	}

	/* white text with a one-pixel black outline */
	public static void drawOutlined( Graphics g,
			String str, int x, int y, int alignment)
	{
		int outlineColor = 0x000000;
		int fontId = 1;
		// Four black copies offset by one pixel go under a white copy, always in font id 1. Bitmap
		// glyphs ignore color, so the outline only shows when that id maps to a device font.
		drawInColor(fontId,g,str,x-1,y,alignment,outlineColor);
		drawInColor(fontId,g,str,x+1,y,alignment,outlineColor);
		drawInColor(fontId,g,str,x,y-1,alignment,outlineColor);
		drawInColor(fontId,g,str,x,y+1,alignment,outlineColor);

		drawInColor(fontId,g,str,x,y,alignment,0xFFFFFF);		
	}
}
