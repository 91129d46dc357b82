import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tests run in name order against one game started once. The second test opens the dance game
 * from wherever the first left the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DanceTest {
	@BeforeClass
	public static void startGame() {
		Game.startWithIdol();
	}

	@Test
	public void a_dancingToTheNotesEarnsRockCredzThenQuitsFromThePauseMenu() throws Exception {
		Sim sim = Game.sim();
		int money = sim.getMoney();
		int stardom = sim.fractionOfStardom(100);
		DanceGameCanvas dance = Game.openMenuItem(1, DanceGameCanvas.class);
		// A short duration makes the round end while dance() is still pressing keys.
		Game.set(dance, "gameDuration", 9L);
		Game.key(Game.LEFT_SOFT);

		dance(dance, 9500, Integer.MAX_VALUE);
		Game.waitUntil(() -> Game.get(dance, "state").equals(2));
		int score = (Integer) Game.get(dance, "score");
		assertTrue(score > 0);
		// Each point is worth 3 RockCredz, so a score of 10 adds 30.
		assertEquals(money + 3 * score, sim.getMoney());
		assertTrue(sim.fractionOfStardom(100) > stardom);

		// replay, pause, quit with confirmation
		Game.key(Game.RIGHT_SOFT);
		// The first press replays and the second pauses. Quitting from the pause menu must not
		// change the money earned.
		Game.key(Game.RIGHT_SOFT);
		quit(dance);
		assertEquals(money + 3 * score, sim.getMoney());
	}

	@Test
	public void b_aMissShowsItsMessageDuringPlayAndMovesPastAFullReplayLogKeepTheGameGoing() throws Exception {
		DanceGameCanvas dance = Game.openMenuItem(1, DanceGameCanvas.class);
		Game.key(Game.LEFT_SOFT);

		// the notes rush past unplayed: the miss message shows over the dance
		Game.set(dance, "minScrollSpeed", 30);
		Game.set(dance, "maxScrollSpeed", 30);
		Game.waitUntil(() -> (Integer) Game.get(dance, "messageTimer") > 20);
		Image screen = Image.createImage(240, 320);
		dance.render(screen.getGraphics(), 240, 320);
		// The screen centre must match the miss image's top-left pixel.
		assertEquals(Game.colour(Image.createImage("/games/dance/messages_bad.png"), 0, 0), Game.colour(screen, 120, 160));

		// a hundred moves are logged for the replay; the next one is danced all the same
		Game.set(dance, "minScrollSpeed", 2);
		Game.set(dance, "maxScrollSpeed", 2);
		// This fills the replay log. The next hit must still count and must not stop the game.
		Game.set(dance, "logCount", 100);
		dance(dance, 8000, (Integer) Game.get(dance, "hits") + 1);
		Game.key(Game.RIGHT_SOFT);
		// The right soft key pauses, which is state 3.
		assertEquals(3, Game.get(dance, "state"));
		quit(dance);
	}

	/** Presses the key of each note as it passes over its pad, while the game plays, for at most millis or until the hits. */
	private static void dance(DanceGameCanvas dance, long millis, int hits) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && Game.get(dance, "state").equals(1) && (Integer) Game.get(dance, "hits") < hits) {
			int[][] notes = (int[][]) Game.get(dance, "notes");
			int[] note = notes[(Integer) Game.get(dance, "nearestNoteIndex")];
			int targetY = (Integer) Game.get(dance, "targetY");
			// A note is pressed once note[2] is 0 and its y lies within 20 px from targetY. Its
			// key is digit note[0].
			if (note[2] == 0 && note[1] >= targetY && note[1] < targetY + 20)
				Game.press('0' + note[0]);
			Game.pause(10);
		}
	}

	/** Quits from the pause menu with confirmation. */
	private static void quit(DanceGameCanvas dance) {
		// Three downs reach Quit. FIRE only asks for confirmation, so the dance stays shown until
		// the left soft key confirms.
		for (int i = 0; i < 3; i++)
			Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		assertSame(dance, Game.current());
		Game.key(Game.LEFT_SOFT);
		Game.waitFor(MenuScreen.class);
	}
}
