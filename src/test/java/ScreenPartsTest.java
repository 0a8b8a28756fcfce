import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The log ring, the digit strip and the bitmap font. */
public class ScreenPartsTest {
	@BeforeClass
	public static void start() {
		Host.start();
	}

	@Test
	public void logRingWrapsOverItsLines() {
		// A ring of four lines: three entries leave next at 3 and a fourth wraps it to 0.
		MessageLog log = new MessageLog(101, 40, BattleScreen.font);
		for (int i = 0; i < 3; i++) {
			log.addEntry(1, 1, i, 1, false);
		}
		assertEquals(3, log.next);
		log.addEntry(2, 17, 4, 2, true);
		assertEquals(0, log.next);
		// An event with no case of its own still takes a line.
		log.addEntry(2, 99, 0, 2, false);
		assertEquals(1, log.next);
		// paint starts from the line before start, so start must follow next.
		assertEquals(log.next, log.start);
		log.clear();
		assertEquals(0, log.start);
		assertEquals(0, log.next);
	}

	/** Width of what drawNumber painted on a white image. */
	static int drawnWidth(DigitSprite digits, int value) {
		Image image = Image.createImage(60, 10);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 60, 10);
		digits.drawNumber(g, 0, 0, value);
		int[] row = new int[60];
		image.getRGB(row, 0, 60, 0, 0, 60, 1);
		int width = 0;
		// Counts from the left to the first white pixel of the top row, so a gap ends the count
		// early, and the drawing must be narrower than 60 or the scan runs off the row.
		while ((row[width] & 0xFFFFFF) != 0xFFFFFF) {
			width++;
		}
		return width;
	}

	@Test
	public void numbersShowTheirLastFourDigitsWithoutLeadingZeros() {
		DigitSprite digits = new DigitSprite("/img/numbs2.png");
		int cell = digits.digitWidth;
		// Pairs of value and digits shown: 12345 shows 2345, 10000 shows 0, 20070 shows 70.
		int[][] cases = {{0, 1}, {7, 1}, {345, 3}, {1005, 4}, {12345, 4}, {10000, 1}, {20070, 2}};
		for (int[] c : cases) {
			assertEquals("measure " + c[0], c[1] * cell, digits.measureNumber(c[0]));
			assertEquals("draw " + c[0], c[1] * cell, drawnWidth(digits, c[0]));
		}
	}

	/** Writes bits least significant first, as FontBin reads them. */
	static class Bits {
		byte[] bytes = new byte[400];
		int count;

		void put(int value, int width) {
			for (int i = 0; i < width; i++, count++) {
				// Bit i of value goes to bit count % 8 of byte count / 8.
				bytes[count / 8] |= ((value >> i) & 1) << (count % 8);
			}
		}
	}

	@Test
	public void fontReadsGlyphsBitByBit() throws Exception {
		// Height 3; glyph 0 is 3 wide, glyph 1 is 10 wide so its rows span two bytes, the rest
		// are 1 wide and blank. Each row is given pixel 0 first.
		String[][] rows = {{"101", "010", "110"}, {"1000000001", "0111111110", "0000000011"}};
		Bits bits = new Bits();
		// A three-byte header; glyph data starts at bit 24.
		bits.bytes[0] = 0x51;
		bits.bytes[1] = 0x46;
		bits.bytes[2] = 3;
		bits.count = 24;
		// 224 glyphs, slots for characters from 32 up: each a 5-bit width, then height times width
		// pixel bits, row by row.
		for (int g = 0; g < 224; g++) {
			int width = g < 2 ? rows[g][0].length() : 1;
			bits.put(width, 5);
			for (int y = 0; y < 3; y++) {
				for (int x = 0; x < width; x++) {
					bits.put(g < 2 && rows[g][y].charAt(x) == '1' ? 1 : 0, 1);
				}
			}
		}
		// At the root of the test classes directory, so it is on the classpath as Tiny.qf.
		File dir = new File(ScreenPartsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (FileOutputStream out = new FileOutputStream(new File(dir, "Tiny.qf"))) {
			// Rounds up to whole bytes: 1849 bits give 232.
			out.write(bits.bytes, 0, (bits.count + 7) / 8);
		}

		FontBin font = new FontBin("Tiny.qf", 0, 0x123456, 0);
		assertEquals(3, font.getHeight());
		// Each glyph is its width, then each row in width / 8 bytes rounded up, pixel 0 in bit 0:
		// "110" becomes 0b011.
		assertArrayEquals(new byte[] {3, 0b101, 0b010, 0b011}, font.glyphs[0]);
		// Width 10 takes two bytes a row: "1000000001" is 1 then 2, pixel 9 being bit 1 of the
		// second byte.
		assertArrayEquals(new byte[] {10, 1, 2, (byte) 0b11111110, 1, 0, 3}, font.glyphs[1]);
		// Offsets add up widths: glyph 2 starts at 3 + 10 = 13.
		assertEquals(13, font.glyphOffsets[2]);
		// '!' is glyph 1, 10 wide; ' ' is glyph 0, 3 wide.
		assertEquals(13, font.stringWidth("! "));
		assertEquals(10, font.charWidth((byte) '!'));
		// Control bytes draw glyph 0; bytes from 0x80 up count as unsigned.
		assertEquals(3 + 3 + 10 + 1, font.bytesWidth(new byte[] {' ', 5, '!', (byte) 0xC0}, 0, 4));

		// The rendered strip holds each glyph row by row: set pixels in the colour, opaque.
		int[] glyph0 = new int[9];
		System.arraycopy(font.pixels, 0, glyph0, 0, 9);
		int c = 0xFF123456;
		// Unset pixels are 0, fully transparent.
		assertArrayEquals(new int[] {c, 0, c, 0, c, 0, c, c, 0}, glyph0);
		// Glyph 1 follows glyph 0's 9 pixels at 10 a row: 18 is row 0 pixel 9, 20 is row 1 pixel
		// 1, 19 is row 1 pixel 0.
		assertEquals(c, font.pixels[9 + 9]);
		assertEquals(c, font.pixels[9 + 10 + 1]);
		assertEquals(0, font.pixels[9 + 10]);
	}

	@Test
	public void charactersMapToTheirGlyphSlots() {
		assertEquals(0, CharMap.glyphIndex(' '));
		assertEquals('A' - 32, CharMap.glyphIndex('A'));
		assertEquals(0xFF - 32, CharMap.glyphIndex('\u00FF'));
		// Cyrillic U+0410..U+044F takes slots 160..223, the same as Latin-1 0xC0..0xFF.
		assertEquals(160, CharMap.glyphIndex('\u0410'));
		assertEquals(223, CharMap.glyphIndex('\u044F'));
		// Control and unmapped characters fall back to slot 0, the space.
		assertEquals(0, CharMap.glyphIndex('\n'));
		assertEquals(0, CharMap.glyphIndex('\u2014'));
	}
}
