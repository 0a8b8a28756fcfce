/*
 * Holds one side's stats and six card slots, each holding a deck index or -1 when empty, and draws
 * the slots as an overlapping row. pickCard empties and returns one slot, and tick grows the three
 * values.
 */
import javax.microedition.lcdui.Graphics;

public class Player2 {
	int strength;
	int agility;

	int growthA;
	int growthB;
	int growthC;

	int valueA;
	int valueB;
	int valueC;

	int[] slots;
	int selected = 0;

	boolean human = false;

	public Player2() {
		strength = 15;
		agility = 5;

		growthA = 3;
		growthB = 3;
		growthC = 3;
		
		valueA = 10;
		valueB = 10;
		valueC = 10;
		
		slots = new int[6];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = -1;
		}
	}

	/**
	 * Takes the first filled slot the player can afford, otherwise the first filled slot. Returns
	 * -1 when all slots are empty.
	 */
	public int pickCard(Deck deck) {

		for (int i1 = 0; i1 < 6; i1++)
			if (slots[i1] >= 0 && deck.cards[slots[i1]].canAfford(this)) {
				int re = slots[i1];
                slots[i1] = -1;
                return re;
			}
		
		for (int i1 = 0; i1 < 6; i1++)
			if (slots[i1] >= 0) {
				int re = slots[i1];
                slots[i1] = -1;
                return re;
			}
		
		return -1;
	}

	public void tick() {
		valueA += growthA;
		valueB += growthB;
		valueC += growthC;
	}

	public boolean isOver(Player2 other) {
		return strength >= 150 || other.strength <= 0 || valueA >= 1000 || valueB >= 1000 || valueC >= 1000;
	}
	

	public void draw(Graphics g, Deck deck, boolean focus) {
		int xx = g.getClipX(), yy = g.getClipY(), w = g.getClipWidth() - 2, h = g.getClipHeight();
		
		// Spacing is kept in 1/256 pixel. A clip width of 178 gives w = 176, split = 7509 and
		// offset = 7509 + 221 = 7730, about 30.2 px per slot.
		int split = w << 8;
		split = split / 6; 
		
		int offset = split + ((split - (25 << 8)) / 5);
		
		for (int i = 0; i < slots.length; i++) {
			if (i != selected && slots[i] >= 0) {
				Card card = deck.cards[slots[i]];
				g.setClip(1 + xx + ((offset * i) >> 8), yy, w, h);
				card.paintFrame(g, false, card.canAfford(this));
			}
		}
		
		// The selected card is drawn last, 2 px higher, and only when focus is set.
		if (slots[selected] >= 0 && focus) {
			Card card = deck.cards[slots[selected]];
			g.setClip(1 + xx + ((offset * selected) >> 8), yy - 2, w, h);
			card.paintFrame(g, true, card.canAfford(this));
		}
	}
}
