/*
 * Holds one playable card, its cost and its list of effect rows, and draws it either as a full
 * card face or as a small frame icon. canAfford checks the cost against one of three resource
 * stats chosen by kind. applyEffects pays that cost and then changes both Player2 objects, writing
 * each change to the shared BattleScreen.messageLog. The static images, colours and DigitSprite
 * are shared by every card and must be loaded before paint or paintFrame is called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Card {
	/**
	 * Must stay in 0..2: it picks the stat that pays the cost, indexes typeColors in paint and
	 * picks the 25-pixel column of typeIcons in paintFrame.
	 */
	byte kind;
	/**
	 * Cost taken from the stat chosen by kind, and the number shown on both the face and the
	 * frame.
	 */
	byte amount;

	/**
	 * Only sets the play-again flag on the log entries of the last effects row.
	 */
	boolean playAgain;

	boolean discardable;
	boolean extended = false;

	/**
	 * Each row is {code, amount}; hasEffect and hasSpecialEffect only look at the code column.
	 */
	byte[][] effects;

	/**
	 * Drawn one character at a time down the right edge of the face, so it reads vertically.
	 */
	public ByteList description;
	/**
	 * Raw bytes split into lines by a two-byte break; see paint.
	 */
	public ByteList detail;

	int index;

    public static Image border;
    public static Image typeIcons;
    /**
     * Indexed by kind to fill the card background.
     */
    public static final int[] typeColors = {0xFFB1A2, 0xAAE1F7, 0xA7F8A7};

    public static DigitSprite numbers;

    /**
     * Drawn by paint at offset (3, 3) inside the card.
     */
    Image artwork = null;

    /**
     * Returns x limited to [a, b]; for example clamp(0, 1000, 1005) is 1000 and clamp(0, 1000,
     * -20) is 0.
     */
    public int clamp(int a, int b, int x) {
    	if (x < a) {
    		return a;
    	} else if (x > b) {
    		return b;
    	} else {
    		return x;
    	}
    }

    /**
     * First pays the card's cost from the stat chosen by kind, then applies each effects row,
     * where row[0] is the effect code and row[1] its amount. Each row normally adds one log entry,
     * and only the last row of a card with playAgain set gets the play-again marker. Side and
     * target in the log come from us.human: 1 for us and 2 for them when human is true, swapped
     * otherwise.
     */
    public void applyEffects(Player2 us, Player2 them) {
    	// A kind outside 0..2 matches no case and pays nothing here.
    	switch (kind) {
    		case 0:
    			// Cost is clamped, so paying 50 from a valueA of 30 leaves 0 rather than -20.
    			us.valueA = clamp(0, 1000, us.valueA - amount);
    			break;

    		case 1:
    			us.valueB = clamp(0, 1000, us.valueB - amount);
    			break;

    		case 2:
    			us.valueC = clamp(0, 1000, us.valueC - amount);
    			break;
    	}

    	// Codes 1 to 18 come in pairs, odd for us and even for them; both codes of a pair log the
    	// odd code and tell the sides apart by target. Codes 25 and 29 and any other code without
    	// a branch do nothing and log nothing.
    	for (int i = 0; i < effects.length; i++) {
    		if (effects[i][0] == 1) {
				// valueA, valueB and valueC are kept in 0..1000.
				us.valueA = clamp(0, 1000, us.valueA + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 1, effects[i][1], us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 2) {
				them.valueA = clamp(0, 1000, them.valueA + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 1, effects[i][1], us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 3) {
				us.valueB = clamp(0, 1000, us.valueB + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 3, effects[i][1], us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 4) {
				them.valueB = clamp(0, 1000, them.valueB + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 3, effects[i][1], us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 5) {
				us.valueC = clamp(0, 1000, us.valueC + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 5, effects[i][1], us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 6) {
				them.valueC = clamp(0, 1000, them.valueC + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 5, effects[i][1], us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 7) {
    			// The three growth stats are kept in 0..99.
    			us.growthA = clamp(0, 99, us.growthA + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 7, effects[i][1], us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 8) {
    			them.growthA = clamp(0, 99, them.growthA + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 7, effects[i][1], us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 9) {
    			us.growthB = clamp(0, 99, us.growthB + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 9, effects[i][1], us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 10) {
    			them.growthB = clamp(0, 99, them.growthB + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 9, effects[i][1], us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 11) {
    			us.growthC = clamp(0, 99, us.growthC + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 11, effects[i][1], us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 12) {
    			them.growthC = clamp(0, 99, them.growthC + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 11, effects[i][1], us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 13) {
    			// agility is kept in 0..100 and strength in 0..150.
    			us.agility = clamp(0, 100, us.agility + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 13, effects[i][1], us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 14) {
    			them.agility = clamp(0, 100, them.agility + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 13, effects[i][1], us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 15) {
    			us.strength = clamp(0, 150, us.strength + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 15, effects[i][1], us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 16) {
    			them.strength = clamp(0, 150, them.strength + effects[i][1]);
				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 15, effects[i][1], us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 17) {
    			// Agility is drained first and any shortfall comes out of strength: with agility 3
    			// and amount 5, agility goes to -2, strength drops by 2 and agility is set to 0.
    			// The log still shows the full 5.
    			us.agility -= effects[i][1];

    			if (us.agility < 0) {
    				us.strength += us.agility;
    				us.agility = 0;
    				us.strength = clamp(0, 150, us.strength);
    			}

    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 17, effects[i][1], us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 18) {
    			them.agility -= effects[i][1];

    			if (them.agility < 0) {
    				them.strength += them.agility;
    				them.agility = 0;
    				them.strength = clamp(0, 150, them.strength);
    			}

    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 17, effects[i][1], us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 19) {
    			// Gives +2 when behind the opponent, otherwise +1. The logged amount is taken
    			// before the clamp, so at 99 it still logs +1 although nothing changes.
    			if (us.growthA < them.growthA) {
    				us.growthA += 2;

					BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 7, 2, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    			}

    			else {
    				us.growthA++;

					BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 7, 1, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    			}

    			us.growthA = clamp(0, 99, us.growthA);
    		}

    		else if (effects[i][0] == 20) {
    			// The difference must be logged before the assignment, since afterwards it is 0.
    			// Nothing happens when we are level or ahead.
    			if (us.growthA < them.growthA) {
					BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 7, them.growthA - us.growthA, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);

					us.growthA = them.growthA;
    			}
    		}

    		else if (effects[i][0] == 21) {
    			// Gives +6 from zero agility and +3 otherwise, clamped to 100 afterwards.
    			if (us.agility == 0) {
    				us.agility += 6;

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 13, 6, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    			}

    			else {
    				us.agility += 3;

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 13, 3, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    			}

    			us.agility = clamp(0, 100, us.agility);
    		}

    		else if (effects[i][0] == 22) {
    			// Both tests hold when agility is equal, so both sides lose 1 growthC and 2
    			// strength. The logged -1 and -2 are fixed even when the clamp absorbs part of
    			// them.
    			if (us.agility <= them.agility) {
    				us.growthC = clamp(0, 99, us.growthC - 1);
    				us.strength = clamp(0, 150, us.strength - 2);

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 11, -1, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 15, -2, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    			}

    			if (them.agility <= us.agility) {
    				them.growthC = clamp(0, 99, them.growthC - 1);
    				them.strength = clamp(0, 150, them.strength - 2);

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 11, -1, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 15, -2, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    			}
    		}

    		else if (effects[i][0] == 23) {
    			// Only catches up by 1 when we are behind; otherwise it adds no log entry.
    			if (us.growthC < them.growthC) {
    				us.growthC = clamp(0, 99, us.growthC + 1);

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 11, 1, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    			}
    		}

    		else if (effects[i][0] == 24) {
    			// Logs the value each side will hold after the swap: we receive their agility and
    			// they receive ours.
    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 24, them.agility, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 24, us.agility, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);

    			int temp = us.agility;

    			us.agility = them.agility;
    			them.agility = temp;
    		}

    		else if (effects[i][0] == 27) {
    			// +2 strength when behind the opponent in strength, +1 otherwise.
    			if (us.strength < them.strength) {
    				us.strength = clamp(0, 150, us.strength + 2);

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 15, 2, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    			}

    			else {
    				us.strength = clamp(0, 150, us.strength + 1);

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 15, 1, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    			}
    		}

    		else if (effects[i][0] == 28) {
    			// Compares our strength with their agility, a cross-stat test. When it passes, 8
    			// comes off their strength directly; otherwise it is drained from agility and any
    			// shortfall spills into strength.
    			if (us.strength > them.agility) {
	    			them.strength = clamp(0, 150, them.strength - 8);

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 15, -8, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    			}

    			else {
    				them.agility -= 8;

    				if (them.agility < 0) {
	    				them.strength += them.agility;
	    				them.agility = 0;
	    				them.strength = clamp(0, 150, them.strength);
    				}

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 17, 8, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    			}
    		}

    		else if (effects[i][0] == 30) {
    			// Zero agility takes 10 straight from strength. Otherwise 6 is drained from
    			// agility, with any shortfall taken from strength.
    			if (them.agility == 0) {
	    			them.strength = clamp(0, 150, them.strength - 10);

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 15, -10, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    			}

    			else {
    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 17, 6, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);

    				them.agility -= 6;

    				if (them.agility < 0) {
	    				them.strength += them.agility;
	    				them.agility = 0;
	    				them.strength = clamp(0, 150, them.strength);
    				}
    			}
    		}

    		else if (effects[i][0] == 31) {
    			// Drains 10 when they have agility left and 7 when they are already at 0; from 0
    			// the whole 7 spills into strength.
    			if (them.agility > 0) {
    				them.agility -= 10;

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 17, 10, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    			}

    			else {
    				them.agility -= 7;

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 17, 7, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    			}

    			if (them.agility < 0) {
    				them.strength += them.agility;
    				them.agility = 0;
    				them.strength = clamp(0, 150, them.strength);
    			}
    		}

    		else if (effects[i][0] == 32) {
    			// The drain is 12 when our growthB is higher and 8 otherwise, with the same spill
    			// into strength.
    			if (us.growthB > them.growthB) {
    				them.agility -= 12;

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 17, 12, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    			}

    			else {
    				them.agility -= 8;

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 17, 8, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    			}

    			if (them.agility < 0) {
    				them.strength += them.agility;
    				them.agility = 0;
    				them.strength = clamp(0, 150, them.strength);
    			}
    		}

    		else if (effects[i][0] == 26) {
    			// Raises the lower growthB to the higher one. The log target is the side that was
    			// raised: us when they were higher, them otherwise, including when the two are
    			// equal. For example, with us at 3 and them at 5 it logs 5 against us.
    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 26, Math.max(us.growthB, them.growthB), them.growthB > us.growthB ? (us.human ? 1 : 2) : (us.human ? 2 : 1), playAgain && (effects.length - 1) == i);

    			us.growthB = them.growthB = Math.max(us.growthB, them.growthB);
    		}

    		else if (effects[i][0] == 33) {
    			// Ahead in agility: 6 comes off their strength. Otherwise 6 is drained from their
    			// agility, with spill.
    			if (us.agility > them.agility) {
    				them.strength = clamp(0, 150, them.strength - 6);

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 15, -6, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    			}

    			else {
    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 17, 6, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);

    				them.agility -= 6;

    				if (them.agility < 0) {
	    				them.strength += them.agility;
	    				them.agility = 0;
	    				them.strength = clamp(0, 150, them.strength);
    				}
    			}
    		}

    		else if (effects[i][0] == 34) {
    			// Drains 3 when we are faster and 2 otherwise; either drain can spill into
    			// strength.
    			if (us.agility > them.agility) {
    				them.agility -= 3;

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 17, 3, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    			}

    			else {
    				them.agility -= 2;

    				BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 17, 2, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    			}

    			if (them.agility < 0) {
    				them.strength += them.agility;
    				them.agility = 0;
    				them.strength = clamp(0, 150, them.strength);
    			}
    		}

    		else if (effects[i][0] == 35) {
    			// Integer halving: agility 7 logs -3 and leaves 4, because 7 - 7/2 = 4.
    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 13, -them.agility / 2, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);

    			them.agility -= them.agility / 2;
    		}

    		else if (effects[i][0] == 36) {
    			// Codes 36, 37, 38, 40 and 43 change no stat in this method; they only add a log
    			// entry.
    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 36, -1, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 37) {
    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 37, -1, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 38) {
    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 38, -1, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 39) {
    			// Resets both sides to strength 15 and agility 5, then logs four entries.
    			us.strength = them.strength = 15;
    			us.agility = them.agility = 5;

    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 24, us.agility, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 24, them.agility, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 39, us.strength, us.human ? 1 : 2, playAgain && (effects.length - 1) == i);
    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 39, them.strength, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 40) {
    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 36, -1, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    		}

    		else if (effects[i][0] == 42) {
    			// Adds 20% of each opponent resource, rounded down, then zeroes all three of
    			// theirs; this code adds no log entry. For example, them.valueA 57 adds 57*2/10 =
    			// 11.
    			us.valueA = clamp(0, 1000, us.valueA + them.valueA * 2 / 10);
    			us.valueB = clamp(0, 1000, us.valueB + them.valueB * 2 / 10);
    			us.valueC = clamp(0, 1000, us.valueC + them.valueC * 2 / 10);

    			them.valueC = them.valueB = them.valueA = 0;
    		}

    		else if (effects[i][0] == 43) {
    			BattleScreen.messageLog.addEntry(us.human ? 1 : 2, 43, -1, us.human ? 2 : 1, playAgain && (effects.length - 1) == i);
    		}
    	}
    }

	/**
	 * Draws a 75x100 card face whose top-left corner is the current clip origin, so the caller
	 * must set the clip to the card's position first.
	 */
	public void paint(Graphics g) {
		int startX = g.getClipX();
		int startY = g.getClipY();

		int y;

		g.setColor(typeColors[kind]);
		g.fillRect(startX, startY, 75, 100);

		g.drawImage(artwork, startX + 3, startY + 3, Graphics.TOP | Graphics.LEFT);

		y = startY + 3 + 1;

		// Each character advances y by its width, which stacks the text downward at x+64.
		for (int i = 0; i < description.length; i++) {
			BattleScreen.smallFont.drawChar(g, startX + 64, y, description.data[i]);

			y += BattleScreen.smallFont.charWidth(description.data[i]);
		}

		y = startY + 45;

		// lines are separated by a two-byte break starting with 13
		for (int i = 0, j = 0; i < detail.length;) {
			while (i < detail.length && detail.data[i] != 13) {
				i++;
			}

			BattleScreen.font.drawBytes(g, startX + 3 + 1, y, detail.data, j, i - j);

			i += 2;
			j = i;

			y += BattleScreen.font.getHeight();
		}

		String text = Integer.toString(amount);

		// Centres the cost inside a 14-pixel box that starts at startX+57.
		BattleScreen.font.drawString(g, startX + 65 - 8 + (14 - BattleScreen.font.stringWidth(text)) / 2, startY + 88, text);

		// Drawn last so the border frame sits over the background, artwork and text.
		g.drawImage(border, startX, startY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the 25x35 frame at the clip origin. The type column comes from kind, the overlay at
	 * x=100 marks an invalid card and the overlay at x=75 marks a selected one; selected is drawn
	 * over invalid. The cost is centred on top.
	 */
	public void paintFrame(Graphics g, boolean selected, boolean valid) {
		int startX = g.getClipX();
		int startY = g.getClipY();

		g.drawRegion(typeIcons, kind * 25, 0, 25, 35, Sprite.TRANS_NONE, startX, startY, Graphics.LEFT | Graphics.TOP);

		if (!valid) {
			g.drawRegion(typeIcons, 100, 0, 25, 35, Sprite.TRANS_NONE, startX, startY, Graphics.LEFT | Graphics.TOP);
		}

		if (selected) {
			g.drawRegion(typeIcons, 75, 0, 25, 35, Sprite.TRANS_NONE, startX, startY, Graphics.LEFT | Graphics.TOP);
		}

		numbers.drawNumber(g, startX + (25 - numbers.measureNumber(amount)) / 2, startY + (35 - numbers.getHeight()) / 2, amount);
	}

	/**
	 * Kinds 2 and above, and any other kind not 0 or 1, check valueC.
	 */
	public boolean canAfford(Player2 p) {
		switch (kind) {
			case 0:
				return p.valueA >= amount;

			case 1:
				return p.valueB >= amount;

			case 2:
			default:
				return p.valueC >= amount;
		}
	}

	/**
	 * True as soon as any row has code 25 or 29.
	 */
	public boolean hasSpecialEffect() {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][0] == 29 || effects[i][0] == 25) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns on the first row whose code equals evt; an empty effects array returns false.
	 */
	public boolean hasEffect(int evt) {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][0] == evt) {
				return true;
			}
		}

		return false;
	}
}
