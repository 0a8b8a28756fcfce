import javax.microedition.lcdui.Graphics;

/**
 * Base class for bitmap fonts that draw and measure text.
 */
public abstract class BaseFont {

	/** The size of the font */
	public byte height;

	/**
	 * Draws a string to the graphics object using the font and style specified.
	 *
	 * @param graphics Graphics object to use.
	 * @param x Left coordinate of the text
	 * @param y Top coordinate of the text
	 * @param s The string of text.
	 */
	public abstract void drawString(Graphics graphics, int x, int y, String s);

	/**
	 * Draws length bytes from offset, one glyph per byte.
	 */
	public abstract void drawBytes(Graphics graphics, int x, int y, byte[] b, int offset, int length);

	public abstract void drawChar(Graphics graphics, int x, int y, byte b);

	/**
	 * Returns the width of the text using the font and style specified.
	 *
	 * @param s The string of text.
	 *
	 * @return The width of the string text in pixels.
	 */
	public abstract int stringWidth(String s);

	/**
	 * Width in pixels of length bytes from offset, measured like drawBytes.
	 */
	public abstract int bytesWidth(byte[] b, int offset, int length);

	/**
	 * Width in pixels of the glyph for a single byte.
	 */
	public abstract int charWidth(byte b);

	public abstract int getHeight();

}
