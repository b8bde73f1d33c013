/*
 * Renders text in one of 16 font slots, either by drawing glyph images cut from an atlas resource
 * or through a device Font. Callers pass a font id, which GameCanvasScreen.fontSlots maps to a
 * slot. The static initializer fills metrics for slots of kind 1 from their device fonts.
 * loadGlyphs must run for a bitmap slot before it can be drawn, because drawStringWithColor
 * returns early while that slot's glyphs are null. measureWidth and drawStringWithColor use the
 * same glyphIndex lookup and the same advances, so the width used for centring or right alignment
 * matches what is drawn.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text either from a bitmap glyph atlas or through a device font, chosen per font slot by
 * GameCanvasScreen.fontKinds: 0 means bitmap, -1 means nothing is drawn, anything else uses a device
 * font.
 */
final class BitmapFont implements ColorTable {
	/**
	 * Glyph images per slot, indexed by a character's position in charSets; null until loadGlyphs
	 * completes for that slot.
	 */
	private static ImageFrame[][] glyphs;
	private static char[][] charSets;
	/**
	 * Extra pixels added after each bitmap glyph; measureWidth removes it once at the end.
	 */
	private static int[] glyphSpacing;
	public static int[] nominalCharWidth;
	public static int[] lineHeight;
	/**
	 * Distance in pixels from the top of the line to the baseline, used for BASELINE anchoring.
	 */
	private static int[] baseline;
	/**
	 * When true, each glyph is copied into its own RGB image; when false, glyphs share the atlas
	 * image and drawing clips to the glyph cell.
	 */
	private static boolean useRgbImages = true;

	static {
		glyphs = new ImageFrame[16][];
		charSets = new char[16][];
		glyphSpacing = new int[16];
		nominalCharWidth = new int[16];
		lineHeight = new int[16];
		baseline = new int[16];
		// System fonts take their metrics from the device font
		for (int slot = 0; slot < 16; slot++) {
			if (GameCanvasScreen.fontKinds[slot] == 1) {
				// slotFonts holds two entries per slot: the font index at the even position and a
				// palette resource id (or -1) at the odd one, while fontMargins holds a top and a
				// bottom margin per font.
				int font = GameCanvasScreen.slotFonts[slot << 1];
				int marginTop = GameCanvasScreen.fontMargins[font << 1];
				int marginBottom = GameCanvasScreen.fontMargins[(font << 1) + 1];
				lineHeight[slot] = GameCanvasScreen.fonts[font].getHeight() + marginTop + marginBottom;
				// The bottom margin is included because the device-font branch of
				// drawStringWithColor draws text lower by that same margin.
				baseline[slot] = GameCanvasScreen.fonts[font].getBaselinePosition() + marginBottom;
				nominalCharWidth[slot] = GameCanvasScreen.fonts[font].charWidth('W');
			}
		}
	}

	public static final void loadGlyphs(int slot) {
		if (GameCanvasScreen.fontKinds[slot] != 0) {
			return;
		}
		if (glyphs[slot] != null) {
			return;
		}
		try {
			int font = GameCanvasScreen.slotFonts[slot << 1];
			// fontResourceIds holds two ids per font: the atlas image at the even position and the
			// metrics data at the odd one.
			byte[] fontData = MillionaireCanvas.loadResource(GameCanvasScreen.fontResourceIds[(font << 1) + 1]);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(fontData));
			// Metrics layout: signed bytes for spacing, nominal width, line height and a baseline
			// offset counted up from the bottom, then an unsigned glyph count, a UTF charset
			// string, one width byte per glyph and an x,y short pair per glyph; for example, a
			// line height of 12 with offset 3 gives a baseline of 9.
			glyphSpacing[slot] = dis.readByte();
			nominalCharWidth[slot] = dis.readByte();
			lineHeight[slot] = dis.readByte();
			int baselineOffset = dis.readByte();
			baseline[slot] = lineHeight[slot] - baselineOffset;
			int numGlyphs = dis.readByte() & 0xff;
			String charsetStr = dis.readUTF();
			charSets[slot] = charsetStr.toCharArray();
			byte[] glyphWidths = new byte[numGlyphs];
			short[] glyphCoords = new short[numGlyphs << 1];
			for (int i = 0; i < numGlyphs; i++) {
				glyphWidths[i] = dis.readByte();
			}
			for (int i = 0; i < numGlyphs << 1; i++) {
				glyphCoords[i] = dis.readShort();
			}
			byte[] imageData = MillionaireCanvas.loadResource(GameCanvasScreen.fontResourceIds[font << 1]);
			ImageFrame sourceImage;
			int paletteId = GameCanvasScreen.slotFonts[(slot << 1) + 1];
			if (paletteId == -1) {
				sourceImage = new ImageFrame(imageData);
			} else {
				byte[] paletteData = MillionaireCanvas.loadResource(paletteId);
				// A separate palette resource replaces the colour image's palette before glyphs are
				// cut from it.
				sourceImage = new ImageFrame(MillionaireCanvas.replacePalette(imageData, paletteData));
			}
			ImageFrame[] glyphFrames = new ImageFrame[numGlyphs];
			for (int i = 0; i < glyphFrames.length; i++) {
				int w = glyphWidths[i];
				int sx = glyphCoords[i << 1];
				int sy = glyphCoords[(i << 1) + 1];
				// The RGB copy keeps alpha, so each glyph draws with transparency on its own; the
				// shared-atlas branch depends on the clipRect in drawStringWithColor.
				if (useRgbImages) {
					int[] pixelData = new int[w * lineHeight[slot]];
					sourceImage.image.getRGB(pixelData, 0, w, sx, sy, w, lineHeight[slot]);
					Image glyphImg = Image.createRGBImage(pixelData, w, lineHeight[slot], true);
					glyphFrames[i] = new ImageFrame(glyphImg);
				} else {
					glyphFrames[i] = new ImageFrame(sourceImage, sx, sy, w, lineHeight[slot]);
				}
			}
			// The array is stored only after every glyph is built, so an exception anywhere above
			// leaves the slot null and its text is not drawn.
			glyphs[slot] = glyphFrames;
			dis.close();
		} catch (Exception e) {
		}
	}

	private static final int glyphIndex(int slot, char c) {
		// The euro sign is looked up as '{', so the charset must hold the euro glyph under that
		// character.
		if (c == '\u20ac') {
			c = '{';
		}
		// slot is already mapped through fontSlots.
		if (GameCanvasScreen.enabled) {
			// Linear scan in which the first match wins if the charset lists a character twice.
			for (int i = 0; i < charSets[slot].length; i++) {
				if (c == charSets[slot][i]) {
					return i;
				}
			}
		}
		// Returns -1 when the character is absent or when GameCanvasScreen.enabled is false.
		return -1;
	}

	public static final int measureWidth(int fontId, String text) {
		int slot = GameCanvasScreen.fontSlots[fontId];
		if (GameCanvasScreen.fontKinds[slot] == -1) {
			return Font.getDefaultFont().stringWidth(text);
		}
		if (GameCanvasScreen.enabled && GameCanvasScreen.fontKinds[slot] == 0) {
			char[] chars = text.toCharArray();
			int totalWidth = 0;
			for (int j = 0; j < chars.length; j++) {
				char c = chars[j];
				int idx;
				// The upper-case lookup runs only when the direct one fails, and idx keeps
				// whichever lookup succeeded.
				if (c == ' ' || (idx = glyphIndex(slot, c)) == -1 && (idx = glyphIndex(slot, Character.toUpperCase(c))) == -1) {
					// Spaces and unknown characters both advance by half the space width, and a
					// character with no glyph of its own takes its upper-case glyph, matching what
					// drawStringWithColor does.
					totalWidth += nominalCharWidth[slot] >> 1;
				} else {
					totalWidth += glyphs[slot][idx].width + glyphSpacing[slot];
				}
			}
			// Example: glyphs 5 and 6 pixels wide with spacing 1 give 5+1+6+1-1 = 12.
			return totalWidth - glyphSpacing[slot];
		}
		// Also reached for bitmap slots when GameCanvasScreen.enabled is false, which then measure
		// with the slot's device font.
		int ttfId = GameCanvasScreen.slotFonts[slot << 1];
		Font font = GameCanvasScreen.fonts[ttfId];
		return font.stringWidth(text);
	}

	public static final int measurePrefixWidth(int fontId, String text, int start, int end) {
		return measureWidth(fontId, text.substring(start, end));
	}

	public static final void drawString(int fontId, Graphics g, String text, int x, int y, int anchor) {
		drawStringWithColor(fontId, g, text, x, y, anchor, -1);
	}

	public static final void drawStringWithColor(int fontId, Graphics g, String text, int x, int y, int anchor, int overrideColor) {
		int slot = GameCanvasScreen.fontSlots[fontId];
		if (GameCanvasScreen.fontKinds[slot] == -1) {
			return;
		}
		if (GameCanvasScreen.enabled && GameCanvasScreen.fontKinds[slot] == 0) {
			if (glyphs[slot] == null) {
				return;
			}
			int strLen = text.length();
			char[] chars = text.toCharArray();
			// Example: with HCENTER, a 40-pixel string anchored at x=100 starts at x=80.
			if ((anchor & Graphics.HCENTER) > 0) {
				x -= measureWidth(fontId, text) >> 1;
			} else if ((anchor & Graphics.RIGHT) > 0) {
				x -= measureWidth(fontId, text);
			}
			if ((anchor & Graphics.BOTTOM) > 0) {
				y -= lineHeight[slot];
			}
			if ((anchor & Graphics.BASELINE) > 0) {
				y -= baseline[slot];
			} else if ((anchor & Graphics.VCENTER) > 0) {
				y -= lineHeight[slot] >> 1;
			}
			// The clip is saved once so it can be restored after each glyph's clipRect narrows it.
			int savedClipX = g.getClipX();
			int savedClipY = g.getClipY();
			int savedClipW = g.getClipWidth();
			int savedClipH = g.getClipHeight();
			for (int i = 0; i < strLen; i++) {
				char c = chars[i];
				if (c == ' ') {
					x += nominalCharWidth[slot] >> 1;
				} else if (c == '\u00a0') {
					x += nominalCharWidth[slot] >> 1;
				} else if (c != '\ufffd') {
					int idx;
					if ((idx = glyphIndex(slot, c)) == -1) {
						int upperCase;
						// After a failed lookup, the character is retried in its upper-case form,
						// mirroring measureWidth.
						if ((upperCase = Character.toUpperCase(c)) != 191) {
							c = (char) upperCase;
						}
						idx = glyphIndex(slot, c);
					}
					if (idx == -1) {
						// Missing glyph: draw a white placeholder box
						g.setColor(0xFFFFFF);
						// The box is inset by one pixel and advances by half the nominal width,
						// the same amount measureWidth counts for a missing character.
						g.fillRect(x + 1, y + 1, (nominalCharWidth[slot] >> 1) - 1, lineHeight[slot] - 1);
						x += nominalCharWidth[slot] >> 1;
					} else {
						ImageFrame glyph = glyphs[slot][idx];
						if (!useRgbImages) {
							// clipRect intersects with the current clip, so only this glyph's cell
							// of the shared atlas is painted.
							g.clipRect(x, y, glyph.width, lineHeight[slot]);
						}
						glyph.draw(g, x, y);
						if (!useRgbImages) {
							g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
						}
						x += glyph.width + glyphSpacing[slot];
					}
				}
			}
			return;
		}
		int ttfId = GameCanvasScreen.slotFonts[slot << 1];
		Font font = GameCanvasScreen.fonts[ttfId];
		if ((anchor & Graphics.HCENTER) > 0) {
			x -= font.stringWidth(text) >> 1;
		} else if ((anchor & Graphics.RIGHT) > 0) {
			x -= font.stringWidth(text);
		}
		if ((anchor & Graphics.BOTTOM) > 0) {
			y -= lineHeight[slot];
		}
		if ((anchor & Graphics.BASELINE) > 0) {
			y -= baseline[slot];
		} else if ((anchor & Graphics.VCENTER) > 0) {
			y -= lineHeight[slot] >> 1;
		}
		// -1 selects the slot's colour from fontColors in ColorTable.
		if (overrideColor == -1) {
			g.setColor(fontColors[slot]);
		} else {
			g.setColor(overrideColor);
		}
		g.setFont(font);
		// All anchoring has already been applied to x and y, so the text is drawn with TOP|LEFT.
		g.drawString(text, x, y + GameCanvasScreen.fontMargins[(ttfId << 1) + 1], Graphics.TOP | Graphics.LEFT);
	}

	public static final int getDefaultLineHeight(int fontId) {
		return lineHeight[GameCanvasScreen.fontSlots[0]];
	}

	public static final int getBaseline(int fontId) {
		int slot = GameCanvasScreen.fontSlots[fontId];
		return baseline[slot];
	}

	public static final void drawStringDefault(Graphics g, String text, int x, int y, int anchor) {
		// Uses font id 1.
		drawString(1, g, text, x, y, anchor);
	}
}
