/**
 * The colour of each of the sixteen font slots, used when a slot is drawn with a device font.
 */
public interface ColorTable
{
	int[] fontColors = {
		0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF,
		0xFFFFFF, 0xFF0000, 0x00FF00, 0xFFFFFF, 0xF2BC0E, 0x000000, 0x1A237E, 0xA8E05F
	};
}
