/*
 * Builds cards by hand and applies them between two fresh Player2 sides to check how effect codes
 * change values, growth, agility and strength, how a card's cost is paid, and what gets logged.
 * Each test starts from new sides and an emptied shared message log. The MIDlet host is started
 * once before the class so that BattleScreen's static log exists. The expected numbers follow from
 * the starting values the asserts imply: 10 in each value, 3 in each growth, 5 agility and 15
 * strength.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Card.applyEffects and the card checks that the turns rest on. */
public class CardTest {
	/**
	 * The side playing the card, always passed first to applyEffects; them is the other side.
	 */
	Player2 us;
	Player2 them;

	@BeforeClass
	public static void start() {
		// Host.start launches the MIDlet only on its first call in the JVM, so every test class
		// shares one instance.
		Host.start();
	}

	@Before
	public void sides() {
		us = new Player2();
		them = new Player2();
		// Clearing here makes logged() count only this test's lines.
		BattleScreen.messageLog.clear();
	}

	/**
	 * Effects come as flat code/amount pairs, so card(0, 0, 16, 4) holds the single effect {16,
	 * 4}; an odd count fails with an index out of bounds on the unpaired last item.
	 */
	static Card card(int kind, int cost, int... effects) {
		Card card = new Card();
		card.kind = (byte) kind;
		card.amount = (byte) cost;
		card.effects = new byte[effects.length / 2][2];
		for (int i = 0; i < effects.length; i += 2) {
			card.effects[i / 2][0] = (byte) effects[i];
			card.effects[i / 2][1] = (byte) effects[i + 1];
		}
		return card;
	}

	/** Log lines added since the last clear, while the four-line ring has not wrapped. */
	static int logged() {
		return BattleScreen.messageLog.next;
	}

	@Test
	public void costIsPaidFromTheKindsValueAndStopsAtZero() {
		// 10-4 leaves 6 and 10-7 leaves 3, while 10-12 stops at 0 instead of going negative.
		card(0, 4).applyEffects(us, them);
		card(1, 12).applyEffects(us, them);
		card(2, 7).applyEffects(us, them);
		assertEquals(6, us.valueA);
		assertEquals(0, us.valueB);
		assertEquals(3, us.valueC);
		// A card is affordable when its cost is at most the value of its kind: 6 against 0 fails,
		// while 3 against 3 and 6 against 6 both pass.
		assertFalse(card(1, 6).canAfford(us));
		assertTrue(card(2, 3).canAfford(us));
		assertTrue(card(0, 6).canAfford(us));
	}

	@Test
	public void valuesGrowthAgilityAndStrengthAreClamped() {
		us.valueA = 995;
		them.growthB = 1;
		us.agility = 98;
		them.strength = 149;
		// 995+10 caps valueA at 1000, the other side's growthB of 1-3 floors at 0, and agility
		// 98+5 caps at 100; each of the three effects logs one line.
		card(0, 0, 1, 10, 10, -3, 13, 5).applyEffects(us, them);
		assertEquals(3, logged());
		// 149+4 caps the other side's strength at 150.
		card(0, 0, 16, 4).applyEffects(us, them);
		assertEquals(1000, us.valueA);
		assertEquals(0, them.growthB);
		assertEquals(100, us.agility);
		assertEquals(150, them.strength);
		// The other side's valueC, 10-20, and our strength, 15-20, both stop at 0.
		card(0, 0, 6, -20, 15, -20).applyEffects(us, them);
		assertEquals(0, them.valueC);
		assertEquals(0, us.strength);
	}

	@Test
	public void damageTakesAgilityFirstThenStrength() {
		them.agility = 3;
		// 5 damage: agility absorbs its 3, and the remaining 2 come off strength, taking it from
		// 15 to 13.
		card(0, 0, 18, 5).applyEffects(us, them);
		assertEquals(0, them.agility);
		assertEquals(13, them.strength);
		// Code 17 hits our own side: agility 5-4 leaves 1, and strength is untouched.
		card(0, 0, 17, 4).applyEffects(us, them);
		assertEquals(1, us.agility);
		assertEquals(15, us.strength);
		card(0, 0, 18, 40).applyEffects(us, them);
		assertEquals(0, them.strength);
	}

	@Test
	public void conditionalCodesPickTheirBranch() {
		// 19: growth +2 when behind, else +1; 20: up to the other's growth, nothing when not behind.
		them.growthA = 5;
		// 3 is behind 5, so +2 gives 5; now level, the next application adds only 1.
		card(0, 0, 19, 0).applyEffects(us, them);
		assertEquals(5, us.growthA);
		card(0, 0, 19, 0).applyEffects(us, them);
		assertEquals(6, us.growthA);
		// Played by the other side, its 5 is behind our 6 and rises to 6; our own code 20
		// afterwards finds the two level and changes nothing.
		card(0, 0, 20, 0).applyEffects(them, us);
		assertEquals(6, them.growthA);
		card(0, 0, 20, 0).applyEffects(us, them);
		assertEquals(6, us.growthA);
		// Four applications are expected to leave exactly three log lines.
		assertEquals(3, logged());

		// 21: +6 from zero agility, else +3.
		us.agility = 0;
		// 0+6 gives 6, then 6+3 gives 9.
		card(0, 0, 21, 0).applyEffects(us, them);
		card(0, 0, 21, 0).applyEffects(us, them);
		assertEquals(9, us.agility);

		// 23: growth +1 only when behind.
		them.growthC = 4;
		// 3 is behind 4 and rises to 4; the second application finds the two level and adds
		// nothing.
		card(0, 0, 23, 0).applyEffects(us, them);
		card(0, 0, 23, 0).applyEffects(us, them);
		assertEquals(4, us.growthC);

		// 27: strength +2 when weaker, else +1.
		them.strength = 16;
		// 15 is under 16, so +2 gives 17; then 17 is over 16, so +1 gives 18.
		card(0, 0, 27, 0).applyEffects(us, them);
		card(0, 0, 27, 0).applyEffects(us, them);
		assertEquals(18, us.strength);
	}

	@Test
	public void attackCodesHitStrengthOrAgilityByTheirCondition() {
		// 28: strength above the other's agility hits strength by 8, else agility by 8.
		them.agility = 2;
		// 15 is above 2, so strength goes 15-8 to 7 and agility is untouched.
		card(0, 0, 28, 0).applyEffects(us, them);
		assertEquals(7, them.strength);
		assertEquals(2, them.agility);
		us.strength = 2;
		them.strength = 15;
		them.agility = 5;
		// 2 is not above 5: agility takes 5 of the 8, and strength loses the other 3, going 15 to
		// 12.
		card(0, 0, 28, 0).applyEffects(us, them);
		assertEquals(0, them.agility);
		assertEquals(12, them.strength);

		// 30: without agility strength takes 10, else 6 damage.
		card(0, 0, 30, 0).applyEffects(us, them);
		// With agility at 0, strength goes 12-10 to 2.
		assertEquals(2, them.strength);
		them.strength = 15;
		them.agility = 4;
		// 6 damage: 4 come from agility and 2 from strength.
		card(0, 0, 30, 0).applyEffects(us, them);
		assertEquals(0, them.agility);
		assertEquals(13, them.strength);

		// 31: 7 damage without agility, 10 with it.
		card(0, 0, 31, 0).applyEffects(us, them);
		// 13-7 with no agility leaves 6.
		assertEquals(6, them.strength);
		them.agility = 12;
		// Agility 12 takes the 10 damage and leaves 2.
		card(0, 0, 31, 0).applyEffects(us, them);
		assertEquals(2, them.agility);

		// 32: 12 damage with the higher growthB, else 8.
		them.agility = 20;
		// Equal growthB does not count as higher, so 8 damage takes agility from 20 to 12.
		card(0, 0, 32, 0).applyEffects(us, them);
		assertEquals(12, them.agility);
		us.growthB = 4;
		// Our 4 beats the other side's growthB, so 12 damage clears agility.
		card(0, 0, 32, 0).applyEffects(us, them);
		assertEquals(0, them.agility);

		// 33: when more agile, 6 off strength, else 6 damage; 34: 3 damage when more agile, else 2.
		them.strength = 15;
		us.agility = 1;
		// 1 is over 0: code 33 takes strength from 15 to 9, and code 34 deals 3 against zero
		// agility, giving 9-3=6.
		card(0, 0, 33, 0, 34, 0).applyEffects(us, them);
		assertEquals(6, them.strength);
		them.strength = 15;
		them.agility = 10;
		us.agility = 0;
		// 0 is under 10: 6 damage and then 2 all come off agility, 10 down to 2, and strength is
		// kept.
		card(0, 0, 33, 0, 34, 0).applyEffects(us, them);
		assertEquals(2, them.agility);
		assertEquals(15, them.strength);
	}

	@Test
	public void sharedCodesTouchBothSides() {
		// 22: with equal agility both sides lose growthC and strength.
		card(0, 0, 22, 0).applyEffects(us, them);
		// With equal agility, 5 and 5, growthC drops from 3 to 2 and strength from 15 to 13 on
		// both sides.
		assertEquals(2, us.growthC);
		assertEquals(2, them.growthC);
		assertEquals(13, us.strength);
		assertEquals(13, them.strength);
		us.agility = 9;
		// With us at 9 agility, only the other side's strength falls, from 13 to 11.
		card(0, 0, 22, 0).applyEffects(us, them);
		assertEquals(13, us.strength);
		assertEquals(11, them.strength);

		// 24 swaps agility; 26 raises both growthB to the higher; 35 halves the other's agility.
		card(0, 0, 24, 0).applyEffects(us, them);
		// The swap leaves us at 5 and the other side at 9.
		assertEquals(5, us.agility);
		assertEquals(9, them.agility);
		them.growthB = 7;
		// Our growthB of 3 rises to the other side's 7, and agility 9 becomes 5, so an odd value
		// keeps the larger half.
		card(0, 0, 26, 0, 35, 0).applyEffects(us, them);
		assertEquals(7, us.growthB);
		assertEquals(5, them.agility);

		// 39 resets both sides' strength and agility.
		card(0, 0, 39, 0).applyEffects(us, them);
		// Both sides are back at the starting 15 strength and 5 agility.
		assertTrue(us.strength == 15 && them.strength == 15 && us.agility == 5 && them.agility == 5);
	}

	@Test
	public void stealingTakesAFifthAndLogsNothing() {
		them.valueA = 47;
		them.valueB = 4;
		them.valueC = 1000;
		us.valueC = 900;
		// Each value is taken whole from the other side, but only a fifth, rounded down, is gained
		// and then capped: 47/5=9 gives 19, 4/5=0 leaves 10, and 1000/5=200 would make 1100 but
		// stops at 1000.
		card(0, 0, 42, 0).applyEffects(us, them);
		assertEquals(19, us.valueA);
		assertEquals(10, us.valueB);
		assertEquals(1000, us.valueC);
		assertTrue(them.valueA == 0 && them.valueB == 0 && them.valueC == 0);
		assertEquals(0, logged());
	}

	@Test
	public void handCodesAreLoggedAndOnlyTwoMakeADiscard() {
		// Each of the three hand codes logs one line.
		card(0, 0, 36, 0, 37, 0, 38, 0).applyEffects(us, them);
		assertEquals(3, logged());
		// Codes 25 and 29 count as special, while 36 and 41 do not; hasEffect finds a code in any
		// position.
		assertTrue(card(0, 0, 3, 1, 25, 0).hasSpecialEffect());
		assertTrue(card(0, 0, 29, 0).hasSpecialEffect());
		assertFalse(card(0, 0, 36, 0, 41, 0).hasSpecialEffect());
		assertTrue(card(0, 0, 3, 1, 41, 0).hasEffect(41));
	}
}
