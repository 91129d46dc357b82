import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class DanceTest {
	@BeforeClass
	public static void startGame() {
		Game.startWithIdol();
	}

	@Test
	public void dancingToTheNotesEarnsRockCredzThenQuitsFromThePauseMenu() throws Exception {
		Sim sim = Game.sim();
		int money = sim.getMoney();
		int stardom = sim.fractionOfStardom(100);
		DanceGameCanvas dance = Game.openMenuItem(1, DanceGameCanvas.class);
		Game.set(dance, "gameDuration", 9L);
		Game.key(Game.LEFT_SOFT);

		// press the key of each note as it passes over its pad
		long end = System.currentTimeMillis() + 9500;
		while (System.currentTimeMillis() < end && Game.get(dance, "state").equals(1)) {
			int[][] notes = (int[][]) Game.get(dance, "notes");
			int[] note = notes[(Integer) Game.get(dance, "nearestNoteIndex")];
			int targetY = (Integer) Game.get(dance, "targetY");
			if (note[2] == 0 && note[1] >= targetY && note[1] < targetY + 20)
				Game.press('0' + note[0]);
			Game.pause(10);
		}
		Game.waitUntil(() -> Game.get(dance, "state").equals(2));
		int score = (Integer) Game.get(dance, "score");
		assertTrue(score > 0);
		assertEquals(money + 3 * score, sim.getMoney());
		assertTrue(sim.fractionOfStardom(100) > stardom);

		// replay, pause, quit with confirmation
		Game.key(Game.RIGHT_SOFT);
		Game.key(Game.RIGHT_SOFT);
		for (int i = 0; i < 3; i++)
			Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		assertSame(dance, Game.current());
		Game.key(Game.LEFT_SOFT);
		Game.waitFor(MenuScreen.class);
		assertEquals(money + 3 * score, sim.getMoney());
	}
}
