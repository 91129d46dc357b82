/*
 * Changes the idol's look in the wardrobe and checks the reward, the saved record and which items
 * can be chosen. Both tests open menu item 0 and reach look slot 2 with two DOWN presses.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class WardrobeTest {
	@BeforeClass
	public static void startGame() {
		Game.startWithIdol();
	}

	@Test
	public void aNewLookEarnsRockCredzAndIsSavedButTheSameLookEarnsNothing() throws Exception {
		Sim sim = Game.sim();
		int money = sim.getMoney();
		int happiness = sim.fractionOfHappiness(100);
		int fitness = sim.fractionOfFitness(100);

		WardrobeScreen wardrobe = Game.openMenuItem(0, WardrobeScreen.class);
		Game.key(Game.LEFT_SOFT);
		Game.key(Game.DOWN);
		Game.key(Game.DOWN);
		Game.key(-4);
		Game.key(Game.LEFT_SOFT);
		assertEquals(8, wardrobe.getLookItem(2));
		// A new look pays 25, adds 5 happiness and takes 10 fitness.
		assertEquals(money + 25, sim.getMoney());
		assertEquals(happiness + 5, sim.fractionOfHappiness(100));
		assertEquals(fitness - 10, sim.fractionOfFitness(100));
		byte[] saved = SaveStore.loadRecord("clobber");
		// In the clobber record, byte 4*3+3 = 15 holds the slot 2 item.
		assertEquals(8, saved[4 * 3 + 3]);

		Game.key(Game.LEFT_SOFT);
		Game.waitFor(MenuScreen.class);
		Game.key(Game.FIRE);
		Game.waitFor(WardrobeScreen.class);
		Game.key(Game.LEFT_SOFT);
		Game.key(Game.LEFT_SOFT);
		// Reopening and confirming the same look pays nothing and sets nothingNew.
		assertEquals(money + 25, sim.getMoney());
		assertTrue((Boolean) Game.get(wardrobe, "nothingNew"));
		Game.key(Game.LEFT_SOFT);
	}

	@Test
	public void theRockStarJacketIsWornOnlyOnceBoughtInRockZone() {
		WardrobeScreen wardrobe = Game.openMenuItem(0, WardrobeScreen.class);
		Game.key(Game.LEFT_SOFT);
		Game.key(Game.DOWN);
		Game.key(Game.DOWN);
		while (wardrobe.getLookItem(2) != 5)
			Game.key(-3);
		// Without the jacket, one step back from 5 lands on 3, so item 4 is skipped.
		Game.key(-3);
		assertEquals(3, wardrobe.getLookItem(2));
		Game.sim().buyItem(9, 0);
		Game.key(-4);
		Game.key(-4);
		// After buyItem(9, 0) the steps pass through item 4, which can now be chosen.
		assertEquals(5, wardrobe.getLookItem(2));
		Game.key(-3);
		assertEquals(4, wardrobe.getLookItem(2));
		Game.key(Game.LEFT_SOFT);
		Game.key(Game.LEFT_SOFT);
	}
}
