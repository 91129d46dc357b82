/*
 * Checks that the More Games entry ends the MobilePet MIDlet and hands the emulator the
 * descriptor's URL.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class MoreGamesTest {
	private static String request = "";

	@Test
	public void moreGamesOpensTheDescriptorsUrlAndEndsTheGame() {
		// Every emulator message is appended to request, which the last wait searches for the URL.
		Message.addListener((level, title, text, throwable) -> request += text);
		Game.startWithIdol();
		MenuScreen menu = Game.menu();
		Game.key(-4);
		for (int i = 0; i < 3; i++)
			Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		assertEquals(3, Game.get(menu, "mode"));
		Game.key(Game.LEFT_SOFT);
		Game.waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MobilePet));
		Game.waitUntil(() -> request.indexOf("http://localhost:8080/moregames") >= 0);
	}
}
