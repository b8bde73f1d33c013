import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawing for up to 16 font slots, each either a bitmap strip font (kind 0), a device font
 * (kind 1) or absent (kind -1). All per-slot arrays are indexed by the slot from fontIndex, not
 * the runtime index.
 */
public final class TextRenderer implements ColorTable
{
	private static ImageFrame frame[][] = new ImageFrame[ 16 ][];
	private static char charList[][] = new char[ 16 ][];

	private static int spacing[] = new int[ 16 ];
	public static int charWidth[] = new int[ 16 ];
	public static int height[] = new int[ 16 ];
	public static int baselines[] = new int[ 16 ];

	public static boolean rgbMode = false;

	// cache charWidth and height for TT
	static {
		for (int i=0; i < 16; i++) {
			// Device-font metrics are fixed, so they are computed once here; bitmap slots are
			// filled later by load.
			if ( GameCanvasScreen.frameDelays[i] == 1) {
				int font = GameCanvasScreen.indexMap[i*2+0];
				int marginTop = GameCanvasScreen.alternatingFlags[font*2+0];
				int marginBottom = GameCanvasScreen.alternatingFlags[font*2+1];

				height[i] = GameCanvasScreen.fonts[ font ].getHeight() + marginBottom + marginTop;
				baselines[i] = GameCanvasScreen.fonts[ font ].getBaselinePosition() + marginBottom;
				// The width of 'W' serves as the nominal width, and half of it is the space and
				// unknown-glyph width.
				charWidth[i] = GameCanvasScreen.fonts[ font ].charWidth('W');
			}
		}

		// accented characters table, not referenced anywhere
		char accentedChars[] = {'\u010d', '\u010c', '\u017e', '\u017d', '\u016f', '\u016e', '\u0159', '\u0158', '\u00e9', '\u00c9',
				'\u00e0', '\u00c0', '\u00f3', '\u00d3', '\u00e7', '\u00c7', '\u00e3', '\u00c3', '\u00e1', '\u00c1',
				'\u00fa', '\u00da', '\u00ed', '\u00cd', '\u00f1', '\u00d1', '\u00e2', '\u00c2', '\u00ea', '\u00ca',
				'\u00ee', '\u00cd', '\u00f4', '\u00d4', '\u00fb', '\u00db', '\u00f6', '\u00d6', '\u00e8', '\u00c8',
				'\u00f2', '\u00d2', '\u00fc', '\u00dc', '\u00e4', '\u00c4', '\u00f5', '\u00d5', '\u00f9', '\u00d9'};
	}

	/**
	 * Only bitmap slots are loaded, and a slot that already has frames is never read again. Any
	 * read failure is swallowed, leaving frame[i] null, so drawInColor draws nothing for that
	 * slot.
	 */
	public static void load( int i )
	{
		if ( GameCanvasScreen.frameDelays[i] != 0 )
			return;

		// already loaded
		if ( frame[i] != null )
			return;

		try {
			int font = GameCanvasScreen.indexMap[i*2+0];
			int res = GameCanvasScreen.keyCodeMap[font*2+1];
			byte[] data = MillionaireCanvas.loadResource( res );
			DataInputStream in = new DataInputStream( new ByteArrayInputStream( data ) );

			spacing[i] = in.readByte();
			charWidth[i] = in.readByte();
			height[i] = in.readByte();

			int bl = in.readByte();
			// The stored byte counts up from the bottom, so it is turned into a distance from the
			// top; with height 12 and byte 3 the baseline is 9.
			baselines[i] = (height[i]-bl);

			// Masked so counts from 128 to 255 are not read as negative.
			int chars = in.readByte() & 0xFF;
			String arr = in.readUTF();
			charList[i] = arr.toCharArray();

			byte advances[] = new byte[ chars ];
			short coords[] = new short[ chars*2 ];

			for (int j=0; j < chars; j++)
				advances[j] = in.readByte();
			for (int j=0; j < chars*2; j++)
				coords[j] = in.readShort();

			/** load image frame */

			res = GameCanvasScreen.keyCodeMap[font*2];
			data = MillionaireCanvas.loadResource( res );

			ImageFrame fimg;

			// The second slot entry names an optional overlay resource, and -1 means none.
			if ( (font=GameCanvasScreen.indexMap[i*2+1]) == -1) {
				/** no overlay layer */
				fimg = new ImageFrame( data );
			} else {
				/** overlay layer found */
				byte[] overlay = MillionaireCanvas.loadResource( font );
				fimg = new ImageFrame( MillionaireCanvas.replacePalette( data, overlay ) );
			}

			ImageFrame ff[] = new ImageFrame[chars];

			for (int j=0; j < ff.length; j++) {
				int fw = advances[j];
				int fx = coords[ j << 1 ];
				int fy = coords[ (j << 1) + 1 ];

				// In RGB mode each glyph is copied into its own image, so drawing needs no clip;
				// otherwise glyphs share the strip and must be clipped.
				if ( rgbMode ) {
					int[] buff = new int[fw * height[i]];
					fimg.image.getRGB( buff,0, fw, fx,fy, fw, height[i] );
					Image img = Image.createRGBImage( buff, fw, height[i], true );
					ff[j] = new ImageFrame( img );

				} else {
					ff[j] = new ImageFrame( fimg, fx,fy, fw,height[i] );
				}
			}

			frame[i] = ff;
			in.close();
		} catch (Exception ex) {}
	}

	/**
	 * i is a slot already mapped through fontIndex. Returns -1 whenever bitmapMode is off, even
	 * if the glyph exists.
	 */
	private static int indexOfChar( int i, char ch )
	{
		// The euro sign is stored in the '{' position of the glyph list.
		if ( ch == '\u20AC' )  // euro
			ch = '{';

		if ( GameCanvasScreen.enabled )
		for (int j=0; j < charList[i].length; j++)
			if ( ch == charList[i][j] )
				return j;
		return -1;
	}

	public static int charWidth2(int i, char ch )
	{
		int idx = fontIndex(i);
		if ( GameCanvasScreen.frameDelays[idx] == -1 )
			return Font.getDefaultFont().charWidth(ch);

		if ( GameCanvasScreen.enabled && GameCanvasScreen.frameDelays[idx] == 0) {
			int charIdx = indexOfChar(idx,ch);
			// Falls back to the uppercase glyph, as drawInColor does.
			if (charIdx == -1)
				charIdx = indexOfChar(idx,Character.toUpperCase(ch));
			if (charIdx != -1)
				return frame[idx][charIdx].width + spacing[idx];
			// Unknown glyphs are counted at half width, the same as drawInColor advances for its
			// empty box.
			return charWidth[idx]>>1;	// unknown char: half width

		} else {
			Font f = GameCanvasScreen.fonts[ GameCanvasScreen.indexMap[idx*2+0] ];
			return f.charWidth(ch);
		}
	}

	public static int stringWidth2(int i, String txt )
	{
		int idx = fontIndex(i);
		if ( GameCanvasScreen.frameDelays[idx] == -1 )
			return Font.getDefaultFont().stringWidth(txt);

		if ( GameCanvasScreen.enabled && GameCanvasScreen.frameDelays[idx] == 0) {

			int w = 0;

			char chars[] = txt.toCharArray();
			for (int j=0; j < chars.length; j++) {
				char ch = chars[j];
				int charIdx;

				// Spaces and unknown glyphs each add half the nominal width; a character with no
				// glyph of its own is measured with its uppercase glyph, as drawInColor draws it.
				if ( ch == ' ' || (charIdx = indexOfChar(idx,ch)) == -1
						&& (charIdx = indexOfChar(idx,Character.toUpperCase(ch))) == -1)
					w += charWidth[idx]>>1;	// half-width space
				else
					w += frame[idx][charIdx].width + spacing[idx];
			}

			// Takes off the spacing after the last glyph; an empty string therefore gives
			// -spacing.
			return w-spacing[idx];

		} else {
			Font f = GameCanvasScreen.fonts[ GameCanvasScreen.indexMap[idx*2+0] ];
			return f.stringWidth(txt);
		}
	}

	/**
	 * The substring call takes an end index, so len acts as an exclusive end, not a length.
	 */
	public static int substringWidth( int i, String str, int start, int len )
	{
		String substr = str.substring(start, len);
		return stringWidth2( i,substr );
	}

	/** converts runtime index to font index */
	private static int fontIndex( int i ) 
	{
		return GameCanvasScreen.frameCounts[i];
	}

	public static void draw( int i, Graphics g, String str, int x, int y, int alignment ) {
		drawInColor( i, g,str, x,y, alignment, -1 );
	}

	public static int getHeight2( int i ) {
		return height[ fontIndex(i) ];
	}

	public static int getBaseline( int i ) {
		return baselines[ fontIndex(i) ];
	}

	/**
	 * A color of -1 uses colors[idx] for device fonts; bitmap glyphs ignore color.
	 */
	public static void drawInColor( int i, Graphics g, String str, int x, int y, int alignment, int color )
	{
		int idx = fontIndex(i);

		if ( GameCanvasScreen.frameDelays[idx] == -1 )
			return;

		if ( GameCanvasScreen.enabled && GameCanvasScreen.frameDelays[idx] == 0)
		{
			if ( frame[idx] == null )
				return;

			int strLen = str.length();

			char chars[] = str.toCharArray();
			int space = 0;

			// horizontal align
			if ((alignment & Graphics.HCENTER) > 0)
				x -= stringWidth2(i, str)>>1;
			else if ((alignment & Graphics.RIGHT) > 0)
				x -= stringWidth2(i, str);

			// vertical align
			if ((alignment & Graphics.BOTTOM) > 0)
				y -= height[idx];
			// BASELINE and VCENTER are tested after BOTTOM, so a combination of flags shifts y
			// twice.
			if ((alignment & Graphics.BASELINE) > 0)
				y -= baselines[idx];
			else if ((alignment & Graphics.VCENTER) > 0)
				y -= height[idx]>>1;

			// The clip is saved so it can be restored after each glyph narrows it.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();

			for (int j=0; j < strLen; j++)
			{
				char ch = chars[j];
				if ( ch == ' ' ) {
					x += charWidth[idx]>>1;

				} else if ( ch == '\u00A0' ) {	// nbsp
					x += charWidth[idx]>>1;

				} else if ( ch == (char)0xFFFD ) {
					// skip

				} else {

					int charIdx = indexOfChar(idx,ch);
					if (charIdx == -1) {
						// Falls back to the uppercase glyph, except when the result is char 191.
						char changed = Character.toUpperCase( ch );
						if (changed != (char)191)
							ch = changed;
						charIdx=indexOfChar(idx,ch);
					}

					if (charIdx == -1) {
						// draw white empty box
						g.setColor( 0xFFFFFF );
						// This leaves the graphics color set to white.
						g.fillRect(x+1,y+1,(charWidth[idx]>>1)-1,height[idx]-1);

						x += charWidth[idx]>>1;

					} else {

						ImageFrame ff = frame[idx][ charIdx ];
						if (!rgbMode)
							g.clipRect( x,y, ff.width,height[idx] );

						ff.draw( g, x,y );

						if (!rgbMode)
							g.setClip( clipX, clipY, clipW, clipH );

						x += ff.width + spacing[idx];
					}
				}
			}

		} else {   // TRUE-TYPE FONT
			
			int font = GameCanvasScreen.indexMap[idx*2+0];
			Font font2 = GameCanvasScreen.fonts[ font ];

			// horizontal align
			if ((alignment & Graphics.HCENTER) > 0)
				x -= font2.stringWidth(str)>>1;
			else if ((alignment & Graphics.RIGHT) > 0)
				x -= font2.stringWidth(str);

			// vertical align
			if ((alignment & Graphics.BOTTOM) > 0)
				y -= height[idx];
			if ((alignment & Graphics.BASELINE) > 0)
				y -= baselines[idx];
			else if ((alignment & Graphics.VCENTER) > 0)
				y -= height[idx]>>1;

			if ( color == -1 )
				g.setColor( fontColors[idx] );
			else
				g.setColor( color );

			g.setFont( font2 );
			// The bottom margin is added to y to match the baseline computed in the static block.
			g.drawString( str, x, y + GameCanvasScreen.alternatingFlags[font*2+1], Graphics.LEFT|Graphics.TOP );
		}
	}

	/* white text with a one-pixel black outline */
	public static void drawOutlined( Graphics g,
			String str, int x, int y, int alignment)
	{
		int out_color = 0x000000;
		// Always uses runtime font 1.
		int fnt = 1;
		drawInColor(fnt,g,str,x-1,y,alignment,out_color);
		drawInColor(fnt,g,str,x+1,y,alignment,out_color);
		drawInColor(fnt,g,str,x,y-1,alignment,out_color);
		drawInColor(fnt,g,str,x,y+1,alignment,out_color);

		drawInColor(fnt,g,str,x,y,alignment,0xFFFFFF);		
	}
}
