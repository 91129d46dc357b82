/*
 * Opens the sixth menu entry down and checks that Back stays on the menu. It then confirms the
 * exit, leaves the logo and waits for the game to end. Finally it reloads the saved record,
 * expecting the 7 added RockCredz on top of a starting 100.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitAsksThenShowsTheLogoThenEndsTheGame() throws Exception {
		Game.startWithIdol();
		Game.sim().addMoney(7);
		MenuScreen menu = Game.menu();
		for (int i = 0; i < 6; i++)
			Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		Game.key(Game.RIGHT_SOFT);
		assertSame(menu, Game.current());
		Game.key(Game.FIRE);
		Game.key(Game.LEFT_SOFT);
		Game.waitFor(SplashScreen2.class);
		Game.key(Game.RIGHT_SOFT);
		Game.waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MobilePet));

		Sim saved = new Sim();
		saved.load(SaveStore.loadRecord("simdata"));
		assertEquals(107, saved.getMoney());
	}
}
