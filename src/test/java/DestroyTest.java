/*
 * Starts a game, destroys the MIDlet while the cards are being dealt, and checks that the timer,
 * move task and music player are gone and that no card moves afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The host destroying the app while the cards are being dealt. */
public class DestroyTest {
	@Test
	public void destroyingDuringTheDealStopsTheAnimation() throws Exception {
		BattleScreen screen = Host.start();
		Host.action(Canvas.FIRE);
		Host.waitFor(() -> screen.state == 2 && screen.phase == 2, 1);
		MIDletBridge.getMIDletAccess().destroyApp(true);
		assertNull(screen.timer);
		assertNull(screen.moveTask);
		assertNull(screen.musicPlayer);
		int[] slots = screen.playerHand.slots.clone();
		// After 300 ms the hand must still match the copy, so no leftover task has dealt any
		// further.
		Thread.sleep(300);
		assertArrayEquals(slots, screen.playerHand.slots);
	}
}
