import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the WarMage MIDlet in MicroEmulator's headless host, once per JVM, and presses keys
 * through the host as a phone would.
 */
class Host {
	/**
	 * Kept for the whole JVM so the MIDlet is started only once.
	 */
	static BattleScreen screen;

	static BattleScreen start() {
		if (screen == null) {
			// In-memory record store, so saved options do not outlive the run; the system class
			// loader, so the MIDlet's BattleScreen is the class these tests see and the cast below
			// holds.
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "176", "195", "WarMage"});
			waitFor(() -> display().getCurrent() instanceof BattleScreen);
			screen = (BattleScreen) display().getCurrent();
		}
		return screen;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void key(int code) {
		display().keyPressed(code);
	}

	static void action(int gameAction) {
		// Key codes differ by device, so the screen turns the game action into a code.
		key(screen.getKeyCode(gameAction));
	}

	static void waitFor(BooleanSupplier condition) {
		// The condition must hold on three polls in a row, so a state the game passes through
		// between two animations does not count.
		waitFor(condition, 3);
	}

	static void waitFor(BooleanSupplier condition, int polls) {
		// Fails after 15 seconds instead of hanging.
		long end = System.currentTimeMillis() + 15000;
		int held = 0;
		while (held < polls) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the game");
			}
			// Any false poll restarts the count.
			held = condition.getAsBoolean() ? held + 1 : 0;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the board takes input again. */
	static void waitForBoard() {
		// The board is state 1; waiting for timer to be null as well lets running animations
		// finish.
		waitFor(() -> screen.state == 1 && screen.timer == null);
	}

	/** Goes back to the title menu, on its first entry. */
	static void title() {
		// KEY_NUM0 goes back to the title.
		key(Canvas.KEY_NUM0);
		waitFor(() -> screen.state == 5 && screen.phase == BattleScreen.MENU_MAIN && screen.menuIndex == 0);
	}

	/** Starts a new game from the title menu and waits for the deal. */
	static void newGame() {
		title();
		action(Canvas.FIRE);
		waitForBoard();
	}

	/** Index of the first card paying from kind whose only effect is code, with no play-again. */
	static int find(int kind, int code) {
		Card[] cards = screen.deck.cards;
		// Only the first 120: the rest are the same Card objects.
		for (int i = 0; i < cards.length / 2; i++) {
			// One effect and no play-again, so playing it applies just that code and hands the
			// turn over.
			if (cards[i].kind == kind && cards[i].effects.length == 1 && cards[i].effects[0][0] == code && !cards[i].playAgain) {
				return i;
			}
		}
		throw new AssertionError("no card of kind " + kind + " with effect " + code);
	}
}
