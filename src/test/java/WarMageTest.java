/*
 * Drives the running WarMage MIDlet through its keys to check the title menu, dealing, playing and
 * discarding cards, the sound and options settings saved in the record store, the text pages, the
 * endings of a game, and exit. All tests share one MIDlet and BattleScreen's static options, so
 * they run in name order, and most start by returning to the title or starting a new game. Cards
 * are planted straight into the hands so that the outcome of each turn is known.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The jobs of the game, each through the keys of the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WarMageTest {
	static BattleScreen screen;

	@BeforeClass
	public static void start() {
		screen = Host.start();
	}

	/**
	 * Waiting for menuIndex to reach the entry before FIRE makes FIRE open the intended entry
	 * rather than the one the cursor has not yet left.
	 */
	static void menu(int entry) {
		Host.title();
		for (int i = 0; i < entry; i++) {
			Host.action(Canvas.DOWN);
		}
		Host.waitFor(() -> screen.menuIndex == entry);
		Host.action(Canvas.FIRE);
	}

	/**
	 * Reads the first record of the WarMage store; t08 shows it as a leading 1 followed by the
	 * sound and extended-deck choices.
	 */
	static byte[] savedOptions() throws Exception {
		RecordStore store = RecordStore.openRecordStore("WarMage", false);
		byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
		store.closeRecordStore();
		return record;
	}

	/** Puts a card in the player's first slot and selects it, as a deal would. */
	static void put(int card) {
		// Marking the card used keeps the deck's draws from handing it out while it sits in the
		// hand.
		screen.playerHand.selected = 0;
		screen.playerHand.slots[0] = card;
		screen.deck.used[card] = true;
		// The game cuts a hand card's artwork when it deals it; a card put in here gets a blank one.
		if (screen.deck.cards[card].artwork == null) {
			screen.deck.cards[card].artwork = Image.createImage(58, 38);
		}
	}

	/** Gives both sides known cards: the player's selected slot and all of the computer's. */
	static void deal(int playerCard, int enemyCard) {
		put(playerCard);
		for (int i = 0; i < 6; i++) {
			// Filling all six computer slots makes the computer's answer this card, whichever slot
			// it picks.
			screen.enemyHand.slots[i] = enemyCard;
		}
	}

	@Test
	public void t01_startShowsTitleWithDeckAndFonts() {
		assertEquals(5, screen.state);
		assertEquals(BattleScreen.MENU_MAIN, screen.phase);
		Card[] cards = screen.deck.cards;
		// There are 240 cards: kinds 0, 1 and 2 in blocks of 40, and the second 120 are the same
		// objects as the first.
		assertEquals(240, cards.length);
		for (int i = 0; i < 120; i++) {
			assertEquals(i / 40, cards[i].kind);
			assertTrue(cards[i] == cards[i + 120]);
		}
		assertNotNull(BattleScreen.font);
		assertNotNull(BattleScreen.smallFont);
		assertTrue(BattleScreen.font.getHeight() > 0 && BattleScreen.font.getHeight() < 10);
	}

	@Test
	public void t02_titleMenuMovesAndWraps() {
		Host.title();
		// UP from entry 0 wraps to the last entry, 4, and RIGHT from 4 wraps to 0, so the sideways
		// keys move like up and down.
		Host.action(Canvas.UP);
		Host.waitFor(() -> screen.menuIndex == 4);
		Host.action(Canvas.RIGHT);
		Host.waitFor(() -> screen.menuIndex == 0);
		Host.action(Canvas.DOWN);
		Host.action(Canvas.DOWN);
		Host.waitFor(() -> screen.menuIndex == 2);
		Host.action(Canvas.LEFT);
		Host.waitFor(() -> screen.menuIndex == 1);
	}

	@Test
	public void t03_newGameDealsBothHands() {
		menu(0);
		Host.waitForBoard();
		for (int i = 0; i < 6; i++) {
			assertTrue(screen.enemyHand.slots[i] >= 0);
			assertTrue(screen.playerHand.slots[i] >= 0);
			assertTrue(screen.deck.used[screen.playerHand.slots[i]]);
			assertNotNull(screen.deck.cards[screen.playerHand.slots[i]].artwork);
		}
		// A new side starts at 15 strength and 10 in each value.
		assertEquals(15, screen.playerHand.strength);
		assertEquals(10, screen.enemyHand.valueA);
	}

	@Test
	public void t04_choosingSkipsEmptySlots() {
		Host.newGame();
		screen.playerHand.selected = 0;
		// With slots 1 and 2 empty, RIGHT from 0 lands on 3, and LEFT from 0 wraps to 5.
		screen.playerHand.slots[1] = -1;
		screen.playerHand.slots[2] = -1;
		Host.action(Canvas.RIGHT);
		Host.waitFor(() -> screen.playerHand.selected == 3);
		Host.action(Canvas.LEFT);
		Host.waitFor(() -> screen.playerHand.selected == 0);
		Host.action(Canvas.LEFT);
		Host.waitFor(() -> screen.playerHand.selected == 5);
	}

	@Test
	public void t05_playingPaysAppliesAndTheComputerAnswers() {
		Host.newGame();
		// A damage card for the player and a growthA card for the computer, each with one effect
		// and no play-again.
		int strike = Host.find(0, 18);
		int growth = Host.find(0, 7);
		Card strikeCard = screen.deck.cards[strike];
		Card growthCard = screen.deck.cards[growth];
		deal(strike, growth);
		Player2 player = screen.playerHand;
		Player2 enemy = screen.enemyHand;

		Host.action(Canvas.FIRE);
		// growthA leaving its starting 3 shows that the computer's card has been applied.
		Host.waitFor(() -> screen.state == 1 && screen.timer == null && enemy.growthA != 3);

		// Worked turn: 10 minus the cost plus 3 of growthA income; the computer's income uses its
		// growthA after its own card raised it, and valueB and valueC each gain their growth of 3.
		assertEquals(10 - strikeCard.amount + 3, player.valueA);
		assertEquals(Math.max(0, 5 - strikeCard.effects[0][1]), enemy.agility);
		assertEquals(3 + growthCard.effects[0][1], enemy.growthA);
		assertEquals(10 - growthCard.amount + enemy.growthA, enemy.valueA);
		assertEquals(13, player.valueB);
		assertEquals(13, enemy.valueC);
		// A new game clears the log; each side's card added one line.
		assertEquals(2, BattleScreen.messageLog.next);
		assertTrue(player.slots[0] >= 0);

		// A card that costs more than is held stays where it is.
		int costly = -1;
		// The first kind-0 card costing more than the player now holds.
		for (int i = 0; i < 40 && costly < 0; i++) {
			if (screen.deck.cards[i].amount > player.valueA) {
				costly = i;
			}
		}
		put(costly);
		Host.action(Canvas.FIRE);
		// RIGHT is pressed after FIRE and awaited, so once the selection moves the FIRE has been
		// handled; the unchanged slot, state and valueB then show that no turn was played.
		Host.action(Canvas.RIGHT);
		Host.waitFor(() -> player.selected == 1);
		assertEquals(1, screen.state);
		assertEquals(costly, player.slots[0]);
		assertEquals(13, player.valueB);
	}

	@Test
	public void t06_throwingAwayReplacesACardThatMayGo() {
		Host.newGame();
		int keep = -1;
		int go = -1;
		// Among unused cards, keep is the first that cannot be discarded, and go is the first
		// discardable one without play-again.
		for (int i = 0; i < 120; i++) {
			Card card = screen.deck.cards[i];
			if (screen.deck.used[i]) {
				continue;
			}
			if (!card.discardable && keep < 0) {
				keep = i;
			}
			if (card.discardable && !card.playAgain && go < 0) {
				go = i;
			}
		}
		deal(go, Host.find(0, 7));
		Player2 player = screen.playerHand;
		// KEY_NUM1 throws the selected card away; the turn passes, so valueB gains its 3, the slot
		// is refilled and the card is released.
		Host.key(Canvas.KEY_NUM1);
		Host.waitFor(() -> screen.state == 1 && screen.timer == null && player.valueB == 13);
		assertNotEquals(go, player.slots[0]);
		assertTrue(player.slots[0] >= 0);
		assertFalse(screen.deck.used[go]);

		put(keep);
		// The undiscardable card stays and valueB stays at 13, so no turn passed.
		Host.key(Canvas.KEY_NUM1);
		Host.action(Canvas.RIGHT);
		Host.waitFor(() -> player.selected == 1);
		assertEquals(keep, player.slots[0]);
		assertEquals(13, player.valueB);
	}

	@Test
	public void t07_boardKeysCycleSoundAndGoBack() throws Exception {
		Host.newGame();
		int sound = BattleScreen.optionChoices[0];
		// Sound choices run 1, 2, 3 and round again: 3 becomes 1, and any other choice goes up by
		// one.
		int next = sound % 3 + 1;
		Host.key(Canvas.KEY_NUM3);
		Host.waitFor(() -> BattleScreen.optionChoices[0] == next);
		assertEquals(next, savedOptions()[1]);
		// Music is on for every sound choice except 3.
		assertEquals(next != 3, screen.musicOn);
		Host.title();
		// Going back during the deal stops its animation, so no timer thread is left running.
		Host.action(Canvas.FIRE);
		Host.waitFor(() -> screen.state == 2, 1);
		Host.title();
		assertNull(screen.timer);
		assertNull(screen.moveTask);
	}

	@Test
	public void t08_optionsCycleToggleAndAreSaved() throws Exception {
		// Options is entry 1.
		menu(1);
		Host.waitFor(() -> screen.phase == BattleScreen.MENU_OPTIONS);
		int sound = BattleScreen.optionChoices[0];
		for (int i = 1; i <= 3; i++) {
			// Three presses of FIRE step the sound choice round to where it began, for example
			// from 2: 3, 1, 2.
			int expected = (sound + i - 1) % 3 + 1;
			Host.action(Canvas.FIRE);
			Host.waitFor(() -> BattleScreen.optionChoices[0] == expected);
		}
		Host.action(Canvas.DOWN);
		Host.waitFor(() -> screen.subIndex == 1);
		Host.action(Canvas.FIRE);
		Host.waitFor(() -> BattleScreen.optionChoices[1] == 2);
		// Saved as a leading 1, the sound choice, and 2 for the extended deck turned off.
		assertArrayEquals(new byte[] {1, (byte) sound, 2}, savedOptions());

		BattleScreen.optionChoices[0] = 9;
		BattleScreen.optionChoices[1] = 9;
		// Loading from the store must overwrite the bogus 9s.
		screen.loadOptions();
		assertArrayEquals(new byte[] {(byte) sound, 2}, BattleScreen.optionChoices);

		Host.action(Canvas.DOWN);
		Host.waitFor(() -> screen.subIndex == 2);
		Host.action(Canvas.FIRE);
		Host.waitFor(() -> screen.phase == BattleScreen.MENU_MAIN);

		// With the extended deck off, no extended card is dealt.
		for (int game = 0; game < 3; game++) {
			// Dealing is random, so three games are checked.
			Host.newGame();
			for (int i = 0; i < screen.deck.used.length; i++) {
				assertFalse(screen.deck.used[i] && screen.deck.cards[i].extended);
			}
		}
		// Turns the extended deck back on for the tests that follow.
		BattleScreen.optionChoices[1] = 1;
	}

	@Test
	public void t09_rulesAndAboutPagesOpenAndClose() {
		menu(2);
		// Entry 2 opens the left-aligned text page; UP closes it onto the same entry, just as
		// KEY_NUM1 closes entry 3's centred page.
		Host.waitFor(() -> screen.phase == BattleScreen.MENU_LEFT_TEXT);
		Host.action(Canvas.UP);
		Host.waitFor(() -> screen.phase == BattleScreen.MENU_MAIN && screen.menuIndex == 2);
		menu(3);
		Host.waitFor(() -> screen.phase == BattleScreen.MENU_CENTERED_TEXT);
		Host.key(Canvas.KEY_NUM1);
		Host.waitFor(() -> screen.phase == BattleScreen.MENU_MAIN && screen.menuIndex == 3);
	}

	@Test
	public void t11_gameEndsAsWinLossOrDraw() {
		int harmless = Host.find(0, 7);
		// Enemy strength and agility, player strength, and the end phase: win, loss, draw.
		int[][] ends = {{1, 0, 15, 223}, {15, 5, 0, 224}, {150, 5, 150, 222}};
		for (int[] end : ends) {
			Host.newGame();
			// The three endings: a win with the enemy at 1 strength and no agility before the
			// strike, a loss with the player already at 0, and a draw with both sides at 150.
			deal(Host.find(0, 18), harmless);
			screen.enemyHand.strength = end[0];
			screen.enemyHand.agility = end[1];
			screen.playerHand.strength = end[2];
			Host.action(Canvas.FIRE);
			Host.waitFor(() -> screen.state == 4);
			assertEquals(end[3], screen.phase);
			// FIRE on the end screen returns to the title menu.
			Host.action(Canvas.FIRE);
			Host.waitFor(() -> screen.state == 5 && screen.phase == BattleScreen.MENU_MAIN);
		}
	}

	@Test
	public void t12_exitFromTheMenuDestroysTheMidlet() {
		Host.title();
		// UP wraps from the first entry to Exit, entry 4.
		Host.action(Canvas.UP);
		Host.waitFor(() -> screen.menuIndex == 4);
		assertFalse(MIDletBridge.getMIDletContext().isLauncher());
		Host.action(Canvas.FIRE);
		// The host has no MIDlet context for a moment while it switches to its launcher.
		Host.waitFor(() -> MIDletBridge.getMIDletContext() != null && MIDletBridge.getMIDletContext().isLauncher());
	}
}
