/*
 * Draws and measures numbers from a strip image of ten equal-width digit cells, with digit d at d
 * times the cell width. Only value % 10000 is used, and leading zeros are dropped.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DigitSprite {
	Image image = null;
	int digitWidth;

	/**
	 * If loading fails the IOException is swallowed and image stays null.
	 */
	public DigitSprite(String fileName) {
		try {
			image = Image.createImage(fileName);
			digitWidth = image.getWidth() / 10;
		}

		catch (IOException e) {
		}
	}

	/**
	 * The leading flag skips zeros until the first non-zero digit, and the units digit is always
	 * drawn, so 0 draws "0". For 507: the thousands digit is skipped, 5 is drawn, 0 is drawn
	 * because leading is now set, then 7; 12345 draws 2345.
	 */
	public void drawNumber(Graphics g, int x, int y, int value) {
		int leading = 0;
		int kValue = value % 10000;

		for (int digit = 1000; digit >= 10; digit /= 10) {
			int v = kValue / digit;

			if (v > 0) {
				leading = 1;
			}

			if (leading != 0) {
				g.drawRegion(image, digitWidth * v, 0, digitWidth, image.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
				x += digitWidth;
			}

			kValue %= digit;
		}

		g.drawRegion(image, digitWidth * (kValue % 10), 0, digitWidth, image.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Counts the digits of value % 10000 so that it matches drawNumber; 507 gives 3 * digitWidth.
	 */
	public int measureNumber(int value) {
		int kValue = value % 10000;
		int digits = 1;

		for (int exp = 10; kValue / exp > 0; exp *= 10) {
			digits++;
		}

		return digits * digitWidth;
	}

	public int getHeight() {
		return image.getHeight();
	}
}
