/*
 * Walks the menu's second page (help, about, sound and reset) by key presses, in name order, with
 * each test leaving the menu where the next one starts. secondPage is the shared route: it opens
 * the menu, switches pages, moves the cursor from wherever menuCursor stands and fires. Private
 * fields are read through Game.get, and the expected text comes from GameStrings.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@BeforeClass
	public static void startGame() {
		Game.startWithIdol();
	}

	/** Opens item n of the menu's second page. */
	private static MenuScreen secondPage(int n) {
		MenuScreen menu = Game.menu();
		Game.key(-4);
		// Only one of the two loops runs. For example, with menuCursor at 3 and n = 1, the first
		// loop is skipped and the second presses UP twice.
		for (int i = (Integer) Game.get(menu, "menuCursor"); i < n; i++)
			Game.key(Game.DOWN);
		for (int i = (Integer) Game.get(menu, "menuCursor"); i > n; i--)
			Game.key(Game.UP);
		Game.key(Game.FIRE);
		return menu;
	}

	@Test
	public void a_helpOpensEveryTopicAndScrollsIt() {
		secondPage(1);
		ShopScreen help = Game.waitFor(ShopScreen.class);
		for (int topic = 0; topic < GameStrings.helpTitles.length; topic++) {
			assertEquals(topic, help.selection);
			Game.key(Game.FIRE);
			assertTrue(help.showingTopic);
			// Down, down, up leaves scroll at 1 on a topic long enough to scroll and at 0 on one
			// that can't.
			Game.key(Game.DOWN);
			Game.key(Game.DOWN);
			Game.key(Game.UP);
			// the long Controls text scrolls, the short Suitcase one does not
			if (topic == 7)
				assertEquals(1, help.scroll);
			else if (topic == 6)
				assertEquals(0, help.scroll);
			Game.key(Game.RIGHT_SOFT);
			assertFalse(help.showingTopic);
			// DOWN after the last topic wraps the selection back to 0, which is checked after the
			// loop.
			Game.key(Game.DOWN);
		}
		// the More Games topic is there, as the descriptor has a URL
		assertEquals(0, help.selection);
		assertEquals("More Games", GameStrings.helpTitles[8]);
		Game.key(Game.RIGHT_SOFT);
		// Leaving help must return to the menu in mode 10.
		assertEquals(10, Game.get(Game.waitFor(MenuScreen.class), "mode"));
	}

	@Test
	public void b_aboutShowsTheNameVersionAndVendor() {
		// Right soft first leaves the menu as test a left it.
		Game.key(Game.RIGHT_SOFT);
		MenuScreen menu = secondPage(2);
		// The about text is compared exactly, line breaks and blank line included.
		assertEquals("Rock Idol\nVersion 1.0.0\nDeveloped by \n Rock Idol Developers\n\nwww.gamestudio.example", Game.get(menu, "messageText"));
		Game.key(Game.RIGHT_SOFT);
		Game.key(Game.RIGHT_SOFT);
	}

	@Test
	public void c_soundCyclesThroughItsLevels() {
		secondPage(0);
		String[] expected = { "Sound: On (low)", "Sound: On (med)", "Sound: On (high)", "Sound: Off" };
		for (int i = 0; i < expected.length; i++) {
			// Each left soft rewrites systemMenuItems[0] to the next level, so four presses run
			// low, med, high and back to Off.
			Game.key(Game.LEFT_SOFT);
			assertEquals(expected[i], GameStrings.systemMenuItems[0]);
		}
		Game.key(Game.RIGHT_SOFT);
		Game.key(Game.RIGHT_SOFT);
	}

	@Test
	public void d_resetStartsTheIdolOver() {
		Sim sim = Game.sim();
		// Gives the idol an owned item, so countOwnedKinds can show that the reset clears it.
		sim.buyItem(2, 30);
		secondPage(0);
		Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		// Right soft cancels the first request, so the gender is still 0.
		Game.key(Game.RIGHT_SOFT);
		assertEquals(0, sim.getGender());
		Game.key(Game.FIRE);
		// Confirming with left soft clears the gender to -1, the name to empty, the money to 100
		// and all owned items.
		Game.key(Game.LEFT_SOFT);
		assertEquals(-1, sim.getGender());
		assertEquals("", sim.getName());
		assertEquals(100, sim.getMoney());
		assertEquals(0, sim.countOwnedKinds());
		Game.key(Game.LEFT_SOFT);
		Game.waitFor(PetNameScreen.class);
		// The name screen must be taking input again.
		Game.waitUntil(() -> (Boolean) Game.get(Game.current(), "entering"));
	}
}
