/*
 * Exercises the shop and the suitcase in name order on one idol. Test a buys and uses a drink;
 * test b buys a single item and tries to buy with too little money. The money is set directly on
 * the Sim first so that prices give exact balances, and the expected messages are built from the
 * same GameStrings formats and Item fields that the screens use.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	@BeforeClass
	public static void startGame() {
		Game.startWithIdol();
	}

	@Test
	public void a_buysAnItemIntoTheSuitcaseAndUsesIt() {
		Sim sim = Game.sim();
		// Sets the balance to exactly 100 whatever it was; for example, 160 plus (100 - 160) gives
		// 100.
		sim.addMoney(100 - sim.getMoney());
		sim.addFitness(-50);
		OptionsScreen shop = Game.openMenuItem(4, OptionsScreen.class);
		// the Energy Drink, a usable item bought in multiples
		Game.key(-4);
		Game.key(-4);
		// Two presses of key code -4 reach shopItems index 2, and the suitcase counts the drink
		// under the same index.
		Item drink = (Item) UiUtil.shopItems.elementAt(2);
		Game.key(Game.LEFT_SOFT);
		assertEquals(GameStrings.formatTwo(GameStrings.confirmBuyMessage, drink.name, drink.price + " RockCredz"), shop.messageText);
		Game.key(Game.LEFT_SOFT);
		assertEquals(GameStrings.format(GameStrings.addedManyMessage, drink.name), shop.messageText);
		assertEquals(100 - drink.price, sim.getMoney());
		assertEquals(1, sim.getOwnedCount(2));
		Game.key(Game.FIRE);
		Game.key(Game.RIGHT_SOFT);

		Game.waitFor(MenuScreen.class);
		Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		PauseScreen suitcase = Game.waitFor(PauseScreen.class);
		// Fitness is read before use so that the drink's effect can be checked as exactly +20.
		int fitness = sim.fractionOfFitness(100);
		Game.key(Game.FIRE);
		assertEquals(GameStrings.format(GameStrings.confirmUseMessage, drink.name), suitcase.messageText);
		Game.key(Game.LEFT_SOFT);
		assertEquals(GameStrings.format(GameStrings.usedManyMessage, drink.name), suitcase.messageText);
		assertEquals(fitness + 20, sim.fractionOfFitness(100));
		// Using the only drink empties the suitcase.
		assertEquals(0, sim.countOwnedKinds());
		Game.key(Game.LEFT_SOFT);
		Game.key(Game.FIRE);
		// With the suitcase empty, FIRE leaves it in mode 0.
		assertEquals(0, suitcase.mode);
		Game.key(Game.RIGHT_SOFT);
		Game.waitFor(MenuScreen.class);
		Game.key(Game.RIGHT_SOFT);
	}

	@Test
	public void b_anItemThatTakesEffectAtOnceIsBoughtOnceAndAnUnaffordableOneNotAtAll() {
		Sim sim = Game.sim();
		// The jacket costs the full 250, so the balance ends at exactly 0.
		sim.addMoney(250 - sim.getMoney());
		int stardom = sim.fractionOfStardom(100);
		OptionsScreen shop = Game.openMenuItem(4, OptionsScreen.class);
		// the Rock Star Jacket: a single item
		shop.selection = 8;
		Game.key(-4);
		Game.key(Game.FIRE);
		Game.key(Game.FIRE);
		// Selection 8 plus one step is counted as owned item 9.
		assertEquals(1, sim.getOwnedCount(9));
		assertEquals(0, sim.getMoney());
		assertEquals(stardom + 5, sim.fractionOfStardom(100));
		Game.key(Game.FIRE);

		sim.addMoney(1000);
		// Even with 1000 added, left soft on the owned single item opens nothing, and mode stays
		// 0.
		Game.key(Game.LEFT_SOFT);
		assertEquals(0, shop.mode);
		sim.addMoney(-1000);
		Game.key(-3);
		// With the balance back at 0, key code -3 then left soft must not buy item 8.
		Game.key(Game.LEFT_SOFT);
		assertEquals(0, shop.mode);
		assertEquals(0, sim.getOwnedCount(8));
	}
}
