/*
 * Loads an animated sprite from a ".sprite" descriptor plus either one PNG sheet cut into equal
 * cells or one PNG per cell, and then paints one frame at a time. frames holds the images,
 * sequence maps animation steps to frame indexes, and frameIndex is the current step. The copy
 * constructor shares the frames and sequence arrays with its source.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
	public ImageFrame[] frames;
	public byte[] sequence;
	public short frameIndex = 0;
	public short offsetX = 0;
	public short offsetY = 0;
	public boolean visible = true;
	private int boundX = 0;
	private int boundY = 0;
	private int cellWidth;
	private int cellHeight;

	public Sprite(String fileName) {
		try {
			InputStream fileInput = MillionaireCanvas.openResource(fileName + ".sprite");
			// Descriptor layout: a signed frame count, the cell width and height, then a cell
			// index and an orientation byte for each frame, then four signed bytes for boundX,
			// boundY, cellWidth and cellHeight.
			int spriteCount = (byte) fileInput.read();
			int spriteW = fileInput.read();
			int spriteH = fileInput.read();
			this.cellWidth = spriteW;
			this.cellHeight = spriteH;
			this.frames = new ImageFrame[spriteCount];
			if(fileName.equals("lozenge")) {
				spriteCount = 3;
			}
			try {
				ImageFrame spriteSheet = new ImageFrame(fileName + ".png");
				// Cells are numbered row by row; for example, a 64x32 sheet of 16x16 cells has 4
				// columns and 2 rows, and cell 5 is column 1 of row 1.
				int sheetCols = spriteSheet.width / spriteW;
				int sheetRows = spriteSheet.height / spriteH;
				short cellCount = (short) (sheetCols * sheetRows);
				ImageFrame[] cellImages = new ImageFrame[cellCount];
				int idx = 0;
				for (int r = 0; r < sheetRows; r++) {
					for (int c = 0; c < sheetCols; c++) {
						cellImages[idx] = new ImageFrame(spriteSheet, c * spriteW, r * spriteH, spriteW, spriteH);
						idx++;
					}
				}
				for (int fi = 0; fi < spriteCount; fi++) {
					int cell = fileInput.read();
					int orientation = fileInput.read();
					// A non-zero orientation builds a transformed copy of the cell through
					// ImageFrame(ImageFrame, int).
					if (orientation == 0) {
						this.frames[fi] = cellImages[cell];
					} else {
						this.frames[fi] = new ImageFrame(cellImages[cell], orientation);
					}
				}
			} catch (Exception e) {
				// No sprite sheet: load each cell from its own image
				for (int fi = 0; fi < spriteCount; fi++) {
					// Per-cell images are named fileName_cell.png, for example lozenge_2.png.
					int cell = fileInput.read();
					int orientation = fileInput.read();
					if (orientation == 0) {
						this.frames[fi] = new ImageFrame(fileName + "_" + cell + ".png");
					} else {
						ImageFrame src = new ImageFrame(fileName + "_" + cell + ".png");
						this.frames[fi] = new ImageFrame(src, orientation);
					}
				}
			}
			this.boundX = (byte) fileInput.read();
			this.boundY = (byte) fileInput.read();
			// These trailing bytes replace the cell size read from the header.
			this.cellWidth = (byte) fileInput.read();
			this.cellHeight = (byte) fileInput.read();
			fileInput.close();
			// The default sequence plays the frames in order: 0, 1, ..., spriteCount-1.
			this.sequence = new byte[spriteCount];
			for (byte i = 0; i < spriteCount; i++) {
				this.sequence[i] = i;
			}
		} catch (Throwable t) {
			// Any failure, including a checked IOException, is rethrown unchanged.
			throw sneakyThrow(t);
		}
	}

	public Sprite(Sprite other) {
		// The arrays are shared, so a change to their contents shows in both sprites, while
		// setSequence replaces only this sprite's reference.
		this.frames = other.frames;
		this.sequence = other.sequence;
		this.frameIndex = other.frameIndex;
		this.offsetX = other.offsetX;
		this.offsetY = other.offsetY;
		this.visible = other.visible;
		this.cellWidth = other.cellWidth;
		this.cellHeight = other.cellHeight;
		this.boundX = other.boundX;
		this.boundY = other.boundY;
	}

	public final short getWidth() {
		return (short) this.frames[this.sequence[this.frameIndex]].width;
	}

	public final short getHeight() {
		return (short) this.frames[this.sequence[this.frameIndex]].height;
	}

	public final void setFrame(int frameNum) {
		// This sets a step in sequence, not a frame index, and out-of-range values are ignored.
		if (frameNum < this.sequence.length) {
			this.frameIndex = (byte) frameNum;
		}
	}

	public final void paint(Graphics g, int x, int y) {
		if (this.visible) {
			this.frames[this.sequence[this.frameIndex]].draw(g, this.offsetX + x, this.offsetY + y);
		}
	}

	public final void paintFrame(Graphics g, int frame, int x, int y) {
		if (this.visible) {
			// This indexes frames directly, bypassing sequence and frameIndex.
			this.frames[frame].draw(g, this.offsetX + x, this.offsetY + y);
		}
	}

	public final void setPosition(int x, int y) {
		this.offsetX = (short) x;
		this.offsetY = (short) y;
	}

	/** Steps to the next entry of the sequence, wrapping to the first. */
	public final void nextFrame() {
		// Example: with a sequence of length 4 at step 3, the next step is 0.
		this.frameIndex = (short) ((this.frameIndex + 1) % this.sequence.length);
	}

	public final void setSequence(byte[] seq) {
		this.sequence = seq;
		// Resetting to step 0 keeps frameIndex within range of a shorter new sequence.
		this.frameIndex = 0;
	}

	public final int getFrameCount() {
		return this.frames.length;
	}

	public final int getSequenceLength() {
		return this.sequence.length;
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, and T is inferred as an unchecked type at the call
		// site, so the original exception propagates as is.
		throw (T) thrown;
	}
}
