import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text either from a bitmap glyph atlas or through a device font, chosen per font slot by
 * GameCanvasScreen.frameDelays: 0 means bitmap, -1 means nothing is drawn, anything else uses a device
 * font.
 */
final class BitmapFont implements ColorTable {
	private static ImageFrame[][] glyphs;
	private static char[][] charSets;
	private static int[] glyphSpacing;
	public static int[] spaceWidth;
	public static int[] lineHeight;
	private static int[] baseline;
	private static boolean useRgbImages = true;

	static {
		// All per-font tables hold 16 slots, so font ids must stay in the range 0 to 15.
		glyphs = new ImageFrame[16][];
		charSets = new char[16][];
		glyphSpacing = new int[16];
		spaceWidth = new int[16];
		lineHeight = new int[16];
		baseline = new int[16];
		// System fonts take their metrics from the device font
		for (int bi = 0; bi < 16; bi++) {
			if (GameCanvasScreen.frameDelays[bi] == 1) {
				int fi = GameCanvasScreen.indexMap[bi << 1];
				int dx = GameCanvasScreen.alternatingFlags[fi << 1];
				int dy = GameCanvasScreen.alternatingFlags[(fi << 1) + 1];
				// Line height pads the device font height with the two per-font offsets, and the
				// baseline shifts down by the second one.
				lineHeight[bi] = GameCanvasScreen.fonts[fi].getHeight() + dx + dy;
				baseline[bi] = GameCanvasScreen.fonts[fi].getBaselinePosition() + dy;
				// The width of 'W' serves as the space width; callers advance by half of it per
				// space.
				spaceWidth[bi] = GameCanvasScreen.fonts[fi].charWidth('W');
			}
		}
		char[] latinChars = new char[] { '\u010d', '\u010c', '\u017e', '\u017d', '\u016f', '\u016e', '\u0159', '\u0158', '\u00e9', '\u00c9',
				'\u00e0', '\u00c0', '\u00f3', '\u00d3', '\u00e7', '\u00c7', '\u00e3', '\u00c3', '\u00e1', '\u00c1',
				'\u00fa', '\u00da', '\u00ed', '\u00cd', '\u00f1', '\u00d1', '\u00e2', '\u00c2', '\u00ea', '\u00ca',
				'\u00ee', '\u00cd', '\u00f4', '\u00d4', '\u00fb', '\u00db', '\u00f6', '\u00d6', '\u00e8', '\u00c8',
				'\u00f2', '\u00d2', '\u00fc', '\u00dc', '\u00e4', '\u00c4', '\u00f5', '\u00d5', '\u00f9', '\u00d9' };
	}

	/**
	 * Loads a bitmap font once; calls for device fonts or for fonts already loaded return at once.
	 * Any read failure is swallowed and leaves glyphs null, which makes drawing skip the text.
	 */
	public static final void loadGlyphs(int fontId) {
		if (GameCanvasScreen.frameDelays[fontId] != 0) {
			return;
		}
		if (glyphs[fontId] != null) {
			return;
		}
		try {
			int fi = GameCanvasScreen.indexMap[fontId << 1];
			byte[] fontData = MillionaireCanvas.loadResource(GameCanvasScreen.keyCodeMap[(fi << 1) + 1]);
			ByteArrayInputStream bais = new ByteArrayInputStream(fontData);
			DataInputStream dis = new DataInputStream(bais);
			glyphSpacing[fontId] = dis.readByte();
			spaceWidth[fontId] = dis.readByte();
			lineHeight[fontId] = dis.readByte();
			int baselineOffset = dis.readByte();
			// The file stores the distance from the baseline to the bottom, so the baseline is
			// counted from the top. For example, a height of 12 and an offset of 3 give a baseline
			// of 9.
			baseline[fontId] = lineHeight[fontId] - baselineOffset;
			// Masked so that counts from 128 to 255 do not turn negative.
			int numGlyphs = dis.readByte() & 0xff;
			String charsetStr = dis.readUTF();
			charSets[fontId] = charsetStr.toCharArray();
			byte[] glyphWidths = new byte[numGlyphs];
			// Holds interleaved x, y source positions, two shorts per glyph.
			short[] glyphCoords = new short[numGlyphs << 1];
			for (int i = 0; i < numGlyphs; i++) {
				glyphWidths[i] = dis.readByte();
			}
			for (int i = 0; i < numGlyphs << 1; i++) {
				glyphCoords[i] = dis.readShort();
			}
			byte[] imageData = MillionaireCanvas.loadResource(GameCanvasScreen.keyCodeMap[fi << 1]);
			ImageFrame sourceImage;
			int alphaKey = GameCanvasScreen.indexMap[(fontId << 1) + 1];
			if (alphaKey == -1) {
				sourceImage = new ImageFrame(imageData);
			} else {
				byte[] alphaData = MillionaireCanvas.loadResource(alphaKey);
				// A separate alpha resource is merged into the colour image before glyphs are cut
				// from it.
				sourceImage = new ImageFrame(MillionaireCanvas.replacePalette(imageData, alphaData));
			}
			ImageFrame[] glyphFrames = new ImageFrame[numGlyphs];
			for (int i = 0; i < glyphFrames.length; i++) {
				int w = glyphWidths[i];
				int sx = glyphCoords[i << 1];
				int sy = glyphCoords[(i << 1) + 1];
				if (useRgbImages) {
					// Each glyph is copied into its own ARGB image, so drawing needs no clipping.
					// The other branch shares the source image and depends on the clip set in
					// drawStringWithColor.
					int[] pixelData = new int[w * lineHeight[fontId]];
					sourceImage.image.getRGB(pixelData, 0, w, sx, sy, w, lineHeight[fontId]);
					Image glyphImg = Image.createRGBImage(pixelData, w, lineHeight[fontId], true);
					glyphFrames[i] = new ImageFrame(glyphImg);
				} else {
					glyphFrames[i] = new ImageFrame(sourceImage, sx, sy, w, lineHeight[fontId]);
				}
			}
			// Assigned only after every glyph is built, so a failure partway never leaves a
			// partial array.
			glyphs[fontId] = glyphFrames;
			dis.close();
		} catch (Exception e) {
		}
	}

	private static final int glyphIndex(int fontId, char c) {
		// The euro sign is looked up as '{', so the atlas must store the euro glyph at that
		// position.
		if (c == '\u20ac') {
			c = '{';
		}
		// fontId is a slot already mapped through frameCounts.
		if (GameCanvasScreen.enabled) {
			for (int i = 0; i < charSets[fontId].length; i++) {
				if (c == charSets[fontId][i]) {
					return i;
				}
			}
		}
		// Returns -1 when the character is absent or when GameCanvasScreen.enabled is false.
		return -1;
	}

	public static final int measureWidth(int fontId, String text) {
		int frame = GameCanvasScreen.frameCounts[fontId];
		if (GameCanvasScreen.frameDelays[frame] == -1) {
			return Font.getDefaultFont().stringWidth(text);
		}
		if (GameCanvasScreen.enabled && GameCanvasScreen.frameDelays[frame] == 0) {
			char[] chars = text.toCharArray();
			int totalWidth = 0;
			for (int j = 0; j < chars.length; j++) {
				char c = chars[j];
				int idx;
				if (c == ' ' || (idx = glyphIndex(frame, c)) == -1 && (idx = glyphIndex(frame, Character.toUpperCase(c))) == -1) {
					// Spaces and unknown characters both advance by half the space width, and a
					// character with no glyph of its own takes its upper-case glyph, matching what
					// drawStringWithColor does.
					totalWidth += spaceWidth[frame] >> 1;
				} else {
					totalWidth += glyphs[frame][idx].width + glyphSpacing[frame];
				}
			}
			// Drops the spacing after the last glyph. An empty string therefore returns the
			// negative spacing.
			return totalWidth - glyphSpacing[frame];
		}
		int ttfId = GameCanvasScreen.indexMap[frame << 1];
		Font font = GameCanvasScreen.fonts[ttfId];
		return font.stringWidth(text);
	}

	public static final int measurePrefixWidth(int fontId, String text, int start, int length) {
		return measureWidth(fontId, text.substring(start, length));
	}

	public static final void drawString(int fontId, Graphics g, String text, int x, int y, int anchor) {
		drawStringWithColor(fontId, g, text, x, y, anchor, -1);
	}

	public static final void drawStringWithColor(int fontId, Graphics g, String text, int x, int y, int anchor, int overrideColor) {
		int frame = GameCanvasScreen.frameCounts[fontId];
		if (GameCanvasScreen.frameDelays[frame] == -1) {
			return;
		}
		if (GameCanvasScreen.enabled && GameCanvasScreen.frameDelays[frame] == 0) {
			if (glyphs[frame] == null) {
				return;
			}
			int strLen = text.length();
			char[] chars = text.toCharArray();
			int col = 0;
			// Bit 1 centres horizontally and bit 8 right-aligns. Bit 0x20 moves the text up by a
			// full line, bit 0x40 puts the baseline at y, and bit 2 centres vertically.
			if ((anchor & 1) > 0) {
				x -= measureWidth(fontId, text) >> 1;
			} else if ((anchor & 0x8) > 0) {
				x -= measureWidth(fontId, text);
			}
			if ((anchor & 0x20) > 0) {
				y -= lineHeight[frame];
			}
			if ((anchor & 0x40) > 0) {
				y -= baseline[frame];
			} else if ((anchor & 2) > 0) {
				y -= lineHeight[frame] >> 1;
			}
			int savedClipX = g.getClipX();
			int savedClipY = g.getClipY();
			int savedClipW = g.getClipWidth();
			int savedClipH = g.getClipHeight();
			for (int i = 0; i < strLen; i++) {
				char c = chars[i];
				if (c == ' ') {
					x += spaceWidth[frame] >> 1;
				} else if (c == '\u00a0') {
					x += spaceWidth[frame] >> 1;
				} else if (c != '\ufffd') {
					int idx;
					// Falls back to the upper-case form when the atlas holds no glyph for the
					// character itself.
					if ((idx = glyphIndex(frame, c)) == -1) {
						int hasAlt = 0;
						int uc;
						if ((uc = Character.toUpperCase(c)) != 191) {
							c = (char) uc;
						}
						idx = glyphIndex(frame, c);
					}
					if (idx == -1) {
						// Missing glyph: draw a white placeholder box
						g.setColor(0xFFFFFF);
						g.fillRect(x + 1, y + 1, (spaceWidth[frame] >> 1) - 1, lineHeight[frame] - 1);
						x += spaceWidth[frame] >> 1;
					} else {
						ImageFrame glyph = glyphs[frame][idx];
						if (!useRgbImages) {
							// A shared-atlas glyph would otherwise draw its neighbours too, so the
							// clip is narrowed for each glyph and then restored.
							g.clipRect(x, y, glyph.width, lineHeight[frame]);
						}
						glyph.draw(g, x, y);
						if (!useRgbImages) {
							g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
						}
						x += glyph.width + glyphSpacing[frame];
					}
				}
			}
			return;
		}
		int ttfId = GameCanvasScreen.indexMap[frame << 1];
		Font font = GameCanvasScreen.fonts[ttfId];
		if ((anchor & 1) > 0) {
			x -= font.stringWidth(text) >> 1;
		} else if ((anchor & 0x8) > 0) {
			x -= font.stringWidth(text);
		}
		if ((anchor & 0x20) > 0) {
			y -= lineHeight[frame];
		}
		if ((anchor & 0x40) > 0) {
			y -= baseline[frame];
		} else if ((anchor & 2) > 0) {
			y -= lineHeight[frame] >> 1;
		}
		if (overrideColor == -1) {
			g.setColor(fontColors[frame]);
		} else {
			g.setColor(overrideColor);
		}
		g.setFont(font);
		// Drawn top-left after the manual anchoring, with the per-font vertical offset added.
		g.drawString(text, x, y + GameCanvasScreen.alternatingFlags[(ttfId << 1) + 1], Graphics.TOP | Graphics.LEFT);
	}

	public static final int getDefaultLineHeight(int fontId) {
		return lineHeight[GameCanvasScreen.frameCounts[0]];
	}

	public static final int getBaseline(int fontId) {
		int frame = GameCanvasScreen.frameCounts[fontId];
		return baseline[frame];
	}

	public static final void drawStringDefault(Graphics g, String text, int x, int y, int anchor) {
		drawString(1, g, text, x, y, anchor);
	}
}
