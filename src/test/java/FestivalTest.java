/*
 * Plays a gig run once the idol exists. It starts the run, walks, and pauses to plant a type 2
 * actor at the player. On resuming it checks that a type 0 effect appears and then fades. It then
 * pauses again and moves every type 0 band member onto the stage, marked by negative tiles. After
 * resuming, the run must end in state 2, pay 300 RockCredz and save a best time, and the left soft
 * key returns to the menu.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class FestivalTest {
	@BeforeClass
	public static void startGame() {
		Game.startWithIdol();
	}

	@Test
	public void leadingTheBandToTheStageEarnsRockCredzAndSavesTheBestTime() throws Exception {
		Sim sim = Game.sim();
		int money = sim.getMoney();
		FestivalScreen gig = Game.openMenuItem(2, FestivalScreen.class);
		Game.key(Game.LEFT_SOFT);
		assertEquals(1, gig.state);

		// walking
		int x = gig.player.pixelX;
		// Any change in `pixelX` proves the player moved.
		Game.key(-3);
		Game.waitUntil(() -> gig.player.pixelX != x);

		// a drink picked up floats "time extended" until it fades
		Game.key(Game.RIGHT_SOFT);
		assertEquals(3, gig.state);
		Vector effects = (Vector) Game.get(gig, "effects");
		((Vector) Game.get(gig, "sprites")).addElement(new Actor(gig, 2, "", gig.player.pixelX - gig.tileWidth / 2, gig.player.pixelY - gig.tileHeight / 2, 4));
		Game.key(Game.FIRE);
		assertEquals(1, gig.state);
		Game.waitUntil(() -> effects.size() > 0);
		assertEquals(0, ((Effect) effects.elementAt(0)).type);
		// The effect leaves the list once its lifetime runs out.
		Game.waitUntil(() -> effects.size() == 0);

		// the band members on the stage end the run
		Game.key(Game.RIGHT_SOFT);
		Vector sprites = (Vector) Game.get(gig, "sprites");
		for (int i = 0; i < sprites.size(); i++) {
			Actor member = (Actor) sprites.elementAt(i);
			if (member.type == 0)
				putOnStage(gig, member);
		}
		Game.key(Game.FIRE);
		Game.waitUntil(() -> gig.state == 2);
		assertEquals(money + 300, sim.getMoney());
		// Only checks that a best time was stored and parses to a non-negative value.
		assertTrue(SaveStore.parseLong(SaveStore.loadRecord("besttime")) >= 0);
		Game.key(Game.LEFT_SOFT);
		Game.waitFor(MenuScreen.class);
	}

	/**
	 * Scans row by row for the first negative tile and puts the member at its centre. For example,
	 * col 3 with 16-pixel tiles gives pixelX 3 × 16 + 8 = 56.
	 */
	private static void putOnStage(FestivalScreen gig, Actor member) {
		for (int row = 0; row < gig.tileMap.length; row++)
			for (int col = 0; col < gig.tileMap[0].length; col++)
				if (gig.tileMap[row][col] < 0) {
					// Paused so the member stays on the stage tile instead of walking off.
					member.setPaused(true);
					member.pixelX = col * gig.tileWidth + gig.tileWidth / 2;
					member.pixelY = row * gig.tileHeight + gig.tileHeight / 2;
					member.col = col;
					member.row = row;
					return;
				}
	}
}
