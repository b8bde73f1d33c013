import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image, or a rectangular region of one, drawn without relying on the caller's clip.
 */
public final class ImageFrame
{
	public Image image;
	public int width;
	public int height;
	private int regionX;
	private int regionY;

	public ImageFrame(byte[] png)
	{
		this(Image.createImage(png, 0, png.length));
	}

	/** Loads a PNG from the application's files; a missing file throws. */
	public ImageFrame(String name)
	{
		this(MillionaireCanvas.loadFile(name));
	}

	public ImageFrame(Image img)
	{
		image = img;
		width = img.getWidth();
		height = img.getHeight();
	}

	public ImageFrame(ImageFrame src, int x, int y, int w, int h)
	{
		image = src.image;
		regionX = src.regionX + x;
		regionY = src.regionY + y;
		width = w;
		height = h;
	}

	/** A copy of src turned by a Sprite.TRANS_* code. */
	public ImageFrame(ImageFrame src, int transform)
	{
		this(Image.createImage(src.image, src.regionX, src.regionY, src.width, src.height, transform));
	}

	public final void draw(Graphics g, int x, int y)
	{
		drawAnchored(g, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawAnchored(Graphics g, int x, int y, int anchor)
	{
		g.drawRegion(image, regionX, regionY, width, height, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, anchor);
	}

	/** Cuts the frame into n frames of equal width, side by side. */
	public final ImageFrame[] split(int n)
	{
		ImageFrame[] parts = new ImageFrame[n];
		int w = width / n;
		for (int i = 0; i < n; i++) {
			parts[i] = new ImageFrame(this, i * w, 0, w, height);
		}
		return parts;
	}
}
