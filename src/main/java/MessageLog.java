/*
 * Keeps a scrolling battle log as a ring of 10-pixel-high line images, each fully drawn when its
 * entry is added. addEntry clears the slot at next, composes icons, text and a number into it from
 * the loggrx icon strip, then advances next and start together. paint redraws every slot each
 * time, starting from the newest line at the top and running down to the oldest. clear blanks all
 * lines and resets both indexes.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MessageLog {
	/**
	 * height/10 line slots; the count is fixed at construction.
	 */
	Image[] buffers;
	/**
	 * Slot after the newest line, where paint stops. After any addEntry it equals next.
	 */
	int start;
	/**
	 * Slot the next entry will overwrite.
	 */
	int next;
	BaseFont font;
	Image icons = null;

	/**
	 * Left x of each icon in the strip, paired by index with iconWidths; valid icon indexes are
	 * 0..17.
	 */
	int[] iconX = new int[] {
		0,
		7,
		14,
		21,
		32,
		41,
		50,
		59,
		66,
		71,
		78,
		85,
		92,
		100,
		107,
		116,
		125,
		134
	};

	int[] iconWidths = new int[] {
		7,
		7,
		7,
		11,
		9,
		9,
		9,
		7,
		5,
		7,
		7,
		7,
		8,
		7,
		9,
		9,
		9,
		9
	};

	/**
	 * Each slot is cleared to the background colour at creation. If the icon image fails to load,
	 * icons stays null.
	 */
	public MessageLog(int width, int height, BaseFont font) {
		buffers = new Image[height / 10];

		for (int i = 0; i < buffers.length; i++) {
			buffers[i] = Image.createImage(width, 10);

			clearLine(i);
		}

		this.font = font;

		next = 0;
		start = 0;

		try {
			icons = Image.createImage("/img/loggrx.png");
		}

		catch (IOException e) {
		}
	}

	/**
	 * Must run before drawing into a slot, because drawEntry only paints over what is already
	 * there.
	 */
	protected void clearLine(int n) {
		Graphics g = buffers[n].getGraphics();

		g.setColor(0xEFEBCE);
		g.fillRect(0, 0, buffers[n].getWidth(), buffers[n].getHeight());
	}

	public void clear() {
		for (int i = 0; i < buffers.length; i++) {
			clearLine(i);
		}

		next = 0;
		start = 0;
	}

	/**
	 * Draws one line left to right: icon1, a ':' glyph, then optional icon2, text, number, icon3
	 * and play-again marker. Each piece moves offset on by its own width plus a gap. A negative
	 * icon2 or icon3 skips that icon; an empty extra skips the text.
	 */
	protected void drawEntry(int buffer, int icon1, int icon2, int value, int icon3, boolean playAgain, boolean sign, String extra) {
		int offset = 1;
		Graphics g = buffers[buffer].getGraphics();

		// icon1 always appears; its width plus a 4-pixel gap moves offset on.
		g.drawRegion(icons, iconX[icon1], 0, iconWidths[icon1], icons.getHeight(), Sprite.TRANS_NONE, offset, 0, Graphics.TOP | Graphics.LEFT);
		offset += iconWidths[icon1] + 4;

		// The colon sits inside the 4-pixel gap just after icon1.
		font.drawChar(g, offset - 4, 0, (byte) ':');

		if (icon2 >= 0) {
			g.drawRegion(icons, iconX[icon2], 0, iconWidths[icon2], icons.getHeight(), Sprite.TRANS_NONE, offset, 0, Graphics.TOP | Graphics.LEFT);
			offset += iconWidths[icon2] + 2;
		}

		if (extra.length() > 0) {
			font.drawString(g, offset, 1, extra);
			offset += font.stringWidth(extra) + 2;
		}
	
		// -17105158 marks an entry without a number
		if (value != -17105158) {
			// Only non-negative values get a '+' when sign is set, so 5 shows "+5" and -2 shows
			// "-2".
			String text = (sign && value >= 0 ? "+" : "") + value;
	
			font.drawString(g, offset, 1, text);
			offset += font.stringWidth(text) + 2;
		}

		if (icon3 >= 0) {
			g.drawRegion(icons, iconX[icon3], 0, iconWidths[icon3], icons.getHeight(), Sprite.TRANS_NONE, offset, 0, Graphics.TOP | Graphics.LEFT);
			offset += iconWidths[icon3] + 2;
		}

		if (playAgain) {
			// Index 12 is always used for the play-again marker.
			g.drawRegion(icons, iconX[12], 0, iconWidths[12], icons.getHeight(), Sprite.TRANS_NONE, offset, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Starts one slot before start, the newest line, and walks backward with wraparound. moreLines
	 * is tested before stepping, so slot start is drawn last and exactly buffers.length lines
	 * appear, each 10 pixels below the last.
	 */
	public void paint(Graphics g) {
		int line = start - 1;

		int startX = g.getClipX();
		int startY = g.getClipY();

		if (line < 0) {
			line = buffers.length - 1;
		}

		while (true) {
			boolean moreLines = line != start;

			g.drawImage(buffers[line], startX, startY, Graphics.LEFT | Graphics.TOP);

			startY += 10;

			line--;

			if (line < 0) {
				line = buffers.length - 1;
			}

			if (!moreLines) {
				break;
			}
		}
	}

	/**
	 * Draws an entry into slot next, then advances. evt picks the middle icon, the sign style and
	 * the text; side and target equal to 1 pick icon 11, any other value icon 10. An evt with no case
	 * leaves a blank cleared line but still takes a slot.
	 */
	public void addEntry(int side, int evt, int val, int target, boolean playAgain) {
		clearLine(next);

		switch (evt) {
			case 1:
				drawEntry(next, side == 1 ? 11 : 10, 7, val, target == 1 ? 11 : 10, playAgain, true, "");
				break;

			case 3:
				drawEntry(next, side == 1 ? 11 : 10, 8, val, target == 1 ? 11 : 10, playAgain, true, "");
				break;

			case 5:
				drawEntry(next, side == 1 ? 11 : 10, 9, val, target == 1 ? 11 : 10, playAgain, true, "");
				break;

			case 7:
				drawEntry(next, side == 1 ? 11 : 10, 4, val, target == 1 ? 11 : 10, playAgain, true, "");
				break;

			case 9:
				drawEntry(next, side == 1 ? 11 : 10, 5, val, target == 1 ? 11 : 10, playAgain, true, "");
				break;

			case 11:
				drawEntry(next, side == 1 ? 11 : 10, 6, val, target == 1 ? 11 : 10, playAgain, true, "");
				break;

			case 13:
				drawEntry(next, side == 1 ? 11 : 10, 2, val, target == 1 ? 11 : 10, playAgain, true, "");
				break;

			case 15:
				// The middle icon depends on target: 0 when target is 1, otherwise 1.
				drawEntry(next, side == 1 ? 11 : 10, target == 1 ? 0 : 1, val, target == 1 ? 11 : 10, playAgain, true, "");
				break;

			case 17:
				drawEntry(next, side == 1 ? 11 : 10, 3, val, target == 1 ? 11 : 10, playAgain, false, "");
				break;

			case 24:
				drawEntry(next, side == 1 ? 11 : 10, 2, val, target == 1 ? 11 : 10, playAgain, false, "=");
				break;

			case 26:
				drawEntry(next, side == 1 ? 11 : 10, 5, val, target == 1 ? 11 : 10, playAgain, false, "=");
				break;

			case 37:
				drawEntry(next, side == 1 ? 11 : 10, 17, -17105158, target == 1 ? 11 : 10, playAgain, false, "");
				break;

			case 38:
				drawEntry(next, side == 1 ? 11 : 10, 16, -17105158, target == 1 ? 11 : 10, playAgain, false, "");
				break;

			case 39:
				drawEntry(next, side == 1 ? 11 : 10, target == 1 ? 0 : 1, val, target == 1 ? 11 : 10, playAgain, false, "=");
				break;

			case 36:
				drawEntry(next, side == 1 ? 11 : 10, 14, -17105158, target == 1 ? 11 : 10, playAgain, false, "");
				break;

			case 43:
				drawEntry(next, side == 1 ? 11 : 10, 15, -17105158, target == 1 ? 11 : 10, playAgain, false, "");
				break;

			case 48858:
				// icon3 is -1 here, so this entry shows no target icon.
				drawEntry(next, side == 1 ? 11 : 10, 13, -17105158, -1, playAgain, false, "");
				break;
		}

		// When the ring is full, start is pushed forward so that the oldest line is the one
		// dropped. With 3 slots, after adds into 0, 1 and 2, start and next are both 0 and paint
		// shows 2, 1, 0.
		if (next == start) {
			start++;

			if (start >= buffers.length) {
				start = 0;
			}
		}

		next++;

		if (next >= buffers.length) {
			next = 0;
		}
	}
}
