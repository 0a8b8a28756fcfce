/*
 * Tests the deck's random draws from free cards and from a group, the release of card artwork, the
 * computer's choice of card and the game-end check, using a fresh Deck for each test. The
 * extended-deck option lives in static BattleScreen state, so it is turned back on after every
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The deck's draws and the computer's choice of card, and the end of a game. */
public class DeckTest {
	Deck deck;

	@BeforeClass
	public static void start() {
		Host.start();
	}

	@Before
	public void newDeck() {
		deck = new Deck();
	}

	@After
	public void extendedDeckOn() {
		BattleScreen.optionChoices[1] = 1;
	}

	@Test
	public void freeDrawsSkipUsedAndOffDeckCards() {
		// With only 7 and 200 free, two draws return both, in either order, and mark them used.
		Arrays.fill(deck.used, true);
		deck.used[7] = false;
		deck.used[200] = false;
		int first = deck.pickFreeIndex();
		int second = deck.pickFreeIndex();
		assertTrue(first + second == 207 && first != second);
		assertTrue(deck.used[7] && deck.used[200]);

		// Card 35 is in the extended deck, so with that option off only card 0 can come.
		BattleScreen.optionChoices[1] = 2;
		// Choice 2 turns the extended deck off; draws are random, so the check repeats twenty
		// times.
		for (int i = 0; i < 20; i++) {
			Arrays.fill(deck.used, true);
			deck.used[35] = false;
			deck.used[0] = false;
			assertEquals(0, deck.pickFreeIndex());
		}
	}

	@Test
	public void groupDrawsStayInTheGroupAndTakeTheOtherCopy() {
		for (int i = 0; i < 30; i++) {
			// Group 2 covers cards 80 to 119 and their copies 120 further on, 200 to 239.
			int index = deck.pickIndexInGroup(2);
			assertTrue(index >= 80 && index < 120 || index >= 200 && index < 240);
		}
		Arrays.fill(deck.used, false);
		// With group 1's first copies, 40 to 79, all taken, the draw must come from 160 to 199.
		Arrays.fill(deck.used, 40, 80, true);
		int index = deck.pickIndexInGroup(1);
		assertTrue(index >= 160 && index < 200);
		assertTrue(deck.used[index]);

		// With the extended deck off, an extended card's first copy counts as taken too.
		BattleScreen.optionChoices[1] = 2;
		Arrays.fill(deck.used, true);
		deck.used[74] = false;
		deck.used[73] = false;
		deck.used[193] = false;
		// 74 is skipped, so 73 comes first and then its copy, 193.
		assertEquals(73, deck.pickIndexInGroup(1));
		assertEquals(193, deck.pickIndexInGroup(1));
	}

	@Test
	public void releasingKeepsArtworkWhileTheOtherCopyIsUsed() {
		Card card = deck.cards[5];
		card.artwork = Image.createImage(58, 38);
		deck.used[5] = true;
		deck.used[125] = true;
		// cards[5] and cards[125] are one object, so the artwork stays while 125 is still in use.
		deck.releaseCard(5);
		assertFalse(deck.used[5]);
		assertNotNull(card.artwork);
		deck.releaseCard(125);
		assertNull(card.artwork);
	}

	@Test
	public void computerPrefersAnAffordableCard() {
		Player2 player = new Player2();
		int costly = -1;
		int cheap = -1;
		// Scans kind 0 for the first card costing more than a fresh player's 10 and the first
		// costing 10 or less.
		for (int i = 0; i < 40; i++) {
			if (deck.cards[i].amount > 10 && costly < 0) {
				costly = i;
			}
			if (deck.cards[i].amount <= 10 && cheap < 0) {
				cheap = i;
			}
		}
		player.slots[1] = costly;
		player.slots[3] = cheap;
		// The affordable card comes first and its slot empties; the costly one follows; with both
		// slots taken, the pick is -1.
		assertEquals(cheap, player.pickCard(deck));
		assertEquals(-1, player.slots[3]);
		assertEquals(costly, player.pickCard(deck));
		assertEquals(-1, player.pickCard(deck));
	}

	@Test
	public void gameIsOverOnStrengthOrAValueOf1000() {
		Player2 player = new Player2();
		Player2 other = new Player2();
		assertFalse(player.isOver(other));
		// The game ends at 150 own strength, at 0 strength for the other side, or at a value of
		// 1000; 149 and 999 do not end it.
		player.strength = 150;
		assertTrue(player.isOver(other));
		player.strength = 149;
		other.strength = 0;
		assertTrue(player.isOver(other));
		other.strength = 1;
		player.valueB = 1000;
		assertTrue(player.isOver(other));
		player.valueB = 999;
		assertFalse(player.isOver(other));
	}
}
